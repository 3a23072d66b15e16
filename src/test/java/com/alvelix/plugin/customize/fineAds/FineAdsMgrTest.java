/*
 * Robolectric tests that drive the ad manager through numbered commands sent with TestHost.invoke
 * and check three things: the messages it posts back to Unity, the Adjust events it tracks, and
 * the state kept in the SDKAgent double. Each entry of TestHost.sent() reads "command,payload".
 * setUp restarts the host before every test. loadAds then runs start-up work and empties the
 * message list, so each assertion sees only what its own test caused. The tests cover video,
 * interstitial, splash, banner, exit prompt, online parameters and network time.
 */
package com.alvelix.plugin.customize.fineAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.Gravity;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FineAdsMgrTest {

    @Before
    public void setUp() {
        TestHost.start();
    }

    /**
     * Advances the host by 1000 ms so that work scheduled at start-up has run, then drops the
     * messages it produced.
     */
    private static void loadAds() {
        TestHost.idle(1000);
        UnityPlayer.sent.clear();
    }

    @Test
    public void videoPlayedThroughSucceedsAndClosedEarlyCancels() {
        loadAds();
        // 1283 answers "true" for the page when a video can be shown, and 1284 shows it.
        assertEquals("true", TestHost.invoke(1283, "nd_hint"));
        TestHost.invoke(1284, "nd_hint");
        // Letting 4000 ms pass plays the video through, so the result is success. Here the
        // expected order is 273, 274, the result, then a second 274.
        TestHost.idle(4000);
        assertEquals(Arrays.asList("273,", "274,", "1284,success", "274,"), TestHost.sent());

        UnityPlayer.sent.clear();
        assertEquals("true", TestHost.invoke(1283, "nd_hint"));
        TestHost.invoke(1284, "nd_hint");
        // Closing the ad before the 4000 ms are up turns the result into cancel, and the trailing
        // 274 of the first run does not appear.
        SDKAgent.closeAd();
        TestHost.idle(4000);
        assertEquals(Arrays.asList("273,", "274,", "1284,cancel"), TestHost.sent());
    }

    @Test
    public void shownAdSendsOneLtvEventWithItsFields() {
        loadAds();
        int before = Adjust.tracked.size();
        // The time is taken in seconds, like ad_date, which may lag it by under 5 s.
        long now = System.currentTimeMillis() / 1000;
        TestHost.invoke(1282, "nd_pass");
        assertEquals(Arrays.asList("273,", "1282,success"), TestHost.sent());
        // Showing one interstitial must add exactly one event, found at index before.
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
    public void splashShowsItsPageAndSucceeds() {
        loadAds();
        int before = Adjust.tracked.size();
        // The splash page sends its event with ad_page "loading", and nd_home sends one with
        // "switchin", as checked at the end.
        TestHost.invoke(1285, "nd_splash");
        // The first ad is closed and idled past before the second call, so both calls get a
        // success.
        SDKAgent.closeAd();
        TestHost.idle(1000);
        TestHost.invoke(1285, "nd_home");
        assertEquals(Arrays.asList("273,", "1285,success", "274,", "273,", "1285,success"), TestHost.sent());
        assertEquals("loading", Adjust.tracked.get(before).callbackParameters.get("ad_page"));
        assertEquals("switchin", Adjust.tracked.get(before + 1).callbackParameters.get("ad_page"));
    }

    @Test
    public void bannerShowsAtTopOrBottomAndHides() {
        // isShow is the string "true" or "false", and position "top" or "bottom" picks the Gravity
        // the double records.
        TestHost.invoke(1280, "{\"isShow\":\"true\",\"position\":\"top\"}");
        assertTrue(SDKAgent.bannerShown);
        assertEquals(Gravity.TOP, SDKAgent.bannerGravity);
        TestHost.invoke(1280, "{\"isShow\":\"true\",\"position\":\"bottom\"}");
        assertEquals(Gravity.BOTTOM, SDKAgent.bannerGravity);
        // Hiding needs no position.
        TestHost.invoke(1280, "{\"isShow\":\"false\"}");
        assertFalse(SDKAgent.bannerShown);
    }

    @Test
    public void exitPromptFinishesOnYesOnly() {
        // 1286 opens a dialog. The negative button leaves the activity running, and only the
        // positive one finishes it. idle(0) runs any work the click posted before isFinishing is
        // read.
        TestHost.invoke(1286, "");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.idle(0);
        assertFalse(TestHost.controller.get().isFinishing());
        TestHost.invoke(1286, "");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle(0);
        assertTrue(TestHost.controller.get().isFinishing());
    }

    @Test
    public void onlineParamAndCheckFlagComeFromTheAdServer() {
        // 768 reads an online parameter by key and answers "" when it is absent. 770 reports
        // checkCtrl as "true" or "false".
        assertEquals("", TestHost.invoke(768, "k"));
        assertEquals("false", TestHost.invoke(770, ""));
        SDKAgent.onlineParams.put("k", "v");
        SDKAgent.checkCtrl = true;
        assertEquals("v", TestHost.invoke(768, "k"));
        assertEquals("true", TestHost.invoke(770, ""));
        // The double's static fields outlive this test, so they are set back to their defaults.
        SDKAgent.onlineParams.clear();
        SDKAgent.checkCtrl = false;
    }

    @Test
    public void networkTimeArrivesThenOfflineSecondsAfterBackground() throws Exception {
        // 790 answers "" while no network time is known. The second of idle time lets a fetch
        // finish and post a 261 message whose payload is JSON.
        assertEquals("", TestHost.invoke(790, ""));
        TestHost.idle(1000);
        String fetched = null;
        for (String msg : TestHost.sent()) {
            if (fetched == null && msg.startsWith("261,")) {
                // substring(4) drops the "261," prefix, and only the first such message is kept.
                fetched = msg.substring(4);
            }
        }
        JSONObject time = new JSONObject(fetched);
        // A fresh fetch reports offlineTime -1, and localTime is the device clock in seconds.
        assertEquals(-1, time.getLong("offlineTime"));
        assertTrue(Math.abs(time.getLong("localTime") - System.currentTimeMillis() / 1000) < 5);
        long utc = time.getLong("utcTime");
        assertEquals(String.valueOf(utc), TestHost.invoke(790, ""));

        UnityPlayer.sent.clear();
        // Sixty seconds in the background yield "260,60", and 790 then answers utc + 60, so the
        // stored time moves on by the time spent away.
        TestHost.controller.pause().stop();
        TestHost.idle(60000);
        TestHost.controller.restart().resume();
        TestHost.idle(0);
        assertTrue(TestHost.sent().contains("260,60"));
        assertEquals(String.valueOf(utc + 60), TestHost.invoke(790, ""));
    }
}
