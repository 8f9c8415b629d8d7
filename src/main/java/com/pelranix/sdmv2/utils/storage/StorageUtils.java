/*
 * Returns a named folder and creates it if it is missing. One method places it under the app's
 * external files directory for a given type; the other places it under the root of shared external
 * storage. A failed mkdirs is only logged, with the folder name as the tag, and the File is
 * returned either way.
 */
package com.pelranix.sdmv2.utils.storage;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class StorageUtils {

    public static File getAppSpecificAlbumStorageDir(Context activity, String environment, String folder) {
        // Get the directory inside the app's external files directory.
        File file = new File(activity.getExternalFilesDir(environment), folder);

        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e(folder, "Directory not created");
            }
        }

        return file;
    }

    public static File getSpecificAlbumStorageDir(Context activity, String albumName) {
        // Get the directory on the shared external storage.
        File file = new File(Environment.getExternalStorageDirectory(), albumName);

        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e(albumName, "Directory not created");
            }
        }

        return file;
    }
}
