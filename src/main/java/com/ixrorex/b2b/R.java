package com.ixrorex.b2b;

public final class R {
    
    public static final class xml {
        public static final int authenticator = 2131034112;
        public static final int config = 2131034113;
        public static final int contacts = 2131034114;
        public static final int fttb_1x1 = 2131034115;
        public static final int fttb_4x1 = 2131034116;
        public static final int gsm_1x1 = 2131034117;
        public static final int gsm_2x1 = 2131034118;
        public static final int gsm_3x2 = 2131034119;
        public static final int gsm_4x1 = 2131034120;
        public static final int syncadapter = 2131034121;
    }
    
    public static final class string {
        public static final int FTTB_NUMBER = 2131099717;
        public static final int FTTB_TOKEN = 2131099718;
        public static final int GSM_NUMBER = 2131099715;
        public static final int GSM_TOKEN = 2131099716;
        public static final int _for = 2131099681;
        public static final int active_for = 2131099686;
        public static final int add_profile = 2131099659;
        public static final int app_name = 2131099651;
        public static final int attention = 2131099685;
        public static final int auto_update = 2131099668;
        public static final int cancel = 2131099723;
        public static final int choose_number = 2131099722;
        public static final int com_telvodex_os_kswidget_FttbSettingsActivity = 2131099650;
        public static final int com_telvodex_os_kswidget_GsmSettingsActivity = 2131099649;
        public static final int cont = 2131099684;
        public static final int default_error = 2131099671;
        public static final int err_100 = 2131099694;
        public static final int err_104 = 2131099695;
        public static final int err_106 = 2131099696;
        public static final int err_108 = 2131099697;
        public static final int err_109 = 2131099698;
        public static final int err_110 = 2131099699;
        public static final int err_116 = 2131099700;
        public static final int err_124 = 2131099701;
        public static final int err_128 = 2131099702;
        public static final int err_129 = 2131099703;
        public static final int err_134 = 2131099704;
        public static final int err_135 = 2131099705;
        public static final int err_default = 2131099706;
        public static final int fttb1x1 = 2131099656;
        public static final int fttb4x1 = 2131099657;
        public static final int fttb_acc_prefix = 2131099689;
        public static final int ga_trackingId = 2131099648;
        public static final int gsm1x1 = 2131099652;
        public static final int gsm2x1 = 2131099653;
        public static final int gsm3x2 = 2131099654;
        public static final int gsm4x1 = 2131099655;
        public static final int home_internet = 2131099709;
        public static final int homeless_call = 2131099719;
        public static final int homeless_give = 2131099720;
        public static final int homeless_pay = 2131099721;
        public static final int inet_balance = 2131099664;
        public static final int ks_net = 2131099665;
        public static final int last_update = 2131099658;
        public static final int launcher_name = 2131099714;
        public static final int login = 2131099710;
        public static final int main_balance = 2131099660;
        public static final int mobile_service = 2131099708;
        public static final int money_balance = 2131099661;
        public static final int off = 2131099670;
        public static final int on = 2131099669;
        public static final int other_net = 2131099666;
        public static final int region_message_expired = 2131099712;
        public static final int region_message_in_grace = 2131099711;
        public static final int save_button = 2131099713;
        public static final int sms_balance = 2131099663;
        public static final int switch_off = 2131099683;
        public static final int switch_on = 2131099682;
        public static final int tariff_header_fttb = 2131099688;
        public static final int tariff_header_gsm = 2131099687;
        public static final int time_balance = 2131099662;
        public static final int to = 2131099680;
        public static final int transparent = 2131099667;
        public static final int unit_bonus = 2131099678;
        public static final int unit_bonus_hrn = 2131099679;
        public static final int unit_hrn = 2131099677;
        public static final int unit_mb = 2131099675;
        public static final int unit_min = 2131099673;
        public static final int unit_min_wg = 2131099674;
        public static final int unit_sec = 2131099672;
        public static final int unit_uc = 2131099676;
        public static final int val_main_bal = 2131099693;
        public static final int val_msg_min_1 = 2131099691;
        public static final int val_msg_min_2 = 2131099690;
        public static final int val_msg_min_3 = 2131099692;
        public static final int widget_auth_message = 2131099707;
    }
    
    public static final class layout {
        public static final int autoupdate_dialog = 2130903040;
        public static final int fttb_1x1 = 2130903041;
        public static final int fttb_4x1 = 2130903042;
        public static final int fttb_settings = 2130903043;
        public static final int gsm_1x1 = 2130903044;
        public static final int gsm_2x1 = 2130903045;
        public static final int gsm_3x2 = 2130903046;
        public static final int gsm_4x1 = 2130903047;
        public static final int gsm_settings = 2130903048;
        public static final int message_dialog = 2130903049;
        public static final int settings_button = 2130903050;
        public static final int transparency_dialog = 2130903051;
    }
    
