/*
 * Connects AppLovin interstitial and incentivized video ads to native code. Static entry points
 * forward to the instance stored by the most recent constructor call. Listeners on the ad objects
 * report outcomes back through the native Call*Callback methods. The constructor passes the
 * application context to n.b and n.c, builds mAdDialog with load, display and playback listeners,
 * then creates mIncentInterstitial and the reward listener that every incentivized showing reuses.
 */
package com.calvirex.hmlib;

import android.app.Activity;
import android.util.Log;

import com.applovin.adview.c;
import com.applovin.adview.d;
import com.applovin.adview.e;

import java.util.Map;

public class HmAppLovinAds
{
    private static final String TAG = "HmAppLovinAds";
    /**
     * Set by the constructor and dereferenced by every static entry point, so calling one of them
     * before construction throws NullPointerException.
     */
    static private HmAppLovinAds sHmAppLovinAds = null;
    /**
     * Implemented in native code; each listener in the constructor calls one of these to report an
     * outcome.
     */
    static public native void CallInterstitialDoneCallback();
    static public native void CallInterstitialErrorCallback();
    static public native void CallVideoCancelledCallback();
    static public native void CallVideoDoneCallback();
    static public native void CallVideoErrorCallback();

    @SuppressWarnings("unused")
    static public boolean HasInterstitialStarted()
    {
        return sHmAppLovinAds.Impl_HasInterstitialStarted();
    }

    private boolean Impl_HasInterstitialStarted()
    {
        return mInterstitialStarted;
    }

    @SuppressWarnings("unused")
    static public void IncentivizedVideoCache()
    {
        sHmAppLovinAds.Impl_IncentivizedVideoCache();
    }

    @SuppressWarnings("unused")
    static public boolean IncentivizedVideoIsReady()
    {
        return sHmAppLovinAds.Impl_IncentivizedVideoIsReady();
    }

    @SuppressWarnings("unused")
    static public void IncentivizedVideoShow()
    {
        sHmAppLovinAds.Impl_IncentivizedVideoShow();
    }

    private boolean Impl_IncentivizedVideoIsReady()
    {
        return mIncentInterstitial.a();
    }

    @SuppressWarnings("unused")
    static public void InterstitialCache()
    {
        sHmAppLovinAds.Impl_InterstitialCache();
    }

    private void Impl_InterstitialCache()
    {
    }

    @SuppressWarnings("unused")
    static public boolean InterstitialIsReady()
    {
        return sHmAppLovinAds.Impl_InterstitialIsReady();
    }

    @SuppressWarnings("unused")
    static public void InterstitialShow()
    {
        sHmAppLovinAds.Impl_InterstitialShow();
    }

    private boolean Impl_InterstitialIsReady()
    {
        return mAdDialog.b();
    }

    private void Impl_InterstitialShow()
    {
        // Cleared before showing so that HasInterstitialStarted reports true only after
        // adDisplayed fires for this showing.
        mInterstitialStarted = false;
        mAdDialog.a();
    }

    private final Activity baseActivity;
    private c mIncentInterstitial;
    private com.applovin.c.e mAdRewardListener;
    private e mAdDialog;
    /**
     * Package-private flag, set by the adDisplayed listener and cleared by Impl_InterstitialShow;
     * read through HasInterstitialStarted.
     */
    boolean mInterstitialStarted = false;

    public HmAppLovinAds(final Activity activity)
    {
        baseActivity = activity;
        // Stored before any ad object is built, so a later construction replaces the instance that
        // all static methods use.
        sHmAppLovinAds = this;

        com.applovin.c.n.b(baseActivity.getApplicationContext());
        mAdDialog = d.a(com.applovin.c.n.c(baseActivity.getApplicationContext()),
                        baseActivity);
        mAdDialog.a(new com.applovin.c.d()
        {
            @Override
            public void adReceived(com.applovin.c.a ad)
            {
            }

            @Override
            public void failedToReceiveAd(int errorCode)
            {
                Log.v(TAG, "failedToReceiveAd error: " + errorCode);
                // A failed interstitial load reaches native code as an interstitial error.
                CallInterstitialErrorCallback();
            }
        });
        mAdDialog.a(new com.applovin.c.c()
        {
            @Override
            public void adDisplayed(com.applovin.c.a ad)
            {
                mInterstitialStarted = true;
            }

            @Override
            public void adHidden(com.applovin.c.a ad)
            {
                // Hiding the interstitial is the only event that tells native code the
                // interstitial is done.
                CallInterstitialDoneCallback();
            }
        });
        // Interstitial video playback reports through the same video callbacks as the incentivized
        // flow, so native code also gets video done or cancelled for interstitial videos.
        mAdDialog.a(new com.applovin.c.j()
        {
            @Override
            public void videoPlaybackBegan(com.applovin.c.a ad)
            {
            }

            @Override
            public void videoPlaybackEnded(com.applovin.c.a ad,
                                           double percentViewed,
                                           boolean fullyWatched)
            {
                // Only a fully watched video counts as done, and percentViewed is not consulted;
                // for example, 0.9 viewed with fullyWatched false reports cancelled.
                if (fullyWatched)
                {
                    CallVideoDoneCallback();
                }
                else
                {
                    CallVideoCancelledCallback();
                }
            }
        });

        mIncentInterstitial = c.a(baseActivity);
        // Built once here and reused by every Impl_IncentivizedVideoShow. A verified reward
        // reports done and a declined view reports cancelled. Over-quota, rejected-reward and
        // failed-validation outcomes all report an error.
        mAdRewardListener = new com.applovin.c.e()
        {
            @Override
            public void userDeclinedToViewAd(com.applovin.c.a ad)
            {
                CallVideoCancelledCallback();
            }

            @Override
            public void userOverQuota(com.applovin.c.a ad,
                                      Map map)
            {
                CallVideoErrorCallback();
            }

            @Override
            public void userRewardRejected(com.applovin.c.a ad,
                                           Map map)
            {
                CallVideoErrorCallback();
            }

            @Override
            public void userRewardVerified(com.applovin.c.a ad,
                                           Map map)
            {
                CallVideoDoneCallback();
            }

            @Override
            public void validationRequestFailed(com.applovin.c.a ad,
                                                int errorCode)
            {
                CallVideoErrorCallback();
            }
        };
    }

    /**
     * Starts loading the next incentivized ad. Load failures are only logged and never sent to
     * native code, which learns about readiness only by polling IncentivizedVideoIsReady.
     */
    public void Impl_IncentivizedVideoCache()
    {
        mIncentInterstitial.a(new com.applovin.c.d()
        {
            @Override
            public void adReceived(com.applovin.c.a ad)
            {
            }

            @Override
            public void failedToReceiveAd(int errorCode)
            {
                Log.v(TAG, "failedToReceiveAd (IncentivizedVideo) error: " + errorCode);
            }
        });
    }

    public void Impl_IncentivizedVideoShow()
    {
        mIncentInterstitial.a(baseActivity,
                mAdRewardListener,
                null,
                new com.applovin.c.c()
                {
                    @Override
                    public void adDisplayed(com.applovin.c.a ad)
                    {
                    }

                    @Override
                    public void adHidden(com.applovin.c.a ad)
                    {
                        // Each time an incentivized ad is hidden, the next one starts caching, so
                        // a fresh load follows every showing.
                        Impl_IncentivizedVideoCache();
                    }
                });
    }
}
