/*
 * Keeps the store's product details and verified purchases in two maps keyed by SKU. IabHelper
 * fills them through the package-private add methods, and callers read them by SKU.
 */
package com.calvirex.hmlib.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product details and owned purchases, by SKU
 */

public class Inventory
{
    private static final String TAG = "Inventory";

    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku)
    {
        // Returns null for a SKU that was never added; adding the same SKU again replaces the
        // stored entry.
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku)
    {
        return mPurchaseMap.get(sku);
    }

    public List<String> getAllOwnedSkus()
    {
        // Returns a new list in the map's iteration order, so changing it does not change the
        // inventory.
        return new ArrayList<>(mPurchaseMap.keySet());
    }

    void addSkuDetails(SkuDetails details)
    {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase)
    {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
