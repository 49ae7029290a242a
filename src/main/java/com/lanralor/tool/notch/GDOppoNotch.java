/*
 * Reports whether the screen has a cutout from an OEM package-manager feature flag, and falls back
 * to GDAndroidPNotch on Android P and later when the flag is absent. Rounded-corner status reuses
 * that cutout answer, the height is a fixed value, and display-area hiding is never detected.
 */
package com.lanralor.tool.notch;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.lanralor.tool.NotchPhoneUtils;
import com.lanralor.tool.notch.notchInterface.GDINotch;

public class GDOppoNotch implements GDINotch
{
	@Override
	public void hasNotch(final Activity act, NotchPhoneUtils.OnCutoutListener listener) {
		boolean hasScreen = act.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
		// On API 28+ a false flag is not final, because GDAndroidPNotch decides and answers the
		// listener instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !hasScreen) {
			new GDAndroidPNotch().hasNotch(act, listener);
		} else {
			listener.isHasCutout(hasScreen);
		}
	}

	@Override
	public void getNotchHeight(Activity act, NotchPhoneUtils.OnCutoutDetailListener listener) {
		listener.onCutout(80.0F);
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
		//oppo未提供接口暂时无法判断
		Log.d("GOOD321_GDToolUtils", "其他品牌未提供接口暂时无法判断");
		return false;
	}
}
