// Stand-in for Google Play Billing (not served here): a store where nothing is paid unless a test pays.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    // The store is process-wide, like the Play Store on a device. It is used only on the main
    // thread: each call does its work in the task it posts there, and tests call the hooks there.
    private static final List<ProductDetails> sCatalogue = new ArrayList<ProductDetails>();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>(); // by token
    private static boolean sNextPurchasePaid;
    private static int sOrderCounter;

    private Context mContext;
    private PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final BillingClient mClient = new BillingClient();

        private Builder(Context context) {
            mClient.mContext = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mClient.mListener = listener;
            return this;
        }

        /**
         * Unlike Play Billing, build() checks neither the listener nor the pending-purchases
         * setting.
         */
        public BillingClient build() {
            return mClient;
        }
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Ready at once, before the posted setup answer; the real client turns ready only once its
     * service connects.
     */
    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        mReady = false;
    }

    /**
     * A fixed answer: only subscriptions are supported, whatever the device.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(FeatureType.SUBSCRIPTIONS.equals(feature)
                ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /**
     * Does not check isReady; answers OK at once, uses only the first product, and the purchase
     * comes with an empty signature.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails product = params.mProductDetailsParamsList.get(0).mProductDetails;
        post(() -> {
            if (!sNextPurchasePaid) { // nothing paid: the user "cancels" the payment sheet
                mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            sNextPurchasePaid = false;
            Purchase purchase;
            try {
                purchase = new Purchase(new JSONObject().put("orderId", "GPA." + (++sOrderCounter))
                        .put("packageName", mContext.getPackageName())
                        .put("productId", product.getProductId()).put("productType", product.getProductType())
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("purchaseState", Purchase.PurchaseState.PURCHASED).toString(), "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            sOwned.put(purchase.getPurchaseToken(), purchase);
            mListener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
        });
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        post(() -> {
            List<Purchase> found = new ArrayList<Purchase>();
            for (Purchase p : sOwned.values()) {
                // Unlike Play Billing, acknowledged purchases are left out, so a purchase shows up
                // here only until it is acknowledged or consumed.
                if (p.mJson.optString("productType").equals(params.mProductType) && !p.mAcknowledged) {
                    found.add(p);
                }
            }
            listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found);
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        post(() -> {
            List<ProductDetails> found = new ArrayList<ProductDetails>();
            for (QueryProductDetailsParams.Product wanted : params.mProductList) {
                for (ProductDetails d : sCatalogue) {
                    if (d.getProductId().equals(wanted.mProductId) && d.getProductType().equals(wanted.mProductType)) {
                        found.add(d);
                    }
                }
            }
            listener.onProductDetailsResponse(result(BillingResponseCode.OK), found);
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.mPurchaseToken;
        post(() -> listener.onConsumeResponse(finished(sOwned.remove(token) != null), token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        post(() -> {
            Purchase purchase = sOwned.get(params.mPurchaseToken);
            if (purchase != null) {
                purchase.mAcknowledged = true;
            }
            listener.onAcknowledgePurchaseResponse(finished(purchase != null));
        });
    }

    /** For tests only: adds a one-time product to the store's catalogue. */
    public static void addProduct(String productId, String productType, String title,
            String description, long priceAmountMicros, String currencyCode) {
        String price = String.format(Locale.US, "%s %.2f", currencyCode, priceAmountMicros / 1e6);
        sCatalogue.add(new ProductDetails(productId, productType, title, description,
                new ProductDetails.OneTimePurchaseOfferDetails(price, priceAmountMicros, currencyCode)));
    }

    /** For tests only: the next launchBillingFlow, and only that one, is paid. */
    public static void payNextPurchase() {
        sNextPurchasePaid = true;
    }

    /** For tests only: empties the catalogue and the owned purchases and clears the paid flag. */
    public static void resetStore() {
        sCatalogue.clear();
        sOwned.clear();
        sNextPurchasePaid = false;
    }

    private static BillingResult finished(boolean owned) {
        return result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "Stand-in store answered " + code);
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
