package com.veltavo.billing.util;

/** Called when the inventory query finishes. */
public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
