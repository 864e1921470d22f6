/* Stand-in for Google Mobile Ads (not served in the version the app calls): only the members the app calls. It loads no ad (no fill) and keeps what it is given. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
