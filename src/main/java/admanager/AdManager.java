package admanager;

import com.google.android.gms.ads.AdRequest;

import adconfig.AdManagerConfig;
import ads.AdData;

/**
 * Builds every GMA request, each carrying the game's request agent.
 */
public class AdManager {
    private AdManagerConfig config;

    public AdManager(AdManagerConfig config) {
        this.config = config;
    }

    /**
     * No ad string here, since this request generates query info before any bid exists.
     */
    public AdRequest buildQueryInfoRequest() {
        return newBuilder().build();
    }

    /**
     * A load request carries the ad string that the bid returned.
     */
    public AdRequest buildAdRequest(AdData adData) {
        return newBuilder().setAdString(adData.getAdString()).build();
    }

    /**
     * Every request starts here, so query info and load requests share one agent, e.g. game id
     * "123" gives "UnityScar-123".
     */
    private AdRequest.Builder newBuilder() {
        return new AdRequest.Builder().setRequestAgent("UnityScar-" + config.getGameId());
    }
}
