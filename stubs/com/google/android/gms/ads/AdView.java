// Stand-in for the Google Mobile Ads banner view (ad service, not rebuilt): a plain view that
// never loads an ad, so onAdLoaded is never called and the app keeps it hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops the listener; the real AdView calls it on ad events.
     */
    public void setAdListener(AdListener listener) {
    }

    /** Delivers no ad. */
    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
