// Stand-in for Google Play Billing (not served here): a store where nothing is paid unless a test pays.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    String mPurchaseToken;

    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        /**
         * Unlike Play Billing, no check that a token was set.
         */
        public AcknowledgePurchaseParams build() {
            return mParams;
        }
    }
}
