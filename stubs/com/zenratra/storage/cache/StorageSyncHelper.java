// Plain stand-in for the maker's cloud-archive service (not served): each user's cloud copy is a JSON
// file under the app's files dir (cloud_archive/<userid>.json). Answers come on the main looper.
// fetch answers the whole copy (the keys only narrow what the real service sends); push refuses, unless
// forced, when the cloud copy is newer; sync (replace the cloud copy, null deletes it) answers only while
// enabled; setRemoteArchive is a second device writing a newer copy.
package com.zenratra.storage.cache;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.zenratra.auth.YFAuthAgent;
import com.zenratra.storage.RemoteFetchListener;
import com.zenratra.storage.SaveCallBack;
import com.zenratra.storage.StorageSyncListener;
import com.zenratra.storage.m.GameStorage;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File work happens at once on the caller's thread, and only the answer is posted; a failure,
 * including no signed-in user, comes back as the exception's message, except in setRemoteArchive,
 * which throws. setRemoteArchive stamps the cloud copy at least one above both the cloud copy's
 * and the local copy's times, so a later unforced push of the unchanged local copy is refused.
 */
public class StorageSyncHelper {
    private static File dir;
    private static boolean enabled;

    public static void init(Application application) {
        dir = new File(application.getFilesDir(), "cloud_archive");
        dir.mkdirs();
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static File file() {
        String userid = YFAuthAgent.getUserid();
        return userid.isEmpty() ? null : new File(dir, userid + ".json");
    }

    private static GameStorage read(File file) throws Exception {
        return file.exists() ? GameStorage.fromJson(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))) : null;
    }

    private static void write(File file, GameStorage storage) throws Exception {
        if (storage == null) {
            file.delete();
        } else {
            Files.write(file.toPath(), storage.toJson().toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void fetch(String[] keys, final RemoteFetchListener listener) {
        try {
            File file = file();
            if (file == null) throw new IllegalStateException("no signed-in user");
            final GameStorage remote = read(file);
            post(() -> listener.onFetched(remote));
        } catch (final Exception e) {
            post(() -> listener.onFetchFailed(e.getMessage()));
        }
    }

    public static void push(GameStorage storage, final SaveCallBack callBack, boolean force) {
        try {
            File file = file();
            if (file == null) throw new IllegalStateException("no signed-in user");
            GameStorage remote = read(file);
            if (!force && remote != null && remote.getTime() > storage.getTime())
                throw new IllegalStateException("the cloud copy is newer");
            storage.clearChanged();
            storage.lastSynTime = System.currentTimeMillis();
            write(file, storage);
            post(() -> callBack.onSavedSuccess());
        } catch (final Exception e) {
            post(() -> callBack.onSavedFailed(e.getMessage()));
        }
    }

    public static void sync(GameStorage storage, final StorageSyncListener listener) {
        try {
            File file = file();
            if (!enabled || file == null) throw new IllegalStateException("cloud archive closed or no signed-in user");
            write(file, storage);
            post(() -> listener.onSuccess());
        } catch (final Exception e) {
            post(() -> listener.onFailure(e.getMessage()));
        }
    }

    public static void setRemoteArchive(String key, String value) {
        File file = file();
        if (file == null) throw new IllegalStateException("no signed-in user");
        try {
            writeNewer(file, read(file), key, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void writeNewer(File file, GameStorage remote, String key, String value) throws Exception {
        remote = remote == null ? new GameStorage() : remote;
        GameStorage local = StorageManager.getInstance().getStorage();
        long older = Math.max(remote.getTime(), local == null ? 0 : local.getTime());
        remote.putArchive(key, value);
        remote.clearChanged();
        remote.updateStorageTime(Math.max(remote.getTime(), older + 1));
        write(file, remote);
    }
}
