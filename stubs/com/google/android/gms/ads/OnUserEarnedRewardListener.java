// Stand-in for Google Mobile Ads' reward listener of rewarded ads (not served on Maven Central).
package com.google.android.gms.ads;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward();
}
