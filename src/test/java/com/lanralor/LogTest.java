/*
 * Checks GDLog's local store and upload. A custom or UI log is written through
 * LogLocalDatabaseHelper, sent to the logger endpoint and then deleted, while a log the server
 * refuses stays stored. The remaining tests cover level switching, log encryption that
 * GDDES.decrypt reverses with SECRET_GOODSDK, and the IDFA report being recorded in local
 * settings.
 */
package com.lanralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanralor.core.GDDES;
import com.lanralor.server.GDServerInfo;
import com.lanralor.server.log.GDLog;
import com.lanralor.server.log.LogLocalDatabaseHelper;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LogTest extends GDTestBase {

    private String row() {
        // Opens a new helper on every call and returns the stored row text, or null once nothing
        // is left.
        return new LogLocalDatabaseHelper(activity).query();
    }

    @Test
    public void customLogIsStoredSentAndDeleted() throws Exception {
        launch();
        GDLog.getInstance().doSendCustomLog(new JSONObject().put("CustomGameLog", "level up"));
        // Checked right after the call, so the row must already be written before the upload
        // finishes.
        assertTrue(row().contains("level up"));
        // The row disappearing is the sign that the upload was accepted.
        waitUntil(() -> row() == null);
        assertTrue(server.calls.contains("logger"));
        GDLog.getInstance().doSendGoodUILog(new JSONObject().put("button", "shop"));
        assertTrue(row().contains("shop"));
        waitUntil(() -> row() == null);
    }

    @Test
    public void refusedLogStays() throws Exception {
        launch();
        // A wrong logPublicKey makes the server refuse the upload.
        GDServerInfo.logPublicKey = "wrong";
        GDLog.getInstance().doSendCustomLog(new JSONObject().put("CustomGameLog", "refused"));
        waitUntil(() -> server.calls.contains("logger"));
        // Waits briefly after the request reaches the server, so a deletion following the reply
        // would already have happened by the check.
        Thread.sleep(300);
        assertNotNull(row());
    }

    @Test
    public void levelsAndEncryption() {
        // ChangeLevel(false) suppresses log() but not error(); ChangeLevel(true) restores log().
        GDLog.ChangeLevel(false);
        GDLog.log("dropped");
        GDLog.error("kept");
        GDLog.ChangeLevel(true);
        GDLog.log("shown");
        List<String> logged = ShadowLog.getLogsForTag(GDLog.BASE_TAG).stream().map(i -> i.msg).collect(Collectors.toList());
        assertFalse(logged.contains("dropped"));
        assertTrue(logged.containsAll(List.of("kept", "shown")));
        String secret = GDLog.encryptLog("{\"log\":\"日志\"}");
        assertNotEquals("{\"log\":\"日志\"}", secret);
        // Decrypting with the same key returns the exact text, including the non-ASCII part.
        assertEquals("{\"log\":\"日志\"}", GDDES.decrypt(secret, GDServerInfo.SECRET_GOODSDK));
    }

    @Test
    public void idfaSentAndRecorded() throws Exception {
        launch();
        // The flag starts false and turns true once cpAddIdfa has been called.
        assertFalse(GDLog.getInstance().GetLocalRecordBoolean("sendIDFAResult"));
        GDLog.getInstance().sendIDFAToSDKServer("u1");
        waitUntil(() -> GDLog.getInstance().GetLocalRecordBoolean("sendIDFAResult"));
        assertTrue(server.calls.contains("cpAddIdfa"));
    }
}
