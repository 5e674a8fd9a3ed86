/*
 * Returns the package name of the given context's app.
 */
package app.core;

import android.content.Context;

public class PackageHelper {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
