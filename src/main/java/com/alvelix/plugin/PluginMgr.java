/*
 * Hosts the Unity player as its Android activity, passes lifecycle callbacks, activity results,
 * permission results, intents and touches on to the SDK manager singletons, and runs numbered
 * commands from the game through invoke. Queries return their answer from invoke as a string,
 * while actions return "" and report later through EventSystem. The listener added in onCreate
 * turns each such event into one "id,message" string and sends it to the Unity side on the UI
 * thread. The static instance is shared by the listener, getInstance and a few commands.
 */
package com.alvelix.plugin;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.alvelix.plugin.abTest.ABTest;
import com.alvelix.plugin.ailv.AILVMgr;
import com.alvelix.plugin.customize.account.AccountMgr;
import com.alvelix.plugin.customize.deepLink.DeepLinkMgr;
import com.alvelix.plugin.customize.facebook.FBLoginMgr;
import com.alvelix.plugin.customize.fineAds.FineAdsMgr;
import com.alvelix.plugin.customize.firebase.FirebaseMgr;
import com.alvelix.plugin.customize.iap.IAPUtils;
import com.alvelix.plugin.customize.takePhoto.TakePhotoMgr;
import com.alvelix.plugin.customize.tool.Tool;
import com.alvelix.plugin.operation.OPStrategyMgr;
import com.alvelix.plugin.server.AnalyticsMgr;
import com.alvelix.plugin.server.ServerConfigMgr;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.userData.UserData;
import com.alvelix.plugin.utility.DebugUtils;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;
import com.alvelix.plugin.utility.TimeUtils;
import com.alvelix.plugin.utility.Utility;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every SDK callback reaches the game through this one activity, so a new manager that needs
 * lifecycle or result callbacks has to be wired into the overrides below.
 */
public class PluginMgr extends UnityPlayerActivity{

    /**
     * Points at the activity whose onCreate ran last; the lifecycle methods shown never reset it,
     * and a later onCreate replaces it.
     */
    static PluginMgr instance;
    // This activity's listener, removed at onDestroy so a new activity does not add a second one.
    private EventSystem.EventListener unityListener;

    /**
     * Returns null until the first onCreate has run, so callers must not use it earlier.
     */
    public static PluginMgr getInstance(){
        return instance;
    }
     
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first so the Unity player exists before any manager touches the activity.
        super.onCreate(savedInstanceState);
        // Set before the managers are created, so any manager that calls getInstance during its
        // own onCreate already sees this activity.
        instance = this;

        //将当前Activity设置为平台管理类
        FineAdsMgr.getInstance().onCreate(this);
        FBLoginMgr.getInstance().onCreate();

