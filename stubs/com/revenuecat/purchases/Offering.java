// Stands in for RevenueCat's Offering: the packages on sale (there is no store here, so none is made).
package com.revenuecat.purchases;

import java.util.List;

public abstract class Offering {

    public abstract List<Package> getAvailablePackages();
}
