package de.melnorex.bretzfeld;

public final class R {

    public static final class color {
        public static int colorDefaultTint = 2131099709;
        public static int ic_launcher_1080_background = 2131099812;

        private color() {
        }
    }

    public static final class drawable {
        public static int background_big = 2131230846;
        public static int background_dashboard = 2131230847;
        public static int background_image_350x350 = 2131230848;
        public static int background_img = 2131230849;
        public static int background_launch = 2131230850;
        public static int background_splash = 2131230851;
        public static int dashbaord_kindergaerten = 2131230892;
        public static int dashbaord_kindergaerten_logo = 2131230893;
        public static int dashbaord_kindergaerten_logo_dashboard = 2131230894;
        public static int dashboard_1 = 2131230896;
        public static int dashboard_10 = 2131230897;
        public static int dashboard_11 = 2131230898;
        public static int dashboard_12 = 2131230899;
        public static int dashboard_13 = 2131230900;
        public static int dashboard_2 = 2131230902;
        public static int dashboard_3 = 2131230903;
        public static int dashboard_4 = 2131230904;
        public static int dashboard_5 = 2131230905;
        public static int dashboard_6 = 2131230906;
        public static int dashboard_7 = 2131230907;
        public static int dashboard_8 = 2131230908;
        public static int dashboard_9 = 2131230909;
        public static int dashboard_background_image = 2131230910;
        public static int dashboard_jb_1 = 2131230911;
        public static int dashboard_jb_2 = 2131230912;
        public static int dashboard_jb_3 = 2131230913;
        public static int dashboard_jb_4 = 2131230914;
        public static int dashboard_jb_5 = 2131230915;
        public static int dashboard_kindergaerten_1 = 2131230916;
        public static int dashboard_kindergaerten_2 = 2131230917;
        public static int dashboard_kindergaerten_3 = 2131230918;
        public static int dashboard_kindergaerten_4 = 2131230919;
        public static int ic_icon_push = 2131230988;
        public static int logo = 2131231066;
        public static int logo_jb = 2131231068;

        private drawable() {
        }
    }

    public static final class integer {
        public static int splash_milli_sec_duration = 2131427401;

        private integer() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131558435;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_1080 = 2131755009;
        public static int ic_launcher_1080_foreground = 2131755010;
        public static int ic_launcher_1080_round = 2131755011;
        public static int ic_launcher_round = 2131755013;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int dashboard_modules = 2131886081;
        public static int dashboard_modules_layout = 2131886082;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131951714;
        public static int base_url = 2131951718;
        public static int default_Tint_Color = 2131951806;
        public static int default_latitude = 2131951807;
        public static int default_longitude = 2131951808;
        public static int detailsScreenPinZoom = 2131951821;
        public static int gcm_defaultSenderId = 2131953361;
        public static int google_api_key = 2131953364;
        public static int google_app_id = 2131953365;
        public static int google_crash_reporting_api_key = 2131953366;
        public static int google_storage_bucket = 2131953368;
        public static int homepage_url = 2131953376;
        public static int news_details_top_teaser_text_hide = 2131953537;
        public static int project_id = 2131953581;
        public static int wetter_date_module_top_in_dashboard_hide_flag = 2131953714;
        public static int wetter_module_top_in_dashboard_hide_flag = 2131953715;

        private string() {
        }
    }

    public static final class style {
        public static int ActionModeStyle = 2132017152;
        public static int ActionModeTitleTextStyle = 2132017153;
        public static int AndroidImageSlider_Indicator = 2132017156;
        public static int AppSearchView = 2132017166;
        public static int AppTheme = 2132017167;
        public static int DialogActivityTheme = 2132017449;
        public static int DialogTheme = 2132017450;
        public static int GeneralDialogButtonsStyle = 2132017451;
        public static int GeneralDialogStyle = 2132017452;
        public static int MyDatePickerDialogTheme = 2132017479;
        public static int MyDatePickerStyle = 2132017480;
        public static int PopupMenuStyle = 2132017495;
        public static int SCBSwitch = 2132017513;
        public static int SplashTheme = 2132017576;
        public static int TextLabel = 2132017702;
        public static int Theme_Bretzfeld = 2132017726;
        public static int ToolbarTheme = 2132017925;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132148224;
        public static int data_extraction_rules = 2132148225;

        private xml() {
        }
    }

    private R() {
    }
}
