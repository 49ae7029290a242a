/*
 * Runs the server-facing flows of GDUnitySDK and GDPluginChannelBase in both editions. With
 * gameEdition 1, login and bind are answered locally from the request; with gameEdition 2 they go
 * through the server's thirdLogin, bindThirdAccount and pay. Replies arrive both through the
 * caller's callback and as game messages: 1000 init, 1001 login, 1002 logout, 1004 exit, 1005
 * login result, 1006 user info, 1007 device info and 1015 bind. Other tests check init retries
 * against a failing HTTP server and that the stand-alone device id is sent once. resetStatics
 * undoes the retry counter and the callbacks that this class changes, which the base class does
 * not clear.
 */
package com.lanralor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.lanralor.base.lib.GDGameService;
import com.lanralor.core.GDMD5;
import com.lanralor.core.http.GDHttpCallBack;
import com.lanralor.plugin.GDPluginChannel;
import com.lanralor.server.GDPluginChannelBase;
import com.lanralor.server.GDServerInfo;
import com.lanralor.server.log.GDLog;
import com.lanralor.unity.GDUnitySDK;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ServerTest extends GDTestBase {
    /**
     * Login type 7 with a token; the network user id is derived from the token's MD5.
     */
    private static final String LOGIN = "{\"newLoginType\":\"7\",\"token\":\"tk1\",\"terminalId\":\"dev1\"}";
    /**
     * A type 1003 order with lowercase productid; the order test removes productid to make an
     * invalid copy.
     */
    private static final String ORDER = "{\"type\":\"1003\",\"actorid\":\"a1\",\"actorlevel\":\"3\",\"areaid\":\"s1\","
            + "\"edition\":\"1\",\"money\":\"0.99\",\"gameServerParame\":\"g\",\"productid\":\"p1\"}";

    @After
    public void resetStatics() throws Exception {
        // initTimes goes back to 3, the three retries the init test counts, since the base class
        // leaves it as the last test left it.
        Field initTimes = GDPluginChannelBase.class.getDeclaredField("initTimes");
        initTimes.setAccessible(true);
        initTimes.setInt(null, 3);
        GDUnitySDK.setPayCallback(null);
        GDPluginChannel.setOrderCallback(null);
    }

    @Test
    public void serverLoginInBothEditionsWithAndWithoutCallback() throws Exception {
        start();
        GDServerInfo.gameEdition = 1;
        List<String> answers = new ArrayList<>();
        // In gameEdition 1 the callback has already fired when the call returns, with userId taken
        // from terminalId and no thirdLogin call.
        GDUnitySDK.postClientLoginParameWithCallback("{\"newLoginType\":\"3\",\"terminalId\":\"dev1\"}", answers::add);
        assertEquals("dev1", new JSONObject(answers.get(0)).getString("userId"));
        assertEquals("dev1", awaitGameMessage("1001", "0").getString("guestId"));
        GDServerInfo.gameEdition = 2;
        String userId = login();
        // The network userId is the first 12 characters of the token's MD5, so a later login with
        // tk1 yields the same id.
        assertEquals(GDMD5.toMD5("tk1").substring(0, 12), userId);
        assertEquals(userId, messages("1001").get(1).getString("userId"));
        assertEquals(1, Collections.frequency(server.calls, "thirdLogin"));
        // Without a callback the reply still reaches the game, as the third 1001 message, which is
        // waited for by count.
        GDUnitySDK.postClientLoginParame(LOGIN);
        waitUntil(() -> messages("1001").size() == 3);
        assertEquals(userId, messages("1001").get(2).getString("userId"));
        // Missing the token gives a status 1 reply carrying this errorMsg.
        GDUnitySDK.postClientLoginParame("{\"newLoginType\":\"7\",\"terminalId\":\"dev1\"}");
        assertEquals("missing field token", awaitGameMessage("1001", "1").getString("errorMsg"));
        GDServerInfo.gameEdition = 1;
        // gameEdition 1 with a null callback: the reply goes only to the game and echoes the
        // token.
        GDUnitySDK.postClientLoginParameWithCallback(LOGIN, null);
        waitUntil(() -> messages("1001").size() == 5);
        assertEquals("tk1", messages("1001").get(4).getString("token"));
    }

    @Test
    public void bindInBothEditions() throws Exception {
        start();
        GDServerInfo.gameEdition = 1;
        List<String> binds = new ArrayList<>();
        // The stand-alone bind answers before the call returns, and the game receives the
        // identical JSON as a 1015 message.
        GDUnitySDK.postClientBindParameWithCallback(LOGIN, binds::add);
        JSONObject local = new JSONObject(binds.get(0));
        assertEquals("dev1", local.getString("guestId"));
        assertEquals("tk1", local.getString("token"));
        assertEquals(local.toString(), awaitGameMessage("1015", "0").toString());
        GDServerInfo.gameEdition = 2;
        GDUnitySDK.postClientBindParameWithCallback(LOGIN, binds::add);
        // The network bind answers later, so both the callback and the second game message are
        // waited for.
        waitUntil(() -> binds.size() == 2 && messages("1015").size() == 2);
        JSONObject net = new JSONObject(binds.get(1));
        assertEquals(0, net.getInt("status"));
        assertEquals("bind success", net.getString("message"));
        assertEquals(1, Collections.frequency(server.calls, "bindThirdAccount"));
        GDServerInfo.gameEdition = 1;
        // A null callback in the stand-alone bind still sends the unchanged local reply to the
        // game.
        GDUnitySDK.postClientBindParameWithCallback(LOGIN, null);
        waitUntil(() -> messages("1015").size() == 3);
        assertEquals(local.toString(), messages("1015").get(2).toString());
    }

    @Test
    public void ordersReachTheOrderAndPayCallbacks() throws Exception {
        start();
        String userId = login();
        List<String> orders = new ArrayList<>();
        GDPluginChannel.setOrderCallback(orders::add);
        JSONObject order = new JSONObject(ORDER);
        // The order is sent first without productid and then complete; a single pay call on the
        // server shows the first one was dropped.
        Object product = order.remove("productid");
        GDGameService.gameSendMsgToSDKBy(order.toString());
        GDGameService.gameSendMsgToSDKBy(order.put("productid", product).toString());
        JSONObject result = new JSONObject(await(orders));
        assertEquals("0", result.getString("resultCode"));
        // resultMsg is itself JSON text that carries the logged-in userId.
        assertEquals(userId, new JSONObject(result.getString("resultMsg")).getString("userId"));
        assertEquals(1, Collections.frequency(server.calls, "pay"));
        List<JSONObject> paid = new ArrayList<>();
        GDUnitySDK.setPayCallback(new GDHttpCallBack() {
            public void onSuccess(JSONObject result) { paid.add(result); }
            public void onFailure(String error) { fail(error); }
        });
        // doBasePay answers the pay callback with result 0 and echoes the order under
        // payCallbackMsg.
        GDUnitySDK.doBasePay(ORDER);
        JSONObject answer = await(paid);
        assertEquals(0, answer.getInt("result"));
        assertEquals(userId, new JSONObject(answer.getString("param")).getString("userId"));
        assertEquals("a1", answer.getJSONObject("payCallbackMsg").getString("actorid"));
    }

    @Test
    public void userInfoDeviceInfoAndStatusMessages() throws Exception {
        launch();
        // Types 1006 and 1007 are answered with only launch(), before GDUnitySDK.init or any
        // login.
        GDGameService.gameSendMsgToSDKBy("{\"type\":\"1006\",\"action\":\"get\"}");
        JSONObject info = awaitGameMessage("1006", null);
        assertEquals("1", info.getString("platformId"));
        GDGameService.gameSendMsgToSDKBy("{\"type\":\"1007\"}");
        JSONObject device = awaitGameMessage("1007", null);
        assertEquals(activity.getPackageName(), device.getString("bundleId"));
        // Each helper posts a game message with a type and a status: logout gives 1002/0,
        // sdkExit("1") gives 1004/1 and sdkLoginSDKResult("0") gives 1005/0.
        GDPluginChannelBase.instance.sdkLogout();
        GDPluginChannelBase.instance.sdkExit("1");
        GDPluginChannelBase.instance.sdkLoginSDKResult("0");
        awaitGameMessage("1002", "0");
        awaitGameMessage("1004", "1");
        awaitGameMessage("1005", "0");
    }

    @Test
    public void failingInitRetriesThreeTimesThenAsks() throws Exception {
        launch();
        AtomicInteger hits = new AtomicInteger();
        // Port 0 picks a free port, and every request is answered 500 with no body.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", x -> {
            hits.incrementAndGet();
            x.sendResponseHeaders(500, -1);
            x.close();
        });
        down.start();
        try {
            // Pointing serverIP at this server makes initServer send its requests here.
            GDServerInfo.serverIP = "http://127.0.0.1:" + down.getAddress().getPort();
            GDPluginChannelBase.instance.initServer(activity, null);
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // Four hits before the dialog: the first attempt and three retries.
            assertEquals(4, hits.get());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("网络异常，请重试!", shadowOf(dialog).getMessage().toString());
            // The positive button sends exactly one more request, and the dialog is replaced or
            // gone.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
            assertEquals(5, hits.get());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port bound.
            down.stop(0);
        }
    }

    @Test
    public void initServerTellsTheGameAndStandAloneSendsTheDeviceIdOnce() throws Exception {
        launch();
        // In the network edition, init reports 1000 with status 0.
        GDPluginChannelBase.instance.initServer(activity, null);
        awaitGameMessage("1000", "0");
        GDServerInfo.gameEdition = 1;
        GDPluginChannelBase.instance.initServer(activity, null);
        // In the stand-alone edition, init also sends the device id through cpAddIdfa and records
        // that it succeeded.
        waitUntil(() -> GDLog.getInstance().GetLocalRecordBoolean("sendIDFAResult"));
        String uuid = GDLog.getInstance().GetLocalRecordString("uuid");
        // A third init sends no second cpAddIdfa, and the stored 32-character uuid stays the same.
        GDPluginChannelBase.instance.initServer(activity, null);
        waitUntil(() -> messages("1000").size() == 3);
        assertEquals(1, Collections.frequency(server.calls, "cpAddIdfa"));
        assertEquals(32, uuid.length());
        assertEquals(uuid, GDLog.getInstance().GetLocalRecordString("uuid"));
    }

    private void start() throws Exception {
        launch();
        // GDUnitySDK.init is called after launch, the same order GoogleLoginTest uses.
        GDUnitySDK.init();
    }

    private static String login() throws Exception {
        List<String> answers = new ArrayList<>();
        // Network login with LOGIN; the status must be "0" before the userId is returned.
        GDUnitySDK.postClientLoginParameWithCallback(LOGIN, answers::add);
        JSONObject answer = new JSONObject(await(answers));
        assertEquals("0", answer.getString("status"));
        return answer.getString("userId");
    }
}
