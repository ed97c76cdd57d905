/*
 * Registers the app's low-importance notification channel with the id "status", named by the
 * appName string, when init is called on Android O or later.
 */
package com.melsatix.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The app's notification channel for its status notifications.
 */
public class StatusNotification {
    private final Context context;

    StatusNotification(Context context) {
        this.context = context;
    }

    public void init() {
        // NotificationChannel exists only from API level 26, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("status",
                    context.getString(R.string.appName), NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
