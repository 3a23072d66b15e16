package com.zenratra.storage;

import com.zenratra.storage.m.GameStorage;

/**
 * Answer of a cloud fetch: the cloud copy (null when the user has none) or why it failed.
 */
public interface RemoteFetchListener {
    void onFetched(GameStorage remoteStorage);

    void onFetchFailed(String message);
}
