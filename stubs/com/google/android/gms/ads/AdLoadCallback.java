// Stand-in for Google Mobile Ads' load callback of full-screen ads (not served on Maven Central).
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {
    public abstract void onAdLoaded(T ad);

    public abstract void onAdFailedToLoad(String error);
}
