/*
 * Wraps the Facebook app-event logger in a lazily created singleton. Callers log named events with
 * a Bundle of parameters against the application context in DexApplication.instance, and can turn
 * on SDK debug output for app events.
 */
package com.alvelix.plugin.customize.facebook;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.alvelix.plugin.context.DexApplication;

public class FBEventMgr {

    private static FBEventMgr instance = null;

    public static FBEventMgr getInstance() {
        if (instance == null) {
            instance = new FBEventMgr();
        }
        return instance;
    }

    public void logEvent(String eventName, Bundle params) {
        // A new logger is built on every call, because this class keeps no logger between events.
        AppEventsLogger logger = AppEventsLogger.newLogger(DexApplication.instance);
        logger.logEvent(eventName, params);
    }

    public void setIsDebugEnabled() {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }
}
