/*
 * Implements AdapterDelegate with GMA. initialize starts MobileAds and tells the listener when it
 * completes. loadAd generates query info for the requested ad format with AdManager's request
 * agent, and QueryInfoCallbackAdapter hands the result, tagged with the placement, to the
 * listener.
 */
package gmadelegate;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.query.QueryInfo;

import admanager.AdManager;
import ads.AdRequest;
import delegate.AdapterDelegate;
import delegate.AdapterListener;
import queryinfo.QueryInfoCallbackAdapter;

public class GmaAdapterDelegate implements AdapterDelegate {
    private AdManager adManager;

    public GmaAdapterDelegate(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void initialize(Context context, boolean allowPersonalizedAds, final AdapterListener listener) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete() {
                listener.onInitialized();
            }
        });
    }

    @Override
    public void loadAd(Context context, String placement, AdRequest request, AdapterListener listener) {
        // Only query info is generated here; the ad itself is loaded later by BannerAd or
        // FullScreenAd from the won bid's AdData.
        QueryInfo.generate(context, request.getAdFormat(), adManager.buildQueryInfoRequest(), new QueryInfoCallbackAdapter(placement, listener));
    }
}
