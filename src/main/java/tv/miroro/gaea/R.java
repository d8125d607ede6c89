package tv.miroro.gaea;

public final class R {

    public static final class anim {
        public static final int commonres_activity_alpha_in = 2130771980;
        public static final int commonres_activity_alpha_out = 2130771981;
        public static final int commonres_activity_enter_bottom = 2130771982;
        public static final int commonres_activity_enter_left = 2130771983;
        public static final int commonres_activity_enter_right = 2130771984;
        public static final int commonres_activity_exit_bottom = 2130771985;
        public static final int commonres_activity_exit_left = 2130771986;
        public static final int commonres_activity_exit_right = 2130771987;
        public static final int gaea_sharedialog_enter = 2130771992;
        public static final int gaea_sharedialog_exit = 2130771993;
    }

    public static final class color {
        public static final int commonres_first_black = 2131034178;
        public static final int commonres_placeholder_bg = 2131034179;
        public static final int commonres_second_black = 2131034180;
        public static final int commonres_selected_green = 2131034181;
        public static final int gaea_background = 2131034243;
        public static final int gaea_black;
        public static final int gaea_color_noble_duration = 2131034245;
        public static final int gaea_download_space = 2131034246;
        public static final int gaea_eeeeee = 2131034247;
        public static final int gaea_gray;
        public static final int gaea_home_title_diliver = 2131034249;
        public static final int gaea_littlegray = 2131034250;
        public static final int gaea_pay_type_desc = 2131034251;
        public static final int gaea_red = 2131034252;
        public static final int gaea_row_push_normal = 2131034253;
        public static final int gaea_row_push_pressed = 2131034254;

        static {
            gaea_black = 2131034244;
            gaea_gray = 2131034248;
        }
    }

    public static final class dimen {
        public static final int commonres_page_status_icon_size = 2131099733;
        public static final int commonres_page_status_loading_size = 2131099734;
        public static final int gaea_pay_margin = 2131099799;
        public static final int gaea_pay_row_size = 2131099800;
        public static final int gaea_pay_title_size = 2131099801;
    }

    public static final class drawable {
        public static final int commonres_bg_page_status_button = 2131165286;
        public static final int commonres_female_big = 2131165287;
        public static final int commonres_female_no_border = 2131165288;
        public static final int commonres_female_small = 2131165289;
        public static final int commonres_loading_0 = 2131165290;
        public static final int commonres_loading_1 = 2131165291;
        public static final int commonres_loading_2 = 2131165292;
        public static final int commonres_loading_3 = 2131165293;
        public static final int commonres_loading_4 = 2131165294;
        public static final int commonres_loading_5 = 2131165295;
        public static final int commonres_loading_6 = 2131165296;
        public static final int commonres_loading_7 = 2131165297;
        public static final int commonres_loading_8 = 2131165298;
        public static final int commonres_loading_9 = 2131165299;
        public static final int commonres_male_big = 2131165300;
        public static final int commonres_male_no_border = 2131165301;
        public static final int commonres_male_small = 2131165302;
        public static final int commonres_pagestatus_empty = 2131165303;
        public static final int commonres_pagestatus_loading = 2131165304;
        public static final int commonres_pagestatus_need_login = 2131165305;
        public static final int commonres_pagestatus_net_error = 2131165306;
        public static final int commonres_pagestatus_success = 2131165307;
        public static final int commonres_pagestatus_unknown_error = 2131165308;
        public static final int commonres_placeholder_icon = 2131165309;
        public static final int gaea_back = 2131165477;
        public static final int gaea_back_normal = 2131165478;
        public static final int gaea_back_pressed = 2131165479;
        public static final int gaea_bg_recharge = 2131165480;
        public static final int gaea_bg_recharge_pop;
        public static final int gaea_bg_selector_pop = 2131165482;
        public static final int gaea_bg_shadow = 2131165483;
        public static final int gaea_checkbox = 2131165484;
        public static final int gaea_checkbox_checked = 2131165485;
        public static final int gaea_checkbox_unchecked = 2131165486;
        public static final int gaea_icon_down;
        public static final int gaea_icon_up;
        public static final int gaea_name_drawable;
        public static final int gaea_noble_pay_duration_bg = 2131165490;
        public static final int gaea_pay_bottom_bg = 2131165491;
        public static final int gaea_pay_bottom_circle = 2131165492;
        public static final int gaea_pay_button = 2131165493;
        public static final int gaea_pay_type_ali;
        public static final int gaea_pay_type_miroro;
        public static final int gaea_pay_type_item_bg = 2131165496;
        public static final int gaea_pay_type_phone;
        public static final int gaea_pay_type_qq;
        public static final int gaea_pay_type_wechat;
        public static final int gaea_pay_types_bg = 2131165500;

