/*
 * Stand-in for the Google Play Billing client (1.x API), which no registry here serves; billing is a
 * store service and is not rebuilt. Only the members that the app calls.
 *
 * It keeps a store for each installed application: the products it knows and the purchases owned,
 * both empty when the app starts. Only a test's own calls, addProduct and payNextFlow, which the app
 * never makes, add products or let the next billing flow be paid; any other flow answers unpaid.
 * Listeners are called on the main thread, as the real client calls them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static class Store {
        final Map<String, SkuDetails> products = new LinkedHashMap<>();
        final Map<String, Purchase> owned = new LinkedHashMap<>();
        boolean payNextFlow;
    }

    private static final Map<Context, Store> STORES = new WeakHashMap<>();

    private static synchronized Store storeOf(Context context) {
        Context application = context.getApplicationContext();
        Store store = STORES.get(application);
        if (store == null) {
            store = new Store();
            STORES.put(application, store);
        }
        return store;
    }

    /** A test's own call: the store of this application now sells the product. */
    public static void addProduct(Context context, SkuDetails details) {
        storeOf(context).products.put(details.getSku(), details);
    }

    /** A test's own call: the next billing flow of this application is paid. */
    public static void payNextFlow(Context context) {
        storeOf(context).payNextFlow = true;
    }

    private final Store store;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.store = storeOf(context);
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Always answers OK on the next main-loop turn, unlike the library, which connects to the
        // Play service and can report it unavailable or disconnected.
        mainHandler.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails details = store.products.get(sku);
            if (details != null && details.getType().equals(params.getSkuType())) {
                found.add(details);
            }
        }
        mainHandler.post(() -> detailsListener.onSkuDetailsResponse(BillingResponse.OK, found));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : store.owned.values()) {
            SkuDetails details = store.products.get(purchase.getSku());
            if (details != null && details.getType().equals(skuType)) {
                purchases.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(purchases);
    }

    /** Answers through the PurchasesUpdatedListener; returns the same response code. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen opens, unlike the library. A product
        // already owned can also be bought again here, where the library answers
        // ITEM_ALREADY_OWNED.
        SkuDetails details = params.getSkuDetails();
        final int responseCode;
        List<Purchase> purchases = null;
        if (details == null) {
            responseCode = BillingResponse.DEVELOPER_ERROR;
        } else if (!store.products.containsKey(details.getSku())) {
            responseCode = BillingResponse.ITEM_UNAVAILABLE;
        } else if (store.payNextFlow) {
            store.payNextFlow = false;
            Purchase purchase = new Purchase(details.getSku(), UUID.randomUUID().toString());
            store.owned.put(purchase.getPurchaseToken(), purchase);
            purchases = Collections.singletonList(purchase);
            responseCode = BillingResponse.OK;
        } else {
            responseCode = BillingResponse.USER_CANCELED;
        }
        final List<Purchase> updated = purchases;
        mainHandler.post(() -> listener.onPurchasesUpdated(responseCode, updated));
        return responseCode;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        final int responseCode = store.owned.remove(purchaseToken) != null
                ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        mainHandler.post(() -> consumeListener.onConsumeResponse(responseCode, purchaseToken));
    }
}
