/*
 * Picks the cutout-handling implementation for the current device from the build's manufacturer,
 * brand and SDK level. Tests run in a fixed order: Xiaomi first, then Huawei/Honor, Oppo and
 * Vivo/BBK. Devices matching none of these get the platform implementation on Android P and later,
 * or a generic one before P. The factory itself is a lazily created singleton, but each
 * getBrandNotch call returns a fresh implementation object.
 */
package com.lanralor.tool;

import android.os.Build;

import com.lanralor.tool.notch.GDAndroidPNotch;
import com.lanralor.tool.notch.GDHuaweiNotch;
import com.lanralor.tool.notch.GDOppoNotch;
import com.lanralor.tool.notch.GDOtherNotch;
import com.lanralor.tool.notch.GDVivoNotch;
import com.lanralor.tool.notch.GDXiaomiNotch;
import com.lanralor.tool.notch.notchInterface.GDINotch;

public class GDNotchFactory {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static GDNotchFactory mInstance;
    public static GDNotchFactory getInstance(){
        if(mInstance == null){
            mInstance = new GDNotchFactory();
        }
        return mInstance;
    }

    private boolean isXiaomi(){
        // Xiaomi is matched on Build.MANUFACTURER, while every other brand test reads Build.BRAND.
        return Build.MANUFACTURER.toLowerCase().contains("xiaomi");
    }

    private boolean isVivo(){
        return Build.BRAND.toLowerCase().contains("vivo") || Build.BRAND.toLowerCase().contains("bbk");
    }

    private boolean isOppo(){
        return Build.BRAND.toLowerCase().contains("oppo");
    }

    public boolean isHuawei(){
        // Public because the platform implementation calls it to decide whether to read Huawei's
        // hide-display-area setting.
        return Build.BRAND.toLowerCase().contains("huawei") || Build.BRAND.toLowerCase().contains("honor");
    }

    /**
     * The first matching test wins, so a build whose values match two brands gets the earlier one
     * in this order.
     */
    public GDINotch getBrandNotch(){
        if(isXiaomi()){
            return new GDXiaomiNotch();
        }
        if(isHuawei()){
            return new GDHuaweiNotch();
        }
        if(isOppo()){
            return new GDOppoNotch();
        }
        if(isVivo()){
            return new GDVivoNotch();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new GDAndroidPNotch();
        }else{
            return new GDOtherNotch();
        }
    }
}
