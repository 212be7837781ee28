/*
 * Reports network connectivity as an int code by asking ConnectivityManager for the Wi-Fi and
 * mobile network states.
 */
package com.calvirex.hmlib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reachability Test
 */

public class HmReachability
{
    private static final String TAG = "HmReachability";

    private final Context mContext;

    public HmReachability(Context c)
    {
        mContext = c;
    }

    public int CheckReachability()
    {
        int r = 0;
        ConnectivityManager conn =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Mobile is checked first, so with both connected the result is 1; Wi-Fi alone gives 2,
        // and neither gives 0. A null NetworkInfo counts as not connected.
        if ((mobileInfo != null) && mobileInfo.isConnected())
        {
            r = 1;
        }
        else if ((wifiInfo != null) && wifiInfo.isConnected())
        {
            r = 2;
        }

        return r;
    }
}
