// Stand-in for Google Play services' advertising id client (not served on Maven Central). Like the
// platform's, it makes a random id once per device and keeps it; a test's own call can make the
// service unavailable.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static String deviceId;
    private static boolean unavailable;

    public static void setUnavailable(boolean value) {
        unavailable = value;
    }

    /**
     * Any thread works; the library rejects the main thread.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException {
        if (unavailable) {
            throw new IOException("Google Play services not available");
        }
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        return new Info(deviceId);
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
