/* Stand-in for Audience Network (its code ships as a dex that the JVM host cannot load): only the members the app calls. It loads no ad (no fill) and keeps what it is given. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    private final String placementId;
    private boolean loadRequested;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /** Asks for an ad; none is filled, so it never counts as loaded. */
    public void loadAd(InterstitialLoadAdConfig config) {
        loadRequested = true;
    }

    public boolean isLoadRequested() {
        return loadRequested;
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Always false, so nothing shows; the real ad returns true when it displays a loaded ad.
     */
    public boolean show() {
        return false;
    }

    /** Drops the ad request, as the real ad frees its resources. */
    public void destroy() {
        loadRequested = false;
    }

    public static class InterstitialAdLoadConfigBuilder {
        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig();
        }
    }

    public static class InterstitialLoadAdConfig {
    }
}
