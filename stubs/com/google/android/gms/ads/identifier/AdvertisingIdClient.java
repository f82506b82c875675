// Stand-in for Google's advertising-ID service (an ad service, not rebuilt here; the served client
// needs Google Play services on the device). The id is a random UUID made on the first call and
// kept for the process. Compiled for the build and tests, left out of the jar.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static Info info;

    public static synchronized Info getAdvertisingIdInfo(Context context) {
        if (info == null)
            info = new Info(UUID.randomUUID().toString());
        return info;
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
