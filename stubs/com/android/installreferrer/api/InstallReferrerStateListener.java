// Stand-in for the Google Play Install Referrer library's InstallReferrerStateListener: told
// when the connection to the store's referrer service is set up or lost.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
