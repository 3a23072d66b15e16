// Plain stand-in for the Facebook sign-in service's LoginManager: a login goes out as an activity for result
// (ACTION_LOGIN, REQUEST_CODE); the answer coming back through the CallbackManager gives onSuccess (RESULT_OK,
// extras token, expires (epoch ms; default 60 days), id, name, picture, friends "id:name,..."),
// onCancel (RESULT_CANCELED) or onError (an "error" extra, or no token).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.Date;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.stand_in.LOGIN";
    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra("error");
                String token = data == null ? null : data.getStringExtra("token");
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(token)) {
                    callback.onError(new FacebookException("login answered without a token"));
                } else {
                    String expires = data.getStringExtra("expires");
                    Date expiry = new Date(expires != null ? Long.parseLong(expires)
                            : System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
                    AccessToken accessToken = new AccessToken(token, expiry, data.getStringExtra("id"),
                            data.getStringExtra("name"), data.getStringExtra("picture"), data.getStringExtra("friends"));
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }
}
