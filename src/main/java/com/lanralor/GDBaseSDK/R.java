package com.lanralor.GDBaseSDK;

public final class R {
    private R() {
    }

    public static final class style {

        private style() {
        }
        public static int AppBaseTheme = 2131951621;
        public static int AppTheme = 2131951655;
        public static int LodingDialog = 2131951818;
    }
    public static final class layout {

        private layout() {
        }
        public static int layout_progressbar = 2131558456;
    }
}
