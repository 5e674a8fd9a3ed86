/*
 * Checks that event posts reach an HTTP server as signed url-encoded forms. A local server on a
 * free loopback port turns each request body into a map, adds a "head" entry of method and content
 * type, and queues the map for the test thread to poll with a timeout. The first test shows a
 * notification, fires its delete intent, and checks that the display post and then the cancel post
 * arrive, each with an HMAC-SHA256 hex signature under the secret. The second test checks the log
 * line and the absence of a post while no url is set. Static EsConfig values set through
 * KS.setEsRemoteUrl are cleared after each test.
 */
package events;

import static java.util.concurrent.TimeUnit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dalralio.framework.alarm.*;
import com.dalralio.framework.unity.KS;
import com.sun.net.httpserver.HttpServer;

import es.EsConfig;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.*;
import java.util.*;
import java.util.concurrent.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class EventSenderTest {
    /**
     * A blocking queue because the server thread adds forms while the test thread waits on poll
     * with a timeout.
     */
    private final BlockingQueue<Map<String, String>> posts = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String url;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, so parallel runs do not clash.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            Map<String, String> form = new HashMap<>();
            form.put("head", ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type"));
            // Each pair is split only at its first '=', so a value holding '=' stays whole;
            // "cten=p&sig_kv=kv7" gives cten "p" and sig_kv "kv7".
            for (String pair : new String(ex.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            posts.add(form);
            // Length -1 sends the 200 with no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/es";
    }

    @After
    public void stop() {
        server.stop(0);
        // Clears the static settings so that noUrlSendsNothing starts with no url whatever the
        // test order.
        EsConfig.esUrl = EsConfig.esKey = EsConfig.esSecret = null;
    }

    @Test
    public void displayedAndDismissedNotificationsReachServerSigned() throws Exception {
        KS.setEsRemoteUrl(url, "kv7", "sec");
        Context ctx = RuntimeEnvironment.getApplication();
        AlarmElement element = new AlarmElement();
        element.userInfo = "{\"Type\":\"EsTest\",\"mid\":\"m1\",\"app_id\":3}";
        Utils.setStatusBar(ctx, android.R.drawable.ic_dialog_info, element);
        // The delete intent of the first posted notification is what a user dismissal would fire.
        Notification shown = shadowOf(ctx.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The saved intent is the one wrapped in the delete PendingIntent, so the receiver runs as
        // on a real dismissal.
        new NotificationCancelReceiver().onReceive(ctx, shadowOf(shown.deleteIntent).getSavedIntent());

        // doFinal resets the Mac, so one instance signs each content in turn.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("sec".getBytes("UTF-8"), "HmacSHA256"));
        for (String name : new String[]{"PushDisplaySuccessful", "PushIsCanceled"}) {
            // If no form comes within 10 seconds, poll gives null and the next line fails the
            // test; the display post must come before the cancel post.
            Map<String, String> form = posts.poll(10, SECONDS);
            assertTrue(form.get("head"), form.get("head").startsWith("POST application/x-www-form-urlencoded"));
            assertTrue(form.get("content"), form.get("content").contains("\"" + name + "\""));
            assertEquals("kv7", form.get("sig_kv"));
            assertEquals("p", form.get("cten"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(form.get("content").getBytes("UTF-8"))) {
                // Lower-case two-digit hex, so byte -1 gives "ff" and 32 bytes give 64 characters.
                hex.append(String.format("%02x", b));
            }
            assertEquals(hex.toString(), form.get("signature"));
        }
        // A short wait shows that no third post follows.
        assertNull(posts.poll(300, MILLISECONDS));
    }

    @Test
    public void noUrlSendsNothing() throws Exception {
        EventSender.getInstance().send(new JSONObject().put("n", 1));
        // ShadowLog keeps the android.util.Log calls made during the test.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("no url set")));
        KS.setEsRemoteUrl(url, "kv7", "sec");
        EventSender.getInstance().send(new JSONObject().put("n", 2));
        assertEquals("{\"n\":2}", posts.poll(10, SECONDS).get("content"));
        assertNull(posts.poll(300, MILLISECONDS));
    }
}
