/*
 * Queries vendor display features through reflection on android.util.FtFeature.isFeatureSupport,
 * passing VIVO_NOTCH or VIVO_ROUND as the flag. Any reflection failure is logged and treated as
 * false, and the finally block still answers the listener. The cutout check falls back to
 * GDAndroidPNotch on Android P and later, but the rounded-corner check has no such fallback.
 */
package com.lanralor.tool.notch;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanralor.tool.NotchPhoneUtils;
import com.lanralor.tool.notch.notchInterface.GDINotch;

import java.lang.reflect.Method;

public class GDVivoNotch implements GDINotch
{
	private static final int VIVO_NOTCH = 0x00000020;//是否有刘海
	private static final int VIVO_ROUND = 0x00000008;//是否有圆角
	
	@Override
	public void hasNotch(final Activity act, NotchPhoneUtils.OnCutoutListener listener) {
		boolean ret = false;
		try {
			ClassLoader cl = act.getClassLoader();
			Class ftFeature = cl.loadClass("android.util.FtFeature");
			Method get = ftFeature.getMethod("isFeatureSupport", int.class);
			// The result is unboxed to boolean, so a null or non-Boolean return throws and lands
			// in the generic Exception branch.
			ret = (boolean) get.invoke(ftFeature, VIVO_NOTCH);
		} catch (ClassNotFoundException e) {
			Log.e("GOOD321_GDToolUtils", "hasNotchAtVivo ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("GOOD321_GDToolUtils", "hasNotchAtVivo NoSuchMethodException");
		} catch (Exception e) {
			Log.e("GOOD321_GDToolUtils", "hasNotchAtVivo Exception");
		} finally {
			// This runs after success or after any caught failure, so every path reaches the
			// listener, either directly or through GDAndroidPNotch.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !ret) {
				new GDAndroidPNotch().hasNotch(act, listener);
			} else {
				listener.isHasCutout(ret);
			}
		}
	}

	@Override
	public void getNotchHeight(Activity act, NotchPhoneUtils.OnCutoutDetailListener listener) {
		DisplayMetrics metrics = act.getResources().getDisplayMetrics();
		final float density = metrics.density;
		// Scales 32 by the display density, so a density of 3.0 gives 96.
		listener.onCutout(32*density);
	}

	@Override
	public void hasRound(Activity act, NotchPhoneUtils.OnRoundScreenListener listener) {
		boolean ret = false;
		try {
			ClassLoader cl = act.getClassLoader();
			Class ftFeature = cl.loadClass("android.util.FtFeature");
			Method get = ftFeature.getMethod("isFeatureSupport", int.class);
			ret = (boolean) get.invoke(ftFeature, VIVO_ROUND);
		} catch (ClassNotFoundException e) {
			Log.e("GOOD321_GDToolUtils", "hasNotchAtVivo ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("GOOD321_GDToolUtils", "hasNotchAtVivo NoSuchMethodException");
		} catch (Exception e) {
			Log.e("GOOD321_GDToolUtils", "hasNotchAtVivo Exception");
		} finally {
			// Reports false when FtFeature or its method cannot be found.
			listener.isHasRound(ret);
		}
	}
	
	@Override
	public boolean isHideDisplayArea(Activity act, NotchPhoneUtils.OnIsHideDisplayAreaListener listener) {
		//Vivo未提供接口暂时无法判断
		Log.d("GOOD321_GDToolUtils", "其他品牌未提供接口暂时无法判断");
		return false;
	}
}
