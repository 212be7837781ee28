/*
 * Stand-in for AppLovin's ad SDK under its shrunk names (no ad network here): the SDK instance,
 * which serves blank ads. outcome, changed only by tests, picks what the next ad does: "" a full
 * view and a verified reward; "failed" a load failure with ERROR_CODE; "partial" a partial view;
 * "declined", "overQuota", "rejected" or "validationFailed" for the reward.
 */
package com.applovin.c;

import android.content.Context;

public class n
{
    public static final int ERROR_CODE = -1;
    public static String outcome = "";
    private static n sInstance;
    private static long sLastAdId;

    public static void b(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new n();
        }
    }

    public static n c(Context context)
    {
        return sInstance;
    }

    public static a newAd()
    {
        final long id = ++sLastAdId;
        return new a()
        {
            public long a()
            {
                return id;
            }

            public g b()
            {
                // Size and type are always null here, unlike ads served by AppLovin's SDK.
                return null;
            }

            public h d()
            {
                return null;
            }
        };
    }
}
