/*
 * Runs the SDK end to end inside Robolectric. A local server answers the SDK's HTTP calls and a
 * Google account is added for sign-in. GDActivity is then built, which brings up the host
 * application first. The run sends a login request through GDGameService and an inventory query
 * straight to GDGooglePay, and pumps the main looper so queued answers are delivered. Finally it
 * prints what was logged under UnityPlayer.TAG.
 */
package com.lanralor.example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.lanralor.base.lib.GDGameService;
import com.lanralor.base.utils.GameRequectCallback;
import com.lanralor.plugin.GDActivity;
import com.lanralor.plugin.GDGooglePay;
import com.lanralor.standin.SDKServerStandIn;
import com.lanralor.tool.GDToolUtils;
import com.lanralor.unity.GDUnitySDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start: Robolectric plays the device and the host, launching GDActivity with
 * GDApplication from the manifest; the SDK server stand-in plays the SDK server. It then makes
 * the calls a Unity game makes and prints every message the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GDExample {
    @Test
    public void run() throws Exception {
        SDKServerStandIn server = SDKServerStandIn.start(RuntimeEnvironment.getApplication());
        // Added before the activity is built, so the account is already present when the SDK
        // starts.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("player@example.com", "com.google"));
        // setup() drives create, start and resume, so the GDGameService lifecycle hooks all run
        // here.
        GDActivity activity = Robolectric.buildActivity(GDActivity.class).setup().get();
        GameRequectCallback print = new GameRequectCallback() {
            @Override
            public void onCallback(String result) {
                System.out.println("game callback: " + result);
            }
        };

        GDUnitySDK.init();
        // Type 1001 is login in GDPluginService's table, and the request carries the device id as
        // terminalId.
        GDGameService.gameSendMsgToSDKBy("{\"type\":\"1001\",\"terminalId\":\"" + GDToolUtils.getDeviceID() + "\"}");
        // Called directly rather than through gameSendMsgToSDKBy, so its answer goes to print and
        // is printed rather than logged.
        GDGooglePay.queryInventory("{\"consumable\":[\"coins_100\"]}", print);
        System.out.println("game asked GDToolUtils.getNetworkStateName: " + GDToolUtils.getNetworkStateName());

        // The answers come on the main looper; the login goes through sign-in and the server.
        for (int i = 0; i < 100; i++) {
            // idle() runs everything queued on the main looper, and the sleep lets background work
            // post more; 100 rounds of 50 ms give about five seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Only messages logged under UnityPlayer.TAG during the run are listed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("game received: " + item.msg);
        }
        activity.finish();
        server.stop();
    }
}
