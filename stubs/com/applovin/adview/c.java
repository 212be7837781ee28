/*
 * Stand-in for AppLovin's ad SDK under its shrunk names (no ad network here): the incentivised
 * interstitial, ready after a preload and used up when shown.
 */
package com.applovin.adview;

import android.app.Activity;

import com.applovin.c.a;
import com.applovin.c.n;

public class c
{
    private a mAd;

    public static c a(Activity activity)
    {
        return new c();
    }

    public boolean a()
    {
        return mAd != null;
    }

    /**
     * Loads synchronously and calls the listener before returning, whereas AppLovin's SDK loads
     * over the network and calls back later.
     */
    public void a(com.applovin.c.d listener)
    {
        if ("failed".equals(n.outcome))
        {
            listener.failedToReceiveAd(n.ERROR_CODE);
            return;
        }
        mAd = n.newAd();
        listener.adReceived(mAd);
    }

    public void a(Activity activity, com.applovin.c.e reward, com.applovin.c.j video,
                  com.applovin.c.c display)
    {
        a ad = mAd;
        if (ad == null)
        {
            return;
        }
        if ("declined".equals(n.outcome))
        {
            reward.userDeclinedToViewAd(ad);
            return;
        }
        mAd = null;
        boolean full = !"partial".equals(n.outcome);
        display.adDisplayed(ad);
        if (video != null)
        {
            video.videoPlaybackBegan(ad);
            video.videoPlaybackEnded(ad, full ? 100 : 50, full);
        }
        switch (n.outcome)
        {
            case "overQuota":
                reward.userOverQuota(ad, null);
                break;
            case "rejected":
                reward.userRewardRejected(ad, null);
                break;
            case "validationFailed":
                reward.validationRequestFailed(ad, n.ERROR_CODE);
                break;
            default:
                reward.userRewardVerified(ad, null);
        }
        display.adHidden(ad);
    }
}
