/*
 * Fetches update JSON from a caller-given URL and drives the update UI on the main thread. execute
 * reads the URL on a one-thread executor and posts the text to the main looper, where parseJson
 * compares the server's version code with the current one. A strictly higher code leads to a
 * dialog, a notification, or, for the required type, a notification plus the update-found
 * callback, the message in a TextView and a button wired to enqueue a WorkManager download;
 * otherwise the already-updated callback runs. The Context and views are held weakly, so each use
 * reads them again and can get null.
 */
package com.pelranix.autoupdate_library;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.pelranix.sdmv2.updates.update.UpdateActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Check for update task
 */
public class CheckUpdateTaskNew {

    /**
     * Weak so a pending check does not keep an Activity alive; get() returns null once it is
     * collected, and a null context reaching showNotification throws, which parseJson's catch
     * logs.
     */
    private final WeakReference<Context> mContext;
    private final int mType;
    private final String url;
    /**
     * Run only when a newer build is found with the required type; may be null.
     */
    private final Runnable runnableUpdateFound;
    /**
     * Run whenever the server code is not higher than the current one, for any type; may be null.
     */
    private final Runnable runnableAppAlreadyUpdated;
    private final int CURRENT_VERSION_CODE;
    private final WeakReference<TextView> new_update_message;
    private final WeakReference<Button> btnDownloadUpdate;
    /**
     * When true, the download starts as soon as a newer build is found, without waiting for a
     * button press.
     */
    private final boolean download;

    /**
     * check update task constructor
     *
     * @param context workContext
     * @param type    work type
     */
    CheckUpdateTaskNew(final Context context, final int type, final String aUrl, final Runnable
            aRunnableAppAlreadyUpdated, final Runnable aRunnableUpdateFound, final TextView
            aUpdateMessage, final Button aBtnDownloadUpdate, final boolean aDownload, final int
            aCurrentVersionCode) {
        this.mContext = new WeakReference<>(context);
        this.mType = type;
        this.url = aUrl;
        this.runnableAppAlreadyUpdated = aRunnableAppAlreadyUpdated;
        this.runnableUpdateFound = aRunnableUpdateFound;
        this.new_update_message = new WeakReference<>(aUpdateMessage);
        this.btnDownloadUpdate = new WeakReference<>(aBtnDownloadUpdate);
        this.download = aDownload;
        this.CURRENT_VERSION_CODE = aCurrentVersionCode;
    }

