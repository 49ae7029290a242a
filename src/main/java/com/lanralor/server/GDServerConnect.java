/*
 * Builds every call to the SDK server. Each public method gathers its fields and hands them to
 * post, which adds the game, channel and device ids, signs the result and sends it through
 * GDHttpClient. getUrl turns a call name into its address, and GDGooglePayTools reuses post for
 * its own calls.
 */
package com.lanralor.server;

import android.app.Activity;

import com.lanralor.core.GDMD5;
import com.lanralor.core.GDToolService;
import com.lanralor.core.http.GDHttpCallBack;
import com.lanralor.core.http.GDHttpClient;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's user center calls. Each posts the call's fields with GDServerInfo's ids as
 * data=<URL-encoded {"info":<fields JSON text>,"sign":MD5(publicKey + fields JSON text)}>, and the
 * reply reaches the callback on the main thread.
 */
public class GDServerConnect {

    public static void Init(Activity activity, GDHttpCallBack callback) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("sdkVersion", GDServerInfo.sdkVersion);
            fields.put("bundleId", GDToolService.getPkName(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(activity, getUrl("init"), fields, callback);
    }

    /** params carries the sign-in: loginType, newLoginType, token, terminalId and so on. */
    public static void thirdLogin(Activity activity, JSONObject params, GDHttpCallBack callback) {
        post(activity, getUrl("thirdLogin"), params, callback);
    }

    public static void bindThirdAccount(Activity activity, JSONObject params, GDHttpCallBack callback) {
        post(activity, getUrl("bindThirdAccount"), params, callback);
    }

    /** Places an order; a null userId is left out, and the server then refuses the order. */
    public static void doPay(Activity activity, JSONObject exInfo, String roleName, String gameName, String userId,
                             String money, String payParam, String gameServerParame, GDHttpCallBack callback) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("exInfo", exInfo);
            fields.put("roleName", roleName);
            fields.put("gameName", gameName);
            fields.put("userId", userId);
            fields.put("money", money);
            fields.put("payParam", payParam);
            fields.put("gameServerParame", gameServerParame);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(activity, getUrl("pay"), fields, callback);
    }

    public static String getUrl(String name) {
        // getUrl("init") gives serverIP followed by /usercenter/init.do.
        return GDServerInfo.serverIP + "/usercenter/" + name + ".do";
    }

    /**
     * Signs and posts the fields, joined with the ids of GDServerInfo, to url.
     */
    public static void post(Activity activity, String url, JSONObject fields, GDHttpCallBack callback) {
        try {
            JSONObject info = new JSONObject();
            info.put("gameId", GDServerInfo.gameId);
            info.put("platId", GDServerInfo.platformId);
            info.put("channel", GDServerInfo.channel);
            info.put("childChannel", GDServerInfo.childChannel);
            info.put("logGameId", GDServerInfo.gamelogid);
            info.put("adchannel", GDServerInfo.adchannel);
            info.put("adsubchannel", GDServerInfo.adsubchannel);
            String androidId = GDToolService.getInstance().ANDROID_ID;
            // ANDROID_ID is null until GDToolService.Init runs, so requests sent earlier carry an
            // empty deviceid.
            info.put("deviceid", androidId != null ? androidId : "");
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Call fields are copied after the ids, so a field with the same name, such as
                // channel, replaces the id's value.
                info.put(key, fields.get(key));
            }
            String infoText = info.toString();
            JSONObject data = new JSONObject();
            // info is stored as a string, not an object, so the server receives the exact text
            // that was hashed; serializing it again could change the text and break the sign.
            data.put("info", infoText);
            data.put("sign", GDMD5.toMD5(GDServerInfo.publicKey + infoText));
            // URL-encoding keeps characters such as & and = inside the JSON from splitting the
            // form body.
            new GDHttpClient().Ok("data=" + URLEncoder.encode(data.toString(), "UTF-8"), url, activity, callback);
        } catch (Exception e) {
            // Any failure before sending is only printed, and the callback is never called, so the
            // caller gets no answer.
            e.printStackTrace();
        }
    }
}
