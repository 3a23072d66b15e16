/*
 * Robolectric tests that drive PluginMgr through its activity lifecycle. They check, in order, the
 * messages it sends to Unity as "command,payload" strings.
 */
package com.alvelix.plugin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.Host;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginMgrTest {
    @Test
    public void lifecycleEventsReachUnity() {
        TestHost.start();
        // Starting the activity alone yields exactly one message, before any invoke.
        assertEquals(Arrays.asList("257,"), TestHost.sent());
        assertEquals("https://play.google.com/store/apps/details?id=com.puzzle.crack.word", TestHost.invoke(772, ""));
        TestHost.controller.pause().stop();
        TestHost.controller.restart().resume();
        TestHost.idle(0);
        // Pause and stop, then restart and resume, must add three messages in this order; the last
        // one repeats the start message.
        assertEquals(Arrays.asList("257,", "256,", "277,", "257,"), TestHost.sent());
    }

    @Test
    public void launchIntentLinkReachesUnity() throws Exception {
        Host.coldStart();
        UnityPlayer.sent.clear();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://x.example/p?variable=v2&type=01"));
        Robolectric.buildActivity(PluginMgr.class, link).setup();
        // The query parameters of the launch intent arrive as a JSON object, ahead of the start
        // message.
        assertEquals(Arrays.asList("5632,{\"type\":\"01\",\"variable\":\"v2\"}", "257,"), TestHost.sent());
    }
}
