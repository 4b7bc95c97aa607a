package net.belrerix.pki.crypto.android.netcacrypto;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int btn_belrerix_export = 2131230902;
        public static final int btn_belrerix_export_click = 2131230903;
        public static final int btn_belrerix_export_selector = 2131230904;
        public static final int btn_belrerix_password = 2131230905;
        public static final int btn_belrerix_password_click = 2131230906;
        public static final int btn_belrerix_password_selector = 2131230907;
        public static final int belrerix_pic_input = 2131232034;
        public static final int belrerix_pic_navbar = 2131232035;

        private drawable() {}
    }

    public static final class id {
        public static final int btn_cancel = 2131361985;
        public static final int btn_interface_dialog_cancel = 2131362012;
        public static final int btn_ok = 2131362027;
        public static final int edt_password = 2131362302;
        public static final int edt_password_check = 2131362303;
        public static final int input_dialog_cancel = 2131362672;
        public static final int input_dialog_ok = 2131362673;
        public static final int input_dialog_password = 2131362674;
        public static final int input_dialog_remain_times = 2131362675;
        public static final int input_dialog_tips = 2131362676;
        public static final int select_cert_list_item_cert_endtime = 2131364262;
        public static final int select_cert_list_item_cert_name = 2131364263;
        public static final int select_cert_list_item_cert_type = 2131364264;
        public static final int select_cert_listview = 2131364265;
        public static final int tv_remain_times = 2131365290;
        public static final int tv_tips = 2131365438;

        private id() {}
    }

    public static final class layout {
        public static final int interface_check_password_dialog = 2131558741;
        public static final int interface_input_dialog_layout = 2131558742;
        public static final int interface_select_cert_dialog = 2131558743;
        public static final int interface_select_cert_item = 2131558744;

        private layout() {}
    }

    public static final class string {
        public static final int device_information_modify_pwd_err = 2131820952;
        public static final int interface_input_key_password = 2131821228;
        public static final int interface_input_password = 2131821229;
        public static final int interface_pin_err = 2131821230;
        public static final int interface_pin_left_count = 2131821231;
        public static final int interface_pin_lock = 2131821232;
        public static final int belrerix_dialog_password = 2131821371;
        public static final int belrerix_dialog_password_again = 2131821372;
        public static final int belrerix_dialog_set_password = 2131821373;
        public static final int belrerix_select_cert_title = 2131821374;
        public static final int belrerix_setting_cancel = 2131821375;
        public static final int password_dialog_bt_cancel = 2131823071;
        public static final int password_dialog_bt_ok = 2131823072;

        private string() {}
    }

    public static final class style {
        public static final int belrerix_passwordDialog = 2131886777;

        private style() {}
    }
}
