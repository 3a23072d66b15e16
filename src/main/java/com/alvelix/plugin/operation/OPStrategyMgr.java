package com.alvelix.plugin.operation;

import android.text.TextUtils;

import com.alvelix.plugin.PluginCode;
import com.alvelix.plugin.customize.iap.IAPUtils;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.userData.UserData;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers operation nodes through the OPSBase models built from OPSInfo at init.
 */
public class OPStrategyMgr {
    private static OPStrategyMgr instance;

    private final List<OPSBase> models = new ArrayList<>();
    // The model that last answered each node; a show is counted on it.
    private final Map<String, OPSBase> answered = new HashMap<>();
    private String focusNode = "";

    public static OPStrategyMgr getInstance() {
        if (instance == null) {
            instance = new OPStrategyMgr();
        }
        return instance;
    }

    /**
     * Builds one model per node config, type by type in OPSTYPE order.
     */
    public void init() {
        models.clear();
        answered.clear();
        UserData.getInstance().updateDayGapOpen();
        JSONObject dic = OPSInfo.getInstance().dic_opsInfo;
        for (OPSBase.OPSTYPE type : OPSBase.OPSTYPE.values()) {
            JSONArray list = dic.optJSONArray(type.name());
            for (int i = 0; list != null && i < list.length(); i++) {
                OPSBase model = new OPSBase();
                model.initModel(type, i, list.optJSONObject(i));
                models.add(model);
            }
        }
    }

    // A blank node means the focus node.
    private String nodeOf(String node) {
        return ParseUtils.isBlankString(node) ? focusNode : node;
    }

    /**
     * The first model of the node that is not blocked answers; "" when none does.
     */
    public String getNodeStrategy(String node) {
        node = nodeOf(node);
        for (OPSBase model : models) {
            if (!node.equals(model.NODE)) {
                continue;
            }
            String id = null;
            try {
                id = model.getStrategyID();
            } catch (Exception e) {
                // e.g. a Weekly promotion whose TIME_START has no "-"
                LogUtils.getInstance().Log_Strategy("", " node = " + node + " error = " + e);
            }
            if (id != null) {
                answered.put(node, model);
                return id;
            }
        }
        return "";
    }

    public void nodeStrategyShow(String node) {
        node = nodeOf(node);
        OPSBase model = answered.get(node);
        for (int i = 0; model == null && i < models.size(); i++) {
            if (node.equals(models.get(i).NODE)) {
                model = models.get(i);
            }
        }
        if (model != null) {
            model.hit();
        }
    }

    /**
     * A click on a guide node buys its active promotion: STATUS becomes "buy", so the node stops
     * answering it while it is active.
     */
    public void nodeStrategyClick(String node) {
        node = nodeOf(node);
        JSONArray current = UserData.getInstance().getCurrentPromotion();
        for (OPSBase model : models) {
            if (!node.equals(model.NODE) || model.OPS_TYPE != OPSBase.OPSTYPE.OPS_GUIDE) {
                continue;
            }
            Set<String> ids = ParseUtils.parseParams(model.STRATEGY).keySet();
            for (int i = 0; i < current.length(); i++) {
                JSONObject promotion = current.optJSONObject(i);
                String id = promotion.optString(OPSBase.S_ID);
                if (ids.contains(id)) {
                    try {
                        promotion.put(OPSBase.S_STATUS, "buy");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UserData.getInstance().updatePromotionStatus(id, promotion);
                    LogUtils.getInstance().Log_Promotion(" node = " + node + ", buy = " + id);
                }
            }
        }
    }

    public void setFocusNode(String node) {
        focusNode = node == null ? "" : node;
    }

    /**
     * Sends event 1538 with the owned SKUs joined by "," ("" when none).
     */
    public void iapRestore() {
        IAPUtils.getInstance().restore(new IAPUtils.OnRestore() {
            @Override
            public void OnComplete(ArrayList<String> purchases) {
                EventSystem.getInstance().onReceiveEvent(PluginCode.IAP_RESTORE, TextUtils.join(",", purchases));
            }
        });
    }
}
