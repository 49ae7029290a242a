package com.lanralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanralor.base.lib.GDMsgService;
import com.lanralor.googlepay.GooglePayService;
import com.lanralor.plugin.GDApplication;
import com.lanralor.server.GDPluginChannelBase;
import com.lanralor.server.GDServerInfo;
import com.lanralor.unity.GDUnitySDK;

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
        assertTrue(GDPluginChannelBase.instance instanceof com.lanralor.plugin.GDPluginChannel);
        // the billing client started and the notify URL was asked for
        assertTrue(server.calls.contains("getCallBackParams"));
    }

    @Test
    public void initTellsTheGame() throws Exception {
        launch();
        GDUnitySDK.init();
        awaitGameMessage("1000", "0");
    }
}
