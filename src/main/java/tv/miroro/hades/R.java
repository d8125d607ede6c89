package tv.miroro.hades;

public final class R {
    public static final class anim {

        public static final int hades_sharedialog_enter = 0x7f01001a;
        public static final int hades_sharedialog_exit = 0x7f01001b;
    }

    public static final class color {

        public static final int cancel_n = 0x7f05003a;

        public static final int cancel_p = 0x7f05003b;

        public static final int hades_default_placeholder_bg = 0x7f0500bc;
    }

    public static final class dimen {
        public static final int hades_margin_h = 0x7f0600b2;
        public static final int hades_page_share_dlg_edit_height = 0x7f0600b3;
        public static final int hades_page_share_dlg_margin_h = 0x7f0600b4;
        public static final int hades_page_share_dlg_spac_h = 0x7f0600b5;
        public static final int hades_page_share_dlg_spac_v = 0x7f0600b6;
        public static final int hades_qr_code_layout_height = 0x7f0600b7;
    }

    public static final class drawable {

        public static final int hades_bg_go_to_share = 0x7f070153;

        public static final int hades_bg_grey_rectangle = 0x7f070154;

        public static final int hades_bg_share_dialog = 0x7f070155;

        public static final int hades_bg_share_image_dlg = 0x7f070156;

        public static final int hades_cancel = 0x7f070157;

        public static final int hades_cancel_button_background = 0x7f070158;

        public static final int hades_check_green_round = 0x7f070159;

        public static final int hades_checkbox_green_round_checked = 0x7f07015a;

        public static final int hades_checkbox_green_round_normal = 0x7f07015b;

        public static final int hades_dlg_share_edit_page = 0x7f07015c;

        public static final int hades_icon_share_logo = 0x7f07015d;

        public static final int hades_logo_miroro = 0x7f07015e;

        public static final int hades_logo_copy = 0x7f07015f;

        public static final int hades_logo_copy_n = 0x7f070160;

        public static final int hades_logo_copy_p = 0x7f070161;

        public static final int hades_logo_qq_n = 0x7f070162;

        public static final int hades_logo_qq_p = 0x7f070163;

        public static final int hades_logo_qzone_n = 0x7f070164;

        public static final int hades_logo_qzone_p = 0x7f070165;

        public static final int hades_logo_screen_capture = 0x7f070166;

        public static final int hades_logo_screen_capture_n = 0x7f070167;

        public static final int hades_logo_screen_capture_p = 0x7f070168;

        public static final int hades_logo_sinaweibo_n = 0x7f070169;

        public static final int hades_logo_sinaweibo_p = 0x7f07016a;

        public static final int hades_logo_wechat_n = 0x7f07016b;

        public static final int hades_logo_wechat_p = 0x7f07016c;

        public static final int hades_logo_wechatmoments_n = 0x7f07016d;

        public static final int hades_logo_wechatmoments_p = 0x7f07016e;

        public static final int hades_popwind_bg = 0x7f07016f;

        public static final int hades_share_button_background = 0x7f070170;

        public static final int hades_share_miroro_n = 0x7f070171;

        public static final int hades_share_miroro_normal = 0x7f070172;

        public static final int hades_share_miroro_p = 0x7f070173;

        public static final int hades_share_menban = 0x7f070174;

        public static final int icon_hades_image_share_close = 0x7f0701a9;

        public static final int icon_hades_image_share_close_n = 0x7f0701aa;

        public static final int icon_hades_image_share_close_p = 0x7f0701ab;

        public static final int ssdk_oks_classic_alipay = 0x7f070331;

        public static final int ssdk_oks_classic_alipaymoments = 0x7f070332;

        public static final int ssdk_oks_classic_bluetooth = 0x7f070333;

        public static final int ssdk_oks_classic_check_checked = 0x7f070334;

        public static final int ssdk_oks_classic_check_default = 0x7f070335;

