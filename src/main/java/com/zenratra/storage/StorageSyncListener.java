/*
 * Callback that reports whether a storage sync succeeded, or gives its error text when it failed.
 */
package com.zenratra.storage;

public interface StorageSyncListener {
    void onSuccess();

    void onFailure(String errorInfo);
}
