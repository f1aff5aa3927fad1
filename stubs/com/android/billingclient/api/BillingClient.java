// Stands in for Google Play Billing's BillingClient (the app only declares a field of this type).
package com.android.billingclient.api;

public abstract class BillingClient {
}
