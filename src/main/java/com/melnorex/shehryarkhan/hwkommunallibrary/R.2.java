package com.melnorex.shehryarkhan.hwkommunallibrary;

public final class R {

    public static final class id {
        private id() {}

        public static int vereins_details_btn_padding_textView=2131364025;

        public static int vereins_details_buttons_linearLayout=2131364026;

        public static int vereins_details_category_recyclerView=2131364027;

        public static int vereins_details_contact_btn_relativeLayout=2131364028;

        public static int vereins_details_contact_btn_textView=2131364029;

        public static int vereins_details_contact_icon_imageView=2131364030;

        public static int vereins_details_coordinator_layout=2131364031;

        public static int vereins_details_curve_view=2131364032;

        public static int vereins_details_email_btn_linearLayout=2131364033;

        public static int vereins_details_email_btn_textView=2131364034;

        public static int vereins_details_email_icon_imageView=2131364035;

        public static int vereins_details_email_linearLayout=2131364036;

        public static int vereins_details_email_textView=2131364037;

        public static int vereins_details_email_text_icon_imageView=2131364038;

        public static int vereins_details_fax_icon_imageView=2131364039;

        public static int vereins_details_fax_linearLayout=2131364040;

        public static int vereins_details_fax_textView=2131364041;

        public static int vereins_details_location_icon_imageView=2131364042;

        public static int vereins_details_location_linearLayout=2131364043;

        public static int vereins_details_location_textView=2131364044;

        public static int vereins_details_main_recycler_view_relativeView=2131364045;

        public static int vereins_details_main_relativeLayout=2131364046;

        public static int vereins_details_map=2131364047;

        public static int vereins_details_map_buttons_border1_textView=2131364048;

        public static int vereins_details_map_buttons_border2_textView=2131364049;

        public static int vereins_details_map_buttons_linearLayout=2131364050;

        public static int vereins_details_map_curveView=2131364051;

        public static int vereins_details_map_find_me_button_imageView=2131364052;

        public static int vereins_details_map_full_button_imageView=2131364053;

        public static int vereins_details_map_main_relativeLayout=2131364054;

        public static int vereins_details_map_transparent_view=2131364055;

        public static int vereins_details_map_type_button_imageView=2131364056;

        public static int vereins_details_nestedScrollView=2131364057;

        public static int vereins_details_owner_linearLayout=2131364058;

        public static int vereins_details_owner_textView=2131364059;

        public static int vereins_details_owner_text_icon_imageView=2131364060;

        public static int vereins_details_phone_btn_linearLayout=2131364061;

        public static int vereins_details_phone_btn_textView=2131364062;

        public static int vereins_details_phone_icon_imageView=2131364063;

        public static int vereins_details_phone_linearLayout=2131364064;

        public static int vereins_details_phone_textView=2131364065;

        public static int vereins_details_phone_text_icon_imageView=2131364066;

        public static int vereins_details_title_textView=2131364067;

        public static int vereins_details_toolbar=2131364068;

        public static int vereins_details_webView=2131364069;

        public static int vereins_details_webView_relativeLayout=2131364070;

        public static int vereins_details_webView_title_textView=2131364071;

        public static int vereins_details_web_btn_linearLayout=2131364072;

        public static int vereins_details_web_btn_textView=2131364073;

        public static int vereins_details_web_icon_imageView=2131364074;

        public static int vereins_details_web_linearLayout=2131364075;

        public static int vereins_details_web_textView=2131364076;

        public static int vereins_details_web_text_icon_imageView=2131364077;

        public static int vereins_filter_active_mode_cancel_button=2131364078;

        public static int vereins_filter_active_mode_relativeLayout=2131364079;

        public static int vereins_filter_active_mode_title_textView=2131364080;

        public static int vereins_filter_border_textView1=2131364081;

        public static int vereins_filter_border_textView2=2131364082;

        public static int vereins_filter_border_textView3=2131364083;

        public static int vereins_filter_coordinator_layout=2131364084;

        public static int vereins_filter_list_view_title_textView=2131364085;

        public static int vereins_filter_recyclerView=2131364086;

        public static int vereins_filter_recycler_view_footer_textView=2131364087;

        public static int vereins_filter_searchView=2131364088;

        public static int vereins_filter_search_view_title_textView=2131364089;

        public static int vereins_filter_toolbar=2131364090;

        public static int vereins_item_category_recyclerView=2131364091;

