/*
 * Static facade over the helper classes. The constructor builds one each of HmUtils, HmAnalytics,
 * HmSocial, HmReachability and HmFile and stores them in static fields, and every static method
 * forwards to one of them. The constructor must run before any static call; otherwise the field is
 * null and the call throws NullPointerException. Constructing again replaces all five helpers with
 * new ones bound to the new activity.
 */
package com.calvirex.hmlib;

import android.app.Activity;
import android.content.Context;

/**
 * Library Helper
 */

@SuppressWarnings({"WeakerAccess", "unused", "SameParameterValue"})
public class HmLibHelper
{
    private static final String TAG = HmLibHelper.class.getSimpleName();
    private static HmAnalytics sHmAnalytics;
    private static HmFile sHmFile;
    private static HmReachability sHmReachability;
    private static HmSocial sHmSocial;
    private static HmUtils sHmUtils;

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private final Context mContext;

    public HmLibHelper(Activity activity)
    {
        // The application context outlives the activity, so the utility, reachability and file
        // helpers receive it rather than the activity; analytics and social helpers get the
        // activity itself.
        mContext = activity.getApplicationContext();
        sHmUtils = new HmUtils(mContext);
        // A new HmAnalytics resets its first-time flag, so after a new HmLibHelper, InitAnalytics
        // runs FlurryAgent.init again.
        sHmAnalytics = new HmAnalytics(activity);
        sHmSocial = new HmSocial(activity);
        sHmReachability = new HmReachability(mContext);
        sHmFile = new HmFile(mContext);
    }

    public static void CallGC()
    { sHmUtils.CallGC(); }

    public static boolean CanSendMessage()
    { return sHmSocial.CanSendMessage(); }

    // Returns 0 with no connection, 1 for mobile and 2 for Wi-Fi; mobile wins when both are
    // connected.
    public static int CheckReachability()
    { return sHmReachability.CheckReachability(); }

    // Ends the Flurry session opened by InitAnalytics.
    public static void CloseAnalytics()
    { sHmAnalytics.EndSession(); }

    public static void ComposeEmail(final String subject,
                                    final String body,
                                    final String emailTo,
                                    final String attachment,
                                    final String attachment_mime)
    { sHmSocial.ComposeEmail(subject, body, emailTo, attachment, attachment_mime); }

    public static void ComposeMessage(final String body)
    { sHmSocial.ComposeMessage(body); }

    public static String GenerateGUID()
    { return sHmUtils.GenerateGUID(); }

    public static String GetAdvertisingId()
    { return sHmUtils.GetAdvertisingId(); }

    public static long GetAvailMemory()
    { return sHmUtils.GetAvailMemory(); }

    public static String GetBuildString()
    { return sHmUtils.GetBuildString(); }

    public static String GetCountryCode()
    { return sHmUtils.GetCountryCode(); }

    public static String GetOSVersionString()
    { return sHmUtils.GetOSVersionString(); }

    public static String GetPackageName()
    { return sHmUtils.GetPackageName(); }

    public static String GetVersionString()
    { return sHmUtils.GetVersionString(); }

    // Initializes Flurry on the first call for each HmAnalytics instance and opens a session on
    // the UI thread on every call.
    public static void InitAnalytics(String appKey)
    { sHmAnalytics.StartSession(appKey); }

    public static boolean IsAppInstalled(String packageName)
    { return sHmUtils.IsAppInstalled(packageName); }

    public static boolean IsAudioAlreadyPlaying()
    { return sHmUtils.IsAudioAlreadyPlaying(); }

    public static void LogEvent(String key)
    { sHmAnalytics.LogEvent(key); }

    public static void LogEventWithParam(String key,
                                         String param,
                                         String val)
    { sHmAnalytics.LogEventWithParam(key, param, val); }

    public static void OpenURL(String url)
    { sHmSocial.OpenURL(url); }

    public static boolean PathExists(String dirpath)
    { return sHmFile.PathExists(dirpath); }

    public static boolean RemoveDir(String dirPath)
    { return sHmFile.RemoveDir(dirPath); }

    // Unlike RemoveDir, which deletes recursively through HmFile, this goes to HmUtils.
    public static boolean RemoveFile(String path)
    { return sHmUtils.RemoveFile(path); }

    public static void SendEmail(String subject,
                                 String body,
                                 String emails)
    { sHmSocial.SendEmail(subject, body, emails); }

    public static void SendFacebook(String body)
    { sHmSocial.SendFacebook(body); }

    public static void SendTwitter(String body)
    { sHmSocial.SendTwitter(body); }

    public static void Vibrate()
    { sHmUtils.Vibrate(); }
}
