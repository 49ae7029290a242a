/*
 * Static entry points for screen-cutout queries. Most of them ask GDNotchFactory for the device's
 * brand implementation and pass the caller's listener straight through, so results come back
 * through listeners rather than return values. Some implementations report synchronously; the
 * platform one reports only after posting to the decor view. Helpers set short-edge cutout layout,
 * read the status bar height, and load a comma-separated list of device models. That list is read
 * from a file under the app's external files directory, falling back to a bundled asset.
 */
package com.lanralor.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.lanralor.tool.notch.GDAndroidPNotch;
import com.lanralor.tool.notch.notchInterface.GDINotch;

import java.io.File;
import java.io.FileInputStream;

public class NotchPhoneUtils {

    private static final String TAG = "GOOD_UnityAndroidTool";
    /**
     * Name of the model-list file, looked up both in the external directory and in assets.
     */
    private static final String NOTCH_CONFIG = "NotchScreenPhoneList.txt";
    /**
     * Subdirectory passed to getExternalFilesDir when looking for the model-list file.
     */
    private static final String PRIST_PATH = "http_res/data/SDKConfig/";

    /**
     * 手机是否是刘海屏
     */
    public interface OnCutoutListener {
        /**
         * Called with the answer, either before the query method returns or later from the UI
         * queue, depending on the brand implementation.
         */
        void isHasCutout(boolean isHasCutout);
    }

    /**
     * 刘海高度
     */
    public interface OnCutoutDetailListener extends OnCutoutListener {
        /**
         * Receives a cutout size as a float; the platform implementation passes safe-inset values
         * here.
         */
        void onCutout(float h);
    }

    /**
     * 是否隐藏了显示区域（华为手机设置中可开启隐藏显示区域）
     */
    public interface OnIsHideDisplayAreaListener {
        void isHideDisplayArea(boolean isOpen);
    }

    /**
     * 判断手机是否是圆角屏
     */
    public interface OnRoundScreenListener {
        void isHasRound(boolean isHasRound);
    }

    /**
     * A null listener makes the call do nothing, because no result could be delivered.
     */
    public static void hasNotch(Activity activity,OnCutoutListener listener) {
        if (listener == null) {
            return;
        }
        // Each query builds a new implementation; none of them keeps state between calls.
        GDINotch iNotch = GDNotchFactory.getInstance().getBrandNotch();
        iNotch.hasNotch(activity,listener);

    }

    /**
     * 获取刘海屏的高度
     *
     * @param activity activity
     * @param listener 获取
     */
    public static void getNotchScreenHeight(Activity activity,OnCutoutDetailListener listener) {
        if (listener == null) {
            return;
        }
        GDINotch iNotch = GDNotchFactory.getInstance().getBrandNotch();
        iNotch.getNotchHeight(activity,listener);

    }

    /**
     * 是否是圆角屏
     *
     * @param activity activity
     * @param listener listener
     */
    public static void hasRoundScreen(Activity activity, OnRoundScreenListener listener) {
        if (listener == null) {
            return;
        }
        GDINotch iNotch = GDNotchFactory.getInstance().getBrandNotch();
        iNotch.hasRound(activity,listener);
    }


    // 是否隐藏了显示区域
    // display_notch_status：1 隐藏，0 展示
    public static void IsHideDisplayArea(Activity activity,OnIsHideDisplayAreaListener listener) {
        // On P and later the platform implementation, which also reads Huawei's setting, reports
        // through the listener itself. Before P the brand's return value is forwarded here, so
        // the listener must be non-null on that path.
        GDINotch iNotch = GDNotchFactory.getInstance().getBrandNotch();
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.P){
            new GDAndroidPNotch().isHideDisplayArea(activity,listener);
        }
        else{
            boolean isHide = iNotch.isHideDisplayArea(activity,listener);
            listener.isHideDisplayArea(isHide);
        }

    }

    /**
     * 系统全屏
     *
     * @param activity activity
     */
    public static void setFullScreen(final Activity activity) {
        // Before Android P this does nothing. The window attributes are changed on the UI thread,
        // and short-edges mode lets content extend into the cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    activity.getWindow().setAttributes(lp);
                }
            });

        }
    }

    /**
     * 获取状态栏高度
     *
     * @param activity activity
     */
    public static int getStatusBarHeight(Context activity) {
        int statusBarHeight = 0;
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means not found,
        // and the height then stays 0.
        @SuppressLint("InternalInsetResource") int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * 读取刘海屏配置文件内容
     * @param context context
     * @return 返回配置文件内容
     */
    public static String[] LoadNotchConfig(Context context)
    {
        try {
            // The external file takes priority; the bundled asset is read only when that returns
            // null.
            String sConfig = ReadExternalFiles(context, PRIST_PATH, NOTCH_CONFIG);
            if (sConfig == null) {
                Log.d(TAG, "开始读取streamAsset下的配置文件：");
                byte[] buffer = GDToolUtils.LoadFromAssets(NOTCH_CONFIG);
                if (buffer == null) {
                    Log.d(TAG, "streamAsset下找不到配置文件：");
                    return null;
                }
                sConfig = new String(buffer, "UTF-8");
            }

            Log.d(TAG, "当前刘海配置文件：" + sConfig);
            // Entries are not trimmed, so "A, B" yields "A" and " B", and exact model matching
            // would miss " B".
            return sConfig.split(",");
        }
        catch (Exception e)
        {
            Log.e(TAG,"加载刘海屏配置文件失败："+e.getMessage());
        }
        return null;
    }

    /**
     * 读取prist下的配置文件
     * @param filePath 文件路径
     * @param fileName 文件名
     * @return 返回配置文件内容
     */
    private static String ReadExternalFiles(Context context, String filePath, String fileName)
    {
        try
        {
            File extend = null;
            // The result is the app's external files directory for this subdirectory with the file
            // name appended. Any exception, including a missing directory, ends in the catch and
            // returns null.
            String sPath = context.getExternalFilesDir(filePath).getAbsolutePath();
            if (sPath == null)
                return null;
            sPath += "/" + fileName;
            Log.d(TAG, "当前配置文件的路径1：" + sPath);
            extend = new File(sPath);
            if (!extend.exists())
            {
                Log.d(TAG, "当前配置文件不存在：" + sPath);
                return null;
            }
            // The buffer is sized to the file's length and decoded as UTF-8.
            byte[] buffer = new byte[(int)extend.length()];
            FileInputStream fis = new FileInputStream(extend);
            fis.read(buffer);
            fis.close();
            return new String(buffer, "UTF-8");
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG,"读取prist刘海屏配置失败，当前配置文件的路径："+e.getMessage());
        }
        return null;
    }
}
