/*
 * Forwards named tracking events to the Adjust SDK through a singleton created on first use.
 */
package com.alvelix.plugin.customize.adjust;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class AdjustMgr {
    private static AdjustMgr instance;
    public static AdjustMgr getInstance(){
        if(null == instance){
            instance = new AdjustMgr();
        }
        return instance;
    }
    public void trackEvent(String key){
        // key is passed as the Adjust event token.
        AdjustEvent adjustEvent = new AdjustEvent(key);
        Adjust.trackEvent(adjustEvent);
    }
}
