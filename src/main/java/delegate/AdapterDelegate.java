/*
 * Starts an ad SDK and fetches query info for a placement, reporting to AdapterListener.
 */
package delegate;

import android.content.Context;

import ads.AdRequest;

public interface AdapterDelegate {
    public void initialize(Context context, boolean allowPersonalizedAds, AdapterListener listener);

    public void loadAd(Context context, String placement, AdRequest request, AdapterListener listener);
}
