package com.dorratia.sdk;

public final class R {
    private R() {
    }

    public static final class color {

        private color() {
        }

        public static int ht_black = 2131034185;

        public static int ht_blue = 2131034186;

        public static int ht_white = 2131034187;

        public static int tm = 2131034234;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int ht_back = 2131165333;

        public static int loading_dialog_bg = 2131165360;

        public static int private_ys_bg_shape = 2131165373;

        public static int private_ys_shape = 2131165374;
    }

    public static final class id {

        private id() {
        }

        public static int ht_bt_agree = 2131230943;

        public static int ht_bt_exit = 2131230944;

        public static int ht_tv_content = 2131230945;

        public static int htsd_cdk_splash = 2131230960;

        public static int iv_back = 2131231103;

        public static int tv_text = 2131231287;

        public static int webview = 2131231306;
    }

    public static final class layout {

        private layout() {
        }

        public static int activity_ht_agreement = 2131427356;

        public static int activity_ht_webview = 2131427357;

        public static int dialog_ht_agreement = 2131427359;

        public static int dialog_loading = 2131427360;
    }

    public static final class string {

        private string() {
        }

        public static int app_name = 2131689505;

        public static int bugly_app_id = 2131689506;

        public static int ht_privacy_agree = 2131689508;

        public static int ht_privacy_agree_not = 2131689509;

        public static int ht_privacy_privacy = 2131689510;

        public static int ht_privacy_tip = 2131689511;

        public static int ht_privacy_title = 2131689512;

        public static int ht_privacy_user = 2131689513;

        public static int identifier_hiad_str_2 = 2131689661;

        public static int identifier_hiad_str_3 = 2131689662;
    }
}
