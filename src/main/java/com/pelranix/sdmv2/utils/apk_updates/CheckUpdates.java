/*
 * Runs update checks against the update.json found under the stored host's ID, handing the work to
 * the UpdateChecker or CheckUpdateWorker classes of the autoupdate library. Each entry point does
 * its work inside a Connectivity.isNetworkAvailable callback, passing true for the foreground
 * checks and false for the background ones. The URL, the context, the callback and the version
 * code travel through static fields of Constants and CheckUpdateWorker, so those fields are
 * written just before the library call that follows them. The check method drives getUpdates from
 * a repeating main-looper timer.
 */
package com.pelranix.sdmv2.utils.apk_updates;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.pelranix.autoupdate_library.CheckUpdateWorker;
import com.pelranix.autoupdate_library.Constants;
import com.pelranix.autoupdate_library.UpdateChecker;
import com.pelranix.sdmv2.BuildConfig;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.utils.internet.Connectivity;

import java.lang.ref.WeakReference;

public class CheckUpdates {

    /**
     * Starts a 600000 ms (10 minute) loop on the main looper that ends once the activity is
     * destroyed. The first check runs only after one full delay, and each call starts another
     * independent loop. Always returns true.
     */
    public static boolean check(Activity activity, Runnable runnable) {

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The loop ends with the activity, which it would otherwise keep alive.
                if (activity.isDestroyed())
                    return;

                getUpdates(activity, runnable);

                // Reposting the same Runnable keeps the loop alive. The next tick is queued right
                // after getUpdates returns, whether or not its network callback has run.
                handler.postDelayed(this, 600000); //0.166666667 h
            }
        }, 600000);

        return true;
    }

    public static void checkForUpdates(Activity activity) {
        Connectivity.isNetworkAvailable(activity,true, () -> {
            HostsModel hm = new HostsModel(activity);
            HostsController hc = hm.getHost();
            // The static URL is set before the call because this overload of checkForRequired
            // takes no URL of its own.
            Constants.UPDATE_URL = hc.getHostID() + "/update.json";
            UpdateChecker.checkForRequired(activity,null,BuildConfig.VERSION_CODE);
        });
    }


    public static void checkForUpdates(Activity activity,
                                          Runnable runnableAppAlreadyUpdated,
                                          Runnable runnableUpdateFound,
                                          TextView new_update_message,
                                          Button btnDownloadUpdate,
                                          boolean download) {
        Connectivity.isNetworkAvailable(activity,true, () -> {
            HostsModel hm = new HostsModel(activity);
            HostsController hc = hm.getHost();
            // This overload gets the URL as an argument and leaves Constants.UPDATE_URL as it is.
            UpdateChecker.checkForRequired(activity,hc.getHostID() + "/update.json", runnableAppAlreadyUpdated,
                    runnableUpdateFound,new_update_message,btnDownloadUpdate,download,BuildConfig.VERSION_CODE);
        });
    }


    public static void checkInBackground(Activity activity, Runnable runnable) {
        Connectivity.isNetworkAvailable(activity,false,() -> {
            HostsModel hm = new HostsModel(activity);
            HostsController hc = hm.getHost();
            Constants.UPDATE_URL = hc.getHostID() + "/update.json";
            UpdateChecker.checkForRequired(activity,runnable,BuildConfig.VERSION_CODE);
        });
    }

    private static void getUpdates(Activity activity, Runnable runnable){
        HostsModel hm = new HostsModel(activity);
        HostsController host = hm.getHost();
        // When no host is stored or its ID is empty, this tick does nothing, and the loop in check
        // still schedules the next one.
        if(host != null && !host.getHostID().isEmpty()){
            Connectivity.isNetworkAvailable(activity,false, () -> {
                Constants.UPDATE_URL = host.getHostID() + "/update.json";
                // The worker class is built without arguments, so its inputs go in through static
                // fields before the request is queued. The WeakReference lets the activity be
                // collected while the work is pending.
                Constants.CONTEXT = new WeakReference<>(activity);
                CheckUpdateWorker.runnable = runnable;
                CheckUpdateWorker.CURRENT_VERSION_CODE = BuildConfig.VERSION_CODE;
                // The request runs once; the handler loop in check makes the checks repeat.
                WorkRequest workRequest = new OneTimeWorkRequest.Builder(CheckUpdateWorker.class).build();
                WorkManager.getInstance(activity.getApplicationContext()).enqueue(workRequest);
            });
        }
    }

}
