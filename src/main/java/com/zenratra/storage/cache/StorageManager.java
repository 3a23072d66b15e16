/*
 * Keeps one player's game archives in memory, mirrors them to a local cache and pushes or pulls
 * them through StorageSyncHelper. init must run first: it sets up the cache and sync helpers,
 * loads the cached archives and hooks going to background and auth changes. A cloud push only
 * starts once syncStorage or setStorage has set the synced flag, and only one push runs at a time.
 * Local cache writes go through one task service and report back on that task's thread.
 */
package com.zenratra.storage.cache;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenratra.auth.AuthStateChangedListener;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.m.YFUser;
import com.zenratra.storage.RemoteFetchListener;
import com.zenratra.storage.SaveCallBack;
import com.zenratra.storage.StorageSyncListener;
import com.zenratra.storage.SyncCallBack;
import com.zenratra.storage.m.GStorage;
import com.zenratra.storage.m.GameStorage;
import com.zenratra.t.ForeBackManager;
import com.zenratra.t.task.SingelTaskService;
import com.zenratra.utils.DLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Process-wide singleton; every caller shares the fields below, so a call from one place changes
 * what later calls see.
 */
public class StorageManager {
    private StorageManager() {
    }

    /**
     * The instance is created when this first loads SingletonHolder, not when the class is first
     * referenced.
     */
    public static StorageManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The archives the app reads and edits; loadStorage fills it, and setStorage or setArchive may
     * replace or create it.
     */
    private GameStorage storage;
    /**
     * Accepted archive keys are one ASCII letter followed by one digit, e.g. "a1" or "Z9"; "1a" or
     * "ab1" are refused.
     */
    private final String keyPattern = "[a-zA-Z][0-9]";
    /**
     * Gate for saveToCloud; cleared by each reload and set again by syncStorage (codes 0, 1, 3) or
     * setStorage.
     */
    boolean synced = false;
    /**
     * Cache key for both reading and writing; no shown code assigns it again.
     */
    String userId = "userid_default";
    /**
     * elapsedRealtime of the last save that started a cloud push; starting at 0 lets the first
     * save through once the device has been up 15 seconds.
     */
    private long lastSaveTime = 0;
    /**
     * True from the start of a push until its callback fires, so overlapping pushes are refused.
     */
    boolean saving = false;


    /**
     * Returns the cached GameStorage for the user, or builds one from the "1_1" entry of the
     * GStorage map when that cache is missing or empty; never returns null.
     */
    private GameStorage loadStorage(String userId) {
        if (DLog.isDebug())
            DLog.d("YiFans_Storage_[getAllCachedStorages]");

        GameStorage cleanStorage = CacheStore.getCachedStorage(userId);

        if (cleanStorage == null || cleanStorage.isEmpty()) {
            HashMap<String, GStorage> all = CacheStore.getGStorages(userId);
            if (all != null && all.containsKey("1_1")) {
                GStorage storage = all.get("1_1");
                if (storage != null && !storage.isEmpty()) {
                    // Converts the entry's archives and keeps its lastSynTime, then writes the
                    // result back so the next load finds it directly.
                    cleanStorage = new GameStorage(storage.getAllArchives());
                    cleanStorage.lastSynTime = storage.lastSynTime;
                    saveStorageAsync(cleanStorage, null);
                    if (DLog.isDebug())
                        DLog.d("YiFans_Storage_[getAllCachedStorages] copy GStorage to GameStorage");
                }
            }
        }

        if (cleanStorage == null) {
            cleanStorage = new GameStorage();
        }
        return cleanStorage;
    }

    /**
     * Fetches the given archive keys and hands the local and fetched storages to the caller with
     * the given code; the synced flag is not set here, so the caller must decide via setStorage.
     */
    private void syncWithRemote(final int code, String[] database, final SyncCallBack callBack) {
        if (DLog.isDebug())
            DLog.d("YiFans_Storage_[getRemoteNews] code=" + code);

        fetchStorage(database, new RemoteFetchListener() {
            @Override
            public void onFetched(GameStorage remoteStorage) {
                if (DLog.isDebug())
                    DLog.d("YiFans_Storage_[syncCompareStorage] code=" + code + ";  remoteStorage is new, let user to choose ");
                // 返回数据让用户选择
                if (callBack != null) {
                    callBack.onSyncSuccess(code, storage, remoteStorage);
                }
            }

            @Override
            public void onFetchFailed(String message) {
                if (callBack != null) {
                    callBack.onSyncFailed(message);
                }
            }
        });
    }

