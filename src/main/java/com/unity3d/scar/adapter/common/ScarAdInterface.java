/*
 * Operations an ad adapter exposes: initialization, loading by placement, direct banner display,
 * loading of interstitial and rewarded ads, and showing a stored ad by placement.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import ads.AdData;
import ads.AdRequest;
import delegate.AdapterListener;

public interface ScarAdInterface {
    /**
     * The implementing base class names this second argument allowPersonalizedAds and passes it
     * straight to its delegate.
     */
    public void initialize(Context context, boolean testMode, AdapterListener listener);

    public void loadAd(Context context, String placement, AdRequest request, AdapterListener listener);

    public void showBannerAd(Context context, RelativeLayout layout, AdData adData, int width, int height, BannerCallback callback);

    public void showAd(Activity activity, String queryInfo, String placement);

    public void loadInterstitialAd(Context context, AdData data, InterstitialCallback callback);

    public void loadRewardedAd(Context context, AdData data, RewardedCallback callback);
}
