/*
 * Stand-in for the Google Play Billing client's ConsumeResponseListener (see BillingClient).
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
