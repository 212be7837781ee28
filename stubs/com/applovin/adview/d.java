/* Stand-in for AppLovin's ad SDK under its shrunk names (no ad network here): makes interstitial dialogs. */
package com.applovin.adview;

import android.app.Activity;

public class d
{
    public static e a(com.applovin.c.n sdk, Activity activity)
    {
        // Ignores both arguments, which AppLovin's factory uses to build its dialog.
        return new e();
    }
}
