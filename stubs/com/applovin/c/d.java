/* Stand-in for AppLovin's ad SDK under its shrunk names (no ad network here): ad load listener. */
package com.applovin.c;

public interface d
{
    void adReceived(a ad);

    void failedToReceiveAd(int errorCode);
}
