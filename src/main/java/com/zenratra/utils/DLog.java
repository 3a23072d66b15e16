/*
 * Logs under one fixed tag. d and e write whatever isDebug reports; isDebug only reports the tag's
 * loggable level.
 */
package com.zenratra.utils;

import android.util.Log;

public class DLog {
    private static final String TAG = "YiFans";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable e) {
        // String.valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
