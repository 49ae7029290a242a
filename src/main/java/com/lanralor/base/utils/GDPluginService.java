/*
 * Maps each game request to a plugin method through one table of plugin name, class, method and
 * id, and fans lifecycle callbacks out to a fixed list of classes. Both paths end in
 * GDMsgService.selector, which receives class and method names as text, so renaming a plugin class
 * or method means editing these tables. getPluginMethodID reads the same table the other way, from
 * names to id.
 */
package com.lanralor.base.utils;

import android.util.Log;

import com.lanralor.base.lib.GDMsgService;

import org.json.JSONObject;

/**
 * Routes the game's requests and the Application/Activity callbacks to the plugins. A request's
 * "type" is the id of one plugin method in PLUGIN_METHODS.
 */
public class GDPluginService {
    private static final String LOG_TAG = "Good321";

    /** Plugin name, its class, and each method the game can call with its id. */
    private static final String[][] PLUGIN_METHODS = {
            {"GDPluginChannel", "com.lanralor.plugin.GDPluginChannel", "initial", "1000"},
            {"GDPluginChannel", "com.lanralor.plugin.GDPluginChannel", "login", "1001"},
            {"GDPluginChannel", "com.lanralor.plugin.GDPluginChannel", "logout", "1002"},
            {"GDPluginChannel", "com.lanralor.plugin.GDPluginChannel", "pay", "1003"},
            {"GDPluginChannel", "com.lanralor.plugin.GDPluginChannel", "exit", "1004"},
            {"GDPluginChannel", "com.lanralor.plugin.GDPluginChannel", "loginSDKResult", "1005"},
            {"GDPluginChannel", "com.lanralor.plugin.GDPluginChannel", "handleUserInfo", "1006"},
            {"GDPluginChannel", "com.lanralor.plugin.GDPluginChannel", "getDeviceInfo", "1007"},
            {"GDPluginChannel", "com.lanralor.plugin.GDPluginChannel", "updateUserInfo", "1008"},
            {"GDPluginChannel", "com.lanralor.plugin.GDPluginChannel", "openUserCenter", "1009"},
            {"GDPluginChannel", "com.lanralor.plugin.GDPluginChannel", "setToolBarVisible", "1011"},
            {"GDPluginChannel", "com.lanralor.plugin.GDPluginChannel", "bindPhone", "1015"},
            {"GDGooglePay", "com.lanralor.plugin.GDGooglePay", "queryInventory", "1101"},
            {"GDGooglePay", "com.lanralor.plugin.GDGooglePay", "pay", "1102"},
            {"GDGooglePay", "com.lanralor.plugin.GDGooglePay", "acknowledgePurchase", "1103"},
            {"GDGooglePay", "com.lanralor.plugin.GDGooglePay", "onLogout", "1104"},
    };

    /** The plugins that receive every Application/Activity callback, in this order. */
    private static final String[] LIFE_CYCLE_PLUGINS = {
            "com.lanralor.plugin.GDPluginChannel",
            "com.lanralor.googlepay.GooglePayService",
    };

    /**
     * The id the game and the SDK use for a plugin method, or null for a method not in the table.
     */
    public static String getPluginMethodID(String plugin, String method) {
        // Both plugin and method must match, since pay exists in both plugins:
        // ("GDPluginChannel","pay") gives "1003" and ("GDGooglePay","pay") gives "1102".
        for (String[] entry : PLUGIN_METHODS) {
            if (entry[0].equals(plugin) && entry[2].equals(method)) {
                return entry[3];
            }
        }
        return null;
    }

    /**
     * Hands the request's text to the method its "type" names. A callback, when given, goes
     * along as the method's second (Object) argument. An unknown type is logged and dropped.
     */
    public static void doWithGameRequest(JSONObject request, GameRequectCallback callback) {
        // optString yields "" when type is missing, and "" matches no id, so such a request falls
        // through to the error log.
        String type = request.optString("type");
        for (String[] entry : PLUGIN_METHODS) {
            if (entry[3].equals(type)) {
                if (callback != null) {
                    // The whole request is serialized again and passed on with its type, so the
                    // plugin parses its own fields; type "1101", for example, calls
                    // GDGooglePay.queryInventory(text, callback).
                    GDMsgService.selector(entry[1], entry[2], request.toString(), callback);
                } else {
                    GDMsgService.selector(entry[1], entry[2], request.toString());
                }
                // Every id in the table is distinct, so returning on the first match calls exactly
                // one method.
                return;
            }
        }
        Log.e(LOG_TAG, "unknown game request type: " + request.toString());
    }

    /**
     * Calls the method named after the callback on every lifecycle plugin, with the param as
     * GDGameService packs it.
     */
    public static void doWithLifeCycleMethod(String methodName, Object param) {
        // Each class is called in array order with the same param, so GDPluginChannel always sees
        // a callback before GooglePayService. The second entry is the googlepay service class, not
        // the plugin.GDGooglePay that game requests reach.
        for (String className : LIFE_CYCLE_PLUGINS) {
            GDMsgService.selector(className, methodName, param);
        }
    }
}
