/*
 * A base for interstitial ad helpers. Subclasses supply readiness, loading and a timing mode
 * through getAdState, and this class decides when the caller's action runs relative to the ad.
 * showAd stores the action and may run it at once; subclasses call handleClose or handleFinish on
 * ad events to run it in the ON_CLOSE or ON_FINISH modes. Each path also reports to AdLoader. The
 * static audio fields are shared by all instances and updated by AudioServiceReceiver.
 */
package com.prisanex.flat.design;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    static boolean audioPending;
    static Context appContext;
    static AudioItem currentAudioItem;
    static AudioServiceReceiver audioReceiver;
    boolean enabled = true;
    private Runnable pendingAction;

    /**
     * Stores the action and runs it before or after the ad, depending on the timing mode.
     */
    public final boolean showAd(Runnable action) {
        // The stored action is cleared after its first run, so it runs at most once: in
        // BEFORE_SHOW mode with no ad ready, the second check finds nothing left to run. The
        // return value is the isReady() result taken here.
        this.pendingAction = action;
        int adState = getAdState();
        if (adState == ActionTiming.BEFORE_SHOW) {
            runPendingAction();
            AdLoader.onInterstitialDone();
        }
        boolean available = isReady();
        if (!available || getAdState() == ActionTiming.AFTER_SHOW) {
            runPendingAction();
            AdLoader.onInterstitialDone();
        }
        return available;
    }

    protected abstract boolean isReady();

    protected abstract boolean canShow(Activity activity);

    protected void onAdClosed() {
    }

    protected abstract void load();

    /**
     * Runs the action only in the ON_CLOSE and ON_FINISH modes, but reports completion to AdLoader
     * in every mode.
     */
    protected final void handleClose() {
        if (getAdState() == ActionTiming.ON_CLOSE || getAdState() == ActionTiming.ON_FINISH) {
            runPendingAction();
        }
        AdLoader.onInterstitialDone();
    }

    protected final void handleFinish() {

        // Runs the action only in ON_FINISH mode; ON_CLOSE actions have already run in
        // handleClose.
        if (getAdState() == ActionTiming.ON_FINISH) {
            runPendingAction();
        }
        AdLoader.onInterstitialDone();
    }

    /**
     * Nulling after the run is what keeps a later handleClose or handleFinish from repeating the
     * action.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected abstract int getAdState();

    protected abstract boolean isLoaded();

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                AudioService.Status result = AudioService.Status.valueOf(intent.getStringExtra(""));
                // Only a Paused status, and only while audioPending is set, stores the broadcast's
                // audio item in the shared static field and clears the flag.
                switch (result) {
                    case Paused:
                        if (InterstitialHelperBase.audioPending) {
                            InterstitialHelperBase.currentAudioItem = (AudioItem) intent.getParcelableExtra("");
                            InterstitialHelperBase.audioPending = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
