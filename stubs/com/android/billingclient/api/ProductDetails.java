// Stand-in for Google Play Billing (not served here): a store where nothing is paid unless a test pays.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String mProductId;
    private final String mProductType;
    private final String mTitle;
    private final String mDescription;
    private final OneTimePurchaseOfferDetails mOffer;

    /**
     * Values are passed in directly here, whereas Play Billing parses a ProductDetails from the
     * JSON the store returns.
     */
    ProductDetails(String productId, String productType, String title, String description,
            OneTimePurchaseOfferDetails offer) {
        mProductId = productId;
        mProductType = productType;
        mTitle = title;
        mDescription = description;
        mOffer = offer;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductType() {
        return mProductType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOffer;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + mProductId + ", " + mProductType + ", " + mTitle + "}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String mFormattedPrice;
        private final long mPriceAmountMicros;
        private final String mPriceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            mFormattedPrice = formattedPrice;
            mPriceAmountMicros = priceAmountMicros;
            mPriceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }

        public long getPriceAmountMicros() {
            return mPriceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return mPriceCurrencyCode;
        }
    }
}
