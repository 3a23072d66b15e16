// Plain stand-in for Adjust's SDK (not served here): the settings Adjust.onCreate keeps.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    OnDeeplinkResponseListener deeplinkListener;

    public AdjustConfig(Context context, String appToken, String environment) {
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
        deeplinkListener = listener;
    }
}
