/*
 * Robolectric tests of how SavedActivity handles interstitials, depending on
 * StatusSaverApplication.adNetwork. The first test puts an InMobiInterstitial with a recording
 * listener into the activity after create, then checks that the first resume reaches no listener
 * method and the second one reports a display failure, then a load failure. The second test
 * selects LEADBOLT and checks that the interstitial field is still null after a pause and resume.
 */
package com.renrira.statussaverforwhatsapp;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Records what the interstitial tells its listener. */
    static class Recorder implements InMobiInterstitial.InterstitialAdListener2 {
        /**
         * Calls are kept in arrival order, so the assertions check order as well as content.
         */
        final List<String> calls = new ArrayList<>();

        public void onAdLoadSucceeded(InMobiInterstitial ad) { calls.add("loaded"); }
        public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) { calls.add("load failed"); }
        public void onAdReceived(InMobiInterstitial ad) { calls.add("received"); }
        public void onAdDisplayFailed(InMobiInterstitial ad) { calls.add("display failed"); }
        public void onAdWillDisplay(InMobiInterstitial ad) { calls.add("will display"); }
        public void onAdDisplayed(InMobiInterstitial ad) { calls.add("displayed"); }
        public void onAdDismissed(InMobiInterstitial ad) { calls.add("dismissed"); }
        public void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params) { calls.add("interaction"); }
        public void onUserLeftApplication(InMobiInterstitial ad) { calls.add("left"); }
        public void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards) { calls.add("reward"); }
    }

    @After
    public void restoreSettings() {
        // adNetwork is static and outlives a test, so it is put back after each one.
        StatusSaverApplication.adNetwork = "INMOBI";
    }

    @Test
    public void interstitialIsShownThenReloadedOnTheSecondResumeOnly() {
        ActivityController<SavedActivity> controller = Robolectric.buildActivity(SavedActivity.class).create();
        Recorder recorder = new Recorder();
        // Assigned after create but before start and resume, so the resumes act on this recorded
        // instance.
        controller.get().interstitialAd = new InMobiInterstitial(controller.get(), 1535408529944L, recorder);

        controller.start().resume();
        assertTrue(recorder.calls.isEmpty());

        controller.pause().resume();
        // Exact list equality: the display failure must come before the load failure, with nothing
        // else reported.
        assertEquals(asList("display failed", "load failed"), recorder.calls);
    }

    @Test
    public void leadboltNetworkGoesThroughTheBundledFacade() {
        StatusSaverApplication.adNetwork = "LEADBOLT";
        // setup runs create, start and resume, so the pause and resume that follow make the second
        // resume.
        ActivityController<SavedActivity> controller = Robolectric.buildActivity(SavedActivity.class).setup();
        controller.pause().resume();
        assertNull(controller.get().interstitialAd);
    }
}
