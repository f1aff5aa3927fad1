// Stands in for RevenueCat's Price: the price as shown and in millionths of the currency unit (none is made, see Offering).
package com.revenuecat.purchases.models;

public abstract class Price {

    public abstract String getFormatted();

    public abstract long getAmountMicros();
}
