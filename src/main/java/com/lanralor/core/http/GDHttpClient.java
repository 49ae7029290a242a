/*
 * Sends an HTTP POST on an AsyncTask background thread and hands the parsed JSON reply to a
 * GDHttpCallBack on the UI thread. The Ok and OkShowCustomTip entry points reject a busy instance
 * or an empty URL, mark the instance busy, may show a loading dialog, store the callback and
 * activity, then call execute(url, body). doInBackground picks a beginRequest form by body type,
 * and that form returns a ResponeResult with status 0 and the reply text, or -1 and a fixed
 * message. onPostExecute clears the busy flag, dismisses the dialog and routes the result to a
 * tip, onSuccess or onFailure. The static flags and the progressDialog are shared by every
 * instance.
 */
package com.lanralor.core.http;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.lanralor.core.GDToolService;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GDHttpClient extends AsyncTask<Object, Integer, ResponeResult> {
    /**
     * When true, URLs, parameters and reply text are logged with Log.d; the map-body path logs
     * with Log.i whether or not this is set.
     */
    public static boolean isDebug;
    /**
     * When false, showDialog returns at once, so no dialog is built and no resource ids are
     * resolved.
     */
    public static boolean isLoadingIconEnabled;
    /**
     * Milliseconds, used for both the connect and the read timeout of the String-body request; the
     * map-body request uses 30000 instead.
     */
    public static final int TIME_OUT = 10000;// 连接超时时间
    /** 获取的Context */
    protected Activity _activity;
    /**
     * Set to true only by OkShowCustomTip, and read by onPostExecute once the reply is parsed.
     */
    protected boolean isShowCunstomTips = false;
    /**
     * Per instance, so each new client calls GDHttpResourceID.init the first time it shows a
     * dialog.
     */
    private boolean _isInitHttpResporceID = false;
    /**
     * Stays false from the moment a request is accepted until onPostExecute runs; while it is
     * false every entry point returns without doing anything.
     */
    protected boolean mFlagnetWork = true;

    // 网络请求进度对话框
    public static Dialog progressDialog;
    /**
     * May be null; onPostExecute checks it before calling either onSuccess or onFailure.
     */
    protected GDHttpCallBack _gdHttpCallBack;

    // 与 Ok 相同，但服务器返回 result 非 0 时直接提示 message
    public void OkShowCustomTip(String parame, String url, Activity activity,
                                GDHttpCallBack callback) throws JSONException {
        if (isDebug) {
            Log.d("GOODSDK", "网络请求url=" + url);
            Log.d("GOODSDK", "网络请求参数parame=" + parame);
        }
        if (mFlagnetWork == false) {
            return;
        }
        if (url == null) {
            Log.e("Good321", "网址为空");
            return;
        }
        if(url.length()==0){
            Log.e("Good321", "网址为空");
            return;
        }
        // 防止重复请求
        mFlagnetWork = false;
        showDialog(activity);
        // Set after showDialog, which is still in time because it is read only in onPostExecute,
        // after the reply arrives.
        isShowCunstomTips = true;

        _gdHttpCallBack = callback;

        _activity = activity;

        // A null parame reaches doInBackground as a null second argument, which selects the String
        // form and sends no body.
        if (parame == null) {
            execute(url, null);
        } else {
            execute(url, parame);
        }
    }

    /**
     * GOOD321网络请求异步方式
     *
     * @param parame
     * @param url
     * @param activity
     * @param callback
     * @throws JSONException
     */
    public void Ok(String parame, String url, Activity activity,
                   GDHttpCallBack callback) throws JSONException {
        if (isDebug) {
            Log.d("GOODSDK", "网络请求url=" + url);
            Log.d("GOODSDK", "网络请求参数parame=" + parame);
        }
        if (mFlagnetWork == false) {
            return;
        }
        if (url == null) {
            Log.e("Good321", "网址为空");
            return;
        }
        if(url.length()==0){
            Log.e("Good321", "网址为空");
            return;
        }
        // 防止重复请求
        mFlagnetWork = false;
        isShowCunstomTips = false;
        showDialog(activity);

        _gdHttpCallBack = callback;

        _activity = activity;

        if (parame == null) {
            execute(url, null);
        } else {
            execute(url, parame);
        }
    }

    // 用于接口等待loading
    public void Ok(String parame, String url, Activity activity,
                   GDHttpCallBack callback, boolean isWaitLoading)
            throws JSONException {
        if (isDebug) {
            Log.d("GOODSDK", "网络请求url=" + url);
            Log.d("GOODSDK", "网络请求参数parame=" + parame);
        }
        if (mFlagnetWork == false) {
            return;
        }
        if (url == null) {
            Log.e("Good321", "网址为空");
            return;
        }
        if(url.length()==0){
            Log.e("Good321", "网址为空");
            return;
        }
        // 防止重复请求
        mFlagnetWork = false;
        isShowCunstomTips = false;
        // With isWaitLoading false the request still runs, only without the loading dialog.
        if (isWaitLoading) {
            showDialog(activity);
        }

        _gdHttpCallBack = callback;

        _activity = activity;

        if (parame == null) {
            execute(url, null);
        } else {
            execute(url, parame);
        }
    }

    public void Ok(String parame, String url, String accessToken,
                   Activity activity, GDHttpCallBack callback)
            throws JSONException {

    }

    /**
     * The map reaches doInBackground as a HashMap and is sent through the form-encoding
     * beginRequest.
     */
    public void Ok(HashMap<String, Object> maps, String url, Activity activity,
                   GDHttpCallBack callback) throws JSONException {
        if (isDebug) {
            Log.d("GOODSDK", "网络请求url=" + url);
        }
        if (mFlagnetWork == false) {
            return;
        }
        if (url == null) {
            Log.e("Good321", "网址为空");
            return;
        }
        if(url.length()==0){
            Log.e("Good321", "网址为空");
            return;
        }
        // 防止重复请求
        mFlagnetWork = false;
        isShowCunstomTips = false;
        showDialog(activity);

        _gdHttpCallBack = callback;

        _activity = activity;

        if (maps == null) {
            execute(url, null);
        } else {
            execute(url, maps);
        }
    }

    protected void showDialog(Activity activity) {
        if (isLoadingIconEnabled == false) {
            return;
        }
        // Must run before GDHttpResourceID.style or layout is first touched, since their static
        // initializers read the resources captured by init.
        if (_isInitHttpResporceID == false) {
            GDHttpResourceID.init(activity);
            _isInitHttpResporceID = true;
        }
        // progressDialog is static and shared by all clients; a new one is built only while none
        // is out, and onPostExecute lets the dismissed one go.
        if (progressDialog == null) {
            // The dialog is built and shown on the main thread; from any other thread it is posted
            // with runOnUiThread, and progressDialog stays null until that runnable runs.
            if (isMainThread()) {
                showNetWorkDialog(activity);
            } else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        showNetWorkDialog(activity);
                    }

                });
            }
        }

    }

    /**
     * 显示网络等待对    Display the progress bar of network request
     *
     * @param activity
     */

    private void showNetWorkDialog(Activity activity) {
        progressDialog = new Dialog(activity, GDHttpResourceID.style.LodingDialog);
        progressDialog.setContentView(GDHttpResourceID.layout.layout_progressbar);
        progressDialog.setCancelable(false);
        // If the activity is finishing, the dialog is still stored in progressDialog but is not
        // shown.
        if (!activity.isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * 判断主线程
     *
     * @return
     */
    private boolean isMainThread() {
        // Compares the id of the main looper's thread with the id of the calling thread.
        if (Looper.getMainLooper().getThread().getId() == Thread
                .currentThread().getId()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected ResponeResult doInBackground(Object... parame) {

        // The second argument picks the body form. A String is sent as is, null sends no body,
        // and a HashMap is encoded as key=value pairs. Any other type returns null.
        if (parame[1] == null || parame[1] instanceof String) {
            return beginRequest((String) parame[0], (String) parame[1]);
        } else if (parame[1] instanceof HashMap) {
            @SuppressWarnings("unchecked") HashMap<String, Object>map = (HashMap<String, Object>) parame[1];
            return beginRequest((String) parame[0], map);

        }
        return null;
    }

    /**
     * 请求结束后关闭进度条，并把结果交给回调
     */
    protected void onPostExecute(ResponeResult result) {
        // AsyncTask runs this on the UI thread, so dialogs, tips and callbacks are safe to touch
        // here.
        super.onPostExecute(result);
        // Clears the busy flag so the entry points accept a call again.
        mFlagnetWork = true;
        // 当返回结果 消失时要去除掉进度条
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Status 0 is set only after the whole reply has been read; every other path keeps the -1
        // from beginRequest.
        if (result.getStatus() == 0) {

            try {
                JSONObject json = new JSONObject(result.getResult());

                // In tip mode, a reply such as {"result":3,"message":"x"} shows "x" and skips
                // onSuccess. A result of 0, a missing result key, or a call not made in tip mode
                // goes on to onSuccess. A missing message key makes getString throw, which the
                // catch below handles.
                if (json.has("result") && json.getInt("result") != 0
                        && isShowCunstomTips) {
                    GDToolService.showTip(_activity, json.getString("message"));
                    return;
                }

                if (_gdHttpCallBack == null) {
                    return;
                }
                _gdHttpCallBack.onSuccess(json);

            } catch (JSONException e) {
                // A reply that is not a JSON object shows the parser's message as a tip, and
                // neither callback runs.
                GDToolService.showTip(_activity, e.getLocalizedMessage());
                Log.e("Good321", "转变json出错:" + e.getLocalizedMessage());
            }
        } else {

            // 注意，返回的错误
            if (_gdHttpCallBack != null) {
                // Receives the fixed network-failure text set by beginRequest's catch block.
                _gdHttpCallBack.onFailure(result.getResult());
            }
        }
    }

    /**
     * 开启网络访问具体实现 Start the network access specific implementation
     *
     * @param mUrl
     * @param mPostkey
     * @return
     */
    private ResponeResult beginRequest(String mUrl, String mPostkey) {

        // Starts at -1, so any path that does not reach setStatus(0) reports failure.
        ResponeResult result = new ResponeResult(-1);
        HttpURLConnection conn = null;

        try {
            if (isDebug) {
                Log.d("Good321", "网络请求网址:" + mUrl);
            }
            URL url = new URL(mUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // 设置连接超时时间
            conn.setConnectTimeout(TIME_OUT);
            // 设置读取时间
            conn.setReadTimeout(TIME_OUT);
            // 设置请求方式 默认为GET，大写
            conn.setRequestMethod("POST");
            // 禁用缓存
            conn.setUseCaches(false);
            // 设置不能自动处理重定向
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            conn.connect();// 连接
            // 输出流
            if (mPostkey != null) {
                DataOutputStream out = new DataOutputStream(
                        conn.getOutputStream());
                // writeBytes keeps only the low byte of each char, so mPostkey must already be
                // ASCII, for example URL-encoded.
                out.writeBytes(mPostkey);
                out.flush();
                out.close();
            }

            String line = "";
            String data = "";
            // For an HTTP error status, HttpURLConnection throws IOException here, so such replies
            // become status -1 with the failure message.
            InputStream in = conn.getInputStream();// 输入流
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            // readLine drops line terminators, so a reply of "a\nb" is stored as "ab".
            while ((line = reader.readLine()) != null) {
                data += line;
            }
            in.close();
            reader.close();
            conn.disconnect();

            data = new String(data.getBytes(), "utf-8");

            if (isDebug) {
                Log.d("Good321", "服务器数据来临:" + data.toString());
            }
            result.setStatus(0);
            result.setResult(data);

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Good321", "网络连接异常" + e.getMessage());
            result.setResult("网络连接失败，请检查网络后重新连接");
        } finally {
            // Runs on every path, so the connection is released on failure too.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * Builds a form-encoded body from the map and posts it the same way as the String form, but
     * with 30-second timeouts.
     */
    private ResponeResult beginRequest(String mUrl,
                                       HashMap<String, Object> maps) {
        byte[] entitydata = null;
        String data = "";
        StringBuilder sb = new StringBuilder();
        ResponeResult result = new ResponeResult(-1);
        HttpURLConnection conn = null;
        try {
            // An empty map leaves entitydata null, so no Content-Length and no body are sent.
            if (maps != null & maps.size() != 0) {
                // Only Integer, Long, String, Double, Float and Boolean values are sent; other
                // values are skipped. String values are URL-encoded as UTF-8, keys are not. For
                // example, {a=1, b=x y} gives a=1&b=x+y, in HashMap iteration order.
                for (java.util.Map.Entry<String, Object> entry : maps
                        .entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();

                    if (value instanceof Integer) {
                        sb.append(key);
                        sb.append("=");
                        sb.append(value);
                        sb.append("&");

                    } else if (value instanceof Long) {
                        sb.append(key);
                        sb.append("=");
                        sb.append(value);
                        sb.append("&");
                    } else if (value instanceof String) {
                        sb.append(key);
                        sb.append("=");
                        sb.append(URLEncoder.encode((String) value, "UTF-8"));
                        sb.append("&");
                    } else if (value instanceof Double) {
                        sb.append(key);
                        sb.append("=");
                        sb.append(value);
                        sb.append("&");
                    } else if (value instanceof Float) {
                        sb.append(key);
                        sb.append("=");
                        sb.append(value);
                        sb.append("&");
                    } else if (value instanceof Boolean) {
                        sb.append(key);
                        sb.append("=");
                        sb.append(value);
                        sb.append("&");
                    }

                }

                // Drops the trailing '&' left by the last pair; with no value sent the body is empty.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                // Encoded with the platform default charset; the values are already
                // percent-encoded, but keys pass through unchanged.
                entitydata = sb.toString().getBytes();
            }

            // Logged on every call, without checking isDebug.
            Log.i("GOODSDK", "网络请求网址:" + mUrl);
            URL url = new URL(mUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // 设置连接超时时间
            conn.setConnectTimeout(30000);
            // 设置读取时间
            conn.setReadTimeout(30000);
            // 设置请求方式 默认为GET，大写
            conn.setRequestMethod("POST");
            // 禁用缓存
            conn.setUseCaches(false);
            // 设置不能自动处理重定向
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            if (entitydata != null) {
                // A map whose values were all skipped yields an empty array, so the header reads 0
                // and an empty body is written.
                conn.setRequestProperty("Content-Length", entitydata.length + "");
            }
            conn.connect();// 连接
            // 输出流
            if (entitydata != null) {
                OutputStream out = conn.getOutputStream();
                out.write(entitydata);
                out.flush();
                out.close();
            }

            String line = "";
            // As in the String form, an HTTP error status throws IOException here and produces
            // status -1.
            InputStream in = conn.getInputStream();// 输入流
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            while ((line = reader.readLine()) != null) {
                data += line;
            }
            in.close();
            reader.close();
            conn.disconnect();

            data = new String(data.getBytes(), "utf-8");

            Log.i("GOODSDK", "服务器数据来临:" + data);

            result.setStatus(0);
            result.setResult(data);

        } catch (IOException e) {
            // Unlike the String form, this path does not log the exception.
            result.setResult("网络连接失败，请确认后再重新尝试");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

}
