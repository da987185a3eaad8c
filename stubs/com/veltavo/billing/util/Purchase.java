package com.veltavo.billing.util;

/** Stand-in for an owned in-app item. */
public final class Purchase {
    final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
