// Stand-in for the Google Play Install Referrer library's InstallReferrerClient (a store service,
// not on Maven Central): it answers OK at once with an organic referrer, no click time, and the
// app's first install time from the PackageManager as the install-begin time.
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;

public class InstallReferrerClient {
    private final Context context;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
    }

    /**
     * Answers even without startConnection; the library throws IllegalStateException when not
     * connected.
     */
    public ReferrerDetails getInstallReferrer() throws RemoteException {
        try {
            long firstInstallTime = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return new ReferrerDetails("utm_source=google-play&utm_medium=organic", 0, firstInstallTime / 1000);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    public void endConnection() {
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    public static class InstallReferrerResponse {
        public static final int OK = 0;
    }
}
