/*
 * Events go out in one pass: the JSON text is parsed, its params are copied into a string map for
 * the ad SDK and into a Bundle for Facebook and Firebase, then each manager is called in turn and
 * the event is logged. Adjust token events skip all parsing and are passed straight through. The
 * class keeps no state besides its single instance.
 */
package com.alvelix.plugin.server;

import android.os.Bundle;

import com.alvelix.plugin.customize.adjust.AdjustMgr;
import com.alvelix.plugin.customize.facebook.FBEventMgr;
import com.alvelix.plugin.customize.fineAds.FineAdsMgr;
import com.alvelix.plugin.customize.firebase.FirebaseMgr;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands game events on to the ad SDK, Facebook and Firebase, and Adjust event tokens to Adjust.
 */
public class AnalyticsMgr {
    private static AnalyticsMgr instance;

    public static AnalyticsMgr getInstance() {
        // Created on first use; every later call returns the same object.
        if (instance == null) {
            instance = new AnalyticsMgr();
        }
        return instance;
    }

    /**
     * data is {"name":"level_up","params":{"level":"3"}}; params is optional. Invalid JSON or a blank
     * name posts nothing.
     */
    public void postEvent(String data) {
        try {
            // Invalid JSON throws JSONException here, which the catch at the end turns into a log
            // line.
            JSONObject json = new JSONObject(data);
            String name = json.optString("name");
            if (ParseUtils.isBlankString(name)) {
                return;
            }
            // A missing "params", or one that is not an object (e.g. "params":"x"), is sent as
            // empty params.
            JSONObject params = json.optJSONObject("params");
            if (params == null) {
                params = new JSONObject();
            }
            ConcurrentHashMap<String, String> paramMap = new ConcurrentHashMap<>();
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value becomes its text form, e.g. {"level":3} gives "3" and a nested object
                // gives its JSON text.
                paramMap.put(key, params.get(key).toString());
            }
            // Facebook and Firebase take a Bundle, while the ad SDK takes the string map; both are
            // built from the same params.
            Bundle bundle = ParseUtils.parseBundle(params.toString());
            FineAdsMgr.getInstance().trackEvent(name, paramMap);
            FBEventMgr.getInstance().logEvent(name, bundle);
            FirebaseMgr.getInstance().postEvent(name, bundle);
            LogUtils.getInstance().Log_Event("post " + name + " " + params);
        } catch (JSONException e) {
            // Only JSONException is caught, and the raw data is logged so the bad input can be
            // seen.
            LogUtils.getInstance().Log_Event("post failed, bad data: " + data);
        }
    }

    /**
     * data is the Adjust event token.
     */
    public void adjustPostEvent(String data) {
        // The token is passed on as it is, with no blank check.
        AdjustMgr.getInstance().trackEvent(data);
    }
}
