// Stands in for RevenueCat's Offerings.
package com.revenuecat.purchases;

public class Offerings {
    private final Offering current;

    public Offerings(Offering current) {
        this.current = current;
    }

    /** Null when there is no offering to show. */
    public Offering getCurrent() {
        return current;
    }
}
