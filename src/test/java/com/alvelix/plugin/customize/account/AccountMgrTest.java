package com.alvelix.plugin.customize.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvelix.plugin.TestHost;
import com.unity3d.player.UnityPlayer;
import com.zenratra.storage.cache.StorageManager;
import com.zenratra.storage.cache.StorageSyncHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountMgrTest {
    private final StorageManager manager = StorageManager.getInstance();

    @Before
    public void setUp() {
        TestHost.start();
    }

    @Test
    public void initLogsInAndKeepsTheUser() {
        TestHost.invoke(0, "{}");
        String id = TestHost.invoke(2309, "");
        assertTrue(id, id.startsWith("US_"));
        TestHost.invoke(0, "{}");
        assertEquals(id, TestHost.invoke(2309, ""));
    }

    @Test
    public void stringsNeedKeyAndValue() {
        TestHost.invoke(2305, "{\"KEY\":\"k\",\"VALUE\":\"v\"}");
        TestHost.invoke(2305, "{\"KEY\":\"k2\"}");
        assertEquals("v", TestHost.invoke(2304, "k"));
        assertEquals("", TestHost.invoke(2304, "k2"));
    }

    /** Logs in, pushes a1=local, then a second device writes a newer cloud copy (a1=cloud). */
    private void cloudIsNewer() {
        TestHost.invoke(0, "{}");
        manager.setArchive("a1", "local");
        manager.saveToCloud(null, false);
        TestHost.idle(0);
        StorageSyncHelper.setRemoteArchive("a1", "cloud");
    }

    /** A login finding a newer cloud copy reports a conflict; 2307 keeps the cloud copy or the local one. */
    @Test
    public void conflictFlow() {
        cloudIsNewer();
        UnityPlayer.sent.clear();
        TestHost.invoke(0, "{}"); // logs in again
        assertTrue(TestHost.sent().contains("259,"));
        assertEquals("cloud", TestHost.invoke(2306, "a1"));
        assertEquals("", TestHost.invoke(2306, "b2"));
        TestHost.invoke(2307, "true");
        assertEquals("cloud", manager.getStorage().getAllArchives().get("a1"));

        StorageSyncHelper.setRemoteArchive("a1", "cloud2");
        UnityPlayer.sent.clear();
        TestHost.invoke(0, "{}");
        assertTrue(TestHost.sent().contains("259,"));
        TestHost.invoke(2307, "false");
        assertEquals("", TestHost.invoke(2306, "a1")); // the conflict is settled
        assertEquals("cloud", manager.getStorage().getAllArchives().get("a1"));
        UnityPlayer.sent.clear();
        TestHost.invoke(0, "{}"); // the local copy went to the cloud: no conflict any more
        assertTrue(TestHost.sent().toString(), !TestHost.sent().contains("259,"));
    }

    /** The cloud copy is kept only while a conflict is pending; 2307 without one changes nothing. */
    @Test
    public void conflictIsKeptOnlyUntilALoginWithoutOne() {
        cloudIsNewer();
        TestHost.invoke(0, "{}");
        assertEquals("cloud", TestHost.invoke(2306, "a1"));
        manager.setArchive("a1", "newer"); // the user plays on: the local copy is newer now
        TestHost.invoke(0, "{}");
        assertEquals("", TestHost.invoke(2306, "a1"));
        TestHost.invoke(2307, "true");
        assertEquals("newer", manager.getStorage().getAllArchives().get("a1"));

        StorageSyncHelper.setRemoteArchive("a1", "other"); // a second device, no login since
        TestHost.invoke(2307, "false");
        TestHost.invoke(0, "{}");
        assertEquals("other", TestHost.invoke(2306, "a1"));
    }
}
