/*
 * Exercises GDGooglePay against the BillingClient products and purchases that each test sets up,
 * sending game requests that each get their own callback list. In the network edition, orders go
 * through the server's googlePay and googlePayNotify; the consumable is then consumed and the
 * non-consumable acknowledged. With gameEdition 1 the purchase goes to the game and stays owned
 * until the game acknowledges it. The last test checks that unfinished purchases are replayed on
 * resume and on login, and stop being replayed after logout. start() registers the products and
 * waits for one inventory query before each test.
 */
package com.lanralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lanralor.base.lib.GDGameService;
import com.lanralor.base.utils.GDPluginService;
import com.lanralor.plugin.GDGooglePay;
import com.lanralor.server.GDServerInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GooglePayTest extends GDTestBase {

    @Test
    public void queryInventoryListsCatalogueAndAnswersMinus2001WhenDisconnected() throws Exception {
        start();
        // vip and none are asked for as non-consumables; none is not a registered product, so only
        // gem and vip come back, in that order.
        JSONObject answer = new JSONObject(await(send("queryInventory", "{\"consumable\":[\"gem\"],\"nonConsumable\":[\"vip\",\"none\"]}")));
        assertEquals("0", answer.getString("status"));
        JSONArray info = answer.getJSONArray("info");
        assertEquals(2, info.length());
        JSONObject gem = info.getJSONObject(0);
        // price joins the currency and the amount, and priceNumber is the micros value divided by
        // a million: 990000 gives 0.99.
        assertEquals("gem|Gem|A gem|USD 0.99|0.99|USD", String.join("|", gem.getString("sku"), gem.getString("title"),
                gem.getString("desc"), gem.getString("price"), gem.getString("priceNumber"), gem.getString("storeCountry")));
        assertEquals("vip", info.getJSONObject(1).getString("sku"));
        // After destroy, the same query answers -2001 instead of the product list.
        controller.pause().stop().destroy();
        controller = null;
        assertEquals("-2001", status(await(send("queryInventory", "{\"consumable\":[\"gem\"]}"))));
    }

    @Test
    public void networkPayOrdersVerifiesThenConsumesOrAcknowledges() throws Exception {
        start();
        GDGooglePay.onLogin("u1");
        // Arms BillingClient so that the next purchase flow completes.
        BillingClient.payNextPurchase();
        assertEquals("0", status(await(send("pay", order("gem")))));
        // gem is consumable, so it leaves sOwned once googlePayNotify has reached the server.
        waitUntil(() -> owned() == 0 && server.calls.contains("googlePayNotify"));
        BillingClient.payNextPurchase();
        assertEquals("0", status(await(send("pay", order("vip")))));
        // vip is non-consumable: queryPurchasesAsync stops listing it, yet sOwned still holds it.
        waitUntil(() -> unfinished() == 0);
        assertEquals(1, owned());
        // Each of the two orders made exactly one googlePay call and one googlePayNotify call.
        assertEquals(2, Collections.frequency(server.calls, "googlePay"));
        assertEquals(2, Collections.frequency(server.calls, "googlePayNotify"));
    }

    @Test
    public void networkPayFailuresAnswerTheCallback() throws Exception {
        start();
        GDGooglePay.onLogin("u1");
        // Dropping actorid is the only change from a valid order, and it alone makes pay answer
        // -99.
        assertEquals("-99", status(await(send("pay", order("gem").replace("\"actorid\":\"a1\",", "")))));
        // No purchase was armed with payNextPurchase, so the flow does not complete and the answer
        // is 1.
        assertEquals("1", status(await(send("pay", order("gem")))));
        assertEquals("-99", status(await(send("pay", order("none")))));
        // Only two of the three failing orders reach googlePay on the server.
        assertEquals(2, Collections.frequency(server.calls, "googlePay"));
    }

    @Test
    public void standAlonePurchaseGoesToGameUntilAcknowledged() throws Exception {
        start();
        // With gameEdition 1, pay needs only productId, and googlePay is never called, as the last
        // assertion shows.
        GDServerInfo.gameEdition = 1;
        assertEquals("-99", status(await(send("pay", "{\"productId\":\"none\"}"))));
        BillingClient.payNextPurchase();
        JSONObject bought = new JSONObject(await(send("pay", "{\"productId\":\"gem\"}")));
        assertEquals("0", bought.getString("status"));
        assertEquals("gem", bought.getString("productId"));
        String orderId = bought.getString("orderId");
        // originalJson is the raw purchase text, and its orderId matches the top-level one.
        assertEquals(orderId, new JSONObject(bought.getString("originalJson")).getString("orderId"));
        assertEquals(1, owned());
        // acknowledgePurchase names the purchase by orderId; once it is acknowledged the purchase
        // leaves sOwned.
        GDGameService.gameSendMsgToSDKBy(request("acknowledgePurchase", "{\"orderId\":\"" + orderId + "\"}"));
        waitUntil(() -> owned() == 0);
        assertTrue(server.calls.indexOf("googlePay") < 0);
    }

    @Test
    public void unfinishedPurchaseComesBackOnResumeAndLoginUntilLogout() throws Exception {
        start();
        List<Boolean> httpDone = new CopyOnWriteArrayList<>();
        // An empty task on the serial executor runs only after the tasks queued before it, so
        // awaiting it and then idling lets that earlier background work finish before the edition
        // changes.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> httpDone.add(true));
        await(httpDone);
        idle();
        GDServerInfo.gameEdition = 1;
        BillingClient.payNextPurchase();
        List<String> answers = send("pay", "{\"productId\":\"vip\"}");
        await(answers);
        // A resume before any login does not replay the purchase: there is still one answer.
        controller.pause().resume();
        idle();
        assertEquals(1, answers.size());
        // Logging in replays the unfinished vip purchase to this request's callback.
        GDGooglePay.onLogin("u1");
        idle();
        assertEquals(2, answers.size());
        // Each later resume replays it again, with the same text as the first answer.
        controller.pause().resume();
        idle();
        assertEquals(3, answers.size());
        assertEquals(answers.get(0), answers.get(2));
        // After onLogout, a resume no longer replays the purchase, so the count stays at 3.
        GDGameService.gameSendMsgToSDKBy(request("onLogout", "{}"));
        controller.pause().resume();
        idle();
        assertEquals(3, answers.size());
    }

    private void start() throws Exception {
        // Prices are given in micros: 990000 is 0.99 USD and 4990000 is 4.99 EUR.
        BillingClient.addProduct("gem", "inapp", "Gem", "A gem", 990000, "USD");
        BillingClient.addProduct("vip", "inapp", "VIP", "For ever", 4990000, "EUR");
        launch();
        // Each test begins after one full inventory query has been answered.
        await(send("queryInventory", "{\"consumable\":[\"gem\"],\"nonConsumable\":[\"vip\"]}"));
    }

    private static List<String> send(String method, String json) throws Exception {
        // Answers can be added from another thread while the test polls, hence the copy-on-write
        // list.
        List<String> answers = new CopyOnWriteArrayList<>();
        GDGameService.gameSendMsgToSDKBy(request(method, json), answers::add);
        return answers;
    }

    private static String request(String method, String json) throws Exception {
        // Adds the numeric type of the GDGooglePay method to the given request body.
        return new JSONObject(json).put("type", GDPluginService.getPluginMethodID("GDGooglePay", method)).toString();
    }

    private static String order(String productId) {
        // A complete network-edition order in which only productId varies.
        return "{\"actorid\":\"a1\",\"actorlevel\":\"3\",\"areaid\":\"1\",\"edition\":\"1\",\"money\":\"0.99\","
                + "\"gameServerParame\":\"g1\",\"productId\":\"" + productId + "\"}";
    }

    private static String status(String answer) throws Exception {
        return new JSONObject(answer).getString("status");
    }

    private static int owned() throws Exception {
        // sOwned is BillingClient's private static map of owned purchases, read by reflection only
        // for its size.
        Field owned = BillingClient.class.getDeclaredField("sOwned");
        owned.setAccessible(true);
        return ((Map<?, ?>) owned.get(null)).size();
    }

    private static int unfinished() throws Exception {
        // Builds a fresh client, asks for in-app purchases, and idles until the listener has
        // filled found.
        List<List<Purchase>> found = new ArrayList<>();
        BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (r, list) -> found.add(list));
        return await(found).size();
    }
}
