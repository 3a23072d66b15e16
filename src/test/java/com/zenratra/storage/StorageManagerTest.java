/*
 * Robolectric tests of StorageManager's archive cache. TestHost.invoke(0, "{}") signs a user in.
 * The sync, save and cloud helpers register callbacks, idle so they run, and record what they
 * receive in results. Syncing compares the local copy with the cloud copy and answers with a code.
 * Saving goes through a 15 s limit and needs a completed sync. Going to the background pushes
 * changed archives.
 */
package com.zenratra.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvelix.plugin.TestHost;
import com.zenratra.storage.cache.StorageManager;
import com.zenratra.storage.cache.StorageSyncHelper;
import com.zenratra.storage.m.GameStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {
    private final StorageManager manager = StorageManager.getInstance();
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        TestHost.start(); // a fresh app: empty local cache, no user, no cloud copy, not synced
    }

    /**
     * Returns only the newest result: the code, followed by the remote archives when a remote copy
     * exists, or "failed".
     */
    private String sync() {
        manager.syncStorage(new SyncCallBack() {
            @Override
            public void onSyncSuccess(int code, GameStorage cache, GameStorage remote) {
                results.add(code + (remote == null ? "" : remote.getAllArchives().toString()));
            }

            @Override
            public void onSyncFailed(String message) {
                results.add("failed");
            }
        });
        TestHost.idle(0);
        return results.get(results.size() - 1);
    }

    private void save() {
        manager.save(new SaveCallBack() {
            @Override
            public void onSavedSuccess() {
                results.add("saved");
            }

            @Override
            public void onSavedFailed(String errorInfo) {
                results.add(errorInfo);
            }
        });
        TestHost.idle(0);
    }

    private String cloud(String key) {
        final String[] value = {null};
        manager.fetchStorage(null, new RemoteFetchListener() {
            @Override
            public void onFetched(GameStorage remote) {
                // Without a remote copy the value stays null.
                value[0] = remote == null ? null : remote.getAllArchives().get(key);
            }

            @Override
            public void onFetchFailed(String message) {
            }
        });
        TestHost.idle(0);
        return value[0];
    }

    @Test
    public void syncCodes() {
        // Trace of the codes: 0 with both copies empty, 3 with only a local archive, 1 once the
        // cloud holds the same archive, and 2 when the cloud archive differs.
        assertEquals("failed", sync()); // no user signed in yet
        TestHost.invoke(0, "{}");
        assertEquals("0", sync());
        manager.setArchive("a1", "mine");
        assertEquals("3", sync());
        assertEquals(0, manager.getStorage().getTime()); // code 3 resets the local copy's time
        assertTrue(manager.saveToCloud(null, false));
        TestHost.idle(0);
        assertEquals("1{a1=mine}", sync());
        StorageSyncHelper.setRemoteArchive("a1", "theirs");
        assertEquals("2{a1=theirs}", sync());
        // Code 2 does not overwrite the local archive.
        assertEquals("mine", manager.getStorage().getAllArchives().get("a1"));
    }

    @Test
    public void archiveKeysAndSaves() {
        // Accepted keys here are a1, b2 and c3. The keys a12 and 1a are rejected, and so is an
        // empty value.
        assertFalse(manager.setArchive("a12", "v"));
        assertFalse(manager.setArchive("1a", "v"));
        assertFalse(manager.setArchive("a1", ""));
        assertTrue(manager.setArchive("a1", "v"));
        save(); // the device has been up for less than 15 s
        TestHost.idle(15000);
        save(); // not synced with the cloud yet, so the 15 s window does not start
        TestHost.invoke(0, "{}");
        save();
        // The third save passes because command 0 signs the user in, and the cloud then holds a1.
        assertEquals("[Failed, Less than 15 seconds since last save, Please complete syncCompareStorage() first., saved]",
                results.toString());
        assertEquals("v", cloud("a1"));
        manager.setArchive("b2", "w");
        // This save comes within 15 s of the successful one, so it fails and b2 never reaches the
        // cloud.
        save();
        assertEquals("Failed, Less than 15 seconds since last save", results.get(3));
        assertNull(cloud("b2"));
    }

    @Test
    public void backgroundPushesChanges() {
        TestHost.invoke(0, "{}");
        manager.setArchive("c3", "x");
        // Pausing and stopping the activity pushes c3 to the cloud and empties the set of changed
        // archives.
        TestHost.controller.pause().stop();
        TestHost.idle(0);
        assertEquals("x", cloud("c3"));
        assertTrue(manager.getStorage().getChangedArchives().isEmpty());
    }
}
