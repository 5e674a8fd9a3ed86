/*
 * Drives MainActivity under Robolectric and checks what reaches the game by sending System.out
 * into a buffer and parsing the printed UnitySendMessage lines. Links arrive on the launch intent
 * or later through onNewIntent. A notification tap arrives as the intent saved in a posted
 * notification. Each test calls KS.startListen after the launch and then asserts on the events.
 * Other tests check that the crash logger is set by the time the base Activity.onCreate runs, and
 * that the window is capped and centred from the screen qualifiers, including after a rotation
 * handled without a restart.
 */
package com.hs.commom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.briverex.superwinslots.MainActivity;
import com.dalralio.framework.alarm.AlarmElement;
import com.dalralio.framework.alarm.AlarmReceiver;
import com.dalralio.framework.alarm.Push;
import com.dalralio.framework.unity.KS;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import crashreport.CrashLogger;
import crashreport.CrashReporting;

@RunWith(RobolectricTestRunner.class)
public class HSUnityAcitivityTest {
    /**
     * A link with a host, a /promo path and two query parameters; the first test expects these as
     * separate event args, with openBy naming the opener.
     */
    private static final String LINK = "slots://com.briverex.superwinslots/promo?openBy=Other-App&coins=500";
    /**
     * Holds everything printed during a test for events() to parse; JUnit builds a new instance
     * per test, so each test starts with an empty buffer.
     */
    private final ByteArrayOutputStream game = new ByteArrayOutputStream();
    /**
     * Kept so restore() can put the real output stream back after each test.
     */
    private final PrintStream stdout = System.out;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent main = new Intent(app, MainActivity.class);

