package com.zenratra.storage;

import com.zenratra.storage.m.GameStorage;

/**
 * Result of StorageManager.syncStorage. code 0: no cache and no remote; 1: cache is newer;
 * 2: remote is newer; 3: cache only.
 */
public interface SyncCallBack {
    void onSyncSuccess(int code, GameStorage cacheStorage, GameStorage remoteStorage);

    void onSyncFailed(String message);
}
