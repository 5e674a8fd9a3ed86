package crashreport;

/**
 * Holds the crash logger that the activity sets; null until then.
 */
public class CrashReporting {
    /**
     * Plain static; a null logger makes crash.CrashLogger fall back to Log.
     */
    private static CrashLogger logger;

    public static void setLogger(CrashLogger crashLogger) {
        logger = crashLogger;
    }

    public static CrashLogger getLogger() {
        return logger;
    }
}
