/* Stand-in for AppLovin's ad SDK under its shrunk names (no ad network here): reward listener. */
package com.applovin.c;

import java.util.Map;

public interface e
{
    void userDeclinedToViewAd(a ad);

    void userOverQuota(a ad, Map map);

    void userRewardRejected(a ad, Map map);

    void userRewardVerified(a ad, Map map);

    void validationRequestFailed(a ad, int errorCode);
}
