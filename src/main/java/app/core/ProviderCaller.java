/*
 * Calls a content provider method with up to three tries and reports SecurityException failures as
 * an Answers custom event. A try ends the loop when it returns a non-null Bundle or throws
 * IllegalArgumentException, or when the pause between tries is interrupted. The first report in a
 * process includes the time since markFailureTime, bucketed by unit; later reports carry only the
 * count and the URI.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class ProviderCaller {

    @Nullable
    public static Bundle callProvider(@NonNull Context ctx, @NonNull Uri uri, @NonNull String method, @Nullable String arg, @Nullable Bundle extra) {
        Bundle res = null;
        int tryCount = 3;
        int nSecurityException = 0;
        // A SecurityException or a null result both lead to another try after a 3 ms pause. The
        // result stays null if all three tries fail.
        for (int i = 0; i < tryCount; i++) {
            try {
                res = ctx.getApplicationContext().getContentResolver().call(uri, method, arg, extra);
            } catch (SecurityException e) {
                ++nSecurityException;
            } catch (IllegalArgumentException e) {
                break;
            }
            if (res != null) {
                break;
            }

            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (nSecurityException != 0) {
            //当第一次出现异常是记录时间 后续出现异常是做次数记录
            if (!reported) {
                reported = true;
                // Example: 45 s gives 4s, 25 minutes gives 2m, 5 hours gives 2h and 50 hours gives
                // 2d. The unit is also appended to the attribute name.
                long nowInterval = (System.currentTimeMillis() - lastFailureTime) / 1000;
                String timeUnit = "s";
                if (nowInterval < 60) {
                    nowInterval /= 10;
                } else if ((nowInterval /= 60) < 60) {
                    timeUnit = "m";
                    nowInterval /= 10;
                } else if ((nowInterval /= 60) < 24) {
                    timeUnit = "h";
                    nowInterval /= 2;
                } else {
                    timeUnit = "d";
                    nowInterval /= 24;
                }

                try {
                    CustomEvent event = new CustomEvent("ContentProviderUtils_Failed")
                            .putCustomAttribute("Reason", "SecurityException" + nSecurityException)
                            .putCustomAttribute("TimeSpan" + timeUnit, String.valueOf(nowInterval) + timeUnit)
                            .putCustomAttribute("FirstUri", uri.toString());

                    Answers.getInstance().logCustom(event);
                } catch (Throwable e) {
                    Logger2.error(e.getMessage());
                }
            } else {
                try {
                    CustomEvent event = new CustomEvent("ContentProviderUtils_Failed")
                            .putCustomAttribute("Reason", "SecurityException" + nSecurityException)
                            .putCustomAttribute("ErrorUri", uri.toString());

                    Answers.getInstance().logCustom(event);
                } catch (Throwable e) {
                    Logger2.error(e.getMessage());
                }
            }
        }
        return res;
    }

    /**
     * reported is never cleared in this class, so one report per process carries the time span.
     * lastFailureTime is 0 until markFailureTime runs.
     */
    private static boolean reported;
    private static long lastFailureTime;
    public static void markFailureTime() {
        lastFailureTime = System.currentTimeMillis();
    }
}