        public static final int ssdk_oks_classic_dingding = 0x7f070336;

        public static final int ssdk_oks_classic_douban = 0x7f070337;

        public static final int ssdk_oks_classic_dropbox = 0x7f070338;

        public static final int ssdk_oks_classic_email = 0x7f070339;

        public static final int ssdk_oks_classic_evernote = 0x7f07033a;

        public static final int ssdk_oks_classic_facebook = 0x7f07033b;

        public static final int ssdk_oks_classic_facebookmessenger = 0x7f07033c;

        public static final int ssdk_oks_classic_flickr = 0x7f07033d;

        public static final int ssdk_oks_classic_foursquare = 0x7f07033e;

        public static final int ssdk_oks_classic_googleplus = 0x7f07033f;

        public static final int ssdk_oks_classic_instagram = 0x7f070340;

        public static final int ssdk_oks_classic_instapaper = 0x7f070341;

        public static final int ssdk_oks_classic_kaixin = 0x7f070342;

        public static final int ssdk_oks_classic_kakaostory = 0x7f070343;

        public static final int ssdk_oks_classic_kakaotalk = 0x7f070344;

        public static final int ssdk_oks_classic_laiwang = 0x7f070345;

        public static final int ssdk_oks_classic_laiwangmoments = 0x7f070346;

        public static final int ssdk_oks_classic_line = 0x7f070347;

        public static final int ssdk_oks_classic_linkedin = 0x7f070348;

        public static final int ssdk_oks_classic_meipai = 0x7f070349;

        public static final int ssdk_oks_classic_mingdao = 0x7f07034a;

        public static final int ssdk_oks_classic_pinterest = 0x7f07034b;

        public static final int ssdk_oks_classic_platform_cell_back = 0x7f07034c;

        public static final int ssdk_oks_classic_platfrom_cell_back_nor = 0x7f07034d;

        public static final int ssdk_oks_classic_platfrom_cell_back_sel = 0x7f07034e;

        public static final int ssdk_oks_classic_pocket = 0x7f07034f;

        public static final int ssdk_oks_classic_progressbar = 0x7f070350;

        public static final int ssdk_oks_classic_qq = 0x7f070351;

        public static final int ssdk_oks_classic_qzone = 0x7f070352;

        public static final int ssdk_oks_classic_renren = 0x7f070353;

        public static final int ssdk_oks_classic_shortmessage = 0x7f070354;

        public static final int ssdk_oks_classic_sinaweibo = 0x7f070355;

        public static final int ssdk_oks_classic_tencentweibo = 0x7f070356;

        public static final int ssdk_oks_classic_tumblr = 0x7f070357;

        public static final int ssdk_oks_classic_twitter = 0x7f070358;

        public static final int ssdk_oks_classic_vkontakte = 0x7f070359;

        public static final int ssdk_oks_classic_wechat = 0x7f07035a;

        public static final int ssdk_oks_classic_wechatfavorite = 0x7f07035b;

        public static final int ssdk_oks_classic_wechatmoments = 0x7f07035c;

        public static final int ssdk_oks_classic_whatsapp = 0x7f07035d;

        public static final int ssdk_oks_classic_yixin = 0x7f07035e;

        public static final int ssdk_oks_classic_yixinmoments = 0x7f07035f;

        public static final int ssdk_oks_classic_youdao = 0x7f070360;

        public static final int ssdk_oks_classic_youtube = 0x7f070361;

        public static final int ssdk_weibo_common_shadow_top = 0x7f070362;

        public static final int ssdk_weibo_empty_failed = 0x7f070363;

        public static final int ssdk_weibo_retry_btn_default = 0x7f070364;

        public static final int ssdk_weibo_retry_btn_press = 0x7f070365;

        public static final int ssdk_weibo_retry_btn_selector = 0x7f070366;
    }

    public static final class id {
        public static final int cb_pic = 0x7f08004e;

        public static final int cb_url = 0x7f080050;

