/*
 * Handles the delete intent that SendNotification and Utils attach to local notifications; it
 * fires when the user dismisses one. It rebuilds the AlarmElement from the extra both senders put
 * in the bundle. It then sends a PushIsCanceled event, built by Utils.GetPushData, through
 * EventSender.
 */
package com.dalralio.framework.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.esotericsoftware.jsonbeans.Json;
import com.dalralio.framework.unity.UnityMessage;

import org.json.JSONObject;

import app.core.Logger2;

import events.EventSender;

public class NotificationCancelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("push --- --======NotificationCancelReceiver======------");

        try {
            Bundle bundle = intent.getExtras();
            if(bundle == null)
            {
                Logger2.debug("push --- bundle is null");
                return;
            }
            String jsonData = "";
            try {
                // Read in its own try, so a failure is logged and then handled like a missing
                // extra by the empty check below.
                jsonData = bundle.getString(AlarmElement.class.getSimpleName());
            }catch (Exception ex){
                Logger2.debug("push --- cancel erro : " + ex.getMessage());
                ex.printStackTrace();
            }
            if (TextUtils.isEmpty(jsonData)) {
                Logger2.debug("push --- bundle.getString: is null");
                return;
            }
            Json json = new Json();
            AlarmElement alarmElement = json.fromJson(AlarmElement.class,jsonData);
            // Uses the same message name as the display event, so only the name field tells
            // PushIsCanceled apart.
            UnityMessage um = new UnityMessage("SendEsEventForNativePlatform");
            um.put("name", "PushIsCanceled");
            JSONObject result = Utils.GetPushData(alarmElement, um);
            EventSender.getInstance().send(result);
        } catch (Exception e) {
            Logger2.debug("push --- NotificationCancelReceiver "+e.getMessage());
            e.printStackTrace();
        }
    }
}
