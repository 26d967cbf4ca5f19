/*
 * Stand-in for the ad network's interstitial, which is not rebuilt here: it never has an ad, so
 * InterstitialHelperBase runs each action at once.
 */
package com.prisanex.flat.design;

import android.app.Activity;

final class NoAdInterstitial extends InterstitialHelperBase {
    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    protected boolean canShow(Activity activity) {
        return false;
    }

    @Override
    protected void load() {
    }

    @Override
    protected int getAdState() {
        return ActionTiming.ON_CLOSE;
    }

    @Override
    protected boolean isLoaded() {
        return false;
    }
}
