/*
 * Shows a notification for a remote push with a fixed title, the given text and the app_icon
 * drawable. Tapping it opens the app's MainActivity with LaunchWithNotification set to 1. The
 * class also holds reportedDisplayTypes, which SendNotification and Utils share so each push Type
 * sends its display event once per process.
 */
package com.dalralio.framework.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import app.core.Logger2;

public class Push {
    public static String notificationInfo = "";
    /**
     * Static, so it lasts as long as the process. ArrayList.contains also matches null, so a
     * missing Type is reported once too.
     */
    public static List<String> reportedDisplayTypes = new ArrayList<>();
    public static void onReceivePush(Context context, Bundle bundle) {
        // Both onReceivePush overloads end here, so remote pushes show the text fromRemote.
        showNotification(context, bundle, "fromRemote");
    }

    /**
     * Title is fixed and the text is the given text; the bundle is not read.
     */
    public static void showNotification(Context context, Bundle bundle, String text) {

        String title = "test";

        int iconResourceId = context.getResources().getIdentifier("app_icon", "drawable",
                context.getPackageName());

        // A fixed id, so each remote push replaces the previous one; local notifications use 34967
        // or 34968 instead.
        int notificationId = 1;

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // API 26+ drops a notification without a channel; remote pushes share the local ones'
        // SlotNotification channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("SlotNotification",
                    "SlotNotification", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "SlotNotification")
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(iconResourceId)
                .setAutoCancel(true)
        ;

        try {
            // Expects an activity named MainActivity in the app package. If it is absent,
            // Class.forName throws and nothing is shown, because notify is inside this try.
            Class<?> clasz = Class.forName(context.getPackageName() + ".MainActivity");
            Intent startActivityIntent = new Intent(context, clasz);

            Bundle b = new Bundle();
            b.putInt(AlarmReceiver.LaunchWithNotification, 1);

            startActivityIntent.putExtras(b);

            // SINGLE_TOP delivers the intent to an instance already on top through onNewIntent,
            // instead of stacking a new one.
            startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras each time.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
                    startActivityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(contentIntent);

            Notification notification = builder.build();

            notificationManager.notify(notificationId, notification);
        }
        catch (Exception e) {
            Logger2.error("push --- remote push not shown: " + e);
        }

    }

    public static void onReceivePush(Context context, Intent intent) {
        // getExtras may return null; that does not stop the notification, because showNotification
        // does not read the bundle.
        Bundle extras = intent.getExtras();
        onReceivePush(context, extras);
    }

}
