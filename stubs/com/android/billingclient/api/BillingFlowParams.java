// Stand-in for Google Play Billing (not served here): a store where nothing is paid unless a test pays.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    List<ProductDetailsParams> mProductDetailsParamsList;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            mParams.mProductDetailsParamsList = productDetailsParamsList;
            return this;
        }

        /**
         * Unlike Play Billing, build accepts a null or empty product list.
         */
        public BillingFlowParams build() {
            return mParams;
        }
    }

    public static final class ProductDetailsParams {
        ProductDetails mProductDetails;

        private ProductDetailsParams() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final ProductDetailsParams mParams = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                mParams.mProductDetails = productDetails;
                return this;
            }

            /**
             * Unlike Play Billing, build accepts a missing ProductDetails.
             */
            public ProductDetailsParams build() {
                return mParams;
            }
        }
    }
}
