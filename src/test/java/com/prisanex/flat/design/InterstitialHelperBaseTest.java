/*
 * Plain JUnit tests, without Robolectric, of the rules by which InterstitialHelperBase runs the
 * action given to showAd. The subclass fixes readiness and the timing that getAdState returns. Its
 * isReady logs to the shared event list, so the order of "ad ready?" and "action" shows when the
 * action ran. Each test then fires handleClose and handleFinish in some order and compares the
 * whole log.
 */
package com.prisanex.flat.design;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class InterstitialHelperBaseTest {
    /**
     * Appended to by both the subclass and the action; each test reads the full sequence.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Non-static, so isReady can reach events.
     */
    private final class TestInterstitial extends InterstitialHelperBase {
        final boolean ready;
        final int timing;

        TestInterstitial(boolean ready, int timing) {
            this.ready = ready;
            this.timing = timing;
        }

        @Override
        protected boolean isReady() {
            events.add("ad ready?");
            return ready;
        }

        @Override
        protected boolean canShow(Activity activity) {
            // Always true, so only readiness and timing vary across tests.
            return true;
        }

        @Override
        protected void load() {
        }

        @Override
        protected int getAdState() {
            return timing;
        }

        @Override
        protected boolean isLoaded() {
            return ready;
        }
    }

    private boolean showAd(TestInterstitial interstitial) {
        return interstitial.showAd(new Runnable() {
            @Override
            public void run() {
                events.add("action");
            }
        });
    }

    @Test
    public void beforeAndAfterShowRunTheActionOnceAroundTheAd() {
        TestInterstitial before = new TestInterstitial(true, ActionTiming.BEFORE_SHOW);
        assertTrue(showAd(before));
        before.handleClose();
        before.handleFinish();
        // BEFORE_SHOW runs the action ahead of the readiness check, and the later close and finish
        // add nothing; AFTER_SHOW below runs it after the check instead.
        assertEquals(asList("action", "ad ready?"), events);

        events.clear();
        TestInterstitial after = new TestInterstitial(true, ActionTiming.AFTER_SHOW);
        assertTrue(showAd(after));
        after.handleClose();
        after.handleFinish();
        assertEquals(asList("ad ready?", "action"), events);
    }

    @Test
    public void onCloseRunsTheActionWhenTheAdCloses() {
        TestInterstitial interstitial = new TestInterstitial(true, ActionTiming.ON_CLOSE);
        showAd(interstitial);
        // Under ON_CLOSE a finish alone does not run the action.
        interstitial.handleFinish();
        assertEquals(asList("ad ready?"), events);
        interstitial.handleClose();
        interstitial.handleClose();
        // The second close adds nothing: the action runs once.
        assertEquals(asList("ad ready?", "action"), events);
    }

    @Test
    public void onFinishRunsTheActionOnFinishOrCloseWhicheverComesFirst() {
        TestInterstitial finished = new TestInterstitial(true, ActionTiming.ON_FINISH);
        showAd(finished);
        assertEquals(asList("ad ready?"), events);
        finished.handleFinish();
        finished.handleClose();
        // The close after the finish does not run it again.
        assertEquals(asList("ad ready?", "action"), events);

        events.clear();
        TestInterstitial closed = new TestInterstitial(true, ActionTiming.ON_FINISH);
        showAd(closed);
        closed.handleClose();
        closed.handleFinish();
        // A close before any finish also runs it, and only once.
        assertEquals(asList("ad ready?", "action"), events);
    }

    @Test
    public void withNoAdReadyTheActionRunsAtOnce() {
        TestInterstitial interstitial = new TestInterstitial(false, ActionTiming.ON_CLOSE);
        // With no ad ready, showAd returns false and the action runs at once; the later close
        // finds nothing pending.
        assertFalse(showAd(interstitial));
        assertEquals(asList("ad ready?", "action"), events);
        interstitial.handleClose();
        assertEquals(asList("ad ready?", "action"), events);
    }
}