        static {
            gaea_bg_recharge_pop = 2131165481;
            gaea_icon_down = 2131165487;
            gaea_icon_up = 2131165488;
            gaea_name_drawable = 2131165489;
            gaea_pay_type_ali = 2131165494;
            gaea_pay_type_miroro = 2131165495;
            gaea_pay_type_phone = 2131165497;
            gaea_pay_type_qq = 2131165498;
            gaea_pay_type_wechat = 2131165499;
        }
    }

    public static final class id {
        public static final int back_icon;
        public static final int checkbox;
        public static final int gaea_pay_types_item_tag;
        public static final int hsv_product_duration_group;
        public static final int iv_empty = 2131231034;
        public static final int iv_loading = 2131231048;
        public static final int iv_pay_icon;
        public static final int line_target_room_top;
        public static final int list_view;
        public static final int ll_product_duration_group;
        public static final int pay_types;
        public static final int rl_recharge = 2131231248;
        public static final int rl_target_room;
        public static final int rl_top;
        public static final int rl_type = 2131231259;
        public static final int rltitle = 2131231261;
        public static final int scrollView = 2131231282;
        public static final int space;
        public static final int title_bottom_line = 2131231384;
        public static final int tittle_name = 2131231390;
        public static final int tv_1;
        public static final int tv_2;
        public static final int tv_3;
        public static final int tv_account = 2131231501;
        public static final int tv_account_name;
        public static final int tv_bottom;
        public static final int tv_button = 2131231511;
        public static final int tv_count;
        public static final int tv_desc = 2131231521;
        public static final int tv_key;
        public static final int tv_money;
        public static final int tv_money_signal;
        public static final int tv_pay;
        public static final int tv_product = 2131231566;
        public static final int tv_product_duration;
        public static final int tv_product_name;
        public static final int tv_product_time = 2131231569;
        public static final int tv_recharge_count;
        public static final int tv_recharge_type;
        public static final int tv_target_room = 2131231591;
        public static final int tv_target_room_name;
        public static final int tv_top;
        public static final int tv_torecharge;
        public static final int tv_value;

        static {
            back_icon = 2131230763;
            checkbox = 2131230813;
            gaea_pay_types_item_tag = 2131230946;
            hsv_product_duration_group = 2131230965;
            iv_pay_icon = 2131231055;
            line_target_room_top = 2131231078;
            list_view = 2131231083;
            ll_product_duration_group = 2131231113;
            pay_types = 2131231167;
            rl_target_room = 2131231254;
            rl_top = 2131231258;
            space = 2131231319;
            tv_1 = 2131231498;
            tv_2 = 2131231499;
            tv_3 = 2131231500;
            tv_account_name = 2131231502;
            tv_bottom = 2131231507;
            tv_count = 2131231517;
            tv_key = 2131231538;
            tv_money = 2131231544;
            tv_money_signal = 2131231545;
            tv_pay = 2131231561;
            tv_product_duration = 2131231567;
            tv_product_name = 2131231568;
            tv_recharge_count = 2131231571;
            tv_recharge_type = 2131231572;
            tv_target_room_name = 2131231592;
            tv_top = 2131231600;
            tv_torecharge = 2131231601;
            tv_value = 2131231604;
        }
    }

    public static final class layout {
        public static final int commonres_empty_loading_view = 2131427363;
        public static final int gaea_activity_kas_pay;
        public static final int gaea_activity_noble_pay;
        public static final int gaea_item_noble_pay_duration;
        public static final int gaea_item_pay_desc;
        public static final int gaea_item_pay_type;
        public static final int gaea_item_rechargepop;
        public static final int gaea_recharge_dialog;

        static {
            gaea_activity_kas_pay = 2131427383;
            gaea_activity_noble_pay = 2131427384;
            gaea_item_noble_pay_duration = 2131427385;
            gaea_item_pay_desc = 2131427386;
            gaea_item_pay_type = 2131427387;
            gaea_item_rechargepop = 2131427388;
            gaea_recharge_dialog = 2131427389;
        }
    }

