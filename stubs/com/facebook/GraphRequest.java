// Plain stand-in for a Facebook Graph request: answers "me" and "me/friends" on the main looper from what
// the login handed in; no token, an expired one or another path gives a response without JSON.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers "me" and "me/friends" from the current login's token fields and never calls the network,
 * unlike the real SDK, which sends each request to the Graph API.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    /**
     * The method and the parameters bundle are kept but ignored, whereas the real request sends
     * them.
     */
    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCompleted(new GraphResponse(answer()));
            }
        });
    }

    private JSONObject answer() {
        if (token == null || token.isExpired()) {
            return null;
        }
        String path = graphPath.replaceFirst("^/", "").replaceFirst("\\?.*$", "");
        try {
            if (path.equals("me")) {
                JSONObject url = new JSONObject().put("url", token.picture == null ? "" : token.picture);
                return new JSONObject().put("id", token.userId).put("name", token.name)
                        .put("picture", new JSONObject().put("data", url));
            }
            if (path.equals("me/friends")) {
                JSONArray data = new JSONArray();
                if (token.friends != null && !token.friends.isEmpty()) {
                    for (String friend : token.friends.split(",")) {
                        String[] idName = friend.split(":", 2);
                        data.put(new JSONObject().put("id", idName[0]).put("name", idName.length > 1 ? idName[1] : ""));
                    }
                }
                return new JSONObject().put("data", data);
            }
        } catch (JSONException e) {
        }
        return null;
    }
}
