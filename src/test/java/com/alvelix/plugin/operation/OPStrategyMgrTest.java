/*
 * Robolectric tests of the operation strategy manager, set up in setUp by sending the INIT
 * configuration with command 0. OPS_RATE nodes draw a strategy by weight, optionally gated by a
 * user-data CONDITION and limited by a CALCULATION. OPS_GUIDE nodes name promotions from GUIDELIST
 * whose windows are read against the stored network time. node() asks command 1792 for a node's
 * answer, and "" means nothing is offered.
 */
package com.alvelix.plugin.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.alvelix.plugin.TestHost;
import com.alvelix.plugin.userData.UserData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class OPStrategyMgrTest {
    /**
     * Single quotes keep the literal readable and are turned into double quotes. STRATEGY lists
     * {name=weight} entries. The CALCULATION keys are maxTimes, cdSeconds and hitGapTimes. TIME
     * and TIME_LOOP are seconds, and a Weekly entry gives weekday-hour bounds.
     */
    static final String INIT = ("{'SERVER_CONFIG_LIST':{'OPS':{'OPS_RATE':["
            + "{'NODE':'pick','STRATEGY':'{a=1}{b=1}'},{'NODE':'top','STRATEGY':'{a=0}{b=2}'},"
            + "{'NODE':'lvl','CONDITION':'{level=5}','STRATEGY':'{a=1}'},"
            + "{'NODE':'max','STRATEGY':'{a=1}','CALCULATION':'{maxTimes=2}'},"
            + "{'NODE':'cd','STRATEGY':'{a=1}','CALCULATION':'{cdSeconds=1}'},"
            + "{'NODE':'gap','STRATEGY':'{a=1}','CALCULATION':'{hitGapTimes=3}'}],"
            + "'OPS_GUIDE':[{'NODE':'shop','STRATEGY':'{P1=1}'},{'NODE':'once','STRATEGY':'{P2=1}'},"
            + "{'NODE':'week','STRATEGY':'{W1=1}'}],"
            + "'GUIDELIST':[{'ID':'P1','LOOP_TYPE':'Normal','TIME':'60','TIME_LOOP':'120'},"
            + "{'ID':'P2','LOOP_TYPE':'Normal','TIME':'60'},"
            + "{'ID':'W1','LOOP_TYPE':'Weekly','TIME_START':'3-16','TIME_END':'3-24'}]},'X':{'k':1}}}").replace('\'', '"');

    @Before
    public void setUp() {
        TestHost.start();
        TestHost.invoke(0, INIT);
    }

    private static String node(String node) {
        return TestHost.invoke(1792, node);
    }

    /** Stores a known network time (seconds), as a fetch would. */
    private static void networkTime(long seconds) {
        // Stores uptime next to the network seconds, the same pair of readings a fetch leaves in
        // UserData.
        UserData.getInstance().updateUserData().putLong("T_NETWORK_TIME", seconds)
                .putLong("T_SYSTEM_UP_TIME", SystemClock.elapsedRealtime()).apply();
    }

    @Test
    public void strategyIsDrawnByWeight() {
        // 769 returns the JSON stored under a top-level key of SERVER_CONFIG_LIST.
        assertEquals("{\"k\":1}", TestHost.invoke(769, "X"));
        Set<String> seen = new HashSet<>();
        assertEquals("b", node("top"));
        OPStrategyMgr mgr = OPStrategyMgr.getInstance();
        // pick has two equal weights, so missing one of them in 60 draws has a chance of 2 ×
        // 0.5^60. top gives a weight 0 and a weight 2 and answers b each time.
        for (int i = 0; i < 60; i++) {
            seen.add(mgr.getNodeStrategy("pick"));
            // the top of the total is drawn too, and a weight of 0 never wins
            assertEquals("b", mgr.getNodeStrategy("top"));
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("a", "b")), seen);
    }

    @Test
    public void conditionReadsUserData() {
        // level=5 is not met before the level is set, so lvl offers nothing. 2305 stores a
        // user-data KEY/VALUE, 12288 reads one back, and 6144 answers the iapAmount, "0" before it
        // is set.
        assertEquals("", node("lvl"));
        assertEquals("0", TestHost.invoke(6144, ""));
        TestHost.invoke(2305, "{\"KEY\":\"level\",\"VALUE\":\"5\"}");
        TestHost.invoke(2305, "{\"KEY\":\"iapAmount\",\"VALUE\":\"3\"}");
        assertEquals("a", node("lvl"));
        assertEquals("5", TestHost.invoke(12288, "level"));
        assertEquals("3", TestHost.invoke(6144, ""));
        // 1797 stores a key/value pair and 1798 reads it back.
        TestHost.invoke(1797, "{\"key\":\"k\",\"value\":\"v\"}");
        assertEquals("v", TestHost.invoke(1798, "k"));
    }

    @Test
    public void maxTimesCountsShowsAndResetsOnANewDay() {
        for (int i = 0; i < 2; i++) {
            assertEquals("a", node("max"));
            // 1793 records a show, and with maxTimes=2 the third check answers "".
            TestHost.invoke(1793, "max");
        }
        assertEquals("", node("max"));
        // a restart on the same day keeps the count
        TestHost.start();
        TestHost.invoke(0, INIT);
        assertEquals("", node("max"));
        // the first start of a new day starts over
        TestHost.invoke(2305, "{\"KEY\":\"U_LAST_OPEN_DATE\",\"VALUE\":\"20000101\"}");
        TestHost.start();
        TestHost.invoke(0, INIT);
        assertEquals("a", node("max"));
    }

    @Test
    public void cdSecondsHoldsBackAfterAShow() throws Exception {
        assertEquals("a", node("cd"));
        // Checking alone does not start the cooldown. Only the show recorded by 1793 does.
        assertEquals("a", node("cd"));
        TestHost.invoke(1793, "cd");
        assertEquals("", node("cd"));
        // OPSBase measures it on the wall clock
        Thread.sleep(1100);
        assertEquals("a", node("cd"));
    }

    @Test
    public void hitGapTimesPassesEveryThirdCheck() {
        StringBuilder answers = new StringBuilder();
        // With hitGapTimes=3, checks 1, 4 and 7 pass and the rest answer "".
        for (int i = 0; i < 7; i++) {
            answers.append(node("gap")).append(',');
        }
        assertEquals("a,,,a,,,a,", answers.toString());
    }

    @Test
    public void promotionIsActiveThenCoolsDownThenComesBack() throws Exception {
        OPSBase guide = new OPSBase();
        // The node is built directly, with OPS_GUIDE, index 0 and its JSON.
        guide.initModel(OPSBase.OPSTYPE.OPS_GUIDE, 0, new JSONObject("{\"NODE\":\"shop\",\"STRATEGY\":\"{P1=1}\"}"));
        assertNull(guide.getStrategyID()); // blocked while the network time is unknown
        // 790 starts a network time fetch, and a second of idle time lets it land.
        TestHost.invoke(790, "");
        TestHost.idle(1000);
        assertEquals("P1", node("shop"));
        // 1795 lists the active promotions as JSON that includes their IDs.
        assertTrue(TestHost.invoke(1795, "").contains("\"ID\":\"P1\""));
        // Trace: 31 s after the fetch, P1 is inside its 60 s TIME. At 71 s it has expired and is
        // cooling down. By 191 s, with the 120 s TIME_LOOP over, it is offered again.
        TestHost.idle(30000);
        assertEquals("P1", node("shop"));
        // TIME is over: TIME_LOOP holds it back
        TestHost.idle(40000);
        assertEquals("", node("shop"));
        assertEquals("[]", TestHost.invoke(1795, ""));
        TestHost.idle(120000);
        assertEquals("P1", node("shop"));
    }

    @Test
    public void weeklyPromotionIsActiveInItsAfternoonWindow() {
        Calendar wednesday = Calendar.getInstance();
        wednesday.set(2026, Calendar.DECEMBER, 16, 17, 20); // weekday 3, hour 17: inside 3-16 .. 3-24
        // The weekly window is checked against the stored network time, not the device clock.
        networkTime(wednesday.getTimeInMillis() / 1000);
        assertEquals("W1", node("week"));
    }

    @Test
    public void expiredPromotionIsNotListedRightAfterAStart() {
        networkTime(System.currentTimeMillis() / 1000 - 3600);
        assertEquals("P2", node("once")); // active for 60 s from an hour ago
        TestHost.start(); // the network time is unknown until it is fetched again
        assertEquals("[]", TestHost.invoke(1795, ""));
    }

    @Test
    public void promotionWithoutTimeLoopExpires() {
        TestHost.invoke(790, "");
        TestHost.idle(1000);
        assertEquals("P2", node("once"));
        // P2 has no TIME_LOOP, so after 61 s it is gone and is still gone 600 s later.
        TestHost.idle(61000);
        assertEquals("", node("once"));
        TestHost.idle(600000);
        assertEquals("", node("once"));
    }

    @Test
    public void clickBuysTheActivePromotion() {
        TestHost.invoke(790, "");
        TestHost.idle(1000);
        // 1796 records a click on the shop node, and 1792 with an empty node then answers the
        // clicked promotion.
        TestHost.invoke(1796, "shop");
        assertEquals("P1", node(""));
        // After 1794, shop offers nothing and the active list is empty.
        TestHost.invoke(1794, "");
        assertEquals("", node("shop"));
        assertEquals("[]", TestHost.invoke(1795, ""));
    }
}
