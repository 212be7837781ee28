/* Stand-in for AppLovin's ad SDK under its shrunk names (no ad network here): ad display listener. */
package com.applovin.c;

public interface c
{
    void adDisplayed(a ad);

    void adHidden(a ad);
}
