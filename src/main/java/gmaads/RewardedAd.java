/*
 * Ties FullScreenAd to GMA's rewarded ad. It shows like an interstitial and also tells the
 * RewardedCallback when a reward is earned.
 */
package gmaads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.unity3d.scar.adapter.common.ErrorHandler;
import com.unity3d.scar.adapter.common.RewardedCallback;
import com.unity3d.scar.adapter.common.ScarException;

import admanager.AdManager;
import ads.AdData;

public class RewardedAd extends FullScreenAd<com.google.android.gms.ads.rewarded.RewardedAd, RewardedCallback> {
    public RewardedAd(Context context, AdManager adManager, AdData adData, ErrorHandler<ScarException> errorHandler, RewardedCallback adCallback) {
        super(context, adManager, adData, errorHandler, adCallback);
    }

    @Override
    protected void loadAd(AdRequest request, AdLoadCallback<com.google.android.gms.ads.rewarded.RewardedAd> loadCallback) {
        // Loads by the ad data's unit id with the request that FullScreenAd built from the same
        // AdData.
        com.google.android.gms.ads.rewarded.RewardedAd.load(context, adData.getAdUnitId(), request, loadCallback);
    }

    @Override
    protected void showAd(com.google.android.gms.ads.rewarded.RewardedAd ad, Activity activity) {
        ad.setFullScreenContentCallback(contentCallback);
        // The reward listener goes with the show call itself, and the callback hears only that a
        // reward was earned.
        ad.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward() {
                adCallback.onUserEarnedReward();
            }
        });
    }
}
