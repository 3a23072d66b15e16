// Plain stand-in for the Facebook SDK's settings: keeps the debug flag and the logging behaviours turned on.
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public class FacebookSdk {
    public static boolean debugEnabled;
    public static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
