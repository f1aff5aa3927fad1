// Stands in for RevenueCat's PurchaseParams: a purchase that replaces an old product.
package com.revenuecat.purchases;

import android.app.Activity;

import com.revenuecat.purchases.models.GoogleProrationMode;

public class PurchaseParams {

    private PurchaseParams() {
    }

    public static class Builder {

        /**
         * Every argument is dropped here, while RevenueCat keeps them for the purchase.
         */
        public Builder(Activity activity, Package packageToPurchase) {
        }

        public Builder oldProductId(String oldProductId) {
            return this;
        }

        public Builder googleProrationMode(GoogleProrationMode googleProrationMode) {
            return this;
        }

        public PurchaseParams build() {
            return new PurchaseParams();
        }
    }
}
