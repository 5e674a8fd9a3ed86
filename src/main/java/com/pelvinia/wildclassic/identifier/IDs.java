/*
 * Keeps a single process-wide cache of identifiers (a CUID with its type, a GAID, an app install
 * ID and a device install ID) that clients read directly or through callbacks. init stores the
 * application context, hashes ANDROID_ID into the device install ID, and asks IDsProvider for the
 * other values on its executor. The three result callbacks each store a value, set isDone and
 * flush the matching pending list. Synchronous getters report NOT_INIT before init and NOT_GOT
 * until a result has arrived, while the async getters queue callbacks until then. setCUID only
 * takes effect before init, because its value rides along with the first request.
 */
package com.pelvinia.wildclassic.identifier;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressLint("StaticFieldLeak")
public final class IDs {
    /**
     * The only instance; the private constructor prevents others, so every caller in the process
     * shares the state below.
     */
    public static final IDs instance = new IDs();

    private String cuid = "";
    private CUIDType cuidType = CUIDType.NULL;
    private String gaid = "";
    @NonNull
    private String deviceInstallId = "";
    /**
     * Set by any of the three provider callbacks. The getters use it to decide between answering
     * now and reporting NOT_GOT or queuing the callback.
     */
    private boolean isDone = false;
    @Nullable
    private Context context;
    @Nullable
    private String upgradeCuid;
    @Nullable
    private String appInstallId;

    @NonNull
    private final List<Callback<Pair<Pair<String, CUIDType>, IDsError>>> pendingCuid = new ArrayList<>();
    @NonNull
    private final List<Callback<Pair<String, IDsError>>> pendingGaid = new ArrayList<>();
    @NonNull
    private final List<Callback<Pair<String, IDsError>>> pendingAiid = new ArrayList<>();

