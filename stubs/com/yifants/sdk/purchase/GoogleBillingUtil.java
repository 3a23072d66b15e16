// Plain stand-in for the maker's Google Play billing wrapper (not served). It answers unpaid: a purchase
// flow ends with the user not paying, and the user owns nothing until a test's own call
// (givePurchase / completePurchase, which nothing in main code or the host calls) hands one in.
package com.yifants.sdk.purchase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Every callback runs at once on the caller's thread, inside the call that triggers it, and no
 * fail, error or pending callback is ever invoked. Owned purchases are handed out as copies, and
 * consumeAsync removes a token from both lists synchronously, so an in-app purchase completed with
 * auto-consume on is already gone when onPurchaseCompleted reports it with code 0.
 */
public class GoogleBillingUtil {
    private static GoogleBillingUtil instance;
    private static int tokens;

    private boolean debug;
    private boolean autoConsume;
    private String[] inAppSKUS = new String[0];
    private String[] subsSKUS = new String[0];
    private OnStartSetupFinishedListener setupListener;
    private OnQueryFinishedListener queryListener;
    private OnPurchaseFinishedListener purchaseListener;
    private final List<Purchase> ownedInApp = new ArrayList<>();
    private final List<Purchase> ownedSubs = new ArrayList<>();

    public static GoogleBillingUtil getInstance() {
        if (instance == null) {
            instance = new GoogleBillingUtil();
        }
        return instance;
    }

    public GoogleBillingUtil setDebugAble(boolean debug) { this.debug = debug; return this; }
    public GoogleBillingUtil setInAppSKUS(String[] skus) { inAppSKUS = skus; return this; }
    public GoogleBillingUtil setSubsSKUS(String[] skus) { subsSKUS = skus; return this; }
    public GoogleBillingUtil setAutoConsumeAsync(boolean auto) { autoConsume = auto; return this; }
    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener l) { setupListener = l; return this; }
    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener l) { queryListener = l; return this; }
    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener l) { purchaseListener = l; return this; }

    public GoogleBillingUtil build(Context context) {
        log("setup done");
        if (setupListener != null) {
            setupListener.onSetupSuccess();
        }
        return this;
    }

    // The user leaves the purchase flow without paying.
    public void purchaseInApp(Activity activity, String sku) { cancelFlow(sku); }
    public void purchaseSubs(Activity activity, String sku) { cancelFlow(sku); }

    private void cancelFlow(String sku) {
        log(sku + ": not paid");
        if (purchaseListener != null) {
            purchaseListener.onPurchaseCanceled();
        }
    }

    public synchronized List<Purchase> queryPurchasesInApp() { return new ArrayList<>(ownedInApp); }
    public synchronized List<Purchase> queryPurchasesSubs() { return new ArrayList<>(ownedSubs); }

    public void queryInventoryInApp() { reportInventory("inapp", inAppSKUS); }
    public void queryInventorySubs() { reportInventory("subs", subsSKUS); }

    private void reportInventory(String type, String[] skus) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : skus) {
            details.add(new SkuDetails(sku));
        }
        if (queryListener != null) {
            queryListener.onQuerySuccess(type, details);
        }
    }

    public synchronized void consumeAsync(String purchaseToken) {
        for (Purchase p : queryPurchasesInApp()) {
            if (p.getPurchaseToken().equals(purchaseToken)) {
                ownedInApp.remove(p);
            }
        }
        for (Purchase p : queryPurchasesSubs()) {
            if (p.getPurchaseToken().equals(purchaseToken)) {
                ownedSubs.remove(p);
            }
        }
    }

    /** Test's own call: the user owns this product from now on. */
    public synchronized Purchase givePurchase(String sku, boolean subs) {
        Purchase purchase = new Purchase(sku, "token-" + (++tokens));
        (subs ? ownedSubs : ownedInApp).add(purchase);
        return purchase;
    }

    /** Test's own call: the user pays for this product, reported through the purchase listener. */
    public void completePurchase(String sku, boolean subs) {
        Purchase purchase = givePurchase(sku, subs);
        if (autoConsume && !subs) {
            consumeAsync(purchase.getPurchaseToken());
        }
        if (purchaseListener != null) {
            purchaseListener.onPurchaseCompleted(0, purchase);
        }
    }

    private void log(String msg) {
        if (debug) {
            Log.i("GoogleBilling", msg);
        }
    }

    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();
        void onSetupFail(int responseCode);
        void onSetupError();
    }

    public interface OnQueryFinishedListener {
        void onQuerySuccess(String skuType, List<SkuDetails> skuDetails);
        void onQueryFail(int responseCode, String skuType, List<SkuDetails> skuDetails);
        void onQueryError();
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseCompleted(int responseCode, Purchase purchase);
        void onPurchasePending(int responseCode, Purchase purchase);
        void onPurchaseCanceled();
        void onPurchaseFailed(int responseCode);
        void onPurchaseError(String msg);
    }
}
