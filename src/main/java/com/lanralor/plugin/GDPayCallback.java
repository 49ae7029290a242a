/*
 * GDGooglePay wraps the game's callback in this and passes the text unchanged.
 */
package com.lanralor.plugin;

/**
 * Receives the Google Pay result as JSON text.
 */
public interface GDPayCallback {
    void onCallback(String result);
}
