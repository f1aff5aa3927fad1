// Stands in for RevenueCat's GoogleProrationMode.
package com.revenuecat.purchases.models;

public enum GoogleProrationMode {
    IMMEDIATE_WITHOUT_PRORATION
}
