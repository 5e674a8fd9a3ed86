/*
 * Exercises IDs, which gets device identifiers through IDsProvider, a content provider that does
 * its work on a static executor. Tests build IDs through the private constructor and set the
 * provider up again to act as a process start. drain() waits on that executor before the
 * synchronous getters are read. Each getter returns a Pair of value and IDsError, and each async
 * getter calls back with that Pair once the value is in. tearDown resets advertising-id
 * availability and the provider's static fields so state does not carry into the next test.
 */
package com.pelvinia.wildclassic.identifier;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class IDsTest {
    private static final String PKG = "com.briverex.superwinslots";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A fixed ANDROID_ID is set before the provider starts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Robolectric creates providers on first use; a device creates them at process start.
        restartProvider();
    }

    @After
    public void tearDown() throws Exception {
        AdvertisingIdClient.setUnavailable(false);
        // Reset to null so the next test's provider does not keep this test's value.
        setStatic("disableGaid", null);
        setStatic("uri", null);
    }

    /**
     * Sets a private static field of IDsProvider by reflection; the instance argument is null
     * because the field is static.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = IDsProvider.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Builds a new IDs through its private constructor, with no init done.
     */
    private static IDs fresh() throws Exception {
        Constructor<IDs> constructor = IDs.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private IDs init(String cuid) throws Exception {
        IDs ids = fresh();
        ids.setCUID(cuid).init(app);
        return ids;
    }

    /**
     * Makes a callback API blocking: the callback completes the future, and the test waits up to
     * five seconds, failing with a timeout if it is never called.
     */
    private static <T> T await(Consumer<Callback<T>> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        call.accept(result::complete);
        return result.get(5, SECONDS);
    }

    private static void drain() throws Exception {
        // Submits an empty task to the provider's executor and waits for it; the tests treat this
        // as the point where earlier provider work is done.
        IDsProvider.executor.submit(() -> { }).get(5, SECONDS);
    }

    private void restartProvider() throws Exception {
        // Drained first so no task from the earlier provider runs against the new one.
        drain();
        Robolectric.setupContentProvider(IDsProvider.class, PKG + ".IDsProvider");
    }

    @Test
    public void initThenAsyncGetters() throws Exception {
        IDs ids = init(null);
        String gaid = await(ids::getGAIDAsync).first;
        assertFalse(gaid.isEmpty());
        // With no CUID set, the CUID is the GAID, typed GAID, with no error.
        assertEquals(Pair.create(Pair.create(gaid, CUIDType.GAID), IDsError.NOT_ERR), await(ids::getCUIDAsync));
        String installId = await(ids::getAppInstallIDAsync).first;
        assertEquals(installId, UUID.fromString(installId).toString());
        assertEquals(installId, ids.getAppInstallID().first);
        assertEquals("3c086f596b4aee58e1d71b3626fefc87", ids.getDeviceInstallId());
        // A new IDs on a restarted provider reads the same install id, so that id is stored and
        // not made again.
        restartProvider();
        assertEquals(installId, await(init(null)::getAppInstallIDAsync).first);
    }

    @Test
    public void errorStatesAndQueuedCallbacksHeardOnce() throws Exception {
        IDs before = fresh();
        assertEquals(IDsError.NOT_INIT, before.getCUID().second);
        assertEquals(IDsError.NOT_INIT, before.getGAID().second);
        assertEquals(IDsError.NOT_INIT, before.getAppInstallID().second);

        // Blocks the executor until the latch opens, so init's work cannot run and the getters
        // report NOT_GOT.
        CountDownLatch gate = new CountDownLatch(1);
        IDsProvider.executor.execute(() -> {
            try {
                gate.await(5, SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        before.init(app);
        assertEquals(IDsError.NOT_GOT, before.getCUID().second);
        assertEquals(IDsError.NOT_GOT, before.getGAID().second);
        assertEquals(IDsError.NOT_GOT, before.getAppInstallID().second);
        List<Object> heard = new CopyOnWriteArrayList<>();
        // Callbacks queued while values are pending; each fires once, in the order GAID, CUID,
        // install id, which is not the order they were registered.
        before.getAppInstallIDAsync(heard::add);
        before.getCUIDAsync(heard::add);
        before.getGAIDAsync(heard::add);
        gate.countDown();
        drain();
        List<Object> answer = Arrays.asList(before.getGAID(), before.getCUID(), before.getAppInstallID());
        assertEquals(answer, heard);
        // enableGaid after all values arrived must not call the queued callbacks again.
        before.enableGaid();
        drain();
        assertEquals(answer, heard);

        // Pointing the provider uri at an authority with no provider makes init end in INIT_ERR.
        setStatic("uri", android.net.Uri.parse("content://nowhere"));
        IDs unreachable = init(null);
        drain();
        assertEquals(IDsError.INIT_ERR, unreachable.getCUID().second);
    }

    @Test
    public void setCuidBeforeInitAndKeptOnRestart() throws Exception {
        // Each of these strings counts as no CUID, so the CUID still falls back to the GAID.
        for (String placeholder : new String[] {"null", "unknown", "0000-0000"}) {
            assertEquals(CUIDType.GAID, await(init(placeholder)::getCUIDAsync).first.second);
        }
        assertEquals(Pair.create("my-cuid", CUIDType.UUID), await(init("my-cuid")::getCUIDAsync).first);
        // After a restart with no CUID passed, the stored my-cuid is still returned, and
        // enableGaid does not replace it with the GAID.
        restartProvider();
        IDs ids = init(null);
        ids.enableGaid();
        drain();
        assertEquals(Pair.create("my-cuid", CUIDType.UUID), ids.getCUID().first);
    }

    @Test
    public void advertisingIdUnavailable() throws Exception {
        AdvertisingIdClient.setUnavailable(true);
        drain();
        // Drained before clearing so an earlier write cannot land after the clear; with the
        // advertising id unavailable and nothing stored, the CUID becomes a new random UUID and
        // the GAID reads empty.
        app.getSharedPreferences(PKG + ".IDs", 0).edit().clear().commit();
        restartProvider();
        IDs ids = init(null);
        Pair<String, CUIDType> cuid = await(ids::getCUIDAsync).first;
        assertEquals(CUIDType.UUID, cuid.second);
        assertEquals(cuid.first, UUID.fromString(cuid.first).toString());
        assertEquals("", await(ids::getGAIDAsync).first);
    }

    @Test
    public void enableGaidDespiteMetaData() throws Exception {
        Bundle meta = new Bundle();
        // The meta-data key is the package name followed by .disableGaid.
        meta.putBoolean(PKG + ".disableGaid", true);
        drain();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PKG).applicationInfo.metaData = meta;
        setStatic("disableGaid", null);
        restartProvider();
        IDs ids = init(null);
        // With the GAID disabled by meta-data it reads empty and nothing is stored under gaid;
        // enableGaid at run time then turns it on.
        assertEquals("", await(ids::getGAIDAsync).first);
        assertNull(app.getSharedPreferences(PKG + ".IDs", 0).getString("gaid", null));
        ids.enableGaid();
        drain();
        assertFalse(ids.getGAID().first.isEmpty());
    }

    @Test
    public void invalidValuesAndZeroPatterns() throws Exception {
        Method isValid = IDsProvider.class.getDeclaredMethod("isValid", String.class);
        isValid.setAccessible(true);
        // Rejected: null, empty, placeholder words in any letter case, and zero strings such as 0,
        // 000, 00-0 and 0-00-0-0-0-000.
        for (String bad : new String[] {null, "", "NULL", "others", "Unknown", "none", "0", "000", "00-0", "0-00-0-0-0-000"}) {
            assertFalse(bad, (Boolean) isValid.invoke(null, bad));
        }
        // Accepted: a non-zero digit, seven groups of zeros, or a leading dash, so only some
        // shapes of zeros are rejected.
        for (String good : new String[] {"abc", "0000-0001", "0-0-0-0-0-0-0", "-0"}) {
            assertTrue(good, (Boolean) isValid.invoke(null, good));
        }
    }
}
