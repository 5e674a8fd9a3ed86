package ads;

import android.app.Activity;

/**
 * A full-screen ad that can be shown once loaded.
 */
public interface ScarAd {
    /**
     * FullScreenAd reports a not-loaded error instead of showing before a load.
     */
    public void show(Activity activity);
}
