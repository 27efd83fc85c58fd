// Stand-in for the maker's ad library (ad service, not rebuilt): always lets the app set up its ad
// slot, which the ad stand-ins in com.google.android.gms.ads never fill.
package com.banana.lib;

import android.content.Context;

public final class AdGate {
    private AdGate() {
    }

    public static boolean canShow(Context context, String key, String isoDate) {
        return true;
    }
}
