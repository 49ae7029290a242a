/*
 * Entry points the host game calls on the Java side. One method turns a JSON string from the game
 * into a JSONObject and hands it, with an optional callback, to GDPluginService.doWithGameRequest.
 * Each other method forwards one Android Application or Activity lifecycle event to
 * GDPluginService.doWithLifeCycleMethod under a fixed string name. All methods are static and keep
 * no state, so the host must call each one from the matching callback itself. The name string is
 * the only thing that tells the receiver which event arrived.
 */
package com.lanralor.base.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanralor.base.utils.GDPluginService;
import com.lanralor.base.utils.GameRequectCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GDGameService {
    public GDGameService() {
    }

    /**
     * Same as the two-argument form with a null callback, for requests that need no reply through
     * a callback.
     */
    public static void gameSendMsgToSDKBy(final String msg) {
        gameSendMsgToSDKBy(msg, null);
    }

    public static void gameSendMsgToSDKBy(final String msg, GameRequectCallback gameRequectCallback) {
        // A string that is not a JSON object makes the constructor throw JSONException, which is
        // only printed. The request is then dropped, nothing reaches GDPluginService, and the
        // callback is never passed on; for example "abc" or "[1,2]" go nowhere.
        try {
            JSONObject jsonBject = new JSONObject(msg);
            GDPluginService.doWithGameRequest(jsonBject, gameRequectCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void application_onCreate(Context context) {
        String methodname = "application_onCreate";
        // Each event name matches its method name exactly, so renaming a method without its
        // string, or the reverse, changes which event the receiver sees.
        GDPluginService.doWithLifeCycleMethod(methodname, new Object[]{context});
    }


    public static void activity_onCreate(final Activity activity, final Bundle savedInstanceState) throws JSONException {
        String methodname = "activity_onCreate";
        GDPluginService.doWithLifeCycleMethod(methodname, new Object[]{activity, savedInstanceState});

    }

    public static void activity_onStart() {
        String methodname = "activity_onStart";
        // Events with no arguments pass null in place of an argument array.
        GDPluginService.doWithLifeCycleMethod(methodname, null);

    }

    public static void activity_onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String methodname = "activity_onRequestPermissionsResult";
        // Events with several arguments pass them as an Object array in the listener's parameter
        // order; the ints are boxed, so requestCode 1 arrives as an Integer.
        GDPluginService.doWithLifeCycleMethod(methodname, new Object[]{requestCode, permissions, grantResults});

    }

    public static void activity_onPause() {
        String methodname = "activity_onPause";
        GDPluginService.doWithLifeCycleMethod(methodname, null);
    }

    public static void activity_onStop() {
        String methodname = "activity_onStop";
        GDPluginService.doWithLifeCycleMethod(methodname, null);
    }

    public static void activity_onDestroy() {
        String methodname = "activity_onDestroy";
        GDPluginService.doWithLifeCycleMethod(methodname, null);
    }

    public static void activity_onWindowFocusChanged(boolean hasFocus) {
        String methodname = "activity_onWindowFocusChanged";
        // Single-argument events pass the value itself rather than an Object array built here, so
        // receivers cannot assume the same argument shape for every event.
        GDPluginService.doWithLifeCycleMethod(methodname, hasFocus);
    }

    public static void activity_onConfigurationChanged(Configuration newConfig) {
        String methodname = "activity_onConfigurationChanged";
        GDPluginService.doWithLifeCycleMethod(methodname, newConfig);
    }

    public static void activity_onNewIntent(Intent intent) {
        String methodname = "activity_onNewIntent";
        GDPluginService.doWithLifeCycleMethod(methodname, intent);
    }

    public static void activity_onSaveInstanceState(Bundle outState) {
        String methodname = "activity_onSaveInstanceState";
        GDPluginService.doWithLifeCycleMethod(methodname, outState);
    }


    public static void activity_onResume() {
        String methodname = "activity_onResume";
        GDPluginService.doWithLifeCycleMethod(methodname, null);
    }


    public static void activity_onActivityResult(int requestCode, int resultCode, Intent data) {
        String methodname = "activity_onActivityResult";
        GDPluginService.doWithLifeCycleMethod(methodname, new Object[]{requestCode, resultCode, data});
    }

    public static void activity_onBackPressed() {
        String methodname = "activity_onBackPressed";
        GDPluginService.doWithLifeCycleMethod(methodname, null);
    }

    public static void activity_onRestoreInstanceState(Bundle savedInstanceState) {
        String methodname = "activity_onRestoreInstanceState";
        GDPluginService.doWithLifeCycleMethod(methodname, savedInstanceState);
    }

    public static void activity_onRestart() {
        String methodname = "activity_onRestart";
        GDPluginService.doWithLifeCycleMethod(methodname, null);
    }

    public static void activity_onLowMemory() {
        String methodname = "activity_onLowMemory";
        GDPluginService.doWithLifeCycleMethod(methodname, null);
    }


    public static void activity_onTrimMemory(int level) {
        String methodname = "activity_onTrimMemory";
        // The int level is boxed to an Integer before it reaches the receiver.
        GDPluginService.doWithLifeCycleMethod(methodname, level);
    }


    public static void activity_onKeyDown(int keyCode, KeyEvent event) {
        String methodname = "activity_onKeyDown";
        GDPluginService.doWithLifeCycleMethod(methodname, new Object[]{keyCode, event});
    }
}
