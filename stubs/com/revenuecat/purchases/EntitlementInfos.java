// Stands in for RevenueCat's EntitlementInfos: active entitlements, each mapped to the product that grants it.
package com.revenuecat.purchases;

import java.util.Map;

public class EntitlementInfos {
    private final Map<String, String> active;

    EntitlementInfos(Map<String, String> active) {
        this.active = active;
    }

    public Map<String, String> getActive() {
        return active;
    }
}
