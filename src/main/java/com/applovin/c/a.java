/*
 * Interface for the ad objects handed to the listener callbacks in HmAppLovinAds.
 */
package com.applovin.c;

public interface a
{
    long a();

    g b();

    h d();
}