    public static final class integer {
        public static final int google_play_services_version = 2131427328;
    }
    
    public static final class id {
        public static final int account = 2131492883;
        public static final int add_profile = 2131492885;
        public static final int app_button = 2131492886;
        public static final int auto_update = 2131492897;
        public static final int auto_updatePrs = 2131492895;
        public static final int auto_update_off = 2131492865;
        public static final int auto_update_on = 2131492866;
        public static final int bal_bonus = 2131492871;
        public static final int bal_main = 2131492870;
        public static final int bal_mb = 2131492874;
        public static final int bal_minutes = 2131492872;
        public static final int bal_sms = 2131492873;
        public static final int bkg_layout = 2131492867;
        public static final int btn_balance = 2131492890;
        public static final int btn_inet = 2131492904;
        public static final int btn_money = 2131492891;
        public static final int btn_sms = 2131492903;
        public static final int btn_time = 2131492902;
        public static final int check_box_exp = 2131492912;
        public static final int check_box_ext = 2131492909;
        public static final int check_box_int = 2131492915;
        public static final int cont_but = 2131492907;
        public static final int div_1 = 2131492913;
        public static final int div_2 = 2131492918;
        public static final int div_3 = 2131492920;
        public static final int div_4 = 2131492922;
        public static final int header = 2131492864;
        public static final int header_div = 2131492905;
        public static final int int_1 = 2131492914;
        public static final int int_2 = 2131492919;
        public static final int int_3 = 2131492921;
        public static final int int_4 = 2131492923;
        public static final int label_ext = 2131492910;
        public static final int label_int = 2131492916;
        public static final int label_last_update = 2131492887;
        public static final int label_transparent = 2131492893;
        public static final int label_update_selector = 2131492896;
        public static final int login_button = 2131492881;
        public static final int login_layout = 2131492879;
        public static final int main_button = 2131492908;
        public static final int main_layout = 2131492869;
        public static final int message = 2131492906;
        public static final int progress_view = 2131492878;
        public static final int reg_date = 2131492888;
        public static final int reg_date_message = 2131492889;
        public static final int reg_icon = 2131492868;
        public static final int root_view = 2131492884;
        public static final int save_btn = 2131492898;
        public static final int service_label = 2131492880;
        public static final int split_bonus = 2131492882;
        public static final int split_mb = 2131492901;
        public static final int split_minutes = 2131492899;
        public static final int split_sms = 2131492900;
        public static final int star_image = 2131492875;
        public static final int trans_0 = 2131492924;
        public static final int trans_25 = 2131492925;
        public static final int trans_50 = 2131492926;
        public static final int trans_75 = 2131492927;
        public static final int transparency = 2131492894;
        public static final int transparencyPrs = 2131492892;
        public static final int update_button = 2131492877;
        public static final int update_time = 2131492876;
        public static final int value_ext = 2131492911;
        public static final int value_int = 2131492917;
    }
    
