// Stands in for RevenueCat's Package: one product on sale (none is made, see Offering).
package com.revenuecat.purchases;

import com.revenuecat.purchases.models.StoreProduct;

public abstract class Package {

    public abstract StoreProduct getProduct();
}
