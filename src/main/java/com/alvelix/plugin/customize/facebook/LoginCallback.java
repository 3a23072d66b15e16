/*
 * Receives the Facebook login outcome for FBLoginMgr and forwards it to that manager. A success
 * stores the LoginResult and then emits the token, while a cancel or an error emits a failed
 * login.
 */
package com.alvelix.plugin.customize.facebook;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.alvelix.plugin.utility.DebugUtils;

class LoginCallback implements FacebookCallback<LoginResult> {

    final FBLoginMgr loginMgr;

    LoginCallback(FBLoginMgr mgr) {
        this.loginMgr = mgr;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Facebook Login succeed
        DebugUtils.getInstance().Log("LoginResult == ", loginResult.toString());
        // Must come before loginSuccess, which sends nothing while result is null.
        loginMgr.result = loginResult;
        loginMgr.loginSuccess();
    }

    @Override
    public void onCancel() {
        loginMgr.loginError();
    }

    @Override
    public void onError(final FacebookException exception) {
        // Facebook Login failed
        DebugUtils.getInstance().Log("exception == ", exception.toString());
        loginMgr.loginError();
    }
}
