/*
 * Checks the launch records kept in SharedPreferences and the installation UUID made at
 * application start. Each record is JSON with a launchId, stored under a first key and a last key.
 * recordLaunch advances last by one, and when one of the pair is missing it rebuilds that one from
 * the other.
 */
package com.pelvinia.app.framework;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.SharedPreferences;

import app.core.AppLaunch;
import app.core.PrefsManager;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static int id(SharedPreferences p, String which) throws Exception {
        // Parses the stored JSON for first or last and returns its launchId; a missing key yields
        // null, which makes the JSONObject constructor throw.
        return new JSONObject(p.getString("bf.app.application." + which + "_launch_info", null)).getInt("launchId");
    }

    @Test
    public void launchesAreNumberedAndAHalfMissingPairIsRepaired() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences p = app.getSharedPreferences(app.getPackageName() + "_launch_info", 0);
        // Application start has already recorded launch 1, so both records begin at 1.
        assertEquals(1, id(p, "first"));
        assertEquals(1, id(p, "last"));
        AppLaunch.recordLaunch(app);
        assertEquals(1, id(p, "first"));
        assertEquals(2, id(p, "last"));

        String info = "{\"launchId\":5,\"appVersion\":\"1.0\",\"osVersion\":\"15\"}";
        for (String kept : new String[]{"first", "last"}) {
            // Each pass clears the file and keeps one record with id 5; recordLaunch restores
            // first as 5 and moves last to 6.
            p.edit().clear().putString("bf.app.application." + kept + "_launch_info", info).commit();
            AppLaunch.recordLaunch(app);
            assertEquals(5, id(p, "first"));
            assertEquals(6, id(p, "last"));
        }
    }

    @Test
    public void installationUuidIsMadeOnceAndKept() {
        BFApplication app = (BFApplication) RuntimeEnvironment.getApplication();
        String uuid = PrefsManager.getDefault().getString("hs.app.application.installation_uuid", "");
        // Round-tripping through UUID.fromString shows the stored value is in canonical UUID form.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        // A second onCreate must keep the stored UUID, not replace it.
        app.onCreate();
        assertEquals(uuid, PrefsManager.getForContext(app).getString("hs.app.application.installation_uuid", ""));
    }
}
