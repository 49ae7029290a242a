/*
 * Drives Google sign-in through game requests to GDPluginChannel. With a Google account registered
 * in the shadow AccountManager, login reaches the server's thirdLogin and hands the resulting user
 * id to GooglePayService. Without an account, or when the picker is dismissed, the game gets
 * failure or cancel statuses and thirdLogin is never called. Logout and phone binding are checked
 * the same way, with each reply read back from game messages of types 1001, 1002 and 1015.
 */
package com.lanralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import androidx.credentials.CredentialManager;

import com.lanralor.base.lib.GDGameService;
import com.lanralor.base.utils.GDPluginService;
import com.lanralor.googlepay.GooglePayService;
import com.lanralor.unity.GDUnitySDK;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

public class GoogleLoginTest extends GDTestBase {

    /**
     * GDUnitySDK.init runs after launch, and the account, when one is wanted, is added only after
     * both.
     */
    private void start(boolean withAccount) throws Exception {
        launch();
        GDUnitySDK.init();
        if (withAccount) {
            addAccount();
        }
    }

    private void addAccount() {
        // The account type "com.google" is what makes AccountManager list it as a Google account.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
    }

    private static void request(String method) throws Exception {
        // The type is the numeric id of the GDPluginChannel method and terminalId is fixed; the
        // reply arrives as a game message, not as a return value.
        String type = GDPluginService.getPluginMethodID("GDPluginChannel", method);
        GDGameService.gameSendMsgToSDKBy(new JSONObject().put("type", type).put("terminalId", "term-1").toString());
    }

    private static String payUserId() throws Exception {
        // mUserId is private, so it is read by reflection from GooglePayService.instance;
        // field.get throws NullPointerException if no instance exists yet.
        Field field = GooglePayService.class.getDeclaredField("mUserId");
        field.setAccessible(true);
        return (String) field.get(GooglePayService.instance);
    }

    @Test
    public void loginSignsInOnServerAndTellsGooglePay() throws Exception {
        start(true);
        request("login");
        JSONObject answer = awaitGameMessage("1001", "0");
        // Twelve characters, the same length as the MD5-prefix user id that ServerTest checks.
        assertEquals(12, answer.getString("userId").length());
        assertEquals(answer.getString("userId"), payUserId());
        // isBindAccount is absent until bindPhone has run, as the last test shows.
        assertFalse(answer.has("isBindAccount"));
        assertEquals(1, server.calls.stream().filter("thirdLogin"::equals).count());
        // The same client ID given as a one-line config file signs in as the same user.
        File config = new File(activity.getExternalFilesDir(null), "GoogleWebClientIDConfig.txt");
        Files.write(config.toPath(), "000000000000-gdbasesdk.apps.googleusercontent.com\n".getBytes("UTF-8"));
        request("login");
        // awaitGameMessage would return the first login reply again, so the wait is for a second
        // 1001 message by count.
        waitUntil(() -> messages("1001").size() == 2);
        assertEquals(answer.getString("userId"), messages("1001").get(1).getString("userId"));
    }

    @Test
    public void loginWithoutAccountFailsAndDismissedPickerCancels() throws Exception {
        start(false);
        request("login");
        // Status 3 is the failure reply, and its error text is the credential error raised when
        // there is no account.
        assertEquals("No credentials available", awaitGameMessage("1001", "3").getString("error"));
        addAccount();
        // Makes the next sign-in attempt end as if the picker was dismissed, which answers with
        // status 2.
        CredentialManager.cancelNextSignIn();
        request("login");
        assertEquals("", awaitGameMessage("1001", "2").getString("token"));
        // Neither the failed nor the cancelled login reaches thirdLogin, and GooglePayService's
        // user id stays unset.
        assertFalse(server.calls.contains("thirdLogin"));
        assertEquals("", payUserId());
    }

    @Test
    public void logoutAfterLoginTellsTheGame() throws Exception {
        start(true);
        // This logout comes before any login; the single 1002 message counted at the end shows it
        // was not answered.
        request("logout");
        request("login");
        awaitGameMessage("1001", "0");
        request("logout");
        awaitGameMessage("1002", "0");
        assertEquals(1, gameMessages("GoodSDKtoGameMessage").stream()
                .filter(m -> m.optString("type").equals("1002")).count());
    }

    @Test
    public void bindPhoneBindsOnServerAndLaterLoginReportsIt() throws Exception {
        start(true);
        request("bindPhone");
        JSONObject bind = awaitGameMessage("1015", "0");
        // get returns the raw value, so this requires status to be the integer 0, not the text
        // "0".
        assertEquals(0, bind.get("status"));
        assertEquals("bind success", bind.getString("message"));
        request("login");
        JSONObject login = awaitGameMessage("1001", "0");
        // Binding first makes the later login report isBindAccount "1" with bindAccountType "7".
        assertEquals("1", login.getString("isBindAccount"));
        assertEquals("7", login.getString("bindAccountType"));
    }
}
