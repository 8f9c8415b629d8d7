/*
 * Shows a dialog with the given text. Descargar stores the URL in the download worker's static
 * field, enqueues a one-time request and runs runnable if it is not null; Cancelar only dismisses
 * the dialog.
 */
package com.pelranix.autoupdate_library;

import android.app.AlertDialog;
import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * Dialog offering a newer version. Accepting starts the APK download and then runs runnable.
 */
public class UpdateDialog {

    static void show(final Context context, final String content, final String apkUrl, final Runnable runnable) {
        new AlertDialog.Builder(context)
                .setTitle("Actualización disponible")
                .setMessage(content)
                .setPositiveButton("Descargar", (dialog, which) -> {
                    // Must be set before enqueuing, because the worker reads this field when it
                    // starts.
                    DownloadWorker.APK_DOWNLOAD_URL = apkUrl;
                    WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(DownloadWorker.class).build());
                    // Runs right after enqueuing, not when the download finishes.
                    if (runnable != null)
                        runnable.run();
                })
                .setNegativeButton("Cancelar", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
