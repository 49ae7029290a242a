/*
 * Base class for Robolectric tests of the SDK. Before each test it clears SDK statics and starts
 * an SDKServerStandIn on the application; launch() then creates GDActivity, and afterwards both
 * are torn down. Game-bound output is recovered by parsing UnityPlayer-tagged log lines of the
 * form "Main <method> <json>". Background HTTP work and main-thread callbacks interleave, so the
 * wait helpers poll a condition while draining the main looper, and they fail after 15 seconds,
 * reporting the messages seen so far.
 */
package com.lanralor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.lanralor.base.lib.GDMsgService;
import com.lanralor.core.http.GDHttpClient;
import com.lanralor.googlepay.GooglePayService;
import com.lanralor.plugin.GDActivity;
import com.lanralor.server.GDPluginChannelBase;
import com.lanralor.server.log.GDLog;
import com.lanralor.standin.SDKServerStandIn;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the SDK server stand-in and launches GDActivity as the host would; reads what the game
 * receives from the UnityPlayer stand-in's log. The SDK keeps its state in statics, which live on
 * from one test to the next in Robolectric's sandbox, so each test starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GDTestBase {
    protected SDKServerStandIn server;
    protected ActivityController<GDActivity> controller;
    protected GDActivity activity;

    @Before
    public void startServer() throws Exception {
        // Cleared first, so the server and activity of this test meet fresh SDK singletons rather
        // than those a previous test left behind.
        clearStatics();
        server = SDKServerStandIn.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopAll() {
        // controller is null when a test never launched, or when it destroyed the activity itself
        // and set the field to null, so the activity is never destroyed twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    protected GDActivity launch() {
        // setup() drives create, start, postCreate, resume and visible, so the activity is fully
        // resumed before idle() runs the work it posted.
        controller = Robolectric.buildActivity(GDActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs every task now queued on the main looper; Robolectric holds main-thread posts until
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every message the game has received on the given Unity method, oldest first. */
    protected static List<JSONObject> gameMessages(String method) throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // Only lines shaped "Main <method> <json>" match, and the text after the prefix is
            // parsed, so a malformed payload throws a JSONException out of this helper.
            String prefix = "Main " + method + " ";
            if (item.msg.startsWith(prefix)) {
                messages.add(new JSONObject(item.msg.substring(prefix.length())));
            }
        }
        return messages;
    }

    /** The game messages of this type, oldest first. */
    protected static List<JSONObject> messages(String type) throws Exception {
        List<JSONObject> all = gameMessages("GoodSDKtoGameMessage");
        all.removeIf(m -> !m.optString("type").equals(type));
        return all;
    }

    /** Waits, running the main looper, for a game message whose type and status are these. */
    protected static JSONObject awaitGameMessage(String type, String status) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // The whole log is rescanned on each poll, so a matching message sent before this call
        // also counts; found is filled only on the poll that ends the wait, and index 0 is the
        // oldest match. Tests that expect a second reply of the same type therefore wait on a
        // count instead. A null status accepts any status.
        waitUntil(() -> {
            for (JSONObject message : gameMessages("GoodSDKtoGameMessage")) {
                if (message.optString("type").equals(type) && (status == null || message.optString("status").equals(status))) {
                    found.add(message);
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** Waits, running the main looper, until the list holds an answer. */
    protected static <T> T await(List<T> answers) throws Exception {
        // Only the first answer is returned; answers arriving later stay in the list for the
        // caller to inspect.
        waitUntil(() -> !answers.isEmpty());
        return answers.get(0);
    }

    /** Waits up to 15 s, running the main looper, until the check holds. */
    protected static void waitUntil(Callable<Boolean> done) throws Exception {
        // The deadline is wall-clock time, and the check runs before the first idle, so a
        // condition that already holds returns without running the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop; the report lists every game
                // message that did arrive.
                fail("timed out; the game received " + gameMessages("GoodSDKtoGameMessage"));
            }
            idle();
            // Sleeping yields time to work on other threads, whose main-thread posts the next
            // idle() then runs.
            Thread.sleep(20);
        }
    }

    private static void clearStatics() throws Exception {
        ((Map<?, ?>) staticField(GDMsgService.class, "_classInstanceMap")).clear();
        // GDLog's private singleton field is set to null by reflection, so this test does not
        // reuse the previous test's GDLog.
        Field log = GDLog.class.getDeclaredField("_Instance");
        log.setAccessible(true);
        log.set(null, null);
        GooglePayService.instance = null;
        GDPluginChannelBase.instance = null;
        // The dialog belonged to an activity that has since been destroyed, and HttpClientTest
        // turns the loading flag on, so both go back to their defaults.
        GDHttpClient.progressDialog = null;
        GDHttpClient.isLoadingIconEnabled = false;
        // Called so that products and purchases a previous test set up on BillingClient do not
        // carry over.
        BillingClient.resetStore();
    }

    /**
     * Reads a static field by name, bypassing private access; a wrong name throws
     * NoSuchFieldException.
     */
    private static Object staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
