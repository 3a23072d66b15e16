package com.alvelix.plugin.context;

import android.app.Application;

import com.alvelix.plugin.customize.account.AccountMgr;

/**
 * The application class: keeps the instance for the managers that need a context before any activity.
 */
public class DexApplication extends Application {
    public static DexApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AccountMgr.getInstance().onApploctionCreated();
    }
}
