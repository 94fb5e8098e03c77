/*
 * Stand-in for the Google Play Billing client's SkuDetailsResponseListener (see BillingClient).
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
