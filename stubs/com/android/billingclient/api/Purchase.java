// Plain stand-in for Google Play Billing's Purchase (the served billing 4.0.0 has no getSku(), which the
// plug-in calls): one owned product and the token that consuming it needs.
package com.android.billingclient.api;

public class Purchase {
    private final String sku;
    private final String purchaseToken;

    public Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase{" + sku + "}";
    }
}
