/*
 * Checks SDK start-up in Robolectric through launch() from GDTestBase. After it, GDServerInfo must
 * hold the configured keys and game id in net edition, GDMsgService must be in debug, and the
 * application, Google Pay service and plugin channel singletons must exist. server.calls must also
 * contain getCallBackParams. The second test shows that GDUnitySDK.init sends the game its "1000"
 * message only while UnityPlayer.currentActivity is set.
 */
package com.lanralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanralor.base.lib.GDMsgService;
import com.lanralor.googlepay.GooglePayService;
import com.lanralor.plugin.GDApplication;
import com.lanralor.plugin.GDPluginChannel;
import com.lanralor.server.GDPluginChannelBase;
import com.lanralor.server.GDServerInfo;
import com.lanralor.unity.GDUnitySDK;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.junit.Test;

public class StartTest extends GDTestBase {

    @Test
    public void launchLoadsConfigAndReachesBothPlugins() throws Exception {
        launch();
        assertEquals("gd-standin-public-key", GDServerInfo.publicKey);
        assertEquals("gd-standin-log-key", GDServerInfo.logPublicKey);
        assertEquals("1001", GDServerInfo.gameId);
        assertTrue(GDServerInfo.isNetEdition());
        assertTrue(GDMsgService.isDebug);
        assertNotNull(GDApplication.Instance);
        assertNotNull(GooglePayService.instance);
        assertTrue(GDPluginChannelBase.instance instanceof GDPluginChannel);
        assertTrue(server.calls.contains("getCallBackParams"));
        // m_GoogleWebClientID is private to GDPluginChannel, so it is read by reflection, and
        // setAccessible must come before get or the read throws IllegalAccessException.
        Field clientId = GDPluginChannel.class.getDeclaredField("m_GoogleWebClientID");
        clientId.setAccessible(true);
        assertEquals("000000000000-gdbasesdk.apps.googleusercontent.com", clientId.get(GDPluginChannelBase.instance));
    }

    @Test
    public void initTellsTheGameOnlyWithAnActivity() throws Exception {
        launch();
        UnityPlayer.currentActivity = null;
        GDUnitySDK.init();
        // idle() runs the posted work first, so an empty list means no message was sent, not
        // merely that none was sent yet.
        idle();
        assertTrue(gameMessages("GoodSDKtoGameMessage").isEmpty());
        UnityPlayer.currentActivity = activity;
        GDUnitySDK.init();
        awaitGameMessage("1000", "0");
    }
}