        public static final int cv_pic = 0x7f080073;

        public static final int cv_url = 0x7f080074;

        public static final int et_content = 0x7f08009e;

        public static final int ftv_pic = 0x7f0800df;

        public static final int ftv_url = 0x7f0800e0;

        public static final int indicator = 0x7f08010b;

        public static final int iv_close = 0x7f080135;

        public static final int iv_menban = 0x7f08014a;

        public static final int iv_qr_code = 0x7f080151;

        public static final int iv_screen_content = 0x7f080156;

        public static final int iv_thumb = 0x7f080158;

        public static final int layout_share_card = 0x7f080160;

        public static final int ll_item = 0x7f080184;

        public static final int ll_panel = 0x7f080188;

        public static final int ll_share = 0x7f08018c;

        public static final int ll_tittle = 0x7f08018e;

        public static final int load_bar = 0x7f080192;

        public static final int retry_btn = 0x7f0801f0;

        public static final int retry_layout = 0x7f0801f1;

        public static final int retry_title = 0x7f0801f2;

        public static final int rl_thumb_layout = 0x7f080217;

        public static final int rl_top = 0x7f08021a;

        public static final int space = 0x7f080257;

        public static final int ssdk_sina_web_title_id = 0x7f080263;

        public static final int title_layout = 0x7f080299;

        public static final int title_left_btn = 0x7f08029a;

        public static final int title_text = 0x7f08029c;

        public static final int tv_cancel = 0x7f080319;

        public static final int tv_desc = 0x7f080321;

        public static final int tv_pic = 0x7f08034a;

        public static final int tv_share = 0x7f080362;

        public static final int tv_shareto = 0x7f080363;

        public static final int tv_title = 0x7f08036d;

        public static final int tv_url = 0x7f080372;

        public static final int tv_url_desc = 0x7f080373;

        public static final int vp = 0x7f08039d;

        public static final int web_view = 0x7f0803a4;
    }

    public static final class layout {
        public static final int hades_dialog_image_share_land = 0x7f0b0046;

        public static final int hades_dialog_image_share_por = 0x7f0b0047;

        public static final int hades_layout_dialog_page = 0x7f0b0048;

        public static final int hades_layout_dialog_page_card = 0x7f0b0049;

        public static final int hades_share_page_edit = 0x7f0b004a;
        public static final int hades_view_share_qr_code_land = 0x7f0b004b;

        public static final int hades_view_share_qr_code_por = 0x7f0b004c;

        public static final int ssdk_weibo_web_layout = 0x7f0b00ed;
    }

    public static final class string {

        public static final int app_name = 0x7f0e0029;

        public static final int hades_cancel = 0x7f0e00eb;

        public static final int hades_capture_screen_share = 0x7f0e00ec;

        public static final int hades_go_to_share = 0x7f0e00ed;

        public static final int hades_long_click = 0x7f0e00ee;

        public static final int hades_screen_not_available = 0x7f0e00ef;

        public static final int hades_screenshot_fail = 0x7f0e00f0;

        public static final int hades_screenshot_success = 0x7f0e00f1;

        public static final int hades_screenshot_tips_sdk = 0x7f0e00f2;

        public static final int hades_share_miroro_im = 0x7f0e00f3;

        public static final int hades_share_confirm = 0x7f0e00f4;

        public static final int hades_share_copy = 0x7f0e00f5;

        public static final int hades_share_copy_success = 0x7f0e00f6;

        public static final int hades_share_page_edit_content = 0x7f0e00f7;

        public static final int hades_share_page_edit_title = 0x7f0e00f8;

        public static final int hades_share_to_dao = 0x7f0e00f9;

        public static final int hades_str_share_pic = 0x7f0e00fa;

