/* Stand-in for Google Mobile Ads (not served in the version the app calls): only the members the app calls. It loads no ad (no fill) and keeps what it is given. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** Takes the banner's size, as the real view does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(adSize == null ? 0 : (int) (adSize.width * density), widthMeasureSpec),
                resolveSize(adSize == null ? 0 : (int) (adSize.height * density), heightMeasureSpec));
    }

    /** Keeps the request; no ad is filled. */
    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public AdRequest getRequest() {
        return request;
    }

    /**
     * Empty, like resume, where the real view pauses and resumes its ad's processing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        request = null;
    }
}
