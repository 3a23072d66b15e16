/*
 * Runs Facebook login and Graph API lookups, and reports outcomes to EventSystem as JSON strings
 * under PluginCode values. onCreate must run first: it builds the CallbackManager and registers a
 * LoginCallback, which stores the LoginResult in the package-visible result field and then calls
 * loginSuccess or loginError. The host activity has to forward onActivityResult so the SDK can
 * deliver the login outcome. fbLogin, getFbUserInfo and getFBFriendsInfo all depend on result, and
 * the two lookups report an empty string when no login has completed.
 */
package com.alvelix.plugin.customize.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.alvelix.plugin.PluginCode;
import com.alvelix.plugin.system.EventSystem;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FBLoginMgr {
    private static FBLoginMgr instance = null;
    /**
     * Null until onCreate runs, and onActivityResult dereferences it, so onCreate must come before
     * any forwarded activity result.
     */
    private CallbackManager callbackManager = null;
    /**
     * Only LoginCallback.onSuccess assigns this, and nothing here fills it from the cached
     * AccessToken. So it can be null while isLoggedIn is true, and it stays null after a cancel or
     * an error.
     */
    LoginResult result = null;

    public static FBLoginMgr getInstance() {
        if (instance == null) {
            instance = new FBLoginMgr();
        }
        return instance;
    }

    public void onCreate() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new LoginCallback(this));
    }

    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A cached token counts only while it is non-null and not past its expiry.
        return accessToken != null && !accessToken.isExpired();
    }

    public void fbLogin(Activity activity) {
        // Skipping the dialog needs both a valid token and a stored result. A valid token with a
        // null result still opens the login flow, whose outcome comes back through
        // onActivityResult and LoginCallback.
        if (isLoggedIn() && result != null) {
            loginSuccess();
        } else {
            // Asks only for the public_profile read permission.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(
                    "public_profile"));
        }
    }

    public void getFbUserInfo() {
        // With no login result the caller still gets an FB_GET_USER_INFO event with an empty
        // payload, so it is not left waiting in this case.
        if (result == null) {
            EventSystem.getInstance().onReceiveEvent(PluginCode.FB_GET_USER_INFO, "");
            return;
        }

        // Uses the token from the stored login result, not the current cached token that
        // getFBFriendsInfo uses.
        GraphRequest request = GraphRequest.newMeRequest(
                result.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null response object sends no event at all.
                        if (object != null) {
                            // Copies picture.data.url into a top-level avatar key before the whole
                            // object is forwarded, e.g. {picture:{data:{url:U}}} gains avatar:U.
                            JSONObject picture = object.optJSONObject("picture");
                            JSONObject data = picture.optJSONObject("data");
                            String url = data.optString("url");
                            try {
                                object.put("avatar", url);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EventSystem.getInstance().onReceiveEvent(PluginCode.FB_GET_USER_INFO, object.toString());
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Picture must stay in this field list because the callback above reads picture.data.url
        // from the reply.
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        // The request runs asynchronously, and its result arrives later through the callback.
        request.executeAsync();
    }

    public void getFBFriendsInfo() {
        if (result == null) {
            EventSystem.getInstance().onReceiveEvent(PluginCode.FB_GET_FRIEND_INFO, "");
            return;
        }
        // Queries the friends edge for id, name and picture url with the current access token. The
        // JSON body goes out as FB_GET_FRIEND_INFO, or an empty string when the response carries
        // no JSON.
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends?fields=id,name,picture{url}",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        JSONObject data = response.getJSONObject();
                        if (data != null) {
                            EventSystem.getInstance().onReceiveEvent(PluginCode.FB_GET_FRIEND_INFO, data.toString());
                        } else {
                            EventSystem.getInstance().onReceiveEvent(PluginCode.FB_GET_FRIEND_INFO, "");
                        }
                    }
                }
        ).executeAsync();

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the activity result to the SDK, which routes a login response to the registered
        // LoginCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Package-private so LoginCallback can call it. Sends FB_LOGIN with the token, the data-access
     * expiry in epoch milliseconds and result "true".
     */
    final void loginSuccess() {
        // No event is sent when no login result is stored.
        if (result == null) {
            return;
        }
        // Any exception while building the JSON, including one from the token accessors, drops the
        // event silently.
        try {
            JSONObject json = new JSONObject();
            json.put("token", result.getAccessToken().getToken());
            json.put("expiration_timestamp", result.getAccessToken().getDataAccessExpirationTime().getTime());
            json.put("result", "true");
            EventSystem.getInstance().onReceiveEvent(PluginCode.FB_LOGIN, json.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Cancel and error are both reported as FB_LOGIN with result "false" and no token.
     */
    final void loginError() {
        JSONObject json = new JSONObject();
        try {
            json.put("result", "false");
            EventSystem.getInstance().onReceiveEvent(PluginCode.FB_LOGIN, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
