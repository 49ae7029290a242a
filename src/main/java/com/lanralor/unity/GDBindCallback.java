/*
 * Single-method contract through which bind code hands back its outcome.
 */
package com.lanralor.unity;

/**
 * Receives the account bind result as JSON text.
 */
public interface GDBindCallback {
    void onCallback(String result);
}
