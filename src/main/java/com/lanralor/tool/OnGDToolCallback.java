/*
 * Callback contract that tool code calls once it has a result string for its caller.
 */
package com.lanralor.tool;

/**
 * Receives the tool result as JSON text.
 */
public interface OnGDToolCallback {
    void onCallback(String result);
}
