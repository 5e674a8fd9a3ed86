/*
 * Hears a full-screen ad's load, open and close events and its failures as text.
 */
package com.unity3d.scar.adapter.common;

public interface InterstitialCallback {
    public void onAdLoaded();

    public void onAdFailedToLoad(String error);

    public void onAdOpened();

    public void onAdClosed();

    public void onAdFailedToShow(String error);
}
