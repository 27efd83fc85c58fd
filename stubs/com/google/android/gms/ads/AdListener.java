// Stand-in for the Google Mobile Ads listener (ad service, not rebuilt): the stand-ins never call it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
