/*
 * ContextWrapper that sets up a silent, low-importance updates channel on Oreo and later when it
 * is constructed, and builds notifications for that channel. The NotificationManager is fetched
 * once and cached, and the same instance serves channel creation and posting.
 */
package com.pelranix.autoupdate_library;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.RequiresApi;

public class NotificationUtils extends ContextWrapper  {

    public static final String UPDATES_CHANNEL_ID = "com.pelranix.autoupdate_library.updates";
    public static final String UPDATES_CHANNEL_NAME = "UPDATES CHANNEL";

    /**
     * Filled on the first getManager call; on Oreo and later the constructor already triggers that
     * call.
     */
    private NotificationManager mManager;

    public NotificationUtils(Context base) {
        super(base);
        createChannels();
    }

    /**
     * Creating a channel whose ID already exists does not reset the user's settings, so building a
     * new instance for each notification is harmless.
     */
    public void createChannels() {

        // create android channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel updatesChannel = new NotificationChannel(UPDATES_CHANNEL_ID,
                    UPDATES_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            updatesChannel.enableLights(true);
            updatesChannel.setVibrationPattern(new long[]{0});
            updatesChannel.enableVibration(true);
            updatesChannel.setLightColor(Color.BLUE);
            updatesChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // No sound is played for notices on this channel.
            updatesChannel.setSound(null, null);
            getManager().createNotificationChannel(updatesChannel);
        }

    }

    public NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getUpdatesChannelNotification(String title, String body) {
        // Uses the application context and the fixed channel ID; auto-cancel removes the notice
        // when it is tapped, and callers can replace the stock icon, as DownloadWorker does.
        return new Notification.Builder(getApplicationContext(), UPDATES_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setAutoCancel(true);
    }

}
