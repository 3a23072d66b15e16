// Plain stand-in for the maker's purchase verification (not served): it would report purchases to the
// maker's server; here it only logs them.
package com.yifants.sdk.purchase;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;

public class VerifyPurchaseUtil {
    private static VerifyPurchaseUtil instance;

    public static VerifyPurchaseUtil getInstance() {
        if (instance == null) {
            instance = new VerifyPurchaseUtil();
        }
        return instance;
    }

    public void build(Context context) {
    }

    public void verifyPurchase(int responseCode, Purchase purchase) {
        Log.i("VerifyPurchase", "code " + responseCode + " " + purchase);
    }
}
