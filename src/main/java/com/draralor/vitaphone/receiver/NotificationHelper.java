/*
 * Builds a notification from the given texts and two pending intents and posts it through the
 * system notification manager. notificationId is never assigned, so it stays 0, and each show call
 * replaces the previous notification instead of adding one.
 */
package com.draralor.vitaphone.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.draralor.vitaphone.R;

public class NotificationHelper {
    private NotificationManager notificationManager;
    private Context           context;

    private int               notificationId;

    private Notification      notification;

    public NotificationHelper(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @SuppressLint("InlinedApi")
    private Notification buildNotification(String contentTitle, String tickerText,
                    String contentText, PendingIntent pendingIntent, PendingIntent pendingIntent1) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Max priority with defaults set to 0, so the notification has no default sound, vibration
        // or light.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setDefaults(0);

        // Auto-cancel removes the notification once it is tapped. Because it is not ongoing, the
        // user can also swipe it away.
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(false);
        builder.setSmallIcon(R.drawable.ic_notification_launch);
        // The large icon is decoded from resources on each build.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        builder.setTicker(contentTitle);
        builder.setContentText(contentText);
        builder.setContentTitle(tickerText);
        builder.setContentIntent(pendingIntent);


        // pendingIntent1 is sent when the user clears the notification.
        builder.setDeleteIntent(pendingIntent1);

        return builder.build();
    }

    public void show(String contentTitle, String tickerText, String contentText,
                    PendingIntent pendingIntent, PendingIntent pendingIntent1) {
        notification =
                        buildNotification(contentTitle, tickerText, contentText, pendingIntent,pendingIntent1);
        notificationManager.notify(notificationId, notification);
    }

}
