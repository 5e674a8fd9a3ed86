/*
 * Each call to load builds an AdView from the ad data's unit id and sends the AdManager request,
 * which carries the ad string. On success GMA's listener adds the view and notifies the listener,
 * then the callback. On failure it reports to both the callback and the error handler.
 */
package gmaads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.scar.adapter.common.BannerCallback;
import com.unity3d.scar.adapter.common.ErrorHandler;
import com.unity3d.scar.adapter.common.ScarError;
import com.unity3d.scar.adapter.common.ScarException;

import admanager.AdManager;
import ads.AdData;
import ads.AdLoadedListener;

/**
 * A banner of the given size (in dp), added to the layout once it has loaded.
 */
public class BannerAd {
    private Context context;
    private RelativeLayout layout;
    private AdManager adManager;
    private AdData adData;
    /**
     * Passed to AdSize as the width and height, so 320 and 50 give a 320x50 banner.
     */
    private int adWidth;
    private int adHeight;
    private ErrorHandler<ScarException> errorHandler;
    private BannerCallback adCallback;

    public BannerAd(Context context, RelativeLayout layout, AdManager adManager, AdData adData, int adWidth, int adHeight, ErrorHandler<ScarException> errorHandler, BannerCallback adCallback) {
        this.context = context;
        this.layout = layout;
        this.adManager = adManager;
        this.adData = adData;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        this.errorHandler = errorHandler;
        this.adCallback = adCallback;
    }

    /**
     * GmaScarAdapter passes a null listener for banners.
     */
    public void load(final AdLoadedListener listener) {
        // Each call creates its own AdView.
        final AdView adView = new AdView(context);
        adView.setAdSize(new AdSize(adWidth, adHeight));
        adView.setAdUnitId(adData.getAdUnitId());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The view joins the layout only after it has loaded, so a banner that fails takes
                // no space.
                layout.addView(adView);
                // Null is allowed here, unlike in FullScreenAd.load.
                if (listener != null) {
                    listener.onAdLoaded();
                }
                adCallback.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(String error) {
                // The callback gets GMA's error text, and the error handler gets a ScarError built
                // from it and the ad data.
                adCallback.onAdFailedToLoad(error);
                errorHandler.handleError(ScarError.internalLoadError(adData, error));
            }
        });
        adView.loadAd(adManager.buildAdRequest(adData));
    }
}
