/*
 * Wraps a Google Play billing helper as a singleton. init parses a product list into three SKU
 * groups, registers them and the three listeners with GoogleBillingUtil, and then checks for
 * active subscriptions. Purchases start from buyItem, and their results come back through
 * onPurchaseFinishedListener, which verifies them, consumes where allowed and reports through
 * EventSystem under PluginCode.IAP_BUY. consumeIAP is the one place in this class that calls
 * consumeAsync. init must run before buyItem, isSub, querySub or the consumption step in restore,
 * since those read the lists it creates.
 */
package com.alvelix.plugin.customize.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.alvelix.plugin.PluginCode;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;
import com.yifants.sdk.purchase.GoogleBillingUtil;
import com.yifants.sdk.purchase.VerifyPurchaseUtil;

import java.util.ArrayList;
import java.util.List;

public class IAPUtils {
    static private IAPUtils instance;

    public interface OnIAPAction {
        void OnComplete(Boolean bSuc);
    }

    private OnIAPAction iapListener = null;

    static public IAPUtils getInstance()
    {
        if ( instance == null )
        {
            instance = new IAPUtils();
        }

        return instance;
    }

    /**
     * SKU groups filled by init: mInApp entries are consumed after purchase, while mInAppUnConsume
     * and mSubscription entries are never passed to consumeAsync, so they stay owned.
     */
    private ArrayList<String> mInApp;
    private ArrayList<String> mInAppUnConsume;
    private ArrayList<String> mSubscription;

    /**
     * Expects str as comma-separated entries of the form sku|type. For example
     * "coins|inApp,vip|subscription" puts coins in mInApp and vip in mSubscription, and type
     * labels other than the three known ones are ignored. The lists are created only when null, so
     * a second call appends to them. Any exception, such as an entry with no '|', is caught and
     * ends init without a report, leaving the lists as filled so far and billing not built.
     */
    public void init(Context context, String str)
    {
        try {
            if (mInApp == null) {
                mInApp = new ArrayList<>();
            }
            if (mInAppUnConsume == null) {
                mInAppUnConsume = new ArrayList<>();
            }
            if (mSubscription == null) {
                mSubscription = new ArrayList<>();
            }
            String[] strs = str.split(",");
            for (int i = 0; i < strs.length; i++) {
                String[] temp = strs[i].split("\\|");
                String skuID = temp[0];
                String type = temp[1];
                if (type.equals("inApp")) {
                    mInApp.add(skuID);
                } else if (type.equals("inAppUnConsume")) {
                    mInAppUnConsume.add(skuID);
                } else if (type.equals("subscription")) {
                    mSubscription.add(skuID);
                }
            }

            // Both consumable groups go to Play as in-app products, with mInApp entries first and
            // mInAppUnConsume after them; for 2 and 1 items the array holds them at indexes 0-1
            // and 2.
            String[] inAppSKUS = new String[mInApp.size() + mInAppUnConsume.size()];
            String[] subsSKUS = new String[mSubscription.size()];
            for (int i = 0; i < mInApp.size(); i++) {
                inAppSKUS[i] = mInApp.get(i);
            }
            for (int i = 0; i < mInAppUnConsume.size(); i++) {
                inAppSKUS[mInApp.size() + i] = mInAppUnConsume.get(i);
            }
            for (int i = 0; i < mSubscription.size(); i++) {
                subsSKUS[i] = mSubscription.get(i);
            }
            Log.i("Focus", " 333333333333 " + mInApp.size());
            // Auto-consume is turned off here, so consumption happens only through consumeIAP.
            VerifyPurchaseUtil.getInstance().build(context);
            GoogleBillingUtil.getInstance().setDebugAble(true)
                    .setInAppSKUS(inAppSKUS)
                    .setSubsSKUS(subsSKUS)
                    .setAutoConsumeAsync(false)
                    .setOnStartSetupFinishedListener(onStartSetupFinishedListener)
                    .setOnQueryFinishedListener(onQueryFinishedListener)
                    .setOnPurchaseFinishedListener(onPurchaseFinishedListener)
                    .build(context);


            //查询订阅信息
            querySub();

        }catch (Exception e){
        }
    }

    /**
     * A blank id reports failure at once with an empty IAP_BUY payload. Otherwise the id is routed
     * by group: in-app groups go to purchaseInApp and subscriptions to purchaseSubs. An id in no
     * group starts nothing and sends no event.
     */
    public void buyItem(Activity aActivity, String aItemID)
    {
        if ( ParseUtils.isBlankString(aItemID) )
        {
            String msg = " 内购失败 = productID为空 ";
            LogUtils.getInstance().Log_IAP(msg);

            EventSystem.getInstance().onReceiveEvent(PluginCode.IAP_BUY,"");
        }
        else
        {
            if (mInApp.contains(aItemID)|| mInAppUnConsume.contains(aItemID)){
                GoogleBillingUtil.getInstance().purchaseInApp(aActivity, aItemID);
            }
            if (mSubscription.contains(aItemID)){
                GoogleBillingUtil.getInstance().purchaseSubs(aActivity, aItemID);
            }
        }
    }

