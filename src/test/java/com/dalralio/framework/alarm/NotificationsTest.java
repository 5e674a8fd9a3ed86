/*
 * Robolectric tests of local notifications that are scheduled through KS.RegisterNotification.
 * setUp resets the static alarm state and starts a local HttpServer. The server serves a 4x4 PNG
 * under /img, and it queues the decoded "content" field of each form posted to /es, where EsConfig
 * sends events. Tests register alarms, wait until AlarmManager holds the expected request codes,
 * and fire an alarm by sending its PendingIntent. They then wait for the notification and check
 * the queued report: its ids, event name, push type and start time.
 */
package com.dalralio.framework.alarm;

import static java.util.concurrent.TimeUnit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.os.Looper;

import com.briverex.superwinslots.MainActivity;
import com.dalralio.framework.unity.KS;
import com.esotericsoftware.jsonbeans.Json;
import com.sun.net.httpserver.HttpServer;

import es.EsConfig;

import java.io.ByteArrayOutputStream;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Filled on the server's thread and polled by the test with timeouts, so it needs a
     * thread-safe blocking queue.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private static final String DAILY = "\"Type\":\"Daily\"";
    private static long START;
    private HttpServer server;
    private String base;
    private MainActivity activity;
    private AlarmManager am;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        // A fixed start time, parsed in the default time zone; assertEvent expects it back as
        // PushStartTime.
        START = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2100-01-01 13:05").getTime();
        KSAlarm.alarmInfos = null;
        // private, but holds the previous test's prefs object
        java.lang.reflect.Field prefs = KSAlarm.class.getDeclaredField("mAppPreferences");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // Cleared so each test's first display of a push type is reported again, since reports
        // come once per type.
        Push.reportedDisplayTypes.clear();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.createContext("/es", ex -> {
            // The body is form-encoded; the 8 characters of "content=" are cut off and the rest is
            // URL-decoded into one queued event.
            for (String kv : new String(ex.getRequestBody().readAllBytes(), "UTF-8").split("&"))
                if (kv.startsWith("content=")) events.add(URLDecoder.decode(kv.substring(8), "UTF-8"));
            // A length of -1 sends headers only, with no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        EsConfig.esUrl = base + "/es";
        EsConfig.esKey = "kv";
        EsConfig.esSecret = "sec";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        am = activity.getSystemService(AlarmManager.class);
        nm = activity.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Static config is nulled so later tests do not post events to this stopped server.
        EsConfig.esUrl = EsConfig.esKey = EsConfig.esSecret = null;
    }

    /**
     * For example, alarm(1, "t1", DAILY) has name and title t1, content c-t1, and UserInfo
     * {"mid":"m1","app_id":7,"sesn_id":"s1","Type":"Daily"}. Only type 2 repeats, every 60000 ms.
     */
    private static JSONObject alarm(int type, String title, String userInfo) throws Exception {
        return new JSONObject().put("alarm_name", title).put("notifyType", type).put("title", title)
                .put("content", "c-" + title).put("UserInfo", "{\"mid\":\"m1\",\"app_id\":7,\"sesn_id\":\"s1\"," + userInfo + "}")
                .put("repeat", type == 2).put("repeatInterval", 60000).put("startTime", START);
    }

    private static void register(JSONObject... alarms) throws Exception {
        JSONObject infos = new JSONObject();
        // alarm_infos is a JSON string, not an object, that maps each alarm name to that alarm's
        // JSON text, so the payload is encoded twice.
        for (JSONObject a : alarms) infos.put(a.getString("alarm_name"), a.toString());
        KS.RegisterNotification(new JSONObject().put("alarm_infos", infos.toString()).toString());
    }

    /**
     * Up to 250 rounds of idling the main looper and sleeping 20 ms, about 5 s, before the test
     * fails.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(am).getScheduledAlarms();
    }

    private void awaitAlarms(Integer... codes) throws Exception {
        await(() -> {
            Set<Integer> got = new HashSet<>();
            for (ScheduledAlarm a : alarms()) got.add(shadowOf(a.operation).getRequestCode());
            // The scheduled request codes must equal the given set, and the size check also
            // rejects duplicates; with no codes, it waits until nothing is scheduled. In these
            // tests the codes match the alarms' notifyType.
            return got.equals(new HashSet<>(Arrays.asList(codes))) && alarms().size() == codes.length;
        });
    }

    private void fire(int code) throws Exception {
        // Sends the PendingIntent of every scheduled alarm with that request code, which takes the
        // place of AlarmManager firing it.
        for (ScheduledAlarm a : alarms())
            if (shadowOf(a.operation).getRequestCode() == code) a.operation.send();
    }

    private void assertEvent(String name, String type) throws Exception {
        // Waits up to 10 s for the next report; mid, app_id and sesn_id from the alarm's UserInfo
        // must appear at the top level, and the name and event fields in data[0].
        String body = events.poll(10, SECONDS);
        assertNotNull(name, body);
        JSONObject c = new JSONObject(body), d = c.getJSONArray("data").getJSONObject(0);
        assertEquals("m1 7 s1", c.getString("mid") + " " + c.getInt("app_id") + " " + c.getString("sesn_id"));
        assertEquals(name, d.getString("name"));
        assertEquals(type, d.getJSONObject("extra").getJSONObject("event").getString("Type"));
        assertEquals("2100-01-01T13:05:00Z", d.getJSONObject("extra").getJSONObject("event").getString("PushStartTime"));
    }

    private Notification show(int code, int id) throws Exception {
        fire(code);
        await(() -> shadowOf(nm).getNotification(id) != null);
        return shadowOf(nm).getNotification(id);
    }

    private Notification showPlain() throws Exception {
        register(alarm(1, "t1", DAILY));
        awaitAlarms(1);
        Notification n = show(1, 34967);
        assertEvent("PushDisplaySuccessful", "Daily");
        return n;
    }

    private void assertOpensMain(Notification n, String title) {
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(0, i.getIntExtra(AlarmReceiver.LaunchWithNotification, -1));
        assertEquals("LocalPush", i.getStringExtra("intent_source"));
        // The AlarmElement extra is the alarm's JSON, read with jsonbeans; OpenReferrer.fromIntent
        // reads this extra and intent_source when the activity opens.
        assertEquals(title, new Json().fromJson(AlarmElement.class, i.getStringExtra("AlarmElement")).title);
    }

    @Test
    public void registerReplacesPreviousSetAndSavesList() throws Exception {
        register(alarm(1, "first", DAILY), alarm(2, "second", DAILY));
        awaitAlarms(1, 2);
        // Only the type 2 alarm repeats, so only it has the 60000 ms interval.
        for (ScheduledAlarm a : alarms()) assertEquals(shadowOf(a.operation).getRequestCode() == 2 ? 60000 : 0, a.interval);
        // Registering again cancels the earlier set and schedules only the new one; the saved list
        // under alarmlist3 changes with it.
        register(alarm(3, "third", DAILY));
        awaitAlarms(3);
        synchronized (KSAlarm.class) {
            String saved = activity.getSharedPreferences("app", Context.MODE_PRIVATE).getString("alarmlist3", "");
            assertTrue(saved, saved.contains("third") && !saved.contains("first"));
        }
        // alarm_infos that is not JSON leaves no alarm scheduled.
        KS.RegisterNotification("{\"alarm_infos\":\"not json\"}");
        awaitAlarms();
    }

    @Test
    public void firedAlarmShowsPlainOrPictureNotificationAndReportsOncePerType() throws Exception {
        String img = "\"Type\":\"AwardPush\",\"BigImage\":\"" + base + "/img/b.png\",\"SmallImage\":\"" + base;
        register(alarm(-1, "silent", DAILY), alarm(1, "t1", DAILY),
                alarm(4, "pic", img + "/img/s.png\""), alarm(5, "fallback", img + "/missing.png\""));
        awaitAlarms(-1, 1, 4, 5);
        // A type -1 alarm fires but posts no notification.
        fire(-1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        Notification plain = show(1, 34967);
        assertEquals("t1 c-t1", plain.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + plain.extras.getCharSequence(Notification.EXTRA_TEXT));
        // A plain alarm has no custom content view, while the picture alarm below gets one once
        // both images download.
        assertNull(plain.contentView);
        assertEvent("PushDisplaySuccessful", "Daily");

        Notification pic = show(4, 34968);
        assertNotNull(pic.contentView);
        assertOpensMain(pic, "pic");
        assertEvent("PushDisplaySuccessful", "AwardPush");

        // Cancelled so the fallback alarm, which uses the same id, can be awaited as a new post.
        nm.cancel(34968);
        Notification fallback = show(5, 34968);
        // The small image path lies outside /img, so the image fetch fails and a plain
        // notification is posted instead.
        assertNull(fallback.contentView);
        assertEquals("fallback", fallback.extras.getCharSequence(Notification.EXTRA_TITLE));
        // No second report arrives, because AwardPush was already reported for the picture alarm.
        assertNull(events.poll(500, MILLISECONDS));
    }

    @Test
    public void dismissingSendsPushIsCanceled() throws Exception {
        showPlain().deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing sends PushIsCanceled once, with no second report within 300 ms.
        assertEvent("PushIsCanceled", "Daily");
        assertNull(events.poll(300, MILLISECONDS));
    }

    @Test
    public void tappingOpensMainActivityWithExtras() throws Exception {
        assertOpensMain(showPlain(), "t1");
    }

    @Test
    public void remotePushPostsNotification() {
        Push.onReceivePush(activity, new Intent().putExtra("k", "v"));
        Notification n = shadowOf(nm).getNotification(1);
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertEquals("fromRemote", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A remote push is posted with id 1, on a channel that exists, and its tap intent carries
        // 1 for LaunchWithNotification where local alarms carry 0.
        assertEquals(1, shadowOf(n.contentIntent).getSavedIntent().getIntExtra(AlarmReceiver.LaunchWithNotification, -1));
    }

    @Test
    public void startListenSetsActionAndAsksPermissionWhenNotificationsOff() throws Exception {
        shadowOf(nm).setNotificationsEnabled(false);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        KS.startListen(null);
        // With notifications off, startListen requests POST_NOTIFICATIONS from the activity.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        register(alarm(1, "t1", DAILY));
        awaitAlarms(1);
        // After startListen, the alarms' intents carry an action built from the app's package
        // name.
        assertEquals("com.pelvinia." + activity.getPackageName() + ".MAIN", shadowOf(alarms().get(0).operation).getSavedIntent().getAction());
    }
}
