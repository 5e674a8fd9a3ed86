/*
 * An abstract int and string store whose static factories pick LocalPrefs while useStable is true
 * and CachedPrefs otherwise. It also builds the content provider URI used for provider calls and
 * change observers.
 */
package app.prefs;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.pelvinia.common.preference.PreferenceProvider;

public abstract class Prefs {

    private static boolean useStable = true;

    /**
     * Read by both subclasses to choose between the provider and the local file.
     */
    static boolean useProvider = true;

    private static Uri providerUri;

    public static Prefs forName(Context context, String name) {
        if (useStable) {
            return LocalPrefs.createNamed(context, name);
        } else {
            return CachedPrefs.createNamed(context, name);
        }
    }

    /**
     * Cached from the first context passed; later calls reuse it.
     */
    protected static Uri providerUri(Context context) {
        if (providerUri == null) {
            providerUri = PreferenceProvider.getProviderUri(context);
        }
        return providerUri;
    }

    public static Prefs getInstance(Context context) {
        if (useStable) {
            return LocalPrefs.getInstance(context);
        } else {
            return CachedPrefs.getCachedInstance(context);
        }
    }

    public static void registerObserver(Context context, ContentObserver observer, String prefsName, String keyName) {
        // Example: prefs name "main" and key "k" observe the provider URI plus "/main/k". With
        // notifyForDescendants false, only that exact URI triggers the observer.
        String uri = providerUri(context).toString() + "/" + prefsName + "/" + keyName;
        context.getContentResolver().registerContentObserver(Uri.parse(uri), false, observer);
    }

    public abstract int getInt(String key, int defValue);

    public abstract String getString(String key, String defValue);

    public abstract void putInt(String key, int value);

    public abstract void putString(String key, String value);
}
