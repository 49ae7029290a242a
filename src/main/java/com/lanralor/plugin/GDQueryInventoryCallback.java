/*
 * GDGooglePay wraps the game's callback in this and passes the text unchanged.
 */
package com.lanralor.plugin;

/**
 * Receives the Google Pay inventory as JSON text.
 */
public interface GDQueryInventoryCallback {
    void onCallback(String result);
}
