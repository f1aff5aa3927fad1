// Stands in for Google Mobile Ads' InitializationStatus (the app reads none of it).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
