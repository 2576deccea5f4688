package me.relex.photodraweeview;

public final class R {

    public static final class attr {
        public static int actualImageResource = 2130968618;
        public static int actualImageScaleType = 2130968619;
        public static int actualImageUri = 2130968620;
        public static int alpha = 2130968629;
        public static int backgroundImage = 2130968662;
        public static int fadeDuration = 2130969071;
        public static int failureImage = 2130969072;
        public static int failureImageScaleType = 2130969073;
        public static int font = 2130969116;
        public static int fontProviderAuthority = 2130969118;
        public static int fontProviderCerts = 2130969119;
        public static int fontProviderFetchStrategy = 2130969120;
        public static int fontProviderFetchTimeout = 2130969121;
        public static int fontProviderPackage = 2130969122;
        public static int fontProviderQuery = 2130969123;
        public static int fontProviderSystemFontFamily = 2130969124;
        public static int fontStyle = 2130969125;
        public static int fontVariationSettings = 2130969126;
        public static int fontWeight = 2130969127;
        public static int nestedScrollViewStyle = 2130969493;
        public static int overlayImage = 2130969507;
        public static int placeholderImage = 2130969539;
        public static int placeholderImageScaleType = 2130969540;
        public static int pressedStateOverlayImage = 2130969554;
        public static int progressBarAutoRotateInterval = 2130969556;
        public static int progressBarImage = 2130969557;
        public static int progressBarImageScaleType = 2130969558;
        public static int queryPatterns = 2130969566;
        public static int retryImage = 2130969582;
        public static int retryImageScaleType = 2130969583;
        public static int roundAsCircle = 2130969588;
        public static int roundBottomEnd = 2130969589;
        public static int roundBottomLeft = 2130969590;
        public static int roundBottomRight = 2130969591;
        public static int roundBottomStart = 2130969592;
        public static int roundTopEnd = 2130969594;
        public static int roundTopLeft = 2130969595;
        public static int roundTopRight = 2130969596;
        public static int roundTopStart = 2130969597;
        public static int roundWithOverlayColor = 2130969598;
        public static int roundedCornerRadius = 2130969599;
        public static int roundingBorderColor = 2130969600;
        public static int roundingBorderPadding = 2130969601;
        public static int roundingBorderWidth = 2130969602;
        public static int shortcutMatchRequired = 2130969685;
        public static int ttcIndex = 2130969959;
        public static int viewAspectRatio = 2130969984;

        private attr() {
        }
    }

    public static final class color {
        public static int androidx_core_ripple_material_light = 2131099675;
        public static int androidx_core_secondary_text_default_material_light = 2131099676;
        public static int notification_action_color_filter = 2131100470;
        public static int notification_icon_bg_color = 2131100471;
        public static int ripple_material_light = 2131100484;
        public static int secondary_text_default_material_light = 2131100486;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165288;
        public static int compat_button_inset_vertical_material = 2131165289;
        public static int compat_button_padding_horizontal_material = 2131165290;
        public static int compat_button_padding_vertical_material = 2131165291;
        public static int compat_control_corner_material = 2131165292;
        public static int compat_notification_large_icon_max_height = 2131165293;
        public static int compat_notification_large_icon_max_width = 2131165294;
        public static int notification_action_icon_size = 2131166008;
        public static int notification_action_text_size = 2131166009;
        public static int notification_big_circle_margin = 2131166010;
        public static int notification_content_margin_start = 2131166011;
        public static int notification_large_icon_height = 2131166012;
        public static int notification_large_icon_width = 2131166013;
        public static int notification_main_column_padding_top = 2131166014;
        public static int notification_media_narrow_margin = 2131166015;
        public static int notification_right_icon_size = 2131166016;
        public static int notification_right_side_padding_top = 2131166017;
        public static int notification_small_icon_background_padding = 2131166018;
        public static int notification_small_icon_size_as_large = 2131166019;
        public static int notification_subtext_size = 2131166020;
        public static int notification_top_pad = 2131166021;
        public static int notification_top_pad_large_text = 2131166022;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131231130;
        public static int notification_bg = 2131231131;
        public static int notification_bg_low = 2131231132;
        public static int notification_bg_low_normal = 2131231133;
        public static int notification_bg_low_pressed = 2131231134;
        public static int notification_bg_normal = 2131231135;
        public static int notification_bg_normal_pressed = 2131231136;
        public static int notification_icon_background = 2131231137;
        public static int notification_template_icon_bg = 2131231139;
        public static int notification_template_icon_low_bg = 2131231140;
        public static int notification_tile_bg = 2131231141;
        public static int notify_panel_notification_icon_bg = 2131231142;

