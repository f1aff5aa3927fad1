// Stands in for RevenueCat's StoreTransaction (the app reads none of its details).
package com.revenuecat.purchases.models;

public class StoreTransaction {
}
