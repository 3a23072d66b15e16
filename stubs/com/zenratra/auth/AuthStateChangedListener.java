// Plain stand-in for the maker's sign-in service (not served): told when the signed-in user changes.
package com.zenratra.auth;

import com.zenratra.auth.m.YFUser;

public interface AuthStateChangedListener {
    void onStateChanged(YFUser oldAuthUser, YFUser newAuthUser);
}
