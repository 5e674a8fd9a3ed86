package install;

/**
 * Receives the install referrer once; the times are in seconds.
 */
public interface InstallReferrerCallback {
    /**
     * params is the raw referrer text; source is the store that was asked.
     */
    void OnGetReferrer(String params, String source, long clickTime, long installTime);
}
