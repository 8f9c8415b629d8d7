/*
 * A WorkManager worker that streams a file from a URL into the cache directory and then opens the
 * package installer on it. The URL comes from a static field, not from work input, so the caller
 * must set APK_DOWNLOAD_URL before enqueuing. Progress is sent only when the whole percent
 * changes, both as a broadcast limited to this package and as a notification built from the shared
 * builder. The notification is cancelled on success and on failure. Any exception inside the try
 * returns failure, and the connection is always disconnected in finally.
 */
package com.pelranix.autoupdate_library;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK at APK_DOWNLOAD_URL into the cache directory, reporting progress (0-100) in a
 * notification and as a broadcast "action.DOWNLOAD_PROGRESS" with int extra "value", then opens
 * the package installer on the file.
 */
public class DownloadWorkerNew extends Worker {

    /**
     * Shared by every instance and read once at the start of doWork; if it is null, new URL throws
     * and doWork returns failure.
     */
    public static String APK_DOWNLOAD_URL;
    public static final String ACTION_DOWNLOAD_PROGRESS = "action.DOWNLOAD_PROGRESS";
    /**
     * The same id is used for every update, so notify replaces the one notification and cancel
     * removes it.
     */
    private static final int NOTIFICATION_ID = 112;
    private static final int BUFFER_SIZE = 10 * 1024;
    /**
     * Set at the start of doWork and reused by updateProgress, so updateProgress cannot run before
     * it is set.
     */
    private NotificationCompat.Builder builder;

    public DownloadWorkerNew(final Context context, final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        final Context context = getApplicationContext();
        // The instance is discarded; only its construction runs before the builder uses
        // UPDATES_CHANNEL_ID.
        new NotificationUtils(context);
        builder = new NotificationCompat.Builder(context, NotificationUtils.UPDATES_CHANNEL_ID)
                .setContentTitle(context.getString(context.getApplicationInfo().labelRes))
                .setSmallIcon(context.getApplicationInfo().icon)
                .setOnlyAlertOnce(true);
        final String apkUrl = APK_DOWNLOAD_URL;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(apkUrl).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.connect();
            // This is -1 when the server sends no length; progress then stays 0 until the final
            // 100.
            final long total = connection.getContentLength();
            // The file is named after the text after the last '/', so a URL ending in /app.apk
            // gives app.apk; FileOutputStream overwrites an older file with that name.
            final File apkFile = new File(StorageUtils.getCacheDirectory(context), apkUrl.substring(apkUrl.lastIndexOf("/") + 1));
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(apkFile)) {
                final byte[] bytes = new byte[BUFFER_SIZE];
                long sum = 0;
                int count, lastProgress = -1;
                while ((count = in.read(bytes)) != -1) {
                    out.write(bytes, 0, count);
                    sum += count;
                    // The multiplication uses long to avoid overflow; for example, 2,500,000 of
                    // 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
                    final int progress = total > 0 ? (int) (sum * 100L / total) : 0;
                    // At most 101 updates are sent, one per percent value, rather than one per 10
                    // KiB read.
                    if (progress != lastProgress) {
                        updateProgress(progress);
                        lastProgress = progress;
                    }
                }
            }
            // Always sends 100, even when the length was unknown.
            updateProgress(100);
            NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
            installApk(apkFile);
            return ListenableWorker.Result.success();
        } catch (final Exception e) {
            Log.e(Constants.TAG, "download apk file error: " + e.getMessage());
            NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
            return ListenableWorker.Result.failure();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private void updateProgress(final int progress) {
        final Context context = getApplicationContext();
        // setPackage keeps the broadcast inside this app.
        context.sendBroadcast(new Intent(ACTION_DOWNLOAD_PROGRESS).setPackage(context.getPackageName()).putExtra("value", progress));
        builder.setContentText(context.getString(R.string.android_auto_update_download_progress, progress))
                .setProgress(100, progress, false);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }

    private void installApk(final File apkFile) {
        final Context context = getApplicationContext();
        // NEW_TASK is needed because the application context is not an activity.
        final Intent intent = new Intent(Intent.ACTION_VIEW)
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".com.pelranix.autoupdate_library.provider", apkFile),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
