// Stands in for RevenueCat's CustomerInfo: the active subscriptions, each granting an entitlement of its own name.
package com.revenuecat.purchases;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CustomerInfo {
    private final Set<String> activeSubscriptions;
    private final EntitlementInfos entitlements;

    public CustomerInfo(Set<String> activeSubscriptions) {
        this.activeSubscriptions = activeSubscriptions;
        Map<String, String> active = new HashMap<>();
        for (String subscription : activeSubscriptions) active.put(subscription, subscription);
        this.entitlements = new EntitlementInfos(active);
    }

    public Set<String> getActiveSubscriptions() {
        return activeSubscriptions;
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }
}
