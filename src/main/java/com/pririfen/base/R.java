package com.pririfen.base;

public final class R {

    public static final class drawable {
        public static final int logo = 2130838165;
        public static final int logo_bg = 2130838167;
    }

    public static final class id {
        public static final int image = 2131558577;
    }

    public static final class layout {
        public static final int dialog_logo = 2130903102;
    }

    public static final class string {
        public static final int Confirm = 2131297620;
        public static final int InstallNew = 2131297618;
        public static final int Update = 2131297619;
        public static final int app_name = 2131297214;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361839;
        public static final int AppTheme = 2131361854;
        public static final int WebviewDialog = 2131361855;
    }
}