        public static int vereins_item_distance_imageView=2131364092;

        public static int vereins_item_distance_linearLayout=2131364093;

        public static int vereins_item_distance_textView=2131364094;

        public static int vereins_item_location_linearLayout=2131364095;

        public static int vereins_item_location_textView=2131364096;

        public static int vereins_item_main_relativeLayout=2131364097;

        public static int vereins_item_main_top_constraintLayout=2131364098;

        public static int vereins_item_map_pin_imageView=2131364099;

        public static int vereins_item_title_textView=2131364100;

        public static int vereins_items_linear_layout_recycler=2131364101;

        public static int vereins_main_no_data_item_textView=2131364102;

        public static int vereins_main_top_coordinator_layout=2131364103;

        public static int vereins_major_LinearLayout=2131364104;

        public static int vereins_map=2131364105;

        public static int vereins_map_buttons_border1_textView=2131364106;

        public static int vereins_map_buttons_border2_textView=2131364107;

        public static int vereins_map_buttons_linearLayout=2131364108;

        public static int vereins_map_curveView=2131364109;

        public static int vereins_map_find_me_button_imageView=2131364110;

        public static int vereins_map_full_button_imageView=2131364111;

        public static int vereins_map_main_relativeLayout=2131364112;

        public static int vereins_map_transparent_view=2131364113;

        public static int vereins_map_type_button_imageView=2131364114;

        public static int vereins_nestedScrollView=2131364115;

        public static int vereins_swipeContainer=2131364116;

        public static int vereins_toolbar=2131364117;

        public static int vereins_toolbar_finish_textView=2131364118;

        public static int vereins_toolbar_reset_textView=2131364119;

        public static int vereins_toolbar_search_imageView=2131364120;

        public static int vereins_toolbar_title_textView=2131364121;

        public static int view1=2131364123;

        public static int view5=2131364124;

        public static int viewVertical=2131364125;

        public static int weather_RecyclerView=2131364134;

        public static int weather_appBarLayout=2131364135;

        public static int weather_details_background_imageView=2131364136;

        public static int weather_details_background_image_constraintLayout=2131364137;

        public static int weather_details_cells_top_relativeLayout=2131364138;

        public static int weather_details_cloud_border_textView=2131364139;

        public static int weather_details_cloud_imageView=2131364140;

        public static int weather_details_cloud_linearLayout=2131364141;

        public static int weather_details_cloud_textView=2131364142;

        public static int weather_details_cloud_value_textView=2131364143;

        public static int weather_details_coordinator_layout=2131364144;

        public static int weather_details_curve_view=2131364145;

        public static int weather_details_high_temp_border_textView=2131364146;

        public static int weather_details_high_temp_imageView=2131364147;

        public static int weather_details_high_temp_linearLayout=2131364148;

        public static int weather_details_high_temp_textView=2131364149;

        public static int weather_details_high_temp_value_textView=2131364150;

        public static int weather_details_humidity_border_textView=2131364151;

        public static int weather_details_humidity_imageView=2131364152;

        public static int weather_details_humidity_linearLayout=2131364153;

        public static int weather_details_humidity_textView=2131364154;

        public static int weather_details_humidity_value_textView=2131364155;

        public static int weather_details_icon_textView=2131364156;

        public static int weather_details_low_temp_border_textView=2131364157;

        public static int weather_details_low_temp_imageView=2131364158;

        public static int weather_details_low_temp_linearLayout=2131364159;

        public static int weather_details_low_temp_textView=2131364160;

        public static int weather_details_low_temp_value_textView=2131364161;

        public static int weather_details_nestedScroll=2131364162;

        public static int weather_details_pressure_border_textView=2131364163;

        public static int weather_details_pressure_imageView=2131364164;

        public static int weather_details_pressure_linearLayout=2131364165;

        public static int weather_details_pressure_textView=2131364166;

        public static int weather_details_pressure_value_textView=2131364167;

        public static int weather_details_rain_border_textView=2131364168;

        public static int weather_details_rain_imageView=2131364169;

        public static int weather_details_rain_linearLayout=2131364170;

        public static int weather_details_rain_textView=2131364171;

        public static int weather_details_rain_value_textView=2131364172;

        public static int weather_details_snow_border_textView=2131364173;

        public static int weather_details_snow_imageView=2131364174;

        public static int weather_details_snow_linearLayout=2131364175;

