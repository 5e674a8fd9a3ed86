/*
 * Reads the app's version name and code through the package manager, and the OS release and API
 * level from Build. A failed package lookup is logged and gives -1 or an empty string.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelvinia.app.framework.BFApplication;

/**
 * Version facts of the app and of the OS.
 */
public class DeviceInfo {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for no extra package data, since only the version fields are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error(e.getMessage());
            return null;
        }
    }

    /**
     * The app's versionCode, or -1 when it can't be read.
     */
    public static int getAppVersionCode(Application application) {
        PackageInfo info = getPackageInfo(application);
        return info == null ? -1 : info.versionCode;
    }

    public static String getAppVersion(Application application) {
        PackageInfo info = getPackageInfo(application);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        // The context from BFApplication is cast, so it must be an Application or a
        // ClassCastException is thrown.
        return getAppVersionCode((Application) BFApplication.getAppContext());
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getOsVersionCode() {
        return Build.VERSION.SDK_INT;
    }
}
