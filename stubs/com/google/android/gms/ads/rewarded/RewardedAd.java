// Stand-in for Google Mobile Ads' rewarded ad (not served on Maven Central): it loads when the
// request names an ad unit and carries the ad string of a bid, and shows once; the user watches
// it to the end, earns the reward and closes it.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    public static void load(Context context, String adUnitId, AdRequest request, AdLoadCallback<RewardedAd> callback) {
        if (!request.canLoad(adUnitId)) {
            callback.onAdFailedToLoad("Invalid request: an ad unit id and an ad string are needed");
            return;
        }
        callback.onAdLoaded(new RewardedAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /**
     * Needs a callback set first; the SDK shows without one.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (shown) {
            fullScreenContentCallback.onAdFailedToShowFullScreenContent("The ad has already been shown");
            return;
        }
        shown = true;
        fullScreenContentCallback.onAdShowedFullScreenContent();
        rewardListener.onUserEarnedReward();
        fullScreenContentCallback.onAdDismissedFullScreenContent();
    }
}
