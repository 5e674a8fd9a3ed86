/*
 * Checks GdprConsent. The locale country and SIM country decide whether the user is a GDPR user,
 * the granted choice from the game is stored and then reloaded, and the consent screen loads its
 * URL and closes on either button. GdprConsent writes its state to preferences in the background,
 * so tests poll with stored() after each init or change before asserting or starting again. In
 * these cases GdprUserState is 1 for a GDPR user and 2 otherwise, and GrantedState is 1 for
 * accepted and 2 for declined.
 */
package com.pelvinia.app.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.dalralio.framework.unity.KS;
import com.pelvinia.app.framework.GdprConsent.ConsentState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import resourceids.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class GdprConsentTest {
    /**
     * Saved so tests can change the default locale and restoreLocale can put it back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void waitForAppStart() throws Exception {
        // Application start already runs GdprConsent; waiting for its write of 2 keeps that
        // background write from landing in the middle of a test.
        stored("GdprUserState", 2);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    // waits (bounded) for GdprConsent's background write
    private static void stored(String key, int value) throws Exception {
        // At most 250 tries of 20 ms, about five seconds, idling the main looper each time so
        // posted work runs; the assert fails if the value never arrives.
        for (int i = 0; i < 250 && GdprConsent.getPrefs().getInt(key, 0) != value; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(value, GdprConsent.getPrefs().getInt(key, 0));
    }

    private static ConsentState start(String localeCountry, String simCountry) {
        // The two inputs of the rule are the locale country and the SIM country, and init
        // evaluates them again on each call.
        Locale.setDefault(new Locale("en", localeCountry));
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(simCountry);
        GdprConsent.init();
        return GdprConsent.getConsentState();
    }

    @Test
    public void countryRuleDecidesTheGdprUser() throws Exception {
        assertTrue(BFApplication.isMainProcess());
        // A European country in either input makes a GDPR user: a DE locale with a US SIM here,
        // then a US locale with an FR SIM; with neither (US, BR) the state is ACCEPTED at once.
        assertEquals(ConsentState.TO_BE_CONFIRMED, start("DE", "us"));
        stored("GdprUserState", 1);
        assertEquals(ConsentState.ACCEPTED, start("US", "br"));
        stored("GdprUserState", 2);
        assertEquals(ConsentState.TO_BE_CONFIRMED, start("US", "fr"));
        assertTrue(GdprConsent.isGdprUser());
        stored("GdprUserState", 1);
    }

    @Test
    public void grantedStateIsStoredAndLoadedOnTheNextStart() throws Exception {
        assertEquals(ConsentState.TO_BE_CONFIRMED, start("GB", ""));
        stored("GdprUserState", 1);
        List<ConsentState> heard = new ArrayList<>();
        // The listener gets each new state; the repeated true grant changes nothing, so exactly
        // two entries arrive.
        GdprConsent.addListener((oldState, newState) -> heard.add(newState));
        KS.SetGdprGranted("{\"isGranted\":true}");
        assertEquals(ConsentState.ACCEPTED, GdprConsent.getConsentState());
        stored("GrantedState", 1);
        KS.SetGdprGranted("{\"isGranted\":true}");
        KS.SetGdprGranted("{\"isGranted\":false}");
        assertEquals(ConsentState.DECLINED, GdprConsent.getConsentState());
        stored("GrantedState", 2);
        assertEquals(Arrays.asList(ConsentState.ACCEPTED, ConsentState.DECLINED), heard);
        // Clearing the static granted field makes the next start load the choice from preferences.
        Field granted = GdprConsent.class.getDeclaredField("granted"); // a new process forgets it
        granted.setAccessible(true);
        granted.set(null, null);
        // GB is a GDPR country, so the stored DECLINED comes back; CA is not, so the state is
        // ACCEPTED whatever was stored.
        assertEquals(ConsentState.DECLINED, start("GB", ""));
        assertEquals(ConsentState.ACCEPTED, start("CA", ""));
        // The non-GDPR start sets GdprUserState back to 2.
        stored("GdprUserState", 2);
    }

    @Test
    public void consentScreenLoadsTheUrlAndEitherButtonCloses() {
        // Style 0 sends no alertStyle extra; styles 1 and 2 send alertStyle 0 and 1.
        for (int style = 0; style < 3; style++) {
            Intent intent = new Intent().putExtra("url", "http://127.0.0.1/p" + style);
            if (style > 0)
                intent.putExtra("alertStyle", style - 1);
            GdprConsentReadActivity a = Robolectric.buildActivity(GdprConsentReadActivity.class, intent).setup().get();
            WebView web = a.findViewById(ViewIds.webView);
            assertEquals("http://127.0.0.1/p" + style, shadowOf(web).getLastLoadedUrl());
            assertTrue(web.getSettings().getJavaScriptEnabled());
            View second = a.findViewById(ViewIds.secondButton);
            // Only alertStyle 1 shows the second button; the loop clicks it there and the main
            // button otherwise, and either click finishes the activity.
            assertEquals(style == 2 ? View.VISIBLE : View.GONE, second.getVisibility());
            (style == 2 ? second : a.findViewById(ViewIds.mainButton)).performClick();
            assertTrue(a.isFinishing());
        }
    }
}
