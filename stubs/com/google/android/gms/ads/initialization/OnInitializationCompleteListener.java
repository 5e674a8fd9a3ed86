// Stand-in for Google Mobile Ads' initialization listener (not served on Maven Central).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete();
}
