/*
 * Decides whether there is a cutout by looking up the device model in the list from
 * NotchPhoneUtils.LoadNotchConfig, with the Android P cutout check as a fallback. Notch height is
 * the status bar height, and rounded corners mirror the cutout answer.
 */
package com.lanralor.tool.notch;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.lanralor.tool.NotchPhoneUtils;
import com.lanralor.tool.notch.notchInterface.GDINotch;

import java.util.Arrays;

public class GDOtherNotch implements GDINotch
{
	@Override
	public void hasNotch(final Activity act, NotchPhoneUtils.OnCutoutListener listener) {
		boolean isHasCutout = false;
		// All others brand. Judgement.
		String cur_model = android.os.Build.MODEL;
		Log.d("GOOD321_GDToolUtils", "其他品牌判断刘海,当前手机型号为：" + cur_model);
		String[] configs = NotchPhoneUtils.LoadNotchConfig(act);
		if (configs != null) {
			// This is an exact, case-sensitive match of Build.MODEL against the entries, and a
			// null config leaves the answer false.
			isHasCutout = Arrays.asList(configs).contains(cur_model);
		}
		// A model not in the list still gets the platform check on API 28+, which then calls the
		// listener itself.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !isHasCutout) {
			new GDAndroidPNotch().hasNotch(act, listener);
		} else {
			listener.isHasCutout(isHasCutout);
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
		Log.d("GOOD321_GDToolUtils", "其他品牌未提供接口暂时无法判断");
		return false;
	}
}
