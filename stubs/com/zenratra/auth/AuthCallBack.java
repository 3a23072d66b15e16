// Plain stand-in for the maker's sign-in service (not served): the answer of a sign-in call.
package com.zenratra.auth;

import com.zenratra.auth.m.YFUser;

public interface AuthCallBack {
    void onSuccess(YFUser yfUser);

    void onFailed(int code, String message);
}
