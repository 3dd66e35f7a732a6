/*
 * Stand-in for Google Play Billing (not served; a billing service that needs the Play Store): the
 * store here sells nothing, so every user is unpaid, unless a test itself grants a product.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