        public static int weather_details_snow_textView=2131364176;

        public static int weather_details_snow_value_textView=2131364177;

        public static int weather_details_sunrise_border_textView=2131364178;

        public static int weather_details_sunrise_imageView=2131364179;

        public static int weather_details_sunrise_linearLayout=2131364180;

        public static int weather_details_sunrise_textView=2131364181;

        public static int weather_details_sunrise_value_textView=2131364182;

        public static int weather_details_sunset_border_textView=2131364183;

        public static int weather_details_sunset_imageView=2131364184;

        public static int weather_details_sunset_linearLayout=2131364185;

        public static int weather_details_sunset_textView=2131364186;

        public static int weather_details_sunset_value_textView=2131364187;

        public static int weather_details_toolbar=2131364188;

        public static int weather_details_top_curveView=2131364189;

        public static int weather_details_top_details_center_linearLayout=2131364190;

        public static int weather_details_top_details_relativeLayout=2131364191;

        public static int weather_details_top_details_textView=2131364192;

        public static int weather_details_top_imageView=2131364193;

        public static int weather_details_top_image_relativeLayout=2131364194;

        public static int weather_details_top_main_relativeLayout=2131364195;

        public static int weather_details_top_temp_textView=2131364196;

        public static int weather_details_wind_border_textView=2131364197;

        public static int weather_details_wind_imageView=2131364198;

        public static int weather_details_wind_linearLayout=2131364199;

        public static int weather_details_wind_stock_border_textView=2131364200;

        public static int weather_details_wind_stock_imageView=2131364201;

        public static int weather_details_wind_stock_linearLayout=2131364202;

        public static int weather_details_wind_stock_textView=2131364203;

        public static int weather_details_wind_stock_value_textView=2131364204;

        public static int weather_details_wind_textView=2131364205;

        public static int weather_details_wind_value_textView=2131364206;

        public static int weather_item_day_main_linearLayout=2131364207;

        public static int weather_item_details_textView=2131364208;

        public static int weather_item_divider_textView=2131364209;

        public static int weather_item_high_temp_imageView=2131364210;

        public static int weather_item_high_temp_linearLayout=2131364211;

        public static int weather_item_high_temp_textView=2131364212;

        public static int weather_item_humidity_temp_imageView=2131364213;

        public static int weather_item_humidity_temp_linearLayout=2131364214;

        public static int weather_item_humidity_temp_textView=2131364215;

        public static int weather_item_icon_textView=2131364216;

        public static int weather_item_icons_linearLayout=2131364217;

        public static int weather_item_low_temp_imageView=2131364218;

        public static int weather_item_low_temp_linearLayout=2131364219;

        public static int weather_item_low_temp_textView=2131364220;

        public static int weather_item_main_relativeLayout=2131364221;

        public static int weather_item_main_top_constraintLayout=2131364222;

        public static int weather_item_temp_textView=2131364223;

        public static int weather_item_title_textView=2131364224;

        public static int weather_main_coordinatorLayout=2131364225;

        public static int weather_swipeContainer=2131364226;

        public static int weather_toolbar=2131364227;
    }

    public static final class integer {
        private integer() {}

        public static int defaultLatitude=2131427335;

        public static int defaultLongitude=2131427336;

        public static int slide_up_down_anima=2131427400;

        public static int splash_milli_sec_duration=2131427401;
    }

    public static final class layout {
        private layout() {}

        public static int abfall_custom_calendar_main_activity=2131558428;

        public static int abfall_export_appointment_activity=2131558429;

        public static int abfall_filter_activity=2131558430;

        public static int abfall_filter_item=2131558431;

        public static int abfall_item=2131558432;

        public static int abfall_main_activity=2131558433;

        public static int abfall_single_item_details_activity=2131558434;

        public static int activity_main_library=2131558436;

        public static int alphabet_main_activity=2131558437;

        public static int bavarian_circumstances_main_activity=2131558441;

        public static int bookmark_item=2131558442;

        public static int bookmark_main_activity=2131558443;

        public static int bottom_footer_line_separation=2131558444;

        public static int calendar_filter_activity=2131558447;

        public static int calendar_filter_item=2131558448;

        public static int calendar_item=2131558449;

        public static int calendar_main_activity=2131558450;

        public static int calendar_single_item_details_activity=2131558451;

        public static int calendar_slider_full_screen_activity=2131558452;

        public static int choose_dialog_fragment=2131558453;

