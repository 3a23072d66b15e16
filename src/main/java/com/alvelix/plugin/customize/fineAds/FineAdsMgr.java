/*
 * Adapts SDKAgent to the plugin. Lifecycle calls pass straight through to SDKAgent, and one
 * AdListener registered in onCreate turns show, close and reward callbacks into EventSystem events
 * and into completions of pending OnAdListener callers. Each show method stores its listener in a
 * per-kind field before asking SDKAgent to show, and the matching callback clears that field after
 * one use, so only the latest caller of each kind is notified. Each shown ad also sends an Adjust
 * LTV event when a token is configured, and several hooks are empty or return fixed strings.
 */
package com.alvelix.plugin.customize.fineAds;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.zenratra.analytics.utils.YiException;
import com.alvelix.plugin.PluginCode;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.userData.UserData;
import com.alvelix.plugin.utility.ParseUtils;
import com.alvelix.plugin.utility.TimeUtils;
import com.alvelix.plugin.utility.Utility;
import com.yifants.ads.model.AdBase;
import com.yifants.sdk.AdListener;
import com.yifants.sdk.ExitListener;
import com.yifants.sdk.SDKAgent;
import com.yifants.sdk.YFTimeCallBack;

import java.util.concurrent.ConcurrentHashMap;

public class FineAdsMgr {

    private static FineAdsMgr instance = null;

    public static FineAdsMgr getInstance() {
        if (instance == null) {
            instance = new FineAdsMgr();
        }
        return instance;
    }
    /**
     * Each field holds at most one pending caller. A new show of the same kind replaces it, and
     * the matching AdListener callback calls it once and then nulls it.
     */
    private OnAdListener splashListener = null;
    private OnAdListener ngsListener = null;
    private OnAdListener videoListener = null;

    /**
     * Registered with SDKAgent in onCreate. The ad's type string decides which pending listener
     * fires, and the comparison ignores case.
     */
    private AdListener adListener = new AdListener() {

        @Override
        public void onAdShow(AdBase adBase) {
            // state listener
            EventSystem.getInstance().onReceiveEvent(PluginCode.EV_VIDEO_START, "");
            // Each onAdShow sends an LTV event through trackLTV, whatever the ad type.
            trackLTV(adBase);

            // notify pending interstitial/splash callers
            if(adBase.type.equalsIgnoreCase("interstitial") && ngsListener != null) {
                ngsListener.OnComplete(true);
                ngsListener = null;
            }
            if(adBase.type.equalsIgnoreCase("splash") && splashListener != null) {
                splashListener.OnComplete(true);
                splashListener = null;
            }
        }

        @Override
        public void onAdError(AdBase adBase, String error, Exception e) {
        }

        @Override
        public void onAdClosed(AdBase adBase) {
            // state listener
            EventSystem.getInstance().onReceiveEvent(PluginCode.EV_VIDEO_COMPLTE, "");
            // A closed video reports false to its caller. If onRewarded fired first it already
            // used and cleared the listener, so only an unrewarded close reaches here with a
            // listener set.
            if(adBase.type.equalsIgnoreCase("video") && videoListener != null) {
                videoListener.OnComplete(false);
                videoListener = null;
            }
        }

        @Override
        public void onRewarded(AdBase adBase) {
            //  video listener
            EventSystem.getInstance().onReceiveEvent(PluginCode.EV_VIDEO_COMPLTE, "");
            // A reward completes the video caller with true and clears it, so a later close does
            // not also report false.
            if(adBase.type.equalsIgnoreCase("video") && videoListener != null) {
                videoListener.OnComplete(true);
                videoListener = null;
            }
        }

        @Override
        public void onAdLoadSucceeded(AdBase adBase) {
        }

        @Override
        public void onAdNoFound(AdBase adBase) {
        }
    };


    /**
     * Sets push and the AdListener first, then starts SDKAgent, keeps the banner hidden and begins
     * loading ads.
     */
    public void onCreate(Activity activity) {
        SDKAgent.setPushEnable(true);
        SDKAgent.setAdListener(adListener);
        SDKAgent.onCreate(activity);
        SDKAgent.hideBanner(activity);
        SDKAgent.onLoadAds(activity);
    }

    public void onPause(Activity activity) {
        SDKAgent.onPause(activity);
    }
    public void onDestroy(Activity activity) {
        SDKAgent.onDestroy(activity);
    }

    // onResume
    public void onResume(Activity activity) {
        SDKAgent.onResume(activity);
    }
    // get online param
    public String getOnlineParam(String key) {
        return SDKAgent.getOnlineParam(key);
    }
    // whether has video
    public boolean hasVideo(String tag) {
        return SDKAgent.hasVideo(tag);
    }
    public boolean getCheckCtrl() {
        return SDKAgent.getCheckCtrl();
    }

    public boolean hasInterstitial(String tag) {
        return SDKAgent.hasInterstitial(tag);
    }

    // hide banner
    public void hideBanner(Activity activity) {
        SDKAgent.hideBanner(activity);
    }

