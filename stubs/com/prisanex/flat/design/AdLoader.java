/*
 * Stand-in for the ad network, which is not rebuilt here: no ad is ever served, so each content
 * ad slot is hidden and the interstitial is never ready.
 */
package com.prisanex.flat.design;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLoader {
    private static final InterstitialHelperBase interstitial = new NoAdInterstitial();

    private AdLoader() {
    }

    public static void loadAds(Activity activity, LinearLayout adLayout, AdConfig.Placement placement) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    public static InterstitialHelperBase getInterstitial() {
        return interstitial;
    }

    /**
     * Called when an interstitial has done its part; asks for the next one.
     */
    public static void onInterstitialDone() {
        interstitial.load();
    }
}
