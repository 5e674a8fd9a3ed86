// Stand-in for Google Mobile Ads' ad request (not served on Maven Central): who asks, and for a
// load, the ad string of the won bid.
package com.google.android.gms.ads;

public class AdRequest {
    private final String requestAgent;
    private final String adString;

    private AdRequest(Builder builder) {
        requestAgent = builder.requestAgent;
        adString = builder.adString;
    }

    public String getRequestAgent() {
        return requestAgent;
    }

    /** A load needs an ad unit id and the ad string of a bid. */
    public boolean canLoad(String adUnitId) {
        // The library's AdRequest has no such method.
        return adUnitId != null && !adUnitId.isEmpty() && adString != null && !adString.isEmpty();
    }

    public static class Builder {
        private String requestAgent;
        private String adString;

        public Builder setRequestAgent(String requestAgent) {
            this.requestAgent = requestAgent;
            return this;
        }

        public Builder setAdString(String adString) {
            this.adString = adString;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
