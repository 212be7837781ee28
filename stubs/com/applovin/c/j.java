/* Stand-in for AppLovin's ad SDK under its shrunk names (no ad network here): video playback listener. */
package com.applovin.c;

public interface j
{
    void videoPlaybackBegan(a ad);

    void videoPlaybackEnded(a ad, double percentViewed, boolean fullyWatched);
}
