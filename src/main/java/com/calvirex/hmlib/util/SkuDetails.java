/*
 * Parses a product's JSON once and keeps its ID and its price string as the store formats it, for
 * example "$0.99".
 */
package com.calvirex.hmlib.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details from the store (JSON)
 */

public class SkuDetails
{
    private static final String TAG = "SkuDetails";

    private final String mSku;
    private final String mPrice;

    public SkuDetails(String json) throws JSONException
    {
        JSONObject o = new JSONObject(json);
        // Both fields are required; if either is absent, getString throws JSONException.
        mSku = o.getString("productId");
        mPrice = o.getString("price");
    }

    public String getSku()
    {
        return mSku;
    }

    public String getPrice()
    {
        return mPrice;
    }
}
