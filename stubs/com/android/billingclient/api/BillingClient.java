/*
 * Stand-in for Google Play Billing (not served; a billing service that needs the Play Store): the
 * store here sells nothing, so every user is unpaid, unless a test itself grants a product.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;

        private BillingResponseCode() {
        }
    }

    public static final class Builder {
        public BillingClient build() {
            return new BillingClient();
        }
    }

    private static final Set<String> grantedProducts = new CopyOnWriteArraySet<>();

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Only for a test's own call: the user owns the product from now on. */
    public static void grantForTest(String product) {
        grantedProducts.add(product);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        for (String product : grantedProducts) {
            purchases.add(new Purchase(product));
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
    }

    /** No store can sell here. */
    public BillingResult launchBillingFlow(Activity activity, String product) {
        // Always unavailable, unlike Play Billing, which opens the purchase screen.
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
    }
}
