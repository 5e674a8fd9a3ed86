// Stand-in for Google Mobile Ads' MobileAds (not served on Maven Central): initialization of the
// ad service, which here has nothing to set up and completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete();
    }
}