    public static final class string {
        public static final int commonres_pagestatus_action_login = 2131623989;
        public static final int commonres_pagestatus_action_refresh = 2131623990;
        public static final int commonres_pagestatus_empty = 2131623991;
        public static final int commonres_pagestatus_net_error = 2131623992;
        public static final int commonres_pagestatus_unknown = 2131623993;
        public static final int gaea_SZ_success_prompt = 2131624089;
        public static final int gaea_ali_pay;
        public static final int gaea_balance_cout;
        public static final int gaea_balance_not_enough = 2131624092;
        public static final int gaea_cancel;
        public static final int gaea_miroro_pay;
        public static final int gaea_miroro_pay_confirm_content;
        public static final int gaea_miroro_point_remain;
        public static final int gaea_dealing;
        public static final int gaea_dianxin;
        public static final int gaea_info_title;
        public static final int gaea_input_all;
        public static final int gaea_input_num;
        public static final int gaea_input_pass;
        public static final int gaea_jine_bufu;
        public static final int gaea_kahao;
        public static final int gaea_kas_duration = 2131624105;
        public static final int gaea_kas_pay_amount = 2131624106;
        public static final int gaea_kas_pay_money_singal = 2131624107;
        public static final int gaea_kas_pay_reward = 2131624108;
        public static final int gaea_kas_pay_title = 2131624109;
        public static final int gaea_kas_pay_type = 2131624110;
        public static final int gaea_kas_pay_user = 2131624111;
        public static final int gaea_kas_recharge = 2131624112;
        public static final int gaea_kas_room = 2131624113;
        public static final int gaea_liantong;
        public static final int gaea_net_error;
        public static final int gaea_ok;
        public static final int gaea_on_card_error;
        public static final int gaea_on_create_order_failed;
        public static final int gaea_on_order_error;
        public static final int gaea_on_pay_canceled;
        public static final int gaea_on_pay_failed;
        public static final int gaea_on_pay_success;
        public static final int gaea_order_making;
        public static final int gaea_other_money;
        public static final int gaea_password;
        public static final int gaea_pay = 2131624126;
        public static final int gaea_pay_qq_dlg_info_content;
        public static final int gaea_pay_qq_version_dlg_info_content;
        public static final int gaea_pay_wx_dlg_info_content;
        public static final int gaea_phone;
        public static final int gaea_point_bi;
        public static final int gaea_point_not_enough;
        public static final int gaea_qq;
        public static final int gaea_recharge = 2131624134;
        public static final int gaea_recharge_cout;
        public static final int gaea_recharge_sure = 2131624136;
        public static final int gaea_recharge_type = 2131624137;
        public static final int gaea_to_recharge;
        public static final int gaea_weixin;
        public static final int gaea_weixin_desc;
        public static final int gaea_yidong;

        static {
            gaea_ali_pay = 2131624090;
            gaea_balance_cout = 2131624091;
            gaea_cancel = 2131624093;
            gaea_miroro_pay = 2131624094;
            gaea_miroro_pay_confirm_content = 2131624095;
            gaea_miroro_point_remain = 2131624096;
            gaea_dealing = 2131624097;
            gaea_dianxin = 2131624098;
            gaea_info_title = 2131624099;
            gaea_input_all = 2131624100;
            gaea_input_num = 2131624101;
            gaea_input_pass = 2131624102;
            gaea_jine_bufu = 2131624103;
            gaea_kahao = 2131624104;
            gaea_liantong = 2131624114;
            gaea_net_error = 2131624115;
            gaea_ok = 2131624116;
            gaea_on_card_error = 2131624117;
            gaea_on_create_order_failed = 2131624118;
            gaea_on_order_error = 2131624119;
            gaea_on_pay_canceled = 2131624120;
            gaea_on_pay_failed = 2131624121;
            gaea_on_pay_success = 2131624122;
            gaea_order_making = 2131624123;
            gaea_other_money = 2131624124;
            gaea_password = 2131624125;
            gaea_pay_qq_dlg_info_content = 2131624127;
            gaea_pay_qq_version_dlg_info_content = 2131624128;
            gaea_pay_wx_dlg_info_content = 2131624129;
            gaea_phone = 2131624130;
            gaea_point_bi = 2131624131;
            gaea_point_not_enough = 2131624132;
            gaea_qq = 2131624133;
            gaea_recharge_cout = 2131624135;
            gaea_to_recharge = 2131624138;
            gaea_weixin = 2131624139;
            gaea_weixin_desc = 2131624140;
            gaea_yidong = 2131624141;
        }
    }

    public static final class style {
        public static final int gaea_alert_dialog;
        public static final int gaea_dialog_animation = 2131690000;

        static {
            gaea_alert_dialog = 2131689999;
        }
    }
}
