/*
 * Answers preference requests that arrive as a method name plus a Bundle naming a file, a key and
 * a typed value or default, and replies with a Bundle. Every request runs inside one lock on the
 * static cache, so the cache maps, the cleared-file flags and the debug status record change
 * together with the file. Plain puts write the value into memory and then commit it, plain removes
 * and clears leave markers in memory, and plain gets look in memory first and read the file only
 * when memory has no answer. Every put, plain or stable, announces the change on a per-file,
 * per-key content URI.
 */
package com.pelvinia.common.preference;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import app.core.Logger2;

/**
 * Serves typed SharedPreferences reads and writes through ContentProvider.call. The plain methods
 * keep an in-memory layer in front of the file; the _STABLE methods go straight to
 * SharedPreferences and never read that layer, and only METHOD_REMOVE_STABLE updates it.
 */
public class PreferenceProvider extends ContentProvider {

    private static final String tag = "PreferenceProvider";

    /**
     * Method names matched by exact string against the method argument of call; a name that
     * matches none of them gets an empty Bundle back.
     */
    private static final String METHOD_GET_INT = "METHOD_GET_INT";
    private static final String METHOD_GET_STRING = "METHOD_GET_STRING";
    private static final String METHOD_GET_BOOLEAN = "METHOD_GET_BOOLEAN";
    private static final String METHOD_GET_FLOAT = "METHOD_GET_FLOAT";
    private static final String METHOD_GET_LONG = "METHOD_GET_LONG";

    /**
     * Bundle keys for the value a get returns or a put stores, and for the default a get falls
     * back to.
     */
    private static final String EXTRA_VALUE = "EXTRA_VALUE";
    private static final String EXTRA_DEFAULT_VALUE = "EXTRA_DEFAULT_VALUE";

    private static final String METHOD_PUT_INT = "METHOD_PUT_INT";
    private static final String METHOD_PUT_STRING = "METHOD_PUT_STRING";
    private static final String METHOD_PUT_BOOLEAN = "METHOD_PUT_BOOLEAN";
    private static final String METHOD_PUT_FLOAT = "METHOD_PUT_FLOAT";
    private static final String METHOD_PUT_LONG = "METHOD_PUT_LONG";

    private static final String METHOD_REMOVE = "METHOD_REMOVE";
    private static final String METHOD_CONTAINS = "METHOD_CONTAINS";
    private static final String METHOD_CLEAR = "METHOD_CLEAR";

    /**
     * The _STABLE names mirror the plain ones but are served by separate branches that use apply
     * instead of commit for writes.
     */
    private static final String METHOD_GET_INT_STABLE = "METHOD_GET_INT_STABLE";
    private static final String METHOD_GET_STRING_STABLE = "METHOD_GET_STRING_STABLE";
    private static final String METHOD_GET_BOOLEAN_STABLE = "METHOD_GET_BOOLEAN_STABLE";
    private static final String METHOD_GET_FLOAT_STABLE = "METHOD_GET_FLOAT_STABLE";
    private static final String METHOD_GET_LONG_STABLE = "METHOD_GET_LONG_STABLE";

    private static final String METHOD_PUT_INT_STABLE = "METHOD_PUT_INT_STABLE";
    private static final String METHOD_PUT_STRING_STABLE = "METHOD_PUT_STRING_STABLE";
    private static final String METHOD_PUT_BOOLEAN_STABLE = "METHOD_PUT_BOOLEAN_STABLE";
    private static final String METHOD_PUT_FLOAT_STABLE = "METHOD_PUT_FLOAT_STABLE";
    private static final String METHOD_PUT_LONG_STABLE = "METHOD_PUT_LONG_STABLE";

    private static final String METHOD_REMOVE_STABLE = "METHOD_REMOVE_STABLE";
    private static final String METHOD_CONTAINS_STABLE = "METHOD_CONTAINS_STABLE";
    private static final String METHOD_CLEAR_STABLE = "METHOD_CLEAR_STABLE";

    /**
     * Every request names its preference file under EXTRA_FILE_NAME, and all but the two clear
     * methods also name a key under EXTRA_KEY.
     */
    private static final String EXTRA_FILE_NAME = "EXTRA_FILE_NAME";
    private static final String EXTRA_KEY = "EXTRA_KEY";

    // Values cached per preference file; a value identical to memoryCache itself marks a removed key.
    private static final Map<String, Map<String, Object>> memoryCache = new HashMap<>();
    /**
     * Files that have gone through METHOD_CLEAR; for them a key with no memory entry is treated as
     * gone instead of being looked up in the file. Nothing in this class removes an entry, so the
     * flag lasts while the class stays loaded.
     */
    private static final Map<String, Boolean> clearedFiles = new HashMap<>();

