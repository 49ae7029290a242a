/*
 * Answers cutout queries from the platform DisplayCutout available on Android P and later. Each
 * inset-based query posts a runnable to the decor view and reads the root window insets when it
 * runs, so listeners are called after the calling method has returned. getNotchHeight chains into
 * hasNotch and uses its answer to replace a zero height with the status bar height. hasRound
 * ignores insets and checks the device model against the loaded model list. isHideDisplayArea
 * first reads Huawei's setting, then falls back to the cutout's bounding rects.
 */
package com.lanralor.tool.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.lanralor.tool.GDNotchFactory;
import com.lanralor.tool.NotchPhoneUtils;
import com.lanralor.tool.notch.notchInterface.GDINotch;

import java.util.Arrays;
import java.util.List;

public class GDAndroidPNotch implements GDINotch {

    @Override
    public void getNotchHeight(Activity activity, NotchPhoneUtils.OnCutoutDetailListener listener) {
        // Posting defers the inset read until the decor view's queue runs. Insets that are still
        // null give a height of 0.
        View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @TargetApi(Build.VERSION_CODES.P)
            @Override
            public void run() {
                float notchHeight = 0;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowInsets windowInsets = decorView.getRootWindowInsets();
                    if (windowInsets != null) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout != null) {
                            // 竖屏取顶部安全距离，横屏取左侧或右侧安全距离作为刘海高度
                            if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                                notchHeight=displayCutout.getSafeInsetTop();
                            }else{
                                // Example: in landscape with left inset 0 and right inset 80, the
                                // height is 80.
                                if(displayCutout.getSafeInsetLeft() ==0)//左侧没有安全距离
                                    notchHeight=displayCutout.getSafeInsetRight();//取右侧安全距离
                                else
                                    notchHeight=displayCutout.getSafeInsetLeft();
                            }
                        }
                    }
                }
                final float finalNotchHeight = notchHeight;
                // hasNotch posts again, so the height reaches the listener one more UI-queue turn
                // later. A notch with zero safe inset, for example in landscape with both side
                // insets 0, is reported as the status bar height.
                GDAndroidPNotch.this.hasNotch(activity, new NotchPhoneUtils.OnCutoutListener() {
                    @Override
                    public void isHasCutout(boolean isHasCutout) {

                        if (finalNotchHeight == 0 && isHasCutout) {

                            listener.onCutout(NotchPhoneUtils.getStatusBarHeight(activity));
                        } else {
                            listener.onCutout(finalNotchHeight);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void hasNotch(Activity activity, NotchPhoneUtils.OnCutoutListener listener) {
        View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @TargetApi(Build.VERSION_CODES.P)
            @Override
            public void run() {
                boolean hasNotch = false;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowInsets windowInsets = decorView.getRootWindowInsets();
                    if (windowInsets != null) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout != null) {
                            //在部分情况下getBoundingRects()得到的是空数组
                            if (displayCutout.getBoundingRects() != null && displayCutout.getBoundingRects().size() > 0) {
                                // Detail listeners also get the first non-zero inset, checked in
                                // the order top, bottom, left, right. For example, top 0, bottom 0
                                // and left 90 gives 90. If every inset is 0, onCutout is skipped
                                // but the notch is still reported.
                                if (listener instanceof NotchPhoneUtils.OnCutoutDetailListener) {
                                    if (displayCutout.getSafeInsetTop() != 0) {
                                        ((NotchPhoneUtils.OnCutoutDetailListener) listener).onCutout(displayCutout.getSafeInsetTop());
                                    } else if (displayCutout.getSafeInsetBottom() != 0) {
                                        ((NotchPhoneUtils.OnCutoutDetailListener) listener).onCutout(displayCutout.getSafeInsetBottom());
                                    } else if (displayCutout.getSafeInsetLeft() != 0) {
                                        ((NotchPhoneUtils.OnCutoutDetailListener) listener).onCutout(displayCutout.getSafeInsetLeft());
                                    } else if (displayCutout.getSafeInsetRight() != 0) {
                                        ((NotchPhoneUtils.OnCutoutDetailListener) listener).onCutout(displayCutout.getSafeInsetRight());
                                    }
                                }
                                hasNotch = true;
                            }
                        }
                    }
                }
                // Reached on every run, after any onCutout call, so isHasCutout follows the
                // height.
                listener.isHasCutout(hasNotch);
            }
        });
    }

    @Override
    public void hasRound(Activity activity,NotchPhoneUtils.OnRoundScreenListener listener) {
        String Model = Build.MODEL;
        Log.d("GOOD321_GDToolUtils","其他品牌判断刘海,当前手机型号为："+Model);
        // Model matching is exact against the list entries; a missing list gives false.
        String[] data = NotchPhoneUtils.LoadNotchConfig(activity);
        boolean isHasRound = false;
        if (data != null) {
            List<String> list = Arrays.asList(data);
            isHasRound = list.contains(Model);
        }
        listener.isHasRound(isHasRound);
    }

    @Override
    public boolean isHideDisplayArea(Activity activity,NotchPhoneUtils.OnIsHideDisplayAreaListener listener) {

        // On Huawei/Honor devices with display_notch_status set to 1, the answer is reported at
        // once and no insets are read.
        if (GDNotchFactory.getInstance().isHuawei() && Settings.Secure.getInt(activity.getContentResolver(), "display_notch_status", 0) == 1) {
            if(listener!=null) {
                listener.isHideDisplayArea(true);
            }
            return true;
        }


        final View decorView=activity.getWindow().getDecorView();
        // A null decor view is reported as not hidden.
        if (decorView == null) {
            Log.e("GOOD321_GDToolUtils","decorView为空");

            if(listener!=null) {
                listener.isHideDisplayArea(false);
            }
            return true;
        }
        // All other answers are delivered later from this runnable. Every path in the method
        // returns true, so callers must rely on the listener rather than the return value.
        decorView.post(new Runnable() {
            @TargetApi(Build.VERSION_CODES.P)
            @Override
            public void run() {
                List<Rect> notchs = null;
                DisplayCutout displayCutout = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                        WindowInsets windowInsets = decorView.getRootWindowInsets();

                        // A decor view no longer attached has no insets, and so no cutout.
                        displayCutout = windowInsets == null ? null : windowInsets.getDisplayCutout();
                    }

                }
                // With no cutout, the area is reported as hidden. This also covers devices below
                // P, where displayCutout is never set.
                if(displayCutout==null){
                    Log.e("GOOD321_GDToolUtils","displayCutout为空");
                    if(listener!=null) {
                        listener.isHideDisplayArea(true);
                    }
                }
                else
                {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        notchs = displayCutout.getBoundingRects();
                    }

                    // Both branches report false; the else branch only adds logging of the rects
                    // and safe insets.
                    if (notchs == null || notchs.size() == 0) {
                        if(listener!=null) {
                            listener.isHideDisplayArea(false);
                        }
                        Log.e("GOOD321_GDToolUtils","不是刘海屏");
                    } else {
                        if(listener!=null) {
                            listener.isHideDisplayArea(false);
                        }
                        Log.e("GOOD321_GDToolUtils", "刘海屏数量:" + notchs.size());
                        for (Rect rect : notchs)
                        {
                            Log.e("GOOD321_GDToolUtils", "刘海屏区域：" + rect);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                Log.e("GOOD321_GDToolUtils", "安全区域距离屏幕左边的距离 SafeInsetLeft:" + displayCutout.getSafeInsetLeft());
                                Log.e("GOOD321_GDToolUtils", "安全区域距离屏幕右部的距离 SafeInsetRight:" + displayCutout.getSafeInsetRight());
                                Log.e("GOOD321_GDToolUtils", "安全区域距离屏幕顶部的距离 SafeInsetTop:" + displayCutout.getSafeInsetTop());
                                Log.e("GOOD321_GDToolUtils", "安全区域距离屏幕底部的距离 SafeInsetBottom:" + displayCutout.getSafeInsetBottom());
                            }
                        }
                    }
                }

            }
        });
        return true;
    }
}
