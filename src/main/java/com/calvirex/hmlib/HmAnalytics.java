/*
 * Wraps Flurry analytics for one activity, sending every call through the application context
 * taken in the constructor. StartSession runs FlurryAgent.init only on its first call for this
 * instance, then opens a session on the UI thread each time it is called. LogEvent and
 * LogEventWithParam record events, and EndSession closes the session.
 */
package com.calvirex.hmlib;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics collection API
 */

public class HmAnalytics
{
    private static final String TAG = "HmAnalytics";

    /**
     * Guards FlurryAgent.init so repeated StartSession calls on one instance initialize only once;
     * a newly built instance starts true again.
     */
    private Boolean m_bFirstTime = true;
    final Context mContext;
    private final Activity mActivity;

    public HmAnalytics(Activity activity)
    {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
    }

    public void EndSession()
    {
        FlurryAgent.onEndSession(mContext);
    }

    public void LogEvent(String key)
    {
        FlurryAgent.logEvent(key);
    }

    public void LogEventWithParam(String key, String param, String value)
    {
        // Builds a one-entry map, so each call sends exactly one parameter with the event.
        Map<String, String> params = new HashMap<>();
        params.put(param, value);
        FlurryAgent.logEvent(key, params);
    }

    public void StartSession(final String appKey)
    {
        if (m_bFirstTime)
        {
            FlurryAgent.init(mContext, appKey);
            m_bFirstTime = false;
        }
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                FlurryAgent.onStartSession(mContext, appKey);
            }
        });
    }
}
