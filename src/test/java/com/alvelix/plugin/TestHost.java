package com.alvelix.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.Host;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts PluginMgr as Unity would and reads what reaches Unity. */
public class TestHost {
    public static ActivityController<PluginMgr> controller;

    public static PluginMgr start() {
        try { // each test starts from a fresh app, as a cold start would
            Host.coldStart();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Host.prepareDevice(RuntimeEnvironment.getApplication());
        UnityPlayer.sent.clear();
        controller = Robolectric.buildActivity(PluginMgr.class).setup();
        return controller.get();
    }

    public static String invoke(int cmdID, String data) {
        String result = controller.get().invoke(cmdID, data);
        idle(0);
        return result;
    }

    /** Runs the main looper, lets background threads finish, and moves the clock by ms. */
    public static void idle(long ms) {
        try {
            Host.settle();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (ms > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }
    }

    public static List<String> sent() {
        return new ArrayList<>(UnityPlayer.sent);
    }
}
