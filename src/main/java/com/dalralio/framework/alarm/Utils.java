/*
 * Shows the text form of a local notification and builds the analytics payload for push events.
 * setStatusBar posts a notification whose tap opens MainActivity with the element's JSON and whose
 * dismissal fires NotificationCancelReceiver. It then reports the first display of each Type.
 * GetPushData turns the element's userInfo and a UnityMessage into the envelope that EventSender
 * sends; it is called here and by SendNotification and NotificationCancelReceiver.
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
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.dalralio.framework.unity.UnityMessage;
import com.dalralio.framework.unity.UnityParams;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.Logger2;

import events.EventSender;

public class Utils {
    /**
     * Static and rewritten at the start of every setStatusBar call, so it holds the id of the
     * latest call only.
     */
    static int notificationID = 34967;

    public static void setStatusBar(Context context,int iconImage, AlarmElement alarmElement) {
        try {
            // Reset on each call; without it, an earlier award push's 34968 would carry over to
            // later plain pushes.
            notificationID = 34967;
            UnityParams unityParams = new UnityParams(alarmElement.userInfo);
            String type = unityParams.getString("Type");
            // For example, Type AwardPush gives 34968, while any other Type, or none, gives 34967.
            if (!TextUtils.isEmpty(type) && (type.equals("AwardPush") || type.equals("MachinePush")))
                notificationID = 34968;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Throws if the app has no MainActivity; the catch then logs the error and nothing is
            // shown.
            Class<?> clasz = Class.forName(context.getPackageName() + ".MainActivity");
            Intent startActivityIntent = new Intent(context, clasz);
            Bundle b = new Bundle();
            b.putInt(AlarmReceiver.LaunchWithNotification, 0);
            b.putString(AlarmElement.class.getSimpleName(), alarmElement.toString());
            b.putString("intent_source", "LocalPush");
            startActivityIntent.putExtras(b);
            startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Intent cancelNotification = new Intent(context, NotificationCancelReceiver.class);
            cancelNotification.putExtras(b);
            // Uses the same request codes, target classes and flags as SendNotification, so these
            // PendingIntents are shared with image notifications of the same kind.
            PendingIntent pendingCancelNotification = PendingIntent.getBroadcast(context, notificationID, cancelNotification,PendingIntent.FLAG_ONE_SHOT |PendingIntent.FLAG_IMMUTABLE);

            PendingIntent notifyIntent = PendingIntent.getActivity(context,  notificationID, startActivityIntent,PendingIntent.FLAG_UPDATE_CURRENT |PendingIntent.FLAG_IMMUTABLE);

            // From API 26 a channel is required; SlotNotification is also the channel Push uses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//适配8.0
                Notification.Builder builder = new Notification.Builder(context)
                        .setContentTitle(alarmElement.title)//标题
                        .setContentText(alarmElement.content)//内容
                        .setSmallIcon(iconImage)
                        .setAutoCancel(true)
                        .setDeleteIntent(pendingCancelNotification)
                        .setContentIntent(notifyIntent);
                    NotificationChannel mChannel = new NotificationChannel("SlotNotification", "SlotNotification",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    builder.setChannelId("SlotNotification");
                    notificationManager.createNotificationChannel(mChannel);
                    Notification notification = builder.build();
                    notificationManager.notify(notificationID, notification);
            } else {
                    // Before API 26 no channel is needed, so the notification is built without
                    // one.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(alarmElement.title)
                            .setContentText(alarmElement.content)
                            .setSmallIcon(iconImage)
                            .setAutoCancel(true)
                            .setDeleteIntent(pendingCancelNotification);

                    builder.setContentIntent(notifyIntent);

                    notificationManager.notify(notificationID, builder.build());
            }

            // Shares Push.reportedDisplayTypes with SendNotification, and IsUseImage false marks
            // this text path.
            if (!Push.reportedDisplayTypes.contains(type)) {
                Push.reportedDisplayTypes.add(type);
                UnityMessage um = new UnityMessage("SendEsEventForNativePlatform");
                um.put("IsUseImage", false);
                um.put("name", "PushDisplaySuccessful");
                JSONObject result = Utils.GetPushData(alarmElement, um);
                EventSender.getInstance().send(result);
            }

        } catch (Exception e) {
            Logger2.error("push --- local push not shown: " + e);
        }
    }

    /**
     * Returns {mid, app_id, sesn_id, data:[message]}, where message is the UnityMessage JSON with
     * extra.event holding the push details. On a JSONException the result is an empty object.
     */
    public static JSONObject GetPushData(AlarmElement alarmElement, UnityMessage um) {
        JSONObject jsonObject = new JSONObject();
        try {
            UnityParams unityParams = new UnityParams(alarmElement.userInfo);
            JSONObject jsonObj = new JSONObject();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // PushDisplayTime is the current time; PushStartTime below is the scheduled startTime
            // in the same pattern.
            jsonObj.put("PushDisplayTime", sdf.format(new java.util.Date(System.currentTimeMillis())));
            jsonObj.put("Type", unityParams.getString("Type"));
            jsonObj.put("ShowText", unityParams.getString("AlertBody"));
            long baseReward = unityParams.getLong("Award");
            // Rewards are sent only when positive: Award 500 with StatusBonus 0 gives baseReward
            // 500 and no statusBonus key.
            if (baseReward > 0) {
                jsonObj.put("baseReward", baseReward);
            }
            long statusBonus = unityParams.getLong("StatusBonus");
            if (statusBonus > 0) {
                jsonObj.put("statusBonus", statusBonus);
            }

            // Image URLs are included only when set, so the event shows whether images were
            // configured.
            if (!TextUtils.isEmpty(unityParams.getString("BigImage"))) {
                jsonObj.put("BigImage", unityParams.getString("BigImage"));
            }
            if (!TextUtils.isEmpty(unityParams.getString("SmallImage"))) {
                jsonObj.put("SmallImage", unityParams.getString("SmallImage"));
            }
            jsonObj.put("PushStartTime", sdf.format(new java.util.Date(alarmElement.startTime)));
            jsonObj.put("currentPlan", unityParams.getString("currentPlan"));
            JSONObject extOb = new JSONObject();
            extOb.put("event", jsonObj);
            // The message's own JSON is parsed again so the extra field can sit next to its
            // fields.
            JSONObject umJsonObject = new JSONObject(um.toJson());
            umJsonObject.put("extra", extOb);
            JSONArray dataJsonArray = new JSONArray();
            dataJsonArray.put(umJsonObject);
            JSONObject pushData = new JSONObject();
            pushData.put("mid", unityParams.getString("mid"));
            pushData.put("app_id", unityParams.getInt("app_id"));
            pushData.put("sesn_id", unityParams.getString("sesn_id"));
            pushData.put("data", dataJsonArray);
            jsonObject = pushData;
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.verbose("push ---   : " + e.getMessage());
        }
        return jsonObject;
    }
}
