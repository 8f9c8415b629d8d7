package com.pelranix.sdmv2.utils.internet;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;

/**
 * Checks for a connected network and runs the matching callback on the calling thread.
 */
public class Connectivity {

    public static boolean isNetworkAvailable(Activity activity, boolean showMessage, Runnable runnableConnected) {
        return isNetworkAvailable(activity, showMessage, false, runnableConnected, null);
    }

    public static boolean isNetworkAvailable(Activity activity, boolean showMessage, boolean background, Runnable runnableConnected) {
        return isNetworkAvailable(activity, showMessage, background, runnableConnected, null);
    }

    /**
     * background: the check runs outside a screen (a worker), so it uses the application context
     * and the activity, which may be null, is not touched. showMessage shows the no-connection
     * alert before runnableNotConnected runs.
     */
    public static boolean isNetworkAvailable(Activity activity, boolean showMessage, boolean background, Runnable runnableConnected, Runnable runnableNotConnected) {
        Context context = background ? AppController.getInstance() : activity;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        boolean connected = networkInfo != null && networkInfo.isConnected();

        if (connected) {
            if (runnableConnected != null) {
                runnableConnected.run();
            }
        } else {
            if (showMessage && !background) {
                activity.runOnUiThread(() -> CreateDialog.MessageAlert(activity, "Sin conexión", "No existe conexión a Internet o Plan de datos para el dispositivo."));
            }
            if (runnableNotConnected != null) {
                runnableNotConnected.run();
            }
        }
        return connected;
    }
}
