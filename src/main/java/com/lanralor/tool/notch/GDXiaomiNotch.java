/*
 * Reads cutout presence from a system property and display-area hiding from a global setting, with
 * the Android P cutout check as a fallback. Rounded corners mirror the cutout answer.
 */
package com.lanralor.tool.notch;

import android.app.Activity;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.lanralor.tool.NotchPhoneUtils;
import com.lanralor.tool.notch.notchInterface.GDINotch;

public class GDXiaomiNotch implements GDINotch
{
	@Override
	public void hasNotch(final Activity act, NotchPhoneUtils.OnCutoutListener listener) {
		// A missing property reads as the default 0, so only a value of exactly 1 counts as a
		// cutout.
		boolean ret = SystemProperties.getInt("ro.miui.notch", 0) == 1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !ret) {
			new GDAndroidPNotch().hasNotch(act, listener);
		} else {
			listener.isHasCutout(ret);
		}
	}

	@Override
	public void getNotchHeight(Activity act, NotchPhoneUtils.OnCutoutDetailListener listener) {
		listener.onCutout(NotchPhoneUtils.getStatusBarHeight(act));
	}
	
	@Override
	public void hasRound(Activity act, final NotchPhoneUtils.OnRoundScreenListener listener) {
		hasNotch(act, new NotchPhoneUtils.OnCutoutListener() {
			@Override
			public void isHasCutout(boolean isHasCutout) {
				listener.isHasRound(isHasCutout);
			}
		});
	}
	
	@Override
	public boolean isHideDisplayArea(Activity act, NotchPhoneUtils.OnIsHideDisplayAreaListener listener) {
		// The setting defaults to 0 when absent, and the result is returned directly without using
		// the listener.
		boolean isHide = Settings.Global.getInt(act.getContentResolver(), "force_black", 0) == 1;
		Log.d("GOOD321_GDToolUtils", "小米获取系统是否隐藏显示区域:" + isHide);
		return isHide;
	}
}
