/*
 * Keeps the set of product ids the listener owns, filled by querying Google Play's subscriptions,
 * and answers the premium and ads-free checks from that set. initialize builds the single instance
 * from the application context and starts a query at once. getInstance returns null until
 * initialize has run. A purchase starts through purchasePremium; the set only changes when
 * refreshPurchases is called again.
 */
package com.fenvitor.player.library.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * What the listener has bought on Google Play: premium (the premium channels) and no ads.
 */
public class PlayBillingManager {
    public static final String PRODUCT_PREMIUM = "premium";
    public static final String PRODUCT_ADS_FREE = "ads_free";
    private static PlayBillingManager instance;

    private final BillingClient billingClient;
    /**
     * Written by the query callback and read by isPremiumUser and isAdsFree; both checks are plain
     * membership tests against these ids.
     */
    private final Set<String> ownedProducts = new CopyOnWriteArraySet<>();

    private PlayBillingManager(Context context) {
        billingClient = BillingClient.newBuilder(context).build();
        // The query is asynchronous, so the set stays empty, and both checks answer false, until
        // Google Play replies.
        refreshPurchases();
    }

    public static void initialize(Context context) {
        if (instance == null) {
            instance = new PlayBillingManager(context.getApplicationContext());
        }
    }

    public static PlayBillingManager getInstance() {
        return instance;
    }

    public void refreshPurchases() {
        // Only the "subs" type is queried, so a product bought as a one-time purchase does not
        // enter the set.
        billingClient.queryPurchasesAsync("subs", (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Cleared only on an OK reply, so a failed query keeps the last known products. On
                // OK, the set is rebuilt, and a product no longer returned drops out.
                ownedProducts.clear();
                for (Purchase purchase : purchases) {
                    // A purchase can cover several products, and each of them is added.
                    ownedProducts.addAll(purchase.getProducts());
                }
            }
        });
    }

    public boolean isPremiumUser() {
        return ownedProducts.contains(PRODUCT_PREMIUM);
    }

    public boolean isAdsFree() {
        return ownedProducts.contains(PRODUCT_ADS_FREE);
    }

    /**
     * Starts Google Play's purchase of premium; true when the flow could start.
     */
    public boolean purchasePremium(Activity activity) {
        return billingClient.launchBillingFlow(activity, PRODUCT_PREMIUM).getResponseCode()
                == BillingClient.BillingResponseCode.OK;
    }
}