    public static Uri getProviderUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".framework_preference");
    }

    /**
     * Answers a get from the memory layer, returning null to mean that memory has no answer and
     * the file must be read. A cached value or removal marker for the key wins; only when the key
     * has no entry does the cleared flag apply, so a key put after a clear still returns its new
     * value.
     */
    private Object getFromMemory(String fileName, String key, Object defValue) {
        Map<String, Object> memoryMap = memoryCache.get(fileName);
        if (memoryMap != null && memoryMap.containsKey(key)) {
            // Identity comparison against the map object itself detects the removal marker; no
            // value stored from a Bundle can be that map.
            if (memoryMap.get(key) == memoryCache) {
                // In debug builds this throws if the status record says the last operation on this
                // key was a put, meaning the marker and the record disagree.
                checkNotPut(fileName, key);
                if (defValue != null) {
                    Logger2.debugWithTag(tag, fileName + " - " + key + ": provider " + defValue.getClass().getSimpleName() + " value removed");
                } else {
                    Logger2.debugWithTag(tag, fileName + " - " + key + ": provider null value removed");
                }
                return defValue;
            } else {
                checkNotRemove(fileName, key);
                if (defValue != null) {
                    Logger2.debugWithTag(tag, fileName + " - " + key + ": provider " + defValue.getClass().getSimpleName() + "from memory");
                } else {
                    Logger2.debugWithTag(tag, fileName + " - " + key + ": provider null value from memory");
                }
                // The cached object is returned as it is and the caller casts it, so a key must be
                // read with the same type it was last put with through this layer.
                return memoryMap.get(key);
            }
        }

        if (Boolean.TRUE == clearedFiles.get(fileName)) {
            if (defValue != null) {
                Logger2.debugWithTag(tag, fileName + " - " + key + ": provider " + defValue.getClass().getSimpleName() + " value clear");
            } else {
                Logger2.debugWithTag(tag, fileName + " - " + key + ": provider null value clear");
            }
            return defValue;
        }
        // Null also comes back for a removed or cleared key when the default itself is null, as a
        // String get may pass, so such a get goes on to read the file.
        return null;
    }

    /**
     * Creates the per-file map on first use; the value may be the removal marker, which
     * METHOD_REMOVE_STABLE passes.
     */
    private void putToMemory(String fileName, String key, Object value) {
        Map<String, Object> memoryMap = memoryCache.get(fileName);
        if (memoryMap == null) {
            memoryMap = new HashMap<>();
            memoryMap.put(key, value);
            memoryCache.put(fileName, memoryMap);
        } else {
            memoryMap.put(key, value);
        }
    }

    /**
     * Fires a change for the base URI plus /file/key, e.g. file settings and key theme end in
     * /settings/theme, so observers can watch a single key.
     */
    private void notifyChanged(String fileName, String key) {
        getContext().getContentResolver().notifyChange(Uri.parse(getProviderUri(getContext()).toString() + "/" + fileName + "/" + key), null);
    }

    private static final String STATUS_PUT = "STATUS_PUT";
    private static final String STATUS_REMOVE = "STATUS_REMOVE";
    // Debug-only record of the last operation per file and key, used to detect inconsistent cache state.
    private static Map<String, Object> statusMap = new HashMap<>();

    /**
     * Records a put under the file name and key joined with no separator; outside debug builds
     * this and the other status helpers do nothing.
     */
    private void markPut(String fileName, String key) {
        if (Logger2.isDebuggable()) {
            statusMap.put(fileName + key, STATUS_PUT);
        }
    }

    /**
     * Used where a removal marker is read; throws if the last recorded operation on the key was a
     * put.
     */
    private void checkNotPut(String fileName, String key) {
        if (Logger2.isDebuggable() && STATUS_PUT.equals(statusMap.get(fileName + key))) {
            throw new RuntimeException("PreferenceProvider STATUS_ERROR");
        }
    }

    /**
     * Records a removal; METHOD_CLEAR calls this for each key it turns into a marker.
     */
    private void markRemove(String fileName, String key) {
        if (Logger2.isDebuggable()) {
            statusMap.put(fileName + key, STATUS_REMOVE);
        }
    }

    /**
     * Used where a real cached value is read; throws if the last recorded operation on the key was
     * a removal.
     */
    private void checkNotRemove(String fileName, String key) {
        if (Logger2.isDebuggable() && STATUS_REMOVE.equals(statusMap.get(fileName + key))) {
            throw new RuntimeException("PreferenceProvider STATUS_ERROR");
        }
    }

    @Nullable
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Without a context no SharedPreferences can be opened, so the request is answered with
        // null instead of a Bundle.
        if (getContext() == null) {
            return null;
        }
        // One lock over the whole dispatch serialises all requests in this process, so each
        // operation updates memory, the cleared flags, the status record and the file before the
        // next one starts.
        synchronized (memoryCache) {
            Bundle response = new Bundle();
            String fileName = extras.getString(EXTRA_FILE_NAME);
            // The file is opened for every request, including one with an unknown method, which
            // falls through every branch and returns an empty Bundle.
            SharedPreferences sp = getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // The answer is stored under the requested key itself, not under EXTRA_VALUE, so
            // callers read it back with their own key.
            if (METHOD_CONTAINS.equals(method)) {
                String key = extras.getString(EXTRA_KEY);
                Map<String, Object> memoryMap = memoryCache.get(fileName);
                if (memoryMap != null && memoryMap.containsKey(key)) {
                    if (memoryMap.get(key) == memoryCache) {
                        Logger2.debugWithTag(tag, fileName + " - " + key + ": provider contains not in memory");
                        response.putBoolean(key, false);
                        checkNotPut(fileName, key);
                    } else {
                        Logger2.debugWithTag(tag, fileName + " - " + key + ": provider contains in memory");
                        response.putBoolean(key, true);
                    }
                } else if (Boolean.TRUE == clearedFiles.get(fileName)) {
                    Logger2.debugWithTag(tag, fileName + " - " + key + ": provider contains had clear");
                    response.putBoolean(key, false);
                } else {
                    Logger2.debugWithTag(tag, fileName + " - " + key + ": provider contains in sp");
                    response.putBoolean(key, sp.contains(key));
                }
            } else if (METHOD_CONTAINS_STABLE.equals(method)) {
                String key = extras.getString(EXTRA_KEY);
                // Also stored under the key itself, but answered from the file alone.
                response.putBoolean(key, sp.contains(key));
            } else if (METHOD_CLEAR_STABLE.equals(method)) {
                Logger2.debugWithTag(tag, fileName + " - provider clear from SP");
                // apply returns before the write reaches disk, and the cleared flag is not set, so
                // plain contains and gets of uncached keys still go to the file.
                sp.edit().clear().apply();
            } else if (METHOD_CLEAR.equals(method)) {
                Logger2.debugWithTag(tag, fileName + " - provider clear");
                Map<String, Object> memoryMap = memoryCache.get(fileName);
                if (memoryMap != null) {
                    // Cached entries are turned into removal markers rather than deleted, so a
                    // later get of a key cached before the clear returns its default straight from
                    // memory.
                    for (Map.Entry<String, Object> entry : memoryMap.entrySet()) {
                        entry.setValue(memoryCache);
                        markRemove(fileName, entry.getKey());
                    }
                }
                // The flag covers keys that were never cached; commit finishes the write before
                // the response is returned.
                clearedFiles.put(fileName, true);
                sp.edit().clear().commit();
            } else if (METHOD_REMOVE.equals(method)) {
                String key = extras.getString(EXTRA_KEY);
                // commit completes the file removal first; the marker then makes plain gets and
                // contains treat the key as absent without reading the file.
                sp.edit().remove(key).commit();
                Map<String, Object> memoryMap = memoryCache.get(fileName);
                if (memoryMap == null) {
                    memoryMap = new HashMap<>();
                    memoryMap.put(key, memoryCache);
                    memoryCache.put(fileName, memoryMap);
                } else {
                    memoryMap.put(key, memoryCache);
                }
                Logger2.debugWithTag(tag, fileName + " - " + key + ": provider remove from memory");
                markRemove(fileName, key);
            } else if (METHOD_REMOVE_STABLE.equals(method)) {
                String key = extras.getString(EXTRA_KEY);
                sp.edit().remove(key).apply();
                // The removal marker keeps the memory layer in step with the status record, so a
                // plain get answers the default rather than a value the file no longer holds.
                putToMemory(fileName, key, memoryCache);
                markRemove(fileName, key);
            } else if (METHOD_GET_INT.equals(method)) {
                String key = extras.getString(EXTRA_KEY);
                // A missing default reads as 0 from the Bundle, and the boxed default is never
                // null, so a removed or cleared key always answers with it. Example: cached 5
                // gives 5; a marker with default 7 gives 7; no entry in an uncleared file falls
                // through to sp.getInt.
                Integer defValue = extras.getInt(EXTRA_DEFAULT_VALUE);
                Object memoryValue = getFromMemory(fileName, key, defValue);
                if (memoryValue != null) {
                    response.putInt(EXTRA_VALUE, (Integer) memoryValue);
                } else {
                    response.putInt(EXTRA_VALUE, sp.getInt(key, defValue));
                    Logger2.debugWithTag(tag, fileName + " - " + key + ": provider getInt from SP");
                }
            } else if (METHOD_GET_STRING.equals(method)) {
                String key = extras.getString(EXTRA_KEY);
                // A String default may be null; then a removed or cleared key also reaches
                // sp.getString, which gives back that same null default when the key is absent.
                String defValue = extras.getString(EXTRA_DEFAULT_VALUE);
                Object memoryValue = getFromMemory(fileName, key, defValue);
                if (memoryValue != null) {
                    response.putString(EXTRA_VALUE, (String) memoryValue);
                } else {
                    response.putString(EXTRA_VALUE, sp.getString(key, defValue));
                    Logger2.debugWithTag(tag, fileName + " - " + key + ": provider getString from SP");
                }
            } else if (METHOD_GET_LONG.equals(method)) {
                String key = extras.getString(EXTRA_KEY);
                // As with ints, a missing default reads as 0 and the boxed default is never null.
                Long defValue = extras.getLong(EXTRA_DEFAULT_VALUE);
                Object memoryValue = getFromMemory(fileName, key, defValue);
                if (memoryValue != null) {
                    response.putLong(EXTRA_VALUE, (Long) memoryValue);
                } else {
                    response.putLong(EXTRA_VALUE, sp.getLong(key, defValue));
                    Logger2.debugWithTag(tag, fileName + " - " + key + ": provider getLong from SP");
                }
            } else if (METHOD_GET_FLOAT.equals(method)) {
                String key = extras.getString(EXTRA_KEY);
                // A missing default reads as 0.0f from the Bundle.
                Float defValue = extras.getFloat(EXTRA_DEFAULT_VALUE);
                Object memoryValue = getFromMemory(fileName, key, defValue);
                if (memoryValue != null) {
                    response.putFloat(EXTRA_VALUE, (Float) memoryValue);
                } else {
                    response.putFloat(EXTRA_VALUE, sp.getFloat(key, defValue));
                    Logger2.debugWithTag(tag, fileName + " - " + key + ": provider getFloat from SP");
                }
            } else if (METHOD_GET_BOOLEAN.equals(method)) {
                String key = extras.getString(EXTRA_KEY);
                // A missing default reads as false from the Bundle.
                Boolean defValue = extras.getBoolean(EXTRA_DEFAULT_VALUE);
                Object memoryValue = getFromMemory(fileName, key, defValue);
                if (memoryValue != null) {
                    response.putBoolean(EXTRA_VALUE, (Boolean) memoryValue);
                } else {
                    response.putBoolean(EXTRA_VALUE, sp.getBoolean(key, defValue));
                    Logger2.debugWithTag(tag, fileName + " - " + key + ": provider getBoolean from SP");
                }
            } else if (METHOD_PUT_INT.equals(method)) {
                // Memory is written first, then the file, then observers are told, and the status
                // is recorded last.
                String key = extras.getString(EXTRA_KEY);
                // A missing value reads as 0 from the Bundle and is cached and stored as 0.
                putToMemory(fileName, key, extras.getInt(EXTRA_VALUE));
                Logger2.debugWithTag(tag, fileName + " - " + extras.getString(EXTRA_KEY) + ": provider putInt into memory");
                // commit writes synchronously, so the file already holds the value when observers
                // are notified.
                sp.edit().putInt(key, extras.getInt(EXTRA_VALUE)).commit();
                notifyChanged(fileName, key);
                markPut(fileName, key);
            } else if (METHOD_PUT_STRING.equals(method)) {
                String key = extras.getString(EXTRA_KEY);
                // A null String value is cached as null; getFromMemory then returns null and the
                // get falls through to the file.
                putToMemory(fileName, key, extras.getString(EXTRA_VALUE));
                Logger2.debugWithTag(tag, fileName + " - " + key + ": provider putString into memory");
                sp.edit().putString(key, extras.getString(EXTRA_VALUE)).commit();
                notifyChanged(fileName, key);
                markPut(fileName, key);
            } else if (METHOD_PUT_LONG.equals(method)) {
                String key = extras.getString(EXTRA_KEY);
                putToMemory(fileName, key, extras.getLong(EXTRA_VALUE));
                Logger2.debugWithTag(tag, fileName + " - " + key + ": provider putLong into memory");
                sp.edit().putLong(key, extras.getLong(EXTRA_VALUE)).commit();
                notifyChanged(fileName, key);
                markPut(fileName, key);
            } else if (METHOD_PUT_FLOAT.equals(method)) {
                String key = extras.getString(EXTRA_KEY);
                putToMemory(fileName, key, extras.getFloat(EXTRA_VALUE));
                Logger2.debugWithTag(tag, fileName + " - " + key + ": provider putFloat into memory");
                sp.edit().putFloat(key, extras.getFloat(EXTRA_VALUE)).commit();
                notifyChanged(fileName, key);
                markPut(fileName, key);
            } else if (METHOD_PUT_BOOLEAN.equals(method)) {
                String key = extras.getString(EXTRA_KEY);
                putToMemory(fileName, key, extras.getBoolean(EXTRA_VALUE));
                Logger2.debugWithTag(tag, fileName + " - " + key + ": provider putBoolean into memory");
                sp.edit().putBoolean(key, extras.getBoolean(EXTRA_VALUE)).commit();
                notifyChanged(fileName, key);
                markPut(fileName, key);
            } else if (METHOD_GET_INT_STABLE.equals(method)) {
                // Reads the file alone; a value put through the plain methods is there as well,
                // because those commit each put.
                response.putInt(EXTRA_VALUE, sp.getInt(extras.getString(EXTRA_KEY), extras.getInt(EXTRA_DEFAULT_VALUE)));
            } else if (METHOD_GET_STRING_STABLE.equals(method)) {
                response.putString(EXTRA_VALUE, sp.getString(extras.getString(EXTRA_KEY), extras.getString(EXTRA_DEFAULT_VALUE)));
            } else if (METHOD_GET_LONG_STABLE.equals(method)) {
                response.putLong(EXTRA_VALUE, sp.getLong(extras.getString(EXTRA_KEY), extras.getLong(EXTRA_DEFAULT_VALUE)));
            } else if (METHOD_GET_FLOAT_STABLE.equals(method)) {
                response.putFloat(EXTRA_VALUE, sp.getFloat(extras.getString(EXTRA_KEY), extras.getFloat(EXTRA_DEFAULT_VALUE)));
            } else if (METHOD_GET_BOOLEAN_STABLE.equals(method)) {
                response.putBoolean(EXTRA_VALUE, sp.getBoolean(extras.getString(EXTRA_KEY), extras.getBoolean(EXTRA_DEFAULT_VALUE)));
            } else if (METHOD_PUT_INT_STABLE.equals(method)) {
                // apply queues the disk write and memory is left alone, so a plain get of a key
                // cached earlier still answers from memory; read such a key with a _STABLE get.
                String key = extras.getString(EXTRA_KEY);
                sp.edit().putInt(key, extras.getInt(EXTRA_VALUE)).apply();
                notifyChanged(fileName, key);
            } else if (METHOD_PUT_STRING_STABLE.equals(method)) {
                String key = extras.getString(EXTRA_KEY);
                sp.edit().putString(key, extras.getString(EXTRA_VALUE)).apply();
                notifyChanged(fileName, key);
            } else if (METHOD_PUT_LONG_STABLE.equals(method)) {
                String key = extras.getString(EXTRA_KEY);
                sp.edit().putLong(key, extras.getLong(EXTRA_VALUE)).apply();
                notifyChanged(fileName, key);
            } else if (METHOD_PUT_FLOAT_STABLE.equals(method)) {
                String key = extras.getString(EXTRA_KEY);
                sp.edit().putFloat(key, extras.getFloat(EXTRA_VALUE)).apply();
                notifyChanged(fileName, key);
            } else if (METHOD_PUT_BOOLEAN_STABLE.equals(method)) {
                String key = extras.getString(EXTRA_KEY);
                sp.edit().putBoolean(key, extras.getBoolean(EXTRA_VALUE)).apply();
                notifyChanged(fileName, key);
            }
            return response;
        }
    }

    /**
     * Nothing is set up here; the static maps start empty when the class is loaded and are shared
     * by every instance.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Table access is not served; all traffic goes through call.
     */
    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts return no URI.
     */
    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Deletes report zero rows affected.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Updates report zero rows affected.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