    /**
     * Execute back thread and display result in the UI thread
     */
    public void execute() {
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());
        // The network read runs off the main thread; parsing, callbacks and view updates happen on
        // the main looper, and null or empty text skips parsing.
        executorService.execute(() -> {
            final String result = HttpUtils.get(url);
            handler.post(() -> {
                if (!TextUtils.isEmpty(result)) {
                    parseJson(result);
                }
            });
        });
    }

    /**
     * parse json
     *
     * @param result JSON
     */
    private void parseJson(final String result) {
        try {
            final JSONObject jsonObject = new JSONObject(result);
            // Example: server code 7 against current 6 goes to the type switch; 6 against 6 runs
            // runnableAppAlreadyUpdated. A missing or mistyped key throws before any UI changes,
            // and the catch only logs.
            final int versionCode = jsonObject.getInt(Constants.APK_VERSION_CODE);
            //相关更新内容
            final String updateMessage = jsonObject.getString(Constants.APK_UPDATE_CONTENT);
            //APK下载地址
            final String apkUrl = jsonObject.getString(Constants.APK_DOWNLOAD_URL);
            //Required or not
            final boolean updateRequired = jsonObject.getBoolean(Constants.UPDATE_REQUIRED);

            if (versionCode > CURRENT_VERSION_CODE) {
                switch (mType) {
                    case Constants.TYPE_DIALOG:
                        showDialog(mContext.get(), updateMessage, apkUrl);
                        break;
                    case Constants.TYPE_NOTIFICATION:
                        showNotification(mContext.get(), updateMessage, apkUrl);
                        break;
                    case Constants.TYPE_REQUIRED:
                        UpdateRequired(apkUrl, updateRequired, updateMessage);
                        break;
                }
            } else {
                if (runnableAppAlreadyUpdated != null)
                    runnableAppAlreadyUpdated.run();
            }
        } catch (final Exception e) {
            Log.e(Constants.TAG, "parse json error");
            e.printStackTrace();
        }
    }

    /**
     * @param apkUrl         apk Url
     * @param updateRequired Required or not
     * @param updateMessage  update message
     */
    private void UpdateRequired(final String apkUrl, final boolean updateRequired, final
    String updateMessage) {
        // Both branches run the same steps; the required flag only picks which method runs.
        if (updateRequired)
            updateRequired(updateMessage, apkUrl);
        else updateNotRequired(updateMessage, apkUrl);
    }

    /**
     * Order: notification first, then the callback, then the message view, then the button, so the
     * callback runs before the views are filled.
     */
    private void updateRequired(final String updateMessage, final String apkUrl) {
        showNotification(mContext.get(), updateMessage, apkUrl);
        if (runnableUpdateFound != null) {
            runnableUpdateFound.run();
        }

        // Skipped when the TextView was collected or passed as null.
        if (new_update_message.get() != null)
            new_update_message.get().setText(updateMessage);

        // The listener reads the context at click time, not when it is set, and disables the
        // button first so one press enqueues one download.
        btnDownloadUpdate.get().setOnClickListener(view -> {
            btnDownloadUpdate.get().setEnabled(false);
            downloadUpdate(mContext.get(), apkUrl);
        });
        // Auto-download also disables the button so a press cannot enqueue a second request; the
        // listener above stays attached.
        if (download) {
            btnDownloadUpdate.get().setEnabled(false);
            downloadUpdate(mContext.get(), apkUrl);
        }
    }

    /**
     * Runs the same steps as updateRequired.
     */
    private void updateNotRequired(final String updateMessage, final String apkUrl) {
        showNotification(mContext.get(), updateMessage, apkUrl);
        if (runnableUpdateFound != null) {
            runnableUpdateFound.run();
        }

        if (new_update_message.get() != null)
            new_update_message.get().setText(updateMessage);

        btnDownloadUpdate.get().setOnClickListener(view -> {
            btnDownloadUpdate.get().setEnabled(false);
            downloadUpdate(mContext.get(), apkUrl);
        });
        if (download) {
            btnDownloadUpdate.get().setEnabled(false);
            downloadUpdate(mContext.get(), apkUrl);
        }


    }

    /**
     * show AlertDialog
     *
     * @param content update message
     * @param apkUrl  download url
     */
    private void showDialog(final Context context, final String content, final String apkUrl) {
        // This type passes no callback to the dialog.
        UpdateDialog.show(context, content, apkUrl, null);
    }

    /**
     * show notification
     *
     * @param content update message
     * @param apkUrl  download url
     */
    private void showNotification(final Context context, final String content, final String apkUrl) {
        // NEW_TASK is needed when starting an Activity from a non-Activity context; the extra
        // search_update=1 goes to UpdateActivity.
        final Intent myIntent = new Intent(context, UpdateActivity.class).setFlags(Intent
                .FLAG_ACTIVITY_NEW_TASK).putExtra("search_update", "1");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across checks and
        // replaces its extras.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationUtils notificationUtils = new NotificationUtils(context);
            final Notification.Builder nb = notificationUtils
                    .getUpdatesChannelNotification(context.getString(R.string
                                    .android_auto_update_notify_content),
                            content)
                    .setContentIntent(pendingIntent);
            // ID 101 is also the ID CheckUpdateTask uses, so a notice from either class replaces
            // the other's on Oreo and later.
            notificationUtils.getManager().notify(101, nb.build());
        } else {
            Notification notify = new NotificationCompat.Builder(context, "M_CH_ID")
                    //在通知栏显示的信息
                    .setTicker(context.getString(R.string.android_auto_update_notify_ticker))
                    .setContentTitle(context.getString(R.string.android_auto_update_notify_content))
                    .setContentText(content)
                    //设置接收信息的图标
                    .setSmallIcon(context.getApplicationInfo().icon)
                    //触发Intent
                    .setContentIntent(pendingIntent)
                    //构建通知
                    .build();
            // Overwrites the builder's flags, leaving only auto-cancel.
            notify.flags = Notification.FLAG_AUTO_CANCEL;
            final NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // ID 1 on older releases, the same ID CheckUpdateTask uses there.
                notificationManager.notify(1, notify);
            }
        }
    }

    /**
     * @param context Code context.
     * @param apkUrl  APK URL .
     */
    private void downloadUpdate(final Context context, final String apkUrl) {

        // The URL reaches the worker through a static field, not through the request's input data,
        // so it must be assigned before enqueue.
        DownloadWorkerNew.APK_DOWNLOAD_URL = apkUrl;
        // A one-time request with no constraints; each call enqueues a separate download.
        final WorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(DownloadWorkerNew.class).build();
        final WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueue(myWorkRequest);

    }


}
