/*
 * Ties FullScreenAd to GMA's interstitial. It loads by the ad data's unit id and shows with the
 * shared content callback.
 */
package gmaads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.unity3d.scar.adapter.common.ErrorHandler;
import com.unity3d.scar.adapter.common.InterstitialCallback;
import com.unity3d.scar.adapter.common.ScarException;

import admanager.AdManager;
import ads.AdData;

public class InterstitialAd extends FullScreenAd<com.google.android.gms.ads.interstitial.InterstitialAd, InterstitialCallback> {
    public InterstitialAd(Context context, AdManager adManager, AdData adData, ErrorHandler<ScarException> errorHandler, InterstitialCallback adCallback) {
        super(context, adManager, adData, errorHandler, adCallback);
    }

    @Override
    protected void loadAd(AdRequest request, AdLoadCallback<com.google.android.gms.ads.interstitial.InterstitialAd> loadCallback) {
        // The request carries the ad string from AdManager, and results come back through the
        // loadCallback that FullScreenAd supplies.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(context, adData.getAdUnitId(), request, loadCallback);
    }

    @Override
    protected void showAd(com.google.android.gms.ads.interstitial.InterstitialAd ad, Activity activity) {
        // Set before show so that the showing, dismissal and show-failure events all reach
        // adCallback.
        ad.setFullScreenContentCallback(contentCallback);
        ad.show(activity);
    }
}
