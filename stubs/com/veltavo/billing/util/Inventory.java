package com.veltavo.billing.util;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the items a user owns, by sku. */
public final class Inventory {
    final Map<String, Purchase> purchases = new HashMap<>();

    /** The purchase of the given sku, or null when it isn't owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
