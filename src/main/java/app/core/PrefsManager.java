/*
 * Wraps a Prefs store behind a small int and string API. forName builds a separate manager for a
 * named file. getDefault and getForContext return one shared instance and rebind its store on
 * every call, so all holders of that instance switch together. registerObserver subscribes to
 * changes of one key through the provider URI.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Build;

import app.prefs.Prefs;
import com.pelvinia.app.framework.BFApplication;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class PrefsManager {

    private Prefs prefs;

    public static PrefsManager forName(Context context, String prefsName) {
        PrefsManager prefsManager = new PrefsManager();
        prefsManager.prefs = Prefs.forName(context, prefsName);
        return prefsManager;
    }

    public static PrefsManager getDefault() {
        bindPrefs(BFApplication.getAppContext());
        return Holder.instance;
    }

    public static PrefsManager getForContext(Context context) {
        bindPrefs(context);
        return Holder.instance;
    }

    /**
     * The lock on the shared instance keeps concurrent rebinds from interleaving. Callers already
     * holding the instance use whichever store was bound last.
     */
    private static void bindPrefs(Context context) {
        synchronized (Holder.instance) {
            Holder.instance.prefs = Prefs.getInstance(context);
        }
    }

    public static void registerObserver(ContentObserver contentObserver, String prefsName, String keyName) {
        Prefs.registerObserver(BFApplication.getAppContext(), contentObserver, prefsName, keyName);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.putInt(key, value);
    }

    public void putString(String key, String value) {
        prefs.putString(key, value);
    }

    private static class Holder {
        private static final PrefsManager instance = new PrefsManager();
    }

    private PrefsManager() {
    }
}
