/* Stand-in for AppLovin's ad SDK under its shrunk names (no ad network here): ad type, returned by a.d(). */
package com.applovin.c;

public interface h
{
}
