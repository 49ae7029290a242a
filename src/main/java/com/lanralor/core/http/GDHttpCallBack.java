package com.lanralor.core.http;

import org.json.JSONObject;

/**
 * The outcome of one GDHttpClient request, delivered on the main thread.
 */
public interface GDHttpCallBack {
    /** The server's reply, parsed as a JSON object. */
    void onSuccess(JSONObject result);

    /** A user-facing error text, such as a connection failure. */
    void onFailure(String error);
}