        public static int circumstances_bavaria_details_main_activity=2131558454;

        public static int circumstances_bavaria_filter_main_activity=2131558455;

        public static int circumstances_bavaria_main_item=2131558456;

        public static int circumstances_details_inner_item=2131558457;

        public static int circumstances_details_main_activity=2131558458;

        public static int circumstances_filter_main_activity=2131558459;

        public static int circumstances_main_activity=2131558460;

        public static int circumstances_main_item=2131558461;

        public static int circumstances_main_section_item=2131558462;

        public static int citizen_title_item=2131558463;

        public static int contact_person_item=2131558464;

        public static int dashboard_content_child_item_layout=2131558466;

        public static int dashboard_content_child_top_item_layout=2131558467;

        public static int dashboard_item=2131558468;

        public static int dashboard_item_layout=2131558469;

        public static int dashboard_sub_module_content_child_item=2131558470;

        public static int dashboard_sub_module_content_header=2131558471;

        public static int dashboard_sub_module_main_activity=2131558472;

        public static int dashboard_sub_module_main_item=2131558473;

        public static int dashboard_sub_module_themen_item=2131558474;

        public static int dashboard_sub_text_module_main_activity=2131558475;

        public static int dashboard_themen_color_item=2131558476;

        public static int dashboard_themen_scale_fill_item=2131558477;

        public static int data_recycler_item=2131558478;

        public static int daten_privacy_main_activity=2131558479;

        public static int daten_privacy_microsite_activity=2131558480;

        public static int default_info_window_single=2131558481;

        public static int dialog_activity=2131558497;

        public static int dialog_edit_text_custom=2131558498;

        public static int employee_contact_add_item=2131558499;

        public static int employee_details_button_items=2131558500;

        public static int employee_details_main_activity=2131558501;

        public static int employee_info_label_items=2131558502;

        public static int employee_role_items=2131558503;

        public static int employee_speaking_items=2131558504;

        public static int employee_title_details_item=2131558505;

        public static int employee_top_image_item=2131558506;

        public static int employees_bavaria_details_main_activity=2131558507;

        public static int employees_bavaria_filter_main_activity=2131558508;

        public static int employees_bavaria_info_label_items=2131558509;

        public static int employees_bavaria_main_activity=2131558510;

        public static int firmen_filter_activity=2131558511;

        public static int firmen_item=2131558512;

        public static int firmen_single_item_details_activity=2131558513;

        public static int firmenliste_main_activity=2131558514;

        public static int footer_textview=2131558515;

        public static int formula_bavaria_child_item=2131558516;

        public static int formula_bavaria_contract_main_activity=2131558517;

        public static int formula_bavaria_filter_main_activity=2131558518;

        public static int formula_bavaria_main_activity=2131558519;

        public static int formula_child_item=2131558520;

        public static int formula_filter_main_activity=2131558521;

        public static int formula_item=2131558522;

        public static int formula_main_activity=2131558523;

        public static int formula_service_item=2131558524;

        public static int gastronomie_filter_activity=2131558525;

        public static int gastronomie_item=2131558526;

        public static int gastronomie_main_activity=2131558527;

        public static int gastronomie_single_item_details_activity=2131558528;

        public static int geo_map_i_filter_activity=2131558529;

        public static int geo_map_i_main_activity=2131558530;

        public static int geo_map_i_single_item_details_activity=2131558531;

        public static int geo_map_i_slider_full_screen_activity=2131558532;

        public static int geo_map_ii_filter_activity=2131558533;

        public static int geo_map_ii_main_activity=2131558534;

        public static int geo_map_ii_single_item_details_activity=2131558535;

        public static int geo_map_ii_slider_full_screen_activity=2131558536;

        public static int gep_map_ii_custom_color_marker=2131558537;

        public static int homepage_main_activity=2131558538;

        public static int homepage_menu_custom_dialog=2131558539;

        public static int image_viewer=2131558540;

        public static int image_viewer_overlay=2131558541;

        public static int loading_custom_dialog=2131558545;

        public static int loading_layout=2131558546;

        public static int login_main_activity=2131558547;

        public static int maengelmeldungs_add_image_item=2131558553;

        public static int maengelmeldungs_image_item=2131558554;

        public static int maengelmeldungs_main_activity=2131558555;

        public static int map_type_custom_dialog=2131558556;

        public static int marker_info_window_no_image=2131558557;

