/*
 * Stand-in for Google Play Billing (not served; a billing service that needs the Play Store): the
 * store here sells nothing, so every user is unpaid, unless a test itself grants a product.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String product;

    Purchase(String product) {
        this.product = product;
    }

    public List<String> getProducts() {
        return Collections.singletonList(product);
    }
}
