package install;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import app.core.Logger2;

/**
 * Looks up the referrer the app was installed with, from the store named by source.
 */
public class InstallReferrer {

    /**
     * Only "Google" (the Play store) is asked; for other sources the callback is never called.
     */
    public static void start(final String source, Context context, final InstallReferrerCallback callback) {
        // The match is case-sensitive, so "google" is not asked.
        if (!"Google".equals(source)) {
            Logger2.debugWithTag("InstallReferrer", "no install referrer for source " + source);
            return;
        }
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only an OK setup reaches the callback, so it is called at most once per start.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails details = client.getInstallReferrer();
                        callback.OnGetReferrer(details.getInstallReferrer(), source,
                                details.getReferrerClickTimestampSeconds(), details.getInstallBeginTimestampSeconds());
                    } catch (RemoteException e) {
                        Logger2.debugWithTag("InstallReferrer", "getInstallReferrer failed: " + e.getMessage());
                    }
                } else {
                    Logger2.debugWithTag("InstallReferrer", "setup finished with response " + responseCode);
                }
                // One answer is enough; the connection is not kept.
                client.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Logger2.debugWithTag("InstallReferrer", "service disconnected");
            }
        });
    }
}
