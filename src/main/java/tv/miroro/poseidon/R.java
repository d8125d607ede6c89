package tv.miroro.poseidon;

public final class R {
    public static final class color {
        public static final int upsdk_black = 2131034609;
        public static final int upsdk_blue_text_007dff = 2131034610;
        public static final int upsdk_category_button_select_pressed = 2131034611;
        public static final int upsdk_category_button_select_stroke = 2131034612;
        public static final int upsdk_white = 2131034613;
    }

    public static final class string {
        public static final int app_name = 2131623977;
        public static final int connect_server_fail_prompt_toast = 2131623994;
        public static final int getting_message_fail_prompt_toast = 2131624170;
        public static final int hms_abort = 2131624215;
        public static final int hms_abort_message = 2131624216;
        public static final int hms_bindfaildlg_message = 2131624217;
        public static final int hms_cancel = 2131624218;
        public static final int hms_check_failure = 2131624219;
        public static final int hms_check_no_update = 2131624220;
        public static final int hms_checking = 2131624221;
        public static final int hms_confirm = 2131624222;
        public static final int hms_download_failure = 2131624223;
        public static final int hms_download_no_space = 2131624224;
        public static final int hms_download_retry = 2131624225;
        public static final int hms_downloading = 2131624226;
        public static final int hms_downloading_loading = 2131624227;
        public static final int hms_downloading_new = 2131624228;
        public static final int hms_game_auto_hide_notice = 2131624229;
        public static final int hms_game_floatwindow_click_fail_toast = 2131624230;
        public static final int hms_game_hide_guide_btn_cancel = 2131624231;
        public static final int hms_game_hide_guide_btn_confirm = 2131624232;
        public static final int hms_game_hide_guide_content_nosensor = 2131624233;
        public static final int hms_game_hide_guide_content_sensor = 2131624234;
        public static final int hms_game_hide_guide_noremind = 2131624235;
        public static final int hms_game_hide_guide_title = 2131624236;
        public static final int hms_game_login_notice = 2131624237;
        public static final int hms_gamebox_name = 2131624238;
        public static final int hms_install = 2131624239;
        public static final int hms_install_message = 2131624240;
        public static final int hms_push_channel = 2131624241;
        public static final int hms_retry = 2131624242;
        public static final int hms_update = 2131624243;
        public static final int hms_update_message = 2131624244;
        public static final int hms_update_message_new = 2131624245;
        public static final int hms_update_title = 2131624246;
        public static final int no_available_network_prompt_toast = 2131624485;
        public static final int third_app_dl_cancel_download_prompt_ex = 2131624862;
        public static final int third_app_dl_install_failed = 2131624863;
        public static final int third_app_dl_sure_cancel_download = 2131624864;
        public static final int upsdk_app_dl_installing = 2131624880;
        public static final int upsdk_app_download_info_new = 2131624881;
        public static final int upsdk_app_size = 2131624882;
        public static final int upsdk_app_version = 2131624883;
        public static final int upsdk_cancel = 2131624884;
        public static final int upsdk_checking_update_prompt = 2131624885;
        public static final int upsdk_choice_update = 2131624886;
        public static final int upsdk_detail = 2131624887;
        public static final int upsdk_install = 2131624888;
        public static final int upsdk_ota_app_name = 2131624889;
        public static final int upsdk_ota_cancel = 2131624890;
        public static final int upsdk_ota_force_cancel_new = 2131624891;
        public static final int upsdk_ota_notify_updatebtn = 2131624892;
        public static final int upsdk_ota_title = 2131624893;
        public static final int upsdk_update_check_no_new_version = 2131624894;
        public static final int upsdk_updating = 2131624895;
    }

    public static final class style {
        public static final int MyDialogStyle = 2131689682;
        public static final int NotificationText = 2131689683;
        public static final int NotificationTitle = 2131689684;
    }

    public static final class layout {
        public static final int hms_download_progress = 2131427417;
        public static final int hms_game_buoy_hide_guide_dialog = 2131427418;
        public static final int hms_game_buoy_hide_notice = 2131427419;
        public static final int hms_game_buoy_window_small = 2131427420;
        public static final int hms_game_top_async_login = 2131427421;
        public static final int hwpush_buttons_layout = 2131427422;
        public static final int hwpush_icons_layout = 2131427423;
        public static final int hwpush_layout2 = 2131427424;
        public static final int hwpush_layout4 = 2131427425;
        public static final int hwpush_layout7 = 2131427426;
        public static final int hwpush_layout8 = 2131427427;
        public static final int jpush_popwin_layout = 2131427485;
        public static final int jpush_webview_layout = 2131427486;
        public static final int poseidon_download_item = 2131427558;
        public static final int poseidon_msgnotification_item = 2131427559;
        public static final int upsdk_app_dl_progress_dialog = 2131427578;
        public static final int upsdk_ota_update_view = 2131427579;
    }

