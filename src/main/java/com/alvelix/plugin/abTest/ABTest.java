package com.alvelix.plugin.abTest;

import com.alvelix.plugin.server.ServerConfigMgr;
import com.alvelix.plugin.userData.UserData;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * A/B tests from SERVER_CONFIG_LIST "ABTEST": {"<test>":"{A=1}{B=3}", ...}, groups with weights.
 * A user's group is drawn once and stored under "AB_<test>".
 */
public class ABTest {
    private static ABTest instance;

    public static ABTest getInstance() {
        if (instance == null) {
            instance = new ABTest();
        }
        return instance;
    }

    private JSONObject getConfig() {
        try {
            return new JSONObject(ServerConfigMgr.getInstance().getData("ABTEST"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * At init every configured test gets its group, so it is fixed from the first start.
     */
    public void initAnalytics() {
        Iterator<String> names = getConfig().keys();
        while (names.hasNext()) {
            String name = names.next();
            LogUtils.getInstance().Log_Event(" ABTest " + name + " = " + getABTest(name));
        }
    }

    /**
     * The stored group, or a new one drawn by the weights and stored; "" for an unknown test.
     */
    public String getABTest(String name) {
        String group = UserData.getInstance().getUserData("AB_" + name);
        if (ParseUtils.isBlankString(group)) {
            group = ParseUtils.getWeightItem(ParseUtils.parseParams(getConfig().optString(name)));
            if (!ParseUtils.isBlankString(group)) {
                UserData.getInstance().updateUserData().putString("AB_" + name, group).apply();
            }
        }
        return group;
    }

    public void removeABTest(String name) {
        UserData.getInstance().updateUserData().remove("AB_" + name).apply();
    }
}
