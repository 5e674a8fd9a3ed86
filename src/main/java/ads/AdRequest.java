package ads;

import com.google.android.gms.ads.AdFormat;

/**
 * What a query info request needs: the format of the ad the query is for.
 */
public class AdRequest {
    /**
     * Passed to QueryInfo.generate; a different class from GMA's AdRequest.
     */
    private AdFormat adFormat;

    public AdRequest(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }
}
