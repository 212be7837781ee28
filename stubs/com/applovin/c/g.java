/* Stand-in for AppLovin's ad SDK under its shrunk names (no ad network here): ad size, returned by a.b(). */
package com.applovin.c;

public interface g
{
}
