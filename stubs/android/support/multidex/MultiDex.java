// Stand-in for the MultiDex support library (android.support.multidex): on the platform's own runtime every dex file is
// already loaded, so installing has nothing to do.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
