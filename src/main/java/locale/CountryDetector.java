package locale;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

import com.pelvinia.app.framework.BFApplication;

/**
 * The user's country from the locale setting and from the SIM card.
 */
public class CountryDetector {
    private static final CountryDetector instance = new CountryDetector();

    public static CountryDetector getInstance() {
        return instance;
    }

    /**
     * The default locale's country, e.g. "DE"; empty when the locale has none.
     */
    public String getLocaleCountryCode() {
        // Follows the default locale at each call, so a settings change shows up.
        return Locale.getDefault().getCountry();
    }

    /**
     * The SIM card's country, e.g. "de"; empty when there is no SIM or no telephony.
     */
    public String getSimCountryCode() {
        // The manager is null on devices with no telephony service.
        TelephonyManager manager = (TelephonyManager) BFApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String country = manager == null ? null : manager.getSimCountryIso();
        return country == null ? "" : country;
    }

    /**
     * The SIM country when one is known, else the locale's, in upper case.
     */
    public String getRegion() {
        String country = getSimCountryCode();
        if (country.isEmpty()) {
            country = getLocaleCountryCode();
        }
        // Locale.ROOT keeps case mapping locale-independent; e.g. SIM "de" gives "DE", no SIM and
        // locale "FR" gives "FR", both empty give "".
        return country.toUpperCase(Locale.ROOT);
    }
}
