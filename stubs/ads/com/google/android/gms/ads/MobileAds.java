/* Stand-in for Google Mobile Ads (not served in the version the app calls): only the members the app calls. It loads no ad (no fill) and keeps what it is given. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Empty, where the real call starts the SDK.
     */
    public static void initialize(Context context) {
    }
}
