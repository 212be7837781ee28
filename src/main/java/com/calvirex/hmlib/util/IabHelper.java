/*
 * Talks to Google Play's In-app Billing v3 service over a bound interface. startSetup must come
 * first, and its listener must report success before the other calls, because they all use
 * mService, which is set only once the service connects. queryInventory pages through owned
 * purchases and can also fetch product details, keeping only purchases whose signature verifies.
 * queryInventoryAsync and consumeAsync run their work on a new thread and post the listener
 * callback to the main looper. launchPurchaseFlow stores a request code and listener;
 * handleActivityResult later matches the Activity result against them, verifies it and reports
 * once.
 */
package com.calvirex.hmlib.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play In-app Billing v3; a purchase whose signature fails the check is not handed on.
 */

public class IabHelper
{
    private static final String TAG = "IabHelper";

    /**
     * Codes 0 and 3 are store responses; the negative codes are this helper's own, kept negative
     * so they can be told apart from the store's codes.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Version 3 is passed to every service call, including the isBillingSupported check in setup.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Handler on the main looper; async listener callbacks are posted through it so they run on
     * the UI thread whatever thread did the work.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * These two fields hold the single pending purchase flow; a new launchPurchaseFlow overwrites
     * them, so only the latest flow's result is matched.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey)
    {
        // The application context outlives any Activity, so the service binding made here does not
        // keep the caller's Activity alive.
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        mServiceConn = new ServiceConnection()
        {
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                // The service went away; mService stays null until onServiceConnected runs again.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try
                {
                    // The support check's code becomes the setup result unchanged, so 0 means
                    // in-app items can be bought and any other value reaches the listener as the
                    // failure code.
                    response = mService.isBillingSupported(API_VERSION,
                            mContext.getPackageName(), ITEM_TYPE_INAPP);
                }
                catch (RemoteException e)
                {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(new IabResult(response, "Setup"));
            }
        };
        // The bind is explicit: the action names the billing service and setPackage limits the
        // bind to the Play Store package.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        // bindService returns false when nothing can be bound; the listener then gets code 3 at
        // once, and mServiceConn is cleared so that dispose does not unbind a connection that
        // never formed.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
        {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device"));
        }
    }

    public void dispose()
    {
        // The null check lets dispose run after a failed setup, or a second time, without calling
        // unbindService.
        if (mServiceConn != null)
        {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
    }

    // Blocks: call it off the UI thread.
    public Inventory queryInventory(boolean querySkuDetails, List moreItemSkus, List moreSubsSkus)
            throws IabException
    {
        Inventory inv = new Inventory();
        String packageName = mContext.getPackageName();
        try
        {
            // A null token asks for the first page; each page's INAPP_CONTINUATION_TOKEN asks for
            // the next, and the loop ends when that token is null or empty.
            String token = null;
            do
            {
                Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP,
                        token);
                // Any non-zero RESPONSE_CODE aborts the whole query with an IabException carrying
                // that code.
                checkResponse(owned, "Error querying owned items");
                List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The data and signature lists run in parallel: signature i covers purchase data
                // i.
                for (int i = 0; i < data.size(); ++i)
                {
                    // A purchase that fails verification is dropped without error and simply does
                    // not appear in the inventory.
                    if (verify(data.get(i), signatures.get(i)))
                    {
                        // Inventory keys purchases by SKU, so a later entry with the same SKU
                        // replaces an earlier one.
                        inv.addPurchase(new Purchase(data.get(i)));
                    }
                }
                token = owned.getString("INAPP_CONTINUATION_TOKEN");
            }
            while (!TextUtils.isEmpty(token));

            // Details are fetched only when asked for and when the item list is non-empty;
            // moreSubsSkus is never read.
            if (querySkuDetails && moreItemSkus != null && !moreItemSkus.isEmpty())
            {
                Bundle query = new Bundle();
                // The raw List is copied into an ArrayList<String> because putStringArrayList
                // takes only that type.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreItemSkus));
                Bundle details = mService.getSkuDetails(API_VERSION, packageName,
                        ITEM_TYPE_INAPP, query);
                checkResponse(details, "Error querying product details");
                for (String json : details.getStringArrayList("DETAILS_LIST"))
                {
                    inv.addSkuDetails(new SkuDetails(json));
                }
            }
        }
        catch (RemoteException e)
        {
            // A RemoteException becomes code -1001 and a JSON error in any purchase or detail
            // becomes -1002; either way the partly filled inventory is dropped.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception querying");
        }
        catch (JSONException e)
        {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Bad JSON querying inventory");
        }
        return inv;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List moreSkus,
                                    QueryInventoryFinishedListener listener)
    {
        // queryInventory blocks, so it runs on a new thread; moreSkus goes in as the item SKU
        // list, with no subscription list.
        new Thread(() ->
        {
            // The result starts as success and is replaced only by a thrown IabException, in which
            // case the Inventory handed to the listener is null.
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory queried");
            Inventory inv = null;
            try
            {
                inv = queryInventory(querySkuDetails, moreSkus, null);
            }
            catch (IabException e)
            {
                result = e.getResult();
            }
            // The values are copied into final locals so the posted lambda can capture them.
            IabResult finalResult = result;
            Inventory finalInv = inv;
            mMainHandler.post(() -> listener.onQueryInventoryFinished(finalResult, finalInv));
        }).start();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
    {
        IabResult failure;
        try
        {
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            checkResponse(buy, "Unable to buy " + sku);
            // On an OK response the bundle carries a PendingIntent for the store's purchase
            // screen.
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // The request code and listener are saved before the screen starts, so that
            // handleActivityResult can recognise the result when it comes back.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
            // On success the listener is not called here; it waits for handleActivityResult.
            return;
        }
        catch (IabException e)
        {
            failure = e.getResult();
        }
        catch (SendIntentException e)
        {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent");
        }
        catch (RemoteException e)
        {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception buying " + sku);
        }
        // Every failure reaches the listener at once with a null Purchase; for example, a non-zero
        // RESPONSE_CODE from getBuyIntent arrives as that same code.
        listener.onIabPurchaseFinished(failure, null);
    }

    // Returns whether the result belongs to the purchase flow that this helper started.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // A different request code, or no pending flow, returns false so the caller can handle the
        // result some other way.
        if (requestCode != mRequestCode || listener == null)
        {
            return false;
        }
        // The listener is cleared before reporting, so a repeated result for the same request code
        // returns false and each flow is reported only once.
        mPurchaseListener = null;

        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful");
        Purchase purchase = null;
        try
        {
            // The checks run in order and the first failing one sets the result: RESULT_CANCELED
            // gives -1005, any other non-OK code or null data gives -1006, a non-zero
            // RESPONSE_CODE gives that code, and a failed signature gives -1003.
            if (resultCode == Activity.RESULT_CANCELED)
            {
                throw new IabException(IABHELPER_USER_CANCELLED, "User cancelled");
            }
            if (resultCode != Activity.RESULT_OK || data == null)
            {
                throw new IabException(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown result");
            }
            // A missing RESPONSE_CODE extra counts as 0, that is, success.
            int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK)
            {
                throw new IabException(response, "Problem purchasing item");
            }
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            // A null purchase data or signature makes verify throw internally, which it catches
            // and reports as false, so such a result ends as -1003.
            if (!verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE")))
            {
                throw new IabException(IABHELPER_VERIFICATION_FAILED, "Signature check failed");
            }
            purchase = new Purchase(purchaseData);
        }
        catch (IabException e)
        {
            result = e.getResult();
        }
        catch (JSONException e)
        {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data");
        }
        // The listener always runs here, with a null Purchase on any failure.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
    {
        // consumePurchase blocks, so it runs on a new thread; its response code goes straight into
        // the result, where 0 means the item was consumed.
        new Thread(() ->
        {
            IabResult result;
            try
            {
                int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(),
                        purchase.getToken());
                result = new IabResult(response, "Consuming " + purchase.getSku());
            }
            catch (RemoteException e)
            {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception consuming");
            }
            IabResult finalResult = result;
            // The callback is posted to the main thread with the same Purchase object that was
            // passed in.
            mMainHandler.post(() -> listener.onConsumeFinished(purchase, finalResult));
        }).start();
    }

    private static void checkResponse(Bundle bundle, String message) throws IabException
    {
        // getInt returns 0 when RESPONSE_CODE is absent, so a bundle without that key passes as
        // OK.
        int response = bundle.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK)
        {
            throw new IabException(response, message);
        }
    }

    // SHA1withRSA check of the purchase data against the store's base64 X.509 public key.
    private boolean verify(String purchaseData, String signature)
    {
        try
        {
            // A new Signature and public key are built on every call; nothing is kept between
            // purchases.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // The signed bytes are the purchase JSON exactly as the store sent it, so the string
            // must reach this point without being reparsed or reformatted.
            sig.update(purchaseData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (GeneralSecurityException | RuntimeException e)
        {
            Log.e(TAG, "Signature check failed: " + e);
            return false;
        }
    }
}