    public static final class drawable {
        public static final int arrow_down = 2130837504;
        public static final int arrow_up = 2130837505;
        public static final int back = 2130837506;
        public static final int bkg_shape_0 = 2130837507;
        public static final int bkg_shape_25 = 2130837508;
        public static final int bkg_shape_50 = 2130837509;
        public static final int bkg_shape_75 = 2130837510;
        public static final int box_bkg = 2130837511;
        public static final int box_bkg_fttb = 2130837512;
        public static final int box_bkg_fttb_prs = 2130837513;
        public static final int box_bkg_prs = 2130837514;
        public static final int box_off = 2130837515;
        public static final int box_on = 2130837516;
        public static final int close = 2130837517;
        public static final int corn = 2130837518;
        public static final int div_hor_tmp = 2130837519;
        public static final int div_v_tmp = 2130837520;
        public static final int dom_0 = 2130837521;
        public static final int dom_25 = 2130837522;
        public static final int dom_50 = 2130837523;
        public static final int dom_75 = 2130837524;
        public static final int expand_button = 2130837525;
        public static final int ext_checkbox = 2130837526;
        public static final int ext_checkbox_off = 2130837527;
        public static final int ext_checkbox_on = 2130837528;
        public static final int fttb_1x1_prv = 2130837529;
        public static final int fttb_4x1_prv = 2130837530;
        public static final int fttb_logo = 2130837531;
        public static final int fttb_logo_large = 2130837532;
        public static final int fttb_logo_small = 2130837533;
        public static final int fttb_profile = 2130837534;
        public static final int gsm_1x1_prv = 2130837535;
        public static final int gsm_2x1_prv = 2130837536;
        public static final int gsm_3x2_prv = 2130837537;
        public static final int gsm_4x1_prv = 2130837538;
        public static final int gsm_logo = 2130837539;
        public static final int gsm_logo_large = 2130837540;
        public static final int gsm_logo_medium = 2130837541;
        public static final int gsm_logo_medium_regional = 2130837542;
        public static final int gsm_logo_regional = 2130837543;
        public static final int gsm_logo_small = 2130837544;
        public static final int gsm_logo_small_regional = 2130837545;
        public static final int gsm_profile = 2130837546;
        public static final int hor = 2130837547;
        public static final int horizontal = 2130837548;
        public static final int horizontal_green = 2130837549;
        public static final int ic_action_next_item = 2130837550;
        public static final int ic_action_previous_item = 2130837551;
        public static final int ic_action_remove = 2130837552;
        public static final int icon = 2130837553;
        public static final int icon_large = 2130837554;
        public static final int int_checkbox = 2130837555;
        public static final int int_checkbox_off = 2130837556;
        public static final int int_checkbox_on = 2130837557;
        public static final int log_button = 2130837558;
        public static final int login_button = 2130837559;
        public static final int login_button_prs = 2130837560;
        public static final int logo = 2130837561;
        public static final int refresh = 2130837562;
        public static final int refresh_dark = 2130837563;
        public static final int reg_icon = 2130837564;
        public static final int save_bnt_bkg_prs = 2130837565;
        public static final int save_btn_bkg = 2130837566;
        public static final int save_btn_selector = 2130837567;
        public static final int screen = 2130837568;
        public static final int sett_line_blue = 2130837569;
        public static final int vertical = 2130837570;
        public static final int white_corner = 2130837571;
        public static final int widget_updater = 2130837572;
    }
    
    public static final class dimen {
        public static final int balace_large = 2131296277;
        public static final int balace_medium = 2131296275;
        public static final int balace_small = 2131296274;
        public static final int balace_sublarge = 2131296276;
        public static final int dialog_header = 2131296272;
        public static final int dialog_header_small = 2131296273;
        public static final int h1x1 = 2131296256;
        public static final int h1x1o = 2131296264;
        public static final int h2x1 = 2131296258;
        public static final int h2x1o = 2131296266;
        public static final int h3x2 = 2131296262;
        public static final int h3x2o = 2131296270;
        public static final int h4x1 = 2131296260;
        public static final int h4x1o = 2131296268;
        public static final int phone = 2131296278;
        public static final int update = 2131296279;
        public static final int update_area_general_size = 2131296280;
        public static final int w1x1 = 2131296257;
        public static final int w1x1o = 2131296265;
        public static final int w2x1 = 2131296259;
        public static final int w2x1o = 2131296267;
        public static final int w3x2 = 2131296263;
        public static final int w3x2o = 2131296271;
        public static final int w4x1 = 2131296261;
        public static final int w4x1o = 2131296269;
    }
    
    public static final class color {
        public static final int background_0 = 2131230737;
        public static final int background_25 = 2131230738;
        public static final int background_50 = 2131230739;
        public static final int background_75 = 2131230740;
        public static final int bkg_blue = 2131230723;
        public static final int bkg_blue_light = 2131230724;
        public static final int bkg_green = 2131230725;
        public static final int bkg_green_light = 2131230726;
        public static final int black_text = 2131230732;
        public static final int blue_text = 2131230730;
        public static final int gray_div = 2131230734;
        public static final int gray_lite = 2131230735;
        public static final int gray_text = 2131230733;
        public static final int green_text = 2131230731;
        public static final int gsm_butt_bkg = 2131230727;
        public static final int gsm_butt_bkg_dis = 2131230728;
        public static final int red_text = 2131230729;
        public static final int regionalized_message_back = 2131230736;
        public static final int save_button_txt_selector = 2131230741;
        public static final int text_color_selector = 2131230742;
        public static final int white = 2131230720;
        public static final int white_dis = 2131230721;
        public static final int white_trans_10 = 2131230722;
    }
    
    public static final class bool {
        public static final int ga_autoActivityTracking = 2131165185;
        public static final int ga_debug = 2131165184;
    }
    
    public static final class attr {
    }
    
    public static final class array {
        public static final int auto_update_list = 2131361792;
        public static final int transparency_list = 2131361793;
    }
    
    public static final class anim {
        public static final int update = 2130968576;
    }
}
