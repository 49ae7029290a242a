/*
 * Connects a Unity game to Android device services, mostly through the static
 * UnityPlayer.currentActivity, which must be set before those methods are called. Results reach
 * the game in three ways. Some methods post a JSON string with "function" and "status" keys to the
 * Unity object "Main" through UnitySendMessage. Overloads taking an OnGDToolCallback hand that
 * same JSON to the caller instead. The remaining methods return plain values. Screen-shape checks
 * go to NotchPhoneUtils listeners, runtime permission requests go to a
 * GDRequestPermissionsFragment added to the activity, and the nested PermissionDialog sends the
 * user to system settings. Static fields hold state shared by every caller: the cached device ID,
 * the single notification dialog, and the loading dialog with its auto-hide timer.
 */
package com.lanralor.tool;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.lanralor.tool.fragment.GDRequestPermissionsFragment;
import com.lanralor.tool.screenshot.GDScreenShotWatcher;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members plus one nested dialog class, so every piece of state here is
 * process-wide and shared by every caller.
 */
public class GDToolUtils {
    public static final String TAG = "GOOD321_GDToolUtils";

    // 网络各种运营商类型
    private static final int NET_NONE = 0;      //NONE
    private static final int NET_WIFI = 1;      //WIFI网络
    private static final int NET_2G   = 2;      //2G网络
    private static final int NET_3G   = 3;      //3G网络
    private static final int NET_4G   = 4;      //4G网络
    private static final int NET_5G   = 5;      //5G网络
    private static final int NET_UNKNOW = -1;   //未知网络

    /**
     * Carrier-specific codes returned by getNetworkState: the thousands digit picks the carrier
     * group and the last digit (1 to 4) the generation, so 2003 is the fourth-generation code of
     * the second group.
     */
    private static final int CUCC_NET_2G   = 1001;      //CUCC中国联通2G网络
    private static final int CUCC_NET_3G   = 1002;      //CUCC中国联通3G网络
    private static final int CUCC_NET_4G   = 1003;      //CUCC中国联通4G网络
    private static final int CUCC_NET_5G   = 1004;      //CUCC中国联通5G网络
    private static final int CMCC_NET_2G   = 2001;      //CMCC中国移动2G网络
    private static final int CMCC_NET_3G   = 2002;      //CMCC中国移动3G网络
    private static final int CMCC_NET_4G   = 2003;      //CMCC中国移动4G网络
    private static final int CMCC_NET_5G   = 2004;      //CMCC中国移动5G网络
    private static final int CTCC_NET_2G   = 3001;      //CTCC中国电信2G网络
    private static final int CTCC_NET_3G   = 3002;      //CTCC中国电信3G网络
    private static final int CTCC_NET_4G   = 3003;      //CTCC中国电信4G网络
    private static final int CTCC_NET_5G   = 3004;      //CTCC中国电信5G网络

    // Unity 接受消息方法
    private static final String UNITY_RECIVE_OBJ = "Main";
    /**
     * Method that receives the permission-dialog cancel messages; the screen-shape results go to
     * UNITY_TOOL_RECIVE_METHOD on the same "Main" object instead.
     */
    private static final String UNITY_RECIVE_METHOD = "GoodSDKtoGameMessage";
    // Unity 接受消息方法
    private static final String UNITY_TOOL_RECIVE_METHOD = "UnityTooltoGameMessage";

    /**
     * Filled by getDeviceID on its first call and returned as is afterwards; it is public, so code
     * elsewhere can also overwrite it.
     */
    public static String ANDROID_ID = "";

    /**
     * Set after the first lookup so the secure setting is queried at most once, even when that
     * lookup produced an empty value.
     */
    private static Boolean bISGetAndroidId = false;

    // 权限申请 Unity 回调
    public static final int GAME_PERMISSION_REST_CODE = 1001;

    // 检测是否是模拟器回调
    private static OnGDToolCallback _isEmulatorCallback = null;

