// Plain stand-in for Adjust's SDK (not served here): an event token with its callback parameters.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    public final String token;
    public final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustEvent(String token) {
        this.token = token;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }
}
