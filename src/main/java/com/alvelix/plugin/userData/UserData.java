package com.alvelix.plugin.userData;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.operation.OPSBase;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;
import com.alvelix.plugin.utility.TimeUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's stored data, all in the "UserData" preferences. Unity stores its own values (e.g.
 * iapAmount, level) with command 2305; the operation strategies read them as conditions.
 */
public class UserData {
    private static UserData instance;

    private static final String U_LAST_OPEN_DATE = "U_LAST_OPEN_DATE";
    private static final String U_PROMOTION_STATUS = "U_PROMOTION_STATUS";
    private static final String U_PROMOTION_EXTRA = "U_PROMOTION_EXTRA";

    // 1 on the first start of a new day: OPSBase.initModel then resets each node's show count.
    public int dayGapOpen = 0;

    public static UserData getInstance() {
        if (instance == null) {
            instance = new UserData();
        }
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return DexApplication.instance.getSharedPreferences("UserData", Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor updateUserData() {
        return getSharedPreferences().edit();
    }

    /**
     * Decides dayGapOpen for this start from the stored date (yyyyMMdd) of the last start, then
     * stores today's (TimeUtils: the network time when known, else the device clock). Called at
     * init before the operation models are built.
     */
    public void updateDayGapOpen() {
        int today = TimeUtils.getInstance().getCurrentDate();
        String last = getUserData(U_LAST_OPEN_DATE);
        dayGapOpen = (ParseUtils.isBlankString(last) || TimeUtils.getInstance().getDistanceDay(ParseUtils.parseInt(last)) == 0) ? 0 : 1;
        updateUserData().putString(U_LAST_OPEN_DATE, String.valueOf(today)).apply();
        LogUtils.getInstance().Log_Strategy("", " last open = " + last + " today = " + today + " dayGapOpen = " + dayGapOpen);
    }

    /**
     * Any stored value as a string, "" when the key is absent.
     */
    public String getUserData(String key) {
        Object value = key == null ? null : getSharedPreferences().getAll().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public int getUserConditionValue(String name) {
        return ParseUtils.parseInt(getUserData(name));
    }

    /**
     * A condition such as "{iapAmount=1}{level=5}" holds when every named user value is at least
     * the given number. A blank condition always holds.
     */
    public boolean getUserConditionStatus(String condition) {
        for (Map.Entry<String, String> item : ParseUtils.parseParams(condition).entrySet()) {
            if (getUserConditionValue(item.getKey()) < ParseUtils.parseInt(item.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ads may show unless Unity stored "canShowAds" as "false".
     */
    public boolean getCanShowAds() {
        return !"false".equals(getUserData("canShowAds"));
    }

    public JSONArray getPromotionStatus() {
        try {
            return new JSONArray(getSharedPreferences().getString(U_PROMOTION_STATUS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public JSONObject getPromotionStatusByID(String id) {
        JSONArray array = getPromotionStatus();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.optString(OPSBase.S_ID).equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Replaces the stored entry with this ID, or adds it.
     */
    public void updatePromotionStatus(String id, JSONObject data) {
        JSONArray array = getPromotionStatus();
        int i = 0;
        while (i < array.length() && !id.equals(array.optJSONObject(i).optString(OPSBase.S_ID))) {
            i++;
        }
        try {
            array.put(i, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updateUserData().putString(U_PROMOTION_STATUS, array.toString()).apply();
    }

    /**
     * The stored promotions still active now (ACTIVE_TIME not passed) and not bought. Now is the
     * network time when known, else the device clock.
     */
    public JSONArray getCurrentPromotion() {
        String networkTime = TimeUtils.getInstance().getNetworkTime();
        long now = ParseUtils.isBlankString(networkTime) ? System.currentTimeMillis() / 1000 : Long.parseLong(networkTime);
        JSONArray array = getPromotionStatus();
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            long time = item.optLong(OPSBase.S_ACTIVE_TIME);
            if (time > 0 && time >= now && !"buy".equals(item.optString(OPSBase.S_STATUS))) {
                result.put(item);
            }
        }
        return result;
    }

    /**
     * data is {"key":..,"value":..}; the value is kept under its key.
     */
    public void setOPSPromotionExtraValue(String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONObject extra = new JSONObject(getSharedPreferences().getString(U_PROMOTION_EXTRA, "{}"));
            extra.put(json.getString("key"), json.getString("value"));
            updateUserData().putString(U_PROMOTION_EXTRA, extra.toString()).apply();
        } catch (Exception e) {
            LogUtils.getInstance().Log_Promotion(" extra value error = " + e);
        }
    }

    public String getOPSPromotionExtraValue(String key) {
        try {
            return new JSONObject(getSharedPreferences().getString(U_PROMOTION_EXTRA, "{}")).optString(key);
        } catch (JSONException e) {
            return "";
        }
    }
}
