package com.alvelix.plugin.server;

import com.alvelix.plugin.operation.OPSInfo;
import com.alvelix.plugin.operation.OPStrategyMgr;
import com.alvelix.plugin.utility.LogUtils;

import org.json.JSONObject;

/**
 * Holds init's SERVER_CONFIG_LIST: a JSON object of named configs. "OPS" is the operation config
 * and "ABTEST" the A/B test config; any other entry can be read back with getData (769).
 */
public class ServerConfigMgr {
    private static ServerConfigMgr instance;

    private JSONObject configList = new JSONObject();

    public static ServerConfigMgr getInstance() {
        if (instance == null) {
            instance = new ServerConfigMgr();
        }
        return instance;
    }

    public void init(String serverConfigList) {
        try {
            configList = new JSONObject(serverConfigList);
        } catch (Exception e) {
            configList = new JSONObject();
            LogUtils.getInstance().Log_Strategy("", " SERVER_CONFIG_LIST parse error = " + e);
        }
        JSONObject ops = configList.optJSONObject("OPS");
        OPSInfo.getInstance().dic_opsInfo = ops == null ? new JSONObject() : ops;
        OPStrategyMgr.getInstance().init();
    }

    /**
     * The named config as text (objects and arrays as JSON), "" when there is none.
     */
    public String getData(String name) {
        Object value = name == null ? null : configList.opt(name);
        return value == null ? "" : value.toString();
    }
}
