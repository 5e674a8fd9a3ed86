// Stand-in for Google Mobile Ads' ad formats (not served on Maven Central).
package com.google.android.gms.ads;

public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    REWARDED
}
