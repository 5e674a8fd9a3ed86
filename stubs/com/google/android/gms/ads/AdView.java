// Stand-in for Google Mobile Ads' banner view (not served on Maven Central): a plain view that
// loads when the request names an ad unit and carries the ad string of a bid.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers synchronously; the SDK calls the listener later.
     */
    public void loadAd(AdRequest request) {
        if (!request.canLoad(adUnitId)) {
            adListener.onAdFailedToLoad("Invalid request: an ad unit id and an ad string are needed");
            return;
        }
        adListener.onAdLoaded();
    }
}
