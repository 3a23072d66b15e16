// Plain stand-in for the maker's sign-in service (not served): user ids live in this device's
// SharedPreferences. A created id starts with the country; login accepts only ids created (or bound)
// here, makes it the current user and tells the auth-state listeners. Answers come on the main looper.
package com.zenratra.auth;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFUser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class YFAuthAgent {
    private static Application app;
    private static final List<AuthStateChangedListener> listeners = new CopyOnWriteArrayList<>();

    public static void onApploctionCreated(Application application) {
        app = application;
    }

    private static SharedPreferences prefs() {
        return app.getSharedPreferences("zenratra_auth", Context.MODE_PRIVATE);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static String getUserid() {
        return app == null ? "" : prefs().getString("userid", "");
    }

    public static String getBundleid() {
        return app.getPackageName();
    }

    public static void addAuthStateChangedListener(AuthStateChangedListener listener) {
        listeners.add(listener);
    }

    public static void createUserid(String country, final AuthCallBack callBack) {
        final String id = (country.isEmpty() ? "ZZ" : country) + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        Set<String> ids = new HashSet<>(prefs().getStringSet("ids", new HashSet<String>()));
        ids.add(id);
        prefs().edit().putStringSet("ids", ids).commit();
        post(() -> callBack.onSuccess(new YFUser(id)));
    }

    public static void loginWithUserid(final String userid, final AuthCallBack callBack) {
        if (!prefs().getStringSet("ids", new HashSet<String>()).contains(userid)) {
            post(() -> callBack.onFailed(404, "unknown user id: " + userid));
            return;
        }
        post(() -> {
            switchTo(userid);
            callBack.onSuccess(new YFUser(userid));
        });
    }

    /** A token bound before signs its user in again; a new token is bound to the current user. */
    public static void bind2Social(SType type, String token, final AuthCallBack callBack) {
        final String current = getUserid();
        if (token == null || token.isEmpty() || current.isEmpty()) {
            post(() -> callBack.onFailed(400, "no token or no signed-in user"));
            return;
        }
        final String id = prefs().getString(type + ":" + token, current);
        prefs().edit().putString(type + ":" + token, id).commit();
        post(() -> {
            if (!id.equals(getUserid())) {
                switchTo(id);
            }
            callBack.onSuccess(new YFUser(id));
        });
    }

    private static void switchTo(String userid) {
        String old = getUserid();
        prefs().edit().putString("userid", userid).commit();
        for (AuthStateChangedListener listener : listeners) {
            listener.onStateChanged(old.isEmpty() ? null : new YFUser(old), new YFUser(userid));
        }
    }
}
