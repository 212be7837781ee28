/*
 * Robolectric tests of HmStoreGoogle, run against the stub billing service with Game.NativeStore
 * shadowed. setUp puts two priced products in the stub service, hands it to Game, builds the Game
 * activity and initialises the store with two products and KEY. Most tests then call Start, which
 * starts the IAP service and waits on Game. Outcomes are read from Game.sCalls, which holds
 * strings such as "BuyProductCallback[, 2]": a name and its arguments in brackets.
 */
package com.calvirex.hmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.android.vending.billing.InAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.NativeStore.class)
public class HmStoreGoogleTest
{
    // Not a key: no purchase passes the check.
    private static final String KEY = "the-store-public-key";

    private Application mApp;
    private InAppBillingService mPlay;
    private ActivityController<Game> mGame;

    @Before
    public void setUp()
    {
        // sCalls is static. Without this clear, calls from an earlier test would stay in the list
        // and break the exact-list assertions.
        Game.sCalls.clear();
        mApp = RuntimeEnvironment.getApplication();
        mPlay = new InAppBillingService(mApp);
        mPlay.addProduct("gems", "$0.99");
        mPlay.addProduct("noads", "$2.99");
        Game.BindBilling(mPlay);
        mGame = Robolectric.buildActivity(Game.class).setup();
        HmStoreGoogle.AddToProductList("gems", true);
        HmStoreGoogle.AddToProductList("noads", false);
        HmStoreGoogle.InitStore(KEY);
    }

    /**
     * productsAndPrices calls RequestProductList before this to show that nothing is answered
     * until the service is started.
     */
    private void Start() throws Exception
    {
        HmStoreGoogle.StartIAPService();
        Game.Await(0);
    }

    @Test
    public void storeStartAndDestroy() throws Exception
    {
        Start();
        assertTrue(HmStoreGoogle.IsStoreAvailable());
        assertTrue(HmStoreGoogle.CanMakePurchases());
        mGame.destroy();
        // destroy() leaves exactly one unbound connection: the billing service bound by Start.
        assertEquals(1, shadowOf(mApp).getUnboundServiceConnections().size());
    }

    @Test
    public void deviceWithoutBillingService() throws Exception
    {
        // Robolectric then makes bindService fail for the billing action, as on a device without
        // Play billing, so the store reports itself unavailable.
        shadowOf(mApp).declareActionUnbindable(InAppBillingService.ACTION);
        Start();
        assertFalse(HmStoreGoogle.IsStoreAvailable());
        assertFalse(HmStoreGoogle.CanMakePurchases());
    }

    @Test
    public void productsAndPrices() throws Exception
    {
        // Before Start, a request records no callback, even after awaiting.
        HmStoreGoogle.RequestProductList();
        Game.Await(0);
        assertTrue(Game.sCalls.isEmpty());
        Start();
        // The list is narrowed to noads, so the callback's argument list is empty. noads gets
        // "$2.99" from the stub, while gems, no longer requested, gives "0.00".
        HmStoreGoogle.ClearProductList();
        HmStoreGoogle.AddToProductList("noads", false);
        HmStoreGoogle.RequestProductList();
        Game.Await(1);
        assertEquals(List.of("ProductRequestCallback[]"), Game.sCalls);
        assertEquals("$2.99", HmStoreGoogle.GetItemPrice("noads"));
        assertEquals("0.00", HmStoreGoogle.GetItemPrice("gems"));
    }

    @Test
    public void purchaseCancelledOnThePurchaseScreen() throws Exception
    {
        Start();
        HmStoreGoogle.PurchaseItem("gems");
        // The stub's buy intent opened its own purchase screen, and its sku extra shows which item
        // is being bought.
        Intent screen = shadowOf(mGame.get()).getNextStartedActivityForResult().intent;
        assertEquals("gems", screen.getStringExtra("sku"));
        // Cancelling the screen gives an empty SKU with code 2.
        shadowOf(mGame.get()).receiveResult(screen, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("BuyProductCallback[, 2]"), Game.sCalls);
    }

    @Test
    public void purchaseFailingTheCheckOrAlreadyOwned() throws Exception
    {
        Start();
        // The returned developerPayload is this ANDROID_ID followed by the SKU, "a1b2gems", so the
        // outcome turns on the signature, which KEY never accepts; that gives an empty SKU with
        // code 3.
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        HmStoreGoogle.PurchaseItem("gems");
        Intent bought = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA",
                        "{\"productId\":\"gems\",\"developerPayload\":\"a1b2gems\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        shadowOf(mGame.get()).receiveResult(
                shadowOf(mGame.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, bought);
        // With both items owned, the stub's getBuyIntent answers 7. noads then reports its SKU
        // with code 4, while gems reports an empty SKU with code 3, as the failed check did.
        // Neither needs a screen answered or an await.
        mPlay.own("gems", "c2lnbmF0dXJl");
        mPlay.own("noads", "c2lnbmF0dXJl");
        HmStoreGoogle.PurchaseItem("noads");
        HmStoreGoogle.PurchaseItem("gems");
        assertEquals(List.of("BuyProductCallback[, 3]", "BuyProductCallback[noads, 4]",
                "BuyProductCallback[, 3]"), Game.sCalls);
    }

    @Test
    public void consumeNonConsumable() throws Exception
    {
        Start();
        // noads is not owned in the stub here, yet the expected callback reports true.
        HmStoreGoogle.ConsumeProduct("noads", false);
        assertEquals(List.of("ConsumeProductCallback[noads, true]"), Game.sCalls);
    }

    @Test
    public void nothingFailingTheCheckIsRestoredOrConsumed() throws Exception
    {
        Start();
        mPlay.own("gems", "c2lnbmF0dXJl");
        mPlay.own("noads", "c2lnbmF0dXJl");
        // Both owned purchases carry a signature that KEY never accepts, so neither restoring nor
        // the consumable check records any callback.
        HmStoreGoogle.RestoreAllPurchases();
        HmStoreGoogle.CheckForPurchasedConsumables();
        Game.Await(0);
        assertTrue(Game.sCalls.isEmpty());
    }
}
