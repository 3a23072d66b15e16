/*
 * Holds one user's archives as key-value strings, along with the time of the last change, the time
 * of the last push and the set of keys changed since that push. putArchive records each write in
 * that set and stamps the time. getChangedArchives builds the push payload from the set, and
 * clearChanged empties it once the push lands, so a push that fails keeps its keys for the next
 * try. toJson and fromJson round-trip every field for the local cache. Most methods lock the
 * instance, so the map and the set stay consistent across threads.
 */
package com.zenratra.storage.m;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A user's archives (key to value) with the time of their last change, the time of the last push
 * (lastSynTime) and the keys changed since that push.
 */
public class GameStorage {
    /** A background or exit push waits this long after the last one. */
    private static final long PUSH_SPACE_MS = 15 * 1000;

    /**
     * This field is public and read without the lock by timeSpaceIsAble. It is 0 for a new object,
     * and for JSON that lacks the field.
     */
    public long lastSynTime;
    private long time;
    private final HashMap<String, String> archives = new HashMap<>();
    private final HashSet<String> changed = new HashSet<>();

    public GameStorage() {
    }

    public GameStorage(HashMap<String, String> archives) {
        this.archives.putAll(archives);
    }

    public synchronized boolean isEmpty() {
        return archives.isEmpty();
    }

    public synchronized HashMap<String, String> getAllArchives() {
        return new HashMap<>(archives);
    }

    public synchronized void putArchive(String key, String value) {
        archives.put(key, value);
        changed.add(key);
        time = System.currentTimeMillis();
    }

    /**
     * The result holds the current value of each changed key, so a key written twice is sent once
     * with its latest value.
     */
    public synchronized HashMap<String, String> getChangedArchives() {
        HashMap<String, String> result = new HashMap<>();
        for (String key : changed) {
            result.put(key, archives.get(key));
        }
        return result;
    }

    /** Called once the archives reached the cloud. */
    public synchronized void clearChanged() {
        changed.clear();
    }

    /**
     * Returns true once at least 15 s have passed since lastSynTime. For example, lastSynTime =
     * now − 10 000 gives 10 000 < 15 000, which is false, while a lastSynTime of 0 passes at once.
     */
    public boolean timeSpaceIsAble() {
        return System.currentTimeMillis() - lastSynTime >= PUSH_SPACE_MS;
    }

    /** Marks every archive as changed, so the next push sends them all. */
    public synchronized void resetStorageState2Chanded() {
        changed.addAll(archives.keySet());
    }

    public synchronized void updateStorageTime(long time) {
        this.time = time;
    }

    public synchronized long getTime() {
        return time;
    }

    @Override
    public synchronized boolean equals(Object o) {
        if (!(o instanceof GameStorage)) {
            return false;
        }
        GameStorage other = (GameStorage) o;
        // Only the change time and the archives are compared; lastSynTime and the changed set are
        // ignored. A pushed copy and an unpushed copy with the same content are therefore equal.
        return time == other.getTime() && archives.equals(other.getAllArchives());
    }

    @Override
    public synchronized int hashCode() {
        // The cast keeps only the low 32 bits of time. Equal objects still hash alike, because
        // equals requires the same time and the same archives.
        return archives.hashCode() * 31 + (int) time;
    }

    public synchronized JSONObject toJson() throws JSONException {
        return new JSONObject().put("time", time).put("lastSynTime", lastSynTime)
                .put("archives", new JSONObject(archives)).put("changed", new JSONArray(changed));
    }

    public static GameStorage fromJson(JSONObject json) throws JSONException {
        GameStorage storage = new GameStorage();
        storage.time = json.optLong("time");
        storage.lastSynTime = json.optLong("lastSynTime");
        // The archives object is required: if it is missing, a JSONException is thrown, and
        // CacheStore turns that into no cache. time and lastSynTime default to 0, and changed may
        // be absent.
        JSONObject archives = json.getJSONObject("archives");
        for (Iterator<String> keys = archives.keys(); keys.hasNext(); ) {
            String key = keys.next();
            storage.archives.put(key, archives.getString(key));
        }
        JSONArray changed = json.optJSONArray("changed");
        for (int i = 0; changed != null && i < changed.length(); i++) {
            storage.changed.add(changed.getString(i));
        }
        return storage;
    }
}
