/* Stand-in for Audience Network (its code ships as a dex that the JVM host cannot load): only the members the app calls. It loads no ad (no fill) and keeps what it is given. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
