// Stand-in for Google Mobile Ads' query info (not served on Maven Central): the signals a bid is
// made with, here the ad format and the request agent, one per call.
package com.google.android.gms.ads.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

import java.util.UUID;

public class QueryInfo {
    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public static void generate(Context context, AdFormat format, AdRequest request, QueryInfoGenerationCallback callback) {
        // Always succeeds at once, unlike the SDK.
        callback.onSuccess(new QueryInfo("format=" + format + "&agent=" + request.getRequestAgent() + "&id=" + UUID.randomUUID()));
    }

    public String getQuery() {
        return query;
    }
}
