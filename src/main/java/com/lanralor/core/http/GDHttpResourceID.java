/*
 * Looks up resource ids by name at runtime in the host app's package, using the Resources and
 * package name captured by init. The nested style and layout classes fill their fields in static
 * initializers, which run once on first access. init must therefore come first; otherwise
 * getResources() returns null and class initialization fails. Ids resolved this way stay fixed
 * even if init is called again.
 */
package com.lanralor.core.http;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

public class GDHttpResourceID {
    //用于构建资源数据
    private static String mPackageName;
    private static Resources mResources;

    public static final class style {
        public static int AppTheme = 0;
        public static int AppBaseTheme = 0;
        public static int LodingDialog = 0;

        static {
            // getIdentifier returns 0 when no resource has that name and type, so a missing style
            // leaves its field at 0.
            AppTheme = getResources().getIdentifier("AppTheme", "style", getPackageName());
            AppBaseTheme = getResources().getIdentifier("AppBaseTheme", "style", getPackageName());
            LodingDialog = getResources().getIdentifier("LodingDialog", "style", getPackageName());
        }
    }

    public static final class layout {
        public static int layout_progressbar = 0;

        static {
            layout_progressbar = getResources().getIdentifier("layout_progressbar", "layout", getPackageName());
        }
    }

    public static final class attr {
    }

    /**
     * Finds the class <package>.R by reflection, then its nested class named styleable, and
     * returns the value of the static field named strStyleName. It returns null if the class or
     * field is absent, or if reading the field fails.
     */
    public static Object GetStyleable(String strStyleName) {
        try {
            Class rClass = Class.forName(getPackageName() + ".R");
            for (Class nested : rClass.getDeclaredClasses())
                if (nested.getSimpleName().equals("styleable"))
                    for (Field element : nested
                            .getDeclaredFields()) {
                        if (element.getName().equals(strStyleName)) {
                            try {
                                return element.get(null);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getPackageName() {
        return mPackageName;
    }

    public static Resources getResources() {
        return mResources;
    }

    public static void init(Context context) {
        // Each call overwrites both values, but ids already resolved by the nested classes keep
        // their first values.
        mResources = context.getResources();
        mPackageName = context.getPackageName();
    }
}
