/*
 * Robolectric tests of the purchase handler. They drive TestHost commands against a
 * GoogleBillingUtil double whose singleton keeps owned items between tests. init sends command 0
 * with an "IAP" list. sentAfter runs one command and returns only the messages it caused. Together
 * they check buying (1537), restoring (1538) and what init reports for items already owned (276).
 */
package com.alvelix.plugin.customize.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvelix.plugin.TestHost;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;
import com.yifants.sdk.purchase.GoogleBillingUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IAPUtilsTest {
    private final GoogleBillingUtil billing = GoogleBillingUtil.getInstance();

    @Before
    public void setUp() {
        // The billing singleton keeps what the user owns between test methods: start owning nothing.
        for (Purchase p : billing.queryPurchasesInApp()) {
            billing.consumeAsync(p.getPurchaseToken());
        }
        for (Purchase p : billing.queryPurchasesSubs()) {
            billing.consumeAsync(p.getPurchaseToken());
        }
        TestHost.start();
    }

    private void init() {
        // Entries are comma separated as sku|type. In these tests, coins_100 (inApp) is consumed
        // after purchase, while no_ads (inAppUnConsume) and vip (subscription) are kept.
        TestHost.invoke(0, "{\"IAP\":\"coins_100|inApp,no_ads|inAppUnConsume,vip|subscription\"}");
        TestHost.idle(100);
    }

    /**
     * Clears earlier messages, sends the command, then idles 100 ms so that replies posted later
     * are collected too.
     */
    private List<String> sentAfter(int cmd, String data) {
        UnityPlayer.sent.clear();
        TestHost.invoke(cmd, data);
        TestHost.idle(100);
        return new ArrayList<>(TestHost.sent());
    }

    private static List<String> skus(List<Purchase> purchases) {
        List<String> skus = new ArrayList<>();
        for (Purchase p : purchases) {
            skus.add(p.getSku());
        }
        return skus;
    }

    @Test
    public void buyAnswersUnpaidAndEmptyAtOnceButUnknownNotAtAll() {
        init();
        // A known sku that is not paid for and an empty sku are both answered at once with an
        // empty payload. An unknown sku gets no 1537 message at all.
        assertTrue(sentAfter(1537, "coins_100").contains("1537,"));
        assertTrue(sentAfter(1537, "").contains("1537,"));
        assertFalse(sentAfter(1537, "gems_999").toString().contains("1537"));
        assertTrue(billing.queryPurchasesInApp().isEmpty());
    }

    @Test
    public void purchaseCompletedThroughListenerReportsTrueAndIsConsumed() {
        init();
        UnityPlayer.sent.clear();
        // The double completes a purchase through the billing listener. The second argument false
        // marks it as in-app rather than subscription, as the true used for vip shows.
        billing.completePurchase("coins_100", false);
        TestHost.idle(100);
        assertTrue(TestHost.sent().contains("1537,true"));
        assertTrue(billing.queryPurchasesInApp().isEmpty());
    }

    @Test
    public void restoreKeepsUnconsumableSkusAndConsumesTheRest() {
        init();
        // With nothing owned, restore answers an empty payload.
        assertTrue(sentAfter(1538, "").contains("1538,"));
        billing.givePurchase("coins_100", false);
        billing.givePurchase("no_ads", false);
        billing.givePurchase("vip", true);
        // Restore lists the kept skus joined by commas and consumes coins_100, so only no_ads and
        // vip remain owned.
        assertTrue(sentAfter(1538, "").contains("1538,no_ads,vip"));
        assertEquals("[no_ads]", skus(billing.queryPurchasesInApp()).toString());
        assertEquals("[vip]", skus(billing.queryPurchasesSubs()).toString());
    }

    @Test
    public void initReportsHeldSubscriptionAndConsumesOwnedConsumable() {
        // Items owned before init: the held subscription is reported as "276,vip", and the
        // consumable is consumed during init.
        billing.givePurchase("vip", true);
        billing.givePurchase("coins_100", false);
        init();
        assertTrue(TestHost.sent().contains("276,vip"));
        assertTrue(billing.queryPurchasesInApp().isEmpty());
        assertFalse(billing.queryPurchasesSubs().isEmpty());
    }
}
