/*
 * Each log call checks whether the app is debuggable, using the context from init or, before init,
 * the application instance.
 */
package com.alvelix.plugin.utility;

import android.app.Activity;
import android.content.Context;

import com.alvelix.plugin.context.DexApplication;

/**
 * Debug-only logs: written only when the app is debuggable (see Utility.isDebug).
 */
public class DebugUtils {
    private static DebugUtils instance;

    public static DebugUtils getInstance() {
        if (instance == null) {
            instance = new DebugUtils();
        }
        return instance;
    }

    private Context context;

    public void init(Activity activity) {
        // The application context is kept rather than the activity itself.
        context = activity.getApplicationContext();
    }

    public void Log(String tag, String msg) {
        if (Utility.isDebug(context != null ? context : DexApplication.instance)) {
            android.util.Log.d(tag, msg);
        }
    }
}
