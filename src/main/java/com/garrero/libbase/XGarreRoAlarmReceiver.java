/*
 * Posts one notification per received broadcast, with title and text from the title and msg
 * extras. idx serves as both the notification id and the PendingIntent request code. On Android 8
 * and later a channel named after the app's label is created first. A tap opens the package's
 * launch activity when one exists.
 */
package com.garrero.libbase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Target of the alarms that AndroidToUnity schedules. Posts the notification from the title, msg
 * and idx extras; idx is the notification id, so a later alarm with the same key replaces it.
 * Tapping it opens the game.
 */
public class XGarreRoAlarmReceiver extends BroadcastReceiver {
    /**
     * One fixed id, so every alarm posts to the same channel; creating it again with that id does
     * not add another.
     */
    static final String CHANNEL_ID = "garrero_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String msg = intent.getStringExtra("msg");
        // Without an idx extra the id is 0, so such alarms replace one another.
        int idx = intent.getIntExtra("idx", 0);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        int icon = context.getApplicationInfo().icon;
        // Posting needs a small icon, so an app with no declared icon uses the system default.
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(msg)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // With FLAG_UPDATE_CURRENT, a later alarm with the same idx refreshes the existing
            // PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(context, idx, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        notificationManager.notify(idx, builder.build());
    }
}
