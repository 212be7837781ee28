/*
 * Holds one billing outcome that cannot be changed; isSuccess is true only for code 0, so every
 * negative helper code and every non-zero store code counts as failure.
 */
package com.calvirex.hmlib.util;

/**
 * Outcome of a billing call: a store response code (0 is success) or one of IabHelper's own
 * negative codes, with a message.
 */

public class IabResult
{
    private static final String TAG = "IabResult";

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message)
    {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse()
    {
        return mResponse;
    }

    public boolean isSuccess()
    {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString()
    {
        // For example, a failed bind prints as "IabResult: Billing service unavailable on device
        // (response 3)".
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
