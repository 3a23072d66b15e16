package com.alvelix.plugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginMgrTest {
    @Test
    public void lifecycleEventsReachUnity() {
        TestHost.start();
        assertEquals(Arrays.asList("257,"), TestHost.sent());
        assertEquals("https://play.google.com/store/apps/details?id=com.puzzle.crack.word", TestHost.invoke(772, ""));
        TestHost.controller.pause().stop();
        TestHost.controller.restart().resume();
        TestHost.idle(0);
        assertEquals(Arrays.asList("257,", "256,", "277,", "257,"), TestHost.sent());
    }
}
