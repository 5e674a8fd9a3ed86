/*
 * Schedules local notifications through AlarmManager and keeps the list of scheduled elements in
 * the app's private SharedPreferences under ALARMLIST_LOCAL. initAlarm cancels every stored alarm
 * and empties the list, then parses a JSON batch, schedules each element and saves the list. Each
 * alarm's broadcast targets AlarmReceiver with notifyType as request code, so cancelling relies on
 * the same action, class and request code used when scheduling. The list is cached in a static
 * field after its first load, and mAppPreferences must be set (by clearAllAlarm or the String
 * registerAwakeService) before getAlarmInfos or saveAlarmInfos can use it.
 */
package com.dalralio.framework.alarm;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.esotericsoftware.jsonbeans.Json;
import com.dalralio.framework.unity.UnityParams;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

import app.core.Logger2;

public class KSAlarm {
    /**
     * The action is part of PendingIntent matching. setIntentAction should therefore run before
     * alarms are scheduled or cleared, because an alarm set under one action is not found for
     * cancelling under another.
     */
    private static String INTENT_ACTION = "android.intent.action.alarmreceiver.MAIN";
    public static final String ALARMLIST_LOCAL = "alarmlist3";

    public static final long SECOND = 1000L;
    public static final long MIN = SECOND * 60L;
    public static final long HOUR = MIN * 60L;
    /**
     * DAY = 1000 * 60 * 60 * 24 = 86,400,000 ms.
     */
    public static final long DAY = HOUR * 24L;
    /**
     * 3 * 3,600,000 = 10,800,000 ms.
     */
    public static long DelayTimeSeed = 3L * HOUR;
    /**
     * Null until getAlarmInfos first loads it; after that the same object is edited in place and
     * saved.
     */
    public static AlarmInfos alarmInfos;
    private static SharedPreferences mAppPreferences;

    public static void setIntentAction(Activity activity) {
        try {
            // Builds the action from the package name, so each app package gets its own action
            // string.
            INTENT_ACTION = "com.pelvinia." + activity.getPackageName() + ".MAIN";
            checkNotificationEnable(activity);
        } catch (Exception e) {
            Log.e("setIntentAction", "setIntentAction: ", e);
        }
    }

    public static void checkNotificationEnable(Activity activity) {
        if (activity == null) {
            return;
        }
        // areNotificationsEnabled needs API 24, so older devices are not checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!notificationManager.areNotificationsEnabled()) {
            // Uses request code 1; the result is delivered to the activity's
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }

    private static boolean isValid(JSONObject jsonObject) {
        return jsonObject != null && !jsonObject.equals("") && jsonObject.length() >= 1;
    }

    private static AlarmInfos getAlarmInfos() {
        if (alarmInfos != null)
            return alarmInfos;
        // When the key is absent, the default is the JSON of an empty AlarmInfos, so a first run
        // yields an empty list.
        alarmInfos = new Json().fromJson(AlarmInfos.class, mAppPreferences.getString(ALARMLIST_LOCAL, new AlarmInfos().toString()));
        return alarmInfos;
    }

    public static void saveAlarmInfos() {
        try {
            if (mAppPreferences == null)
                return;
            SharedPreferences.Editor editor = mAppPreferences.edit();
            // Writes the whole cached list. commit blocks until the data is written, and any
            // exception is swallowed.
            editor.putString(ALARMLIST_LOCAL, getAlarmInfos().toString());
            editor.commit();

        } catch (Exception e) {
        }
    }