    //回调
    public interface OnRestore {
        void OnComplete(ArrayList<String> purchases);
    }

    //恢复购买
    public void restore(OnRestore listener)
    {
        // Collects owned in-app and subscription purchases, consumes each one that consumeIAP
        // allows and drops it from the list, so the listener gets the SKUs of what remains.
        // Example: owned [coins, noads, vip], with noads non-consumable and vip a subscription,
        // gives [noads, vip].
        List<Purchase> list_inapp = GoogleBillingUtil.getInstance().queryPurchasesInApp();
        List<Purchase> list_subs = GoogleBillingUtil.getInstance().queryPurchasesSubs();
        List<Purchase> list = new ArrayList<>();
        if(list_inapp != null && list_inapp.size() > 0){
            list.addAll(list_inapp);
        }
        if(list_subs != null && list_subs.size() > 0){
            list.addAll(list_subs);
        }
        for (int i = 0;i < list.size();i++){
            Purchase data = list.get(i);
            boolean success = consumeIAP(data.getSku(), data.getPurchaseToken());
            if (success){
                // Removing shifts later items left, so i is stepped back to check the element that
                // moved into this index.
                list.remove(i);
                i--;
            }
        }

        ArrayList<String> stringPurchases = new ArrayList<>();
        for(Purchase purchase : list){
            stringPurchases.add(purchase.getSku());
        }
        // The listener is called synchronously on the caller's thread and must not be null.
        listener.OnComplete(stringPurchases);
    }


    /**
     * Only asks the helper to query SKU details; the results arrive at onQueryFinishedListener,
     * which only logs them.
     */
    public void queryInfo(boolean isSub){
        if (isSub){
            GoogleBillingUtil.getInstance().queryInventorySubs();
        }else{
            GoogleBillingUtil.getInstance().queryInventoryInApp();
        }
    }

    //是否是订阅
    public boolean isSub(){
        // True when the SKU of any owned subscription matches a configured subscription SKU,
        // ignoring case; a null or empty purchase list gives false.
        List<Purchase> list = GoogleBillingUtil.getInstance().queryPurchasesSubs();
        if (list == null || list.size() <= 0){
            return false;
        }
        for (int i = 0; i < list.size(); i++){
            for (String str : mSubscription){
               if (str.equalsIgnoreCase(list.get(i).getSku())){
                   return true;
               }
            }
        }
        return false;
    }

    //查询订阅
    public void querySub(){
        // Sends one EV_CATCH_SUBSCRIPED event, carrying the configured SKU string, for each match
        // between an owned subscription and a configured one; nothing is sent when none are owned.
        List<Purchase> list = GoogleBillingUtil.getInstance().queryPurchasesSubs();
        if (list == null || list.size() <= 0){
            return;
        }

        for (int i = 0; i < list.size(); i++){
            for (String str : mSubscription){
               if (str.equalsIgnoreCase(list.get(i).getSku())){
                   EventSystem.getInstance().onReceiveEvent(PluginCode.EV_CATCH_SUBSCRIPED, str);
               }
            }
        }
    }

    /**
     * 消耗商品
     */
    private boolean consumeIAP(String sku, String purchaseToken) {
        // Starts as consumable and flips to false when the SKU matches a non-consumable or
        // subscription entry ignoring case, so SKUs missing from every list are also consumed. A
        // true result means consumption was requested asynchronously, not that it finished.
        boolean result = true;
        for (String str : mInAppUnConsume){
            if (sku.equalsIgnoreCase(str)){
                result = false;
                break;
            }
        }
        for (String str : mSubscription){
            if (sku.equalsIgnoreCase(str)){
                result = false;
                break;
            }
        }
        if (result) {
            GoogleBillingUtil.getInstance().consumeAsync(purchaseToken);
        }
        return result;
    }

    /**
     * The Handler is bound to the looper of the thread that builds this singleton, so
     * setupSuccessRunnable runs on that thread.
     */
    Handler handler = new Handler();
    Runnable setupSuccessRunnable = new Runnable() {
        @Override
        public void run() {
            // Consumes leftover consumable purchases once billing connects, such as ones bought
            // but not consumed in an earlier session; it sends no events.
            List<Purchase> list = GoogleBillingUtil.getInstance().queryPurchasesInApp();
            //只负责消耗
            if (list == null || list.size() <= 0) {
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                consumeIAP(list.get(i).getSku(), list.get(i).getPurchaseToken());
            }
        }
    };

