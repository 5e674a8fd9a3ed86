package store;

import android.content.Context;

import packagecheck.PackageChecks;

/**
 * Which app store installed the app and which stores are on the device.
 */
public class StoreUtils {
    /**
     * The installer's package name, or null when the app was not installed by a store.
     */
    public static String getInstallerPackage(Context context) {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean hasPlayStore(Context context) {
        return PackageChecks.isGooglePlayInstalled();
    }

    public static boolean hasAmazonStore(Context context) {
        // True whenever the package com.amazon.venezia is installed, whoever installed this app.
        return PackageChecks.isPackageInstalled("com.amazon.venezia");
    }
}