        public static int marker_info_window_with_image=2131558558;

        public static int marker_load_info_window=2131558559;

        public static int mitarbeiter_details_activity=2131558574;

        public static int mitarbeiter_filter_main_activity=2131558575;

        public static int mitarbeiter_item=2131558576;

        public static int mitarbeiter_main_activity=2131558577;

        public static int mitarbeiter_section_item=2131558578;

        public static int news_category_item=2131558611;

        public static int news_filter_activity=2131558612;

        public static int news_filter_item=2131558613;

        public static int news_item=2131558614;

        public static int news_main_activity=2131558615;

        public static int news_single_item_details_activity=2131558616;

        public static int notdienste_item=2131558617;

        public static int notdienste_main_activity=2131558618;

        public static int notdienste_single_item_details_activity=2131558619;

        public static int notification_settings_item=2131558624;

        public static int notification_version_two_child_recycler_view=2131558636;

        public static int notification_version_two_parent_recycler_view=2131558637;

        public static int organisation_bavaria_children_addresses_item=2131558638;

        public static int organisation_bavaria_details_addressed_item=2131558639;

        public static int organisation_bavaria_details_item_top_header=2131558640;

        public static int organisation_bavaria_details_main_activity=2131558641;

        public static int organisation_bavaria_main_activity=2131558642;

        public static int organisation_bavaria_parent_addresses_item=2131558643;

        public static int organisation_details_item_address=2131558644;

        public static int organisation_details_item_expand=2131558645;

        public static int organisation_details_item_postal_address=2131558646;

        public static int organisation_details_item_top_header=2131558647;

        public static int organisation_details_main_activity=2131558648;

        public static int organisation_details_service_item=2131558649;

        public static int organisation_employees_bavaria_item=2131558650;

        public static int organisation_main_activity=2131558651;

        public static int organisation_service_item=2131558652;

        public static int organisation_tree_child_item_layout_end=2131558653;

        public static int organisation_tree_child_item_layout_middle=2131558654;

        public static int organisation_tree_grand_child_item_layout_end=2131558655;

        public static int organisation_tree_grand_child_item_layout_start=2131558656;

        public static int organisation_tree_parent_item_layout=2131558657;

        public static int organisation_tree_root_item_layout=2131558658;

        public static int process_bavaria_child_item=2131558659;

        public static int process_bavaria_filter_main_activity=2131558660;

        public static int process_bavaria_main_activity=2131558661;

        public static int process_filter_main_activity=2131558662;

        public static int process_main_activity=2131558663;

        public static int process_tsa_main_activity=2131558664;

        public static int service_alphabet_item=2131558670;

        public static int service_bavaria_filter_main_activity=2131558671;

        public static int service_details_item_expand=2131558672;

        public static int service_details_item_top_header=2131558673;

        public static int service_details_main_activity=2131558674;

        public static int service_details_title_header_item=2131558675;

        public static int service_filter_main_activity=2131558676;

        public static int services_bavaria_details_documents_item=2131558677;

        public static int services_bavaria_details_legal_basis_item=2131558678;

        public static int services_bavaria_details_main_activity=2131558679;

        public static int services_bavaria_details_organisation_address_item=2131558680;

        public static int services_bavaria_details_process_item=2131558681;

        public static int services_bavaria_details_supplementary_forms_item=2131558682;

        public static int services_bavaria_main_activity=2131558683;

        public static int services_item=2131558684;

        public static int services_main_activity=2131558685;

        public static int settings_activity=2131558686;

        public static int settings_fragment=2131558687;

        public static int settings_item=2131558688;

        public static int settings_microsite_accessibility_main_activity=2131558689;

        public static int settings_microsite_privacy_list_main_activity=2131558690;

        public static int settings_push_news_activity=2131558691;

        public static int settings_push_veranstaltung_activity=2131558692;

        public static int settings_section_item=2131558693;

        public static int single_cluster_marker_view_circle=2131558694;

        public static int slider_full_screen_activity=2131558695;

        public static int test_news_activity=2131558699;

        public static int vereins_filter_activity=2131558700;

        public static int vereins_item=2131558701;

        public static int vereins_main_activity=2131558702;

        public static int vereins_single_item_details_activity=2131558703;

        public static int weather_details_activity=2131558704;

        public static int weather_item=2131558705;

        public static int weather_main_activity=2131558706;

        public static int web_view_test_main_activity=2131558707;
    }
}
