/*
 * Reads Huawei's cutout information by reflection on the vendor class
 * com.huawei.android.util.HwNotchSizeUtil, loaded through the activity's class loader. Height and
 * notch presence are reported from finally blocks, so the listener is called even when the class
 * or method is missing. On Android P and later, a negative vendor answer is checked again with the
 * platform implementation, which reports asynchronously. Rounded-screen status reuses the notch
 * answer. The hide-display-area flag comes from the display_notch_status secure setting.
 */
package com.lanralor.tool.notch;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.lanralor.tool.NotchPhoneUtils;
import com.lanralor.tool.notch.notchInterface.GDINotch;

import java.lang.reflect.Method;

public class GDHuaweiNotch implements GDINotch {
    @Override
    public void getNotchHeight(Activity activity,NotchPhoneUtils.OnCutoutDetailListener listener) {

        // The default {0, 0} means a failed lookup reports 0.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // Passing the class as the receiver works because invoke ignores the receiver for
            // static methods.
            ret =(int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("GOOD321_GDToolUtils", "getNotchSizeAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("GOOD321_GDToolUtils", "getNotchSizeAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("GOOD321_GDToolUtils", "getNotchSizeAtHuawei Exception");
        } finally {
            // The listener gets the second element of the vendor array.
            listener.onCutout(ret[1]);
        }

    }

    @Override
    public void hasNotch(Activity activity, NotchPhoneUtils.OnCutoutListener listener) {

        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The boxed Boolean result is unboxed into ret.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("GOOD321_GDToolUtils", "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("GOOD321_GDToolUtils", "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("GOOD321_GDToolUtils", "hasNotchAtHuawei Exception");
        } finally {
            // Only a false vendor answer on P or later is handed to the platform check, which
            // reports after a post; every other case reports synchronously.
            if(android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.P&&!ret){
                // 未检测到刘海时再走一遍 android 9 的判断
                GDAndroidPNotch gdAndroidPNotch=new GDAndroidPNotch();
                gdAndroidPNotch.hasNotch(activity,listener);
            }else{
                listener.isHasCutout(ret);
            }
        }
    }

    @Override
    public void hasRound(Activity activity,final NotchPhoneUtils.OnRoundScreenListener listener) {
        // A rounded screen is taken to be the same as having a notch, so hasNotch's fallback
        // applies here too.
        hasNotch(activity,new NotchPhoneUtils.OnCutoutListener() {
            @Override
            public void isHasCutout(boolean isHasCutout) {
                listener.isHasRound(isHasCutout);
            }
        });
    }

    @Override
    public boolean isHideDisplayArea(Activity activity,NotchPhoneUtils.OnIsHideDisplayAreaListener listener) {
        try {
            // Only a value of 1 counts as hidden; any other value, a missing setting (default 0)
            // or an exception gives false. The listener is not called here, so the caller forwards
            // the result.
            int result = Settings.Secure.getInt(activity.getContentResolver(), "display_notch_status", 0);
            Log.d("GOOD321_GDToolUtils","华为获取系统是否隐藏显示区域:"+result);
            if (result == 1)
            {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e("GOOD321_GDToolUtils","hasNotchAtHuawei Exception:"+e);

        } catch (Throwable e) {
        }
        return false;
    }
}
