/*
 * Static bridge that Unity game code calls into for SDK setup, login, account binding, payment and
 * callback registration. init must run first: it takes the current Unity activity, creates the
 * GDPluginChannelBase held in _pluginChannel, and reports an "initial" status message to the game
 * through GDMsgService. The login and bind calls re-read the activity, parse the caller's JSON
 * string, and either hand it to that channel or, when GDServerInfo reports the stand edition,
 * build the replies themselves. The setter methods only pass callbacks through to
 * GDPluginChannelBase's static setters.
 */
package com.lanralor.unity;

import android.app.Activity;

import com.lanralor.base.lib.GDMsgService;
import com.lanralor.base.utils.GDPluginService;
import com.lanralor.core.http.GDHttpCallBack;
import com.lanralor.plugin.GDActivity;
import com.lanralor.plugin.GDApplication;
import com.lanralor.server.GDPluginChannelBase;
import com.lanralor.server.GDServerInfo;
import com.lanralor.server.log.GDLog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GDUnitySDK {
    /**
     * Refreshed by init and by every login or bind call, so it holds whatever activity Unity
     * reported on the latest call.
     */
    private static Activity _activity;
    /**
     * Stays null until init runs, so doBasePay and the non-stand login and bind paths need init to
     * have been called first.
     */
    private static GDPluginChannelBase _pluginChannel;

    /**
     * Reads UnityPlayer.currentActivity fresh on each call rather than returning the cached
     * _activity.
     */
    public static Activity GetActivity() {
        return UnityPlayer.currentActivity;
    }

    public static void doBasePay(String data) {
        _pluginChannel.pay(data);
    }

    public static void init() throws JSONException {
        GDLog.log("GDUnitySDK Init");
        _activity = GDUnitySDK.GetActivity();
        GDActivity.currentActivity = _activity;
        GDPluginChannelBase.setActivity(_activity);
        _pluginChannel = new GDPluginChannelBase();
        // Set when GDApplication.Instance or the activity is missing; the failure branch then only
        // logs an error and sends no status message.
        boolean result = GDApplication.Instance == null || _activity == null || _pluginChannel == null;
        if (!result) {
            GDPluginChannelBase.initSdkClient(_activity);
            JSONObject jsonObject = new JSONObject();
            try {
                // The message type is the method ID that GDPluginService resolves for
                // GDPluginChannel "initial", paired with status "0".
                jsonObject.put("type", GDPluginService.getPluginMethodID("GDPluginChannel", "initial"));
                jsonObject.put("status", "0");
                GDMsgService.sendMsgToGame(jsonObject);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            GDLog.error("\u521d\u59cb\u5316\u5931\u8d25");
        }
    }

    /**
     * 游戏登入sdk
     *
     * @throws JSONException
     */
    public static void postClientLoginParame(String data) throws JSONException {
        GDLog.log("GDUnitySDK postClientLoginParame");
        _activity = GetActivity();
        if (_activity == null) {
            GDLog.error("\u767b\u5f55\u5931\u8d25");
            return;
        }
        // A malformed data string throws JSONException here, which reaches the caller.
        JSONObject jsonObject = new JSONObject(data);
        _pluginChannel.postClientLoginParame(jsonObject);
    }

    /**
     * 游戏登入sdk
     *
     * @throws JSONException
     */
    public static void postClientLoginParameWithCallback(String data, GDLoginCallback callBack) throws JSONException {
        GDLog.log("GDUnitySDK postClientLoginParameWithCallBack");
        _activity = GetActivity();
        // Without an activity the callback still gets a reply, with status "2", and data is never
        // parsed.
        if (_activity == null) {
            GDLog.error("\u767b\u5f55\u5931\u8d25");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", "2");
                jsonObject.put("message", "_activity\u4e3a\u7a7a\uff0c\u5f02\u5e38");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            if (callBack != null) {
                callBack.onCallback(jsonObject.toString());
            }
            return;
        }
        JSONObject jsonObject = new JSONObject(data);
        // The stand edition answers locally: the callback gets status plus userId, and the game
        // gets type, status, loginType and a token or guestId. For example,
        // {"newLoginType":"3","terminalId":"abc"} gives the callback {"status":"0","userId":"abc"}
        // and sends guestId "abc" to the game. Any other login type sends no userId or token.
        if (GDServerInfo.isStandEdition()) {
            JSONObject loginJson = new JSONObject();
            JSONObject jsonObjectResult = new JSONObject();
            try {
                // A key missing for the chosen type makes getString throw, which is caught below,
                // so neither the callback nor the game message is sent.
                String type = GDPluginService.getPluginMethodID("GDPluginChannel", "login");
                String newLoginType = jsonObject.getString("newLoginType");
                loginJson.put("type", type);
                loginJson.put("status", "0");
                jsonObjectResult.put("status", "0");
                loginJson.put("loginType", newLoginType);
                if ("5".equals(newLoginType)) {
                    jsonObjectResult.put("userId", jsonObject.getString("fbNicName"));
                    loginJson.put("token", jsonObject.getString("fbtoken"));
                } else if ("3".equals(newLoginType)) {
                    jsonObjectResult.put("userId", jsonObject.getString("terminalId"));
                    loginJson.put("guestId", jsonObject.getString("terminalId"));
                } else if ("7".equals(newLoginType)) {
                    jsonObjectResult.put("userId", jsonObject.getString("token"));
                    loginJson.put("token", jsonObject.getString("token"));
                }
                if (callBack != null) {
                    callBack.onCallback(jsonObjectResult.toString());
                }
                GDMsgService.sendMsgToGame(loginJson);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return;
        }
        _pluginChannel.postClientLoginParameWithCallback(jsonObject, callBack);
    }

    /**
     * 游戏账号绑定 sdk
     *
     * @throws JSONException
     */
    public static void postClientBindParameWithCallback(String data, GDBindCallback callBack) throws JSONException {
        GDLog.log("GDUnitySDK postClientBindParameWithCallback");
        _activity = GetActivity();
        if (_activity == null) {
            GDLog.error("\u767b\u5f55\u5931\u8d25");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", "2");
                jsonObject.put("message", "_activity\u4e3a\u7a7a\uff0c\u5f02\u5e38");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            if (callBack != null) {
                callBack.onCallback(jsonObject.toString());
            }
            return;
        }
        // Unlike login, the callback receives the same object that is sent to the game. terminalId
        // is required for every bind type, and the bind type is read from the newLoginType key.
        if (GDServerInfo.isStandEdition()) {
            JSONObject bindJson = new JSONObject();
            // Parsed outside the try, so malformed data propagates as JSONException instead of
            // being caught.
            JSONObject jsonObject = new JSONObject(data);
            try {
                String type = GDPluginService.getPluginMethodID("GDPluginChannel", "bindPhone");
                String newBindType = jsonObject.getString("newLoginType");
                bindJson.put("type", type);
                bindJson.put("status", "0");
                bindJson.put("bindType", newBindType);
                bindJson.put("guestId", jsonObject.getString("terminalId"));
                if ("5".equals(newBindType)) {
                    bindJson.put("token", jsonObject.getString("fbtoken"));
                } else if ("7".equals(newBindType)) {
                    bindJson.put("token", jsonObject.getString("token"));
                }
                if (callBack != null) {
                    callBack.onCallback(bindJson.toString());
                }
                GDMsgService.sendMsgToGame(bindJson);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return;
        }
        JSONObject jsonObject = new JSONObject(data);
        _pluginChannel.postClientBindParameWithCallback(jsonObject, callBack);
    }

    public static void setPayCallback(GDHttpCallBack callBack) {
        GDPluginChannelBase.setPayCallback(callBack);
    }

    public static void setLoginSuccessCallback(GDHttpCallBack callBack) {
        GDPluginChannelBase.setLoginSuccessCallback(callBack);
    }

    public static void setInitCallback(GDHttpCallBack callBack) {
        GDPluginChannelBase.setInitCallback(callBack);
    }

    public static void sendMsgToGame(String message) {
        GDMsgService.sendMsgToGame(message);
    }

    /**
     * 是否是测试模式
     */
    public static String isDebug() {
        // Returns the flag as the string "1" or "0" rather than a boolean.
        return GDServerInfo.isDebugMode ? "1" : "0";
    }
}
