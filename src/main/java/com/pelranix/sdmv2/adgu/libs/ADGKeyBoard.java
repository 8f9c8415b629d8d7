package com.pelranix.sdmv2.adgu.libs;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Class managed to Android Keyboard
 *
 */

public class ADGKeyBoard {

    /**
     * Method managed to Hide Android Keyboard when Activity is Called
     */

    public static void hide(Activity activity) {
        // Changes the window's soft input mode rather than dismissing a keyboard directly.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
