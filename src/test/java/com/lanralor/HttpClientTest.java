/*
 * Calls GDHttpClient's Ok and OkShowCustomTip against the init endpoint and a closed loopback
 * port. Signed string and map bodies are accepted, a null or unsendable map comes back with result
 * 1, and connection failures give a different message for each body type. A refused request goes
 * to onSuccess through Ok, but OkShowCustomTip shows it as a toast instead. The last test checks
 * that the static progress dialog is shown during a request and dismissed after it.
 */
package com.lanralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lanralor.core.GDMD5;
import com.lanralor.core.http.GDHttpCallBack;
import com.lanralor.core.http.GDHttpClient;
import com.lanralor.core.http.GDHttpResourceID;
import com.lanralor.server.GDServerConnect;
import com.lanralor.server.GDServerInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HttpClientTest extends GDTestBase {
    private static final String INIT = GDServerConnect.getUrl("init");
    /**
     * Port 1 on loopback has no listener, so requests to it fail to connect.
     */
    private static final String CLOSED = "http://127.0.0.1:1/x";

    /**
     * Records whatever either callback gives, JSON on success and text on failure, in the order it
     * arrives.
     */
    private static class Answer implements GDHttpCallBack {
        final List<Object> got = new ArrayList<>();

        public void onSuccess(JSONObject result) {
            got.add(result);
        }

        public void onFailure(String error) {
            got.add(error);
        }
    }

    /** A signed init request whose text needs form encoding. */
    private static String signedData() throws Exception {
        // The note mixes &, =, %, + and non-ASCII text, which survives only with correct form
        // encoding; the sign is the MD5 of publicKey followed by the info text.
        String info = new JSONObject().put("gameId", GDServerInfo.gameId).put("note", "R&D = 100% 研发+").toString();
        return new JSONObject().put("info", info).put("sign", GDMD5.toMD5(GDServerInfo.publicKey + info)).toString();
    }

    private static String form(String data) throws Exception {
        // URL-encodes the data in UTF-8 into a form body; for example a space becomes + and &
        // becomes %26.
        return "data=" + URLEncoder.encode(data, "UTF-8");
    }

    private static HashMap<String, Object> map(String data) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("data", data);
        return body;
    }

    @Test
    public void stringAndMapBodiesReachTheServer() throws Exception {
        launch();
        // All six requests run at once; each has its own Answer, so every reply is matched to its
        // request whatever order the replies arrive in.
        Answer string = new Answer(), map = new Answer(), stringDown = new Answer(), mapDown = new Answer();
        Answer noBody = new Answer(), nothingSent = new Answer();
        new GDHttpClient().Ok(form(signedData()), INIT, activity, string);
        new GDHttpClient().Ok(map(signedData()), INIT, activity, map);
        // A null map and a map whose data is a list both come back through onSuccess with result
        // 1, not through onFailure.
        new GDHttpClient().Ok((HashMap<String, Object>) null, INIT, activity, noBody);
        HashMap<String, Object> unsent = new HashMap<>();
        unsent.put("data", new ArrayList<String>());
        new GDHttpClient().Ok(unsent, INIT, activity, nothingSent);
        // The same closed port fails with a different message for the string variant and the map
        // variant.
        new GDHttpClient().Ok("data=x", CLOSED, activity, stringDown);
        new GDHttpClient().Ok(map("x"), CLOSED, activity, mapDown);
        // result 0 for both signed bodies shows the encoded note reached the server intact and the
        // signature matched.
        assertEquals(0, ((JSONObject) await(string.got)).getInt("result"));
        assertEquals(0, ((JSONObject) await(map.got)).getInt("result"));
        assertEquals("网络连接失败，请检查网络后重新连接", await(stringDown.got));
        assertEquals("网络连接失败，请确认后再重新尝试", await(mapDown.got));
        assertEquals(1, ((JSONObject) await(noBody.got)).getInt("result"));
        assertEquals(1, ((JSONObject) await(nothingSent.got)).getInt("result"));
    }

    @Test
    public void refusalIsHandedOnOrShownAsTip() throws Exception {
        launch();
        Answer plain = new Answer(), tip = new Answer();
        // Unsigned data=x is refused, and Ok hands the refusal to onSuccess; its message is kept
        // for the toast check.
        new GDHttpClient().Ok("data=x", INIT, activity, plain);
        String message = ((JSONObject) await(plain.got)).getString("message");
        new GDHttpClient().OkShowCustomTip("data=x", INIT, activity, tip);
        // OkShowCustomTip shows the same message as a toast and leaves the callback uncalled, as
        // the empty tip.got confirms.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertTrue(tip.got.isEmpty());
    }

    @Test
    public void loadingDialogShowsDuringRequest() throws Exception {
        launch();
        GDHttpClient.isLoadingIconEnabled = true;
        // With an empty URL no progress dialog is created, even though loading is enabled.
        new GDHttpClient().Ok(form(signedData()), "", activity, new Answer());
        assertNull(GDHttpClient.progressDialog);
        // Run twice, so the dialog must show again for a later request after the first one was
        // dismissed.
        for (int request = 0; request < 2; request++) {
            Answer answer = new Answer();
            new GDHttpClient().Ok(form(signedData()), INIT, activity, answer);
            Dialog dialog = GDHttpClient.progressDialog;
            assertTrue(dialog.isShowing());
            // The dialog's content root holds a ProgressBar as its first child.
            ViewGroup content = dialog.findViewById(android.R.id.content);
            assertTrue(content.getChildAt(0) instanceof ProgressBar);
            await(answer.got);
            assertFalse(dialog.isShowing());
        }
        GDHttpResourceID.init(activity);
        assertEquals(0x7f1300ca, GDHttpResourceID.style.LodingDialog);
        assertEquals(0x7f0d0038, GDHttpResourceID.layout.layout_progressbar);
    }
}