    private GoogleBillingUtil.OnStartSetupFinishedListener onStartSetupFinishedListener = new GoogleBillingUtil.OnStartSetupFinishedListener() {

        @Override
        public void onSetupSuccess() {
            // The cleanup is posted rather than run here, so it executes on the handler's thread
            // after this callback returns.
            handler.post(setupSuccessRunnable);
            String msg = " 内购启动成功 ";
            LogUtils.getInstance().Log_IAP(msg);
        }

        @Override
        public void onSetupFail(int responseCode) {
            String msg = " 内购启动失败 i = " + responseCode;
            LogUtils.getInstance().Log_IAP(msg);
        }

        @Override
        public void onSetupError() {
            String msg = " 内购启动错误 ";
            LogUtils.getInstance().Log_IAP(msg);
        }
    };

    /**
     *
     * 查询商品回调
     */
    private GoogleBillingUtil.OnQueryFinishedListener onQueryFinishedListener = new GoogleBillingUtil.OnQueryFinishedListener() {

        // Only logs each returned SKU; the product details are not stored or forwarded.
        @Override
        public void onQuerySuccess(String skuType, List<SkuDetails> skuDetails) {
            // 返回商品列表
            for (int i = 0; i < skuDetails.size(); i++) {
                String msg = " 查询商品 onQuerySuccess  " + skuDetails.get(i).getSku();
                LogUtils.getInstance().Log_IAP(msg);
            }
        }

        @Override
        public void onQueryFail(int responseCode, String skuType, List<SkuDetails> skuDetails) {
            String msg = " 查询商品 onQueryFail responseCode = " + responseCode;
            LogUtils.getInstance().Log_IAP(msg);
        }

        @Override
        public void onQueryError() {
            String msg = " 查询商品 onQueryError";
            LogUtils.getInstance().Log_IAP(msg);
        }
    };


    /**
     * Turns billing outcomes into IAP_BUY events: "true" after a completed purchase, and an empty
     * string for pending, cancelled, failed or errored ones. Response code 7 is the exception,
     * which only consumes and sends nothing.
     */
    private GoogleBillingUtil.OnPurchaseFinishedListener onPurchaseFinishedListener = new GoogleBillingUtil.OnPurchaseFinishedListener() {

        @Override
        public void onPurchaseCompleted(int responseCode, Purchase purchase) {
            String msg = " 内购成功时回调 i = " + responseCode + " purchase " + purchase;
            LogUtils.getInstance().Log_IAP(msg);

            if (purchase != null) {
                // Verification and consumption are requested before the success event is sent, and
                // consumeIAP skips non-consumables and subscriptions. A null purchase is only
                // logged and gets no IAP_BUY event.
                VerifyPurchaseUtil.getInstance().verifyPurchase(responseCode,purchase);

                //这里执行消耗订单的操作
                consumeIAP(purchase.getSku(), purchase.getPurchaseToken());

                EventSystem.getInstance().onReceiveEvent(PluginCode.IAP_BUY, "true");

            }
        }

        @Override
        public void onPurchasePending(int responseCode, Purchase purchase) {
            String msg = " 内购未完成，需等到用户完成付费等操作时回调 i = " + responseCode + " purchase " + purchase.toString();
            LogUtils.getInstance().Log_IAP(msg);
            VerifyPurchaseUtil.getInstance().verifyPurchase(responseCode,purchase);
            // 7: item already owned
            if (responseCode == 7) {
                // consumeIAP decides whether the owned item is consumed; no IAP_BUY event is sent
                // in this branch.
                consumeIAP(purchase.getSku(), purchase.getPurchaseToken());
            }else {
                EventSystem.getInstance().onReceiveEvent(PluginCode.IAP_BUY, "");
            }

        }

        @Override
        public void onPurchaseCanceled() {
            String msg = " 发生变更，用户放弃购买时回调 ";
            LogUtils.getInstance().Log_IAP(msg);

            EventSystem.getInstance().onReceiveEvent(PluginCode.IAP_BUY, "");
        }

        @Override
        public void onPurchaseFailed(int responseCode) {
            String msg = " 购买时发生错误时回调 i = " + responseCode;
            LogUtils.getInstance().Log_IAP(msg);

            EventSystem.getInstance().onReceiveEvent(PluginCode.IAP_BUY, "");
        }

        @Override
        public void onPurchaseError(String s) {
            String msg = " 购买时发生异常时回调 msg = " + s;
            LogUtils.getInstance().Log_IAP(msg);

            EventSystem.getInstance().onReceiveEvent(PluginCode.IAP_BUY, "");
        }
    };

}
