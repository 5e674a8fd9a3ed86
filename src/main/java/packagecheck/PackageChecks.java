/*
 * Static checks that ask the package manager of the framework's application context whether a
 * package is present.
 */
package packagecheck;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvinia.app.framework.BFApplication;

public class PackageChecks{

	/**
	 * Any exception, including an unknown package name, yields false instead of propagating.
	 */
	public static boolean isPackageInstalled(String packageName) {
		boolean installed = false;
		try {
			PackageInfo packageInfo = BFApplication.getAppContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				//it is installed
				installed = true;
			}
		} catch (Exception e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Looks up the Play Store package and counts it only when its label is not "Market". An
	 * unknown package yields false.
	 */
	public static boolean isGooglePlayInstalled() {
		final PackageManager packageManager = BFApplication.getAppContext().getPackageManager();
		boolean installed = false;
		try {
			PackageInfo info = packageManager.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
			String label = (String) info.applicationInfo.loadLabel(packageManager);
			if (label != null && !label.equals("Market")) {
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
}
