/*
 * Offers the same int and string API as CachedPrefs but with no memory cache. With useProvider off
 * it reads the SharedPreferences file directly and writes with apply; otherwise it sends Bundles
 * to the preferences provider using the _STABLE method names. Instances come per name from
 * createNamed, or from a lazily built default for the package's "_preferences" file, which
 * Prefs.getInstance returns while useStable is set.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.core.ProviderCaller;

public class LocalPrefs extends PrefsConsistency {

    private SharedPreferences prefs;

    private LocalPrefs(Context context, String prefsName) {
        this.prefsName = prefsName;
        packageName = context.getPackageName();
        appContext = context.getApplicationContext();
        prefs = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
    }

    public static LocalPrefs createNamed(Context context, String prefsName) {
        return new LocalPrefs(context, prefsName);
    }

    private static volatile LocalPrefs instance;
    private String prefsName;
    private String packageName;
    private Context appContext;

    private LocalPrefs(Context context) {
        prefsName = context.getPackageName() + "_preferences";
        packageName = context.getPackageName();
        appContext = context.getApplicationContext();
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile field builds the default once. Only the first context
     * matters; later ones are ignored.
     */
    public static Prefs getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalPrefs.class) {
                if (instance == null) {
                    instance = new LocalPrefs(context);
                }
            }
        }
        return instance;
    }

    private int readIntFromPrefs(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    private String readStringFromPrefs(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * apply returns before the disk write finishes. The in-memory SharedPreferences already holds
     * the value, so reads in this process see it.
     */
    private void writeIntToPrefs(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void writeStringToPrefs(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public int getInt(String key, int defValue) {
        if (!useProvider) {
            return readIntFromPrefs(key, defValue);
        }
        // In debug builds checkConsistent remembers this name as provider-backed and throws if the
        // same name is ever checked with the other mode.
        checkConsistent(prefsName, true, "should use getInt() instead");
        Bundle args = new Bundle();
        args.putString("EXTRA_FILE_NAME", prefsName);
        args.putString("EXTRA_KEY", key);
        args.putInt("EXTRA_DEFAULT_VALUE", defValue);
        // A null Bundle, from failed tries or a rejected call, falls back to defValue; so does a
        // reply without EXTRA_VALUE.
        Bundle result = ProviderCaller.callProvider(appContext, Prefs.providerUri(appContext), "METHOD_GET_INT_STABLE", null, args);
        if (result == null) {
            return defValue;
        }
        return result.getInt("EXTRA_VALUE", defValue);
    }

    @Override
    public String getString(String key, String defValue) {
        if (!useProvider) {
            return readStringFromPrefs(key, defValue);
        }
        checkConsistent(prefsName, true, "should use getString() instead");
        Bundle args = new Bundle();
        args.putString("EXTRA_FILE_NAME", prefsName);
        args.putString("EXTRA_KEY", key);
        args.putString("EXTRA_DEFAULT_VALUE", defValue);
        Bundle result = ProviderCaller.callProvider(appContext, Prefs.providerUri(appContext), "METHOD_GET_STRING_STABLE", null, args);
        if (result == null) {
            return defValue;
        }
        return result.getString("EXTRA_VALUE", defValue);
    }

    @Override
    public void putInt(String key, int value) {
        if (!useProvider) {
            writeIntToPrefs(key, value);
            return;
        }
        checkConsistent(prefsName, true, "should use putInt() instead");
        Bundle args = new Bundle();
        args.putString("EXTRA_FILE_NAME", prefsName);
        args.putString("EXTRA_KEY", key);
        args.putInt("EXTRA_VALUE", value);
        // The reply is ignored; ProviderCaller retries up to three times and reports
        // SecurityException failures.
        ProviderCaller.callProvider(appContext, Prefs.providerUri(appContext), "METHOD_PUT_INT_STABLE", null, args);
    }

    @Override
    public void putString(String key, String value) {
        if (!useProvider) {
            writeStringToPrefs(key, value);
            return;
        }
        checkConsistent(prefsName, true, "should use putString() instead");
        Bundle args = new Bundle();
        args.putString("EXTRA_FILE_NAME", prefsName);
        args.putString("EXTRA_KEY", key);
        args.putString("EXTRA_VALUE", value);
        ProviderCaller.callProvider(appContext, Prefs.providerUri(appContext), "METHOD_PUT_STRING_STABLE", null, args);
    }
}
