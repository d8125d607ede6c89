package com.caldavik.android.phone.bridge;

public final class R {

    public static final class color
    {
        public static final int AU_COLOR7 = 2131034112;
        public static final int back_button_color = 2131034146;
        public static final int title_text_color = 2131034586;
    }

    public static final class dimen
    {
        public static final int AU_DIVIDER_SPACE1 = 2131099648;
        public static final int AU_HEIGHT4 = 2131099649;
        public static final int AU_SPACE12 = 2131099650;
        public static final int AU_SPACE3 = 2131099651;
        public static final int AU_TEXT_SIZE4 = 2131099652;
        public static final int back_button_text_size = 2131099728;
    }

    public static final class id
    {
        public static final int button = 2131230790;
        public static final int content = 2131230825;
        public static final int divider = 2131230859;
        public static final int webView = 2131231651;
    }

    public static final class layout
    {
        public static final int bridge_container = 2131427362;
    }

    public static final class string
    {
        public static final int app_name = 2131623977;
        public static final int back_button_text = 2131623981;
    }

    public static final class style
    {
        public static final int fullscreen = 2131689998;
    }
}
