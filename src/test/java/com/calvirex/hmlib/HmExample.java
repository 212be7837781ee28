/*
 * Runs every entry point once against a simulated device and prints each result, with Game doing
 * the game's part. The ANDROID_ID, network state and in-memory billing service are set before the
 * Game Activity is built and its helpers are created. The calls then cover device facts, files,
 * analytics, sharing, ads and finally the store, whose asynchronous steps are awaited with
 * Game.Await before their results are read.
 */
package com.calvirex.hmlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The library's example, not a test: it does the game's part and calls every entry point,
 * printing what comes back. Run it with: mvn -q test -Dtest=HmExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Game.NativeStore.class, Game.NativeAds.class})
public class HmExample
{
    // Shadow of the running Game Activity; Started and the purchase step read the Intents the
    // library launched from it.
    private ShadowActivity mGame;

    @Test
    public void run() throws Exception
    {
        // The device's part: an ANDROID_ID, Wi-Fi, and Play's billing service with two products.
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9e3f1a");
        ShadowConnectivityManager network =
                shadowOf(app.getSystemService(ConnectivityManager.class));
        // Mobile is absent and Wi-Fi is connected; HmLibHelperTest shows that this case makes
        // CheckReachability return 2.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                Game.Connected(ConnectivityManager.TYPE_WIFI));
        // An in-memory billing service with two products and their prices, bound through
        // Game.BindBilling so the store's setup connects to it.
        InAppBillingService play = new InAppBillingService(app);
        play.addProduct("coins_100", "$0.99");
        play.addProduct("remove_ads", "$2.99");
        Game.BindBilling(play);
        ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
        mGame = shadowOf(game.get());

        // What native code calls, one by one
        Print("GetPackageName", HmLibHelper.GetPackageName());
        Print("GetBuildString", HmLibHelper.GetBuildString());
        Print("GetOSVersionString", HmLibHelper.GetOSVersionString());
        Print("GetAdvertisingId", HmLibHelper.GetAdvertisingId());
        Print("CheckReachability", HmLibHelper.CheckReachability());
        Print("PathExists", HmLibHelper.PathExists(app.getFilesDir().getPath()));
        Print("RemoveDir", HmLibHelper.RemoveDir(app.getCacheDir().getPath()));
        Print("IsAppInstalled", HmLibHelper.IsAppInstalled("com.facebook.katana"));
        HmLibHelper.Vibrate();
        Print("IsAudioAlreadyPlaying", HmLibHelper.IsAudioAlreadyPlaying());
        HmLibHelper.InitAnalytics("flurry-app-key");
        HmLibHelper.LogEventWithParam("level_end", "score", "42");
        // Collects the messages logged under the FlurryAgent tag, to show what the analytics calls
        // produced.
        Print("Flurry got", ShadowLog.getLogsForTag("FlurryAgent").stream().map(i -> i.msg).toList());
        // An empty attachment path sends the email without an EXTRA_STREAM extra.
        HmLibHelper.ComposeEmail("Score", "I scored 42", "friend@example.com", "", "text/plain");
        // Started takes the next started Intent from the queue, so each Print shows the Intent
        // from the call just before it.
        Print("ComposeEmail", Started());
        Print("CanSendMessage", HmLibHelper.CanSendMessage());
        HmLibHelper.ComposeMessage("I scored 42");
        Print("ComposeMessage", Started());
        HmLibHelper.OpenURL("https://example.com/game");
        Print("OpenURL", Started());
        HmLibHelper.SendFacebook("I scored 42");
        Print("SendFacebook", Started());

        HmAppLovinAds.InterstitialCache();
        Print("InterstitialIsReady", HmAppLovinAds.InterstitialIsReady());
        HmAppLovinAds.InterstitialShow();
        Print("HasInterstitialStarted", HmAppLovinAds.HasInterstitialStarted());
        HmAppLovinAds.IncentivizedVideoCache();
        Print("IncentivizedVideoIsReady", HmAppLovinAds.IncentivizedVideoIsReady());
        HmAppLovinAds.IncentivizedVideoShow();

        // The store key is the game's own; this one is none, so no purchase passes its check.
        HmStoreGoogle.InitStore("the-game's-store-key");
        HmStoreGoogle.StartIAPService();
        // Await(0) still runs the main looper once before the availability checks read the store.
        Game.Await(0);
        Print("IsStoreAvailable", HmStoreGoogle.IsStoreAvailable());
        Print("CanMakePurchases", HmStoreGoogle.CanMakePurchases());
        HmStoreGoogle.ClearProductList();
        HmStoreGoogle.AddToProductList("coins_100", true);
        HmStoreGoogle.AddToProductList("remove_ads", false);
        HmStoreGoogle.RequestProductList();
        // Waits for one native call beyond those already recorded, up to about 5 s.
        Game.Await(Game.sCalls.size() + 1);
        Print("GetItemPrice coins_100", HmStoreGoogle.GetItemPrice("coins_100"));
        HmStoreGoogle.PurchaseItem("remove_ads");
        // The purchase screen is started for a result, so it is read from the for-result queue
        // rather than through Started.
        ShadowActivity.IntentForResult screen = mGame.getNextStartedActivityForResult();
        Print("PurchaseItem", screen.intent);
        // The user backs out of the purchase screen.
        mGame.receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        HmStoreGoogle.ConsumeProduct("remove_ads", false);
        HmStoreGoogle.CheckForPurchasedConsumables();
        HmStoreGoogle.RestoreAllPurchases();
        // Destroying the controller runs Game.onDestroy, which calls the store's Destroy.
        game.destroy();
    }

    private Intent Started()
    {
        return mGame.getNextStartedActivity();
    }

    private static void Print(String call, Object result)
    {
        // Intents print in their URI form through toUri(0); any other result prints through string
        // concatenation.
        System.out.println(call + " -> " + (result instanceof Intent
                ? ((Intent) result).toUri(0) : result));
    }
}
