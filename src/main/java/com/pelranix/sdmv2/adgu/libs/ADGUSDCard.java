package com.pelranix.sdmv2.adgu.libs;

import android.os.Environment;

/**
 * <h1>ADGU SDCard</h1>
 * The ADGUSDCard class checks the state
 * of the external storage of the device
 */

public class ADGUSDCard {

    /**
     * This is a StatusSDCard verify Method
     */

    public static boolean isSDCardPresent() {

        // Check for SD Card
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * This is a isExternalStorageReadOnly verify Method
     */

    @SuppressWarnings("unused")
    public static boolean isExternalStorageReadOnly() {

        String extStorageState = Environment.getExternalStorageState();

        // This is true only for a read-only mount. A read-write mount is MEDIA_MOUNTED, so this
        // and isSDCardPresent never both return true.
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);

    }

}
