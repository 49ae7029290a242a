/*
 * Bridges a game's login, account binding, logout, payment and user-info requests to Android's
 * Credential Manager (Google ID tokens) and to the platform server, and reports outcomes back as
 * JSON messages or through an order callback. The lifecycle hooks delegate to the base class. The
 * one exception is creation, which stores the activity in a static field and reads the Google web
 * client ID from manifest meta-data. login and bindPhone share one flow: build a Google ID request
 * on the UI thread, retry once unfiltered on error, then hand any credential to handleSignIn,
 * which posts the token to the server. logout depends on a manager created by an earlier login or
 * bind.
 */
package com.lanralor.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.lanralor.base.lib.GDMsgService;
import com.lanralor.base.lib.IGDPluginChannel;
import com.lanralor.core.GDToolService;
import com.lanralor.core.http.GDHttpCallBack;
import com.lanralor.server.GDPluginChannelBase;
import com.lanralor.server.GDServerConnect;
import com.lanralor.server.GDServerInfo;
import com.lanralor.server.log.GDLog;
import com.lanralor.unity.GDBindCallback;
import com.lanralor.unity.GDLoginCallback;
import com.lanralor.unity.GDUnitySDK;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies sent to the game carry a "type" naming the request ("1001" login, "1002" logout, "1015"
 * bind) and a "status" of "0" for success, "2" for cancellation or "3" for a credential error.
 */
public class GDPluginChannel extends GDPluginChannelBase implements IGDPluginChannel {
    /**
     * Replaced with a new instance on every login or bindPhone call and null until one of them
     * runs, which makes logout do nothing before that.
     */
    CredentialManager m_CredentialManager;
    /**
     * One worker thread serves the credential callbacks of every instance, so results are handled
     * one at a time and off the UI thread; a retry started from onError goes back to the UI thread
     * through login or bindPhone.
     */
    private static final Executor CALLBACK_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Starts as the trimmed manifest value read at creation; login may replace it with the
     * contents of a text file, and bindPhone then uses whatever value is current.
     */
    private String m_GoogleWebClientID;

    /**
     * Receives the JSON result of pay's server order request; while it is null, pay's results are
     * dropped.
     */
    public static GDOrderCallback mOrderCallback;

    static public void setOrderCallback(GDOrderCallback cb) {
        mOrderCallback = cb;
    }

    /**
     * Static so the static showDialog can reach it; it is set only in activity_onCreate, so the
     * other methods that dereference it throw NullPointerException if called before that.
     */
    private static Activity m_Activity = null;

    @Override
    public void activity_onCreate(final Activity app, Bundle savedInstanceState) {
        super.activity_onCreate(app, savedInstanceState);
        // Stored before the meta-data read below, which needs this activity's application.
        m_Activity = app;
        GDServerInfo.needInitSvr = false;
        // getMetaDataByKey returns "" for a missing key, so the ID becomes empty rather than null;
        // toString turns a non-text value, such as a number, into text before trimming.
        m_GoogleWebClientID = getMetaDataByKey(m_Activity.getApplication(),"googleWebClientID").toString().trim();
    }

    @Override
    public void activity_onStart() {
        super.activity_onStart();
    }

    @Override
    public void activity_onStop() {
        super.activity_onStop();
    }

