package cn.lannetro.ping;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int lab_text = 2130968576;
        public static final int lab_split_line = 2130968577;
        public static final int lab_select = 2130968578;
        public static final int ping_bg = 2130968579;
        public static final int ping_et_text = 2130968580;
        public static final int ping_btn_text = 2130968581;
        public static final int ping_btn_sd = 2130968582;
        public static final int td_bg = 2130968583;
        public static final int td_lab_text = 2130968584;
        public static final int td_lab_split_line = 2130968585;
        public static final int td_item_text = 2130968586;
        public static final int td_item_value = 2130968587;
        public static final int td_item_split_line = 2130968588;
        public static final int td_btn_text = 2130968589;
        public static final int td_btn_sd = 2130968590;
        public static final int td_out_text = 2130968591;
        public static final int log_menu_bg = 2130968592;
        public static final int log_menu_text = 2130968593;
        public static final int log_menu_split_line = 2130968594;
    }

    public static final class dimen {
        public static final int lab_height = 2131034112;
        public static final int lab_item_width = 2131034113;
        public static final int lab_viewpager_margin_top = 2131034114;
        public static final int lab_view_padding_top = 2131034115;
        public static final int lab_split_line_height = 2131034116;
        public static final int lab_split_line_width = 2131034117;
        public static final int lab_text_size = 2131034118;
        public static final int lab_selete_line_height = 2131034119;
        public static final int ping_et_width = 2131034120;
        public static final int ping_et_height = 2131034121;
        public static final int ping_et_text_size = 2131034122;
        public static final int ping_et_margin_right = 2131034123;
        public static final int ping_btn_width = 2131034124;
        public static final int ping_btn_height = 2131034125;
        public static final int ping_btn_text_size = 2131034126;
        public static final int ping_et_margin_left = 2131034127;
        public static final int ping_et_margin_top = 2131034128;
        public static final int ping_list_margin_top = 2131034129;
        public static final int ping_list_margin_bottom = 2131034130;
        public static final int ping_out_text_size = 2131034131;
        public static final int td_main_width = 2131034132;
        public static final int td_lab_height = 2131034133;
        public static final int td_lab_text_size = 2131034134;
        public static final int td_lab_text_margin_left = 2131034135;
        public static final int td_lab_split_line_height = 2131034136;
        public static final int td_item_height = 2131034137;
        public static final int td_item_text_size = 2131034138;
        public static final int td_item_text_margin_left = 2131034139;
        public static final int td_item_split_line_height = 2131034140;
        public static final int td_btn_text_size = 2131034141;
        public static final int td_btn_heigth = 2131034142;
        public static final int td_out_text_size = 2131034143;
        public static final int td_port_et_width = 2131034144;
        public static final int td_blank_view_height = 2131034145;
        public static final int log_menu_width = 2131034146;
        public static final int log_menu_item_heigh = 2131034147;
        public static final int log_menu_margin_right = 2131034148;
        public static final int log_level_width = 2131034149;
        public static final int log_level_item_heigh = 2131034150;
        public static final int log_level_margin_left = 2131034151;
        public static final int log_level_margin_right = 2131034152;
        public static final int log_level_text_size = 2131034153;
        public static final int log_search_text_size = 2131034154;
        public static final int log_search_margin_bottom = 2131034155;
        public static final int log_out_text_size = 2131034156;
    }

    public static final class drawable {
        public static final int bg_radio_btn = 2130837509;
        public static final int bg_check_btn = 2130837505;
        public static final int bg_lab = 2130837506;
        public static final int bg_btn_lab = 2130837504;
        public static final int bg_not_run_btn = 2130837507;
        public static final int bg_port_et = 2130837508;
        public static final int button_cancel_normal = 2130837516;
        public static final int btn_check_off_holo_light = 2130837510;
        public static final int btn_check_on_holo_light = 2130837511;
        public static final int btn_normal = 2130837512;
        public static final int btn_pressed = 2130837513;
        public static final int btn_radio_off_holo_light = 2130837514;
        public static final int btn_radio_on_holo_light = 2130837515;
        public static final int et_disabled = 2130837518;
        public static final int ic_launcher = 2130837519;
        public static final int ping_input = 2130837520;
        public static final int et_activity = 2130837517;
        public static final int tab_bottom = 2130837521;
        public static final int tab_more = 2130837522;
        public static final int tab_search = 2130837523;
        public static final int tab_search_del = 2130837524;
        public static final int tab_search_input = 2130837525;
        public static final int tab_search_select = 2130837526;
    }

    public static final class id {
        public static final int vPager = 2131230721;
        public static final int RelativeLayout1 = 2131230720;
        public static final int mainLayout = 2131230722;
        public static final int lab_layout1 = 2131230723;
        public static final int labTextView1 = 2131230724;
        public static final int lab_slc_v1 = 2131230725;
        public static final int lab_layout2 = 2131230726;
        public static final int labTextView2 = 2131230727;
        public static final int lab_slc_v2 = 2131230728;
        public static final int lab_layout3 = 2131230729;
        public static final int labTextView3 = 2131230730;
        public static final int lab_slc_v3 = 2131230731;
        public static final int labBtnLayout = 2131230732;
        public static final int lab_btn_more = 2131230733;
        public static final int lab_btn_search = 2131230734;
        public static final int searchLayout = 2131230735;
        public static final int searchLevelSelect = 2131230736;
        public static final int searchKeywordInput = 2131230737;
        public static final int cancleBtn = 2131230738;
        public static final int outputListview = 2131230739;
        public static final int levelLayout = 2131230740;
        public static final int level_v = 2131230741;
        public static final int level_d = 2131230742;
        public static final int level_i = 2131230743;
        public static final int level_w = 2131230744;
        public static final int level_e = 2131230745;
        public static final int moreLayout = 2131230746;
        public static final int saveLogcat = 2131230747;
        public static final int lightKeyword = 2131230748;
        public static final int inputEditText = 2131230749;
        public static final int pingBtn = 2131230750;
        public static final int outputList = 2131230751;
        public static final int rootLayout = 2131230752;
        public static final int textView1 = 2131230753;
        public static final int tcp_layout = 2131230754;
        public static final int tcp_radio_btn = 2131230755;
        public static final int textView2 = 2131230756;
        public static final int udp_layout = 2131230757;
        public static final int udp_radio_btn = 2131230758;
        public static final int textView3 = 2131230759;
        public static final int all_prot_layout = 2131230760;
        public static final int all_prot_radio_btn = 2131230761;
        public static final int textView4 = 2131230762;
        public static final int textView5 = 2131230763;
        public static final int port_layout = 2131230764;
        public static final int port_checkbox = 2131230765;
        public static final int port_input = 2131230766;
        public static final int blankview = 2131230767;
        public static final int tcpdump_btn = 2131230768;
        public static final int output_tv = 2131230769;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int view_logcat = 2130903041;
        public static final int view_ping = 2130903042;
        public static final int view_tcpdump = 2130903043;
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int tab_name_ping = 2131099649;
        public static final int tab_name_tcpdump = 2131099650;
        public static final int tab_name_logcat = 2131099651;
        public static final int file_save_to = 2131099652;
        public static final int file_save_fail = 2131099653;
        public static final int fail_in_sdcard = 2131099654;
        public static final int ping_input_hint = 2131099655;
        public static final int ping_start_ping = 2131099656;
        public static final int ping_stop_ping = 2131099657;
        public static final int tcpdump_lab_protocol = 2131099658;
        public static final int tcpdump_lab_port = 2131099659;
        public static final int tcpdump_tcp_prot = 2131099660;
        public static final int tcpdump_udp_prot = 2131099661;
        public static final int tcpdump_all_prot = 2131099662;
        public static final int tcpdump_specify_port = 2131099663;
        public static final int tcpdump_start_tcpdump = 2131099664;
        public static final int tcpdump_stop_tcpdump = 2131099665;
        public static final int tcpdump_tcpdumping = 2131099666;
        public static final int tcpdump_tcpdumped = 2131099667;
        public static final int tcpdump_input_port = 2131099668;
        public static final int logcat_save = 2131099669;
        public static final int logcat_highlight = 2131099670;
        public static final int logcat_highlight_cancle = 2131099671;
        public static final int logcat_input_keyword = 2131099672;
        public static final int logcat_v = 2131099673;
        public static final int logcat_d = 2131099674;
        public static final int logcat_i = 2131099675;
        public static final int logcat_w = 2131099676;
        public static final int logcat_e = 2131099677;
        public static final int logcat_dialog_title = 2131099678;
        public static final int logcat_dialog_btn_ok = 2131099679;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
}