        public static final int hades_str_share_url = 0x7f0e00fb;
        public static final int ssdk_alipay = 0x7f0e031d;
        public static final int ssdk_alipay_client_inavailable = 0x7f0e031e;
        public static final int ssdk_alipaymoments = 0x7f0e031f;
        public static final int ssdk_bluetooth = 0x7f0e0320;
        public static final int ssdk_dingding = 0x7f0e0321;
        public static final int ssdk_dont_keep_activitys_client = 0x7f0e0322;
        public static final int ssdk_douban = 0x7f0e0323;
        public static final int ssdk_dropbox = 0x7f0e0324;
        public static final int ssdk_email = 0x7f0e0325;
        public static final int ssdk_evernote = 0x7f0e0326;
        public static final int ssdk_facebook = 0x7f0e0327;
        public static final int ssdk_facebookmessenger = 0x7f0e0328;
        public static final int ssdk_facebookmessenger_client_inavailable = 0x7f0e0329;
        public static final int ssdk_flickr = 0x7f0e032a;
        public static final int ssdk_foursquare = 0x7f0e032b;
        public static final int ssdk_gender_female = 0x7f0e032c;
        public static final int ssdk_gender_male = 0x7f0e032d;
        public static final int ssdk_google_plus_client_inavailable = 0x7f0e032e;
        public static final int ssdk_googleplus = 0x7f0e032f;
        public static final int ssdk_instagram = 0x7f0e0330;
        public static final int ssdk_instagram_client_inavailable = 0x7f0e0331;
        public static final int ssdk_instapager_email_or_password_incorrect = 0x7f0e0332;
        public static final int ssdk_instapaper = 0x7f0e0333;
        public static final int ssdk_instapaper_email = 0x7f0e0334;
        public static final int ssdk_instapaper_login = 0x7f0e0335;
        public static final int ssdk_instapaper_logining = 0x7f0e0336;
        public static final int ssdk_instapaper_pwd = 0x7f0e0337;
        public static final int ssdk_kaixin = 0x7f0e0338;
        public static final int ssdk_kakaostory = 0x7f0e0339;
        public static final int ssdk_kakaostory_client_inavailable = 0x7f0e033a;
        public static final int ssdk_kakaotalk = 0x7f0e033b;
        public static final int ssdk_kakaotalk_client_inavailable = 0x7f0e033c;
        public static final int ssdk_laiwang = 0x7f0e033d;
        public static final int ssdk_laiwang_client_inavailable = 0x7f0e033e;
        public static final int ssdk_laiwangmoments = 0x7f0e033f;
        public static final int ssdk_line = 0x7f0e0340;
        public static final int ssdk_line_client_inavailable = 0x7f0e0341;
        public static final int ssdk_linkedin = 0x7f0e0342;
        public static final int ssdk_meipai = 0x7f0e0343;
        public static final int ssdk_mingdao = 0x7f0e0344;
        public static final int ssdk_mingdao_share_content = 0x7f0e0345;
        public static final int ssdk_neteasemicroblog = 0x7f0e0346;
        public static final int ssdk_oks_cancel = 0x7f0e0347;
        public static final int ssdk_oks_confirm = 0x7f0e0348;
        public static final int ssdk_oks_contacts = 0x7f0e0349;
        public static final int ssdk_oks_multi_share = 0x7f0e034a;
        public static final int ssdk_oks_pull_to_refresh = 0x7f0e034b;
        public static final int ssdk_oks_refreshing = 0x7f0e034c;
        public static final int ssdk_oks_release_to_refresh = 0x7f0e034d;
        public static final int ssdk_oks_share = 0x7f0e034e;
        public static final int ssdk_oks_share_canceled = 0x7f0e034f;
        public static final int ssdk_oks_share_completed = 0x7f0e0350;
        public static final int ssdk_oks_share_failed = 0x7f0e0351;
        public static final int ssdk_oks_sharing = 0x7f0e0352;
        public static final int ssdk_pinterest = 0x7f0e0353;
        public static final int ssdk_pinterest_client_inavailable = 0x7f0e0354;
        public static final int ssdk_plurk = 0x7f0e0355;
        public static final int ssdk_pocket = 0x7f0e0356;
        public static final int ssdk_qq = 0x7f0e0357;
        public static final int ssdk_qq_client_inavailable = 0x7f0e0358;
        public static final int ssdk_qzone = 0x7f0e0359;
        public static final int ssdk_renren = 0x7f0e035a;
        public static final int ssdk_share_cancel = 0x7f0e035b;
        public static final int ssdk_share_error = 0x7f0e035c;
        public static final int ssdk_share_to_facebook = 0x7f0e035d;
        public static final int ssdk_share_to_googleplus = 0x7f0e035e;
        public static final int ssdk_share_to_mingdao = 0x7f0e035f;
        public static final int ssdk_share_to_qq = 0x7f0e0360;
        public static final int ssdk_share_to_qzone = 0x7f0e0361;
        public static final int ssdk_share_to_qzone_default = 0x7f0e0362;
        public static final int ssdk_share_to_youtube = 0x7f0e0363;
        public static final int ssdk_shortmessage = 0x7f0e0364;
        public static final int ssdk_sina_web_close = 0x7f0e0365;
        public static final int ssdk_sina_web_login_title = 0x7f0e0366;
        public static final int ssdk_sina_web_net_error = 0x7f0e0367;
        public static final int ssdk_sina_web_refresh = 0x7f0e0368;
        public static final int ssdk_sina_web_title = 0x7f0e0369;
        public static final int ssdk_sinaweibo = 0x7f0e036a;
        public static final int ssdk_sohumicroblog = 0x7f0e036b;
        public static final int ssdk_sohusuishenkan = 0x7f0e036c;
        public static final int ssdk_symbol_ellipsis = 0x7f0e036d;
        public static final int ssdk_telegram = 0x7f0e036e;
        public static final int ssdk_telegram_client_inavailable = 0x7f0e036f;
        public static final int ssdk_tencentweibo = 0x7f0e0370;
        public static final int ssdk_tumblr = 0x7f0e0371;
        public static final int ssdk_twitter = 0x7f0e0372;
        public static final int ssdk_use_login_button = 0x7f0e0373;
        public static final int ssdk_vkontakte = 0x7f0e0374;
        public static final int ssdk_website = 0x7f0e0375;
        public static final int ssdk_wechat = 0x7f0e0376;
        public static final int ssdk_wechat_client_inavailable = 0x7f0e0377;
        public static final int ssdk_wechatfavorite = 0x7f0e0378;
        public static final int ssdk_wechatmoments = 0x7f0e0379;
        public static final int ssdk_weibo_oauth_regiseter = 0x7f0e037a;
        public static final int ssdk_weibo_upload_content = 0x7f0e037b;
        public static final int ssdk_whatsapp = 0x7f0e037c;
        public static final int ssdk_whatsapp_client_inavailable = 0x7f0e037d;
        public static final int ssdk_yixin = 0x7f0e037e;
        public static final int ssdk_yixin_client_inavailable = 0x7f0e037f;
        public static final int ssdk_yixinmoments = 0x7f0e0380;
        public static final int ssdk_youdao = 0x7f0e0381;
        public static final int ssdk_youtube = 0x7f0e0382;
    }

    public static final class style {
        public static final int hades_alert_dialog = 0x7f0f0211;

        public static final int hades_font12_gray_normal = 0x7f0f0212;

        public static final int hades_font14_gray_normal = 0x7f0f0213;

        public static final int hades_font14_white_normal = 0x7f0f0214;
        public static final int hades_font15_black_normal = 0x7f0f0215;
        public static final int hades_font18_black_bold = 0x7f0f0216;
        public static final int hades_share_dialog_animation = 0x7f0f0217;
        public static final int hades_sharedialog = 0x7f0f0218;
        public static final int hades_small_black_normal = 0x7f0f0219;
    }
}
