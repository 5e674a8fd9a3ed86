package crashreport;

/**
 * Where crash logs and non-fatal exceptions are recorded; MainActivity sets one.
 */
public interface CrashLogger {
    void log(String message);

    /**
     * Records a caught throwable as a non-fatal report.
     */
    void logException(Throwable throwable);
}