    // show banner
    public void showBanner(Activity activity, String position) {
        // Only "top", in any letter case, picks the top edge. Any other value, including an empty
        // string, puts the banner at the bottom.
        if (position.equalsIgnoreCase("top")) {
            SDKAgent.showBanner(activity, Gravity.TOP);
        } else {
            SDKAgent.showBanner(activity, Gravity.BOTTOM);
        }
    }

    // show video
    public void showVideo(String tag, OnAdListener listener) {
        // The listener is stored before the show request, so a callback fired during showVideo
        // still finds it.
        this.videoListener = listener;
        SDKAgent.showVideo(tag);
    }

    // show interstitial
    public void showInterstitial(String tag, OnAdListener listener) {
        this.ngsListener = listener;
        SDKAgent.showInterstitial(tag);
    }

    public void showSplash(String tag, OnAdListener listener) {
        // A null tag does nothing, and its listener is neither stored nor called. "nd_splash" maps
        // to the SDK placement "loading", and every other tag maps to "switchin".
        if (tag != null) {
            this.splashListener = listener;
            if (tag.equals("nd_splash")) {
                SDKAgent.showSplash("loading");
            } else {
                SDKAgent.showSplash("switchin");
            }
        }
    }

    // exit
    public void showExit(final Activity activity) {
        // Confirming the dialog calls SDKAgent.exit, and declining it does nothing.
        SDKAgent.showExit(activity, new ExitListener() {

            @Override
            public void onExit() {
                SDKAgent.exit(activity);
            }

            @Override
            public void onNo() {

            }
        });
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onStart() {

    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void gotoMarket() {

    }

    public void leisureGameSubject() {

    }

    /**
     * Returns a fixed empty string whatever the state; getCustomerServiceState and getSwitchState
     * likewise always return "false".
     */
    public String getRemoveAdPrice() {
        return "";
    }

    public void pay(final Activity activity, String productId, final String productName, String productDesc, final int price) {
    }

    public void showPrivacyPolicy(Activity activity) {
        // The privacy URL comes from the PRODUCT_PRIVACY info string. A null or empty value opens
        // nothing, and a failure to start the viewer is swallowed.
        String url = Utility.getInfoString("PRODUCT_PRIVACY");
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Needed so the viewer activity can start in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {}
        }
    }

    public String getCustomerServiceState(){
        return "false";
    }

    public String getSwitchState(String key){
        return  "false";
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public  void  setHomeShowInterstitial() {
        // Reads the user's ad permission from UserData at call time, so later changes only reach
        // SDKAgent if this is called again.
        SDKAgent.setHomeShowInterstitial(UserData.getInstance().getCanShowAds());
    }

    public void dispatchTouchEvent(MotionEvent motionEvent) {
    }

    public void trackEvent(String eventName, ConcurrentHashMap<String, String> paramMap) {
        // SDK tracking errors are printed and not rethrown.
        try {
            SDKAgent.trackEvent(eventName, paramMap);
        } catch (YiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one Adjust event per shown ad when PRODUCT_AJ_LTV is set. A blank token skips tracking
     * entirely.
     */
    private void trackLTV(AdBase adInfo) {
        String eventToken = Utility.getInfoString("PRODUCT_AJ_LTV");
        if (ParseUtils.isBlankString(eventToken)) {
            return;
        }
        // Any exception from here on is caught and ignored, so LTV tracking cannot break the ad
        // callback.
        try {
            // Null page, name and id are replaced with empty strings on the AdBase object itself,
            // so later readers of that object see "" too.
            if (adInfo.page == null) {
                adInfo.page = "";
            }
            if (adInfo.name == null) {
                adInfo.name = "";
            }
            if (adInfo.adId == null) {
                adInfo.adId = "";
            }
            AdjustEvent event = new AdjustEvent(eventToken);
            event.addCallbackParameter("ad_pid", adInfo.adId);
            event.addCallbackParameter("ad_adtype", adInfo.type);
            event.addCallbackParameter("ad_adnet", adInfo.name);
            event.addCallbackParameter("ad_page", adInfo.page);
            // Seconds since the epoch as a decimal string, e.g. 1700000000123 ms becomes
            // "1700000000".
            event.addCallbackParameter("ad_date", (int) (System.currentTimeMillis() / 1000) + "");
            event.addCallbackParameter("ad_event", "1");
            Adjust.trackEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Turns the SDK's server time into UTC and local timestamps through TimeUtils. On failure both
     * values are the marker "#DEFAULT#", which the listener can test for.
     */
    public void getUTCTime(final OnTimeListener onTimeListener) {
        SDKAgent.getTime(new YFTimeCallBack() {
            @Override
            public void onSuccess(String time) {
                String localTimeStamp = TimeUtils.getInstance().getLocalTimestamp(time);
                String utcTimeStamp = TimeUtils.getInstance().getUTCTimestamp(time);
                onTimeListener.OnTime(utcTimeStamp, localTimeStamp);
            }

            @Override
            public void onFail(int code, String error) {
                onTimeListener.OnTime("#DEFAULT#", "#DEFAULT#");
            }
        });
    }

    public interface  OnTimeListener {
        void OnTime(String utcTime, String localTime);
    }

    /**
     * Success is true when an interstitial or splash appears or a video is rewarded, and false
     * when a video closes without a reward.
     */
    public interface OnAdListener {
        void OnComplete(Boolean success);
    }
}
