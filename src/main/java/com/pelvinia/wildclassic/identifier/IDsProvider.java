/*
 * Keeps the identifiers in a ContentProvider backed by SharedPreferences and hands them out only
 * through call(). onCreate loads the saved values and schedules updateID, which fetches the
 * advertising ID, fills in a missing CUID and app install ID, and saves them. The static helpers
 * on the client side reach the provider with ContentResolver.call on a URI built from the package
 * name, retrying until a Bundle comes back. updateIds then turns that Bundle into three callbacks.
 * One single-thread executor runs all scheduled work one task at a time, and the lock guards the
 * instance fields between that work and call().
 */
package com.pelvinia.wildclassic.identifier;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IDsProvider extends ContentProvider {
    /**
     * Placeholder values that count as no ID. isValid compares them ignoring case, so "NULL" and
     * "Unknown" are rejected too.
     */
    private static final List<String> INVALID_VALUES = Collections.unmodifiableList(Arrays.asList("", "null", "others", "unknown", "none"));
    /**
     * Regex pieces: a run of zeros, followed by repeated groups of a dash and zeros, which isValid
     * joins to reject zero-only IDs of several shapes.
     */
    private static final Pair<String, String> INVALID_RE = new Pair<>("0+", "-0+");
    private static final int MAX_RE_SIZE = 5;
    private static final String METHOD_GET = "m_get";
    private static final String METHOD_ENABLE_GAID = "m_enable_gaid";
    private static final String KEY_GAID = "gaid";
    private static final String KEY_CUID = "cuid";
    private static final String KEY_CUID_TYPE = "cuid_t";
    private static final String KEY_APP_INSTALL_ID = "app_install_id";
    /**
     * Number of retries before the final attempt in the static call helper, so at most four
     * resolver calls are made.
     */
    private static final int FORCE_CALL_MAX_COUNT = 3;
    /**
     * Shared with IDs. Its single thread means scheduled tasks never overlap, and it is the thread
     * on which IDs delivers every callback result.
     */
    @NonNull
    static final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor();
    @NonNull
    private final Object lock = new Object();
    @NonNull
    private String cuid = "";
    @NonNull
    private CUIDType cuidType = CUIDType.NULL;
    @NonNull
    private String gaid = "";
    @NonNull
    private String appInstallId = "";
    @Nullable
    private SharedPreferences sp;
    @Nullable
    private static Uri uri;
    /**
     * Null until first looked up. The enable-GAID method sets it to false, overriding the manifest
     * value for the rest of the process.
     */
    @Nullable
    private static Boolean disableGaid;

    @NonNull
    public static Uri createContentUri(@NonNull Context ctx) {
        // Reads the static field once into a local, so the check and the return see the same
        // value. The authority is the package name plus ".IDsProvider", for example
        // "com.example.app.IDsProvider".
        final Uri uri_ = uri;
        if (null != uri_) {
            return uri_;
        }
        return uri = Uri.parse("content://" + ctx.getPackageName() + ".IDsProvider");
    }

    @WorkerThread
    public static boolean disableGoogleAdId(@NonNull Context context) {
        if (null != disableGaid) {
            return disableGaid;
        }
        try {
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA
            );
            // The flag comes from manifest meta-data keyed by the package name. A missing key
            // reads as false, and a missing meta-data bundle throws, which the catch below
            // absorbs.
            disableGaid = info.metaData.getBoolean(context.getPackageName() + ".disableGaid");
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            e.printStackTrace();
        }
        // After any failure above the cache is still null, so it falls back to false and GAID
        // stays enabled; the result is cached either way.
        if (null == disableGaid) {
            disableGaid = false;
        }
        return disableGaid;
    }

    @NonNull
    @WorkerThread
    private static String doGetGoogleAdId(@NonNull Context context) {
        if (disableGoogleAdId(context)) {
            return "";
        }
        String result = "";
        try {
            // Any failure of the Play services lookup, errors included, leaves an empty string,
            // which isValid later rejects.
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            if (null != id) {
                result = id;
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    @NonNull
    @WorkerThread
    private static Bundle call(
            @NonNull Context ctx,
            @NonNull String method,
            @Nullable Bundle arg
    ) {
        Bundle result = null;
        try {
            // The provider may answer null. Each null result waits 5 ms and tries again, up to
            // FORCE_CALL_MAX_COUNT times.
            for (int i = 0; i < FORCE_CALL_MAX_COUNT; i++) {
                result = ctx.getContentResolver().call(
                        createContentUri(ctx), method, null, arg);
                if (null != result) {
                    break;
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag and stops retrying; the final attempt below
                    // still runs once.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            if (null == result) {
                result = ctx.getContentResolver().call(createContentUri(ctx), method, null, arg);
            }
        } catch (SecurityException | IllegalStateException | IllegalArgumentException ignored) {
        }
        // Security, state and argument exceptions are swallowed, so callers always get a Bundle,
        // empty when every attempt failed, and readers fall back to their defaults.
        if (null == result) {
            result = new Bundle();
        }
        return result;
    }

    public static void enableGaid(@NonNull Context context) {
        // Runs the resolver call on the caller's thread, including any retry sleeps.
        call(context, METHOD_ENABLE_GAID, null);
    }

    @NonNull
    private SharedPreferences getSp(@NonNull Context context) {
        if (null != sp) {
            return sp;
        }
        // The file name is the package name plus ".IDs", private to the app, and is cached in the
        // instance field after the first use.
        sp = context.getSharedPreferences(context.getPackageName() + ".IDs", Context.MODE_PRIVATE);
        return sp;
    }

    private static boolean isValid(@Nullable String value) {
        if (null == value) {
            return false;
        }
        for (final String invalid : INVALID_VALUES) {
            if (invalid.equalsIgnoreCase(value)) {
                return false;
            }
        }
        // Tries patterns with 0 to MAX_RE_SIZE dash groups: i=0 gives "0+", and i=2 gives
        // "0+-0+-0+", which matches "000-0-00".
        for (int i = 0; i <= MAX_RE_SIZE; i++) {
            final StringBuilder re = new StringBuilder(INVALID_RE.first);
            for (int j = 0; j < i; j++) {
                re.append(INVALID_RE.second);
            }
            if (value.matches(re.toString())) {
                return false;
            }
        }
        return true;
    }

    private void updateID(@NonNull Context ctx, @NonNull SharedPreferences sp) {
        // Runs on the executor so the blocking advertising ID lookup stays off the thread that
        // created the provider. It holds the lock so call() never sees a partly updated set.
        executor.schedule(() -> {
            synchronized (lock) {
                gaid = doGetGoogleAdId(ctx);
                SharedPreferences.Editor editor = sp.edit();
                boolean validGaid = isValid(gaid);
                // Only a valid GAID is saved; an invalid one is cleared, in memory and in the
                // preferences, so it is never given out.
                if (validGaid) {
                    editor.putString(KEY_GAID, gaid);
                } else {
                    gaid = "";
                    editor.remove(KEY_GAID);
                }
                // A valid CUID is kept even if the GAID changes. Only a missing or placeholder
                // CUID is replaced: by the GAID when it is valid, otherwise by a random UUID.
                if (!isValid(cuid)) {
                    if (validGaid) {
                        cuid = gaid;
                        cuidType = CUIDType.GAID;
                    } else {
                        cuid = UUID.randomUUID().toString();
                        cuidType = CUIDType.UUID;
                    }
                    editor.putString(KEY_CUID, cuid).putString(KEY_CUID_TYPE, cuidType.name());
                }
                // The app install ID is created once; after that it is only read back from
                // preferences.
                if (TextUtils.isEmpty(appInstallId)) {
                    appInstallId = UUID.randomUUID().toString();
                    editor.putString(KEY_APP_INSTALL_ID, appInstallId);
                }
                // apply writes in the background, but the in-memory fields are already updated, so
                // call() answers with the new values at once.
                editor.apply();
            }
        }, 0L, TimeUnit.MILLISECONDS);
    }

    public static void updateIds(
            @NonNull Context ctx,
            @Nullable String upgradeCuid,
            @NonNull Callback<String> gaidCallback,
            @NonNull Callback<Pair<String, CUIDType>> cuidCallback,
            @NonNull Callback<String> appInstallIdCallback
    ) {
        executor.schedule(() -> {
            final Bundle arg = new Bundle();
            // Only a valid upgrade CUID is sent, and the provider then overwrites its stored CUID
            // with it.
            if (isValid(upgradeCuid)) {
                arg.putString(KEY_CUID, upgradeCuid);
            }
            final Bundle bundle = call(ctx, METHOD_GET, arg);
            final String cuid_ = bundle.getString(KEY_CUID, "");
            // A missing key gives NULL; valueOf throws if the stored name matches no CUIDType
            // constant.
            final CUIDType cuidType_ = CUIDType.valueOf(bundle.getString(KEY_CUID_TYPE, CUIDType.NULL.name()));
            final String gaid_ = bundle.getString(KEY_GAID, "");
            final String appInstallId_ = bundle.getString(KEY_APP_INSTALL_ID, "");
            // The callbacks run in this order on the executor thread: GAID, then CUID, then app
            // install ID. Missing keys arrive as empty strings.
            gaidCallback.onComplete(gaid_);
            cuidCallback.onComplete(new Pair<>(cuid_, cuidType_));
            appInstallIdCallback.onComplete(appInstallId_);
        }, 0L, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean onCreate() {
        // Without a context nothing can load, and returning false reports that the provider did
        // not start.
        Context ctx = getContext();
        if (null == ctx) {
            return false;
        }
        SharedPreferences sp = getSp(ctx);
        cuid = sp.getString(KEY_CUID, "");
        cuidType = CUIDType.valueOf(sp.getString(KEY_CUID_TYPE, CUIDType.NULL.name()));
        gaid = sp.getString(KEY_GAID, "");
        appInstallId = sp.getString(KEY_APP_INSTALL_ID, "");
        // The values loaded above, possibly empty on a first run, are served right away until the
        // scheduled refresh replaces them.
        updateID(ctx, sp);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(
            @NonNull Uri uri,
            @Nullable String[] projection,
            @Nullable String selection,
            @Nullable String[] selectionArgs,
            @Nullable String sortOrder
    ) {
        // The provider exposes no table: query, insert, delete, update and getType return null or
        // zero, and only call() carries data.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(
            @NonNull Uri uri,
            @Nullable ContentValues values,
            @Nullable String selection,
            @Nullable String[] selectionArgs
    ) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull final Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Bundle call(
            @NonNull String method,
            @Nullable String arg,
            @Nullable Bundle extras
    ) {
        if (method.equals(METHOD_GET)) {
            synchronized (lock) {
                final Context ctx = getContext();
                if (null != extras && null != ctx) {
                    // An upgrade CUID from the client replaces the current one unconditionally,
                    // typed as UUID. It is persisted before the reply is built, so the reply
                    // already holds it.
                    final String upgradeCuid = extras.getString(KEY_CUID, null);
                    if (null != upgradeCuid) {
                        SharedPreferences sp = getSp(ctx);
                        cuid = upgradeCuid;
                        cuidType = CUIDType.UUID;
                        sp.edit().putString(KEY_CUID, cuid)
                                .putString(KEY_CUID_TYPE, cuidType.name()).apply();
                    }
                }
                final Bundle bundle = new Bundle();
                bundle.putString(KEY_CUID, cuid);
                bundle.putString(KEY_CUID_TYPE, cuidType.name());
                bundle.putString(KEY_GAID, gaid);
                bundle.putString(KEY_APP_INSTALL_ID, appInstallId);
                return bundle;
            }
        } else if (method.equals(METHOD_ENABLE_GAID)) {
            synchronized (lock) {
                // Overrides the manifest flag for this process, then refetches so a GAID can be
                // stored now that lookups are allowed.
                disableGaid = false;
                final Context ctx = getContext();
                if (null != ctx) {
                    updateID(ctx, getSp(ctx));
                }
                return new Bundle();
            }
        } else {
            // Unknown methods go to the base ContentProvider implementation.
            return super.call(method, arg, extras);
        }
    }
}
