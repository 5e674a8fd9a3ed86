/*
 * Drives PreferenceProvider through ContentResolver.call with METHOD_ names and EXTRA_ bundle
 * keys, and checks the Prefs and PrefsManager wrappers over it. As the assertions show, plain GET,
 * PUT, REMOVE and CLEAR work on a layer kept apart from the STABLE variants. Prefs writes reach
 * the SharedPreferences file of the same name. An observer registered for a file and key hears
 * only puts on that exact pair.
 */
package com.pelvinia.common.preference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.core.PrefsManager;
import app.prefs.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceProviderTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private Bundle call(String method, String file, String key, String value) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", file);
        extras.putString("EXTRA_KEY", key);
        // Reads pass a default under EXTRA_DEFAULT_VALUE and writes pass the value under
        // EXTRA_VALUE; the method name picks the key.
        extras.putString(method.contains("GET") ? "EXTRA_DEFAULT_VALUE" : "EXTRA_VALUE", value);
        return app.getContentResolver().call(PreferenceProvider.getProviderUri(app), "METHOD_" + method, null, extras);
    }

    private String get(String method, String file, String key) {
        // The default def marks a missing key in the results.
        return call(method, file, key, "def").getString("EXTRA_VALUE");
    }

    @Test
    public void localPrefsStableWritesAreReadBackByAnotherInstance() {
        Prefs.forName(app, "t_local").putString("k", "v");
        assertEquals("v", Prefs.forName(app, "t_local").getString("k", ""));
        // The value is also visible directly in the SharedPreferences file of that name.
        assertEquals("v", app.getSharedPreferences("t_local", 0).getString("k", ""));
    }

    @Test
    public void plainMethodsKeepTheirMemoryLayer() {
        call("PUT_STRING", "t_plain", "k", "x");
        assertEquals("x", get("GET_STRING", "t_plain", "k"));
        call("REMOVE", "t_plain", "k", null);
        assertEquals("def", get("GET_STRING", "t_plain", "k"));
        // A stable put is hidden from the plain get but returned by the stable get.
        call("PUT_STRING_STABLE", "t_plain", "k", "y");
        assertEquals("def", get("GET_STRING", "t_plain", "k"));
        assertEquals("y", get("GET_STRING_STABLE", "t_plain", "k"));
        call("PUT_STRING", "t_plain", "s", "x");
        // A stable remove still clears a value put through the plain method, although a stable put
        // is not seen by plain reads.
        call("REMOVE_STABLE", "t_plain", "s", null);
        assertEquals("def", get("GET_STRING", "t_plain", "s"));

        call("PUT_STRING", "t_clear", "a", "1");
        // CLEAR takes a null key and empties the plain values; a later stable put still stays
        // hidden from plain reads.
        call("CLEAR", "t_clear", null, null);
        assertEquals("def", get("GET_STRING", "t_clear", "a"));
        call("PUT_STRING_STABLE", "t_clear", "b", "2");
        assertEquals("def", get("GET_STRING", "t_clear", "b"));
    }

    @Test
    public void observerHearsAPutOnItsFileAndKey() {
        int[] heard = {0};
        PrefsManager.registerObserver(new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                heard[0]++;
            }
        }, "t_obs", "k");
        // Only the third put matches both file and key; each of the first two differs in one of
        // them.
        PrefsManager.forName(app, "t_obs").putString("other", "v");
        PrefsManager.forName(app, "t_other").putString("k", "v");
        PrefsManager.forName(app, "t_obs").putString("k", "v");
        // Changes reach the observer through its main-looper handler, so the looper must run
        // before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard[0]);
    }
}
