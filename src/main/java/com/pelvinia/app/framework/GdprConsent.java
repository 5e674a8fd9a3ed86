/*
 * Keeps the app's GDPR consent state in static fields built from two persisted tri-state flags:
 * whether the user is a GDPR user and whether consent was granted. init loads both flags, lets
 * only the main process decide the GDPR flag from the locale country and then the SIM country,
 * computes consentState and registers preference observers so that writes made elsewhere are
 * reloaded. The setters update a field, persist it on a new thread, recompute the state and notify
 * listeners only if the state changed.
 */
package com.pelvinia.app.framework;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.core.Logger2;
import app.core.PrefsManager;
import locale.CountryDetector;

public class GdprConsent
{

	public enum ConsentState
	{
		UNKNOWN(0),
		TO_BE_CONFIRMED(1),
		ACCEPTED(2),
		DECLINED(3);

		private int code;

		ConsentState(int code)
		{
			this.code = code;
		}
	}

	public enum ConsentStyle
	{
		CONTINUE_STYLE(0),
		AGREE_STYLE(1);

		private int code;

		ConsentStyle(int code)
		{
			this.code = code;
		}

		/**
		 * Any code other than 0 maps to AGREE_STYLE; for example 1 or 7 both give AGREE_STYLE.
		 */
		static ConsentStyle fromCode(int code)
		{
			switch (code)
			{
				case 0:
					return CONTINUE_STYLE;
				default:
					return AGREE_STYLE;
			}
		}
	}

	/*
	A user is considered to be a GDPR user when the country code of the locale or,
	failing that, of the SIM card is one of the following codes.
	 */

	private static final String[] eeaCountryCodes = new String[]{
			"AT", // Austria
			"BE", // Belgium
			"BG", // Bulgaria
			"CY", // Republic of Cyprus
			"CZ", // Czech Republic
			"DK", // Denmark
			"EE", // Estonia
			"FI", // Finland
			"DE", // Germany
			"HR", // Croatia
			"FR", // France
			"GR", // Greece
			"HU", // Hungary
			"IE", // Ireland
			"IS", // Iceland
			"IT", // Italy
			"LI", // Liechtenstein
			"LV", // Latvia
			"LT", // Lithuania
			"LU", // Luxembourg
			"MT", // Malta
			"NL", // Netherlands
			"NO", // Norway
			"PL", // Poland
			"PT", // Portugal
			"RO", // Romania
			"SK", // Slovakia
			"SI", // Slovenia
			"ES", // Spain
			"SE", // Sweden
			"GB", // United Kingdom
	};

	/**
	 * One named store holds both flags; it needs BFApplication's context to be set already.
	 */
	static PrefsManager getPrefs()
	{
		return PrefsManager.forName(BFApplication.getAppContext(), "BFGdprConsent");
	}


	/**
	 * The observers are given this handler, so their onChange callbacks run on the main thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final ArrayList<GdprConsentListener> listeners = new ArrayList<>();

	/**
	 * Both flags use null for "undecided"; in preferences 1 stands for true, 2 for false and 0
	 * (the default) for null.
	 */
	private static Boolean gdprUser = null;
	private static Boolean granted = null;
	private static ConsentState consentState = ConsentState.UNKNOWN;

	private static boolean initialized = false;

	public static ConsentState getConsentState()
	{
		return consentState;
	}

	//needs to be called in application onCreate
    static void init()
	{
		Logger2.debugWithTag("HSGDPR", "init() processName=" + BFApplication.getProcessName());

		// Loading first picks up values written by an earlier run or another process; non-main
		// processes keep the stored GDPR flag unchanged.
		loadGdprUser();
		loadGranted();

		if (BFApplication.isMainProcess())
		{
			String countryCode = CountryDetector.getInstance().getLocaleCountryCode();

			Logger2.debugWithTag("HSGDPR", "Locale.getDefault() - countryCode=" + countryCode);

			// first check locale
			// if that doesn't succeed then check SIMCard, if available
			if (isEeaCountry(countryCode))
				setGdprUser(true);
			else
			{
				// Only reached when the locale country is not listed; for example locale "US" with
				// SIM "de" becomes "DE" and makes the user a GDPR user.
				countryCode = CountryDetector.getInstance().getSimCountryCode();

				Logger2.debugWithTag("HSGDPR", "SIMCard identifier: countryCode=" + countryCode);

				setGdprUser(isEeaCountry(countryCode));
			}
		}

		// Still needed when setGdprUser made no change and returned early, and in non-main
		// processes, otherwise consentState would stay UNKNOWN.
		updateConsentState();

		// register observers to detect preference changes
		PrefsManager.registerObserver(new ContentObserver(mainHandler)
		{
			@Override
			public void onChange(boolean selfChange)
			{
				Logger2.debugWithTag("HSGDPR", "ContentObserver PREFS_KEY_GDPR_USER_STATE old consentState=" + consentState);

				// Each observer reloads only its own key, then compares the state before and after
				// so listeners hear only real transitions.
				ConsentState oldConsentState = consentState;

				loadGdprUser();
				updateConsentState();

				Logger2.debugWithTag("HSGDPR", "ContentObserver PREFS_KEY_GDPR_USER_STATE new consentState=" + consentState);

				if (consentState != oldConsentState)
					notifyListeners(oldConsentState, consentState);
			}
		}, "BFGdprConsent", "GdprUserState");

		PrefsManager.registerObserver(new ContentObserver(mainHandler)
		{
			@Override
			public void onChange(boolean selfChange)
			{
				Logger2.debugWithTag("HSGDPR", "ContentObserver PREFS_KEY_GRANTED_STATE old consentState=" + consentState);

				ConsentState oldConsentState = consentState;

				loadGranted();
				updateConsentState();

				Logger2.debugWithTag("HSGDPR", "ContentObserver PREFS_KEY_GRANTED_STATE new consentState=" + consentState);

				if (consentState != oldConsentState)
					notifyListeners(oldConsentState, consentState);
			}
		}, "BFGdprConsent", "GrantedState");

	}

