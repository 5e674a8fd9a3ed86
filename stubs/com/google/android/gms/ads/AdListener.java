// Stand-in for Google Mobile Ads' banner listener (not served on Maven Central).
package com.google.android.gms.ads;

public abstract class AdListener {
    public abstract void onAdLoaded();

    public abstract void onAdFailedToLoad(String error);
}
