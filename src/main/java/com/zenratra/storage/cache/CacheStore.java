package com.zenratra.storage.cache;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenratra.storage.m.GStorage;
import com.zenratra.storage.m.GameStorage;
import com.zenratra.utils.DLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The local archive cache: one JSON entry per user id given in SharedPreferences ("s_" + userId;
 * StorageManager gives its userId field, userid_default, for every archive), next to the older
 * form, a JSON object of GStorages by key ("g_" + userId), which is only read.
 */
public class CacheStore {
    private static SharedPreferences prefs;

    public static void init(Application application) {
        prefs = application.getSharedPreferences("zenratra_storage_cache", Context.MODE_PRIVATE);
    }

    public static GameStorage getCachedStorage(String userId) {
        String json = prefs.getString("s_" + userId, null);
        try {
            return json == null ? null : GameStorage.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            DLog.e(e);
            return null;
        }
    }

    public static HashMap<String, GStorage> getGStorages(String userId) {
        String json = prefs.getString("g_" + userId, null);
        if (json == null) {
            return null;
        }
        HashMap<String, GStorage> result = new HashMap<>();
        try {
            JSONObject all = new JSONObject(json);
            for (Iterator<String> keys = all.keys(); keys.hasNext(); ) {
                String key = keys.next();
                GameStorage parsed = GameStorage.fromJson(all.getJSONObject(key));
                GStorage storage = new GStorage(parsed.getAllArchives());
                storage.lastSynTime = parsed.lastSynTime;
                result.put(key, storage);
            }
        } catch (JSONException e) {
            DLog.e(e);
        }
        return result;
    }

    public static boolean writeCache(String userId, GameStorage storage) {
        try {
            return prefs.edit().putString("s_" + userId, storage.toJson().toString()).commit();
        } catch (JSONException e) {
            DLog.e(e);
            return false;
        }
    }

    /** Changes the time of a user's cached storage; a user with no cache is left alone. */
    public static void updateTime(String userId, long time) {
        GameStorage storage = getCachedStorage(userId);
        if (storage != null) {
            storage.updateStorageTime(time);
            writeCache(userId, storage);
        }
    }
}
