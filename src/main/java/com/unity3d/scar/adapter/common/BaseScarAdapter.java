/*
 * Shared base for ad adapters. Initialization and loading are forwarded to a delegate that a
 * subclass must assign. Showing looks up an ad that a subclass stored under its placement. A
 * missing placement is reported through the error handler instead of throwing.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ads.AdRequest;
import ads.ScarAd;
import delegate.AdapterDelegate;
import delegate.AdapterListener;

public abstract class BaseScarAdapter implements ScarAdInterface {
    /**
     * A concurrent map, since entries are added from load callbacks queued to the UI thread while
     * showAd may read it from the caller's thread.
     */
    protected Map<String, ScarAd> adsByPlacement = new ConcurrentHashMap<>();
    protected ScarAd currentAd;
    protected AdapterDelegate delegate;
    protected ErrorHandler<ScarException> errorHandler;

    public BaseScarAdapter(ErrorHandler<ScarException> errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public void initialize(Context context, boolean allowPersonalizedAds, AdapterListener listener) {
        // delegate stays null until a subclass constructor assigns it, so this needs a subclass
        // that sets it.
        delegate.initialize(context, allowPersonalizedAds, listener);
    }

    @Override
    public void loadAd(Context context, String placement, AdRequest request, AdapterListener listener) {
        delegate.loadAd(context, placement, request, listener);
    }

    @Override
    public void showAd(final Activity activity, String queryInfo, String placement) {
        final ScarAd ad = adsByPlacement.get(placement);
        if (ad == null) {
            errorHandler.handleError(ScarError.noAdError(placement, queryInfo, "Could not find ad for placement '" + placement + "'."));
            return;
        }

        currentAd = ad;

        // Showing must run on the UI thread. The task shows the ad found for this call, so a
        // later showAd call in between does not change which ad is shown.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ad.show(activity);
            }
        });
    }
}
