/*
 * Downloads an APK in the background and opens the system installer for it. doWork sets up a
 * notification builder for the running Android release, streams the file at the static
 * APK_DOWNLOAD_URL into the StorageUtils cache directory under its last path segment, and posts a
 * progress notice with ID 111 whenever the whole percentage changes. After the stream ends it
 * launches the installer through a FileProvider URI and removes the progress notice. Failures are
 * logged, the streams are closed in finally, and the work reports success either way.
 */
package com.pelranix.autoupdate_library;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class download the apk file from your server
 */
public class DownloadWorker extends Worker {

    /**
     * give the APK url.
     */

    public static String APK_DOWNLOAD_URL;
    /**
     * buffer byte size
     */
    private static final int BUFFER_SIZE = 10 * 1024;
    /**
     * Exactly one of the two builders is set in doWork, chosen by the same SDK test that
     * updateProgress uses, so the other stays null.
     */
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private Notification.Builder mBuilderNew;

    /**
     * constructor
     *
     * @param context      Code context.
     * @param workerParams WorkerParameters.
     */
    public DownloadWorker(final Context context, final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            mNotifyManager = notificationUtils.getManager();
            mBuilderNew = notificationUtils.getUpdatesChannelNotification(getApplicationContext().getString(getApplicationContext().getApplicationInfo().labelRes), "")
                    .setSmallIcon(getApplicationContext().getApplicationInfo().icon);
        } else {
            mNotifyManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_id_01");
            mBuilder.setContentTitle(getApplicationContext().getString(getApplicationContext().getApplicationInfo().labelRes))
                    .setSmallIcon(getApplicationContext().getApplicationInfo().icon);
        }
        InputStream in = null;
        FileOutputStream out = null;
        // The static URL is read once here, so a later change does not affect this run.
        final String finalPath = APK_DOWNLOAD_URL;
        try {
            final URL url = new URL(finalPath);
            final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            urlConnection.connect();
            // The header length, used as the base for the percentage; getContentLength returns -1
            // when the server omits it.
            final long bytetotal = urlConnection.getContentLength();
            long bytesum = 0;
            in = urlConnection.getInputStream();
            final File dir = StorageUtils.getCacheDirectory(getApplicationContext());
            // Text after the last slash, e.g. .../files/app-release.apk gives app-release.apk; an
            // existing file with that name is overwritten.
            final String apkName = finalPath.substring(finalPath.lastIndexOf("/") + 1);
            final File apkFile = new File(dir, apkName);
            out = new FileOutputStream(apkFile);
            final byte[] bytes = new byte[BUFFER_SIZE];
            int count;
            // Starts at 0, so 0% is never posted and the first notice appears at 1%.
            int tempProgress = 0;
            while ((count = in.read(bytes)) != -1) {
                bytesum += count;
                out.write(bytes, 0, count);
                // Whole percent, rounded down: with 2,000,000 bytes total and 30,720 read,
                // 3,072,000 / 2,000,000 gives 1.
                final int progress = (int) (bytesum * 100L / bytetotal);
                // 如果进度与之前进度相等，则不更新，如果更新太频繁，否则会造成界面卡顿
                if (progress != tempProgress) {
                    updateProgress(progress);
                }
                tempProgress = progress;
            }
            // Reached only when the whole stream was read without an exception; the progress
            // notice is removed after the installer is asked to open.
            installAPk(apkFile);
            mNotifyManager.cancel(111);
        } catch (final Exception e) {
            Log.e("DownloadService", "download apk file error");
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        // Success is returned even after a failed download, so WorkManager does not retry the
        // work.
        return ListenableWorker.Result.success();
    }

    /**
     * update progress
     *
     * @param progress download progress 0<progress<100
     */
    private void updateProgress(final int progress) {
        // The content intent wraps an Intent with no target, and request code 0 with
        // FLAG_UPDATE_CURRENT makes each call reuse one PendingIntent.
        final PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilderNew.setContentText(getApplicationContext().getString(R.string.android_auto_update_download_progress, progress))
                    .setProgress(100, progress, false);
            mBuilderNew.setContentIntent(intent);
            // The same ID 111 is used each time, so the notice is updated in place and later
            // cancelled by doWork.
            mNotifyManager.notify(111, mBuilderNew.build());
        } else {
            mBuilder.setContentText(getApplicationContext().getString(R.string.android_auto_update_download_progress, progress))
                    .setProgress(100, progress, false);
            mBuilder.setContentIntent(intent);
            mNotifyManager.notify(111, mBuilder.build());
        }

    }

    /**
     * install app
     *
     * @param apkFile apk file
     */
    private void installAPk(final File apkFile) {
        // Makes the file readable by every app, not only by its owner.
        apkFile.setReadable(true, false);
        // Read permission lets the installer open the content URI; NEW_TASK is needed because the
        // application context is not an Activity.
        final Intent intent = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The authority is the package name plus a fixed suffix. It must match a FileProvider
        // declared in the manifest, and the file must lie in that provider's configured paths, or
        // getUriForFile throws and the catch in doWork logs it.
        intent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".com.pelranix.autoupdate_library.provider", apkFile), "application/vnd.android.package-archive");
        getApplicationContext().startActivity(intent);
    }
}
