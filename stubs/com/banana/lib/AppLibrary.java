// Stand-in for the maker's ad library (ad service, not rebuilt): always lets the app set up its ad
// slots, and opens the app store's listing for "more apps".
package com.banana.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class AppLibrary {
    private AppLibrary() {
    }

    public static boolean shouldShowAds(Context context, String key, String isoDate) {
        return true;
    }

    public static void showMoreApps(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }
}
