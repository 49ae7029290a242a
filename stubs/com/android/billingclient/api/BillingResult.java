// Stand-in for Google Play Billing (not served here): a store where nothing is paid unless a test pays.
package com.android.billingclient.api;

public final class BillingResult {
    private final int mResponseCode;
    private final String mDebugMessage;

    /**
     * Only this package-private constructor makes one; Play Billing uses
     * BillingResult.newBuilder().
     */
    BillingResult(int responseCode, String debugMessage) {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + mResponseCode + ", debugMessage=" + mDebugMessage + "}";
    }
}
