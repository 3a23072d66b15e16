/*
 * Tests the level-adjust manager configured for levels 3 to 10. The value starts at 0, is bounded
 * to -1..1, and moves +1 on a win and -1 on a loss.
 */
package com.alvelix.plugin.ailv;

import static org.junit.Assert.*;

import com.alvelix.plugin.TestHost;
import com.yifants.sdk.SDKAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AILVMgrTest {
    @Before
    public void setUp() {
        TestHost.start();
        TestHost.invoke(0, "{\"AILV\":{\"from\":3,\"to\":10,\"start\":0,\"min\":-1,\"max\":1,"
                + "\"steps\":{\"win\":1,\"lose\":-1}}}");
    }

    private String action(String name, int level) {
        return TestHost.invoke(5889, "{\"actionName\":\"" + name + "\",\"level\":\"" + level + "\"}");
    }

    @Test
    public void enabledForTheConfiguredLevels() {
        // The range is inclusive at both ends, so 3 and 10 are enabled and 2 and 11 are not.
        assertEquals("false", TestHost.invoke(5888, "2"));
        assertEquals("true", TestHost.invoke(5888, "3"));
        assertEquals("true", TestHost.invoke(5888, "10"));
        assertEquals("false", TestHost.invoke(5888, "11"));
        // Bad input is not caught: the parse exception reaches the caller of invoke.
        assertThrows(NumberFormatException.class, () -> TestHost.invoke(5888, "three"));
    }

    @Test
    public void winsAndLossesMoveTheNextLevelWithinBounds() {
        // Level 3, the first configured level, gives the start value 0 even after a win. A win at
        // level 4 yields 1 because of the max bound.
        assertEquals("0", TestHost.invoke(5890, "3"));
        assertEquals("1", action("win", 3));
        assertEquals("1", TestHost.invoke(5890, "4"));
        assertEquals("0", TestHost.invoke(5890, "3"));
        assertEquals("1", action("win", 4));
        assertEquals("0", action("lose", 5));
        // An action with no configured step leaves the value unchanged.
        assertEquals("0", action("hint", 6));
        assertEquals("-1", action("lose", 7));
        // The value is already at min -1, so a further loss is clamped.
        assertEquals("-1", action("lose", 8));
        // Level 11, and an action at level 2, lie outside 3..10. Both give 0 without touching the
        // kept value, which level 9 still reports as -1.
        assertEquals("0", TestHost.invoke(5890, "11"));
        assertEquals("0", action("lose", 2));
        assertEquals("-1", TestHost.invoke(5890, "9"));
    }

    @Test
    public void eventIsPosted() {
        SDKAgent.trackedEvents.clear();
        TestHost.invoke(5891, "{\"name\":\"ailv_fail\",\"params\":{\"level\":\"4\"}}");
        // Exactly one event is expected, with its name and params map as sent.
        assertEquals("[ailv_fail {level=4}]", SDKAgent.trackedEvents.toString());
    }
}
