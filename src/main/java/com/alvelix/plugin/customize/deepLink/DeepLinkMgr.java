/*
 * Handles deep links and task sharing. Links arrive from the launch or new intent, or as deferred
 * links from the Adjust SDK, and openDeepLink turns their query into JSON posted to EventSystem.
 * share and shareSession build outgoing links, hex-encoding ids so that openDeepLink can decode
 * them. The task and gift-code methods post a JSON body to URL plus an endpoint name through
 * connectAWS. connectAWS calls OkHttp asynchronously and reports the response's data field through
 * OnListener, and results reach listeners as JSON events whose "code" field is "000", "100"–"104"
 * or "200".
 */
package com.alvelix.plugin.customize.deepLink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.alvelix.plugin.PluginCode;
import com.alvelix.plugin.customize.account.AccountMgr;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;
import com.alvelix.plugin.utility.Utility;

import java.io.IOException;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkMgr {
    private static DeepLinkMgr instance;

    /**
     * Created on first call and reused afterwards.
     */
    public static DeepLinkMgr getInstance(){
        if(null == instance){
            instance = new DeepLinkMgr();
        }
        return instance;
    }

    /**
     * Endpoint names are appended to this base, for example URL + "TGCreateTask". The base is read
     * from the system property deeplink.url when the manager is created, defaulting to the shipped one.
     */
    private final String URL = System.getProperty("deeplink.url", "https://tasks.example/test/");

    private final String OPEN_DOWN = "https://downloads.example/app.html?";

    public void onCreate(Activity activity){

        // The token comes from the app info key ADJUST_APPTOKEN, and the environment is fixed to
        // "production".
        String appToken = Utility.getInfoString("ADJUST_APPTOKEN");
        AdjustConfig config = new AdjustConfig(activity, appToken, "production");
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri uri) {
                if(uri != null){
                    openDeepLink(uri);

                    LogUtils.getInstance().Log_DeepLink(" 延迟深层链接 DeepLink - " +uri.toString());
                }
                // Returning false tells the SDK not to open the deferred link itself, since it has
                // already been handed to openDeepLink.
                return false;
            }
        });
        // Adjust is set up before the launch intent is read, so both a direct and a deferred link
        // go through openDeepLink.
        Adjust.onCreate(config);

        // A launch with no intent or no data ends here after SDK set-up.
        Intent intent = activity.getIntent();
        if(intent == null){
            return;
        }
        Uri uri = intent.getData();
        if(uri == null){
            return;
        }
        openDeepLink(uri);
        LogUtils.getInstance().Log_DeepLink(" 标准深度链接 onCreate = " +uri.toString());
    }

    public void onNewIntent(Intent intent){
        // Links that arrive while the activity is already running come here and get the same
        // handling as in onCreate.
        Uri uri = intent.getData();
        if(uri == null){
            return;
        }
        openDeepLink(uri);
        LogUtils.getInstance().Log_DeepLink(" 标准深度链接 onNewIntent = " +uri.toString());
    }

    public void openDeepLink(Uri uri){
        if(uri == null){
            return;
        }
        try{
            Set<String> queryParams = uri.getQueryParameterNames();
            // A link without a type parameter is only logged; no event is posted.
            if(queryParams.contains("type")){
                JSONObject json = new JSONObject();
                String type = uri.getQueryParameter("type");
                json.put("type",type);
                // Type values other than "00" and "01" fall through the switch with no event and
                // no log.
                switch (type){
                    case "00":{
                        String userIdHex = uri.getQueryParameter("user_id");
                        String taskIdHex = uri.getQueryParameter("task_id");
                        // Ids arrive hex-encoded as share builds them and are decoded with
                        // ParseUtils.hexStr2Str.
                        String userId = ParseUtils.hexStr2Str(userIdHex);
                        String taskId = ParseUtils.hexStr2Str(taskIdHex);

                        json.put("user_id",userId);
                        json.put("task_id",taskId);


                        String myUserId = AccountMgr.getInstance().getUserId();
                        // The self-share check comes first, so a link carrying the recipient's own
                        // id gets that error even when the task id is empty. The event is still
                        // posted with the error field, not dropped.
                        if(myUserId.equals(userId)){
                            json.put("error"," 分享给自己！");
                        }else if(userId.isEmpty()){
                            json.put("error","userId为空");
                        }else if(taskId.isEmpty()){
                            json.put("error","taskId为空");
                        }
                        EventSystem.getInstance().onReceiveEvent(PluginCode.EV_DL_CODE_LISTENER,json.toString());

                        LogUtils.getInstance().Log_DeepLink(" 回调参数 = " +json.toString());
                    }
                    break;
                    case "01":{
                        // Example: "?type=01&variable=abc" posts {"type":"01","variable":"abc"},
                        // and a missing variable gives "".
                        String variable = queryParams.contains("variable")?uri.getQueryParameter("variable"):"";
                        json.put("variable",variable);

                        EventSystem.getInstance().onReceiveEvent(PluginCode.EV_DL_CODE_LISTENER,json.toString());

                        LogUtils.getInstance().Log_DeepLink(" 回调参数 = " +json.toString());
                    }
                    break;
                }
            }else{
                LogUtils.getInstance().Log_DeepLink(" 回调失败 type为空 ");
            }
        }catch (Exception e){
            // Any exception while reading the link or building the JSON is printed and swallowed,
            // and no event is posted.
            e.printStackTrace();
        }
    }

    public void ReceivedType_00(Uri uri){
    }

    public void ReceivedType_01(Uri uri){
    }



    /**
    * 参数1：activity  参数 2-3:URL的参数
    * */
    public String shareSession(Activity activity,String prefix,String variable){
        // The result is the string "true" or "false", not a boolean.
        if(prefix.isEmpty()){
            LogUtils.getInstance().Log_DeepLink(" 分享失败 - url为空 ");
            return "false";
        }
        if(variable.isEmpty()){
            LogUtils.getInstance().Log_DeepLink(" 分享失败 - variable为空 ");
            return "false";
        }

        // prefix must end where the query begins. For example, prefix "p?" with variable "v" gives
        // "p?variable=v&type=01"; variable is appended as given.
        String params = "variable="+variable+"&type=01";
        String url = prefix + params;
        Utility.shareInternal(activity,url,null,"");
        LogUtils.getInstance().Log_DeepLink(" 分享成功 url = " +url);
        return "true";
    }


    /**
     * 参数1：activity  参数 2-5:URL的参数
     * */
    public String share(Activity activity,String prefix,String taskId,String text,String variable){

        if(prefix.isEmpty()){
            LogUtils.getInstance().Log_DeepLink(" 分享失败 - url为空 ");
            return "false";
        }

        // The sharer's own id goes into the link, and openDeepLink on the receiving side compares
        // it with its own id. Sharing needs a logged-in user.
        String userId = AccountMgr.getInstance().getUserId();
        if(userId.isEmpty()){
            LogUtils.getInstance().Log_DeepLink(" 分享失败 - user_id为空 ");
            return "false";
        }
        if(taskId.isEmpty()){
            LogUtils.getInstance().Log_DeepLink(" 分享失败 - task_id为空 ");
            return "false";
        }

         // Ids are hex-encoded with str2HexStr, the counterpart of the hexStr2Str decoding in
         // openDeepLink.
         String params = "type=00&user_id="+ParseUtils.str2HexStr(userId)+"&task_id="+ParseUtils.str2HexStr(taskId);
        // variable is appended only when non-empty and is not hex-encoded.
        if(!variable.isEmpty()){
            params+="&variable="+variable;
        }
        String url = prefix + params;
        // text is prepended to the whole URL, for example "r" + "p?type=00..." gives
        // "rp?type=00...".
        if(!text.isEmpty()){
            url = text+url;
        }

        Utility.shareInternal(activity,url,null,"");

        LogUtils.getInstance().Log_DeepLink(" 分享成功 url = " +url);
        return "true";
    }

    public void createTask(String info){
        JSONObject json = new JSONObject();
        // params stays null only if building the JSON fails, and connectAWS then reports failure
        // without a request.
        String params = null;
        try {
            json.put("info",info);
            params = json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        connectAWS(URL + "TGCreateTask", params, new OnListener() {
            @Override
            public void OnComplete(Boolean success, String data) {
                JSONObject json = new JSONObject();
                try{
                    if(!success){
                        json.put("code","100");
                    }else{
                        json.put("code","200");
                        json.put("task_id",data);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                LogUtils.getInstance().Log_DeepLink(" 创建任务 回调 = " +json.toString() );
            }
        });
    }

    public void getTaskInfo(String taskId){
        JSONObject json = new JSONObject();
        String params = null;
        try {
            json.put("task_id",taskId);
            params = json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        connectAWS(URL + "TGGetTaskInfo", params, new OnListener() {
            @Override
            public void OnComplete(Boolean success, String data) {
                JSONObject json = new JSONObject();
                try{
                    if(!success){
                        json.put("code","100");
                        EventSystem.getInstance().onReceiveEvent(PluginCode.DL_RECIPIENT_GET_TASK_INFO,json.toString());
                    }else{
                        JSONObject jsonInfo = new JSONObject();
                        jsonInfo.put("info",data);
                        json.put("code","200");
                        json.put("config",jsonInfo);
                        EventSystem.getInstance().onReceiveEvent(PluginCode.DL_RECIPIENT_GET_TASK_INFO,json.toString());
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // A literal failure JSON is posted because building the reply object failed.
                    EventSystem.getInstance().onReceiveEvent(PluginCode.DL_RECIPIENT_GET_TASK_INFO,"{\"code\":\"100\"}");
                }
            }
        });
    }

    /**
     * senderId is taken from the link, and the current user is the recipient. If any id
     * is empty, "000" is posted without a network call.
     */
    public void updateTask(String taskId,String senderId){
        String recipientId = AccountMgr.getInstance().getUserId();
        if(recipientId.isEmpty()||taskId.isEmpty()||senderId.isEmpty()){
            EventSystem.getInstance().onReceiveEvent(PluginCode.DL_RECIPIENT_UPDATE_TASK,"{\"code\":\"000\"}");
            return;
        }
        JSONObject json = new JSONObject();
        String params = null;
        try {
            json.put("task_id",taskId);
            json.put("sender_id",senderId);
            json.put("recipient_id",recipientId);
            params = json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        connectAWS(URL + "TGUpdateTask", params, new OnListener() {
            @Override
            public void OnComplete(Boolean success, String data) {
                // data is null on failure and is logged as "null".
                LogUtils.getInstance().Log_DeepLink(" 更新任务状态 回调 = " + data );
                if(!success){
                    EventSystem.getInstance().onReceiveEvent(PluginCode.DL_RECIPIENT_UPDATE_TASK,"{\"code\":\"100\"}");
                }else{
                    EventSystem.getInstance().onReceiveEvent(PluginCode.DL_RECIPIENT_UPDATE_TASK,"{\"code\":\"200\"}");
                }
            }
        });
    }

    public void getTaskCPTUser(String taskId){
        String myUserId = AccountMgr.getInstance().getUserId();

        // "000" marks missing input and is sent without a network call, while "100" means the
        // request itself failed.
        if(myUserId.isEmpty()||taskId.isEmpty()){

            EventSystem.getInstance().onReceiveEvent(PluginCode.DL_SENDER_GET_TASK_STATUS,"{\"code\":\"000\"}");

            return;
        }
        JSONObject json = new JSONObject();
        String params = null;
        try {
            json.put("task_id",taskId);
            json.put("sender_id",myUserId);
            params = json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }


        connectAWS(URL + "TGGetTaskCPTUser", params, new OnListener() {
            @Override
            public void OnComplete(Boolean success, String data) {
                // data is checked for null before it is split.
                if(null == data || !success){
                    EventSystem.getInstance().onReceiveEvent(PluginCode.DL_SENDER_GET_TASK_STATUS,"{\"code\":\"100\"}");
                    return;
                }
                JSONObject json = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                // data is read as a comma-separated list. For example, "a,b" becomes cpt_users
                // ["a","b"], and "" becomes one empty entry.
                String[] array = data.split(",");
                for(String item:array){
                    jsonArray.put(item);
                }

                try {
                    json.put("code","200");
                    json.put("config",new JSONObject().put("cpt_users",jsonArray));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                EventSystem.getInstance().onReceiveEvent(PluginCode.DL_SENDER_GET_TASK_STATUS,json.toString());
                LogUtils.getInstance().Log_DeepLink(" 获取任务状态 回调 = " + json.toString());
            }
        });
    }



    /**
     * 创建礼物任务*/
    public void createGiftTask(String info){
        JSONObject json = new JSONObject();
        String params = null;
        try {
            json.put("info",info);
            params = json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        connectAWS(URL + "TGCreateCDKeyTask", params, new OnListener() {
            @Override
            public void OnComplete(Boolean success, String data) {
              // The reply is only logged; no event is posted.
              LogUtils.getInstance().Log_DeepLink(" 创建礼物任务 回调 = " + data );
            }
        });
    }

    /**
     * 兑换or使用礼物码*/
    public void updateCDKeyStatus(String cdKey,String isConsume){
        String userId = AccountMgr.getInstance().getUserId();
        // A missing user id or key is reported as "101", the same code as a failed request.
        if(userId.isEmpty()||cdKey.isEmpty()){
            EventSystem.getInstance().onReceiveEvent(PluginCode.UT_UPDATE_CD_KEY_STATUS,"{\"code\":\"101\"}");
            return;
        }
        JSONObject json = new JSONObject();
        String params = null;
        try {
            json.put("cdKey",cdKey);
            json.put("userId",userId);
            json.put("isConsume",isConsume);
            params = json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        connectAWS(URL + "TGUpdateCDKeyStatus", params, new OnListener() {
            @Override
            public void OnComplete(Boolean success, String data) {
                JSONObject json = new JSONObject();
                try{
                    if(!success){
                        json.put("code","101");
                    }else{
                        // A reply of "101" or "102" is passed through as the code. Any other data
                        // is taken as the gift info, with code "104" when isConsume is "true" and
                        // "103" otherwise. Example: isConsume "false" and data "x" give
                        // {"code":"103","config":{"info":"x"}}.
                        if(data.equals("101")||data.equals("102")){
                            json.put("code",data);
                        }else{
                            json.put("code",isConsume.equals("true")?"104":"103");
                            json.put("config",new JSONObject().put("info",data));
                        }
                    }

                    EventSystem.getInstance().onReceiveEvent(PluginCode.UT_UPDATE_CD_KEY_STATUS,json.toString());
                    LogUtils.getInstance().Log_DeepLink(" 更新礼物任务 回调 = " +json.toString());
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }



    private void connectAWS(final String url, String params, final OnListener onListener){
        // Null params means building the body failed. The listener is then called right away on
        // the caller's thread with a failure.
        if(params == null){
            if(onListener != null){
                onListener.OnComplete(false,null);
            }
            return;
        }
        // The body is the raw JSON text, sent as text/plain in UTF-8.
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"),params);
        final Request request = new Request.Builder().url(url).post(requestBody).build();
        // enqueue runs the request on OkHttp's background threads, so OnListener callbacks, and
        // any events they post, run off the calling thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, timeouts and cancellations end here with (false, null).
                String error = e.getMessage();
                LogUtils.getInstance().Log_DeepLink(" 网络请求失败 - url = " + url + " error = " + error);
                if(onListener != null){
                    onListener.OnComplete(false,null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                // The status is compared as a string, so only exactly 200 counts; every other
                // status, including other 2xx codes, is a failure.
                String code = String.valueOf(response.code());
                LogUtils.getInstance().Log_DeepLink(" 网络请求成功 - url = " + url + " code = " + code + " body = " + body);

                // 成功时回调返回体中的 data 字段
                if(code.equals("200")){
                    try {
                        // A body that is not JSON or has no data field throws JSONException and
                        // becomes a failure.
                        JSONObject json = new JSONObject(body);
                        if(onListener != null){
                            onListener.OnComplete(true,json.getString("data"));
                        }
                    } catch (JSONException e) {
                        if(onListener != null) {
                            onListener.OnComplete(false,null);
                        }
                        e.printStackTrace();
                    }
                }else{
                    if(onListener != null) {
                        onListener.OnComplete(false, null);
                    }
                }
            }
        });
    }

    /**
     * Receives (true, data field) on success, otherwise (false, null).
     */
    private interface OnListener{
        void OnComplete(Boolean isSuccess,String data);
    }

    /**
     * One client is shared by all requests. It is set up when the manager is constructed, even
     * though it is declared after the methods.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();

}
