/*
 * Called when an ad has loaded, before its ad callback hears it.
 */
package ads;

public interface AdLoadedListener {
    public void onAdLoaded();
}
