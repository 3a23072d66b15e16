/*
 * Callback that reports whether a save succeeded, or gives its error text when it failed.
 */
package com.zenratra.storage;

public interface SaveCallBack {
    void onSavedSuccess();

    void onSavedFailed(String errorInfo);
}
