/*
 * An Activity that creates the library's helpers as a game would, passes activity results to the
 * store and destroys the store along with itself. The nested shadows replace the native callback
 * methods of HmStoreGoogle and HmAppLovinAds, so each call is added to sCalls as its name plus its
 * arguments, for example "BuyProductCallback[remove_ads, 0]", and printed. Await, BindBilling and
 * Connected set up the device's side or wait on it, for the tests and the example.
 */
package com.calvirex.hmlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game's part for the tests and the example: its Activity, and its native callbacks as
 * shadows that print and record each call; and helpers for the device's part.
 */
public class Game extends Activity
{
    /**
     * Static and shared by every test, so each test clears it before use; an entry is a name
     * followed by its argument list, and "ProductRequestCallback[]" is a call with no arguments.
     */
    public static final List<String> sCalls = new ArrayList<>();
    private HmStoreGoogle mStore;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        new HmLibHelper(this);
        new HmAppLovinAds(this);
        mStore = new HmStoreGoogle(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results from the purchase screen come back here and go to the store, which matches them
        // to its pending purchase.
        mStore.HandleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        // The store is torn down before the Activity's own onDestroy runs.
        mStore.Destroy();
        super.onDestroy();
    }

    // Runs the main looper until count native calls are in (5 s at most).
    public static void Await(int count) throws InterruptedException
    {
        // Each pass sleeps 10 ms and then runs pending main-looper tasks, so callbacks posted from
        // background threads are delivered; 500 passes cap the wait near 5 s. Because the
        // condition is checked after the body, Await(0) still runs one pass.
        int tries = 0;
        do
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (sCalls.size() < count && ++tries < 500);
    }

    public static void BindBilling(InAppBillingService play)
    {
        // After this, Robolectric answers a bindService for an Intent with this action and package
        // by connecting to play, so the library's billing setup reaches this in-memory service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(InAppBillingService.ACTION).setPackage(InAppBillingService.PACKAGE),
                new ComponentName(InAppBillingService.PACKAGE, "Billing"), play);
    }

    public static NetworkInfo Connected(int type)
    {
        // Returns a NetworkInfo in the CONNECTED state with the given type, subtype 0 and
        // available set to true.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    private static void Called(String name, Object... args)
    {
        // Arrays.asList prints the arguments as "[a, b]", so a call with no arguments records
        // "[]".
        sCalls.add(name + Arrays.asList(args));
        System.out.println("native " + sCalls.get(sCalls.size() - 1));
    }

    @Implements(HmStoreGoogle.class)
    public static class NativeStore
    {
        @Implementation
        protected static void BuyProductCallback(String id, int success)
        {
            Called("BuyProductCallback", id, success);
        }

        @Implementation
        protected static void ConsumeProductCallback(String id, boolean success)
        {
            Called("ConsumeProductCallback", id, success);
        }

        @Implementation
        protected static void ProductRequestCallback()
        {
            Called("ProductRequestCallback");
        }

        @Implementation
        protected static void RestoreProductCallback(String id)
        {
            Called("RestoreProductCallback", id);
        }
    }

    @Implements(HmAppLovinAds.class)
    public static class NativeAds
    {
        @Implementation
        protected static void CallInterstitialDoneCallback()
        {
            Called("CallInterstitialDoneCallback");
        }

        @Implementation
        protected static void CallInterstitialErrorCallback()
        {
            Called("CallInterstitialErrorCallback");
        }

        @Implementation
        protected static void CallVideoCancelledCallback()
        {
            Called("CallVideoCancelledCallback");
        }

        @Implementation
        protected static void CallVideoDoneCallback()
        {
            Called("CallVideoDoneCallback");
        }

        @Implementation
        protected static void CallVideoErrorCallback()
        {
            Called("CallVideoErrorCallback");
        }
    }
}
