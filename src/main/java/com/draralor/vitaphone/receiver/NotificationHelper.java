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

    /**
     * PRIORITY_MAX is a compile-time constant inlined into this class, so lint's InlinedApi
     * warning is suppressed here.
     */
    @SuppressLint("InlinedApi")
    private Notification buildNotification(String contentTitle, String tickerText,
                    String contentText, PendingIntent pendingIntent, PendingIntent pendingIntent1) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.b(Notification.PRIORITY_MAX);
        builder.c(0);

        builder.b(true);
        builder.a(System.currentTimeMillis());
        builder.a(false);
        builder.a(R.drawable.ic_notification_launch);
        builder.a(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        builder.c(contentTitle);
        builder.b(contentText);
        builder.a(tickerText);
        builder.a(pendingIntent);


        builder.b(pendingIntent1);

        return builder.a();
    }

    public void show(String contentTitle, String tickerText, String contentText,
                    PendingIntent pendingIntent, PendingIntent pendingIntent1) {
        notification =
                        buildNotification(contentTitle, tickerText, contentText, pendingIntent,pendingIntent1);
        // Posting again with the same notificationId replaces the earlier notification instead of
        // adding a second one. The last one built stays in the notification field.
        notificationManager.notify(notificationId, notification);
    }

}
