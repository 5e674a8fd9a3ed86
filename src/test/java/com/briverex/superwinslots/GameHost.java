package com.briverex.superwinslots;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dalralio.framework.unity.KS;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The README's start: plays the host's part. Robolectric creates GameApplication from the manifest
 * and launches MainActivity (with -Duri=... as the launch intent's data, as a deep link does);
 * then, standing in for the game, it calls KS by name for each line of the -Dcalls file, a JSON
 * array of the method name and its arguments, and prints what each returns. Last it delivers the
 * alarms that the calls scheduled and prints the notifications posted.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("== application " + app.getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN);
        // With no -Duri the launch is ACTION_MAIN. Otherwise it is ACTION_VIEW with the link as
        // data, as a deep link arrives.
        String uri = System.getProperty("uri", "");
        if (!uri.isEmpty()) {
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        // Setting the class targets MainActivity directly, so the intent need not resolve through
        // filters.
        launch.setClass(app, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("== showing " + activity.getLocalClassName() + " " + launch);

        String calls = System.getProperty("calls", "");
        // An empty -Dcalls means no calls. Each non-blank line is one JSON array such as
        // ["openApp","com.x",true].
        for (String line : calls.isEmpty() ? new String[0] : Files.readAllLines(Paths.get(calls)).toArray(new String[0])) {
            if (!line.trim().isEmpty()) {
                call(new JSONArray(line));
                // Settling after each call lets work the call started finish before the next one
                // runs.
                settle();
            }
        }

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Alarms are delivered in the shadow's list order. The due time is only printed, and send
        // delivers it at once.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            System.out.println("== alarm due at " + alarm.getTriggerAtMs() + " delivered");
            alarm.operation.send();
            settle();
        }
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
            System.out.println("== notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (notification.contentView != null ? " | with pictures" : ""));
        }
    }

    /** Calls the KS method of that name and argument count, as Unity's CallStatic does. */
    private static void call(JSONArray call) throws Exception {
        String name = call.getString(0);
        // Matched by name and argument count only. If overloads share a count, the first in
        // getMethods order wins, and that order is unspecified.
        for (Method method : KS.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(name) && types.length == call.length() - 1) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    Object value = call.get(i + 1);
                    // A JSON null becomes a null String. Other values pass as JSONArray returns
                    // them.
                    args[i] = types[i] == String.class ? (call.isNull(i + 1) ? null : value.toString()) : value;
                    if (types[i] == float.class) {
                        // JSON numbers come back as Integer or Double, so float and long
                        // parameters need converting. For example, 1.5 becomes 1.5f and 60000
                        // becomes 60000L.
                        args[i] = ((Number) value).floatValue();
                    } else if (types[i] == long.class) {
                        args[i] = ((Number) value).longValue();
                    }
                }
                // A null target means only static KS methods can be called.
                Object result = method.invoke(null, args);
                System.out.println("== " + name + " returned " + (method.getReturnType() == void.class ? "(void)" : result));
                return;
            }
        }
        System.out.println("== no KS method " + name + " with " + (call.length() - 1) + " arguments");
    }

    /** Lets background threads and the main looper finish what the calls started. */
    private static void settle() throws InterruptedException {
        // Ten rounds of 50 ms, about half a second, give background threads time to post to the
        // main looper.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
