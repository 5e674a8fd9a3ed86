/*
 * Stores ints and strings either through the preferences content provider or, when useProvider is
 * off, in a SharedPreferences file fronted by a process-wide memory cache. The cache maps a file
 * name to its key-value map and is shared by every instance with that name. Reads check the cache
 * first and fall back to the file; writes fill the cache before committing to disk. Provider calls
 * pack the file name, key and value or default into a Bundle and treat a null reply as the
 * default.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.core.Logger2;
import app.core.ProviderCaller;

public class CachedPrefs extends PrefsConsistency {

    private SharedPreferences prefs;

    private static final String logTag = "d";

    /**
     * Access to memoryCache and clearedNames happens while holding memoryCache as the lock.
     */
    private static final Map<String, Map<String, Object>> memoryCache = new HashMap<String, Map<String, Object>>();

    /**
     * A name mapped to TRUE makes reads of keys missing from the cache return the default instead
     * of reading the file.
     */
    private static final Map<String, Boolean> clearedNames = new HashMap<String, Boolean>();

    private CachedPrefs(Context context, String prefsName) {
        this.prefsName = prefsName;
        packageName = context.getPackageName();
        appContext = context.getApplicationContext();
        prefs = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
    }

    /**
     * The caller must hold the memoryCache lock. The per-name map is created on the first write
     * for that name.
     */
    private void putMemory(String key, Object value) {
        Map<String, Object> values = memoryCache.get(prefsName);
        if (values == null) {
            values = new HashMap<String, Object>();
            values.put(key, value);
            memoryCache.put(prefsName, values);
        } else {
            values.put(key, value);
        }
    }

    public static CachedPrefs createNamed(Context context, String prefsName) {
        return new CachedPrefs(context, prefsName);
    }

    private static volatile CachedPrefs instance;
    private String prefsName;
    private String packageName;
    private Context appContext;

    private CachedPrefs(Context context) {
        prefsName = context.getPackageName() + "_preferences";
        packageName = context.getPackageName();
        appContext = context.getApplicationContext();
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile field builds one default instance for
     * "<package>_preferences". Only the first context passed is used; later ones are ignored.
     */
    public static CachedPrefs getCachedInstance(Context context) {
        if (instance == null) {
            synchronized (CachedPrefs.class) {
                if (instance == null) {
                    instance = new CachedPrefs(context);
                }
            }
        }
        return instance;
    }

    /**
     * Lookup order: a cached entry wins, and an entry that is the memoryCache object itself marks
     * a removed key and yields the default. Without an entry, a cleared name yields the default;
     * otherwise the file is read outside the lock. A key must keep one type, since a cached String
     * here fails the Integer cast.
     */
    private int readIntCached(String key, int defValue) {
        synchronized (memoryCache) {
            Logger2.debugWithTag(logTag, "getInt start from memory");
            Map<String, Object> values = memoryCache.get(prefsName);
            if (values != null && values.containsKey(key)) {
                if (values.get(key) == memoryCache) {
                    Logger2.debugWithTag(logTag, "getInt value is removed");
                    return defValue;
                } else {
                    Logger2.debugWithTag(logTag, "getInt from memory");
                    return (Integer) values.get(key);
                }
            } else {
                if (Boolean.TRUE == clearedNames.get(prefsName)) {
                    Logger2.debugWithTag(logTag, "memory getInt clear");
                    return defValue;
                }
                Logger2.debugWithTag(logTag, "getInt from SP");
            }
        }
        return prefs.getInt(key, defValue);
    }

    /**
     * Same lookup order as readIntCached, for strings.
     */
    private String readStringCached(String key, String defValue) {
        synchronized (memoryCache) {
            Map<String, Object> values = memoryCache.get(prefsName);
            if (values != null && values.containsKey(key)) {
                if (values.get(key) == memoryCache) {
                    Logger2.debugWithTag(logTag, "getString value is removed");
                    return defValue;
                } else {
                    Logger2.debugWithTag(logTag, "getString from memory");
                    return (String) values.get(key);
                }
            } else {
                if (Boolean.TRUE == clearedNames.get(prefsName)) {
                    Logger2.debugWithTag(logTag, "memory getString clear");
                    return defValue;
                }
                Logger2.debugWithTag(logTag, "getString from SP");
            }
        }
        return prefs.getString(key, defValue);
    }

    /**
     * Memory is updated under the lock first, so readers see the new value at once. commit then
     * writes to disk synchronously outside the lock.
     */
    void writeIntCached(String key, int value) {
        synchronized (memoryCache) {
            Logger2.debugWithTag(logTag, "putInt start into memory");
            putMemory(key, value);
            Logger2.debugWithTag(logTag, "putInt into memory");
        }// end synchronized
        prefs.edit().putInt(key, value).commit();
    }

    private void writeStringCached(String key, String value) {
        synchronized (memoryCache) {
            putMemory(key, value);
            Logger2.debugWithTag(logTag, "putString into memory");
        }// end synchronized
        prefs.edit().putString(key, value).commit();
    }

    @Override
    public int getInt(String key, int defValue) {
        // With useProvider off, the memory cache and file are used. Otherwise, in debug builds,
        // checkConsistent records this name as provider-backed before the call.
        if (!useProvider) {
            return readIntCached(key, defValue);
        }
        checkConsistent(prefsName, true, "should use getInt() instead");
        Bundle args = new Bundle();
        args.putString("EXTRA_FILE_NAME", prefsName);
        args.putString("EXTRA_KEY", key);
        args.putInt("EXTRA_DEFAULT_VALUE", defValue);
        // A null Bundle means every try failed or the provider rejected the call, so the default
        // is returned.
        Bundle result = ProviderCaller.callProvider(appContext, Prefs.providerUri(appContext), "METHOD_GET_INT", null, args);
        if (result == null) {
            return defValue;
        }
        return result.getInt("EXTRA_VALUE", defValue);
    }

    @Override
    public String getString(String key, String defValue) {
        if (!useProvider) {
            return readStringCached(key, defValue);
        }
        checkConsistent(prefsName, true, "should use getString() instead");
        Bundle args = new Bundle();
        args.putString("EXTRA_FILE_NAME", prefsName);
        args.putString("EXTRA_KEY", key);
        args.putString("EXTRA_DEFAULT_VALUE", defValue);
        Bundle result = ProviderCaller.callProvider(appContext, Prefs.providerUri(appContext), "METHOD_GET_STRING", null, args);
        if (result == null) {
            return defValue;
        }
        return result.getString("EXTRA_VALUE", defValue);
    }

    @Override
    public void putInt(String key, int value) {
        if (!useProvider) {
            writeIntCached(key, value);
            return;
        }
        checkConsistent(prefsName, true, "should use putInt() instead");
        Bundle args = new Bundle();
        args.putString("EXTRA_FILE_NAME", prefsName);
        args.putString("EXTRA_KEY", key);
        args.putInt("EXTRA_VALUE", value);
        // The reply is ignored; ProviderCaller already retries and reports SecurityException
        // failures.
        ProviderCaller.callProvider(appContext, Prefs.providerUri(appContext), "METHOD_PUT_INT", null, args);
    }

    @Override
    public void putString(String key, String value) {
        if (!useProvider) {
            writeStringCached(key, value);
            return;
        }
        checkConsistent(prefsName, true, "should use putString() instead");
        Bundle args = new Bundle();
        args.putString("EXTRA_FILE_NAME", prefsName);
        args.putString("EXTRA_KEY", key);
        args.putString("EXTRA_VALUE", value);
        ProviderCaller.callProvider(appContext, Prefs.providerUri(appContext), "METHOD_PUT_STRING", null, args);
    }

}
