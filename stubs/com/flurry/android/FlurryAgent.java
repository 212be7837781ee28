/*
 * Stand-in for Flurry's analytics SDK (com.flurry.android.FlurryAgent): the served releases lack
 * the init and onStartSession forms that HmAnalytics calls, and analytics is a service that is not
 * rebuilt here. It logs through android.util.Log what it receives.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
    private static final String TAG = "FlurryAgent";

    /**
     * Every method here only logs, whereas Flurry records sessions and events for upload to its
     * service.
     */
    public static void init(Context context, String apiKey)
    {
        Log.i(TAG, "init " + apiKey);
    }

    public static void onStartSession(Context context, String apiKey)
    {
        Log.i(TAG, "onStartSession " + apiKey);
    }

    public static void onEndSession(Context context)
    {
        Log.i(TAG, "onEndSession");
    }

    public static void logEvent(String eventId)
    {
        Log.i(TAG, "logEvent " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters)
    {
        Log.i(TAG, "logEvent " + eventId + " " + parameters);
    }
}
