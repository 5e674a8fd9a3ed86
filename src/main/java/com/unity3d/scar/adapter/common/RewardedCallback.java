package com.unity3d.scar.adapter.common;

/**
 * A rewarded ad reports what an interstitial does, plus the reward the user earned while it showed.
 */
public interface RewardedCallback extends InterstitialCallback {
    /**
     * Fired from the reward listener that RewardedAd passes to show.
     */
    public void onUserEarnedReward();
}
