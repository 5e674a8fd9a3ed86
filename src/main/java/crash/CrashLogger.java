/*
 * Forwards messages and throwables to the logger that CrashReporting holds, which is looked up
 * again on each call.
 */
package crash;

import android.util.Log;

import crashreport.CrashReporting;

/**
 * Static entry to the crash logger set through CrashReporting; android.util.Log while none is set.
 */
public class CrashLogger {
    private static final String TAG = "CrashLogger";

    public static void log(String message) {
        crashreport.CrashLogger logger = CrashReporting.getLogger();
        if (logger != null) {
            logger.log(message);
        } else {
            // Messages go to info level and exceptions to error level, both under the same tag.
            Log.i(TAG, message);
        }
    }

    public static void logException(Throwable throwable) {
        crashreport.CrashLogger logger = CrashReporting.getLogger();
        if (logger != null) {
            logger.logException(throwable);
        } else {
            Log.e(TAG, "exception", throwable);
        }
    }
}
