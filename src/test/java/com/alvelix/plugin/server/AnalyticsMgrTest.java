/*
 * Robolectric tests of the analytics commands. 1024 takes JSON with a name and params and forwards
 * the event to the SDKAgent and AppEventsLogger recorders. 1026 tracks one Adjust event with the
 * given token. setUp empties all three static recorders, since they persist between tests.
 */
package com.alvelix.plugin.server;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.alvelix.plugin.TestHost;
import com.facebook.appevents.AppEventsLogger;
import com.yifants.sdk.SDKAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsMgrTest {
    @Before
    public void setUp() {
        TestHost.start();
        SDKAgent.trackedEvents.clear();
        AppEventsLogger.logged.clear();
        Adjust.tracked.clear();
    }

    @Test
    public void eventReachesAdSdkAndFacebookWithItsParams() {
        TestHost.invoke(1024, "{\"name\":\"level_up\",\"params\":{\"level\":\"3\",\"mode\":\"hard\"}}");
        assertEquals("[level_up {level=3, mode=hard}]", SDKAgent.trackedEvents.toString());
        assertEquals(1, AppEventsLogger.logged.size());
        assertEquals("level_up", AppEventsLogger.logged.get(0).name);
        Bundle params = AppEventsLogger.logged.get(0).params;
        // The string "3" arrives in the Bundle as the int 3, while "hard" stays a string.
        assertEquals(3, params.getInt("level"));
        assertEquals("hard", params.getString("mode"));
    }

    @Test
    public void badDataOrNoNamePostsNothing() {
        // Data that is not JSON and JSON without a name both post nothing anywhere.
        TestHost.invoke(1024, "level_up");
        TestHost.invoke(1024, "{\"params\":{\"level\":\"3\"}}");
        assertTrue(SDKAgent.trackedEvents.isEmpty());
        assertTrue(AppEventsLogger.logged.isEmpty());
    }

    @Test
    public void adjustGetsOneEventWithTheToken() {
        TestHost.invoke(1026, "abc123");
        assertEquals(1, Adjust.tracked.size());
        assertEquals("abc123", Adjust.tracked.get(0).token);
    }
}
