/*
 * Downloads the big and small images for a local notification on a background thread. Back on the
 * main thread, it shows a notification with custom collapsed and expanded views, or falls back to
 * Utils.setStatusBar's text notification if either image failed. The notification id is picked in
 * the constructor from userInfo's Type. The same id serves as request code for the tap and delete
 * PendingIntents. After the first successful display of each Type, it sends a
 * PushDisplaySuccessful event with IsUseImage true and records the Type in
 * Push.reportedDisplayTypes.
 */
package com.dalralio.framework.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dalralio.framework.unity.UnityMessage;
import com.dalralio.framework.unity.UnityParams;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.core.Logger2;

import events.EventSender;

public class SendNotification extends AsyncTask<String, Void, SendNotification.NotificationDownImage> {
    Context context;
    int iconImage;
    AlarmElement alarmElement;
    /**
     * 34968 for AwardPush and MachinePush, 34967 otherwise. These are the values Utils uses, so an
     * image and a text notification of the same kind replace each other.
     */
    int notificationID;
    public SendNotification(Context context, int iconImage, AlarmElement alarmElement) {
        this.context = context;
        this.iconImage = iconImage;
        this.alarmElement = alarmElement;

        try {
            // The default is set before parsing, so a userInfo that fails to parse keeps 34967.
            notificationID = 34967;
            UnityParams unityParams = new UnityParams(this.alarmElement.userInfo);
            String type = unityParams.getString("Type");
            if (!TextUtils.isEmpty(type) && (type.equals("AwardPush") || type.equals("MachinePush"))) {
                notificationID = 34968;
                Logger2.debugWithTag("push ---  ", " award id set :" + notificationID);
            }
        } catch (Exception ex) {
            Logger2.debugWithTag("push --- SendNotification ", " init notificationID :" + ex.getMessage());
        }

    }
    class NotificationDownImage {
        /**
         * Either field is null when its download failed.
         */
        Bitmap bigImage, smallImage;
    }