    public static final class id {
        public static final int action = 2131230728;
        public static final int actionbarLayoutId = 2131230746;
        public static final int appsize_textview = 2131230758;
        public static final int big_pic = 2131230772;
        public static final int cancel_imageview = 2131230794;
        public static final int content_layout = 2131230827;
        public static final int content_textview = 2131230829;
        public static final int divider = 2131230859;
        public static final int download_info_progress = 2131230860;
        public static final int fullWebView = 2131230945;
        public static final int half_hide_small_icon = 2131230953;
        public static final int hms_game_id_buoy_hide_guide_checklayout = 2131230954;
        public static final int hms_game_id_buoy_hide_guide_gif = 2131230955;
        public static final int hms_game_id_buoy_hide_guide_remind = 2131230956;
        public static final int hms_game_id_buoy_hide_guide_text = 2131230957;
        public static final int hms_game_id_buoy_hide_notice_bg = 2131230958;
        public static final int hms_game_id_buoy_hide_notice_view = 2131230959;
        public static final int hms_message_text = 2131230960;
        public static final int hms_progress_bar = 2131230961;
        public static final int hms_progress_text = 2131230962;
        public static final int icon = 2131230968;
        public static final int imgRichpushBtnBack = 2131230985;
        public static final int imgView = 2131230986;
        public static final int iv_thumb = 2131231064;
        public static final int line1 = 2131231075;
        public static final int line3 = 2131231077;
        public static final int linear_buttons = 2131231079;
        public static final int linear_icons = 2131231080;
        public static final int login_notice_view = 2131231127;
        public static final int name_layout = 2131231146;
        public static final int name_textview = 2131231147;
        public static final int pb_download = 2131231169;
        public static final int popLayoutId = 2131231186;
        public static final int pushPrograssBar = 2131231201;
        public static final int right_btn = 2131231220;
        public static final int rlRichpushTitleBar = 2131231228;
        public static final int rl_content = 2131231238;
        public static final int size_layout = 2131231305;
        public static final int small_btn = 2131231308;
        public static final int small_icon = 2131231309;
        public static final int small_window_layout = 2131231310;
        public static final int smallicon = 2131231311;
        public static final int status_bar_latest_event_content = 2131231338;
        public static final int text = 2131231355;
        public static final int third_app_dl_progress_text = 2131231372;
        public static final int third_app_dl_progressbar = 2131231373;
        public static final int third_app_warn_text = 2131231374;
        public static final int title = 2131231376;
        public static final int tittle_line = 2131231389;
        public static final int top_notice_bg = 2131231397;
        public static final int top_notice_text = 2131231398;
        public static final int tvRichpushTitle = 2131231476;
        public static final int tv_desc = 2131231521;
        public static final int tv_progress = 2131231570;
        public static final int tv_status = 2131231589;
        public static final int tv_time = 2131231595;
        public static final int tv_title = 2131231597;
        public static final int version_layout = 2131231634;
        public static final int version_textview = 2131231635;
        public static final int wvPopwin = 2131231665;
    }

    public static final class drawable {
        public static final int hms_game_buoy_hide_shape = 2131165598;
        public static final int hms_game_buoy_hide_shape_red = 2131165599;
        public static final int hms_game_buoy_icon_normal = 2131165600;
        public static final int hms_game_buoy_red_dot = 2131165601;
        public static final int hms_game_hide_float_eye_off_gray = 2131165602;
        public static final int hms_game_hide_float_top = 2131165603;
        public static final int hms_game_hide_guide = 2131165604;
        public static final int hms_game_icon = 2131165605;
        public static final int jpush_ic_richpush_actionbar_back = 2131165817;
        public static final int jpush_ic_richpush_actionbar_divider = 2131165818;
        public static final int jpush_notification_icon = 2131165819;
        public static final int jpush_richpush_btn_selector = 2131165820;
        public static final int jpush_richpush_progressbar = 2131165821;
        public static final int mz_push_notification_small_icon = 2131165827;
        public static final int poseidon_ic_launcher = 2131165997;
        public static final int poseidon_pb_bg = 2131165998;
        public static final int upsdk_btn_emphasis_normal_layer = 2131166070;
        public static final int upsdk_cancel_normal = 2131166071;
        public static final int upsdk_cancel_pressed = 2131166072;
        public static final int upsdk_third_download_bg = 2131166073;
        public static final int upsdk_update_all_button = 2131166074;
    }

    public static final class dimen {
        public static final int upsdk_dialog_content_size = 2131099993;
        public static final int upsdk_dialog_subtitle_size = 2131099994;
    }
}