    @Override
    public void activity_onActivityResult(int requestCode, int resultCode, Intent data) {
        super.activity_onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void activity_onResume() {
        super.activity_onResume();
    }

    @Override
    public void activity_onPause() {
        super.activity_onPause();
    }

    @Override
    public void activity_onRestart() {
        super.activity_onRestart();
    }

    @Override
    public void activity_onBackPressed() {
        super.activity_onBackPressed();
    }

    @Override
    public void activity_onConfigurationChanged(Configuration newConfig) {
        super.activity_onConfigurationChanged(newConfig);
    }

    @Override
    public void activity_onDestroy() {
        super.activity_onDestroy();
    }

    @Override
    public void activity_onSaveInstanceState(Bundle outState) {
        super.activity_onSaveInstanceState(outState);
    }

    @Override
    public void activity_onNewIntent(Intent intent) {
        super.activity_onNewIntent(intent);
    }

    /**
     * 从Manifest.xml中获取meta数据
     */
    public static Object getMetaDataByKey(Application context, String key) {
        // Reads the application's meta-data bundle. A missing key or a key mapped to null falls
        // through to return "", and so does any exception, which is printed. Callers therefore
        // never receive null.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info != null && info.metaData.containsKey(key)) {
                if (null != info.metaData.get(key)) {
                    return info.metaData.get(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Wraps the product ID in a one-field JSON object, for example "gem_60" becomes
     * {"productId":"gem_60"}; a put failure is printed and the object is returned as built.
     */
    private String getPayParame(String productId) {
        JSONObject object = new JSONObject();
        try {
            object.put("productId", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public void login(String msgParam) {
        GDLog.log("登录接口");
        // The whole request is posted to the UI thread, so login may be called from any thread,
        // including the callback worker during a retry.
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An optional GoogleWebClientIDConfig.txt in the app-specific external files
                    // directory overrides the client ID for this and later requests; the file is
                    // re-read on every login call.
                    File file = new File(m_Activity.getExternalFilesDir(null), "GoogleWebClientIDConfig.txt");
                    GDLog.log("GoogleWebClientIDConfig getAbsolutePath:" + file.getAbsolutePath());
                    if (file.exists()) {
                        StringBuilder builder = new StringBuilder();
                        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                            String line;
                            while ((line = br.readLine()) != null) {
                                // Lines are joined with "\n" and the result is trimmed, as the
                                // manifest value is. A one-line file "abc" yields "abc".
                                builder.append(line);
                                builder.append("\n");
                            }
                        } catch (IOException e) {
                            // A read error keeps whatever lines were already appended, so a partly
                            // read file can still become the ID.
                            e.printStackTrace();
                        }
                        // A file that is empty or yields nothing keeps the current ID. A file of
                        // only blank lines leaves newlines in the builder, which trim to an empty
                        // ID.
                        if (builder.length() != 0) {
                            m_GoogleWebClientID = builder.toString().trim();
                        }
                        GDLog.log("GoogleWebClientIDConfig m_GoogleWebClientID:" + m_GoogleWebClientID);
                    }
                    // A fresh manager on each call; this is also the instance a later logout
                    // clears.
                    m_CredentialManager = CredentialManager.create(m_Activity);

                    // msgParam must be a JSON object; a parse error lands in the outer catch,
                    // which only logs, so the game gets no reply.
                    JSONObject loginParam = new JSONObject(msgParam);
                    // The key's presence, not its value, sets the filter. When it is absent, only
                    // accounts that already authorized this app are offered. When present, even as
                    // true, all device accounts are offered. The log prints that filter value.
                    GDLog.log("GoogleWebClientIDConfig setFilterByAuthorizedAccounts:" + (loginParam.has("isFilterByAuthorizedAccounts") ? "false" : "true"));
                    GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                            .setFilterByAuthorizedAccounts(!loginParam.has("isFilterByAuthorizedAccounts"))
                            .setServerClientId(m_GoogleWebClientID)
                            .setAutoSelectEnabled(true)
                            .build();

                    GetCredentialRequest request = new GetCredentialRequest.Builder()
                            .addCredentialOption(googleIdOption)
                            .build();

                    // This listener reports a login cancellation with status "2" only if this
                    // signal is cancelled; onError sends the same reply for a user cancellation.
                    CancellationSignal signal = new CancellationSignal();
                    signal.setOnCancelListener(() -> {
                        Map<Object, Object> responseData = new HashMap<>();
                        responseData.put("type", "1001");
                        responseData.put("status", "2");
                        responseData.put("token", "");
                        responseData.put("error", "登陆取消");
                        sendMsgToGame(responseData);
                    });

                    // The callbacks run on one shared worker thread, off the UI thread.
                    m_CredentialManager.getCredentialAsync(
                            m_Activity,
                            request,
                            signal,
                            CALLBACK_EXECUTOR,
                            new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                                @Override
                                public void onError(@NonNull GetCredentialException e) {
                                    GDLog.log("login GetCredentialException:" + e.getLocalizedMessage() + ",type:" + e.getType());
                                    // 首次按已授权账号过滤失败后，不过滤再试一次
                                    if (!loginParam.has("isFilterByAuthorizedAccounts")) {
                                        try {
                                            // The value put here is irrelevant. Adding the key
                                            // makes the retried request unfiltered and makes a
                                            // second failure skip this branch, so each call
                                            // retries at most once. Example: {"terminalId":"t"}
                                            // fails, and the retry sends
                                            // {"terminalId":"t","isFilterByAuthorizedAccounts":false}.
                                            loginParam.put("isFilterByAuthorizedAccounts", false);
                                        } catch (JSONException ex) {}
                                        login(loginParam.toString());
                                        return;
                                    }
                                    // Reached only after the unfiltered attempt. A user
                                    // cancellation, matched by its type string, is reported as
                                    // status "2" with an empty token. Every other error is sent as
                                    // status "3" with the exception's message and no token field.
                                    if (e.getType().equals("android.credentials.GetCredentialException.TYPE_USER_CANCELED")) {
                                        Map<Object, Object> responseData = new HashMap<>();
                                        responseData.put("type", "1001");
                                        responseData.put("status", "2");
                                        responseData.put("token", "");
                                        responseData.put("error", "登陆取消");
                                        sendMsgToGame(responseData);
                                        return;
                                    }

                                    Map<Object, Object> responseData = new HashMap<>();
                                    responseData.put("type", "1001");
                                    responseData.put("status", "3");
                                    responseData.put("error", e.getErrorMessage());
                                    sendMsgToGame(responseData);
                                }

                                @Override
                                public void onResult(@NonNull GetCredentialResponse result) {
                                    // The request is passed along because handleSignIn reads
                                    // terminalId from it; false selects the server login call
                                    // rather than the bind call.
                                    handleSignIn(result,loginParam,false);
                                }
                            });
                } catch (Exception e) {
                    GDLog.error("GDPluginChannel login" + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Only a Google ID token credential leads to a server call: its token, the request's
     * terminalId and fixed login-type fields are posted as a login, or as a bind when isBind is
     * true. Other credential kinds are read or logged and the game receives no reply.
     */
    public static void handleSignIn(GetCredentialResponse result, JSONObject loginParam, boolean isBind) {
        // Handle the successfully returned credential.
        Credential credential = result.getCredential();

        if (credential instanceof PublicKeyCredential) {
            String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
        } else if (credential instanceof PasswordCredential) {
            String username = ((PasswordCredential) credential).getId();
            String password = ((PasswordCredential) credential).getPassword();
        } else if (credential instanceof CustomCredential) {
            // A CustomCredential carries its payload in a Bundle; only this Google ID token type
            // is parsed from it, and other custom types are just logged.
            if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(credential.getType())) {
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
                String idToken = googleIdTokenCredential.getIdToken();
                try {
                    GDLog.log("handleSignIn idToken received");
                    GDLog.log("handleSignIn getId:" + googleIdTokenCredential.getId());
                    JSONObject params = new JSONObject();
                    // Login and bind differ in three fields: login adds loginChannel "2" and type
                    // "1001", bind adds act "1010" and type "1015". loginType "2" and newLoginType
                    // "7" are sent by both.
                    if (!isBind) params.put("loginChannel", "2");
                    else params.put("act", "1010");

                    params.put("loginType", "2");

                    params.put("newLoginType", "7");

                    params.put("token", idToken);
                    // getString throws when terminalId is missing. That jumps to the catch at the
                    // end, so no server call is made and the game gets no reply.
                    params.put("terminalId", loginParam.getString("terminalId"));
                    params.put("type", isBind ? "1015" : "1001");
                    if (isBind) {
                        // 绑定类型，只管获取到token,调用绑定流程，绑定账号
                        GDUnitySDK.postClientBindParameWithCallback(params.toString(),new GDBindCallback() {
                            @Override
                            public void onCallback(String s) {
                                try {
                                    // The server reply must be JSON with a status field, "0"
                                    // meaning success; a malformed reply is rethrown as an
                                    // unchecked exception on the thread delivering this callback.
                                    JSONObject obj = new JSONObject(s);
                                    String status = obj.getString("status");
                                    if (Objects.equals(status, "0")) {
                                        // 账号登陆成功，
                                    } else {
                                        // 账号登陆失败，
                                    }

                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                    } else {
                        GDUnitySDK.postClientLoginParameWithCallback(params.toString(), new GDLoginCallback() {
                            @Override
                            public void onCallback(String s) {
                                try {
                                    JSONObject obj = new JSONObject(s);
                                    String status = obj.getString("status");
                                    if (Objects.equals(status, "0")) {
                                        // On login status "0", the payment plugin class is looked
                                        // up by name and its static onLogin(String) is called with
                                        // the returned userId, so that exact class and signature
                                        // must exist. A missing class, method or userId is
                                        // rethrown unchecked.
                                        Class<?> sublass = Class.forName("com.lanralor.plugin.GDGooglePay");
                                        Method method = sublass.getMethod("onLogin", String.class);
                                        method.invoke(null, obj.getString("userId"));
                                        // 账号登陆成功，
                                    } else {
                                        // 账号登陆失败，
                                    }

                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("GoogleLog", "Unexpected type of credential");
            }
        } else {
            // Catch any unrecognized credential type here.
            Log.e("GoogleLog", "Unexpected type of credential");
        }
    }

    private static void sendMsgToGame(Map msg) {
        // The raw map is converted to JSON here so callers can build replies as plain maps.
        JSONObject message = new JSONObject(msg);
        try {
            // A JSONException from the forward is logged rather than propagated, so callers do not
            // learn of a send failure.
            GDMsgService.sendMsgToGame(message);
        } catch (JSONException e) {
            GDLog.error(e.getMessage());
        }
    }

    /**
     * Shows a message box on the stored activity that back presses and outside taps cannot
     * dismiss; OK finishes the activity and ends the whole process. As with any AlertDialog,
     * callers must be on the UI thread.
     */
    public static void showDialog(String title,String msg){
        new AlertDialog.Builder(m_Activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_Activity.finish();
                        System.exit(0);
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void updateUserInfo(String msg) {

    }

    @Override
    public void logout(String param) {
        // Posted to the UI thread like login, so logout may be called from any thread.
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 清除登录账号CredentialStateAsync
                ClearCredentialStateRequest request = new ClearCredentialStateRequest();
                CancellationSignal signal = new CancellationSignal();
                // As in login, this listener sends a cancellation reply, here for logout, only if
                // this signal is cancelled.
                signal.setOnCancelListener(() -> {
                    Map<Object, Object> responseData = new HashMap<>();
                    responseData.put("type", "1002");
                    responseData.put("status", "2");
                    responseData.put("token", "");
                    responseData.put("error", "取消登出");
                    sendMsgToGame(responseData);
                });

                // Without a manager from an earlier login or bindPhone, nothing is cleared and the
                // game gets no reply.
                if (null != m_CredentialManager){
                    m_CredentialManager.clearCredentialStateAsync(
                        request,
                        signal,
                        CALLBACK_EXECUTOR,
                        new CredentialManagerCallback<Void , ClearCredentialException>() {
                            @Override
                            public void onError(@NonNull ClearCredentialException e) {
                                // A clear failure is sent as status "3" with the exception's
                                // message, while success sends status "0" with no error field.
                                Log.e("GoogleLog", "注销出错" + e);
                                Map<Object, Object> responseData = new HashMap<>();
                                responseData.put("type", "1002");
                                responseData.put("status", "3");
                                responseData.put("error", e.getErrorMessage());
                                sendMsgToGame(responseData);
                            }

                            @Override
                            public void onResult(Void result) {
                                Log.e("GoogleLog", "google注销登录成功");
                                Map<Object, Object> responseData = new HashMap<>();
                                responseData.put("type", "1002");
                                responseData.put("status", "0");
                                sendMsgToGame(responseData);
                            }
                        });
                }

            }
        });
    }

    public void bindPhone(String msgParam)
    {
        // Follows login's flow with type "1015" replies, but it never reads the override file. It
        // uses whatever client ID creation or the last login left, and passes a credential to
        // handleSignIn as a bind.
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    m_CredentialManager = CredentialManager.create(m_Activity);
                    JSONObject loginParam = new JSONObject(msgParam);
                    // Same rule as login: an absent isFilterByAuthorizedAccounts key restricts the
                    // offer to accounts already authorized for this app.
                    GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                            .setFilterByAuthorizedAccounts(!loginParam.has("isFilterByAuthorizedAccounts"))
                            .setServerClientId(m_GoogleWebClientID)
                            .setAutoSelectEnabled(true)
                            .build();

                    GetCredentialRequest request = new GetCredentialRequest.Builder()
                            .addCredentialOption(googleIdOption)
                            .build();

                    CancellationSignal signal = new CancellationSignal();
                    signal.setOnCancelListener(() -> {
                        Map<Object, Object> responseData = new HashMap<>();
                        responseData.put("type", "1015");
                        responseData.put("status", "2");
                        responseData.put("token", "");
                        responseData.put("error", "取消绑定");
                        sendMsgToGame(responseData);
                    });

                    m_CredentialManager.getCredentialAsync(
                            m_Activity,
                            request,
                            signal,
                            CALLBACK_EXECUTOR,
                            new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                                @Override
                                public void onError(@NonNull GetCredentialException e) {
                                    GDLog.log("login GetCredentialException:" + e.getLocalizedMessage() + ",type:" + e.getType());
                                    // 首次按已授权账号过滤失败后，不过滤再试一次
                                    if (!loginParam.has("isFilterByAuthorizedAccounts")) {
                                        try {
                                            // Adding the key makes the retried bindPhone
                                            // unfiltered and stops any further retry, exactly as
                                            // in login.
                                            loginParam.put("isFilterByAuthorizedAccounts", false);
                                        } catch (JSONException ex) {
                                        }
                                        bindPhone(loginParam.toString());
                                        return;
                                    }

                                    // After the unfiltered attempt, a user cancellation is
                                    // reported as "取消绑定" with status "2"; any other error is
                                    // status "3" with the exception's message.
                                    if (e.getType().equals("android.credentials.GetCredentialException.TYPE_USER_CANCELED")) {
                                        Map<Object, Object> responseData = new HashMap<>();
                                        responseData.put("type", "1015");
                                        responseData.put("status", "2");
                                        responseData.put("token", "");
                                        responseData.put("error", "取消绑定");
                                        sendMsgToGame(responseData);
                                        return;
                                    }

                                    Map<Object, Object> responseData = new HashMap<>();
                                    responseData.put("type", "1015");
                                    responseData.put("status", "3");
                                    responseData.put("error", e.getErrorMessage());
                                    sendMsgToGame(responseData);
                                }

                                @Override
                                public void onResult(@NonNull GetCredentialResponse result) {
                                    handleSignIn(result,loginParam, true);
                                }
                            });
                } catch (Exception e) {
                    GDLog.error("GDPluginChannel bindPhone" + e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void pay(String msgParam) {
        // Required fields are checked in a fixed order: actorid, actorlevel, areaid, edition,
        // money, gameServerParame, productid. The first missing one is logged and pay returns
        // without telling the game or mOrderCallback. A parse or JSON error is printed by the
        // outer catch, also with no reply.
        try {
            JSONObject loginParam = new JSONObject(msgParam);
            JSONObject exInfo = new JSONObject();
            if (!loginParam.has("actorid")) {
                GDLog.log("sdk调试日志，actorid找不到，不可以进行充值");
                return;
            }

            exInfo.put("actorid", loginParam.getString("actorid"));
            if (!loginParam.has("actorlevel")) {
                GDLog.log("sdk调试日志，actorlevel找不到，不可以进行充值");
                return;
            }

            exInfo.put("actorlevel", loginParam.getString("actorlevel"));
            if (!loginParam.has("areaid")) {
                GDLog.log("sdk调试日志，areaid找不到，不可以进行充值");
                return;
            }

            exInfo.put("areaid", loginParam.getString("areaid"));
            exInfo.put("opersys", "1");
            exInfo.put("adchannel", GDServerInfo.adchannel);
            exInfo.put("adsubchannel", GDServerInfo.adsubchannel);
            exInfo.put("logGameId", GDServerInfo.gamelogid);

            exInfo.put("language", GDToolService.getMobileLanguage());
            exInfo.put("bundleId", GDToolService.getPkName(m_Activity));

            // deviceid falls back to "" when no IMEI is available. The same variable is reused
            // below for the identifier passed to doPay.
            String imei = GDToolService.getIMEI(m_Activity);
            if (null != imei) {
                exInfo.put("deviceid", imei);
            } else {
                exInfo.put("deviceid", "");
            }

            if (!loginParam.has("edition")) {
                GDLog.log("sdk调试日志，edition找不到，不可以进行充值");
                return;
            }
            exInfo.put("edition", loginParam.getString("edition"));
            // The identifier sent to doPay depends on the edition: net edition uses the inherited
            // _userID, stand edition keeps the IMEI or a generated UUID when there is none, and
            // any other edition sends null. exInfo's deviceid was set before this, so it keeps the
            // IMEI value.
            if (GDServerInfo.isNetEdition()) {
                imei = _userID;
                GDLog.log("存储的userid" + imei);
            } else if (GDServerInfo.isStandEdition()) {
                if (null == imei) {
                    imei = GDLog.getUUID();
                }
            } else imei = null;
            // roleName and gameName are optional and default to "".
            String roleName = loginParam.has("roleName") ? loginParam.getString("roleName") : "";
            String gameName = loginParam.has("gameName") ? loginParam.getString("gameName") : "";
            if (!loginParam.has("money")) {
                GDLog.log("sdk调试日志，money找不到，不可以进行充值" + loginParam.toString());
                return;
            }

            String money = loginParam.getString("money");
            if (!loginParam.has("gameServerParame")) {
                GDLog.log("sdk调试日志，gameServerParam找不到，不可以进行充值" + loginParam.toString());
                return;
            }

            String gameServerParame = loginParam.getString("gameServerParame");
            if (!loginParam.has("productid")) {
                GDLog.log("sdk调试日志，money找不到，不可以进行充值" + loginParam.toString());
                return;
            }

            // Only the product ID goes into the pay parameter string; all other order data travels
            // in exInfo and the separate arguments.
            String payParam = getPayParame(loginParam.getString("productid"));
            GDLog.log("跟服务器下单的数据：" + payParam);
            GDServerConnect.doPay(m_Activity, exInfo, roleName, gameName, imei, money, payParam, gameServerParame, new GDHttpCallBack() {
                @Override
                public void onFailure(String errorMsg) {
                    Log.e("Good321", "SDK服务器下单失败");
                    // A network failure is reported to mOrderCallback as resultCode "-1" with
                    // resultMsg "net error".
                    try {
                        JSONObject data = new JSONObject();
                        data.put("resultCode", "-1");
                        data.put("resultMsg", "net error");
                        if (mOrderCallback != null) {
                            mOrderCallback.onCallback(data.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.d("Good321", "GDSDK Pay success: " + jsonObject.toString());
                    try {
                        // The server's result code is passed through as resultCode. "0" pairs it
                        // with the server's param field and any other code with its message, for
                        // example {"result":"5","message":"x"} gives
                        // {"resultCode":"5","resultMsg":"x"}. A missing field is printed and
                        // nothing is reported.
                        String code = jsonObject.getString("result");
                        JSONObject data = new JSONObject();
                        if (code.equals("0")) {
                            data.put("resultCode", code);
                            data.put("resultMsg", jsonObject.getString("param"));
                        } else {
                            data.put("resultCode", code);
                            data.put("resultMsg", jsonObject.getString("message"));
                        }
                        if (mOrderCallback != null) {
                            mOrderCallback.onCallback(data.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleGetUserInfo(JSONObject userInfoObj) {
        try {
            // Adds platform, channel and device fields to the caller's object itself, so the reply
            // also carries the request's own fields such as action. deviceid here is ANDROID_ID,
            // unlike pay's IMEI-based value.
            userInfoObj.put("platformId", GDServerInfo.platformId);
            userInfoObj.put("gameId", GDServerInfo.gameId);
            userInfoObj.put("channel", GDServerInfo.channel);
            userInfoObj.put("childChannel", GDServerInfo.childChannel);
            userInfoObj.put("terminal", Build.MODEL);
            userInfoObj.put("opersys", "1");
            userInfoObj.put("deviceid", Settings.Secure.getString(m_Activity.getContentResolver(), Settings.Secure.ANDROID_ID));
            userInfoObj.put("osversion", Build.VERSION.RELEASE);
            GDMsgService.sendMsgToGame(userInfoObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exit(String param) {

    }

    @Override
    public void openUserCenter(String msg) {

    }

    @Override
    public void setToolBarVisible(String msg) {

    }

    @Override
    public void handleUserInfo(String msg) {
        try {
            // Dispatches on action. "get" replies through handleGetUserInfo with this same parsed
            // object, while "set" and any other value do nothing. A missing action or malformed
            // JSON is printed and no reply is sent.
            JSONObject obj = new JSONObject(msg);
            String type = obj.getString("action");
            if (type.equals("set")) {
            } else if (type.equals("get")) {
                handleGetUserInfo(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
