// Plain stand-in for the maker's ad SDK (not served): the ad callbacks SDKAgent hands to the registered listener.
package com.yifants.sdk;

import com.yifants.ads.model.AdBase;

public interface AdListener {
    void onAdShow(AdBase adBase);

    void onAdError(AdBase adBase, String error, Exception e);

    void onAdClosed(AdBase adBase);

    void onRewarded(AdBase adBase);

    void onAdLoadSucceeded(AdBase adBase);

    void onAdNoFound(AdBase adBase);
}
