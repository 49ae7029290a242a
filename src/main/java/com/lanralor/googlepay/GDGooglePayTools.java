/*
 * Wraps the three server steps of a Google Pay purchase: fetch the verify URL, place the order,
 * then send the purchase to that URL. All three go through GDServerConnect.post, so they carry the
 * same ids and signature as the user center calls.
 */
package com.lanralor.googlepay;

import android.app.Activity;

import com.lanralor.core.http.GDHttpCallBack;
import com.lanralor.server.GDServerConnect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's Google Pay calls, posted and signed as GDServerConnect posts.
 */
public class GDGooglePayTools {

    /** Answers result and data, a JSON text whose notifyurl is where purchases are verified. */
    public static void getCallBackParams(Activity activity, GDHttpCallBack callback) {
        // Sends no fields of its own, only the ids that post adds.
        GDServerConnect.post(activity, GDServerConnect.getUrl("getCallBackParams"), new JSONObject(), callback);
    }

    /** Places a Google Pay order; answers result and param, a JSON text with callBack. */
    public static void doPay(Activity activity, JSONObject userInfo, String roleName, String gameName, String userId,
                             String totalPrice, String productId, String gameOrderID, GDHttpCallBack callback) {
        JSONObject fields = new JSONObject();
        try {
            // org.json's put drops a key whose value is null, so a null argument leaves that field
            // out rather than sending null.
            fields.put("userInfo", userInfo);
            fields.put("roleName", roleName);
            fields.put("gameName", gameName);
            fields.put("userId", userId);
            fields.put("totalPrice", totalPrice);
            fields.put("productId", productId);
            fields.put("gameOrderID", gameOrderID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GDServerConnect.post(activity, GDServerConnect.getUrl("googlePay"), fields, callback);
    }

    /** Hands a purchase to the callback URL for checking; answers code and message. */
    public static void doVerify(Activity activity, String originalJson, String signature, String callbackURL,
                                String userId, GDHttpCallBack callback) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("originalJson", originalJson);
            fields.put("signature", signature);
            fields.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posted to callbackURL as given rather than to a getUrl name, so it must be the notifyurl
        // read from the getCallBackParams data.
        GDServerConnect.post(activity, callbackURL, fields, callback);
    }
}
