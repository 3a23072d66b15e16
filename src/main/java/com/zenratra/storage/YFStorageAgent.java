package com.zenratra.storage;

import android.app.Application;

import com.zenratra.storage.cache.StorageManager;
import com.zenratra.t.ForeBackManager;

/**
 * The storage SDK's entry point: each call stands for a StorageManager call.
 */
public class YFStorageAgent {
    private static final int OS_ANDROID = 1;

    /**
     * Starts watching the app's activities (so a background switch pushes what changed) and
     * initialises StorageManager.
     */
    public static void onApploctionCreated(Application application) {
        ForeBackManager.getInstance().watch(application);
        StorageManager.getInstance().init(application, OS_ANDROID);
    }

    public static void openCloudArchive(boolean enable) {
        StorageManager.getInstance().setAutoSync(enable);
    }

    public static void exitApp() {
        StorageManager.getInstance().onAppExit();
    }
}