        private drawable() {
        }
    }

    public static final class id {
        public static int accessibility_action_clickable_span = 2131361935;
        public static int accessibility_custom_action_0 = 2131361936;
        public static int accessibility_custom_action_1 = 2131361937;
        public static int accessibility_custom_action_10 = 2131361938;
        public static int accessibility_custom_action_11 = 2131361939;
        public static int accessibility_custom_action_12 = 2131361940;
        public static int accessibility_custom_action_13 = 2131361941;
        public static int accessibility_custom_action_14 = 2131361942;
        public static int accessibility_custom_action_15 = 2131361943;
        public static int accessibility_custom_action_16 = 2131361944;
        public static int accessibility_custom_action_17 = 2131361945;
        public static int accessibility_custom_action_18 = 2131361946;
        public static int accessibility_custom_action_19 = 2131361947;
        public static int accessibility_custom_action_2 = 2131361948;
        public static int accessibility_custom_action_20 = 2131361949;
        public static int accessibility_custom_action_21 = 2131361950;
        public static int accessibility_custom_action_22 = 2131361951;
        public static int accessibility_custom_action_23 = 2131361952;
        public static int accessibility_custom_action_24 = 2131361953;
        public static int accessibility_custom_action_25 = 2131361954;
        public static int accessibility_custom_action_26 = 2131361955;
        public static int accessibility_custom_action_27 = 2131361956;
        public static int accessibility_custom_action_28 = 2131361957;
        public static int accessibility_custom_action_29 = 2131361958;
        public static int accessibility_custom_action_3 = 2131361959;
        public static int accessibility_custom_action_30 = 2131361960;
        public static int accessibility_custom_action_31 = 2131361961;
        public static int accessibility_custom_action_4 = 2131361962;
        public static int accessibility_custom_action_5 = 2131361963;
        public static int accessibility_custom_action_6 = 2131361964;
        public static int accessibility_custom_action_7 = 2131361965;
        public static int accessibility_custom_action_8 = 2131361966;
        public static int accessibility_custom_action_9 = 2131361967;
        public static int action_container = 2131361979;
        public static int action_divider = 2131361981;
        public static int action_image = 2131361982;
        public static int action_text = 2131361988;
        public static int actions = 2131361989;
        public static int async = 2131362007;
        public static int blocking = 2131362019;
        public static int center = 2131362156;
        public static int centerCrop = 2131362157;
        public static int centerInside = 2131362158;
        public static int chronometer = 2131362178;
        public static int dialog_button = 2131362449;
        public static int fitBottomStart = 2131362694;
        public static int fitCenter = 2131362695;
        public static int fitEnd = 2131362696;
        public static int fitStart = 2131362697;
        public static int fitXY = 2131362699;
        public static int focusCrop = 2131362705;
        public static int forever = 2131362708;
        public static int icon = 2131363049;
        public static int icon_group = 2131363050;
        public static int info = 2131363060;
        public static int italic = 2131363077;
        public static int line1 = 2131363091;
        public static int line3 = 2131363092;
        public static int none = 2131363376;
        public static int normal = 2131363377;
        public static int notification_background = 2131363448;
        public static int notification_main_column = 2131363449;
        public static int notification_main_column_container = 2131363450;
        public static int right_icon = 2131363721;
        public static int right_side = 2131363722;
        public static int tag_accessibility_actions = 2131363953;
        public static int tag_accessibility_clickable_spans = 2131363954;
        public static int tag_accessibility_heading = 2131363955;
        public static int tag_accessibility_pane_title = 2131363956;
        public static int tag_on_apply_window_listener = 2131363957;
        public static int tag_on_receive_content_listener = 2131363958;
        public static int tag_on_receive_content_mime_types = 2131363959;
        public static int tag_screen_reader_focusable = 2131363960;
        public static int tag_state_description = 2131363961;
        public static int tag_transition_group = 2131363962;
        public static int tag_unhandled_key_event_manager = 2131363963;
        public static int tag_unhandled_key_listeners = 2131363964;
        public static int tag_window_insets_animation_callback = 2131363965;
        public static int text = 2131363968;
        public static int text2 = 2131363969;
        public static int time = 2131363986;
        public static int title = 2131363987;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131427402;

