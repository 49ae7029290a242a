/*
 * Checks how GDGameService routes game requests. Unknown types and malformed JSON produce no game
 * message, a type looked up in GDPluginService reaches the matching plugin method, and a request
 * sent with a callback is answered through that callback. The second test drives lifecycle events
 * through the controller and the GDGameService entry points, then checks how GDGooglePay and
 * logging behave before and after the activity is destroyed.
 */
package com.lanralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanralor.base.lib.GDGameService;
import com.lanralor.base.utils.GDPluginService;
import com.lanralor.plugin.GDGooglePay;
import com.lanralor.server.log.GDLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class GameRequestTest extends GDTestBase {

    /**
     * Counts log lines under the tag whose message starts with the given text, over everything
     * logged so far in the test.
     */
    private static long logs(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().filter(i -> i.msg.startsWith(start)).count();
    }

    @Test
    public void requestsRouteByType() throws Exception {
        launch();
        // Type 9999 maps to no plugin method and "{oops" is not valid JSON; both must be dropped
        // silently, which the empty message list after idle() shows.
        GDGameService.gameSendMsgToSDKBy("{\"type\":\"9999\",\"action\":\"get\"}");
        GDGameService.gameSendMsgToSDKBy("{oops");
        idle();
        assertTrue(gameMessages("GoodSDKtoGameMessage").isEmpty());
        // The numeric type is looked up rather than written in, so the test follows
        // GDPluginService's id table.
        String type = GDPluginService.getPluginMethodID("GDPluginChannel", "handleUserInfo");
        GDGameService.gameSendMsgToSDKBy(new JSONObject().put("type", type).put("action", "get").toString());
        assertEquals("1001", awaitGameMessage(type, null).getString("gameId"));
        List<String> answers = new ArrayList<>();
        // The reply comes through the answers::add callback, so await(answers) sees it once the
        // looper has run.
        GDGameService.gameSendMsgToSDKBy(new JSONObject().put("type", GDPluginService.getPluginMethodID("GDGooglePay", "queryInventory"))
                .put("consumable", new JSONArray().put("gem")).toString(), answers::add);
        assertEquals("0", new JSONObject(await(answers)).getString("status"));
    }

    @Test
    public void lifecycleReachesThePlugins() throws Exception {
        launch();
        // Waits for GDGooglePay's log line that starts with this text, so the checks below run
        // after that point of its setup.
        waitUntil(() -> logs("GDGooglePay", "收到服务器地址") > 0);
        GDGooglePay.onLogin("u1");
        // The count is taken after onLogin, so one pause and resume must add exactly one
        // queryPurchasesAsync call.
        long queries = logs("GDGooglePay", "queryPurchasesAsync called");
        controller.pause().resume();
        assertEquals(queries + 1, logs("GDGooglePay", "queryPurchasesAsync called"));
        GDGameService.activity_onTrimMemory(5);
        GDGameService.activity_onActivityResult(1, 0, null);
        GDGameService.activity_onStart();
        // None of the forwarded lifecycle calls may log the Good321 line that starts with this
        // text.
        assertEquals(0, logs("Good321", "反射调用出错"));
        // A custom log is queued just before destroy; the last assertion shows it has not reached
        // the logger endpoint 1.5 s later.
        GDLog.getInstance().doSendCustomLog(new JSONObject().put("CustomGameLog", "x"));
        controller.pause().stop().destroy();
        controller = null;
        List<String> answers = new ArrayList<>();
        // The cast selects the GameRequectCallback overload; with the activity destroyed, the
        // -2001 answer is already in the list, so answers.get(0) needs no wait.
        GDGooglePay.queryInventory("{}", (com.lanralor.base.utils.GameRequectCallback) answers::add);
        assertEquals("-2001", new JSONObject(answers.get(0)).getString("status"));
        Thread.sleep(1500);
        assertFalse(server.calls.contains("logger"));
    }
}
