/*
 * Receives the broadcast fired by an alarm KSAlarm scheduled, rebuilds the AlarmElement from its
 * extra and shows it. When userInfo names both a big and a small image URL, the notification goes
 * through the SendNotification download task. Otherwise Utils.setStatusBar shows a text
 * notification at once.
 */
package com.dalralio.framework.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.esotericsoftware.jsonbeans.Json;
import com.dalralio.framework.unity.UnityParams;

import app.core.Logger2;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Extra key on the activity intent: Push puts 1 for remote pushes, while SendNotification and
     * Utils put 0 for local ones.
     */
    public static String LaunchWithNotification = "LaunchWithNotification";
    public static String UserInfo = "UserInfo";

    public static void setNotification(Context context, String bigImageUrl, String smallImageUrl, AlarmElement alarmElement, int iconImage) {
            Logger2.debugWithTag("SharpAlarm ", "push --- setNotification setNotification 1111");
            SendNotification sn = new SendNotification(context, iconImage, alarmElement);
            // Argument order matters, since doInBackground reads the big image URL as params[0]
            // and the small one as params[1].
            sn.execute(bigImageUrl, smallImageUrl);

    }

    public void onReceive(Context context, Intent intent) {
        try {
            Json js = new Json();
            Log.v("push", "push --- " + js);
            AlarmElement alarmElement = js.fromJson(AlarmElement.class, intent.getStringExtra(AlarmElement.class.getSimpleName()));
            if (alarmElement.notifyType == -1)
                return;
            // getIdentifier returns 0 if the app has no app_icon_bar drawable.
            int resourceId = context.getResources().getIdentifier("app_icon_bar", "drawable", context.getPackageName());
            UnityParams params = new UnityParams(alarmElement.userInfo);
            String bigImageUrl = params.getString("BigImage");
            String smallImageUrl = params.getString("SmallImage");
                // Both URLs must be non-empty; with only one of them set, the text notification is
                // used.
                if (!TextUtils.isEmpty(bigImageUrl) && !TextUtils.isEmpty(smallImageUrl))
                    setNotification(context, bigImageUrl, smallImageUrl, alarmElement, resourceId);
                else
                    Utils.setStatusBar(context, resourceId, alarmElement);
        } catch (Exception e) {
            // Any failure, such as a missing extra or bad JSON, drops this alarm without a
            // notification.
            Logger2.debugWithTag("SharpAlarm ", "err onReceive:" + e.getMessage());
        }
    }
}
