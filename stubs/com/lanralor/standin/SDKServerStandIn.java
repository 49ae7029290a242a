package com.lanralor.standin;

import android.content.Context;

import com.lanralor.core.GDDES;
import com.lanralor.core.GDMD5;
import com.lanralor.server.GDServerInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK server (a game's server, not rebuilt here): a small HTTP server of the
 * JDK on 127.0.0.1, on the port of serverIP in GoodParam.properties. It answers the user center
 * endpoints that GDServerConnect, GDGooglePayTools and GDLog call, with answers computed from each
 * request, and with an error answer for a wrong sign or a missing field. The keys are read from
 * the same GoodParam.properties.
 */
public class SDKServerStandIn {
    private final HttpServer server;
    private final String baseUrl;
    private final String publicKey;
    private final String logPublicKey;
    /** Sign-in token of each bound account, with its bind type. */
    private final Map<String, String> boundAccounts = new ConcurrentHashMap<>();
    private final AtomicInteger orderCount = new AtomicInteger();
    /** The name of every endpoint called, in order, such as "thirdLogin" or "logger". */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private SDKServerStandIn(String serverIP, String publicKey, String logPublicKey) throws IOException {
        URI uri = URI.create(serverIP);
        this.baseUrl = serverIP;
        this.publicKey = publicKey;
        this.logPublicKey = logPublicKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext("/usercenter/", this::handle);
        server.start();
    }

    /** Starts the server that the app's GoodParam.properties points at. */
    public static SDKServerStandIn start(Context context) throws IOException {
        Properties p = new Properties();
        try (InputStream in = context.getAssets().open("GoodParam.properties")) {
            p.load(in);
        }
        return new SDKServerStandIn(p.getProperty("serverIP"),
                GDDES.decrypt(p.getProperty("publicKey"), GDServerInfo.SECRET_GOODSDK),
                GDDES.decrypt(p.getProperty("logPublicKey"), GDServerInfo.SECRET_GOODSDK));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring("/usercenter/".length(), path.length() - ".do".length());
        calls.add(name);
        JSONObject answer;
        try {
            JSONObject data = new JSONObject(URLDecoder.decode(readBody(exchange).replaceFirst("^data=", ""), "UTF-8"));
            answer = answer(name, data);
        } catch (JSONException e) {
            answer = error("result", 1, "bad request: " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String name, JSONObject data) throws JSONException {
        if (name.equals("logger")) {
            return logger(data);
        }
        String infoKey = name.equals("cpAddIdfa") ? "idfaInfor" : "info";
        String codeKey = name.equals("googlePayNotify") ? "code" : "result";
        String infoText = data.getString(infoKey);
        if (!GDMD5.toMD5(publicKey + infoText).equals(data.optString("sign"))) {
            return error(codeKey, 2, "sign error");
        }
        JSONObject info = new JSONObject(infoText);
        String missing = missingField(info, name);
        if (missing != null) {
            return error(codeKey, 1, "missing field " + missing);
        }
        JSONObject answer = new JSONObject().put(codeKey, 0);
        switch (name) {
            case "thirdLogin": {
                String token = info.getString("token");
                String userId = GDMD5.toMD5(token).substring(0, 12);
                JSONObject user = new JSONObject().put("userId", userId).put("username", "gd_" + userId);
                if (boundAccounts.containsKey(token)) {
                    user.put("isBindAccount", 1).put("bindAccountType", Integer.parseInt(boundAccounts.get(token)));
                }
                return answer.put("token", GDMD5.toMD5(userId + System.nanoTime())).put("message", user.toString());
            }
            case "bindThirdAccount":
                boundAccounts.put(info.getString("token"), info.optString("newLoginType", "0"));
                return answer.put("message", "bind success");
            case "pay":
                return answer.put("param", order(info).put("money", info.getString("money")).toString());
            case "googlePay":
                return answer.put("param", order(info).put("callBack", notifyUrl()).toString());
            case "getCallBackParams":
                return answer.put("data", new JSONObject().put("notifyurl", notifyUrl()).toString());
            case "googlePayNotify": {
                JSONObject purchase = new JSONObject(info.getString("originalJson"));
                if (!purchase.has("productId") || !purchase.has("purchaseToken")) {
                    return error(codeKey, 1, "purchase names no product or token");
                }
                return answer.put("message", "verified " + purchase.getString("productId"));
            }
            default:
                return answer.put("message", "ok");
        }
    }

    /** Custom logs are signed with logPublicKey; UI logs carry the publicKey they are signed with. */
    private JSONObject logger(JSONObject data) throws JSONException {
        String guid = data.optString("guid");
        if (guid.isEmpty() || !data.has("gameLog") || !data.has("sign")) {
            return error("code", 1, "missing field");
        }
        String key = data.has("publicKey") ? publicKey : logPublicKey;
        boolean signed = key.equals(data.optString("publicKey", logPublicKey))
                && GDMD5.toMD5("publicKey=" + key + "&act=" + data.get("act") + "&gameLog=" + data.get("gameLog")
                + "&guid=" + guid + "&idfa=" + data.get("idfa") + "&platId=" + data.get("platId")
                + "&sdkGameId=" + data.get("sdkGameId")).equals(data.getString("sign"));
        return signed ? new JSONObject().put("code", 0).put("guid", guid) : error("code", 2, "sign error");
    }

    private static String missingField(JSONObject info, String name) {
        String[] required;
        switch (name) {
            case "thirdLogin":
            case "bindThirdAccount":
                required = new String[]{"token", "terminalId"};
                break;
            case "pay":
                required = new String[]{"userId", "money", "payParam"};
                break;
            case "googlePay":
                required = new String[]{"userId", "productId", "totalPrice"};
                break;
            case "googlePayNotify":
                required = new String[]{"originalJson"};
                break;
            case "cpAddIdfa":
                required = new String[]{"userId"};
                break;
            default:
                required = new String[]{"gameId"};
        }
        for (String field : required) {
            if (info.optString(field).isEmpty()) {
                return field;
            }
        }
        return null;
    }

    private JSONObject order(JSONObject info) throws JSONException {
        return new JSONObject().put("orderId", "GD" + (100000 + orderCount.incrementAndGet()))
                .put("userId", info.getString("userId"));
    }

    private String notifyUrl() {
        return baseUrl + "/usercenter/googlePayNotify.do";
    }

    private static JSONObject error(String codeKey, int code, String message) {
        try {
            return new JSONObject().put(codeKey, code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
        }
        return body.toString("UTF-8");
    }
}
