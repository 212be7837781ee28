/*
 * Checks which native ad callbacks HmAppLovinAds fires for each interstitial and rewarded-video
 * outcome; Game.NativeAds records them in Game.sCalls in order. Each test sets n.outcome before a
 * show call and compares the exact list of recorded callbacks, so both the order and the count
 * matter.
 */
package com.calvirex.hmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.c.n;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.NativeAds.class)
public class HmAppLovinAdsTest
{
    @Before
    public void setUp()
    {
        // Static state is reset before every test, and a new Game Activity creates the ads helper
        // again.
        n.outcome = "";
        Game.sCalls.clear();
        Robolectric.buildActivity(Game.class).setup();
    }

    @Test
    public void interstitial()
    {
        HmAppLovinAds.InterstitialCache();
        assertTrue(HmAppLovinAds.InterstitialIsReady());
        HmAppLovinAds.InterstitialShow();
        assertTrue(HmAppLovinAds.HasInterstitialStarted());
        // A full interstitial view must report the video as done first, then the interstitial as
        // done.
        assertEquals(List.of("CallVideoDoneCallback[]", "CallInterstitialDoneCallback[]"),
                Game.sCalls);
    }

    @Test
    public void interstitialPartialViewAndLoadFailure()
    {
        n.outcome = "partial";
        HmAppLovinAds.InterstitialShow();
        n.outcome = "failed";
        HmAppLovinAds.InterstitialShow();
        assertFalse(HmAppLovinAds.HasInterstitialStarted());
        // A partial view reports cancelled and then done; a load failure reports only the error
        // and leaves HasInterstitialStarted false.
        assertEquals(List.of("CallVideoCancelledCallback[]", "CallInterstitialDoneCallback[]",
                "CallInterstitialErrorCallback[]"), Game.sCalls);
    }

    @Test
    public void rewardedVideoCachedAgainAfterItHides()
    {
        assertFalse(HmAppLovinAds.IncentivizedVideoIsReady());
        HmAppLovinAds.IncentivizedVideoCache();
        assertTrue(HmAppLovinAds.IncentivizedVideoIsReady());
        HmAppLovinAds.IncentivizedVideoShow();
        assertEquals(List.of("CallVideoDoneCallback[]"), Game.sCalls);
        // The video is ready again right after the show, with no second IncentivizedVideoCache
        // call.
        assertTrue(HmAppLovinAds.IncentivizedVideoIsReady());
    }

    @Test
    public void rewardedVideoDeclinedAndRejected()
    {
        HmAppLovinAds.IncentivizedVideoCache();
        n.outcome = "declined";
        HmAppLovinAds.IncentivizedVideoShow();
        n.outcome = "rejected";
        HmAppLovinAds.IncentivizedVideoShow();
        // A declined video reports cancelled and a rejected one reports an error, one callback
        // each.
        assertEquals(List.of("CallVideoCancelledCallback[]", "CallVideoErrorCallback[]"),
                Game.sCalls);
    }
}
