/*
 * Adapts the game's requests to GooglePayService: each method wraps or unpacks its input and calls
 * the shared service instance.
 */
package com.lanralor.plugin;

import com.lanralor.base.utils.GameRequectCallback;
import com.lanralor.googlepay.GooglePayService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's door to Google Pay: each call reaches the GooglePayService that receives the
 * lifecycle. The callback arrives as an Object, as GDMsgService hands it on, and must be the
 * game's GameRequectCallback.
 */
public class GDGooglePay {

    public static void onLogin(String uid) {
        GooglePayService.instance.onLogin(uid);
    }

    public static void queryInventory(String msg, Object callback) {
        // callback must be a non-null GameRequectCallback. Another type fails here with
        // ClassCastException, while null fails only when the answer arrives.
        final GameRequectCallback gameCallback = (GameRequectCallback) callback;
        GooglePayService.instance.queryInventory(msg, new GDQueryInventoryCallback() {
            @Override
            public void onCallback(String result) {
                gameCallback.onCallback(result);
            }
        });
    }

    public static void pay(String order, Object callback) {
        final GameRequectCallback gameCallback = (GameRequectCallback) callback;
        GooglePayService.instance.pay(order, new GDPayCallback() {
            @Override
            public void onCallback(String result) {
                gameCallback.onCallback(result);
            }
        });
    }

    /** msg carries the orderId of a purchase the game has delivered. */
    public static void acknowledgePurchase(String msg) throws JSONException {
        // A msg such as {"orderId":"a1"} acknowledges a1; a missing orderId throws JSONException
        // to the caller.
        GooglePayService.instance.acknowledgePurchase(new JSONObject(msg).getString("orderId"));
    }

    public static void onLogout(String msg) {
        // msg is ignored; only the service's own logout runs.
        GooglePayService.instance.onLogout();
    }
}
