package delegate;

/**
 * Hears the end of initialization and, for each loadAd, the placement's query info.
 */
public interface AdapterListener extends QueryInfoCallback {
    /**
     * Called once the ad SDK reports its initialization complete.
     */
    public void onInitialized();
}
