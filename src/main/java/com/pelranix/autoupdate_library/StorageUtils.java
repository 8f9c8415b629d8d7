package com.pelranix.autoupdate_library;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded update files are kept.
 */
public class StorageUtils {

    /**
     * The app's external cache directory, or its internal cache directory when external storage
     * is not available.
     */
    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
