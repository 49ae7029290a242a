/*
 * Single-method contract through which login code hands back its outcome.
 */
package com.lanralor.unity;

/**
 * Receives the server login result as JSON text.
 */
public interface GDLoginCallback {
    void onCallback(String result);
}
