package com.pelranix.autoupdate_library;

import android.content.Context;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

/**
 * Entry points of the update check. Both read {versionCode, required, updateMessage, url} from the
 * update JSON and compare versionCode with the running one.
 */
public class UpdateChecker {

    /**
     * Background check against Constants.UPDATE_URL. A required update runs runnable, any other
     * newer version only shows a notification.
     */
    public static void checkForRequired(Context context, Runnable runnable, int currentVersionCode) {
        if (context == null) {
            Log.e(Constants.TAG, "The arg context is null");
            return;
        }
        new CheckUpdateTask(context, Constants.TYPE_REQUIRED, runnable, currentVersionCode).execute();
    }

    /**
     * Check for the update screen: fills updateMessage, wires btnDownloadUpdate to the download and
     * starts it at once when download is true.
     */
    public static void checkForRequired(Context context, String url, Runnable runnableAppAlreadyUpdated,
                                        Runnable runnableUpdateFound, TextView updateMessage,
                                        Button btnDownloadUpdate, boolean download, int currentVersionCode) {
        if (context == null) {
            Log.e(Constants.TAG, "The arg context is null");
            return;
        }
        new CheckUpdateTaskNew(context, Constants.TYPE_REQUIRED, url, runnableAppAlreadyUpdated, runnableUpdateFound,
                updateMessage, btnDownloadUpdate, download, currentVersionCode).execute();
    }
}
