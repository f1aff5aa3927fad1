// Stands in for RevenueCat's StoreProduct: a store product id and its price (none is made, see Offering).
package com.revenuecat.purchases.models;

public abstract class StoreProduct {

    public abstract String getSku();

    public abstract Price getPrice();
}
