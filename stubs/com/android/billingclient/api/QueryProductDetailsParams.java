// Stand-in for Google Play Billing (not served here): a store where nothing is paid unless a test pays.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    List<Product> mProductList;

    private QueryProductDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryProductDetailsParams mParams = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> productList) {
            mParams.mProductList = productList;
            return this;
        }

        /**
         * Unlike Play Billing, build accepts a null, empty or mixed-type product list.
         */
        public QueryProductDetailsParams build() {
            return mParams;
        }
    }

    public static final class Product {
        String mProductId;
        String mProductType;

        private Product() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final Product mParams = new Product();

            public Builder setProductId(String productId) {
                mParams.mProductId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                mParams.mProductType = productType;
                return this;
            }

            /**
             * Unlike Play Billing, build accepts a missing product id or type.
             */
            public Product build() {
                return mParams;
            }
        }
    }
}
