// Stand-in for Google Play Billing (not served here): a store where nothing is paid unless a test pays.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
