/*
 * Reports a banner's load result, with GMA's error text on failure.
 */
package com.unity3d.scar.adapter.common;

public interface BannerCallback {
    public void onAdLoaded();

    public void onAdFailedToLoad(String error);
}