    public static void initAlarm(Activity activity, String alarmInfo) {
        // Work runs on a new thread, so the call returns before any alarm is cleared or set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger2.debugWithTag("onCreate ", "onCreate: " + alarmInfo);
                    // One lock over both steps, so two close calls cannot interleave them.
                    synchronized (KSAlarm.class) {
                        clearAllAlarm(activity);
                        registerAwakeService(activity, alarmInfo);
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    public synchronized static void clearAllAlarm(Context context) {
        try {
            if (mAppPreferences == null)
                mAppPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
            AlarmInfos alarmInfos = getAlarmInfos();
            // Cancels each stored alarm before the list is emptied. The empty list is not saved
            // here; it reaches storage with the next saveAlarmInfos.
            for (AlarmElement alarmElement : alarmInfos.LocalAlarmInfos)
                registerAwakeService(context, alarmElement, true);
            alarmInfos.LocalAlarmInfos.clear();
        } catch (Exception e) {

        }
    }

    /**
     * Returns the epoch milliseconds of the next hour:minute, with seconds and milliseconds
     * zeroed.
     */
    static long calculateAlarm(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int mHour = calendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendar.get(Calendar.MINUTE);
        // A time equal to or before now moves to tomorrow: at 14:30, (14, 30) gives tomorrow
        // 14:30:00.000 and (14, 31) gives today 14:31:00.000.
        if (hour < mHour || (hour == mHour && minute <= mMinute)) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * params is one JSON object whose values are each the JSON text of one element, and its keys
     * are ignored. Elements are appended to the cached list, scheduled, and the list saved. The
     * result is true only when every entry was processed without an exception.
     */
    public synchronized static boolean registerAwakeService(Context context, String params) {
        boolean res = false;
        try {
            if (mAppPreferences == null)
                mAppPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);

            AlarmInfos alarmInfos = getAlarmInfos();
            JSONObject jsonObject = new JSONObject(params);
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String param = jsonObject.getString(key);
                // An entry that fails to parse ends the loop. Earlier entries stay scheduled and
                // in the cached list, but the list is not saved.
                UnityParams items = UnityParams.parse(param, "couldn't parse registerAwakeService params: " + param);
                AlarmElement alarmElement = new AlarmElement(items);

                Logger2.debugWithTag("onCreate ", "onCreate: " + alarmElement.toString());
                alarmInfos.LocalAlarmInfos.add(alarmElement);
                registerAwakeService(context, alarmElement, false);
            }

            res = true;

            saveAlarmInfos();
        } catch (Exception e) {

        }
        return res;
    }

    public static void registerAwakeService(Context context, AlarmElement alarmElement, boolean isCancel) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
            Intent intent = new Intent();

            // Extras are not compared when PendingIntents are matched. When scheduling,
            // FLAG_UPDATE_CURRENT puts this JSON into the existing PendingIntent, and
            // AlarmReceiver reads it under the class's simple name.
            intent.putExtra(AlarmElement.class.getSimpleName(), alarmElement.toString());
            intent.setAction(INTENT_ACTION);
            intent.setClass(context, AlarmReceiver.class);

            if (isCancel) {
                // FLAG_NO_CREATE returns a matching PendingIntent or null, so cancelling never
                // creates one.
                PendingIntent pendingIntent =
                        PendingIntent.getBroadcast(context, alarmElement.notifyType, intent,
                                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE
                        );
                alarmManager.cancel(pendingIntent);
                Logger2.debugWithTag("SharpAlarm ", "cancel Alarm:" + alarmElement.notifyType);
            } else {
                // The same request code means the same PendingIntent, so a later element with an
                // equal notifyType replaces the earlier alarm. For example, two elements with
                // notifyType 5 leave only the last one scheduled.
                PendingIntent pendingIntent =
                        PendingIntent.getBroadcast(context, alarmElement.notifyType, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        );
                if (alarmElement.repeat) {
                    // Repeats every repeatInterval ms from startTime. RTC_WAKEUP treats startTime
                    // as wall-clock epoch milliseconds and wakes the device.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmElement.startTime, alarmElement.repeatInterval, pendingIntent);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // From API 31, exact alarms need the exact-alarm permission; without it,
                        // set() lets the system defer delivery.
                        if (alarmManager.canScheduleExactAlarms()) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmElement.startTime, pendingIntent);
                        } else
                            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmElement.startTime, pendingIntent);


                    } else
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmElement.startTime, pendingIntent);
                    Logger2.debugWithTag("SharpAlarm ", "create Alarm: " + alarmElement.notifyType + " @ " + new Date(alarmElement.startTime).toLocaleString());
                }
            }
        } catch (Exception e) {
            Logger2.debugWithTag("SharpAlarm ", "err:" + e.getMessage());
        }

    }
}