    private IDs() {
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private boolean isInit() {
        return null != context;
    }

    /**
     * Schedules one asynchronous fetch. The lambdas run later on the IDsProvider executor thread
     * and take this object's lock, so they do not interleave with getters or with callbacks being
     * queued.
     */
    private void updateIds(@NonNull Context context) {
        synchronized (this) {
            IDsProvider.updateIds(
                    context,
                    upgradeCuid,
                    gaid_ -> {
                        synchronized (this) {
                            isDone = true;
                            this.gaid = gaid_;
                            if (!pendingGaid.isEmpty()) {
                                for (final Callback<Pair<String, IDsError>> callback : pendingGaid) {
                                    callback.onComplete(new Pair<>(gaid, IDsError.NOT_ERR));
                                }
                                // Once the list is cleared, later requests take the isDone branch
                                // of the async getter instead of waiting here.
                                pendingGaid.clear();
                            }
                        }
                    },
                    cuidGotten -> {
                        synchronized (this) {
                            isDone = true;
                            cuid = cuidGotten.first;
                            cuidType = cuidGotten.second;
                            if (!pendingCuid.isEmpty()) {
                                for (final Callback<Pair<Pair<String, CUIDType>, IDsError>> callback : pendingCuid) {
                                    callback.onComplete(new Pair<>(cuidGotten, IDsError.NOT_ERR));
                                }
                                pendingCuid.clear();
                            }
                        }
                    },
                    appInstallId_ -> {
                        synchronized (this) {
                            isDone = true;
                            appInstallId = appInstallId_;
                            if (!pendingAiid.isEmpty()) {
                                for (final Callback<Pair<String, IDsError>> callback : pendingAiid) {
                                    callback.onComplete(new Pair<>(appInstallId, IDsError.NOT_ERR));
                                }
                                pendingAiid.clear();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Re-enable GAID
     */
    public void enableGaid() {
        // Does nothing before init. The provider call clears its disable flag and refreshes its
        // GAID, then updateIds requests the values again.
        if (null != context) {
            synchronized (this) {
                IDsProvider.enableGaid(context);
                updateIds(context);
            }
        }
    }

    /**
     * Get app install ID
     *
     * @return Pair of ID value and possible initialization error
     * @see IDs#getAppInstallIDAsync(Callback)
     */
    @NonNull
    public Pair<String, IDsError> getAppInstallID() {
        synchronized (this) {
            if (!isInit()) {
                return new Pair<>("", IDsError.NOT_INIT);
            } else if (!isDone) {
                return new Pair<>("", IDsError.NOT_GOT);
            } else {
                return new Pair<>(appInstallId, IDsError.NOT_ERR);
            }
        }
    }

    /**
     * Get app install ID asynchronously
     *
     * @param callback Callback
     * @see IDs#getAppInstallID()
     */
    public void getAppInstallIDAsync(@NonNull final Callback<Pair<String, IDsError>> callback) {
        synchronized (this) {
            if (isDone) {
                // Even with a zero delay the callback runs on the executor thread, never on the
                // caller's thread, which matches the WorkerThread contract of Callback.
                IDsProvider.executor.schedule(() -> callback.onComplete(new Pair<>(appInstallId, IDsError.NOT_ERR)),
                        0L, TimeUnit.MILLISECONDS);
            } else {
                pendingAiid.add(callback);
            }
        }
    }

    /**
     * Get CUID.
     *
     * @return Pair of ID value and possible initialization error
     * @see IDs#setCUID(String)
     * @see IDs#getCUIDAsync(Callback)
     */
    @NonNull
    public Pair<Pair<String, CUIDType>, IDsError> getCUID() {
        synchronized (this) {
            if (!isInit()) {
                return new Pair<>(new Pair<>("", CUIDType.NULL), IDsError.NOT_INIT);
            } else if (!isDone) {
                return new Pair<>(new Pair<>("", CUIDType.NULL), IDsError.NOT_GOT);
            } else if (!TextUtils.isEmpty(this.cuid) && null != this.cuidType) {
                return new Pair<>(new Pair<>(this.cuid, this.cuidType), IDsError.NOT_ERR);
            } else {
                // After a result arrives, an empty CUID or a missing type is reported as INIT_ERR
                // instead of success.
                return new Pair<>(new Pair<>("", CUIDType.NULL), IDsError.INIT_ERR);
            }
        }
    }

    /**
     * Get CUID.
     *
     * @param callback Callback
     * @see IDs#setCUID(String)
     * @see IDs#getCUID()
     */
    public void getCUIDAsync(@NonNull final Callback<Pair<Pair<String, CUIDType>, IDsError>> callback) {
        synchronized (this) {
            if (this.isDone) {
                IDsProvider.executor.schedule(() -> callback.onComplete(new Pair<>(new Pair<>(this.cuid, this.cuidType), IDsError.NOT_ERR)),
                        0L, TimeUnit.MILLISECONDS);
            } else {
                this.pendingCuid.add(callback);
            }
        }
    }

    /**
     * Get device install ID
     *
     * @return value is calculated by md5(ANDROID_ID)
     */
    @NonNull
    public String getDeviceInstallId() {
        return deviceInstallId;
    }

    /**
     * Get GAID, this returns an empty value when {@code disableGaid} in config is set to true.
     *
     * @return Pair of ID value and possible initialization error
     */
    @NonNull
    public Pair<String, IDsError> getGAID() {
        synchronized (this) {
            if (!isInit()) {
                return new Pair<>("", IDsError.NOT_INIT);
            } else if (!isDone) {
                return new Pair<>("", IDsError.NOT_GOT);
            } else {
                if (TextUtils.isEmpty(gaid)) {
                    // An empty GAID after a result starts another background fetch. This call
                    // still returns the current empty value, and a later call may see the
                    // refreshed one.
                    updateIds(context);
                }
                return new Pair<>(this.gaid, IDsError.NOT_ERR);
            }
        }
    }

    /**
     * Get GAID asynchronously, this completes with an empty value when {@code disableGaid} in config is set to true.
     *
     * @param callback Callback
     */
    public void getGAIDAsync(@NonNull final Callback<Pair<String, IDsError>> callback) {
        synchronized (this) {
            if (this.isDone) {
                IDsProvider.executor.schedule(() -> callback.onComplete(new Pair<>(this.gaid, IDsError.NOT_ERR)),
                        0L, TimeUnit.MILLISECONDS);
            } else {
                this.pendingGaid.add(callback);
            }
        }
    }

    /**
     * Init ID service
     *
     * @param context application or activity context
     */
    public void init(@NonNull final Context context) {
        this.context = context.getApplicationContext();
        // ANDROID_ID is hashed through Md5Utils, giving a 32-character lowercase hex string, or an
        // empty string if MD5 is unavailable.
        deviceInstallId = Md5Utils.md5FromString(getAndroidId(this.context));
        // Passes the caller's context, while later getters and enableGaid use the application
        // context saved above.
        updateIds(context);
    }

    /**
     * Set CUID into this service.
     * <p>
     * <b>Note that this setting must be set before {@code init()} method is called.</b>
     * Example:
     * <pre class="prettyprint">
     * IDs.instance.setCUID(cuid).init(this);
     * or
     * IDs.instance.setCUID(cuid);
     * IDs.instance.init(this);
     * </pre>
     *
     * @param cuid CUID instance
     */
    @NonNull
    public IDs setCUID(@Nullable String cuid) {
        synchronized (this) {
            if (!isInit()) {
                // Both fields change only before init. upgradeCuid travels to the provider on the
                // first fetch, and cuid holds the value until the provider's answer replaces it.
                upgradeCuid = cuid;
                this.cuid = cuid;
            }
            return this;
        }
    }
}
