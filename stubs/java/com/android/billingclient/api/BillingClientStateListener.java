/*
 * Stand-in for the Google Play Billing client's BillingClientStateListener (see BillingClient).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int billingResponseCode);
    void onBillingServiceDisconnected();
}
