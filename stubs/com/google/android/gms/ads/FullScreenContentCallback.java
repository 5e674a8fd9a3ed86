// Stand-in for Google Mobile Ads' events of a full-screen ad being shown (not served on Maven
// Central).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public abstract void onAdShowedFullScreenContent();

    public abstract void onAdDismissedFullScreenContent();

    public abstract void onAdFailedToShowFullScreenContent(String error);
}
