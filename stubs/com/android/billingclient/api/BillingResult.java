/*
 * Stand-in for Google Play Billing (not served; a billing service that needs the Play Store): the
 * store here sells nothing, so every user is unpaid, unless a test itself grants a product.
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
