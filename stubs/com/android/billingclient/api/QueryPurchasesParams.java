// Stand-in for Google Play Billing (not served here): a store where nothing is paid unless a test pays.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    String mProductType;

    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryPurchasesParams mParams = new QueryPurchasesParams();

        public Builder setProductType(String productType) {
            mParams.mProductType = productType;
            return this;
        }

        /**
         * Unlike Play Billing, build accepts a missing product type.
         */
        public QueryPurchasesParams build() {
            return mParams;
        }
    }
}
