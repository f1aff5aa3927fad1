// Stands in for RevenueCat's Purchases: there is no store here, so every answer is unpaid.
package com.revenuecat.purchases;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener;

import java.util.Collections;

public class Purchases {
    private static Purchases instance;

    public Purchases() {
    }

    public static void configure(PurchasesConfiguration configuration) {
        instance = new Purchases();
    }

    public static Purchases getSharedInstance() {
        if (instance == null) instance = new Purchases();
        return instance;
    }

    /** No subscriptions and no entitlements. */
    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        post(() -> callback.onReceived(new CustomerInfo(Collections.emptySet())));
    }

    /** No current offering: there is nothing to buy. */
    public void getOfferings(ReceiveOfferingsCallback callback) {
        post(() -> callback.onReceived(new Offerings(null)));
    }

    public void purchasePackage(Activity activity, Package packageToPurchase, PurchaseCallback callback) {
        post(() -> callback.onError(new PurchasesError("The store is not available on this device."), false));
    }

    public void purchase(PurchaseParams purchaseParams, PurchaseCallback callback) {
        post(() -> callback.onError(new PurchasesError("The store is not available on this device."), false));
    }

    /** Nothing was bought, so nothing is restored. */
    public void restorePurchases(ReceiveCustomerInfoCallback callback) {
        post(() -> callback.onReceived(new CustomerInfo(Collections.emptySet())));
    }

    /** The listener hears the current customer info, which never changes here. */
    public void setUpdatedCustomerInfoListener(UpdatedCustomerInfoListener listener) {
        getCustomerInfo(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(CustomerInfo customerInfo) {
                listener.onReceived(customerInfo);
            }

            @Override
            public void onError(PurchasesError error) {
            }
        });
    }

    protected static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
