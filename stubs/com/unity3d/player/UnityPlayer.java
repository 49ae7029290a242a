package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's UnityPlayer (Unity is an engine and is not rebuilt here). It keeps the
 * current activity and, in place of the game, logs every message sent to it under the tag
 * "UnityPlayer" as "<gameObject> <method> <message>".
 */
public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + " " + method + " " + message);
    }
}
