/*
 * Sends every activity start through the interstitial that AdLoader.getInterstitial returns: the
 * start is wrapped as the Runnable given to showAd, and the interstitial's timing decides when
 * that Runnable runs.
 */
package com.prisanex.flat.design;

import android.app.Activity;
import android.content.Intent;

public final class ActivityNavigator {
    private ActivityNavigator() {
    }

    /**
     * Starts the activity through the interstitial, which runs the start before, after or instead
     * of waiting for its ad, as its timing says.
     */
    public static void startActivity(final Activity activity, final Intent intent) {
        AdLoader.getInterstitial().showAd(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
