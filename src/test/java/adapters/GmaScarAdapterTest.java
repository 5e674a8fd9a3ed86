/*
 * Robolectric tests of GmaScarAdapter's initialize, query, load and show paths. The test class is
 * itself every callback the adapter takes. Each callback appends a short string to events, and
 * each ScarException sent to handleError goes to errors, so a test can compare the exact order of
 * what the adapter reported. Loads and shows finish on the paused main looper, so tests call
 * idle() before they check. Ads come from ad() unless a test needs a load that fails.
 */
package adapters;

import static com.unity3d.scar.adapter.common.ScarErrorCode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

import ads.AdData;
import ads.AdRequest;
import delegate.AdapterListener;

@RunWith(RobolectricTestRunner.class)
public class GmaScarAdapterTest implements RewardedCallback, BannerCallback, AdapterListener, ErrorHandler<ScarException> {
    /**
     * The message the adapter gives for an AdData with an empty last argument; it appears in the
     * failedToLoad event and as the error's message.
     */
    private static final String BAD_REQUEST = "Invalid request: an ad unit id and an ad string are needed";
    private final List<String> events = new ArrayList<>();
    private final List<ScarException> errors = new ArrayList<>();
    private Context context;
    private Activity activity;
    private GmaScarAdapter adapter;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A new adapter for each test, built with this object as its listener and with the id that
        // later shows up in query strings.
        adapter = new GmaScarAdapter(this, "game-7");
    }

    @Test
    public void initialize() {
        adapter.initialize(context, true, this);
        assertEquals(List.of("initialized"), events);
    }

    @Test
    public void queryInfoForPlacement() {
        adapter.loadAd(context, "coins", new AdRequest(AdFormat.REWARDED), this);
        // This is read without idle(), so the query callback has already run when loadAd returns;
        // its query text carries the format and the adapter's id.
        String event = events.get(0);
        assertTrue(event, event.startsWith("query coins ") && event.contains("REWARDED") && event.contains("game-7"));
    }

    @Test
    public void loadThenShowInterstitial() {
        adapter.loadInterstitialAd(context, ad("lobby", "q1"), this);
        idle();
        adapter.showAd(activity, "q1", "lobby");
        idle();
        assertEquals(List.of("loaded", "opened", "closed"), events);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void loadThenShowRewardedEarnsReward() {
        adapter.loadRewardedAd(context, ad("coins", "q1"), this);
        idle();
        adapter.showAd(activity, "q1", "coins");
        idle();
        assertEquals(List.of("loaded", "opened", "reward", "closed"), events);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void bannerInRelativeLayout() {
        RelativeLayout layout = new RelativeLayout(context);
        adapter.showBannerAd(context, layout, ad("top", "q1"), 320, 50, this);
        idle();
        // The banner's AdView is the layout's first child and takes its size from the 320 by 50
        // passed in.
        AdView view = (AdView) layout.getChildAt(0);
        assertEquals(320, view.getAdSize().getWidth());
        assertEquals(50, view.getAdSize().getHeight());
        assertEquals(List.of("loaded"), events);
    }

    @Test
    public void failedBannerLoadAddsNoView() {
        RelativeLayout layout = new RelativeLayout(context);
        adapter.showBannerAd(context, layout, new AdData("top", "q2", "unit-1", ""), 320, 50, this);
        idle();
        // When the load fails, no view is added and the failure is reported both as an event and
        // as an INTERNAL_LOAD_ERROR.
        assertEquals(0, layout.getChildCount());
        assertEquals(List.of("failedToLoad " + BAD_REQUEST), events);
        assertOnlyError(INTERNAL_LOAD_ERROR, "top", "q2", BAD_REQUEST);
    }

    @Test
    public void showWithNothingLoadedGivesNoAdError() {
        adapter.showAd(activity, "q9", "shop");
        idle();
        // With nothing loaded for the placement, no event fires; there is only a NO_AD_ERROR whose
        // message names the placement.
        assertOnlyError(NO_AD_ERROR, "shop", "q9", "Could not find ad for placement 'shop'.");
        assertTrue(events.isEmpty());
    }

    @Test
    public void failedLoadLeavesEarlierAd() {
        adapter.loadInterstitialAd(context, ad("lobby", "q1"), this);
        // This second load for the same placement fails. The show below still plays the first ad
        // even though it names q2, so the earlier ad stays in place.
        adapter.loadInterstitialAd(context, new AdData("lobby", "q2", "unit-1", ""), this);
        idle();
        assertOnlyError(INTERNAL_LOAD_ERROR, "lobby", "q2", BAD_REQUEST);
        adapter.showAd(activity, "q2", "lobby");
        idle();
        assertEquals(List.of("loaded", "failedToLoad " + BAD_REQUEST, "opened", "closed"), events);
    }

    @Test
    public void latestAdPerPlacementShowsOnce() {
        adapter.loadInterstitialAd(context, ad("lobby", "q1"), this);
        // A rewarded load for the same placement replaces the interstitial. The first show earns a
        // reward, and the second show gives failedToShow and an INTERNAL_SHOW_ERROR instead of
        // playing again.
        adapter.loadRewardedAd(context, ad("lobby", "q2"), this);
        idle();
        adapter.showAd(activity, "q2", "lobby");
        adapter.showAd(activity, "q2", "lobby");
        idle();
        String shown = "The ad has already been shown";
        assertEquals(List.of("loaded", "loaded", "opened", "reward", "closed", "failedToShow " + shown), events);
        assertOnlyError(INTERNAL_SHOW_ERROR, "lobby", "q2", shown);
    }

    /**
     * Removes the checked error, so the list is empty afterwards and a later check in the same
     * test sees only new errors.
     */
    private void assertOnlyError(ScarErrorCode code, String placement, String queryId, String message) {
        assertEquals(1, errors.size());
        assertError(errors.remove(0), code, placement, queryId, message);
    }

    private static void assertError(ScarException error, ScarErrorCode code, String placement, String queryId, String message) {
        assertEquals(code, error.getCode());
        assertEquals("GMA", error.getDomain());
        assertEquals(message, error.getMessage());
        // Every error has the GMA domain, and its arguments are the placement, query id and
        // message, in that order.
        assertArrayEquals(new Object[] {placement, queryId, message}, error.getArgs());
    }

    private static AdData ad(String placement, String queryId) {
        // Every ad uses unit-1 and a non-empty ad string taken from its query id; for example q1
        // gives bid-q1.
        return new AdData(placement, queryId, "unit-1", "bid-" + queryId);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override public void handleError(ScarException error) { errors.add(error); }
    @Override public void onInitialized() { events.add("initialized"); }
    @Override public void onQueryInfoReady(String placement, String query, QueryInfo info) { events.add("query " + placement + " " + query); }
    @Override public void onFailure(String error) { events.add("queryFailed " + error); }
    @Override public void onAdLoaded() { events.add("loaded"); }
    @Override public void onAdFailedToLoad(String error) { events.add("failedToLoad " + error); }
    @Override public void onAdOpened() { events.add("opened"); }
    @Override public void onAdClosed() { events.add("closed"); }
    @Override public void onAdFailedToShow(String error) { events.add("failedToShow " + error); }
    @Override public void onUserEarnedReward() { events.add("reward"); }
}
