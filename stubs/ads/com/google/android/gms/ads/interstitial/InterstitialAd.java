/* Stand-in for Google Mobile Ads (not served in the version the app calls): only the members the app calls. It loads no ad (no fill) and keeps what it is given. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    private static String lastAdUnitId;
    private static AdRequest lastRequest;

    public abstract void show(Activity activity);

    /** Keeps the unit id and request, then answers no fill. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        lastAdUnitId = adUnitId;
        lastRequest = request;
        // The callback runs at once on the caller's thread, where the real load answers later.
        callback.onAdFailedToLoad(new LoadAdError(3, "No fill"));
    }

    public static String getLastAdUnitId() {
        return lastAdUnitId;
    }

    public static AdRequest getLastRequest() {
        return lastRequest;
    }
}
