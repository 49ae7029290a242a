// Stand-in for Google Play Billing (not served here): a store where nothing is paid unless a test pays.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    final JSONObject mJson;
    boolean mAcknowledged; // set by the stand-in store

    public Purchase(String originalJson, String signature) throws JSONException {
        mOriginalJson = originalJson;
        mSignature = signature;
        mJson = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getOrderId() {
        return mJson.optString("orderId", null);
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken", null);
    }

    /**
     * Returns the raw JSON value, defaulting to UNSPECIFIED_STATE; Play Billing maps a stored 4 to
     * PENDING and any other value to PURCHASED.
     */
    public int getPurchaseState() {
        return mJson.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public List<String> getProducts() {
        return getSkus();
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(mJson.optString("productId"));
        return ids;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
