// Plain stand-in for the maker's ad SDK (not served): ads load on the main looper and, shown, call the
// registered AdListener back; the banner keeps its state; the exit prompt is a plain AlertDialog; online
// params and the check flag come from this class's own state; the time is this machine's clock moved on by
// the host's waits.
package com.yifants.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.unity3d.player.UnityPlayer;
import com.yifants.ads.model.AdBase;
import com.zenratra.analytics.utils.YiException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SDKAgent {
    public static final String NETWORK = "localads";
    static final long LOAD_MS = 500, SHOW_MS = 3000, TIME_MS = 200;

    public static final Map<String, String> onlineParams = new HashMap<>();
    public static boolean checkCtrl = false;
    public static boolean bannerShown = false;
    public static int bannerGravity = 0;
    /** Each tracked event as "name {key=value, ...}" with the keys sorted. */
    public static final List<String> trackedEvents = new CopyOnWriteArrayList<>();

    private static AdListener listener;
    private static final Set<String> loaded = new HashSet<>();
    private static AdBase showing;
    private static int seq;

    private static void post(Runnable r, long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }

    public static void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public static void setPushEnable(boolean enable) {
    }

    public static void setHomeShowInterstitial(boolean show) {
    }

    /** Prints what the user would see when the host plays Unity's part. */
    private static void say(String what) {
        if (UnityPlayer.echo) {
            System.out.println("ads> " + what);
        }
    }

    /** A new activity starts a fresh session: nothing loaded, nothing showing. */
    public static void onCreate(Activity activity) {
        loaded.clear();
        showing = null;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onLoadAds(Activity activity) {
        load("interstitial");
        load("video");
        load("splash");
    }

    private static void load(final String type) {
        post(() -> {
            loaded.add(type);
            listener.onAdLoadSucceeded(new AdBase(type, "", NETWORK, type + "_" + (++seq)));
        }, LOAD_MS);
    }

    public static boolean hasInterstitial(String tag) {
        return loaded.contains("interstitial");
    }

    public static boolean hasVideo(String tag) {
        return loaded.contains("video");
    }

    public static void showInterstitial(String tag) {
        show("interstitial", tag);
    }

    public static void showSplash(String tag) {
        show("splash", tag);
    }

    public static void showVideo(String tag) {
        show("video", tag);
    }

    /** Shows a loaded ad; it runs SHOW_MS (a video then rewards) and closes unless the user closes it first. */
    private static void show(String type, String tag) {
        final AdBase ad = new AdBase(type, tag, NETWORK, type + "_" + (++seq));
        if (showing != null || !loaded.remove(type)) {
            listener.onAdNoFound(ad);
            return;
        }
        showing = ad;
        listener.onAdShow(ad);
        post(() -> {
            if (showing == ad) {
                if (ad.type.equals("video")) {
                    listener.onRewarded(ad);
                }
                closeAd();
            }
        }, SHOW_MS);
    }

    /** The user closes the showing ad: onAdClosed at once, and the next one of its type loads. */
    public static void closeAd() {
        AdBase ad = showing;
        if (ad == null) {
            return;
        }
        showing = null;
        listener.onAdClosed(ad);
        load(ad.type);
    }

    public static void showBanner(Activity activity, int gravity) {
        bannerShown = true;
        bannerGravity = gravity;
        say("banner shown, gravity " + gravity);
    }

    public static void hideBanner(Activity activity) {
        bannerShown = false;
        say("banner hidden");
    }

    public static void showExit(Activity activity, final ExitListener exitListener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Yes", (dialog, which) -> exitListener.onExit())
                .setNegativeButton("No", (dialog, which) -> exitListener.onNo())
                .show();
    }

    public static void exit(Activity activity) {
        activity.finish();
        say("exit: activity finishing " + activity.isFinishing());
    }

    public static String getOnlineParam(String key) {
        String value = onlineParams.get(key);
        return value == null ? "" : value;
    }

    public static boolean getCheckCtrl() {
        return checkCtrl;
    }

    /**
     * Answers on the main looper, after a short round trip, with this machine's local time plus the elapsed clock,
     * which only the host's waits move: the time goes on across cold starts and never back.
     */
    public static void getTime(final YFTimeCallBack callBack) {
        post(() -> callBack.onSuccess(new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date(System.currentTimeMillis() + SystemClock.elapsedRealtime()))), TIME_MS);
    }

    public static void trackEvent(String eventName, ConcurrentHashMap<String, String> params) throws YiException {
        if (eventName == null || eventName.isEmpty()) {
            throw new YiException("empty event name");
        }
        String event = eventName + " " + (params == null ? "{}" : new TreeMap<>(params));
        trackedEvents.add(event);
        say("event " + event);
    }
}
