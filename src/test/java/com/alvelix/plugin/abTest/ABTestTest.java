/*
 * Checks two things: an experiment's group, once assigned, is returned unchanged until it is
 * removed, and fresh assignments cover both configured groups.
 */
package com.alvelix.plugin.abTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvelix.plugin.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ABTestTest {
    @Test
    public void groupIsKeptUntilRemoved() {
        TestHost.start();
        // Command 0 loads a config that defines experiment exp with groups A and B.
        TestHost.invoke(0, "{\"SERVER_CONFIG_LIST\":{\"ABTEST\":{\"exp\":\"{A=1}{B=1}\"}}}");
        Set<String> seen = new HashSet<>();
        String group = TestHost.invoke(8192, "exp");
        assertEquals(group, TestHost.invoke(8192, "exp"));
        TestHost.invoke(8193, "exp");
        ABTest ab = ABTest.getInstance();
        // Sixty rounds of remove and reassign. The final assert needs both groups to appear, so an
        // assignment fixed per experiment would fail.
        for (int i = 0; i < 60; i++) {
            group = ab.getABTest("exp");
            assertTrue(group.equals("A") || group.equals("B"));
            assertEquals(group, ab.getABTest("exp"));
            seen.add(group);
            ab.removeABTest("exp");
        }
        assertEquals(2, seen.size());
        // An unknown experiment yields an empty string, not null.
        assertEquals("", TestHost.invoke(8192, "none"));
    }
}