        private integer() {
        }
    }

    public static final class layout {
        public static int custom_dialog = 2131558465;
        public static int notification_action = 2131558620;
        public static int notification_action_tombstone = 2131558621;
        public static int notification_template_custom_big = 2131558629;
        public static int notification_template_icon_group = 2131558630;
        public static int notification_template_part_chronometer = 2131558634;
        public static int notification_template_part_time = 2131558635;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131953637;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2132017625;
        public static int TextAppearance_Compat_Notification_Info = 2132017626;
        public static int TextAppearance_Compat_Notification_Line2 = 2132017628;
        public static int TextAppearance_Compat_Notification_Time = 2132017631;
        public static int TextAppearance_Compat_Notification_Title = 2132017633;
        public static int Widget_Compat_NotificationActionContainer = 2132017999;
        public static int Widget_Compat_NotificationActionText = 2132018000;

        private style() {
        }
    }

    public static final class styleable {
        public static int Capability_queryPatterns;
        public static int Capability_shortcutMatchRequired = 1;
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int FontFamilyFont_android_font;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFetchStrategy = 2;
        public static int FontFamily_fontProviderFetchTimeout = 3;
        public static int FontFamily_fontProviderPackage = 4;
        public static int FontFamily_fontProviderQuery = 5;
        public static int FontFamily_fontProviderSystemFontFamily = 6;
        public static int GenericDraweeHierarchy_actualImageScaleType;
        public static int GenericDraweeHierarchy_backgroundImage = 1;
        public static int GenericDraweeHierarchy_fadeDuration = 2;
        public static int GenericDraweeHierarchy_failureImage = 3;
        public static int GenericDraweeHierarchy_failureImageScaleType = 4;
        public static int GenericDraweeHierarchy_overlayImage = 5;
        public static int GenericDraweeHierarchy_placeholderImage = 6;
        public static int GenericDraweeHierarchy_placeholderImageScaleType = 7;
        public static int GenericDraweeHierarchy_pressedStateOverlayImage = 8;
        public static int GenericDraweeHierarchy_progressBarAutoRotateInterval = 9;
        public static int GenericDraweeHierarchy_progressBarImage = 10;
        public static int GenericDraweeHierarchy_progressBarImageScaleType = 11;
        public static int GenericDraweeHierarchy_retryImage = 12;
        public static int GenericDraweeHierarchy_retryImageScaleType = 13;
        public static int GenericDraweeHierarchy_roundAsCircle = 14;
        public static int GenericDraweeHierarchy_roundBottomEnd = 15;
        public static int GenericDraweeHierarchy_roundBottomLeft = 16;
        public static int GenericDraweeHierarchy_roundBottomRight = 17;
        public static int GenericDraweeHierarchy_roundBottomStart = 18;
        public static int GenericDraweeHierarchy_roundTopEnd = 19;
        public static int GenericDraweeHierarchy_roundTopLeft = 20;
        public static int GenericDraweeHierarchy_roundTopRight = 21;
        public static int GenericDraweeHierarchy_roundTopStart = 22;
        public static int GenericDraweeHierarchy_roundWithOverlayColor = 23;
        public static int GenericDraweeHierarchy_roundedCornerRadius = 24;
        public static int GenericDraweeHierarchy_roundingBorderColor = 25;
        public static int GenericDraweeHierarchy_roundingBorderPadding = 26;
        public static int GenericDraweeHierarchy_roundingBorderWidth = 27;
        public static int GenericDraweeHierarchy_viewAspectRatio = 28;
        public static int GradientColorItem_android_color;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int SimpleDraweeView_actualImageResource;
        public static int SimpleDraweeView_actualImageUri = 1;
        public static int SimpleDraweeView_backgroundImage = 2;
        public static int SimpleDraweeView_fadeDuration = 3;
        public static int SimpleDraweeView_failureImage = 4;
        public static int SimpleDraweeView_failureImageScaleType = 5;
        public static int SimpleDraweeView_overlayImage = 6;
        public static int SimpleDraweeView_placeholderImage = 7;
        public static int SimpleDraweeView_placeholderImageScaleType = 8;
        public static int SimpleDraweeView_pressedStateOverlayImage = 9;
        public static int SimpleDraweeView_progressBarAutoRotateInterval = 10;
        public static int SimpleDraweeView_progressBarImage = 11;
        public static int SimpleDraweeView_progressBarImageScaleType = 12;
        public static int SimpleDraweeView_retryImage = 13;
        public static int SimpleDraweeView_retryImageScaleType = 14;
        public static int SimpleDraweeView_roundAsCircle = 15;
        public static int SimpleDraweeView_roundBottomEnd = 16;
        public static int SimpleDraweeView_roundBottomLeft = 17;
        public static int SimpleDraweeView_roundBottomRight = 18;
        public static int SimpleDraweeView_roundBottomStart = 19;
        public static int SimpleDraweeView_roundTopEnd = 20;
        public static int SimpleDraweeView_roundTopLeft = 21;
        public static int SimpleDraweeView_roundTopRight = 22;
        public static int SimpleDraweeView_roundTopStart = 23;
        public static int SimpleDraweeView_roundWithOverlayColor = 24;
        public static int SimpleDraweeView_roundedCornerRadius = 25;
        public static int SimpleDraweeView_roundingBorderColor = 26;
        public static int SimpleDraweeView_roundingBorderPadding = 27;
        public static int SimpleDraweeView_roundingBorderWidth = 28;
        public static int SimpleDraweeView_viewAspectRatio = 29;
        public static int[] Capability = {R.attr.queryPatterns, R.attr.shortcutMatchRequired};
        // last entry is the lStar attribute of the app namespace
        public static int[] ColorStateListItem = {android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar, R.attr.alpha, 2130969225};
        public static int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery, R.attr.fontProviderSystemFontFamily};
        public static int[] FontFamilyFont = {android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
        public static int[] GenericDraweeHierarchy = {R.attr.actualImageScaleType, R.attr.backgroundImage, R.attr.fadeDuration, R.attr.failureImage, R.attr.failureImageScaleType, R.attr.overlayImage, R.attr.placeholderImage, R.attr.placeholderImageScaleType, R.attr.pressedStateOverlayImage, R.attr.progressBarAutoRotateInterval, R.attr.progressBarImage, R.attr.progressBarImageScaleType, R.attr.retryImage, R.attr.retryImageScaleType, R.attr.roundAsCircle, R.attr.roundBottomEnd, R.attr.roundBottomLeft, R.attr.roundBottomRight, R.attr.roundBottomStart, R.attr.roundTopEnd, R.attr.roundTopLeft, R.attr.roundTopRight, R.attr.roundTopStart, R.attr.roundWithOverlayColor, R.attr.roundedCornerRadius, R.attr.roundingBorderColor, R.attr.roundingBorderPadding, R.attr.roundingBorderWidth, R.attr.viewAspectRatio};
        public static int[] GradientColor = {android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type, android.R.attr.centerX, android.R.attr.centerY, android.R.attr.gradientRadius, android.R.attr.tileMode, android.R.attr.centerColor, android.R.attr.startX, android.R.attr.startY, android.R.attr.endX, android.R.attr.endY};
        public static int[] GradientColorItem = {android.R.attr.color, android.R.attr.offset};
        public static int[] SimpleDraweeView = {R.attr.actualImageResource, R.attr.actualImageUri, R.attr.backgroundImage, R.attr.fadeDuration, R.attr.failureImage, R.attr.failureImageScaleType, R.attr.overlayImage, R.attr.placeholderImage, R.attr.placeholderImageScaleType, R.attr.pressedStateOverlayImage, R.attr.progressBarAutoRotateInterval, R.attr.progressBarImage, R.attr.progressBarImageScaleType, R.attr.retryImage, R.attr.retryImageScaleType, R.attr.roundAsCircle, R.attr.roundBottomEnd, R.attr.roundBottomLeft, R.attr.roundBottomRight, R.attr.roundBottomStart, R.attr.roundTopEnd, R.attr.roundTopLeft, R.attr.roundTopRight, R.attr.roundTopStart, R.attr.roundWithOverlayColor, R.attr.roundedCornerRadius, R.attr.roundingBorderColor, R.attr.roundingBorderPadding, R.attr.roundingBorderWidth, R.attr.viewAspectRatio};

        private styleable() {
        }
    }

    private R() {
    }
}
