/*
 * load has the subclass fetch the GMA ad with AdManager's request, keeps the result in loadedAd,
 * and tells the listener and then the callback. show checks that an ad was kept before passing it
 * to the subclass. contentCallback turns GMA's show events into callback calls. Load and show
 * failures also reach the error handler as ScarErrors built from the ad data.
 */
package gmaads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.unity3d.scar.adapter.common.ErrorHandler;
import com.unity3d.scar.adapter.common.InterstitialCallback;
import com.unity3d.scar.adapter.common.ScarError;
import com.unity3d.scar.adapter.common.ScarException;

import admanager.AdManager;
import ads.AdData;
import ads.AdLoadedListener;
import ads.ScarAd;

/**
 * Load, show and error reporting shared by the full-screen ads; subclasses make the GMA calls
 * for their ad type.
 *
 * @param <T> the GMA ad type
 * @param <C> the callback that hears this ad's events
 */
public abstract class FullScreenAd<T, C extends InterstitialCallback> implements ScarAd {
    protected Context context;
    protected AdData adData;
    /**
     * Protected so that subclasses can call their own callback type, as RewardedAd does for
     * rewards.
     */
    protected C adCallback;
    private AdManager adManager;
    private ErrorHandler<ScarException> errorHandler;
    /**
     * Null until a load succeeds, and show reports a not-loaded error while it is null.
     */
    private T loadedAd;

    /**
     * Subclasses attach this to the ad before showing it, so opening, dismissal and show failure
     * all reach adCallback.
     */
    protected FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            adCallback.onAdOpened();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            adCallback.onAdClosed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(String error) {
            adCallback.onAdFailedToShow(error);
            errorHandler.handleError(ScarError.internalShowError(adData, error));
        }
    };

    public FullScreenAd(Context context, AdManager adManager, AdData adData, ErrorHandler<ScarException> errorHandler, C adCallback) {
        this.context = context;
        this.adManager = adManager;
        this.adData = adData;
        this.errorHandler = errorHandler;
        this.adCallback = adCallback;
    }

    public void load(final AdLoadedListener listener) {
        loadAd(adManager.buildAdRequest(adData), new AdLoadCallback<T>() {
            @Override
            public void onAdLoaded(T ad) {
                loadedAd = ad;
                // Unlike in BannerAd, the listener must not be null here.
                listener.onAdLoaded();
                adCallback.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(String error) {
                adCallback.onAdFailedToLoad(error);
                errorHandler.handleError(ScarError.internalLoadError(adData, error));
            }
        });
    }

    @Override
    public void show(Activity activity) {
        // A show before any successful load only reaches the error handler; the ad callback hears
        // nothing.
        if (loadedAd == null) {
            errorHandler.handleError(ScarError.adNotLoadedError(adData));
            return;
        }
        showAd(loadedAd, activity);
    }

    protected abstract void loadAd(AdRequest request, AdLoadCallback<T> loadCallback);

    /**
     * Shows the loaded ad, reporting its events to contentCallback.
     */
    protected abstract void showAd(T ad, Activity activity);
}
