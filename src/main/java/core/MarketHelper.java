package core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvinia.app.framework.BFApplication;

/**
 * Opens an app's page in the store.
 */
public class MarketHelper {
    /**
     * Does nothing when no app handles market links.
     */
    public static void openMarket(String packageName) {
        Context context = BFApplication.getAppContext();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed because the start uses the application context, not an activity.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(marketIntent);
        }
    }
}
