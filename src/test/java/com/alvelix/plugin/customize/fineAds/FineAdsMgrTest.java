package com.alvelix.plugin.customize.fineAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.alvelix.plugin.TestHost;
import com.alvelix.plugin.utility.Utility;
import com.unity3d.player.UnityPlayer;
import com.yifants.sdk.SDKAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FineAdsMgrTest {

    @Before
    public void setUp() {
        TestHost.start();
    }

    private static void loadAds() {
        TestHost.idle(1000);
        UnityPlayer.sent.clear();
    }

    @Test
    public void videoPlayedThroughSucceedsAndClosedEarlyCancels() {
        loadAds();
        assertEquals("true", TestHost.invoke(1283, "nd_hint"));
        TestHost.invoke(1284, "nd_hint");
        TestHost.idle(4000);
        assertEquals(Arrays.asList("273,", "274,", "1284,success", "274,"), TestHost.sent());

        UnityPlayer.sent.clear();
        assertEquals("true", TestHost.invoke(1283, "nd_hint"));
        TestHost.invoke(1284, "nd_hint");
        SDKAgent.closeAd();
        TestHost.idle(4000);
        assertEquals(Arrays.asList("273,", "274,", "1284,cancel"), TestHost.sent());
    }

    @Test
    public void shownAdSendsOneLtvEventWithItsFields() {
        loadAds();
        int before = Adjust.tracked.size();
        long now = System.currentTimeMillis() / 1000;
        TestHost.invoke(1282, "nd_pass");
        assertEquals(Arrays.asList("273,", "1282,success"), TestHost.sent());
        assertEquals(before + 1, Adjust.tracked.size());

        AdjustEvent event = Adjust.tracked.get(before);
        assertEquals(Utility.getInfoString("PRODUCT_AJ_LTV"), event.token);
        assertEquals("interstitial", event.callbackParameters.get("ad_adtype"));
        assertEquals("nd_pass", event.callbackParameters.get("ad_page"));
        assertEquals(SDKAgent.NETWORK, event.callbackParameters.get("ad_adnet"));
        assertTrue(event.callbackParameters.get("ad_pid").startsWith("interstitial_"));
        assertEquals("1", event.callbackParameters.get("ad_event"));
        assertTrue(Long.parseLong(event.callbackParameters.get("ad_date")) - now < 5);
    }

    @Test
    public void networkTimeArrivesThenOfflineSecondsAfterBackground() throws Exception {
        assertEquals("", TestHost.invoke(790, ""));
        TestHost.idle(1000);
        String fetched = null;
        for (String msg : TestHost.sent()) {
            if (fetched == null && msg.startsWith("261,")) {
                fetched = msg.substring(4);
            }
        }
        JSONObject time = new JSONObject(fetched);
        assertEquals(-1, time.getLong("offlineTime"));
        assertTrue(Math.abs(time.getLong("localTime") - System.currentTimeMillis() / 1000) < 5);
        long utc = time.getLong("utcTime");
        assertEquals(String.valueOf(utc), TestHost.invoke(790, ""));

        UnityPlayer.sent.clear();
        TestHost.controller.pause().stop();
        TestHost.idle(60000);
        TestHost.controller.restart().resume();
        TestHost.idle(0);
        assertTrue(TestHost.sent().contains("260,60"));
        assertEquals(String.valueOf(utc + 60), TestHost.invoke(790, ""));
    }
}
