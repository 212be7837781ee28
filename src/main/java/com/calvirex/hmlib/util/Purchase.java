/*
 * Parses one purchase's JSON once, in the constructor, and keeps the product ID, purchase token
 * and developer payload for later reads.
 */
package com.calvirex.hmlib.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, read from the store's purchase data (JSON)
 */

public class Purchase
{
    private static final String TAG = "Purchase";

    private final String mSku;
    private final String mToken;
    private final String mDeveloperPayload;

    public Purchase(String purchaseData) throws JSONException
    {
        JSONObject o = new JSONObject(purchaseData);
        // productId is required, and getString throws JSONException when it is absent; the token
        // and payload use optString, so a missing one becomes an empty string.
        mSku = o.getString("productId");
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku()
    {
        return mSku;
    }

    public String getToken()
    {
        return mToken;
    }

    public String getDeveloperPayload()
    {
        return mDeveloperPayload;
    }
}
