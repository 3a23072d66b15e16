package com.zenratra.storage.m;

import java.util.HashMap;

/**
 * The older archive form, kept per user under keys such as "1_1"; loadStorage copies it into a
 * GameStorage.
 */
public class GStorage {
    public long lastSynTime;
    private final HashMap<String, String> archives = new HashMap<>();

    public GStorage(HashMap<String, String> archives) {
        this.archives.putAll(archives);
    }

    public boolean isEmpty() {
        return archives.isEmpty();
    }

    public HashMap<String, String> getAllArchives() {
        return new HashMap<>(archives);
    }
}
