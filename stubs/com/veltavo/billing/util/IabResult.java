package com.veltavo.billing.util;

/** Stand-in for an in-app billing result: a response code (0 is OK) and a message. */
public final class IabResult {
    final int response;
    final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
