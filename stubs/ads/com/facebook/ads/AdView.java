/* Stand-in for Audience Network (its code ships as a dex that the JVM host cannot load): only the members the app calls. It loads no ad (no fill) and keeps what it is given. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private final String placementId;
    private boolean loadRequested;

    /**
     * adSize is dropped and onMeasure always takes 50 dp, where the real view sizes itself by the
     * AdSize given.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    /** Takes the banner's height, as the real view does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                resolveSize((int) (50 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    /** Asks for an ad; none is filled. */
    public void loadAd() {
        loadRequested = true;
    }

    public boolean isLoadRequested() {
        return loadRequested;
    }

    /** Drops the ad request, as the real view frees its ad. */
    public void destroy() {
        loadRequested = false;
    }
}
