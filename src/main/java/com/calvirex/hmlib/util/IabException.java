/*
 * An exception that the blocking billing calls throw; it carries the response code and message as
 * an IabResult, which callers read back through getResult.
 */
package com.calvirex.hmlib.util;

/**
 * Thrown by IabHelper's blocking calls; carries the failed IabResult.
 */

public class IabException extends Exception
{
    private static final String TAG = "IabException";

    private final IabResult mResult;

    public IabException(int response, String message)
    {
        super(message);
        mResult = new IabResult(response, message);
    }

    public IabResult getResult()
    {
        return mResult;
    }
}
