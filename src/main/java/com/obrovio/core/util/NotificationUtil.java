/*
 * Registers and removes notification channels through the system NotificationManager, and does
 * nothing on versions before Android 8.0 (API 26), where channels do not exist.
 */
package com.obrovio.core.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationUtil {

    public static void createNotificationChannel(
            Context context,
            int importance,
            String name,
            String description,
            String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager =
                    context.getSystemService(NotificationManager.class);
            // importance takes NotificationManager's IMPORTANCE constants. channelId is the key
            // that later notifications and deleteNotificationChannel use.
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void deleteNotificationChannel(
            Context context,
            String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    context.getSystemService(NotificationManager.class);
            // Below API 26 this is skipped, so callers need no version check of their own.
            notificationManager.deleteNotificationChannel(channelId);
        }
    }
}
