/*
 * Creates the app's notification channels, which exist only on Android 8.0 (API 26) and later.
 * createNotificationChannel registers the normal channel with default importance, reading its name
 * and description from string resources. initChannel registers a group plus a high-importance
 * channel with lights and vibration under IMPORTANT_CHANNEL_ID.
 */
package com.ds.dsll.app;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.ds.dsll.R;

public class AppNotification {
    public final Context context;
    public static final String NORMAL_CHANNEL_ID = "dsll_notification_normal";
    public static final String IMPORTANT_CHANNEL_ID = "dsll_notification_important";
    public static final String GROUP_ID = "dsll_notification_important";

    public AppNotification(Context context) {
        this.context = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initChannel() {
        // The runtime check keeps the body from running on older devices even if the method is
        // reached there, because the NotificationChannel classes are missing below API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.
                            getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannelGroup(
                        new NotificationChannelGroup("MyGroupId", "自定义通知组"));
                NotificationChannel Channel = new NotificationChannel(IMPORTANT_CHANNEL_ID,
                        "自定义通知", NotificationManager.IMPORTANCE_HIGH);
                Channel.setGroup("MyGroupId");
                Channel.enableLights(true);
                Channel.enableVibration(true);
                notificationManager.createNotificationChannel(Channel);
            }
        }
    }
    public void createNotificationChannel() {
        // Below API 26 this does nothing, since channels do not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.normal_channel_name);
            String description = context.getString(R.string.normal_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel normalChannel =
                    new NotificationChannel(NORMAL_CHANNEL_ID, name, importance);
            normalChannel.setDescription(description);

            NotificationManager notificationManager =
                    context.getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists is allowed, so calling this on every
            // start adds no duplicate. Android keeps the user's chosen importance for an existing
            // channel.
            notificationManager.createNotificationChannel(normalChannel);
        }
    }
}
