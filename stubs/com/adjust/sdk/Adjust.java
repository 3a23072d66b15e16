// Plain stand-in for Adjust's SDK (not served here): records tracked events; a deferred deep link reaches
// the config's listener only when the host hands one in (deliverDeeplink).
package com.adjust.sdk;

import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    public static final List<AdjustEvent> tracked = new CopyOnWriteArrayList<>();
    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        tracked.add(event);
        if (UnityPlayer.echo) {
            System.out.println("adjust> " + event.token + " " + event.callbackParameters);
        }
    }

    public static void deliverDeeplink(Uri uri) {
        if (config != null && config.deeplinkListener != null) {
            config.deeplinkListener.launchReceivedDeeplink(uri);
        }
    }
}
