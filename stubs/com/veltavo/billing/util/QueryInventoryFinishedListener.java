package com.veltavo.billing.util;

/** Stand-in for the billing helper's listener called when the inventory query finishes. */
public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