    //下载bitmap
    private Bitmap DownloadImage(String url) {
        // Returns null on any failure, such as a bad URL, a network error or undecodable data;
        // callers treat null as no image.
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            in = connection.getInputStream();
            // decodeStream returns null when the bytes are not an image.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger2.debugWithTag("SharpAlarm ", "err DownloadImage:" + e.getMessage());
        } finally {
            // Closing the stream releases the connection's socket.
            if (in != null) {
                try {
                    in.close();
                } catch (java.io.IOException ignored) {
                }
            }
        }
        return bitmap;
    }

    private void showBigPictureNotification(NotificationDownImage notificationDownImage, int notificationId) {

        // Both images are required; if either is missing, the else branch shows the text fallback.
        if (notificationDownImage.bigImage != null && notificationDownImage.smallImage != null) {
            Logger2.debugWithTag("SharpAlarm ", "push --- : bigImage And SmallImage Is Successful");
            try {
                NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                Resources res = this.context.getResources();
                Class<?> clasz = Class.forName(context.getPackageName() + ".MainActivity");
                Intent startActivityIntent = new Intent(this.context, clasz);
                Bundle b = new Bundle();
                // 0 marks a local push, as opposed to the 1 that Push sets for remote pushes.
                b.putInt(AlarmReceiver.LaunchWithNotification, 0);
                // The element's JSON rides along so the opened activity and
                // NotificationCancelReceiver can rebuild it.
                b.putString(AlarmElement.class.getSimpleName(), alarmElement.toString());
                b.putString("intent_source", "LocalPush");

                startActivityIntent.putExtras(b);
                startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                Intent cancelNotification = new Intent(this.context, NotificationCancelReceiver.class);
                cancelNotification.putExtras(b);
                // FLAG_ONE_SHOT lets this delete broadcast be sent only once.
                PendingIntent pendingCancelNotification = PendingIntent.getBroadcast(this.context, notificationId, cancelNotification,PendingIntent.FLAG_ONE_SHOT |PendingIntent.FLAG_IMMUTABLE);
                // The request code is the notification id, so the two kinds get separate
                // PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras for a later
                // notification of the same kind.
                PendingIntent notifyIntent = PendingIntent.getActivity(this.context,  notificationId, startActivityIntent,PendingIntent.FLAG_UPDATE_CURRENT |PendingIntent.FLAG_IMMUTABLE);

                int layout_idBig = res.getIdentifier("layout_notification_big","layout",this.context.getPackageName());
                int layout_idSmall = res.getIdentifier("layout_notification","layout",this.context.getPackageName());
                // Both layouts must hold a view with id notification_image, and getIdentifier
                // returns 0 for any missing resource.
                int image_id = res.getIdentifier("notification_image","id",this.context.getPackageName());

                RemoteViews expandedView = new RemoteViews(this.context.getPackageName(),layout_idBig);
                expandedView.setImageViewBitmap(image_id, notificationDownImage.bigImage);
                RemoteViews collapsedView = new RemoteViews(this.context.getPackageName(),layout_idSmall);
                collapsedView.setImageViewBitmap(image_id, notificationDownImage.smallImage);
                // The channel id is the package name, which is a separate channel from the
                // SlotNotification one used for text notifications.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context,context.getPackageName());
                builder.setSmallIcon(this.iconImage);
                builder.setCustomContentView(collapsedView);
                builder.setAutoCancel(true);
                builder.setContentIntent(notifyIntent);
                builder.setDeleteIntent(pendingCancelNotification);
                //------对于8.0的适配------------------
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // IMPORTANCE_HIGH, so image notifications can appear as heads-up. Creating an
                    // existing channel again keeps the importance it already has.
                    NotificationChannel notificationChannel = new NotificationChannel(context.getPackageName(), context.getPackageName(),NotificationManager.IMPORTANCE_HIGH);
                    builder.setChannelId(context.getPackageName());
                    try {
                        notificationManager.createNotificationChannel(notificationChannel);
                    } catch (Exception ex) {
                        Logger2.debugWithTag("SharpAlarm ", "err showBigPictureNotification1:" + ex.getMessage());
                    }
                }
                builder.setCustomBigContentView(expandedView);
                    Notification notification = builder.build();
                    // A later image or text notification of the same kind posts under this id and
                    // replaces this one.
                    notificationManager.notify(notificationId, notification);

                UnityParams unityParams = new UnityParams(this.alarmElement.userInfo);
                String type = unityParams.getString("Type");
                // Display is reported once per Type per process, whether the first display of that
                // Type used images or not, since Utils shares this list.
                if (!Push.reportedDisplayTypes.contains(type)) {
                    Push.reportedDisplayTypes.add(type);
                    UnityMessage um = new UnityMessage("SendEsEventForNativePlatform");
                    um.put("IsUseImage", true);
                    um.put("name", "PushDisplaySuccessful");
                    JSONObject result = Utils.GetPushData(this.alarmElement, um);
                    EventSender.getInstance().send(result);
                }
            } catch (Exception e) {
                // Errors are only logged: if one comes before notify, nothing is shown; if it
                // comes after, the notification shows but the event may not be sent.
                Logger2.debugWithTag("SharpAlarm ", "err showBigPictureNotification3:" + e.getMessage());

            }
        } else {
            // The text fallback recomputes the id from Type and reports with IsUseImage false.
            Utils.setStatusBar(this.context,this.iconImage,this.alarmElement);
        }
    }

    @Override
    protected SendNotification.NotificationDownImage doInBackground(String... params) {
        // Runs on a worker thread, and the two downloads run one after the other.
        NotificationDownImage notificationDownImage = new NotificationDownImage();

        // params come from setNotification: index 0 is the big image URL and index 1 the small
        // one.
        notificationDownImage.bigImage = DownloadImage(params[0]);
        notificationDownImage.smallImage = DownloadImage(params[1]);

        return notificationDownImage;
    }


    @Override
    protected void onPostExecute(NotificationDownImage notificationDownImage) {
        // Runs on the main thread, where the notification is built and the shared list of reported
        // Types is read and updated.
        super.onPostExecute(notificationDownImage);
        showBigPictureNotification(notificationDownImage, notificationID);
    }
}
