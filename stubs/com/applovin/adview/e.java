/*
 * Stand-in for AppLovin's ad SDK under its shrunk names (no ad network here): the interstitial
 * dialog. The SDK preloads interstitials, so an ad is ready unless loading fails.
 */
package com.applovin.adview;

import com.applovin.c.a;
import com.applovin.c.n;

public class e
{
    private com.applovin.c.d mLoadListener;
    private com.applovin.c.c mDisplayListener;
    private com.applovin.c.j mVideoListener;

    public void a(com.applovin.c.d listener)
    {
        mLoadListener = listener;
    }

    public void a(com.applovin.c.c listener)
    {
        mDisplayListener = listener;
    }

    public void a(com.applovin.c.j listener)
    {
        mVideoListener = listener;
    }

    public boolean b()
    {
        return !"failed".equals(n.outcome);
    }

    /**
     * Fires every callback synchronously in one call, so all three listeners must be set first;
     * AppLovin delivers them asynchronously.
     */
    public void a()
    {
        if (!b())
        {
            mLoadListener.failedToReceiveAd(n.ERROR_CODE);
            return;
        }
        a ad = n.newAd();
        boolean full = !"partial".equals(n.outcome);
        mLoadListener.adReceived(ad);
        mDisplayListener.adDisplayed(ad);
        mVideoListener.videoPlaybackBegan(ad);
        mVideoListener.videoPlaybackEnded(ad, full ? 100 : 50, full);
        mDisplayListener.adHidden(ad);
    }
}
