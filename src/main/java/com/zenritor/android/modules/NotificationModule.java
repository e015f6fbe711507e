/*
 * Posts a local notification that starts the context's own class when tapped and is then
 * dismissed. Every call uses the fixed EXP_NOTIFICATION_ID, so a new message replaces the one
 * already shown instead of stacking.
 */
package com.zenritor.android.modules;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenritor.android.utils.ExpUtils;

public class NotificationModule {

    /**
     * Shared by all calls, which makes each notification overwrite the previous one.
     */
    public static final int EXP_NOTIFICATION_ID = 3412890;
    Context context;
    NotificationManager notificationManager;

    public NotificationModule(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);;
    }

    /**
     * Silences the deprecation warning for the Notification.Builder constructor that takes only a
     * Context.
     */
    @SuppressWarnings("deprecation")
    public void sendLocalNotification(String message, String title) {

        // This pending intent launches the current activity when clicked
        Intent intent = new Intent(context, context.getClass());
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent, so
        // only the newest notification's tap target stays valid.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Build and send the notification
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(ExpUtils.getDrawableResource(context, "notification_icon")).setAutoCancel(true)
                .setContentIntent(pending).setContentTitle(title).setContentText(message);

        android.app.Notification expNotification = builder.build();

        notificationManager.notify(EXP_NOTIFICATION_ID, expNotification);
    }
}