    /**
     * @Desc：该方法用于判断系统是否设置隐藏显示区域
     **/
    public static void GetSetIsHideDisplayArea() {
        // The listener builds and posts the Unity message whenever NotchPhoneUtils reports the
        // result, so this method returns nothing and the game must wait for the message.
        NotchPhoneUtils.OnIsHideDisplayAreaListener listener = new NotchPhoneUtils.OnIsHideDisplayAreaListener() {
            @Override
            public void isHideDisplayArea(boolean isHideDisplay) {
                JSONObject jsonData = new JSONObject();
                try {
                    Log.d(TAG,"系统是否设置隐藏显示区域："+isHideDisplay);
                    jsonData.put("function","IsHideDisplayArea");
                    // Status is the string "1" for true and "0" for false. If a put throws, the
                    // exception is only printed and the message is still sent with whatever keys
                    // were set.
                    jsonData.put("status",isHideDisplay ? "1":"0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d(TAG,"发送消息到unity："+jsonData.toString());
                UnityPlayer.UnitySendMessage(UNITY_RECIVE_OBJ,UNITY_TOOL_RECIVE_METHOD,jsonData.toString());
            }
        };

        NotchPhoneUtils.IsHideDisplayArea(UnityPlayer.currentActivity,listener);
    }


    /**
     * Runs the same hidden-display-area check as the no-argument overload, but passes the JSON to
     * the given callback instead of Unity; with a null callback the result is only logged.
     */
    public static void GetSetIsHideDisplayArea(final OnGDToolCallback gdToolCallback) {
        NotchPhoneUtils.OnIsHideDisplayAreaListener listener = new NotchPhoneUtils.OnIsHideDisplayAreaListener() {
            @Override
            public void isHideDisplayArea(boolean isHideDisplay) {
                JSONObject jsonData = new JSONObject();
                try {
                    Log.d(TAG,"系统是否设置隐藏显示区域："+isHideDisplay);
                    jsonData.put("function","IsHideDisplayArea");
                    jsonData.put("status",isHideDisplay ? "1":"0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d(TAG,"发送消息到unity："+jsonData.toString());
                if(gdToolCallback != null){
                    gdToolCallback.onCallback(jsonData.toString());
                }
            }
        };

        NotchPhoneUtils.IsHideDisplayArea(UnityPlayer.currentActivity,listener);
    }

    /**
     * @Desc：该方法用于打开系统全面屏设置
     **/
    public static void setFullScreen(){
        Log.d(TAG,"设置全面屏");
        // Delegates entirely to NotchPhoneUtils with the current Unity activity; no result is
        // reported back.
        NotchPhoneUtils.setFullScreen(UnityPlayer.currentActivity);
    }

    /**
     * @Desc：该方法用于获取是否有刘海屏
     **/
    public static void hasNotch() {
        // Sends {"function":"hasNotch","status":"1" or "0"} to Unity once NotchPhoneUtils invokes
        // the listener.
        NotchPhoneUtils.OnCutoutListener listener = new NotchPhoneUtils.OnCutoutListener() {
            @Override
            public void isHasCutout(boolean hasNotch) {
                JSONObject jsonData = new JSONObject();
                try {
                    Log.d(TAG,"是否有刘海屏结果："+hasNotch);
                    jsonData.put("function","hasNotch");
                    jsonData.put("status",hasNotch ? "1":"0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d(TAG,"发送消息到unity："+jsonData.toString());
                UnityPlayer.UnitySendMessage(UNITY_RECIVE_OBJ,UNITY_TOOL_RECIVE_METHOD,jsonData.toString());
            }
        };

        NotchPhoneUtils.hasNotch(UnityPlayer.currentActivity,listener);
    }

    /**
     * Callback variant of hasNotch; the same JSON goes to gdToolCallback, and a null callback
     * drops the result.
     */
    public static void hasNotch(final OnGDToolCallback gdToolCallback) {
        NotchPhoneUtils.OnCutoutListener listener = new NotchPhoneUtils.OnCutoutListener() {
            @Override
            public void isHasCutout(boolean hasNotch) {
                JSONObject jsonData = new JSONObject();
                try {
                    Log.d(TAG,"是否刘海屏结果："+hasNotch);
                    jsonData.put("function","hasNotch");
                    jsonData.put("status",hasNotch ? "1":"0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(gdToolCallback != null){
                    gdToolCallback.onCallback(jsonData.toString());
                }
            }
        };

        NotchPhoneUtils.hasNotch(UnityPlayer.currentActivity,listener);
    }

    // 判断屏幕方向
    public static boolean isScreenOriatationPortrait(Context context) {
        // Only an exact portrait configuration counts; landscape, square or undefined orientation
        // all return false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    // 获取剪贴板内容
    public static String getTextFromClipboard()
    {
        //获得剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
        // Only the first clip item is read. Each null check returns "" so a missing clip, or a
        // first item with no text, gives the caller an empty string rather than null.
        ClipData data = cmb.getPrimaryClip();
        if (data == null )
        {
            return "";
        }
        ClipData.Item item = data.getItemAt(0);
        if ( item == null )
        {
            return "";
        }
        if (item.getText() == null)
        {
            return "";
        }
        return item.getText().toString();
    }

    // 将文字保存到剪贴板
    public static void setTextToClipboard(String text)
    {
        ClipboardManager cmb = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null and the new clip replaces whatever was on the clipboard.
        ClipData data = ClipData.newPlainText(null, text);
		cmb.setPrimaryClip(data);
    }

    // 打开应用详情
    public static void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects this app's own details page in system settings, where the
        // user can change its permissions.
        intent.setData(Uri.parse("package:" + UnityPlayer.currentActivity.getPackageName()));
        UnityPlayer.currentActivity.startActivity(intent);
    }

    // 打开系统设置
    public static void openSettings() {
        // Opens the top-level system settings screen; PermissionDialog's confirm button also lands
        // here.
        Intent intent = new Intent("android.settings.SETTINGS");
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Pixel width from the application context's display metrics, as a float so the notch ratio in
     * getScale and getNotchScale uses floating-point division.
     */
    private static float getScreenWidth(){
        DisplayMetrics dm = UnityPlayer.currentActivity.getApplicationContext().getResources().getDisplayMetrics();
        float width = dm.widthPixels;
        Log.d("GOODSDK","屏幕宽度："+width);
        return width;
    }

    /**
     * Pixel height counterpart of getScreenWidth, read the same way and logged.
     */
    private static float getScreenHeith(){
        DisplayMetrics dm = UnityPlayer.currentActivity.getApplicationContext().getResources().getDisplayMetrics();
        float height = dm.heightPixels;
        Log.d("GOODSDK","屏幕高度："+height);
        return height;
    }

    /**
     * Reports the notch height as a fraction of the screen width to the callback. Example: a 108
     * px notch on a 1080 px wide screen gives status "0.1". When there is no notch, status is "0".
     */
    public static void getNotchScale(final OnGDToolCallback gdToolCallback){
        NotchPhoneUtils.OnCutoutDetailListener getScaleListener = new NotchPhoneUtils.OnCutoutDetailListener() {
            @Override
            public void onCutout( float notchHeight) {
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("function","getScale");
                    // Float division: a zero width would give Infinity or NaN in the status string
                    // rather than an exception.
                    jsonData.put("status",String.valueOf((notchHeight / getScreenWidth())));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(gdToolCallback != null){
                    gdToolCallback.onCallback(jsonData.toString());
                }
            }

            @Override
            public void isHasCutout(boolean hasNotch) {
                Log.d("GOODSDK","getscale是否有刘海屏结果："+hasNotch);
                // With a notch present nothing is sent from this method, so the ratio message
                // comes only from onCutout.
                if (!hasNotch){

                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.put("function","getScale");
                        jsonData.put("status","0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(gdToolCallback != null){
                        gdToolCallback.onCallback(jsonData.toString());
                    }
                }
            }
        };

        NotchPhoneUtils.getNotchScreenHeight(UnityPlayer.currentActivity,getScaleListener);
    }

    /**
     * Same ratio report as getNotchScale, sent to Unity's tool message method instead of a
     * callback.
     */
    public static void getScale(){
        NotchPhoneUtils.OnCutoutDetailListener getScaleListener = new NotchPhoneUtils.OnCutoutDetailListener() {
            @Override
            public void onCutout( float notchHeight) {
                Log.d("GOODSDK","刘海屏高度宽度："+notchHeight);

                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("function","getScale");
                    jsonData.put("status",String.valueOf((notchHeight / getScreenWidth())));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("GOODSDK","发送消息到unity："+jsonData.toString());
                // Example: a 120 px notch on a 1200 px wide screen sends status "0.1" to Unity.
                UnityPlayer.UnitySendMessage(UNITY_RECIVE_OBJ,UNITY_TOOL_RECIVE_METHOD,jsonData.toString());
            }

            @Override
            public void isHasCutout(boolean hasNotch) {
                Log.d("GOODSDK","getscale是否有刘海屏结果："+hasNotch);
                if (!hasNotch){

                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.put("function","getScale");
                        jsonData.put("status","0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d("GOODSDK","发送消息到unity："+jsonData.toString());
                    UnityPlayer.UnitySendMessage(UNITY_RECIVE_OBJ,UNITY_TOOL_RECIVE_METHOD,jsonData.toString());
                }
            }
        };

        NotchPhoneUtils.getNotchScreenHeight(UnityPlayer.currentActivity,getScaleListener);
    }

    /**
     * @Desc：是否有圆角屏
     **/
    public static void hasRoundScreen() {
        // Posts {"function":"hasRoundScreen","status":"1" or "0"} to Unity when NotchPhoneUtils
        // reports whether the screen has rounded corners.
        NotchPhoneUtils.OnRoundScreenListener getScaleListener = new NotchPhoneUtils.OnRoundScreenListener() {
            @Override
            public void isHasRound( boolean hasRound) {
                JSONObject jsonData = new JSONObject();
                try {
                    Log.d("GOODSDK","是否有圆角屏结果："+hasRound);
                    jsonData.put("function","hasRoundScreen");
                    jsonData.put("status",hasRound ? "1" : "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("GOODSDK","发送消息到unity："+jsonData.toString());
                UnityPlayer.UnitySendMessage(UNITY_RECIVE_OBJ,UNITY_TOOL_RECIVE_METHOD,jsonData.toString());
            }
        };

        NotchPhoneUtils.hasRoundScreen(UnityPlayer.currentActivity,getScaleListener);
    }

    /**
     * Built lazily on the first battery query and reused by later ones.
     */
    private static IntentFilter batteryFilter = null;
    // 获取电池电量 当前level
    public static int getBatteryLevel() {
        if(batteryFilter == null){
            batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        }
        // Registering a null receiver for the sticky battery-changed broadcast returns the last
        // such intent without leaving a receiver registered.
        Intent batteryStatus = UnityPlayer.currentActivity.getApplicationContext().registerReceiver(null, batteryFilter );
        if ( batteryStatus != null )
        {
          // The raw EXTRA_LEVEL is returned as is, not divided by EXTRA_SCALE; a missing extra or
          // a missing broadcast both give 0.
          return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
        else
        {
            return 0;
        }
    }

    // 获取手机唯一标识
    public static String getDeviceID()
    {
        // The lookup runs at most once per process; afterwards the cached value is returned even
        // if it was empty.
        if(TextUtils.isEmpty(ANDROID_ID) && bISGetAndroidId == false){
            ANDROID_ID = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(),Settings.Secure.ANDROID_ID);
            bISGetAndroidId = true;
        }
        return ANDROID_ID;
    }

    // 获取缩放比例
    public static float getRate()
    {
        DisplayMetrics dm = UnityPlayer.currentActivity.getApplicationContext().getResources().getDisplayMetrics();
        // Height divided by width in pixels. Example: 2400 by 1080 gives about 2.2222223; in
        // landscape the same screen gives a value below 1.
        return dm.heightPixels / (float)dm.widthPixels;
    }

    // 获取设备制造厂商
    public static String getMobileManufacturer(){
        return Build.MANUFACTURER;
    }

    // 获取设备型号
    public static String getMobileModel(){
        return Build.MODEL;
    }

    // 获取设备品牌
    public static String getMobileBrand(){
        return Build.BRAND;
    }

    // 获取系统版本
    public static String getSystemVersion(){
        return Build.VERSION.RELEASE;
    }

    // 宿主操作系统
    public static int getOperatingSystem(){
        // Fixed code for the host platform; this class returns 1 for Android.
        return 1;
    }

    // 获取内部存储可用空间大小
    public static long getInternalStorageSize(){
        String path = Environment.getDataDirectory().getPath();
        StatFs statFs = new StatFs(path);
        // Free bytes on the data partition: available blocks times block size, both long, so large
        // volumes cannot overflow an int.
        long size = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        return size;
    }

    // 获取WiFi信号强度（0-100）
    public static int getWifiSignalLevel(){
        // WifiManager is requested from the application context, not from the activity.
        WifiManager wifiManager = (WifiManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if ( wifiManager != null )
        {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // A null BSSID means no access point is associated, so the level is reported as 0.
            if ( wifiInfo.getBSSID() != null )
            {
                // With 101 levels the RSSI maps onto a 0 to 100 scale, which matches the range in
                // the method's comment.
                return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 101);
            }
            else
            {
                return 0;
            }
        }
        else
        {
            return 0;
        }
    }

    //判断网络状态
    public static int getNetworkState(){
        // Returns NET_NONE when the service is missing, when there is no active network, or when
        // that network is unavailable or not connected or connecting.
        ConnectivityManager connectivityManager = (ConnectivityManager)UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return NET_NONE;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
            int netType = networkInfo.getType();
            // Wi-Fi returns 1. Any network type other than Wi-Fi or mobile falls through to
            // NET_NONE.
            if (netType == ConnectivityManager.TYPE_WIFI) {
                return NET_WIFI;
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                // Some mobile subtypes map to carrier-specific codes and the rest to generic
                // codes. Example: LTE returns 4, while EDGE returns 2001, which
                // getNetworkStateName turns into "2G" (2001 % 1000 + 1 = 2).
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return CUCC_NET_2G;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return CMCC_NET_2G;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return CUCC_NET_3G;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return CTCC_NET_2G;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return CTCC_NET_3G;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NET_2G;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return NET_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NET_4G;
                    default:
                        // Subtypes with no case, newer generations included, are matched by name
                        // against three 3G technology names, ignoring case; any other name returns
                        // NET_UNKNOW (-1).
                        String subtypeName = networkInfo.getSubtypeName();
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA") || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            return NET_3G;
                        } else {
                            return NET_UNKNOW;
                        }
                }
            }
        }
        return NET_NONE;
    }

    public static String getNetworkStateName()
    {
        int state = getNetworkState();
        // A carrier code (1001–3004) is named by its generation: its last digit 1 to 4 stands for
        // 2G to 5G. Only WIFI, 2G, 3G, 4G and unknown have names. Every other value, including
        // NET_NONE and NET_5G, maps to "NotReachable".
        if (state > 1000) state = state % 1000 + 1;
        return state == NET_WIFI ? "WIFI" : state == NET_2G ? "2G" : state == NET_3G ? "3G" : state == NET_4G ? "4G" : state == NET_UNKNOW ? "UnKnown" : "NotReachable";
    }

    // 模拟器检测
    public static void isEmulator(final OnGDToolCallback gdToolCallback){
        // The callback is kept in a static field and then invoked right away, so a later call
        // replaces it.
        _isEmulatorCallback = gdToolCallback;
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("function","isEmulator");
            // The EmulatorChecker result is sent as "1" for emulator and "0" otherwise.
            jsonData.put("status",EmulatorChecker.isEmulator() ? "1":"0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(_isEmulatorCallback != null){
            _isEmulatorCallback.onCallback(jsonData.toString());
        }
    }

    /**
     * 获取APP宿主的版本名称；
     *
     * @return 返回APP宿主版本名称，获取失败时返回空字符串。
     */
    public static String getVersionName() {
        String versionName = "";

        try {
            // Reads this app's own package info; when the lookup fails, the initial empty string
            // is returned.
            versionName = UnityPlayer.currentActivity.getPackageManager()
                    .getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 获取APP宿主的版本号；
     *
     * @return 返回APP宿主版本号，获取失败时返回0。
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            // From Android P, getLongVersionCode is used and the cast to int keeps only its low 32
            // bits; older versions read the int versionCode field directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                versionCode = (int) UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).getLongVersionCode();
            }else {
                versionCode = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 判断指定包名的应用程序是否已安装
     *
     * @return 返回值为1表示应用已安装，-1表示应用还没有安装。
     */
    public static int isAppInstalled(String pkgName){
        try
        {
            // getPackageInfo throws NameNotFoundException for an unknown package, and that path
            // ends at the -1 return.
            PackageInfo info = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(pkgName, 0);
            if (info != null) {
                return 1;
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 启动指定包名的应用程序
     *
     * @return 返回值为1表示应用已安装并已启动，-1表示应用还没有安装。
     */
    public static int launchApp(String pkgName){
        int isExist = isAppInstalled(pkgName);
        if(isExist == 1)
        {
            // Only starts the package's launch intent after isAppInstalled has returned 1.
            UnityPlayer.currentActivity.startActivity(UnityPlayer.currentActivity.getPackageManager().getLaunchIntentForPackage(pkgName));
        }
        return isExist;
    }

    /**
     * Installation of pkgName is checked first, but the VIEW intent carries only bundleURL, so the
     * system chooses which app handles the URL.
     */
    public static int launchAppWithURL(String pkgName,String bundleURL){
        int isExist = isAppInstalled(pkgName);
        if(isExist == 1)
        {
            Uri uri = Uri.parse(bundleURL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            UnityPlayer.currentActivity.startActivity(intent);
        }
        return isExist;
    }

    /**
     * 打开指定的地址；
     *
     * @param bundleURL 传入地址；
     */
    public static void openUrl(String bundleURL){
        // No scheme or null check is made here; whatever Uri.parse yields is passed to an
        // ACTION_VIEW intent.
        Uri uri = Uri.parse(bundleURL);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * 申请权限；
     *
     * @param permissions 以;分隔的权限列表；
     * @param callbackUnity 权限申请回调；
     */
    public static void requestPermission(final String permissions, OnGDToolCallback callbackUnity){
        // A null list returns at once and the callback is never invoked.
        if(permissions == null)
        {
            return;
        }
        try {
            // The callback is stored in a static field on the fragment class, so a second request
            // made before the first finishes replaces it.
            GDRequestPermissionsFragment.mRequestPermissionCallBack = callbackUnity;
             // Unity 回调
             if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                 // Below Android 6.0 permissions are granted at install time, so success is
                 // reported at once with an empty string.
                 GDRequestPermissionsFragment.RequestPermissionCallBackToUnity(true,"");
             }else{
                // Build.VERSION.SDK_INT >= 23 Android 6.0
                GDRequestPermissionsFragment fragmengt = GDRequestPermissionsFragment.newInstance(permissions);
                FragmentManager manager = UnityPlayer.currentActivity.getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // Container id 0 adds the fragment without a view; it only drives the permission
                // request and the callback.
                transaction.add(0, fragmengt);
                transaction.commit();
             }
        } catch (Exception e) {
            // Any exception is printed and swallowed, in which case the stored callback may never
            // be invoked.
            e.printStackTrace();
        }
    }

    /**
     * 检测是否有指定权限；
     *
     * @param permission 指定权限；
     */
    public static boolean checkPermission(String permission){
        // Below Android 6.0 install-time permissions are treated as held, so true is returned
        // without checking.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }

        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        // Asks PackageManager whether this app's own package holds the named permission.
        return PackageManager.PERMISSION_GRANTED == packageManager.checkPermission(permission, UnityPlayer.currentActivity.getPackageName());
    }

    /**
     * Lists the entries of an asset folder; on any exception it logs the error and returns null.
     */
    public static String[] GetFileList(String path)
    {
        String[] fileNames;
        try {
            fileNames = UnityPlayer.currentActivity.getAssets().list(path);
            return fileNames;
        }catch (Exception e)
        {
            Log.e("FileExists error:", e.getMessage());
            return null;
        }
    }

    /** Returns false when the copy failed. */
    public static boolean CopyAssetFilesToSDCard(String targetPath, String assetPath)
    {
        try {

            // 如果是文件，直接拷贝
            if(assetPath.contains("."))
            {
                // Takes the text after the last "/", or the whole path when there is none, since
                // lastIndexOf then returns -1 and the substring starts at 0.
                String filename = assetPath.substring(assetPath.lastIndexOf("/")+1, assetPath.length());
                File outFile = new File(targetPath + filename);
                if ( !outFile.getParentFile().exists() )
                {
                    outFile.getParentFile().mkdirs();
                }
                // createNewFile returns false for an existing file, which is then truncated and
                // overwritten by FileOutputStream.
                outFile.createNewFile();
                InputStream is = UnityPlayer.currentActivity.getAssets().open(assetPath);
                int size = is.available();
                // The buffer is sized from available(). For an empty asset it has length 0, the
                // read returns 0, the loop ends at once and an empty file is left.
                byte[] buffer = new byte[size];
                OutputStream fos = new FileOutputStream(outFile);

                int len = -1;
                while((len=is.read(buffer))>0){
                    fos.write(buffer, 0, len);
                }
                is.close();
                fos.close();
            }
            else
            {
                // 取出所有文件
                String[] fileNames = UnityPlayer.currentActivity.getAssets().list(assetPath);
                for (int i = 0; i < fileNames.length; i++) {
                    String filename = fileNames[i];

                    File outFile = new File(targetPath + filename);
                    if ( !outFile.getParentFile().exists() )
                    {
                        outFile.getParentFile().mkdirs();
                    }
                    outFile.createNewFile();
                    InputStream is = UnityPlayer.currentActivity.getAssets().open(assetPath + "/"+filename);
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    OutputStream fos = new FileOutputStream(outFile);

                    int len = -1;
                    while((len=is.read(buffer))>0){
                        fos.write(buffer, 0, len);
                    }
                    /* 关闭文件 */
                    is.close();
                    fos.close();
                }
            }
            return true;
        }catch (Exception e)
        {
            Log.e("FileExists error:", e.getMessage());
            return false;
        }
    }

    public static boolean FileExists(String inputPath, String filename)
    {
        boolean bExists = false;

        try {
            // Only the direct entries of inputPath are compared, with a case-sensitive exact match
            // against the trimmed filename.
            String[] fileNames = UnityPlayer.currentActivity.getAssets().list(inputPath);
            for (int i = 0; i < fileNames.length; i++) {
                if(fileNames[i].equals(filename.trim()))
                {
                    bExists = true;
                    break;
                }
            }

            if (!bExists)
            {
                System.out.println(filename+"文件不存在folder = "+ inputPath);
            }
        } catch (Exception e) {
            Log.e("FileExists error:", e.getMessage());
            // A listing error returns false, the same as a missing file.
            return false;
        }

        return bExists;
    }

    /**
     * Reads the whole asset into a buffer sized by available() with a single read; any failure
     * logs the error and returns null.
     */
    public static byte[] LoadFromAssets(String filename)
    {
        InputStream is = null;
        byte[] buffer = null;
        try {
            is = UnityPlayer.currentActivity.getResources().getAssets().open(filename);
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
            return buffer;

        } catch (Exception e) {
            Log.e("LoadFromAssets error:", e.getMessage());
            return null;
        }
    }

    public static void showToast(Context context,String msg){
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a one-off storage-permission prompt. Unlike the notification prompt it is not kept in
     * a static field, so repeated calls can stack dialogs.
     */
    private static void StoragePermissionAlert(){
        PermissionDialog dialog  = PermissionDialog.newInstance();

        dialog.setTitle("权限不足");
        dialog.setCancelable(false);
        dialog.setMsg("请在手机的权限设置页面打开存储权限");
        dialog.dismissListener = new PermissionDialog.DismissListener() {
            @Override
            public void onDismiss() {
            }
        };

        // Cancelling tells Unity that saveImageToGallery failed with cause PERMISSION_DENIED, sent
        // to UNITY_RECIVE_METHOD.
        dialog.cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("function","saveImageToGallery");
                    jsonData.put("cause","PERMISSION_DENIED");
                    jsonData.put("status","false");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage(UNITY_RECIVE_OBJ, UNITY_RECIVE_METHOD, jsonData.toString());
            }
        };

        dialog.show(UnityPlayer.currentActivity.getFragmentManager(), "PermissionDialog");
    }

    public static int saveImageToGallery(byte[] buffer, String fileName){
        // Passes the image bytes and name on to GDPictureUtils and returns its result code
        // unchanged.
        return GDPictureUtils.saveImageToGallery(buffer, fileName);
    }

    // 检测 obb 目录是否可读写
    public static int checkObbDirRW(){
        try {
            String obbDir = UnityPlayer.currentActivity.getObbDir().getAbsolutePath();
            String tmpPath = obbDir + File.separator + "good_tmp";
            // mkdir creates only the last path level, so this succeeds only if the parent already
            // exists.
            File idir = new File(UnityPlayer.currentActivity.getObbDir().getAbsolutePath());
            if (!idir.exists()){
                idir.mkdir();
            }
            File tmp = new File(tmpPath);
            if (tmp.exists()) {
                boolean b = tmp.delete();
                if (!b) {
                    return 0;
                }
            }
            if (!tmp.exists()) {
                boolean crResult = false;
                try {
                    crResult = tmp.createNewFile();
                    if (!crResult){
                        return 0;
                    }
                    crResult = tmp.delete();
                    if (!crResult){
                        return 0;
                    }
                    return 1;
                } catch (IOException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Same create-and-delete probe as checkObbDirRW, run in the external storage root. It tests
     * real write access rather than the declared permission.
     */
    public static int checkStoragePermission() {
        try {
            File eDir = Environment.getExternalStorageDirectory();
            // A null external storage directory counts as no access.
            if(eDir == null){
                return 0;
            }
            String sdpath = eDir.getAbsolutePath();
            String tmpPath = sdpath + File.separator + "good_tmp";
            File tmp = new File(tmpPath);
            if (tmp.exists()) {
                boolean b = tmp.delete();
                if (!b) {
                    return 0;
                }
            }
            if (!tmp.exists()) {
                boolean crResult = false;
                try {
                    crResult = tmp.createNewFile();
                    if (!crResult){
                        return 0;
                    }
                    crResult = tmp.delete();
                    if (!crResult){
                        return 0;
                    }
                    return 1;
                } catch (IOException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    // 通知权限提示框
    public static void requestNotificationAuthorization(){
        // Only one notification prompt can be open at a time: the static field stays set until
        // onDismiss clears it, and meanwhile further calls return at once.
        if(dialog != null)
        {
            return;
        }

        dialog  = PermissionDialog.newInstance();
        dialog.setTitle("权限不足");
        dialog.setCancelable(false);
        dialog.setMsg("请在手机的权限设置页面打开通知权限");
        dialog.dismissListener = new PermissionDialog.DismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field is what allows a later call to show the prompt again.
                dialog = null;
            }
        };

        // Cancelling reports {"function":"requestNotificationAuthorization","status":"false"} to
        // Unity; the confirm button opens settings instead and sends nothing.
        dialog.cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("function","requestNotificationAuthorization");
                    jsonData.put("status","false");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage(UNITY_RECIVE_OBJ, UNITY_RECIVE_METHOD, jsonData.toString());
            }
        };

        dialog.show(UnityPlayer.currentActivity.getFragmentManager(), "PermissionDialog");
    }

    /**
     * The single open notification prompt, or null; set and cleared only by
     * requestNotificationAuthorization and its dismiss listener.
     */
    private static PermissionDialog dialog = null;

    // 自定义通知框
    public static class PermissionDialog extends DialogFragment{
        private String title = "提示";
        private String msg = "权限不足，请到手机设置里开启相应权限。";

        interface DismissListener{
            void onDismiss();
        }

        /**
         * Called from onDismiss after either button or any other dismissal; the creator assigns it
         * directly.
         */
        public DismissListener dismissListener = null;
        public DialogInterface.OnClickListener cancelListener = null;

        public static PermissionDialog newInstance() {
            Bundle ext = new Bundle();
            PermissionDialog dialog = new PermissionDialog();
            dialog.setArguments(ext);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog is built on the current Unity activity, not on getActivity().
            AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
            builder.setTitle(title)
                    .setMessage(msg);
            // The confirm button opens the general system settings screen, not this app's details
            // page.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GDToolUtils.openSettings();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel is forwarded to the creator's listener when one is set; AlertDialog
                    // then dismisses the dialog, which triggers onDismiss.
                    if(cancelListener != null){
                        cancelListener.onClick(dialog,which);
                    }
                }
            });

            return builder.create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            // The base onDismiss runs first so the fragment is removed before the listener, for
            // example, clears the static dialog field.
            if (dismissListener != null)
                dismissListener.onDismiss();
        }

        public void setTitle(String title) {
            // A null argument leaves the default text in place.
            if (title != null) {
                this.title = title;
            }
        }

        public void setMsg(String msg) {
            if (msg != null) {
                this.msg = msg;
            }
        }
    }

    // 全屏加载框
    private static Dialog _loadingDialog = null;
    /**
     * Auto-hide timer for the current loading dialog; null when none is pending.
     */
    private static Timer _loadingTimer = null;
    /**
     * Duration is in seconds. Example: 3 schedules hideLoading after 3000 ms, while 0 or a
     * negative value keeps the dialog until hideLoading is called.
     */
    public static void showLoading(final int duration) {
        final Activity context = UnityPlayer.currentActivity;
        // Nothing is shown when there is no current activity or it is finishing.
        if (context != null && !context.isFinishing()) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Already on the UI thread here, so runOnUiThread inside hideLoading runs at
                    // once: the previous dialog and its timer are gone before the new one is
                    // created.
                    hideLoading();
                    // The layout and style are looked up by name in the app package at run time,
                    // so resources named gdtool_loading and gdtool_LoadingDialog must exist; a
                    // missing one yields id 0.
                    int resID = context.getResources().getIdentifier("gdtool_loading", "layout", context.getPackageName());
                    int styleId = context.getResources().getIdentifier("gdtool_LoadingDialog", "style", context.getPackageName());
                    _loadingDialog = new Dialog(context, styleId);
                    _loadingDialog.setContentView(resID);
                    // Not cancelable, so back presses cannot close it; only hideLoading or the
                    // timer can.
                    _loadingDialog.setCancelable(false);
                    _loadingDialog.show();

                    if(duration > 0) {
                        _loadingTimer = new Timer();
                        _loadingTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer's own thread; hideLoading posts the dismissal
                                // back to the UI thread.
                                hideLoading();
                            }
                        },duration * 1000);
                    }
                }
            });
        }
    }

    /**
     * Both the dialog and the timer are cleared on the UI thread, so a later showLoading starts
     * from a clean state. When the activity is missing or finishing, nothing is done.
     */
    public static void hideLoading() {
        Activity context = UnityPlayer.currentActivity;
        if (context != null && !context.isFinishing()) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run(){
                    if (_loadingDialog != null) {
                        _loadingDialog.dismiss();
                        _loadingDialog = null;
                    }

                    if(_loadingTimer != null){
                        _loadingTimer.cancel();
                        _loadingTimer = null;
                    }
                }
            });
        }
    }


    // 分享文字
    public static void shareText(String title,String text)
    {
        // The share intent is started directly, with no chooser, and carries the subject and the
        // text as plain text.
        if(UnityPlayer.currentActivity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        UnityPlayer.currentActivity.startActivity(intent);
    }

    // 分享图片
    public static void shareImage(String imageBase64,String titel,String text) {
        // The Base64 text is decoded into a Bitmap, stored in MediaStore to get a content URI, and
        // that URI is attached to a SEND intent.
        Log.d(TAG,"imageBase64:"+imageBase64);
        if ( UnityPlayer.currentActivity == null ) {
            return;
        }

        if(TextUtils.isEmpty(imageBase64)) {
            return;
        }

        try{
            byte[] temp = Base64.decode(imageBase64,Base64.DEFAULT);
            Bitmap outimage = BitmapFactory.decodeByteArray(temp, 0, temp.length);
            Uri uri;
            // From Android Q the image goes through saveImageToMediaStore; older versions use
            // insertImage, which returns the new entry's URI as a string.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                uri = saveImageToMediaStore(UnityPlayer.currentActivity,outimage);
            }else {
                uri = Uri.parse(MediaStore.Images.Media.insertImage(UnityPlayer.currentActivity.getContentResolver(), outimage, null, null));
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, titel);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            UnityPlayer.currentActivity.startActivity(intent);

        }catch(Exception e)
        {
            Log.e(TAG,e.getMessage());
            // Any failure in decoding, saving or starting the share is shown to the user as a long
            // toast.
            Toast.makeText(UnityPlayer.currentActivity,"分享图片异常:" +e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each call inserts a new PNG entry named shared_image.png under Pictures and returns its URI.
     * The URI is returned even if writing the bitmap failed.
     */
    private static Uri saveImageToMediaStore(Context context, Bitmap bitmap) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "shared_image.png");
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        try (OutputStream fos = resolver.openOutputStream(imageUri)) {
            // Quality 100 is passed, and PNG is lossless; try-with-resources closes the stream
            // after the bitmap is written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageUri;
    }


    //注册屏幕截屏监听
    public static void registerScreenShotWatcher(final OnGDToolCallback onScreenShotCallback){
        // When the storage probe fails, read and write storage permissions are requested with no
        // callback. Registration then goes ahead at once, without waiting for the user's answer.
        boolean checkSuccess = checkStoragePermission() > 0;
        if(!checkSuccess){
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE + ";" + Manifest.permission.READ_EXTERNAL_STORAGE,null);
        }

        GDScreenShotWatcher.getInstance().register(UnityPlayer.currentActivity, new OnGDToolCallback() {
            @Override
            public void onCallback(String param) {
                if(onScreenShotCallback != null){
                    // Whatever the watcher passes is dropped; the caller only learns that a
                    // screenshot happened, through an empty string.
                    onScreenShotCallback.onCallback("");
                }
            }
        });
    }

    //注销屏幕截屏监听
    public static void unregisterScreenShotWatcher(){
        // Removes the listener set up by registerScreenShotWatcher through the same singleton
        // watcher.
        GDScreenShotWatcher.getInstance().unregister();
    }

    //在 Google Play 中评分
    public static void ReviewOnGooglePlay(){
        // Passes the current activity to AppReviewHelper to rate the app on Google Play.
        AppReviewHelper.reviewAppOnGooglePlay(UnityPlayer.currentActivity);
    }

    //启动应用内评分
    public static void Review(){
        // Passes the current activity to AppReviewHelper to show the in-app review flow.
        AppReviewHelper.displayInAppReview(UnityPlayer.currentActivity);
    }
}
