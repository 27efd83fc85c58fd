// Stand-in for the Google Mobile Ads full-screen ad (ad service, not rebuilt): it never loads one,
// so isLoaded() stays false and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /** Delivers no ad. */
    public void loadAd(AdRequest request) {
    }

    /**
     * Fixed false; the real class reports true once an ad loads.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
