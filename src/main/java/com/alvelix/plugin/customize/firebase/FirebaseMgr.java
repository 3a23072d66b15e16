/*
 * Holds one lazily created FirebaseMgr and exposes entry points for start-up, remote
 * notifications, the user token, remote config and analytics events. In the shown code none of
 * these keeps state or returns data, and the event methods only run blank-string checks on their
 * arguments.
 */
package com.alvelix.plugin.customize.firebase;

import android.content.Context;
import android.os.Bundle;

import com.alvelix.plugin.utility.ParseUtils;

public class FirebaseMgr {

    static private FirebaseMgr instance;

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    static public FirebaseMgr getInstance()
    {
        if ( instance == null )
        {
            instance = new FirebaseMgr();
        }

        return instance;
    }

    public void onCreate(Context context)
    {

    }

    public void registerForRemoteNotifications()
    {

    }

    public void getUserToken()
    {

    }

    public void initRemoteConfig()
    {

    }

    public void getRemoteConfig(String key,int remoteConfigCode)
    {

    }

    public void eventLevelUp(String levelInfo)
    {
        if(ParseUtils.isBlankString(levelInfo))
        {

        }
    }

    public void eventEarnVirtualCurrency(String name, String value)
    {
        if(!ParseUtils.isBlankString(name) && ParseUtils.isBlankString(value))
        {

        }
    }

    public void eventSpendVirtualCurrency(String item_name, String value)
    {
        if(!ParseUtils.isBlankString(item_name) && ParseUtils.isBlankString(value))
        {

        }
    }

    public void postEvent(String event, Bundle b)
    {
    }

}
