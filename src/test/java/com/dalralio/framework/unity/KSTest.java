/*
 * Robolectric tests of the KS static bridge that the game calls. Messages that KS sends to the
 * game appear in this environment as "UnitySendMessage <object> <method> <message>" lines on
 * standard output. setUp therefore swaps System.out for a buffer that game() returns after running
 * a second of main-looper work. Other tests fake the device state: installed packages, the
 * installer, a market handler, settings and locale qualifiers. Each test calls one KS method and
 * checks the intent started, the stored state or the printed message.
 */
package com.dalralio.framework.unity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.briverex.superwinslots.MainActivity;
import com.pelvinia.app.framework.GdprConsent;

import es.EsConfig;

import java.io.*;
import java.time.Duration;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KSTest {
    private static final String PKG = "com.briverex.superwinslots";
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private MainActivity activity;
    private Context app;
    private PackageManager pm;

    @Before
    public void setUp() {
        stdout = System.out;
        // Output is captured with autoflush on, and tearDown puts the real stream back.
        System.setOut(new PrintStream(out, true));
        app = RuntimeEnvironment.getApplication();
        pm = app.getPackageManager();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    private String game() {
        // Advances the main looper by one second so that posted messages and window changes run
        // before the output is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return out.toString();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers a fake package with only a name and a label, enough for the installed-package
     * checks.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
    }

    private void addMarket() {
        ComponentName market = new ComponentName("com.android.vending", "Store");
        shadowOf(pm).addActivityIfNotPresent(market);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(pm).addIntentFilterForActivity(market, filter);
    }

    @Test
    public void logFromUnityAndBadJsonLogged() {
        KS.LogFromUnity("{\"tag\":\"GameTag\",\"message\":\"hello\"}");
        assertEquals("hello", ShadowLog.getLogsForTag("GameTag").get(0).msg);
        KS.LogFromUnity("{bad");
        // Unparseable params are not thrown but logged under the Crashlytics tag, together with
        // the raw text.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").toString().contains("couldn't parse params: {bad"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void gdprUserConsentAndPlist() throws Exception {
        KS.SetGdprGranted("{\"isGranted\":true}");
        assertEquals(GdprConsent.ConsentState.ACCEPTED, GdprConsent.getConsentState());
        KS.SetGdprGranted("{\"isGranted\":false}");
        assertEquals(GdprConsent.ConsentState.DECLINED, GdprConsent.getConsentState());
        JSONObject plist = new JSONObject(KS.getNativePlist());
        // The de-DE locale gives region DE from the setting source, a GDPR user, and consent that
        // follows the last flag.
        assertEquals("DE", plist.getString("region"));
        assertEquals("setting", plist.getString("region_source"));
        assertTrue(plist.getBoolean("isGdprUser"));
        assertFalse(plist.getBoolean("isGdprGranted"));
        assertEquals(1, plist.getInt("versionCode"));
        assertEquals(35, plist.getInt("osVersionCode"));
        assertEquals(35, plist.getInt("AndroidSDKVersion"));
        assertEquals(android.os.Build.MANUFACTURER, plist.getString("deviceBrand"));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void nonGdprUserAlwaysAccepted() throws Exception {
        // Outside GDPR regions the consent stays ACCEPTED even after a decline, and the plist
        // reports it as granted.
        KS.SetGdprGranted("{\"isGranted\":false}");
        assertEquals(GdprConsent.ConsentState.ACCEPTED, GdprConsent.getConsentState());
        JSONObject plist = new JSONObject(KS.getNativePlist());
        assertFalse(plist.getBoolean("isGdprUser"));
        assertTrue(plist.getBoolean("isGdprGranted"));
    }

    @Test
    public void smallAnswers() {
        KS.BackToHome("{}");
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        // With no stored value the answer is the text "null", not a null reference.
        assertEquals("null", KS.GetIABTCFConsentString());
        // The consent string is read from the default shared preferences file, named after the
        // package.
        app.getSharedPreferences(PKG + "_preferences", 0).edit().putString("IABTCF_PurposeConsents", "1011").commit();
        assertEquals("1011", KS.GetIABTCFConsentString());

        RuntimeEnvironment.setFontScale(1.3f);
        assertEquals(1.3f, KS.getSystemFontSize(), 0.001f);

        assertTrue(KS.IsNotificationEnabled());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(KS.IsNotificationEnabled());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", KS.GetAndroidId());

        KS.KeepScreenOn("{\"isKeepScreenOn\":true}");
        // The window flag changes only after the looper runs, so game() is called before each
        // check.
        game();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
        KS.KeepScreenOn("{\"isKeepScreenOn\":false}");
        game();
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void sendEmail() {
        KS.SendEmail("{\"email\":\"a@b.io\",\"subject\":\"Hi\"}");
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data is only the mailto: scheme, while the address and subject travel as extras.
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[] {"a@b.io"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void storeType() {
        // Trace: with no store installed the answer is 0; Amazon installed gives 2; the Play
        // installer gives 1; with both stores present, the Amazon installer gives 2; a null
        // installer gives 1, so Play's presence outranks Amazon's.
        assertEquals(0, KS.getStoreType());
        install("com.amazon.venezia", "Amazon Appstore");
        assertEquals(2, KS.getStoreType());
        pm.setInstallerPackageName(PKG, "com.android.vending");
        assertEquals(1, KS.getStoreType());
        install("com.android.vending", "Google Play Store");
        pm.setInstallerPackageName(PKG, "com.amazon.venezia");
        assertEquals(2, KS.getStoreType());
        pm.setInstallerPackageName(PKG, null);
        assertEquals(1, KS.getStoreType());
    }

    @Test
    public void rateUs() {
        KS.rateUs();
        assertNull(started());
        addMarket();
        KS.rateUs();
        Intent rate = started();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + PKG, rate.getDataString());
    }

    @Test
    public void openAppBranches() {
        addMarket();
        // If the app is missing and the flag is false, nothing starts; if the flag is true, the
        // market page for that package opens.
        KS.openApp("com.other.slots", false);
        assertNull(started());
        KS.openApp("com.other.slots", true);
        assertEquals("market://details?id=com.other.slots", started().getDataString());
        install("com.other.slots", "Other");
        KS.openApp("com.other.slots", true);
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("slots://com.other.slots?openBy=Slots", open.getDataString());
    }

    @Test
    public void setEsRemoteUrl() {
        KS.setEsRemoteUrl("http://127.0.0.1:9/es", "k", "s");
        // An empty URL changes none of the three values, so the first call's settings remain.
        KS.setEsRemoteUrl("", "k2", "s2");
        assertEquals(Arrays.asList("http://127.0.0.1:9/es", "k", "s"),
                Arrays.asList(EsConfig.esUrl, EsConfig.esKey, EsConfig.esSecret));
        EsConfig.esUrl = EsConfig.esKey = EsConfig.esSecret = null;
    }

    @Test
    public void messagesReachGame() {
        Map<String, Serializable> params = new HashMap<>();
        params.put("coins", 5);
        KS.sendESEvent("spin", params);
        UnityReflection.sendToUnity("OnX", "a", 2);
        String game = game();
        // ES events go to UnityDalralioSDKPlugin as JSON that holds ES_EVENT_NAME and the params;
        // sendToUnity wraps the method name and its args for NativeFacade.EmitEvent.
        assertTrue(game, game.contains("UnitySendMessage UnityDalralioSDKPlugin SendEsEventForNativePlatform ")
                && game.contains("\"ES_EVENT_NAME\":\"spin\"") && game.contains("\"coins\":5"));
        assertTrue(game, game.contains("UnitySendMessage NativeFacade EmitEvent {")
                && game.contains("\"method\":\"OnX\"") && game.contains("\"args\":[\"a\",2]"));
    }

    @Test
    public void bigMessageInOrderedChunks() {
        StringBuilder big = new StringBuilder();
        // Builds a payload of at least 25000 characters, large enough to be split into several
        // pieces.
        for (int i = 0; big.length() < 25000; i++) {
            big.append(i).append(';');
        }
        UnityReflection.sendBigMessage("S", Collections.singletonMap("k", (Serializable) "v"));
        UnityReflection.sendBigMessage("M", big.toString());
        StringBuilder joined = new StringBuilder();
        List<String> prefixes = new ArrayList<>();
        for (String line : game().split("\n")) {
            if (line.startsWith("UnitySendMessage NativeFacade OnBigMessage ")) {
                // 43 is the length of "UnitySendMessage NativeFacade OnBigMessage ", so what
                // remains is "<prefix>,<piece>".
                String chunk = line.substring(43);
                String prefix = chunk.substring(0, chunk.indexOf(','));
                prefixes.add(prefix);
                if (!prefix.equals("e0")) {
                    joined.append(chunk.substring(prefix.length() + 1));
                } else {
                    assertEquals("e0,S,{\"k\":\"v\"}", chunk);
                }
            }
        }
        // A message that fits in one piece goes as e0; the large one goes as 0, 1 and e2, so the
        // last piece's index carries an e and pieces arrive in order.
        assertEquals(Arrays.asList("e0", "0", "1", "e2"), prefixes);
        // The pieces joined back together start with the method name and a comma, followed by the
        // payload unchanged.
        assertEquals("M," + big, joined.toString());
    }

    @Test
    public void unityParamsRules() throws Exception {
        UnityParams params = UnityParams.parse("{\"n\":3,\"s\":\"x\"}");
        // A missing key gives an empty string, false, or 0, never an exception, and hasString is
        // false for a number.
        assertEquals("", params.getString("none"));
        assertFalse(params.getBoolean("none"));
        assertEquals(0, params.getInt("none"));
        assertEquals(0L, params.getLong("none"));
        assertEquals(3L, params.getLong("n"));
        assertTrue(params.hasString("s"));
        assertFalse(params.hasString("n"));
        // Bad JSON or a null string yields empty params, and the error text given is logged.
        assertEquals("{}", UnityParams.parse("not json", "custom error").toString());
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").toString().contains("custom error"));
        assertEquals("{}", new UnityParams((String) null).toString());
        assertEquals("{\"a\":true}", new UnityParams(Collections.singletonMap("a", (Serializable) true)).toString());
    }
}
