/*
 * Posts the app's notifications on two channels, one low-importance for processing and one default
 * for pushes, which the constructor creates on Android O and later. The processing notification
 * always uses id 1, so each call replaces the previous one. Push notifications take increasing ids
 * from 2, so they stack and never replace the processing one. The counter is per instance, so two
 * helpers would both start their push ids at 2.
 */
package com.rentaVel.customLauncher.utils.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.rentaVel.customLauncher.ui.splash.SplashScreenActivity;
import com.rentaVel.customLauncher.utils.R;

/**
 * Builds the app's notifications: the ongoing one while APMService installs, updates or deletes
 * apps, and the ones for push messages.
 */
public class NotificationHelper {

    private static final String PROCESSING_CHANNEL_ID = "apm_processing";
    private static final String PUSH_CHANNEL_ID = "push_messages";
    private static final int NOTIFICATION_MAIN_ID = 1;

    private final Context context;
    /**
     * Starts one past the processing id. The first three pushes get ids 2, 3 and 4.
     */
    private int nextPushNotificationId = NOTIFICATION_MAIN_ID + 1;

    public NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
        // Channels only exist from O on. On older versions NotificationCompat ignores the channel
        // id passed to its builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = this.context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(PROCESSING_CHANNEL_ID,
                    R.localize(this.context, "notification_channel_processing"), NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL_ID,
                    R.localize(this.context, "notification_channel_push"), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * The id of the ongoing processing notification, which APMService shows in the foreground.
     */
    public int getNotificationMainId() {
        return NOTIFICATION_MAIN_ID;
    }

    public Notification showProcessingNotification(String title, String text) {
        // setProgress(0, 0, true) shows an indeterminate bar. setOnlyAlertOnce keeps later updates
        // under the same id from sounding again.
        Notification notification = new NotificationCompat.Builder(context, PROCESSING_CHANNEL_ID)
                .setSmallIcon(R.getDrawable(context, "sim_ic_notification"))
                .setContentTitle(title)
                .setContentText(text)
                .setProgress(0, 0, true)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
        // Reusing the fixed id updates the shown notification instead of adding another.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_MAIN_ID, notification);
        return notification;
    }

    /**
     * Shows a push message; a tap opens the app with the message's data as extras. The image, when
     * given, shows as the large icon and in the expanded view.
     */
    public Notification showPushNotification(String title, String body, Bitmap image, Bundle extras) {
        Intent intent = new Intent(context, SplashScreenActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The request code is the notification id, so each push gets its own PendingIntent. With a
        // shared code, FLAG_UPDATE_CURRENT would replace the extras of earlier taps with the
        // latest ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, nextPushNotificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PUSH_CHANNEL_ID)
                .setSmallIcon(R.getDrawable(context, "sim_ic_notification"))
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (image != null) {
            builder.setLargeIcon(image)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image));
        }
        Notification notification = builder.build();
        // Post-increment: the push is posted under the current id, and the counter then moves on,
        // e.g. from 2 to 3.
        NotificationManagerCompat.from(context).notify(nextPushNotificationId++, notification);
        return notification;
    }
}