    /**
     * Returns true once the write task is queued, not when it succeeds; the outcome only reaches
     * the callback, on the task's thread. The write uses the userId field, not a parameter.
     */
    private boolean saveStorageAsync(final GameStorage storage, final SaveCallBack callBack) {
        if (DLog.isDebug())
            DLog.d("YiFans_Storage_[saveAllCachedStorages]");
        try {
            SingelTaskService.getInstance().submitTask(new Runnable() {
                @Override
                public void run() {
                    if (CacheStore.writeCache(userId, storage)) {
                        if (callBack != null) {
                            callBack.onSavedSuccess();
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onSavedFailed("Failed");
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Reached only if queuing itself throws; the callback then gets the exception message
            // and false is returned.
            DLog.e(e);
            if (callBack != null) {
                callBack.onSavedFailed(e.getMessage());
            }
            return false;
        }
        return true;
    }

    /**
     * Clears synced first so no push can use the freshly reloaded storage until a new sync.
     */
    private void reloadStorage() {
        synced = false;
        storage = loadStorage(userId);
    }

    /**
     * Runs when the app goes to background and on exit. It stops when storage is null, when
     * storage.timeSpaceIsAble() says no, or when nothing changed. It then tries a forced push,
     * which saveToCloud may still refuse, and writes the local cache either way.
     */
    private void pushIfChanged() {
        if (storage == null) {
            if (DLog.isDebug())
                DLog.d("YiFans_Storage_[pushAll] storage is null!");
            return;
        }
        if (!storage.timeSpaceIsAble()) {
            if (DLog.isDebug())
                DLog.d("YiFans_Storage_[pushAll] time is unable!");
            return;
        }
        HashMap<String, String> unSaved = storage.getChangedArchives();

        if (unSaved == null || unSaved.isEmpty()) {
            if (DLog.isDebug())
                DLog.d("YiFans_Storage_[pushAll] no changed archives!");
            return;
        }

        saveToCloud(null, true);

        saveStorageAsync(storage, null);
    }

    /**
     * Calls resetStorageState2Chanded and zeroes the storage time before persisting. A null
     * storage skips the reset but is still passed to the cache write.
     */
    private void resetStorageState() {
        if (DLog.isDebug())
            DLog.d("YiFans_Storage_[resetStorageState2Chanded]");

        if (storage != null) {
            storage.resetStorageState2Chanded();
            storage.updateStorageTime(0);
        }

        saveStorageAsync(storage, null);
    }

    /**
     * Order matters: CacheStore and StorageSyncHelper must be initialized before reloadStorage
     * reads the cache at the end.
     */
    public void init(Application application, int OSType) {
        if (application == null) {
            throw new RuntimeException("Application is null!");
        }
        YFAuthAgent.onApploctionCreated(application);

        CacheStore.init(application);
        StorageSyncHelper.init(application);

        ForeBackManager.getInstance().registerBackgroundObserver(new ForeBackManager.ToBackgroundObserver() {
            @Override
            public void foreToBackground() {
                if (DLog.isDebug())
                    DLog.d("YiFans_Storage_[foreToBackground] ");

                pushIfChanged();
            }
        });

        YFAuthAgent.addAuthStateChangedListener(new AuthStateChangedListener() {
            @Override
            public void onStateChanged(YFUser oldAuthUser, YFUser newAuthUser) {
                // Reload runs on every auth change and clears synced, so the app must sync again
                // before pushing.
                reloadStorage();

                boolean isEmpty = false, isChange = false;
                if (newAuthUser == null) {
                    isEmpty = true;
                }
                // logout
                if (isEmpty && DLog.isDebug()) {
                    DLog.d("YiFans_Storage_[AuthStateChangedListener] user logout");
                }

                // change user id
                if (oldAuthUser != null && newAuthUser != null && !TextUtils.isEmpty(newAuthUser.getUserid()) && !newAuthUser.getUserid().equals(oldAuthUser.getUserid())) {
                    isChange = true;
                }
                if (isChange && DLog.isDebug()) {
                    DLog.d("YiFans_Storage_[AuthStateChangedListener] user login other account");
                }

                if (isEmpty || isChange) {
                    resetStorageState();
                }
            }
        });

        reloadStorage();
    }

    /**
     * Throttled to one cloud attempt per 15 seconds. Example: a save at 100000 ms elapsed followed
     * by one at 110000 ms fails, since 10000 is under 15000. A refused call gets a failure
     * callback; a null storage or no changes return without one.
     */
    public void save(final SaveCallBack callBack) {
        final long saveTime = SystemClock.elapsedRealtime();
        if ((saveTime - lastSaveTime) < 15 * 1000) {
            if (DLog.isDebug())
                DLog.d("YiFans_Storage_[save] Failed, Less than 15 seconds since last save!");
            if (callBack != null) {
                callBack.onSavedFailed("Failed, Less than 15 seconds since last save");
            }
            return;
        }
        if (storage == null) {
            if (DLog.isDebug())
                DLog.d("YiFans_Storage_[save] storage is null!");
            return;
        }
        HashMap<String, String> unSaved = storage.getChangedArchives();

        if (unSaved == null || unSaved.isEmpty()) {
            if (DLog.isDebug())
                DLog.d("YiFans_Storage_[save] no changed archives!");
            return;
        }

        // The throttle time advances only when a push actually started, so a refused push lets the
        // next save try at once.
        if (saveToCloud(callBack, false))
            lastSaveTime = saveTime;

        saveStorageAsync(storage, null);

    }

    // code 0: no cache and no remote; 1: cache is newer; 2: remote is newer; 3: cache only
    public void syncStorage(final SyncCallBack callBack) {
        fetchStorage(new String[]{"m"}, new RemoteFetchListener() {
            @Override
            public void onFetched(GameStorage remoteStorage) {
                boolean cacheIsEmpty = storage == null || storage.isEmpty();
                boolean remoteIsNull = remoteStorage == null || remoteStorage.isEmpty();
                int code = 0;
                if (remoteIsNull) {
                    if (cacheIsEmpty) {
                        if (DLog.isDebug())
                            DLog.d("YiFans_Storage_[syncCompareStorage] code=" + 0 + "; no cacheStorage and no remoteStorage");
                    } else {
                        code = 3;
                        if (DLog.isDebug())
                            DLog.d("YiFans_Storage_[syncCompareStorage] code=" + 3 + "; has cacheStorage but no remoteStorage, switch to cacheStorage");

                        // Code 3 resets the local state so every archive counts as changed with
                        // time 0, ready to be pushed.
                        resetStorageState();
                    }
                } else {
                    // 是否最新
                    if (cacheIsEmpty || storage.getTime() < remoteStorage.getTime()) {
                        // 获取远程最新
                        syncWithRemote(2, null, callBack);
                        // Code 2 leaves synced false and skips the callback below; syncWithRemote
                        // reports instead, and setStorage finishes the choice.
                        return;
                    }
                    if (DLog.isDebug())
                        DLog.d("YiFans_Storage_[syncCompareStorage] code=" + 1 + "; cacheStorage is new, switch to cacheStorage");
                    code = 1;
                }

                synced = true;
                // 后台返回结果
                if (callBack != null) {
                    try {
                        // A throwing callback is only logged, so synced stays true.
                        callBack.onSyncSuccess(code, storage, remoteStorage);
                    } catch (Exception e) {
                        DLog.e(e);
                    }
                }
            }

            @Override
            public void onFetchFailed(String message) {
                if (callBack != null) {
                    callBack.onSyncFailed(message);
                }
            }
        });
    }

    /**
     * Finishes a sync choice. A non-null storage that differs from the current one is adopted and
     * cached, and a failed write becomes "504, set failed". Otherwise the local data is kept: its
     * state is reset, the cloud copy is synced away, the cached time is zeroed and the local data
     * is pushed. Both paths turn auto sync on and set synced.
     */
    public void setStorage(GameStorage storage, final SaveCallBack callBack) {
        setAutoSync(true);
        synced = true;
        if (storage != null && !storage.equals(this.storage)) {
            if (DLog.isDebug())
                DLog.d("YiFans_Storage_[setStorage] the user choose cloud storage");
            this.storage = storage;
            saveStorageAsync(this.storage, new SaveCallBack() {
                @Override
                public void onSavedFailed(String errorInfo) {
                    if (callBack != null) {
                        // 504
                        callBack.onSavedFailed("504, set failed");
                    }
                }

                @Override
                public void onSavedSuccess() {
                    if (callBack != null) {
                        callBack.onSavedSuccess();
                    }
                }
            });

        } else {
            if (DLog.isDebug()) {
                DLog.d("YiFans_Storage_[setStorage] the user choose cached storage");
                DLog.d("YiFans_Storage_[setStorage] start delet cloud storage");
            }
            resetStorageState();
            StorageSyncHelper.sync(null, new StorageSyncListener() {
                @Override
                public void onSuccess() {
                    CacheStore.updateTime(YFAuthAgent.getUserid(), 0);
                    if (DLog.isDebug()) {
                        DLog.d("YiFans_Storage_[setStorage] start save the cached storage to cloud");
                    }
                    // The push waits for the helper's sync, so it only starts once the cloud side
                    // has answered.
                    saveToCloud(callBack, false);
                }

                @Override
                public void onFailure(String errorInfo) {
                    if (callBack != null) {
                        callBack.onSavedFailed("Storage sync failure. " + errorInfo);
                    }
                }
            });

        }
    }

    public void setAutoSync(boolean enable) {
        StorageSyncHelper.setEnabled(enable);
    }

    public void fetchStorage(String[] archiveKeys, RemoteFetchListener callBack) {
        StorageSyncHelper.fetch(archiveKeys, callBack);
    }

    /**
     * Returns true only when a push was started; the real outcome comes through the callback. It
     * refuses while a push is running, before a sync, or when storage is null. forcePush is passed
     * through to StorageSyncHelper.push.
     */
    public boolean saveToCloud(final SaveCallBack callBack, boolean forcePush) {
        if (saving) {
            DLog.e("YiFans_Storage_[save] Can't save to cloud. Processing, please submit again later");
            if (callBack != null) {
                callBack.onSavedFailed("Processing, please submit again later.");
            }
            return false;
        }

        if (!synced) {
            DLog.e("YiFans_Storage_[save] Can't save to cloud, please complete syncCompareStorage() first.");
            if (callBack != null) {
                callBack.onSavedFailed("Please complete syncCompareStorage() first.");
            }
            return false;
        }

        if (storage == null) {
            saving = false;
            if (DLog.isDebug())
                DLog.e("YiFans_Storage_[save] Failed, has no data to save, please set the data!");
            if (callBack != null)
                callBack.onSavedFailed("Failed, has no data to save, please set the data!");
            return false;
        }
        // Set just before push and cleared in both callbacks; a push that never calls back would
        // keep every later push refused.
        saving = true;
        StorageSyncHelper.push(storage, new SaveCallBack() {
            @Override
            public void onSavedFailed(String errorInfo) {
                saving = false;
                if (callBack != null) {
                    callBack.onSavedFailed(errorInfo);
                }
            }

            @Override
            public void onSavedSuccess() {
                saving = false;
                if (callBack != null) {
                    callBack.onSavedSuccess();
                }
            }
        }, forcePush);
        return true;
    }

    /**
     * Stores one archive locally and writes the cache; it does not push, so the change reaches the
     * cloud through save or pushIfChanged.
     */
    public boolean setArchive(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            if (DLog.isDebug())
                DLog.e("YiFans_Storage_[set] Failed, key or value is null");
            return false;
        }
        if (!key.matches(keyPattern)) {
            if (DLog.isDebug())
                DLog.e("YiFans_Storage_[set] Failed, the key must be two words, the first is a letter, the second is a number ");
            return false;
        }

        try {
            byte[] valueBytes = value.getBytes("utf-8");
            DLog.d("YiFans_Storage_[set] valueBytes.length: " + valueBytes.length);
            // The limit is 20*20*1024 = 409600 bytes of UTF-8, so multi-byte characters count more
            // than once.
            if (valueBytes.length > 20 * 20 * 1024) {
                DLog.e("YiFans_Storage_[set] Failed, value's length no more than 409600");
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            DLog.e(("YiFans_Storage_[set] Failed, " + e.getLocalizedMessage()));
            return false;
        }

        // Creates storage if there is none, so setArchive works even before init has loaded
        // anything.
        if (storage == null)
            storage = new GameStorage();

        storage.putArchive(key, value);

        if (DLog.isDebug()) {
            DLog.d("YiFans_Storage_[set] key: " + key + " - value: " + value);
        }

        saveStorageAsync(storage, null);

        return true;
    }

    public boolean isCloudEnabled() {
        return StorageSyncHelper.isEnabled();
    }

    /**
     * Always true; it checks no state.
     */
    public boolean isAvailable() {
        return true;
    }

    public GameStorage getStorage() {
        return storage;
    }

    /**
     * Same path as going to background: a forced push when archives changed, plus a local cache
     * write.
     */
    public void onAppExit() {
        if (DLog.isDebug()) {
            DLog.d("YiFans_Storage_[exitApp]");
        }

        pushIfChanged();
    }

    public String getVersion() {
        return "1.3.1";
    }

    public String getBundleId() {
        return YFAuthAgent.getBundleid();
    }

    /**
     * Holder class for the lazily created singleton.
     */
    private static class SingletonHolder {
        private static final StorageManager INSTANCE = new StorageManager();
    }

}
