/*
 * Contract that each device family implements to answer cutout queries. Three methods answer later
 * through NotchPhoneUtils listener types, while isHideDisplayArea both returns a boolean and takes
 * a listener, so a caller can use either way of getting the result.
 */
package com.lanralor.tool.notch.notchInterface;

import android.app.Activity;

import com.lanralor.tool.NotchPhoneUtils;

/**
 * One brand's way of reading the screen's notch, rounded corners and hidden display area.
 */
public interface GDINotch {
    void hasNotch(Activity activity, NotchPhoneUtils.OnCutoutListener listener);

    void getNotchHeight(Activity activity, NotchPhoneUtils.OnCutoutDetailListener listener);

    void hasRound(Activity activity, NotchPhoneUtils.OnRoundScreenListener listener);

    boolean isHideDisplayArea(Activity activity, NotchPhoneUtils.OnIsHideDisplayAreaListener listener);
}
