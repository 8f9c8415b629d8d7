/*
 * Checks a server for a newer app build and tells the user about it. execute fetches JSON from the
 * shared Constants.UPDATE_URL on a one-thread executor, then hands the text to the main thread,
 * where parseJson compares the server's version code with the one given to the constructor. Only a
 * strictly higher server code leads to action, chosen by the type: a dialog, a notification, or,
 * for the required type, the optional callback when the server marks the update required and a
 * notification otherwise. An empty response or a JSON error ends the check with nothing shown.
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

import androidx.core.app.NotificationCompat;

import com.pelranix.sdmv2.updates.update.UpdateActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Check for update task
 */
public class CheckUpdateTask {

    /**
     * Held strongly for the task's whole life; it is used to build both the dialog and the
     * notification.
     */
    private final Context context;
    /**
     * One of the Constants TYPE_ values; any other value makes parseJson do nothing even when a
     * newer build exists.
     */
    private final int mType;
    /**
     * Stays null when the three-argument constructor is used; typeRequired checks it for null,
     * while showDialog passes it on as is.
     */
    private Runnable runnable;
    private final int CURRENT_VERSION_CODE;

    /**
     * check update task constructor
     *
     * @param context workContext
     * @param type    work type
     */
    CheckUpdateTask(final Context context, final int type, final int aCurrentVersionCode) {
        this.context = context;
        this.mType = type;
        CURRENT_VERSION_CODE = aCurrentVersionCode;
    }

    CheckUpdateTask(final Context context, final int type, final Runnable runnable, final int aCurrentVersionCode) {
        this.context = context;
        this.mType = type;
        this.runnable = runnable;
        CURRENT_VERSION_CODE = aCurrentVersionCode;
    }

    /**
     * The network read runs off the main thread, and its result is posted back to the main looper
     * so parsing and all UI work happen there; a null or empty response skips parsing.
     */
    public void execute() {
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());
        executorService.execute(() -> {
            // Reads the static URL only when the background job runs, so it must be set before
            // execute is called.
            final String result = HttpUtils.get(Constants.UPDATE_URL);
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
     * @param result json
     */
    private void parseJson(final String result) {
        try {
            // Example: with {"versionCode":5,"required":true,"updateMessage":"...","url":"..."}
            // and a current code of 4, 5 > 4 and the type decides what appears; with a current
            // code of 5 nothing happens. Each get call throws if its key is missing or has the
            // wrong type, which lands in the catch below.
            final JSONObject jsonObject = new JSONObject(result);
            // versionCode
            int versionCode = jsonObject.getInt(Constants.APK_VERSION_CODE);
            boolean updateRequired = jsonObject.getBoolean(Constants.UPDATE_REQUIRED);
            //相关更新内容
            final String updateMessage = jsonObject.getString(Constants.APK_UPDATE_CONTENT);
            //APK下载地址
            final String apkUrl = jsonObject.getString(Constants.APK_DOWNLOAD_URL);
            if (versionCode > CURRENT_VERSION_CODE) {
                switch (mType) {
                    case Constants.TYPE_DIALOG:
                        showDialog(context, updateMessage, apkUrl);
                        break;
                    case Constants.TYPE_NOTIFICATION:
                        showNotification(context, updateMessage, apkUrl);
                        break;
                    case Constants.TYPE_REQUIRED:
                        typeRequired(updateRequired, updateMessage, apkUrl);
                        break;
                }
            }
        } catch (final Exception e) {
            Log.e(Constants.TAG, "parse json error");
            e.printStackTrace();
        }
    }

    /**
     * A required update only runs the callback and posts no notification; an optional one gets a
     * notification instead.
     */
    private void typeRequired(final boolean updateRequired, final String updateMessage, final String apkUrl) {
        try {
            if (updateRequired) {
                if (runnable != null)
                    runnable.run();
            } else {
                showNotification(context, updateMessage, apkUrl);
            }
        } catch (final Exception e) {
            Log.e(Constants.TAG, "parse json error");
            e.printStackTrace();
        }
    }

    /**
     * show AlertDialog
     *
     * @param content update message
     * @param apkUrl  download url
     */
    private void showDialog(final Context context, final String content, final String apkUrl) {
        UpdateDialog.show(context, content, apkUrl, runnable);
    }

    /**
     * show notification
     *
     * @param content update message
     * @param apkUrl  download url
     */
    private void showNotification(final Context context, final String content, final String apkUrl) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity; the extra
        // search_update=1 is carried to UpdateActivity.
        Intent myIntent = new Intent(context, UpdateActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("search_update", "1");
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated checks reuse one PendingIntent
        // and replace its extras; FLAG_IMMUTABLE is required on newer Android releases.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationUtils notificationUtils = new NotificationUtils(context);
            final Notification.Builder nb = notificationUtils
                    .getUpdatesChannelNotification(context.getString(R.string
                                    .android_auto_update_notify_content),
                            content)
                    .setContentIntent(pendingIntent);
            // Posting with ID 101 replaces any earlier update notice from this path instead of
            // stacking a new one.
            notificationUtils.getManager().notify(101, nb.build());
        } else {
            final Notification notify = new NotificationCompat.Builder(context, "M_CH_ID")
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
            // Assigning the field overwrites any flags the builder set, leaving auto-cancel so a
            // tap dismisses the notice.
            notify.flags = Notification.FLAG_AUTO_CANCEL;
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Pre-Oreo notices use ID 1, so a repeat check replaces the previous notice.
                notificationManager.notify(1, notify);
            }
        }
    }

}