    @Before
    public void listenToGame() {
        System.setOut(new PrintStream(game, true)); // the UnityPlayer stand-in prints what the game gets
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    /** The args of each EmitEvent of that method the game received, in order. */
    private List<JSONArray> events(String method) throws Exception {
        List<JSONArray> found = new ArrayList<>();
        // Each printed message is one line; lines for other targets or other output fail the
        // prefix check and are skipped.
        for (String line : game.toString().split("\n")) {
            if (line.startsWith("UnitySendMessage NativeFacade EmitEvent ")) {
                // 40 is the length of the prefix checked above (16 + 1 + 12 + 1 + 9 + 1), so the
                // rest of the line is the event's JSON with method and args keys.
                JSONObject event = new JSONObject(line.substring(40));
                if (event.getString("method").equals(method)) {
                    found.add(event.getJSONArray("args"));
                }
            }
        }
        return found;
    }

    /**
     * Explicit VIEW intent with the link as its data, for onNewIntent, where no intent resolution
     * takes place.
     */
    private Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, MainActivity.class);
    }

    @Test
    public void deepLinkLaunchReachesTheGameAndSoDoesALaterIntent() throws Exception {
        // Install time in milliseconds; the install-referrer event below reports 1700000000, which
        // is this value divided by 1000 with the 123 ms dropped.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = 1700000000123L;
        // As another app's link arrives: an implicit intent that the manifest's filter resolves.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        // Resolving through the package manager proves the manifest's filter routes this scheme
        // and host to MainActivity before the launch is simulated.
        ActivityInfo target = app.getPackageManager().resolveActivity(view, 0).activityInfo;
        assertEquals(MainActivity.class.getName(), target.name);
        // setClassName names the resolved component while keeping the action and the link as data.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                view.setClassName(target.packageName, target.name)).setup();
        KS.startListen(null); // the game's listeners come after the launch and still hear it

        // Args are positional: the full link, the host, the path, then an object of query
        // parameters.
        JSONArray deepLink = events("OnDeepLink").get(0);
        assertEquals(LINK, deepLink.getString(0));
        assertEquals("com.briverex.superwinslots", deepLink.getString(1));
        assertEquals("/promo", deepLink.getString(2));
        JSONObject parameters = deepLink.getJSONObject(3);
        // One joined string lets a single assertion check that the map has exactly two keys and
        // both values.
        assertEquals("2 500 Other-App", parameters.length() + " " + parameters.get("coins") + " " + parameters.get("openBy"));
        // OnOpenReferrer carries the openBy value followed by the full link.
        assertEquals(new JSONArray().put("Other-App").put(LINK).toString(), events("OnOpenReferrer").get(0).toString());
        // Args are a referrer string, a source name, 0, and the install time in seconds.
        assertEquals("[\"utm_source=google-play&utm_medium=organic\",\"Google\",0,1700000000]",
                events("OnGetInstallReferrer").get(0).toString());

        String later = "slots://com.briverex.superwinslots?openBy=Mail";
        // Runs onNewIntent on the live activity; its events are at index 1 because the buffer
        // still holds the ones from the launch.
        controller.newIntent(link(later));
        assertEquals(later, events("OnDeepLink").get(1).getString(0));
        assertEquals("Mail", events("OnOpenReferrer").get(1).getString(0));
    }

    @Test
    public void plainLaunchGivesNoLinkOrReferrerUntilAnIntentBringsALink() throws Exception {
        // main has no data, so this launch carries no link.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        KS.startListen(null);
        assertEquals(0, events("OnDeepLink").size());
        assertEquals(0, events("OnOpenReferrer").size());
        // The install referrer is still sent once even without a link.
        assertEquals(1, events("OnGetInstallReferrer").size());

        // A link without openBy is a deep link but names no opener.
        String bonus = "slots://com.briverex.superwinslots/bonus";
        controller.newIntent(link(bonus));
        assertEquals(bonus, events("OnDeepLink").get(0).getString(0));
        assertEquals(0, events("OnOpenReferrer").size());
    }

    @Test
    public void notificationTapReachesTheGameAndItsInfoIsReadOnce() throws Exception {
        // The receiver gets the alarm as its toString() text, in an extra keyed by the
        // AlarmElement simple class name.
        AlarmElement alarm = new AlarmElement();
        alarm.title = "Bonus";
        alarm.userInfo = "{\"Type\":\"AwardPush\"}";
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class)
                .putExtra(AlarmElement.class.getSimpleName(), alarm.toString()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver posts a notification; its content intent holds the intent a tap would
        // start.
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);

        // getSavedIntent unwraps the PendingIntent, so the activity starts as if the notification
        // had been tapped.
        Robolectric.buildActivity(MainActivity.class, shadowOf(posted.contentIntent).getSavedIntent()).setup();
        // This message targets a different object than the EmitEvent lines, so it is matched as
        // raw text instead of through events().
        assertTrue(game.toString().contains("UnitySendMessage UnityDalralioSDKPlugin OnLocalPushClick"));
        KS.startListen(null);
        // A notification tap gives the referrer LocalPush, with the alarm as JSON whose title is
        // Bonus.
        JSONArray referrer = events("OnOpenReferrer").get(0);
        assertEquals("LocalPush", referrer.getString(0));
        assertEquals("Bonus", new JSONObject(referrer.getString(1)).getString("title"));
        // Seeded so the next read can be shown to empty this set as well.
        Push.reportedDisplayTypes.add("daily");
        // The first read returns the same info the referrer event carried; the second returns
        // empty, so the info is handed out once.
        assertEquals(referrer.getString(1), KS.GetNotificationInfo());
        assertEquals("", KS.GetNotificationInfo());
        assertTrue(Push.reportedDisplayTypes.isEmpty());
    }

    @Test
    public void crashLoggerIsSetBeforeTheBaseActivityStarts() {
        // Cleared first so a logger left by an earlier test cannot satisfy the check.
        CrashReporting.setLogger(null);
        // A one-element array lets the anonymous callback store a value the test reads afterwards.
        final CrashLogger[] atBaseCreate = new CrashLogger[1];
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Called from Activity.onCreate, that is from within MainActivity's super.onCreate.
            @Override public void onActivityCreated(Activity activity, Bundle state) { atBaseCreate[0] = CrashReporting.getLogger(); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Non-null means the logger was set before super.onCreate reached the lifecycle callback.
        assertNotNull(atBaseCreate[0]);
        // The logger writes to the log under the tag read below; the newest entry must be this
        // message.
        atBaseCreate[0].log("crash note");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Crashlytics");
        assertEquals("crash note", logs.get(logs.size() - 1).msg);
    }

    private static void assertWindow(Activity activity, int width, int height) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        assertEquals(width + "x" + height, attributes.width + "x" + attributes.height);
        assertEquals(Gravity.CENTER, attributes.gravity);
    }

    @Test
    @Config(qualifiers = "w2400dp-h1000dp-land-mdpi")
    public void tooLongWindowIsLimitedInLandscapeThenInPortraitAfterRotation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        // At mdpi a dp is one pixel; the 2400 width is cut to 2277 and the 1000 height is kept.
        assertWindow(controller.get(), 2277, 1000);
        // Only the qualifiers change; the activity is not recreated, so the new size must come
        // from onConfigurationChanged.
        RuntimeEnvironment.setQualifiers("w1000dp-h2400dp-port");
        // As Android calls it for a change the activity handles itself (no restart).
        controller.get().onConfigurationChanged(app.getResources().getConfiguration());
        // Height is now the long side, so it is the one cut to 2277.
        assertWindow(controller.get(), 1000, 2277);
    }

    @Test
    @Config(qualifiers = "w2000dp-h1000dp-land-mdpi")
    public void windowWithinTheLimitIsLeftFull() {
        // 2000 by 1000 is within the limit, so the window keeps its default MATCH_PARENT size.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        assertEquals("-1x-1", attributes.width + "x" + attributes.height); // MATCH_PARENT
    }
}
