/*
 * A single-method callback that receives a request's answer as text.
 */
package com.lanralor.base.utils;

/**
 * The game's callback for the answer to one request.
 */
public interface GameRequectCallback {
    void onCallback(String result);
}
