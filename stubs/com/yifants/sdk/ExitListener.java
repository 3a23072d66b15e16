// Plain stand-in for the maker's ad SDK (not served): the answer to SDKAgent's exit prompt.
package com.yifants.sdk;

public interface ExitListener {
    void onExit();

    void onNo();
}
