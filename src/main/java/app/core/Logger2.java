/*
 * Gates android.util.Log output. Every public logging method goes through printLog, which prints
 * only when isLoggingEnabled allows it. While logState is NOT_SET, logging follows whether the app
 * is built debuggable.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.pelvinia.app.framework.BFApplication;

public class Logger2 {

    private static boolean debuggable;
    private static boolean debugChecked;

    private static LogState logState = LogState.NOT_SET;

    public static void error(String msg) {
        printLog(Log.ERROR, "DefaultTag", msg);
    }

    public static void debug(String msg) {
        printLog(Log.DEBUG, "DefaultTag", msg);
    }

    public static void verbose(String msg) {
        printLog(Log.VERBOSE, "DefaultTag", msg);
    }

    public static void debugWithTag(String tag, String msg) {
        printLog(Log.DEBUG, tag, msg);
    }

    /**
     * The flag is cached only once an app context exists. With no context this returns false
     * without caching, so a later call checks again.
     */
    public static boolean isDebuggable() {
        if (debugChecked) {
            return debuggable;
        }

        Context context = BFApplication.getAppContext();
        if (context == null) {
            return false;
        }

        boolean debuggable = (BFApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        Logger2.debuggable = debuggable;
        Logger2.debugChecked = true;
        return debuggable;
    }

    public static boolean isLoggingEnabled() {
        if (logState == LogState.NOT_SET) {
            return isDebuggable();
        } else {
            return logState == LogState.ENABLED;
        }
    }

    private static void printLog(int priority, String tag, String msg) {
        if (isLoggingEnabled() == false) {
            return;
        }
        Log.println(priority, tag, msg);
    }

    private enum LogState {
        NOT_SET,
        ENABLED,
        DISABLED
    }
}
