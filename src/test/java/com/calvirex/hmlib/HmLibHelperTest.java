/*
 * Checks HmLibHelper's device, file, analytics and sharing entry points against Robolectric's
 * shadows of the system services. Each test sets some shadow state, makes the static call and
 * compares the result, or reads back the Intent that the call started from the Game Activity built
 * in setUp. The Intent checks fix the actions, extras, MIME types and package targeting that the
 * sharing calls produce.
 */
package com.calvirex.hmlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class HmLibHelperTest
{
    private Application mApp;
    private Game mGame;

    @Before
    public void setUp()
    {
        mApp = RuntimeEnvironment.getApplication();
        // setup() runs onCreate, so the helpers exist and have an Activity before any static
        // HmLibHelper call.
        mGame = Robolectric.buildActivity(Game.class).setup().get();
    }

    @Test
    public void appIdentity()
    {
        assertEquals("com.calvirex.hmlib", HmLibHelper.GetPackageName());
        assertEquals("1.0", HmLibHelper.GetVersionString());
        assertEquals("1", HmLibHelper.GetBuildString());
    }

    @Test
    public void deviceFacts()
    {
        // With the default locale set to France, GetCountryCode is expected to return the locale's
        // country, "FR".
        Locale.setDefault(Locale.FRANCE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456789L;
        // The shadow reports this MemoryInfo, and GetAvailMemory must return its availMem
        // unchanged.
        shadowOf(mApp.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        HmLibHelper.CallGC();
        assertEquals("15", HmLibHelper.GetOSVersionString());
        assertEquals("FR", HmLibHelper.GetCountryCode());
        assertEquals(123456789L, HmLibHelper.GetAvailMemory());
    }

    @Test
    public void identifiers()
    {
        String guid = HmLibHelper.GenerateGUID();
        // The GUID must survive a round trip through UUID.fromString, so it has to be in canonical
        // UUID form, and two calls must give different values.
        assertEquals(guid, UUID.fromString(guid).toString());
        assertNotEquals(guid, HmLibHelper.GenerateGUID());
        // No Play services here: the advertising ID falls back on ANDROID_ID.
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", HmLibHelper.GetAdvertisingId());
    }

    @Test
    public void reachability()
    {
        ShadowConnectivityManager connectivity =
                shadowOf(mApp.getSystemService(ConnectivityManager.class));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // With no network of either type, the result is 0.
        assertEquals(0, HmLibHelper.CheckReachability());
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                Game.Connected(ConnectivityManager.TYPE_WIFI));
        // With Wi-Fi alone connected, the result is 2.
        assertEquals(2, HmLibHelper.CheckReachability());
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                Game.Connected(ConnectivityManager.TYPE_MOBILE));
        // With both connected the result is 1, so mobile takes precedence over Wi-Fi.
        assertEquals(1, HmLibHelper.CheckReachability());
    }

    @Test
    public void files() throws Exception
    {
        File dir = new File(mApp.getFilesDir(), "saves/slot1");
        File file = new File(dir, "game.sav");
        // mkdirs creates both saves and saves/slot1 in one call.
        assertTrue(dir.mkdirs() && file.createNewFile());
        assertTrue(HmLibHelper.PathExists(dir.getPath()));
        // PathExists is true for a directory and false for a plain file.
        assertFalse(HmLibHelper.PathExists(file.getPath()));
        // createNewFile returns true only when the file did not exist, so this also proves that
        // RemoveFile deleted it.
        assertTrue(HmLibHelper.RemoveFile(file.getPath()) && file.createNewFile());
        // RemoveDir on saves has to delete slot1 and the file inside it, so the removal must be
        // recursive.
        assertTrue(HmLibHelper.RemoveDir(dir.getParent()));
        assertFalse(dir.getParentFile().exists());
    }

    @Test
    public void installedApp()
    {
        Install("com.example.other");
        assertTrue(HmLibHelper.IsAppInstalled("com.example.other"));
        assertFalse(HmLibHelper.IsAppInstalled("com.example.missing"));
    }

    @Test
    public void audioAndVibrate()
    {
        shadowOf(mApp.getSystemService(AudioManager.class)).setIsMusicActive(true);
        assertTrue(HmLibHelper.IsAudioAlreadyPlaying());
        HmLibHelper.Vibrate();
        ShadowVibrator vibrator = shadowOf(mApp.getSystemService(Vibrator.class));
        assertTrue(vibrator.isVibrating());
        // Vibrate is expected to run the vibrator for 300 ms.
        assertEquals(300, vibrator.getMilliseconds());
    }

    @Test
    public void analytics()
    {
        HmLibHelper.InitAnalytics("flurry-key");
        // Calling InitAnalytics twice logs init only once but onStartSession twice, so a repeat
        // call starts a session without initialising again.
        HmLibHelper.InitAnalytics("flurry-key");
        HmLibHelper.LogEvent("level_start");
        HmLibHelper.LogEventWithParam("level_end", "score", "42");
        HmLibHelper.CloseAnalytics();
        List<String> flurry = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
        {
            flurry.add(item.msg);
        }
        assertEquals(List.of("init flurry-key", "onStartSession flurry-key",
                "onStartSession flurry-key", "logEvent level_start",
                "logEvent level_end {score=42}", "onEndSession"), flurry);
    }

    @Test
    public void emailWithAndWithoutAttachment()
    {
        // A comma-separated address string must become a two-element EXTRA_EMAIL array.
        HmLibHelper.SendEmail("Hi", "Play with me", "a@example.com,b@example.com");
        Intent intent = Started();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertArrayEquals(new String[] {"a@example.com", "b@example.com"},
                intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play with me", intent.getStringExtra(Intent.EXTRA_TEXT));
        HmLibHelper.ComposeEmail("Shot", "Look", "a@example.com", "/sdcard/shot.png", "image/png");
        intent = Started();
        assertEquals("image/png", intent.getType());
        // The attachment path must arrive as a file Uri in EXTRA_STREAM.
        assertEquals(Uri.parse("file:///sdcard/shot.png"),
                intent.getParcelableExtra(Intent.EXTRA_STREAM));
        HmLibHelper.ComposeEmail("Shot", "Look", "a@example.com", "", "text/plain");
        // An empty path must leave out EXTRA_STREAM entirely.
        assertFalse(Started().hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void textMessage()
    {
        // The shadow matches on this Intent, so it must equal the Intent that CanSendMessage
        // resolves: ACTION_SENDTO with the smsto: Uri.
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        // With no handler registered, the result is false; registering one for exactly that Intent
        // makes it true.
        assertFalse(HmLibHelper.CanSendMessage());
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.sms";
        app.activityInfo.name = "Compose";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(sms, app);
        assertTrue(HmLibHelper.CanSendMessage());
        HmLibHelper.ComposeMessage("Beat my score");
        Intent intent = Started();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("smsto:", intent.getDataString());
        assertEquals("Beat my score", intent.getStringExtra("sms_body"));
    }

    @Test
    public void webPage()
    {
        HmLibHelper.OpenURL("https://example.com/game");
        Intent intent = Started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/game", intent.getDataString());
    }

    @Test
    public void socialPostAimedAtTheAppOnlyWhenInstalled()
    {
        HmLibHelper.SendTwitter("New high score");
        Intent intent = Started();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals("New high score", intent.getStringExtra(Intent.EXTRA_TEXT));
        // The package for SendTwitter is not installed in this test, so the Intent names no
        // package and any share target can take it.
        assertNull(intent.getPackage());
        Install("com.facebook.katana");
        HmLibHelper.SendFacebook("New high score");
        // Once the package is installed, the share Intent is aimed at it through setPackage.
        assertEquals("com.facebook.katana", Started().getPackage());
    }

    private void Install(String packageName)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers a minimal PackageInfo with the package manager shadow, which is enough for
        // getPackageInfo to find the package.
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    private Intent Started()
    {
        // Takes the next Intent started from the Game Activity off the shadow's queue, or null if
        // none was started.
        return shadowOf(mGame).getNextStartedActivity();
    }
}
