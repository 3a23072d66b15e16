package com.alvelix.plugin.ailv;

import android.content.SharedPreferences;

import com.alvelix.plugin.server.AnalyticsMgr;
import com.alvelix.plugin.userData.UserData;
import com.alvelix.plugin.utility.LogUtils;

import org.json.JSONObject;

/**
 * Adaptive difficulty. init's "AILV" config, e.g.
 * {"from":5,"to":100,"start":0,"min":-2,"max":2,"steps":{"win":1,"lose":-1}}, enables levels from..to
 * (to 0 or missing: no upper end). An action done on an enabled level moves the difficulty of the next
 * level by its step (unknown actions by 0), kept within min..max. Difficulties are stored in UserData's
 * preferences per level ("AILV_DIF_<level>": the played level keeps what it was played at) and as the
 * latest ("AILV_DIF"), which a level without its own value gets; levels that are not enabled get "start".
 */
public class AILVMgr {
    private static final String KEY_DIF = "AILV_DIF";

    private static AILVMgr instance;

    public static AILVMgr getInstance() {
        if (instance == null) {
            instance = new AILVMgr();
        }
        return instance;
    }

    private JSONObject config = new JSONObject();

    public void init(JSONObject config) {
        this.config = config;
        LogUtils.getInstance().Log_Event("AILV init " + config);
    }

    public boolean getAILVEnable(int level) {
        int from = config.optInt("from", -1);
        int to = config.optInt("to", 0);
        return from >= 0 && level >= from && (to <= 0 || level <= to);
    }

    /**
     * Returns the difficulty the next level gets after this action.
     */
    public int onActionDone(String actionName, int level) {
        if (!getAILVEnable(level)) {
            return getDifficulty(level + 1);
        }
        JSONObject steps = config.optJSONObject("steps");
        int step = steps == null ? 0 : steps.optInt(actionName, 0);
        int current = getDifficulty(level);
        int difficulty = current + step;
        difficulty = Math.max(config.optInt("min", difficulty), Math.min(config.optInt("max", difficulty), difficulty));
        UserData.getInstance().updateUserData()
                .putInt(KEY_DIF + "_" + level, current)
                .putInt(KEY_DIF + "_" + (level + 1), difficulty)
                .putInt(KEY_DIF, difficulty)
                .apply();
        LogUtils.getInstance().Log_Event("AILV " + actionName + " at level " + level + " -> " + difficulty);
        return difficulty;
    }

    public int getDifficulty(int level) {
        int start = config.optInt("start", 0);
        if (!getAILVEnable(level)) {
            return start;
        }
        SharedPreferences prefs = UserData.getInstance().getSharedPreferences();
        return prefs.getInt(KEY_DIF + "_" + level, prefs.getInt(KEY_DIF, start));
    }

    /**
     * data takes AnalyticsMgr.postEvent's form.
     */
    public void postEvent(String data) {
        AnalyticsMgr.getInstance().postEvent(data);
    }
}
