/*
 * Int codes rather than an enum: an interstitial's getAdState returns one of them, and the private
 * constructor blocks instances.
 */
package com.prisanex.flat.design;

/**
 * When InterstitialHelperBase runs the action that an ad was shown for.
 */
public final class ActionTiming {
    public static final int BEFORE_SHOW = 0;
    public static final int AFTER_SHOW = 1;
    public static final int ON_CLOSE = 2;
    public static final int ON_FINISH = 3;

    private ActionTiming() {
    }
}
