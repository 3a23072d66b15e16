package com.alvelix.plugin.operation;

import org.json.JSONObject;

/**
 * The operation config (SERVER_CONFIG_LIST "OPS"): node lists under the OPSBase.OPSTYPE names
 * ("OPS_RATE", "OPS_GUIDE", "OPS_VIDEO", "OPS_NGS") and the promotions under "GUIDELIST".
 */
public class OPSInfo {
    private static OPSInfo instance;

    public JSONObject dic_opsInfo = new JSONObject();

    public static OPSInfo getInstance() {
        if (instance == null) {
            instance = new OPSInfo();
        }
        return instance;
    }
}