	private static boolean isEeaCountry(String countryCode)
	{
		// Callers must pass a non-null code; upper-casing with Locale.ROOT makes the match
		// case-insensitive, so "gb" matches "GB".
		countryCode = countryCode.toUpperCase(Locale.ROOT);

		for (String eeaCountryCode : eeaCountryCodes)
		{
			if (TextUtils.equals(countryCode, eeaCountryCode))
				return true;
		}

		return false;
	}

	//<<: Consent states

	public static boolean isGdprUser()
	{
		// An undecided (null) flag counts as not a GDPR user.
		return gdprUser != null && gdprUser;
	}

	private static void loadGdprUser()
	{
		int state = getPrefs().getInt("GdprUserState", 0);

		Logger2.debugWithTag("HSGDPR", "loadGdprUser=" + state);

		// Any stored value other than 1 or 2 is read as undecided.
		if (state == 1)
			gdprUser = true;
		else if (state == 2)
			gdprUser = false;
		else
			gdprUser = null;
	}

	private static void loadGranted()
	{
		int state = getPrefs().getInt("GrantedState", 0);

		Logger2.debugWithTag("HSGDPR", "loadGranted=" + state);

		if (state == 1)
			granted = true;
		else if (state == 2)
			granted = false;
		else
			granted = null;
	}

	private static void notifyListeners(ConsentState oldConsentState, ConsentState newConsentState)
	{
		// Iterating a copy lets a listener add listeners during its callback without a
		// ConcurrentModificationException.
		ArrayList<GdprConsentListener> copy = new ArrayList<>(listeners);

		for (GdprConsentListener listener : copy)
			listener.onConsentChanged(oldConsentState, newConsentState);
	}

	private static void setGdprUser(boolean value)
	{
		Logger2.debugWithTag("HSGDPR", "setGdprUser=" + value);

		// Setting the value it already holds skips the write, the recompute and the notification.
		if (gdprUser == null || gdprUser != value)
		{
			gdprUser = value;

			// save state to preference
			new Thread()
			{
				@Override
				public void run()
				{
					// The field is read when the thread runs, not when it was started.
					getPrefs().putInt("GdprUserState", gdprUser ? 1 : 2);
				}
			}.start();

			ConsentState oldConsentState = consentState;

			updateConsentState();

			Logger2.debugWithTag("HSGDPR", "setGdprUser consentState: old=" + oldConsentState + " new=" + consentState);

			if (consentState != oldConsentState)
				notifyListeners(oldConsentState, consentState);
		}
	}

	/**
	 * Listeners are called synchronously on the caller's thread, unlike the observer path, which
	 * runs on the main thread.
	 */
	public static void setGranted(boolean value)
	{
		Logger2.debugWithTag("HSGDPR", "setGranted=" + value);

		if (granted == null || granted != value)
		{
			granted = value;

			// save state to preference
			new Thread()
			{
				@Override
				public void run()
				{
					getPrefs().putInt("GrantedState", granted ? 1 : 2);
				}
			}.start();

			ConsentState oldConsentState = consentState;

			updateConsentState();

			Logger2.debugWithTag("HSGDPR", "setGranted consentState: old=" + oldConsentState + " new=" + consentState);

			if (consentState != oldConsentState)
				notifyListeners(oldConsentState, consentState);
		}
	}

	/**
	 * gdprUser null gives UNKNOWN; gdprUser true gives TO_BE_CONFIRMED, ACCEPTED or DECLINED for
	 * granted null, true or false; gdprUser false gives ACCEPTED whatever granted holds. Notifying
	 * listeners is left to the callers.
	 */
	private static void updateConsentState()
	{
		ConsentState oldConsentState = consentState;

		if (gdprUser == null)
			consentState = ConsentState.UNKNOWN;
		else if (gdprUser)
		{
			if (granted == null)
				consentState = ConsentState.TO_BE_CONFIRMED;
			else if (granted)
				consentState = ConsentState.ACCEPTED;
			else
				consentState = ConsentState.DECLINED;
		}
		else
		{
			// not a gdpr user, consent is automatically granted
			consentState = ConsentState.ACCEPTED;
		}

		Logger2.debugWithTag("HSGDPR", "updateConsentState: oldConsentState=" + oldConsentState + " consentState=" + consentState);
	}

	//
	// </: Consent states
	//


    //
    // <: Consent updates, listeners
    //

    public interface GdprConsentListener
    {
        void onConsentChanged(ConsentState oldConsentState, ConsentState newConsentState);
    }

    /**
     * Listeners are kept in a static list for the lifetime of the process.
     */
    public static void addListener(GdprConsentListener listener)
    {
        listeners.add(listener);
    }

    public interface GdprConsentMarker
    {
    }



    //
    // </: Consent updates, listeners
    //
}
