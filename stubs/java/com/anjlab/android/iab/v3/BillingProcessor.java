/*
 * Stand-in for the billing library's BillingProcessor. There is no store here: it answers unpaid.
 * initialize() reports onBillingInitialized on the main thread; nothing is purchased or subscribed;
 * purchase and subscribe report a billing error. Only a test's own call to markOwned makes a product
 * owned.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingProcessor {
    /** The store's "billing unavailable" response code. */
    public static final int BILLING_UNAVAILABLE = 3;

    private static final Set<String> OWNED = new LinkedHashSet<>();
    private static final List<String> REQUESTED = new ArrayList<>();

    private final IBillingHandler handler;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    /**
     * Ignores context and license key, which the library uses to reach the store and check
     * purchases.
     */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    /** For tests only: the product or subscription counts as owned from now on. */
    public static void markOwned(String productId) {
        OWNED.add(productId);
    }

    /** For tests only: the products that purchase or subscribe asked for, oldest first. */
    public static List<String> requested() {
        return new ArrayList<>(REQUESTED);
    }

    /** For tests only: nothing is owned or asked for any more. */
    public static void reset() {
        OWNED.clear();
        REQUESTED.clear();
    }

    public void initialize() {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                handler.onBillingInitialized();
            }
        });
    }

    public boolean isPurchased(String productId) {
        return OWNED.contains(productId);
    }

    public boolean isSubscribed(String productId) {
        return OWNED.contains(productId);
    }

    /**
     * Always false, where the library returns whether it refreshed owned products from the store.
     */
    public boolean loadOwnedPurchasesFromGoogle() {
        return false;
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(OWNED);
    }

    /**
     * Starts no purchase flow as the library does; it records the id and posts BILLING_UNAVAILABLE
     * to onBillingError.
     */
    public boolean purchase(Activity activity, String productId) {
        return reportUnavailable(productId);
    }

    public boolean subscribe(Activity activity, String productId) {
        return reportUnavailable(productId);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }

    private boolean reportUnavailable(String productId) {
        REQUESTED.add(productId);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                handler.onBillingError(BILLING_UNAVAILABLE, null);
            }
        });
        return false;
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }
}
