/*
 * Gathers resource ids used by the settings screens into five nested holders, one per R resource
 * type: colors, drawables, view ids, layouts and strings. Every field has the same name as its R
 * entry and simply holds that entry's value, so code can write SettingsResIds.ResId.price in place
 * of R.id.price. Because each value is read from R, regenerated resources need no edit here, while
 * a renamed or deleted resource makes this class fail to compile.
 */
package com.syteza.ngaridoctor.settings;

/**
 * Resource ids under the names that the code uses; each takes its value from the generated R.
 */
public final class SettingsResIds {
    /**
     * Private, like the constructor of each nested holder, so none of these constant holders can
     * be instantiated.
     */
    private SettingsResIds() {
    }

    /**
     * Two color resources. In every holder the fields are listed in ASCII order of name, so a new
     * field goes where its name sorts.
     */
    public static final class ResColor {
        private ResColor() {
        }

        public static final int horizontalDivider = R.color.horizontalDivider;
        public static final int textColorBlue = R.color.textColorBlue;
    }

    /**
     * Five drawable resources; to add one, declare a field named exactly as in R.drawable and
     * assign it from there.
     */
    public static final class ResDrawable {
        private ResDrawable() {
        }

        public static final int ngr_entrysource_back_white = R.drawable.ngr_entrysource_back_white;
        public static final int ngr_settings_circle_blue_border = R.drawable.ngr_settings_circle_blue_border;
        public static final int ngr_settings_guan = R.drawable.ngr_settings_guan;
        public static final int ngr_settings_kai = R.drawable.ngr_settings_kai;
        public static final int ngr_settings_yuan_big = R.drawable.ngr_settings_yuan_big;
    }

    /**
     * Twenty-eight view ids; tv_content holds the same value as the R.id.tv_content that
     * ComplainDetailActivity looks up directly.
     */
    public static final class ResId {
        private ResId() {
        }

        public static final int adviceonline = R.id.adviceonline;
        public static final int adviceonline2 = R.id.adviceonline2;
        public static final int contentPanel = R.id.contentPanel;
        public static final int introduce_hint = R.id.introduce_hint;
        public static final int ivDel = R.id.ivDel;
        public static final int iv_selectable = R.id.iv_selectable;
        public static final int layout_detail = R.id.layout_detail;
        public static final int layout_price = R.id.layout_price;
        public static final int left = R.id.left;
        public static final int llYujian = R.id.llYujian;
        public static final int mBtnPositive = R.id.mBtnPositive;
        public static final int price = R.id.price;
        public static final int recyclerview = R.id.recyclerview;
        public static final int relativelayout = R.id.relativelayout;
        public static final int scrollview = R.id.scrollview;
        public static final int special_appointment = R.id.special_appointment;
        public static final int tel_consultation = R.id.tel_consultation;
        public static final int tel_precall = R.id.tel_precall;
        public static final int tel_precall_hint = R.id.tel_precall_hint;
        public static final int textview_tip = R.id.textview_tip;
        public static final int topbar_fragment = R.id.topbar_fragment;
        public static final int tvCancel = R.id.tvCancel;
        public static final int tvCant = R.id.tvCant;
        public static final int tvConfirm = R.id.tvConfirm;
        public static final int tvName = R.id.tvName;
        public static final int tvTextHint = R.id.tvTextHint;
        public static final int tvYujian = R.id.tvYujian;
        public static final int tv_content = R.id.tv_content;
    }

    /**
     * Ten layout resources, among them fragment_bar_top_1, the only one here without the ngr_
     * prefix.
     */
    public static final class ResLayout {
        private ResLayout() {
        }

        public static final int fragment_bar_top_1 = R.layout.fragment_bar_top_1;
        public static final int ngr_settings_activity_appointdetail = R.layout.ngr_settings_activity_appointdetail;
        public static final int ngr_settings_activity_netclinic = R.layout.ngr_settings_activity_netclinic;
        public static final int ngr_settings_activity_profesion_consultation = R.layout.ngr_settings_activity_profesion_consultation;
        public static final int ngr_settings_activity_recipe_consultation = R.layout.ngr_settings_activity_recipe_consultation;
        public static final int ngr_settings_activity_special_appointment = R.layout.ngr_settings_activity_special_appointment;
        public static final int ngr_settings_item_appoint_setting = R.layout.ngr_settings_item_appoint_setting;
        public static final int ngr_settings_popwindow_toolbar = R.layout.ngr_settings_popwindow_toolbar;
        public static final int ngr_settings_view_dialog_account_point = R.layout.ngr_settings_view_dialog_account_point;
        public static final int ngr_settings_yujian = R.layout.ngr_settings_yujian;
    }

    /**
     * Fifteen string resources; cancel and ok are the same R.string entries that
     * SelectCreditCardActivity uses for the buttons of its delete dialog.
     */
    public static final class ResString {
        private ResString() {
        }

        public static final int cancel = R.string.cancel;
        public static final int ngr_settings_accept_get_doctor_info_fail = R.string.ngr_settings_accept_get_doctor_info_fail;
        public static final int ngr_settings_adviceappointment_cancel_hint = R.string.ngr_settings_adviceappointment_cancel_hint;
        public static final int ngr_settings_commit_fail = R.string.ngr_settings_commit_fail;
        public static final int ngr_settings_gp_accept_special_appointment = R.string.ngr_settings_gp_accept_special_appointment;
        public static final int ngr_settings_gp_accept_tel_consultation_title = R.string.ngr_settings_gp_accept_tel_consultation_title;
        public static final int ngr_settings_gp_accept_tel_precall_hint = R.string.ngr_settings_gp_accept_tel_precall_hint;
        public static final int ngr_settings_personal_setting_profession_consult = R.string.ngr_settings_personal_setting_profession_consult;
        public static final int ngr_settings_personal_setting_recipe_consult = R.string.ngr_settings_personal_setting_recipe_consult;
        public static final int ngr_settings_select_atleast_one_day = R.string.ngr_settings_select_atleast_one_day;
        public static final int ngr_settings_setappointment_time_failed = R.string.ngr_settings_setappointment_time_failed;
        public static final int ngr_settings_timepickset_failed = R.string.ngr_settings_timepickset_failed;
        public static final int ngr_settings_xieyititle = R.string.ngr_settings_xieyititle;
        public static final int ngr_settings_xieyititle_zlys = R.string.ngr_settings_xieyititle_zlys;
        public static final int ok = R.string.ok;
    }
}
