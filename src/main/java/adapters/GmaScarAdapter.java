/*
 * Connects the shared adapter base to GMA-backed ad objects. The constructor builds one AdManager
 * from the game id and gives it to a delegate. Each banner, interstitial or rewarded request then
 * builds an ad around that same manager and loads it on the UI thread. Interstitial and rewarded
 * ads enter the inherited placement map only once their load listener fires, so the base class's
 * showAd can find them by placement afterwards.
 */
package adapters;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.BannerCallback;
import com.unity3d.scar.adapter.common.BaseScarAdapter;
import com.unity3d.scar.adapter.common.ErrorHandler;
import com.unity3d.scar.adapter.common.InterstitialCallback;
import com.unity3d.scar.adapter.common.RewardedCallback;
import com.unity3d.scar.adapter.common.ScarException;
import com.unity3d.scar.adapter.common.ThreadUtils;

import adconfig.AdManagerConfig;
import admanager.AdManager;
import ads.AdData;
import ads.AdLoadedListener;
import gmaads.BannerAd;
import gmaads.InterstitialAd;
import gmaads.RewardedAd;
import gmadelegate.GmaAdapterDelegate;

public class GmaScarAdapter extends BaseScarAdapter {
    /**
     * Created once in the constructor and shared by the delegate and by every ad built here, so
     * all of them work against the same game id.
     */
    private AdManager adManager;

    public GmaScarAdapter(ErrorHandler<ScarException> errorHandler, String gameId) {
        super(errorHandler);

        AdManagerConfig config = new AdManagerConfig(gameId);
        this.adManager = new AdManager(config);

        this.delegate = new GmaAdapterDelegate(this.adManager);
    }

    @Override
    public void showBannerAd(final Context context, final RelativeLayout layout, final AdData adData, final int adWidth, final int adHeight, final BannerCallback adCallback) {
        final BannerAd bannerAd = new BannerAd(context, layout, adManager, adData, adWidth, adHeight, errorHandler, adCallback);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Banners load with no listener, so they never enter adsByPlacement and cannot be
                // reached through showAd; the banner is shown through its own object.
                bannerAd.load(null);
            }
        });
    }

    @Override
    public void loadInterstitialAd(final Context context, final AdData adData, final InterstitialCallback adCallback) {
        final InterstitialAd interstitialAd = new InterstitialAd(context, adManager, adData, errorHandler, adCallback);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.load(new AdLoadedListener() {
                    @Override
                    public void onAdLoaded() {
                        // A later successful load for the same placement replaces the earlier ad
                        // in the map, so showAd always finds the most recently loaded one.
                        adsByPlacement.put(adData.getPlacement(), interstitialAd);
                    }
                });
            }
        });
    }

    @Override
    public void loadRewardedAd(final Context context, final AdData adData, final RewardedCallback adCallback) {
        final RewardedAd rewardedAd = new RewardedAd(context, adManager, adData, errorHandler, adCallback);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedAd.load(new AdLoadedListener() {
                    @Override
                    public void onAdLoaded() {
                        adsByPlacement.put(adData.getPlacement(), rewardedAd);
                    }
                });
            }
        });
    }
}
