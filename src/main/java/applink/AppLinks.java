package applink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import packagecheck.PackageChecks;

/**
 * Opens other apps of the family through their links.
 */
public class AppLinks {
    public static boolean isInstalled(Context context, String packageName) {
        return PackageChecks.isPackageInstalled(packageName);
    }

    /**
     * This app's label, which names it to the app it opens.
     */
    public static String getOpenBy(Context context) {
        // The label loads through the package manager, so it follows the app's current locale.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static void startUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed because the start goes through the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }
}
