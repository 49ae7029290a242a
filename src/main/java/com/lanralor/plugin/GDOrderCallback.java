/*
 * Shaped like GDPayCallback but a separate type, so the two are not interchangeable.
 */
package com.lanralor.plugin;

/**
 * Receives the server order result as JSON text.
 */
public interface GDOrderCallback {
    void onCallback(String result);
}
