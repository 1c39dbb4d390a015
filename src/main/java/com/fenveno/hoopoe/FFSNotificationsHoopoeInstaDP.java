/*
 * Receives Firebase Cloud Messaging messages and posts each notification payload as a
 * high-priority, auto-cancelling system notification. The app_name string fills in any title or
 * body that is missing.
 */
package com.fenveno.hoopoe;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Turns each incoming message with a non-null getNotification() into a system notification.
 */
public class FFSNotificationsHoopoeInstaDP extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages where getNotification() is null are dropped without a notification.
        if(remoteMessage.getNotification()==null)
            return;


        // The title and body fall back to app_name independently, so both texts passed to
        // showNotification are non-null.
        String title = remoteMessage.getNotification().getTitle()!=null?remoteMessage.getNotification().getTitle():getResources().getString(R.string.app_name);
        String message = remoteMessage.getNotification().getBody()!=null?remoteMessage.getNotification().getBody():getResources().getString(R.string.app_name);

        showNotification(title, message);

    }
    public void showNotification(String title, String message)
    {
        // The id is always 0, and notify replaces a shown notification that has the same id, so
        // only the latest message stays visible.
        int notificationId=0;
        // The builder targets the channel named by default_notification_channel_id. BigTextStyle
        // lets a long body expand beyond the single collapsed line.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(FFSNotificationsHoopoeInstaDP.this, getResources().getString(R.string.default_notification_channel_id))
                        .setContentTitle(title)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        // notificationId is a unique int for each notification that you must define

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(FFSNotificationsHoopoeInstaDP.this);
        notificationManager.notify(notificationId, builder.build());
    }
}