        // Keeping the reference in unityListener lets onDestroy remove exactly this listener
        // object.
        EventSystem.getInstance().addEventListener(unityListener = new EventSystem.EventListener() {
            @Override
            public void onReceiveEvent(int eventID, final String msg) {
                // The event ID and message are joined with the first comma, e.g. ID 5 with
                // "success" gives "5,success". The message may itself contain commas, so the
                // receiver has to split only at the first one.
                final String param = eventID + "," + msg;
                // Guards the window before any activity has been created.
                if (instance == null)
                    return;
                 
                // The send is posted to the UI thread no matter which thread raised the event, so
                // the order in which events reach Unity is the order in which they were posted.
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The game needs an object named TGameSDK with a PlatformCallBack method,
                        // or these messages are not received.
                        UnityPlayer.UnitySendMessage("TGameSDK", "PlatformCallBack", param);
                    }
                });
            }
        });
        // After the listener, so the event of a launch intent's link reaches Unity.
        DeepLinkMgr.getInstance().onCreate(this);
        // The offline-time tracking is set up here, before onStart first calls getOfflineTime.
        TimeUtils.getInstance().OnCreate();
        FirebaseMgr.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        // onStart also runs on first launch, so the resume event is sent then too; the listener
        // added in onCreate is already in place to pass it on.
        super.onStart();
        //回到前台，更新断网累计时间
        TimeUtils.getInstance().getOfflineTime();
        // 257: 回到前台
        EventSystem.getInstance().onReceiveEvent(PluginCode.EV_KEY_HOME_RESUME, "");

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when a stopped activity comes back, never on first launch. Android
        // calls it before onStart, so Unity gets EV_RESUME_SPLASH before the EV_KEY_HOME_RESUME
        // that onStart sends.
        EventSystem.getInstance().onReceiveEvent(PluginCode.EV_RESUME_SPLASH, "");
        FineAdsMgr.getInstance().onRestart();
    }
     
    @Override
    protected void onResume() {
        super.onResume();
        // The ad manager is handed this activity on every resume, not only at creation.
        FineAdsMgr.getInstance().onResume(this);
        // Ends the countdown that invoke starts with Utility.startCdCount after opening a share,
        // rate or follow screen, so returning to the app ends it.
        Utility.stopCdCount();
    }
     
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onStart: the leave time stored here is what getOfflineTime reads when the app
        // comes back to the front.
        FineAdsMgr.getInstance().onPause(this);
        //切到后台，记录退出时间
        TimeUtils.getInstance().setOfflineTime();
        // 256: 切到后台
        EventSystem.getInstance().onReceiveEvent(PluginCode.EV_KEY_HOME, "");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The ad manager hears about the stop with no activity passed, unlike onPause and
        // onResume.
        FineAdsMgr.getInstance().onStop();
    }
     
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad manager is told first, while this listener can still forward any event it raises
        // during teardown.
        FineAdsMgr.getInstance().onDestroy(this);
        EventSystem.getInstance().removeEventListener(unityListener);
    }
     
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Each of the three managers receives every result, so each must pick out its own request
        // codes; TakePhotoMgr gets the camera and album results started by UT_TAKE_PHOTO and
        // UT_OPEN_PHOTO_ALBUM here.
        super.onActivityResult(requestCode, resultCode, data);
        FineAdsMgr.getInstance().onActivityResult(requestCode, resultCode, data);
        FBLoginMgr.getInstance().onActivityResult(requestCode, resultCode, data);
        TakePhotoMgr.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Intents that reach the running activity are handled here, while the intent that launched
        // it goes to DeepLinkMgr in onCreate.
        FineAdsMgr.getInstance().onNewIntent(intent);
        DeepLinkMgr.getInstance().onNewIntent(intent);
    }
     
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the ad manager is told of configuration changes.
        FineAdsMgr.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * super is not called, so Back never finishes the activity; leaving must go through the game,
     * for example via the AD_EXIT_SHOW command.
     */
    @Override
    public void onBackPressed() {
        //关闭返回键功能
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the ad manager receives permission results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FineAdsMgr.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The ad manager sees every touch before Unity does. Its result is ignored, so it cannot
        // consume a touch, and super still decides the return value.
        FineAdsMgr.getInstance().dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
     
    /**
     * Runs the command cmdID with a command-specific data string. Queries return their answer;
     * actions return "" and may later raise an event carrying the same cmdID. The cases that need
     * the UI thread post to it themselves.
     */
    public String invoke(final int cmdID, final String data) {
        switch(cmdID){
            //----------------------init----------------------begin
            case PluginCode.INIT:
                // One try wraps every step. For example, if AILV is present but is not an object,
                // getJSONObject throws and the IAP, interstitial, AB test and account set-up steps
                // are all skipped without notice.
                try{
                    final JSONObject config = new JSONObject(data);
                    // Debug utilities are set up first so the later steps can already log through
                    // them.
                    DebugUtils.getInstance().init(this);

                    ServerConfigMgr.getInstance().init(ParseUtils.getStrFromJson(config,"SERVER_CONFIG_LIST"));

                    //如果有AILV配置，就初始化AILV并存储数据
                    if(!config.isNull("AILV")) {
                        // isNull is true both for a missing key and for a JSON null, so either one
                        // skips AILV.
                        AILVMgr.getInstance().init(config.getJSONObject("AILV"));
                    }

                    // Utility.init and IAP set-up are posted, so they run later on the UI thread,
                    // not inside this call. IAP is set up only when Google Play is available and
                    // the config has an IAP entry.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utility.init(PluginMgr.this);
                            if (Utility.isGooglePlayEnable(PluginMgr.this)) {
                                //初始化IAP
                                try {
                                    if (!config.isNull("IAP")) {
                                        String IAPStr = config.getString("IAP");
                                        IAPUtils.getInstance().init(PluginMgr.this, IAPStr);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });

                    // These three run straight away and may run before the posted Utility.init
                    // has.
                    FineAdsMgr.getInstance().setHomeShowInterstitial();
                    ABTest.getInstance().initAnalytics();
                    AccountMgr.getInstance().initMgr("CLOUD_KEYS");
                }catch (Exception e){
                    // 参数解析失败时忽略
                }
                break;
            //----------------------init-------------------end

            //----------------------sys---------------- begin
            
            case PluginCode.OP_TW_SHARE:
                try{
                    JSONObject json = new JSONObject(data);
                    // The shared text is the text field, then a space, then the PRODUCT_APPURL
                    // info string, so "Hi" becomes "Hi" plus a space plus that value.
                    String msg = ParseUtils.getStrFromJson(json, "text") + " "+ Utility.getInfoString("PRODUCT_APPURL");
                    String img = ParseUtils.getStrFromJson(json, "img");
                    Utility.twShare(this, msg, img);
                    // Starts the countdown keyed by this command ID; onResume stops it when the
                    // user comes back.
                    Utility.startCdCount(cmdID,3000);
                }catch (Exception e){
                    // 参数解析失败时忽略
                }
                break;
            case PluginCode.OP_OPEN_PRIVACY:
                // Passes the static instance, not this, unlike the cases around it.
                FineAdsMgr.getInstance().showPrivacyPolicy(instance);
                break;
            case PluginCode.OP_OPEN_TERMS:
                // The terms address comes from the PRODUCT_TERMS info string, passed in the same
                // slot that OP_OPEN_URL uses.
                Utility.openUrl(this,Utility.getInfoString("PRODUCT_TERMS"),"");
                break;
            case PluginCode.OP_RATE://rate app
                Utility.rate(this);
                // Starts a countdown after the rate screen, as the share cases do.
                Utility.startCdCount(cmdID,3000);
                break;
            case PluginCode.OP_RATE_IN_GAME:
                Utility.rateInGame(this);
                break;
            case PluginCode.OP_MAIL:
                try{

                    // TextUtils.isEmpty is true for null and for "", and either opens a mail with
                    // every field blank.
                    if(TextUtils.isEmpty(data)){
                        Utility.sendEmail(this,"","","","");
                    }else{
                        JSONObject json = new JSONObject(data);

                        String email = ParseUtils.getStrFromJson(json,"email");
                        String copyto =  ParseUtils.getStrFromJson(json,"copyTo");
                        String title =  ParseUtils.getStrFromJson(json,"title");
                        String text =  ParseUtils.getStrFromJson(json,"text");

                        // Each field comes from ParseUtils.getStrFromJson, under the keys email,
                        // copyTo, title and text.
                        Utility.sendEmail(this,email,copyto,title,text);
                    }
                }catch(Exception e){
                    // 参数解析失败时忽略
                }
                break;
            // The address goes in the second argument here and in the third for
            // OP_OPEN_URL_IN_GAME, and that slot decides how openUrl shows it.
            case PluginCode.OP_OPEN_URL://open url
                Utility.openUrl(this,data,"");
                break;
            case PluginCode.OP_OPEN_URL_IN_GAME://open url by second param
                Utility.openUrl(this,"",data);
                break;
            case PluginCode.UT_GET_ONLINE_CONFIG:
                return FineAdsMgr.getInstance().getOnlineParam(data);
            case PluginCode.UT_GET_IS_CTL:
                // The manager's boolean becomes the text "true" or "false", as with the other
                // yes/no queries.
                if(FineAdsMgr.getInstance().getCheckCtrl()){
                    return "true";
                }
                return "false";
            case PluginCode.UT_GET_PLATFORM_INFO://get info
                // data names the info string to read, the same lookup used for PRODUCT_APPURL and
                // PRODUCT_TERMS.
                return Utility.getInfoString(data);
            case PluginCode.UT_GET_APP_VERSION://get version code
                return Utility.getVersionCode();
            //----------------------sys------------------end

            //----------------- facebook----------------- begin
            case PluginCode.OP_FB_FOLLOW:
                // On a debug build the call returns "" at once, and no page, countdown or event
                // follows.
                if(Utility.isDebug(this)){
                    return "";
                }
                // If the follow page opens, a countdown starts. If not, Unity at once gets this
                // command ID with "false".
                if(Utility.fbLike(this)){
                    Utility.startCdCount(cmdID,2000);
                }else{
                    EventSystem.getInstance().onReceiveEvent(cmdID, "false");
                }
                break;
            case PluginCode.FB_LOGIN:
                FBLoginMgr.getInstance().fbLogin(this);
                break;
            case PluginCode.FB_GET_USER_INFO:
                FBLoginMgr.getInstance().getFbUserInfo();
                break;
            case PluginCode.FB_GET_FRIEND_INFO:
                FBLoginMgr.getInstance().getFBFriendsInfo();
                break;
            case PluginCode.OP_TW_FOLLOW:
                // Works like OP_FB_FOLLOW but with no debug-build check.
                if(Utility.twLike(this)){
                    Utility.startCdCount(cmdID,2000);
                }else{
                    EventSystem.getInstance().onReceiveEvent(cmdID, "false");
                }
                break;
            //----------------- facebook ---------------end


            //----------------------text share---------------- begin
            case PluginCode.OP_FB_SHARE:
                try{
                    JSONObject json = new JSONObject(data);
                    // Each field is optional and passed as null when absent.
                    String url = json.has("url") ? json.getString("url") : null;
                    String text = json.has("text") ? json.getString("text") : null;
                    String img = json.has("img") ? json.getString("img") : null;
                    Utility.shareInternal(this, text, img, url);
                    Utility.startCdCount(cmdID,3000);
                }catch(Exception e){
                    // 参数解析失败时忽略
                }
                break;
            case PluginCode.OP_SHARE:
                try{
                    JSONObject json = new JSONObject(data);
                    // Unlike OP_FB_SHARE, text is required: if it is missing getString throws, and
                    // nothing is shared or counted down.
                    String text = json.getString("text");
                    String img = json.has("img") ? json.getString("img") : null;
                    String url = json.has("url") ? json.getString("url") : null;
                    Utility.shareInternal(this, text, img, url);
                    Utility.startCdCount(cmdID,3000);
                }catch(Exception e){
                    // 参数解析失败时忽略
                }
                break;
            //----------------------text share--------------- end

            //----------------------deep link---------------- begin
            case PluginCode.DL_SHARE_SESSION:
                try {
                    JSONObject json = new JSONObject(data);
                    // Missing or null fields become "", and the manager's result is returned as
                    // is. Bad JSON returns "false".
                    String url = json.isNull("url") ? "" : json.getString("url");
                    String variable = json.isNull("variable") ? "" : json.getString("variable");
                    return DeepLinkMgr.getInstance().shareSession(this, url, variable);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }
            case PluginCode.DL_SHARE:
                try {
                    JSONObject json = new JSONObject(data);
                    String url = json.isNull("url") ? "" : json.getString("url");
                    String taskId = json.isNull("task_id") ? "" : json.getString("task_id");
                    String text = json.isNull("text") ? "" : json.getString("text");
                    String variable = json.isNull("variable") ? "" : json.getString("variable");
                    return DeepLinkMgr.getInstance().share(this, url, taskId, text, variable);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }
            case PluginCode.DL_SENDER_GET_TASK_STATUS:
                try {
                    JSONObject json = new JSONObject(data);
                    // task_id is required. If it is absent, the exception is only printed, and
                    // Unity gets no event or return value.
                    DeepLinkMgr.getInstance().getTaskCPTUser(json.getString("task_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case PluginCode.DL_RECIPIENT_GET_TASK_INFO:
                try {
                    JSONObject json = new JSONObject(data);
                    DeepLinkMgr.getInstance().getTaskInfo(json.getString("task_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case PluginCode.DL_RECIPIENT_UPDATE_TASK:
                try {
                    JSONObject json = new JSONObject(data);
                    // Both task_id and sender_id are required. If either is missing, nothing is
                    // sent.
                    DeepLinkMgr.getInstance().updateTask(json.getString("task_id"), json.getString("sender_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case PluginCode.UT_UPDATE_CD_KEY_STATUS:
                try {
                    JSONObject json = new JSONObject(data);
                    // isConsume is passed on as text, not converted to a boolean.
                    DeepLinkMgr.getInstance().updateCDKeyStatus(json.getString("cdKey"), json.getString("isConsume"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            //----------------------deep link---------------- end

            //----------------------AILV---------------- begin
            case PluginCode.AILV_ENABLE:
                // data must be a decimal integer. A NumberFormatException is not caught here, so
                // it propagates out of invoke.
                if(AILVMgr.getInstance().getAILVEnable(Integer.parseInt(data))){
                    return "true";
                }
                return "false";
            case PluginCode.AILV_EVENT:
                try {
                    JSONObject json = new JSONObject(data);
                    // For example, {"actionName":"win","level":"3"} calls onActionDone("win", 3).
                    // A level that is not a number throws NumberFormatException, which the
                    // JSONException handler does not catch.
                    int level = Integer.valueOf(json.getString("level"));
                    return String.valueOf(AILVMgr.getInstance().onActionDone(json.getString("actionName"), level));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "";
                }
            case PluginCode.AILV_GET_DIF:
                // As with AILV_ENABLE, data must be an integer. The difficulty is returned as its
                // string form.
                int difficultyLevel = Integer.valueOf(data);
                return String.valueOf(AILVMgr.getInstance().getDifficulty(difficultyLevel));
            case PluginCode.AILV_GA_EVENT:
                AILVMgr.getInstance().postEvent(data);
                break;
            //----------------------AILV---------------- end

            //------------------------------fineAds----------------- begin
            case PluginCode.GA_ADJUST_EVENT:
                AnalyticsMgr.getInstance().adjustPostEvent(data);
                break;
            case PluginCode.GA_EVENT:
                // 发送事件
                AnalyticsMgr.getInstance().postEvent(data);
                break;
            case PluginCode.GA_PLAYTIMES:
                // Always answers "" and does nothing else.
                return "";

            case PluginCode.AD_N_HAS://has interstitial
                // data must not be null here. The splash and resume placements always report true
                // without asking the ad manager.
                if (data.equals("nd_splash") || data.equals("nd_resume")) {
                    return "true";
                }
                boolean hasInterstitial = FineAdsMgr.getInstance().hasInterstitial(data);
                LogUtils.getInstance().Log_NGS(" NGS\u662f\u5426\u6709\u586b\u5145 " + hasInterstitial +"  page = " + data);
                if(hasInterstitial){
                    return "true";
                }else{
                    return "false";
                }

            case PluginCode.AD_SPLASH_SHOW://show splash
                LogUtils.getInstance().Log_SPLASH(" \u5f00\u5c4f\u5df2\u7ecf\u8c03\u7528 = " + data);
                // Returns "" at once. The outcome arrives later as this command ID with "success"
                // or "cancel", for example as "id,cancel" in Unity.
                FineAdsMgr.getInstance().showSplash(data, new FineAdsMgr.OnAdListener() {
                    @Override
                    public void OnComplete(Boolean success) {
                        LogUtils.getInstance().Log_SPLASH(" \u5f00\u5c4f\u5c55\u793a \u56de\u8c03 isComplete = " + success);
                        if(success){
                            EventSystem.getInstance().onReceiveEvent(cmdID,"success");
                        }else{
                            EventSystem.getInstance().onReceiveEvent(cmdID,"cancel");
                        }
                    }
                });
                break;
            case PluginCode.AD_N_SHOW://show interstitial
                // Same reply scheme as the splash: "success" or "cancel" under this command ID.
                FineAdsMgr.getInstance().showInterstitial(data, new FineAdsMgr.OnAdListener() {
                    @Override
                    public void OnComplete(Boolean success) {
                        LogUtils.getInstance().Log_NGS(" \u63d2\u5c4f\u5c55\u793a \u56de\u8c03 isComplete = " + success);
                        if(success){
                            EventSystem.getInstance().onReceiveEvent(cmdID,"success");
                        }else{
                            EventSystem.getInstance().onReceiveEvent(cmdID,"cancel");
                        }
                    }
                });
                break;
            case PluginCode.AD_V_HAS://has video
                // Same answer scheme as AD_N_HAS, but without the placements that always report
                // true.
                boolean hasVideo = FineAdsMgr.getInstance().hasVideo(data);
                LogUtils.getInstance().Log_NGS(" Video\u662f\u5426\u6709\u586b\u5145 " + hasVideo +"  page = " + data);
                if(hasVideo){
                    return "true";
                }else{
                    return "false";
                }
            case PluginCode.AD_V_SHOW://show video
                // The rewarded result reaches Unity only through the event, so the game waits for
                // "success" before it gives a reward.
                FineAdsMgr.getInstance().showVideo(data, new FineAdsMgr.OnAdListener() {
                    @Override
                    public void OnComplete(Boolean success) {
                        LogUtils.getInstance().Log_VIDEO(" \u89c6\u9891\u5c55\u793a \u56de\u8c03 = " + success);
                        if(success){
                            EventSystem.getInstance().onReceiveEvent(cmdID,"success");
                        }else{
                            EventSystem.getInstance().onReceiveEvent(cmdID,"cancel");
                        }
                    }
                });
                break;
            case PluginCode.AD_EXIT_SHOW://show exit
                // The exit flow is left to the ad manager, since onBackPressed is blocked.
                FineAdsMgr.getInstance().showExit(this);
                break;
            case PluginCode.AD_B_SHOW:
                // show banner
                try {
                    JSONObject bannerJson = new JSONObject(data);
                    String isShow = ParseUtils.getStrFromJson(bannerJson,"isShow");
                    // The match ignores case, so "TRUE" also shows the banner. Any other value
                    // hides it, and position is read only when showing.
                    if(isShow.equalsIgnoreCase("true")){
                        //show banner
                        String position = ParseUtils.getStrFromJson(bannerJson,"position");
                        FineAdsMgr.getInstance().showBanner(this,position);
                    }else {
                        //hide banner
                        FineAdsMgr.getInstance().hideBanner(this);
                    }
                }catch (Exception e){
                    // 参数解析失败时忽略
                }
                break;
            //----------------------------define Ads end----------------------------

            //----------------------数据存储--------------- begin
            case PluginCode.AB_REMOVE_NODE:
                // Removes the AB test node named by data.
                ABTest.getInstance().removeABTest(data);
                break;
            case PluginCode.AB_GET_NODE:
                return ABTest.getInstance().getABTest(data);
            case PluginCode.FIR_P_HIGH_PURCHASE:
                // Sends its own command ID along with the remote config key, and the same holds
                // for the LowPurchase case below.
                FirebaseMgr.getInstance().getRemoteConfig("HighPurchase",PluginCode.FIR_P_HIGH_PURCHASE);
                break;
            case PluginCode.FIR_P_LOW_PURCHASE:
                FirebaseMgr.getInstance().getRemoteConfig("LowPurchase",PluginCode.FIR_P_LOW_PURCHASE);
                break;
            //----------------------数据存储--------------- end

            //----------------------userdata--------------- begin
            case PluginCode.ACCOUNT_GET_DATA:
                return AccountMgr.getInstance().getString(data);
            case PluginCode.ACCOUNT_SET_DATA:
                try {
                    JSONObject json = new JSONObject(data);
                    // Both KEY and VALUE are required. If either is missing, nothing is stored and
                    // the exception is only printed.
                    String key = json.getString("KEY");
                    String value = json.getString("VALUE");
                    AccountMgr.getInstance().setString(key,value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case PluginCode.ACCOUNT_GET_CONFLICT_DATA:
                return AccountMgr.getInstance().getConflictString(data);
            case PluginCode.ACCOUNT_CHOOSE_DATA:
                // Only the exact text "true" gives true. null, "TRUE" and any other value give
                // false.
                AccountMgr.getInstance().chooseData(("true".equals(data)));
                break;
            case PluginCode.ACCOUNT_GET_USER_ID:
                return AccountMgr.getInstance().getUserId();
            case PluginCode.UT_GET_PLUGIN_DATA:
                return UserData.getInstance().getUserData(data);
            //----------------------userdata--------------- end
            case PluginCode.UT_GET_SERVER_DATA:
                // data is passed straight to the server config manager as the key of the value to
                // return.
                return ServerConfigMgr.getInstance().getData(data);

            //----------------------leisure  / moregame ----------------------- start
           case PluginCode.YUNBU_GET_IS_LEISURE_GAME:
                // 互推按钮是否隐藏
                return FineAdsMgr.getInstance().getSwitchState("mutualpush");
           case PluginCode.YUNBU_LEISURE_GAME_SUBJECT:
                // 待机游戏推广 进入专题命令
                FineAdsMgr.getInstance().leisureGameSubject();
                break;
            case PluginCode.YUNBU_GET_IS_MARKET:
                // moregame 和 leisure 的状态
                return FineAdsMgr.getInstance().getSwitchState("showMarket");
            case PluginCode.YUNBU_GOTO_MARKET:
                FineAdsMgr.getInstance().gotoMarket();
                break;
                //---------------------leisure / more game----------------------------- end

            //iap支付相关 begin
            case PluginCode.YUNBU_GET_IS_PAY:
                // Like the other switch queries, this returns the manager's state string as is.
                return FineAdsMgr.getInstance().getSwitchState("pay_estimate");
            case PluginCode.YUNBU_PAY:
                try{
                    JSONObject json = new JSONObject(data);
                    String productId = json.getString("productId");
                    String productName = json.getString("productName");
                    String productDesc = json.getString("productDesc");
                    // price is parsed as an int, so "9.99" throws NumberFormatException, which the
                    // JSONException handler does not catch. All four fields are required.
                    int price = Integer.valueOf(json.getString("price"));
                    FineAdsMgr.getInstance().pay(this,productId,productName,productDesc,price);

                }catch(JSONException e){
                    LogUtils.getInstance().Log_IAP(" \u8d2d\u4e70\u5931\u8d25 ==== \u6570\u636e\u4f20\u9519 ");
                    e.printStackTrace();
                }
                break;
            case PluginCode.YUNBU_GET_IS_CUSTOMER_SERVICE:
                return FineAdsMgr.getInstance().getCustomerServiceState();
            case PluginCode.YUNBU_GET_REMOVE_AD_PRICE:
                return FineAdsMgr.getInstance().getRemoveAdPrice();
            //iap 支付相关 end
            //----------------- IAP start----------------
            case PluginCode.IAP_BUY://购买商品
                // data is passed to IAPUtils unparsed.
                IAPUtils.getInstance().buyItem(this,data);
                break;
            case PluginCode.IAP_RESTORE://查询历史购买
                // Restoring purchases goes through OPStrategyMgr, not IAPUtils.
                OPStrategyMgr.getInstance().iapRestore();
                break;
            //----------------- IAP end----------------
            case PluginCode.USER_GET_IAP_AMOUNT:
                // Joining with "" turns the condition value into its text form.
                return UserData.getInstance().getUserConditionValue("iapAmount")+"";
            case PluginCode.UT_TAKE_PHOTO:
                try {
                    JSONObject takePicJson = new JSONObject(data);
                    String path = takePicJson.getString("path");
                    String imageName = takePicJson.getString("imageName");
                    // The picture arrives later through onActivityResult, which forwards to
                    // TakePhotoMgr.
                    TakePhotoMgr.getInstance().takePhoto(path,imageName);

                } catch (Exception e) {
                    // 参数解析失败时忽略
                }
                break;
            case PluginCode.UT_OPEN_PHOTO_ALBUM:
                try {
                    JSONObject choicePicJson = new JSONObject(data);
                    String path = choicePicJson.getString("path");
                    String imageName = choicePicJson.getString("imageName");
                    // Same fields and failure handling as UT_TAKE_PHOTO, but the image is picked
                    // from the album.
                    TakePhotoMgr.getInstance().choicePicFromAlbum(path,imageName);

                } catch (Exception e) {
                    // 参数解析失败时忽略
                }
                break;
            case PluginCode.UT_GET_GAME_DEBUG://is debug
                // Uses the static instance, while OP_FB_FOLLOW passes this to the same check.
                if(Utility.isDebug(instance)){
                    return "true";
                }
                return "false";
            case PluginCode.UT_GET_GAME_LANGUAGE:
                // Always "0" whatever the device language. UT_GET_LANGUAGE below returns the
                // user's actual language.
                return "0";
            case PluginCode.UT_GET_IS_DARK_MODE:

                // Always "false". The system theme is never checked.
                return "false";
            case PluginCode.UT_GET_CLIP_TEXT:
                //get clip text
                return Utility.getClipboardText();
            case PluginCode.UT_COPY_TO_CLIP:
                //set clip text
                Utility.setClipboardText(data);
                break;
            case PluginCode.UT_GET_APP_URL:
                // The store listing link is built from the package name, so it follows the
                // application ID of the build.
                return "https://play.google.com/store/apps/details?id="+getPackageName();
            case PluginCode.UT_GET_LANGUAGE:
                return Tool.getInstance().getUserLanguage();
            case PluginCode.UT_SCREEN_TOAST:
                // Toasts have to be shown from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast text is also logged under this tag.
                        DebugUtils.getInstance().Log("TW_DEVELOP", data);
                        Toast.makeText(PluginMgr.this, data, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case PluginCode.UT_VIBRATE:
                Utility.vibrate(this,ParseUtils.parseInt(data,10));
                break;
            case PluginCode.UT_GET_UTC_TIME:
                // The UTC time comes from TimeUtils' network time, not the device clock.
                return TimeUtils.getInstance().getNetworkTime();
            case PluginCode.OS_NODE_QUERY:
                // The node strategy for data is returned as the manager gives it.
                return OPStrategyMgr.getInstance().getNodeStrategy(data);
            case PluginCode.OS_NODE_SHOW:
                OPStrategyMgr.getInstance().nodeStrategyShow(data);
                break;
            case PluginCode.OS_NODE_CLICK:
                OPStrategyMgr.getInstance().nodeStrategyClick(data);
                break;
            case PluginCode.OS_GET_PROMOTION:
                // toString is called straight on the result, so getCurrentPromotion has to return
                // an object.
                return UserData.getInstance().getCurrentPromotion().toString();
            case PluginCode.OS_FOCUS_NODE:
                OPStrategyMgr.getInstance().setFocusNode(data);
                break;
            case PluginCode.OS_SET_EXTRA_PARAMS:
                // data is stored whole as the promotion extra value, and OS_GET_EXTRA_PARAMS reads
                // it back by key.
                UserData.getInstance().setOPSPromotionExtraValue(data);
                break;
            case PluginCode.OS_GET_EXTRA_PARAMS:
                return UserData.getInstance().getOPSPromotionExtraValue(data);
            // Unknown command IDs fall through to the final return.
            default:
                break;
        }
        // Actions and unknown IDs both return "", so the return value alone cannot show whether a
        // command ran.
        return "";
    }
}
