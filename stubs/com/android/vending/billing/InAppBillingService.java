/*
 * Stand-in for Google Play's billing service (In-app Billing v3), not rebuilt here: a catalogue
 * of products and prices, as the game's maker sets them, that owns nothing and signs nothing. Its
 * buy intent opens its purchase screen, which the user answers. Only a test's own() call marks an
 * item owned, with the signature that the test gives.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub
{
    public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    private final Context mContext;
    private final Map<String, String> mPrices = new LinkedHashMap<>();
    // SKU -> purchase data and its signature
    private final Map<String, String[]> mOwned = new LinkedHashMap<>();

    public InAppBillingService(Context context)
    {
        mContext = context;
    }

    public void addProduct(String sku, String price)
    {
        mPrices.put(sku, price);
    }

    public void own(String sku, String signature)
    {
        String data = new JSONObject(Map.of("productId", sku, "purchaseToken", "token-" + sku,
                "developerPayload", "")).toString();
        mOwned.put(sku, new String[] {data, signature});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
        // Any type but inapp gets 3 here, so subs is never supported, unlike Play's v3 service;
        // packageName is ignored.
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
        {
            if (mPrices.containsKey(sku))
            {
                details.add(new JSONObject(Map.of("productId", sku, "price",
                        mPrices.get(sku))).toString());
            }
        }
        Bundle out = new Bundle();
        out.putInt("RESPONSE_CODE", 0);
        out.putStringArrayList("DETAILS_LIST", details);
        return out;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload)
    {
        int response = !mPrices.containsKey(sku) ? 4 : mOwned.containsKey(sku) ? 7 : 0;
        Bundle out = new Bundle();
        out.putInt("RESPONSE_CODE", response);
        if (response == 0)
        {
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE)
                    .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
            out.putParcelable("BUY_INTENT",
                    PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        }
        return out;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
                               String continuationToken)
    {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : mOwned.values())
        {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle out = new Bundle();
        out.putInt("RESPONSE_CODE", 0);
        out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        // Ignores type and continuationToken and returns everything in one page. Play also returns
        // INAPP_PURCHASE_ITEM_LIST and a continuation token, which this stub omits.
        out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return out;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        // Tokens are "token-" and the SKU; 8 is item not owned.
        boolean owned = purchaseToken.startsWith("token-")
                && mOwned.remove(purchaseToken.substring(6)) != null;
        return owned ? 0 : 8;
    }
}
