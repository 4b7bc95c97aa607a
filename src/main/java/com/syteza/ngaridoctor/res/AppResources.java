/*
 * Gathers resource ids into nested holder classes, so code can name a colour, dimension, drawable,
 * layout, string, style or view id as AppResources.Group.name. R is used without an import, so it
 * is the R of this package. Several groups point at the same R entry under the same name, so those
 * constants are equal ints and interchangeable. A field here is a compile-time constant only if
 * its R field is one; in that case callers inline the value, otherwise it is read when its nested
 * class is first initialised.
 */
package com.syteza.ngaridoctor.res;

/**
 * Resource ids under the names that the code uses; each takes its value from the generated R.
 */
public final class AppResources {
    /**
     * A private, empty constructor, because the class holds only static constants and is never
     * instantiated. Each nested group below follows the same pattern.
     */
    private AppResources() {
    }

    /**
     * Array resource ids. Its one entry differs from the entry in Arrays2.
     */
    public static final class ArrayRes {
        private ArrayRes() {
        }

        /**
         * Renaming or removing the array in resources makes this line fail to compile first,
         * before any screen that uses it.
         */
        public static final int source = R.array.source;
    }

    /**
     * A second array group, holding the appointment array under its R name.
     */
    public static final class Arrays2 {
        private Arrays2() {
        }

        public static final int ngr_appoint_source = R.array.ngr_appoint_source;
    }

    /**
     * Both entries also sit in Colors under the same names, so Color2.red and Colors.red are the
     * same int.
     */
    public static final class Color2 {
        private Color2() {
        }

        public static final int ngr_textColorSecondary = R.color.ngr_textColorSecondary;
        public static final int red = R.color.red;
    }

    /**
     * Colour ids. Every entry here also appears in Colors with the same name and the same R
     * source, so code can move from one group to the other without any change in value.
     */
    public static final class ColorRes {
        private ColorRes() {
        }

        public static final int horizontalDivider = R.color.horizontalDivider;
        public static final int ngr_colorPrimary = R.color.ngr_colorPrimary;
        public static final int ngr_textColorPrimary = R.color.ngr_textColorPrimary;
        public static final int ngr_textColorSecondary = R.color.ngr_textColorSecondary;
        public static final int textColorBlue = R.color.textColorBlue;
        public static final int transparent = R.color.transparent;
        public static final int white = R.color.white;
    }

    /**
     * The widest colour group. It covers all of ColorRes and Color2 and adds window background,
     * orange, tab and yellow text colours. The hint colour lives in color and ThemeResources, and
     * textColorBlue_for_tag only in ThemeResources.
     */
    public static final class Colors {
        private Colors() {
        }

        public static final int horizontalDivider = R.color.horizontalDivider;
        public static final int ngr_colorPrimary = R.color.ngr_colorPrimary;
        public static final int ngr_textColorPrimary = R.color.ngr_textColorPrimary;
        public static final int ngr_textColorSecondary = R.color.ngr_textColorSecondary;
        public static final int ngr_windowBackground = R.color.ngr_windowBackground;
        public static final int red = R.color.red;
        public static final int textColorBlue = R.color.textColorBlue;
        public static final int textColorOrange = R.color.textColorOrange;
        public static final int textColorTab = R.color.textColorTab;
        public static final int textColorYellow = R.color.textColorYellow;
        public static final int transparent = R.color.transparent;
        public static final int white = R.color.white;
    }

    /**
     * Dimension ids. space_130, space_2, space_40 and space_6 are shared with Dimens, and
     * top_bar_height with dimen. The numbers inside the names belong to the resource names and are
     * used as they stand.
     */
    public static final class DimenRes {
        private DimenRes() {
        }

        public static final int space_100 = R.dimen.space_100;
        public static final int space_106 = R.dimen.space_106;
        public static final int space_130 = R.dimen.space_130;
        public static final int space_2 = R.dimen.space_2;
        public static final int space_40 = R.dimen.space_40;
        public static final int space_6 = R.dimen.space_6;
        public static final int space_600 = R.dimen.space_600;
        public static final int textsize_36 = R.dimen.textsize_36;
        public static final int top_bar_height = R.dimen.top_bar_height;
    }

    /**
     * A second dimension group. Besides the four entries it shares with DimenRes, it adds space_1,
     * space_20, space_86 and textsize_30; all of these except space_86 are also in dimen.
     */
    public static final class Dimens {
        private Dimens() {
        }

        public static final int space_1 = R.dimen.space_1;
        public static final int space_130 = R.dimen.space_130;
        public static final int space_2 = R.dimen.space_2;
        public static final int space_20 = R.dimen.space_20;
        public static final int space_40 = R.dimen.space_40;
        public static final int space_6 = R.dimen.space_6;
        public static final int space_86 = R.dimen.space_86;
        public static final int textsize_30 = R.dimen.textsize_30;
    }

    /**
     * Drawable ids. doctor_male, icon_empty, net_nothealth, popup_indicator_up,
     * ngr_article_ic_article_video and ngr_article_zixundefault read the same R fields as their
     * namesakes in DrawableRes2. popup_indicator has no twin there.
     */
    public static final class DrawableRes {
        private DrawableRes() {
        }

        public static final int doctor_male = R.drawable.doctor_male;
        public static final int icon_empty = R.drawable.icon_empty;
        public static final int net_nothealth = R.drawable.net_nothealth;
        public static final int ngr_article_arrow_down_white = R.drawable.ngr_article_arrow_down_white;
        public static final int ngr_article_arrow_up_white = R.drawable.ngr_article_arrow_up_white;
        public static final int ngr_article_back_default_video_banner = R.drawable.ngr_article_back_default_video_banner;
        public static final int ngr_article_defalutbig_girl = R.drawable.ngr_article_defalutbig_girl;
        public static final int ngr_article_ic_article_video = R.drawable.ngr_article_ic_article_video;
        public static final int ngr_article_patient_small = R.drawable.ngr_article_patient_small;
        public static final int ngr_article_weixuan2 = R.drawable.ngr_article_weixuan2;
        public static final int ngr_article_xuanzhong = R.drawable.ngr_article_xuanzhong;
        public static final int ngr_article_zixundefault = R.drawable.ngr_article_zixundefault;
        /**
         * Distinct from popup_indicator_up on the next line. The two are separate R.drawable
         * entries, so choosing one or the other picks a different image.
         */
        public static final int popup_indicator = R.drawable.popup_indicator;
        public static final int popup_indicator_up = R.drawable.popup_indicator_up;
        public static final int qrcode_group_default = R.drawable.qrcode_group_default;
    }

    /**
     * The largest drawable group, mostly appointment and article images. doctor_female,
     * doctor_male, net_nothealth and the four ngr_entrysource images also sit in drawable, and
     * wave_animlist also sits in DrawableResources.
     */
    public static final class DrawableRes2 {
        private DrawableRes2() {
        }

        public static final int arrowdown = R.drawable.arrowdown;
        public static final int arrowup = R.drawable.arrowup;
        public static final int click = R.drawable.click;
        public static final int del_icon = R.drawable.del_icon;
        public static final int doctor_female = R.drawable.doctor_female;
        public static final int doctor_male = R.drawable.doctor_male;
        public static final int icon_empty = R.drawable.icon_empty;
        public static final int net_nothealth = R.drawable.net_nothealth;
        public static final int ngr_appoint_corner_bg_blue = R.drawable.ngr_appoint_corner_bg_blue;
        public static final int ngr_appoint_corner_bg_blue_rectangle_bg = R.drawable.ngr_appoint_corner_bg_blue_rectangle_bg;
        public static final int ngr_appoint_corner_bg_red = R.drawable.ngr_appoint_corner_bg_red;
        public static final int ngr_appoint_corner_stroke_blue_5dp = R.drawable.ngr_appoint_corner_stroke_blue_5dp;
        public static final int ngr_appoint_empty_hint = R.drawable.ngr_appoint_empty_hint;
        public static final int ngr_appoint_form_icon = R.drawable.ngr_appoint_form_icon;
        public static final int ngr_appoint_genderboy = R.drawable.ngr_appoint_genderboy;
        public static final int ngr_appoint_gendergirl = R.drawable.ngr_appoint_gendergirl;
        public static final int ngr_appoint_icon_load_less_arrow = R.drawable.ngr_appoint_icon_load_less_arrow;
        public static final int ngr_appoint_icon_loadmore_arrow = R.drawable.ngr_appoint_icon_loadmore_arrow;
        public static final int ngr_appoint_icon_remot_consult = R.drawable.ngr_appoint_icon_remot_consult;
        public static final int ngr_appoint_icon_remot_consult_1 = R.drawable.ngr_appoint_icon_remot_consult_1;
        public static final int ngr_appoint_nodoctor = R.drawable.ngr_appoint_nodoctor;
        public static final int ngr_appoint_photo_hospital = R.drawable.ngr_appoint_photo_hospital;
        public static final int ngr_appoint_popup_indicator_gray = R.drawable.ngr_appoint_popup_indicator_gray;
        public static final int ngr_appoint_qianyuehuanzhe = R.drawable.ngr_appoint_qianyuehuanzhe;
        public static final int ngr_appoint_quanbuhuanzhe = R.drawable.ngr_appoint_quanbuhuanzhe;
        public static final int ngr_appoint_servicepack = R.drawable.ngr_appoint_servicepack;
        public static final int ngr_appoint_tagbackgrofemale = R.drawable.ngr_appoint_tagbackgrofemale;
        public static final int ngr_appoint_tagbackgrogray_age = R.drawable.ngr_appoint_tagbackgrogray_age;
        public static final int ngr_appoint_tagbackgrosex = R.drawable.ngr_appoint_tagbackgrosex;
        public static final int ngr_appoint_xiugai = R.drawable.ngr_appoint_xiugai;
        public static final int ngr_appoint_yuanjiao = R.drawable.ngr_appoint_yuanjiao;
        public static final int ngr_appoint_yuanjiao1 = R.drawable.ngr_appoint_yuanjiao1;
        public static final int ngr_appoint_zhezhao = R.drawable.ngr_appoint_zhezhao;
        public static final int ngr_article_arrow_down = R.drawable.ngr_article_arrow_down;
        public static final int ngr_article_arrow_up = R.drawable.ngr_article_arrow_up;
        public static final int ngr_article_ic_article_video = R.drawable.ngr_article_ic_article_video;
        public static final int ngr_article_ic_collect = R.drawable.ngr_article_ic_collect;
        public static final int ngr_article_ic_collect_1 = R.drawable.ngr_article_ic_collect_1;
        public static final int ngr_article_ic_dianzan_no = R.drawable.ngr_article_ic_dianzan_no;
        public static final int ngr_article_ic_dianzan_yes = R.drawable.ngr_article_ic_dianzan_yes;
        public static final int ngr_article_zixundefault = R.drawable.ngr_article_zixundefault;
        public static final int ngr_entrysource_addblack = R.drawable.ngr_entrysource_addblack;
        public static final int ngr_entrysource_back_white = R.drawable.ngr_entrysource_back_white;
        public static final int ngr_entrysource_pdf = R.drawable.ngr_entrysource_pdf;
        public static final int ngr_entrysource_question_white = R.drawable.ngr_entrysource_question_white;
        public static final int ngr_lib_corner_bg_gray_rectangle_bg = R.drawable.ngr_lib_corner_bg_gray_rectangle_bg;
        public static final int popup_indicator_up = R.drawable.popup_indicator_up;
        /**
         * Same R field as DrawableResources.wave_animlist.
         */
        public static final int wave_animlist = R.drawable.wave_animlist;
    }

    /**
     * Two drawables: the action bar back image, and wave_animlist, which equals the constant of
     * that name in DrawableRes2.
     */
    public static final class DrawableResources {
        private DrawableResources() {
        }

        public static final int ngr_actionbar_back = R.drawable.ngr_actionbar_back;
        public static final int wave_animlist = R.drawable.wave_animlist;
    }

    /**
     * View ids, looked up with findViewById or compared with View.getId(). findViewById returns
     * null when the current layout has no view with the id. Names repeated in IdRes2 or id, such
     * as left, title, tv_title and viewpager, read the same R.id field and so compare equal.
     */
    public static final class IdRes {
        private IdRes() {
        }

        public static final int action_createPop = R.id.action_createPop;
        public static final int bottom_layout = R.id.bottom_layout;
        public static final int ed_reson = R.id.ed_reson;
        public static final int et_want_to_say = R.id.et_want_to_say;
        public static final int fragment_container = R.id.fragment_container;
        public static final int header_translation = R.id.header_translation;
        public static final int imageView1 = R.id.imageView1;
        public static final int imageView2 = R.id.imageView2;
        public static final int imageView3 = R.id.imageView3;
        public static final int img_know = R.id.img_know;
        public static final int iv_RotateView = R.id.iv_RotateView;
        public static final int iv_doctor_name_arrow = R.id.iv_doctor_name_arrow;
        public static final int iv_image = R.id.iv_image;
        public static final int iv_photo = R.id.iv_photo;
        public static final int layout_item = R.id.layout_item;
        public static final int lblcenter = R.id.lblcenter;
        public static final int lblright = R.id.lblright;
        public static final int left = R.id.left;
        public static final int ll_search = R.id.ll_search;
        public static final int ll_top_right = R.id.ll_top_right;
        public static final int llback = R.id.llback;
        public static final int llsearch = R.id.llsearch;
        public static final int pagerStrip = R.id.pagerStrip;
        public static final int rl_address = R.id.rl_address;
        public static final int rl_appoint_doctor = R.id.rl_appoint_doctor;
        public static final int rl_appointtime = R.id.rl_appointtime;
        public static final int rl_share = R.id.rl_share;
        public static final int rl_top_container = R.id.rl_top_container;
        public static final int rotate_header_list_view_frame = R.id.rotate_header_list_view_frame;
        public static final int save = R.id.save;
        public static final int select_count = R.id.select_count;
        public static final int selectall = R.id.selectall;
        public static final int title = R.id.title;
        public static final int title_spinner = R.id.title_spinner;
        public static final int tv_accept = R.id.tv_accept;
        public static final int tv_age = R.id.tv_age;
        public static final int tv_appoint_time = R.id.tv_appoint_time;
        public static final int tv_clinicStatus = R.id.tv_clinicStatus;
        public static final int tv_confirm_address = R.id.tv_confirm_address;
        public static final int tv_contact_patient = R.id.tv_contact_patient;
        public static final int tv_content = R.id.tv_content;
        public static final int tv_date = R.id.tv_date;
        public static final int tv_doctor_name = R.id.tv_doctor_name;
        public static final int tv_have_select = R.id.tv_have_select;
        public static final int tv_note = R.id.tv_note;
        public static final int tv_patientrname = R.id.tv_patientrname;
        public static final int tv_pull_hint = R.id.tv_pull_hint;
        public static final int tv_sex = R.id.tv_sex;
        public static final int tv_text_limit = R.id.tv_text_limit;
        /**
         * Equals IdRes2.tv_title. It is also the id the history adapter uses to find a section
         * title's text view.
         */
        public static final int tv_title = R.id.tv_title;
        public static final int tv_type = R.id.tv_type;
        public static final int tv_work_date = R.id.tv_work_date;
        public static final int viewpager = R.id.viewpager;
        public static final int vp = R.id.vp;
        public static final int webview_fragment = R.id.webview_fragment;
    }

    /**
     * The largest id group. Many names, such as recyclerview, tv_name, tv_tip and title, also
     * appear in IdRes or id. Any two such constants are the same int because they read the same
     * R.id field.
     */
    public static final class IdRes2 {
        private IdRes2() {
        }

        public static final int TransferApplication_line = R.id.TransferApplication_line;
        public static final int acceptdoc_line = R.id.acceptdoc_line;
        public static final int appbarlayout = R.id.appbarlayout;
        public static final int bottomView = R.id.bottomView;
        public static final int bt_dianzan = R.id.bt_dianzan;
        public static final int bt_share = R.id.bt_share;
        public static final int btn_action = R.id.btn_action;
        public static final int btn_save = R.id.btn_save;
        public static final int btnclinictransfer = R.id.btnclinictransfer;
        public static final int btnintransfer = R.id.btnintransfer;
        public static final int btnremotetransfer = R.id.btnremotetransfer;
        public static final int calendarView = R.id.calendarView;
        public static final int card_type = R.id.card_type;
        public static final int cb = R.id.cb;
        public static final int cb_collectimdiatly = R.id.cb_collectimdiatly;
        public static final int checkbox = R.id.checkbox;
        public static final int description = R.id.description;
        public static final int doc_fragment = R.id.doc_fragment;
        public static final int ed_doc_name = R.id.ed_doc_name;
        public static final int edtmoney = R.id.edtmoney;
        public static final int edtpatientcondition = R.id.edtpatientcondition;
        public static final int et_card = R.id.et_card;
        public static final int et_name = R.id.et_name;
        public static final int et_phone = R.id.et_phone;
        public static final int expand_collapse = R.id.expand_collapse;
        public static final int expandable_text = R.id.expandable_text;
        public static final int framlayout = R.id.framlayout;
        public static final int gridlayout_opencontainner = R.id.gridlayout_opencontainner;
        public static final int gv = R.id.gv;
        public static final int idhintview = R.id.idhintview;
        public static final int imageView2 = R.id.imageView2;
        public static final int imgPatient = R.id.imgPatient;
        public static final int img_chat = R.id.img_chat;
        public static final int img_delname = R.id.img_delname;
        public static final int img_delnumber = R.id.img_delnumber;
        public static final int img_delphone = R.id.img_delphone;
        public static final int img_receptiondocto = R.id.img_receptiondocto;
        public static final int img_yibaoquyu = R.id.img_yibaoquyu;
        public static final int imgclinicplacejianjiao = R.id.imgclinicplacejianjiao;
        public static final int imgclinictypejiantou = R.id.imgclinictypejiantou;
        public static final int imgremote = R.id.imgremote;
        public static final int imgsex = R.id.imgsex;
        public static final int iv_Doc = R.id.iv_Doc;
        public static final int iv_arrow = R.id.iv_arrow;
        public static final int iv_avator = R.id.iv_avator;
        public static final int iv_del = R.id.iv_del;
        public static final int iv_department_more = R.id.iv_department_more;
        public static final int iv_doctor_more = R.id.iv_doctor_more;
        public static final int iv_doctor_right_click = R.id.iv_doctor_right_click;
        public static final int iv_end_mark = R.id.iv_end_mark;
        public static final int iv_form_arrow = R.id.iv_form_arrow;
        public static final int iv_iPatient = R.id.iv_iPatient;
        public static final int iv_icon = R.id.iv_icon;
        public static final int iv_indicator = R.id.iv_indicator;
        public static final int iv_llPatientInfo_next = R.id.iv_llPatientInfo_next;
        public static final int iv_load_more_less = R.id.iv_load_more_less;
        public static final int iv_nurse_data = R.id.iv_nurse_data;
        public static final int iv_nurse_elsedata = R.id.iv_nurse_elsedata;
        public static final int iv_photo = R.id.iv_photo;
        public static final int iv_photo_doc = R.id.iv_photo_doc;
        public static final int iv_photo_organ = R.id.iv_photo_organ;
        public static final int iv_select_doc = R.id.iv_select_doc;
        public static final int iv_top_right = R.id.iv_top_right;
        public static final int layout_description = R.id.layout_description;
        public static final int layout_item = R.id.layout_item;
        public static final int layout_select_patientType = R.id.layout_select_patientType;
        public static final int lbl_sex = R.id.lbl_sex;
        public static final int lblacceptdoctorname = R.id.lblacceptdoctorname;
        public static final int lblacceptdoctorprof = R.id.lblacceptdoctorprof;
        public static final int lbladdtemplate = R.id.lbladdtemplate;
        public static final int lblage = R.id.lblage;
        public static final int lblappointDepartName = R.id.lblappointDepartName;
        public static final int lblappointdate = R.id.lblappointdate;
        public static final int lblcenter = R.id.lblcenter;
        public static final int lblchoosetemplate = R.id.lblchoosetemplate;
        public static final int lblclinicprice = R.id.lblclinicprice;
        public static final int lblclinictype = R.id.lblclinictype;
        public static final int lbldepartment = R.id.lbldepartment;
        public static final int lbldepartmenttype = R.id.lbldepartmenttype;
        public static final int lbldescribe = R.id.lbldescribe;
        public static final int lbldoctoctitle = R.id.lbldoctoctitle;
        public static final int lbldoctor = R.id.lbldoctor;
        public static final int lblemptytip = R.id.lblemptytip;
        public static final int lblhospital = R.id.lblhospital;
        public static final int lblhospitalname = R.id.lblhospitalname;
        public static final int lblhuan = R.id.lblhuan;
        public static final int lblji = R.id.lblji;
        public static final int lbljiuzhentime = R.id.lbljiuzhentime;
        public static final int lbljiuzhentip = R.id.lbljiuzhentip;
        public static final int lbllable = R.id.lbllable;
        public static final int lblpatientType = R.id.lblpatientType;
        public static final int lblpatientapply = R.id.lblpatientapply;
        public static final int lblpatientname = R.id.lblpatientname;
        public static final int lblplace = R.id.lblplace;
        public static final int lblplacedetail = R.id.lblplacedetail;
        public static final int lblremaintime = R.id.lblremaintime;
        public static final int lblreturnmessagetip = R.id.lblreturnmessagetip;
        public static final int lblright = R.id.lblright;
        public static final int lblsexage = R.id.lblsexage;
        public static final int lblsign = R.id.lblsign;
        public static final int lblsourceLevelText = R.id.lblsourceLevelText;
        public static final int lbltextnumber = R.id.lbltextnumber;
        public static final int lbltime = R.id.lbltime;
        public static final int lbltimeinhospitaldatepick = R.id.lbltimeinhospitaldatepick;
        public static final int lbltitel = R.id.lbltitel;
        public static final int lbltuan = R.id.lbltuan;
        public static final int lbltype = R.id.lbltype;
        public static final int left = R.id.left;
        public static final int line_patient = R.id.line_patient;
        public static final int list_item = R.id.list_item;
        public static final int list_item_doc = R.id.list_item_doc;
        public static final int list_item_organ = R.id.list_item_organ;
        public static final int list_item_patient = R.id.list_item_patient;
        public static final int listview = R.id.listview;
        public static final int llDocInfo = R.id.llDocInfo;
        public static final int llPatientInfo = R.id.llPatientInfo;
        public static final int llPatientSex = R.id.llPatientSex;
        public static final int ll_TransferTime = R.id.ll_TransferTime;
        public static final int ll_TransferType = R.id.ll_TransferType;
        public static final int ll_birth = R.id.ll_birth;
        public static final int ll_bottom_emptyview = R.id.ll_bottom_emptyview;
        public static final int ll_card_type = R.id.ll_card_type;
        public static final int ll_choosePatient = R.id.ll_choosePatient;
        public static final int ll_choosedoc = R.id.ll_choosedoc;
        public static final int ll_close_contanner = R.id.ll_close_contanner;
        public static final int ll_confirm_doctor = R.id.ll_confirm_doctor;
        public static final int ll_container = R.id.ll_container;
        public static final int ll_detail_info = R.id.ll_detail_info;
        public static final int ll_elsedata = R.id.ll_elsedata;
        public static final int ll_emptyview = R.id.ll_emptyview;
        public static final int ll_firstdiagnosis = R.id.ll_firstdiagnosis;
        public static final int ll_hint = R.id.ll_hint;
        public static final int ll_hos_area = R.id.ll_hos_area;
        public static final int ll_hospital = R.id.ll_hospital;
        public static final int ll_mypatient = R.id.ll_mypatient;
        public static final int ll_name = R.id.ll_name;
        public static final int ll_number = R.id.ll_number;
        public static final int ll_nursedata = R.id.ll_nursedata;
        public static final int ll_patient = R.id.ll_patient;
        public static final int ll_patient_info = R.id.ll_patient_info;
        public static final int ll_patienttypeplace = R.id.ll_patienttypeplace;
        public static final int ll_phone = R.id.ll_phone;
        public static final int ll_popup = R.id.ll_popup;
        public static final int ll_roll_call_transfer = R.id.ll_roll_call_transfer;
        public static final int ll_search = R.id.ll_search;
        public static final int ll_selectclinic = R.id.ll_selectclinic;
        public static final int ll_top = R.id.ll_top;
        public static final int ll_top_container = R.id.ll_top_container;
        public static final int ll_transfer_center = R.id.ll_transfer_center;
        public static final int ll_visit = R.id.ll_visit;
        public static final int ll_yibao = R.id.ll_yibao;
        public static final int ll_yibaoka = R.id.ll_yibaoka;
        public static final int ll_yibaonum = R.id.ll_yibaonum;
        public static final int llback = R.id.llback;
        public static final int llchoose = R.id.llchoose;
        public static final int llclinictype = R.id.llclinictype;
        public static final int lldepartment = R.id.lldepartment;
        public static final int lldoctor = R.id.lldoctor;
        public static final int lldoctorinfoapply = R.id.lldoctorinfoapply;
        public static final int llinclinicplace = R.id.llinclinicplace;
        public static final int llitem = R.id.llitem;
        public static final int lljiuzhentime = R.id.lljiuzhentime;
        public static final int llmodify = R.id.llmodify;
        public static final int lloperationtime = R.id.lloperationtime;
        public static final int llpatientapply = R.id.llpatientapply;
        public static final int llplace_clinic = R.id.llplace_clinic;
        public static final int llprice = R.id.llprice;
        public static final int llreceptiondoctor = R.id.llreceptiondoctor;
        public static final int llrigtht = R.id.llrigtht;
        public static final int llsearch = R.id.llsearch;
        public static final int llsexbackground = R.id.llsexbackground;
        public static final int lltag = R.id.lltag;
        public static final int lltime = R.id.lltime;
        public static final int lv_content = R.id.lv_content;
        public static final int lv_form_else = R.id.lv_form_else;
        public static final int lv_form_nurse = R.id.lv_form_nurse;
        public static final int lv_patient = R.id.lv_patient;
        public static final int lv_servicepack = R.id.lv_servicepack;
        public static final int lv_servicepack_list = R.id.lv_servicepack_list;
        public static final int mask = R.id.mask;
        public static final int module_gv = R.id.module_gv;
        public static final int mypatient = R.id.mypatient;
        public static final int pagerStrip = R.id.pagerStrip;
        public static final int pengyouquan = R.id.pengyouquan;
        public static final int pv_select_address = R.id.pv_select_address;
        public static final int rb_hospital = R.id.rb_hospital;
        public static final int rb_man = R.id.rb_man;
        public static final int rb_self = R.id.rb_self;
        public static final int rb_woman = R.id.rb_woman;
        /**
         * Same id that the hospital list screen and the patient-type dialog look up for their
         * RecyclerView.
         */
        public static final int recyclerview = R.id.recyclerview;
        public static final int rg_group = R.id.rg_group;
        public static final int rg_group_sex = R.id.rg_group_sex;
        public static final int right = R.id.right;
        public static final int rl_add_form = R.id.rl_add_form;
        public static final int rl_chat = R.id.rl_chat;
        public static final int rl_depwrap = R.id.rl_depwrap;
        public static final int rl_edit_wrap = R.id.rl_edit_wrap;
        public static final int rl_expect_time = R.id.rl_expect_time;
        public static final int rl_go_form_detail = R.id.rl_go_form_detail;
        public static final int rl_load_more_or_less = R.id.rl_load_more_or_less;
        public static final int rotate_header_list_view_frame = R.id.rotate_header_list_view_frame;
        public static final int space_above_chosepatient = R.id.space_above_chosepatient;
        public static final int ta_DocHos = R.id.ta_DocHos;
        public static final int ta_DocLevel = R.id.ta_DocLevel;
        public static final int ta_Docname = R.id.ta_Docname;
        public static final int ta_Doctype = R.id.ta_Doctype;
        public static final int tag_position = R.id.tag_position;
        public static final int thumbnail = R.id.thumbnail;
        public static final int title = R.id.title;
        public static final int tl_gridView = R.id.tl_gridView;
        public static final int topbar_fragment = R.id.topbar_fragment;
        public static final int tv_IdcardText = R.id.tv_IdcardText;
        public static final int tv_Notice = R.id.tv_Notice;
        public static final int tv_Patientrname = R.id.tv_Patientrname;
        public static final int tv_TransferTime = R.id.tv_TransferTime;
        public static final int tv_address = R.id.tv_address;
        public static final int tv_age = R.id.tv_age;
        public static final int tv_attending_disease = R.id.tv_attending_disease;
        public static final int tv_birth = R.id.tv_birth;
        public static final int tv_buss_id = R.id.tv_buss_id;
        public static final int tv_calendartime = R.id.tv_calendartime;
        public static final int tv_call = R.id.tv_call;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_city = R.id.tv_city;
        public static final int tv_clinic = R.id.tv_clinic;
        public static final int tv_clinicStatus = R.id.tv_clinicStatus;
        public static final int tv_collect = R.id.tv_collect;
        public static final int tv_confirm = R.id.tv_confirm;
        public static final int tv_createtime = R.id.tv_createtime;
        public static final int tv_date = R.id.tv_date;
        public static final int tv_dep = R.id.tv_dep;
        public static final int tv_department_hospital = R.id.tv_department_hospital;
        public static final int tv_disease_desc = R.id.tv_disease_desc;
        public static final int tv_doctorName = R.id.tv_doctorName;
        public static final int tv_elsedata_hint = R.id.tv_elsedata_hint;
        public static final int tv_expect_time = R.id.tv_expect_time;
        public static final int tv_first_line_content = R.id.tv_first_line_content;
        public static final int tv_first_line_title = R.id.tv_first_line_title;
        public static final int tv_form_info = R.id.tv_form_info;
        public static final int tv_form_name = R.id.tv_form_name;
        public static final int tv_goto_servicepack_audit_list = R.id.tv_goto_servicepack_audit_list;
        public static final int tv_group = R.id.tv_group;
        public static final int tv_hos = R.id.tv_hos;
        public static final int tv_inhospitalcheck = R.id.tv_inhospitalcheck;
        public static final int tv_isteam = R.id.tv_isteam;
        public static final int tv_level = R.id.tv_level;
        public static final int tv_locatione = R.id.tv_locatione;
        /**
         * Same id the hospital and patient-type rows fill with a name.
         */
        public static final int tv_name = R.id.tv_name;
        public static final int tv_near = R.id.tv_near;
        public static final int tv_num = R.id.tv_num;
        public static final int tv_number = R.id.tv_number;
        public static final int tv_nurse = R.id.tv_nurse;
        public static final int tv_nurse_address = R.id.tv_nurse_address;
        public static final int tv_nurse_name = R.id.tv_nurse_name;
        public static final int tv_nurse_status = R.id.tv_nurse_status;
        public static final int tv_nurse_time = R.id.tv_nurse_time;
        public static final int tv_nursedata_hint = R.id.tv_nursedata_hint;
        public static final int tv_operation = R.id.tv_operation;
        public static final int tv_order_time = R.id.tv_order_time;
        public static final int tv_ordercode = R.id.tv_ordercode;
        public static final int tv_patientName = R.id.tv_patientName;
        public static final int tv_patientType = R.id.tv_patientType;
        public static final int tv_patient_attention = R.id.tv_patient_attention;
        public static final int tv_patient_confirm_tip = R.id.tv_patient_confirm_tip;
        public static final int tv_patient_info = R.id.tv_patient_info;
        public static final int tv_patient_name = R.id.tv_patient_name;
        public static final int tv_patientinfo = R.id.tv_patientinfo;
        public static final int tv_patientrname = R.id.tv_patientrname;
        public static final int tv_patienttype = R.id.tv_patienttype;
        public static final int tv_phone_number = R.id.tv_phone_number;
        public static final int tv_price = R.id.tv_price;
        public static final int tv_primaryssuggest = R.id.tv_primaryssuggest;
        public static final int tv_purshperson_num = R.id.tv_purshperson_num;
        public static final int tv_qingchun = R.id.tv_qingchun;
        public static final int tv_search_cancel = R.id.tv_search_cancel;
        public static final int tv_seconed_line_content = R.id.tv_seconed_line_content;
        public static final int tv_seconed_line_title = R.id.tv_seconed_line_title;
        public static final int tv_select_form_tip = R.id.tv_select_form_tip;
        public static final int tv_selected_form_count = R.id.tv_selected_form_count;
        public static final int tv_selected_type = R.id.tv_selected_type;
        public static final int tv_self = R.id.tv_self;
        public static final int tv_send = R.id.tv_send;
        public static final int tv_send_servicepack = R.id.tv_send_servicepack;
        public static final int tv_service_package = R.id.tv_service_package;
        public static final int tv_servicepack_name = R.id.tv_servicepack_name;
        public static final int tv_servicepack_note = R.id.tv_servicepack_note;
        public static final int tv_servicepack_price = R.id.tv_servicepack_price;
        public static final int tv_servicepack_sold_info_price_discount = R.id.tv_servicepack_sold_info_price_discount;
        public static final int tv_servicepack_sold_info_price_total = R.id.tv_servicepack_sold_info_price_total;
        public static final int tv_servicepack_time = R.id.tv_servicepack_time;
        public static final int tv_servicepack_validtime = R.id.tv_servicepack_validtime;
        public static final int tv_sex = R.id.tv_sex;
        public static final int tv_sold_status = R.id.tv_sold_status;
        public static final int tv_sourcelevel = R.id.tv_sourcelevel;
        public static final int tv_status = R.id.tv_status;
        public static final int tv_sure = R.id.tv_sure;
        public static final int tv_tagfirst = R.id.tv_tagfirst;
        public static final int tv_tagname = R.id.tv_tagname;
        public static final int tv_team = R.id.tv_team;
        public static final int tv_templete = R.id.tv_templete;
        public static final int tv_time = R.id.tv_time;
        /**
         * Same id the patient-type dialog fills with its tip text.
         */
        public static final int tv_tip = R.id.tv_tip;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_today = R.id.tv_today;
        public static final int tv_togglen = R.id.tv_togglen;
        public static final int tv_type = R.id.tv_type;
        public static final int tv_week = R.id.tv_week;
        public static final int tv_work_date = R.id.tv_work_date;
        public static final int tv_xiasha = R.id.tv_xiasha;
        public static final int tv_xq = R.id.tv_xq;
        public static final int tv_yibao_number = R.id.tv_yibao_number;
        public static final int tv_yibaotype = R.id.tv_yibaotype;
        public static final int tv_zhuyuancheck = R.id.tv_zhuyuancheck;
        public static final int v_empty = R.id.v_empty;
        public static final int view_bager = R.id.view_bager;
        public static final int view_share = R.id.view_share;
        public static final int view_toggle = R.id.view_toggle;
        public static final int viewpager = R.id.viewpager;
        public static final int vp = R.id.vp;
        public static final int webapp = R.id.webapp;
        public static final int weixin = R.id.weixin;
    }

    /**
     * Layout ids to inflate or to pass to setContentView. Of these, only fragment_bar_top_1 also
     * appears in layout.
     */
    public static final class LayoutRes {
        private LayoutRes() {
        }

        public static final int activity_historyform_notfinishwebview = R.layout.activity_historyform_notfinishwebview;
        public static final int activity_historyform_webview = R.layout.activity_historyform_webview;
        /**
         * Equals layout.fragment_bar_top_1; both read the same R.layout field.
         */
        public static final int fragment_bar_top_1 = R.layout.fragment_bar_top_1;
        public static final int ngr_appoint_activity_addpatient_new = R.layout.ngr_appoint_activity_addpatient_new;
        public static final int ngr_appoint_activity_appoint_pulltoswipe = R.layout.ngr_appoint_activity_appoint_pulltoswipe;
        public static final int ngr_appoint_activity_appointment_main = R.layout.ngr_appoint_activity_appointment_main;
        public static final int ngr_appoint_activity_clinicpatientfortransfer = R.layout.ngr_appoint_activity_clinicpatientfortransfer;
        public static final int ngr_appoint_activity_create_servicepack = R.layout.ngr_appoint_activity_create_servicepack;
        public static final int ngr_appoint_activity_createtransfer_transferparent = R.layout.ngr_appoint_activity_createtransfer_transferparent;
        public static final int ngr_appoint_activity_mypatientfortransfer = R.layout.ngr_appoint_activity_mypatientfortransfer;
        public static final int ngr_appoint_activity_patientconfirm = R.layout.ngr_appoint_activity_patientconfirm;
        public static final int ngr_appoint_activity_select_commonuse_doc_and_hos = R.layout.ngr_appoint_activity_select_commonuse_doc_and_hos;
        public static final int ngr_appoint_activity_select_doc_trans_hos = R.layout.ngr_appoint_activity_select_doc_trans_hos;
        public static final int ngr_appoint_activity_select_docter_transfer_center = R.layout.ngr_appoint_activity_select_docter_transfer_center;
        public static final int ngr_appoint_activity_select_patient = R.layout.ngr_appoint_activity_select_patient;
        public static final int ngr_appoint_activity_servicepack_list = R.layout.ngr_appoint_activity_servicepack_list;
        public static final int ngr_appoint_activity_servicepack_order_audit_list = R.layout.ngr_appoint_activity_servicepack_order_audit_list;
        public static final int ngr_appoint_activity_servicepack_order_detail = R.layout.ngr_appoint_activity_servicepack_order_detail;
        public static final int ngr_appoint_activity_servicepack_order_list = R.layout.ngr_appoint_activity_servicepack_order_list;
        public static final int ngr_appoint_activity_servicepack_select = R.layout.ngr_appoint_activity_servicepack_select;
        public static final int ngr_appoint_activity_servicepack_verity_accept = R.layout.ngr_appoint_activity_servicepack_verity_accept;
        public static final int ngr_appoint_activity_signforzhuanzhen = R.layout.ngr_appoint_activity_signforzhuanzhen;
        public static final int ngr_appoint_activity_transfer_main = R.layout.ngr_appoint_activity_transfer_main;
        public static final int ngr_appoint_activity_transfer_related_form_ = R.layout.ngr_appoint_activity_transfer_related_form_;
        public static final int ngr_appoint_activity_zhuanzhen_tagpatient = R.layout.ngr_appoint_activity_zhuanzhen_tagpatient;
        public static final int ngr_appoint_dialog_select_address = R.layout.ngr_appoint_dialog_select_address;
        public static final int ngr_appoint_fragment_calendar = R.layout.ngr_appoint_fragment_calendar;
        public static final int ngr_appoint_fragment_confirmclinictransfer = R.layout.ngr_appoint_fragment_confirmclinictransfer;
        public static final int ngr_appoint_fragment_confirminhospitaltransfer = R.layout.ngr_appoint_fragment_confirminhospitaltransfer;
        public static final int ngr_appoint_fragment_transferlist = R.layout.ngr_appoint_fragment_transferlist;
        public static final int ngr_appoint_fragment_transferlist_container = R.layout.ngr_appoint_fragment_transferlist_container;
        public static final int ngr_appoint_item_allpatient = R.layout.ngr_appoint_item_allpatient;
        public static final int ngr_appoint_item_apply_and_appointment_opt = R.layout.ngr_appoint_item_apply_and_appointment_opt;
        public static final int ngr_appoint_item_apply_and_referral_opt = R.layout.ngr_appoint_item_apply_and_referral_opt;
        public static final int ngr_appoint_item_commonuse_doc = R.layout.ngr_appoint_item_commonuse_doc;
        public static final int ngr_appoint_item_commonuse_doc_showmore = R.layout.ngr_appoint_item_commonuse_doc_showmore;
        public static final int ngr_appoint_item_commonuse_doc_title = R.layout.ngr_appoint_item_commonuse_doc_title;
        public static final int ngr_appoint_item_commonuse_emptyview = R.layout.ngr_appoint_item_commonuse_emptyview;
        public static final int ngr_appoint_item_commonuse_hos = R.layout.ngr_appoint_item_commonuse_hos;
        public static final int ngr_appoint_item_commonuse_hos_title = R.layout.ngr_appoint_item_commonuse_hos_title;
        public static final int ngr_appoint_item_create_servicepack = R.layout.ngr_appoint_item_create_servicepack;
        public static final int ngr_appoint_item_create_servicepack_header = R.layout.ngr_appoint_item_create_servicepack_header;
        public static final int ngr_appoint_item_form = R.layout.ngr_appoint_item_form;
        public static final int ngr_appoint_item_item_nurse_form = R.layout.ngr_appoint_item_item_nurse_form;
        public static final int ngr_appoint_item_lablehome = R.layout.ngr_appoint_item_lablehome;
        public static final int ngr_appoint_item_patient_row = R.layout.ngr_appoint_item_patient_row;
        public static final int ngr_appoint_item_pinner_title = R.layout.ngr_appoint_item_pinner_title;
        public static final int ngr_appoint_item_popupwindows = R.layout.ngr_appoint_item_popupwindows;
        public static final int ngr_appoint_item_select_doctor = R.layout.ngr_appoint_item_select_doctor;
        public static final int ngr_appoint_item_servicepack_list_item = R.layout.ngr_appoint_item_servicepack_list_item;
        public static final int ngr_appoint_item_servicepack_nurse = R.layout.ngr_appoint_item_servicepack_nurse;
        public static final int ngr_appoint_item_servicepack_order = R.layout.ngr_appoint_item_servicepack_order;
        public static final int ngr_appoint_item_servicepack_order_aduit_header = R.layout.ngr_appoint_item_servicepack_order_aduit_header;
        public static final int ngr_appoint_item_servicepack_select = R.layout.ngr_appoint_item_servicepack_select;
        public static final int ngr_appoint_item_servicepack_vertical = R.layout.ngr_appoint_item_servicepack_vertical;
        public static final int ngr_appoint_item_transferelctric = R.layout.ngr_appoint_item_transferelctric;
        public static final int ngr_appoint_layout_emptypatient = R.layout.ngr_appoint_layout_emptypatient;
        public static final int ngr_appoint_popwin_trans_back = R.layout.ngr_appoint_popwin_trans_back;
        public static final int ngr_appoint_servicepack_intro = R.layout.ngr_appoint_servicepack_intro;
        public static final int ngr_appoint_sub_tab_indicator = R.layout.ngr_appoint_sub_tab_indicator;
        public static final int ngr_appoint_view_appointheader = R.layout.ngr_appoint_view_appointheader;
        public static final int ngr_appoint_view_pop_transfer_options_layout = R.layout.ngr_appoint_view_pop_transfer_options_layout;
        public static final int ngr_article_activity_articledetailwebview = R.layout.ngr_article_activity_articledetailwebview;
        public static final int ngr_article_activity_articlelist = R.layout.ngr_article_activity_articlelist;
        public static final int ngr_article_activity_articleshare_setting = R.layout.ngr_article_activity_articleshare_setting;
        public static final int ngr_article_activity_articleshare_topatient = R.layout.ngr_article_activity_articleshare_topatient;
        public static final int ngr_article_bottom_article_detail_send = R.layout.ngr_article_bottom_article_detail_send;
        public static final int ngr_article_bottom_article_detail_send_collect = R.layout.ngr_article_bottom_article_detail_send_collect;
        public static final int ngr_article_bottom_articledetail_share = R.layout.ngr_article_bottom_articledetail_share;
        public static final int ngr_article_dialog_articlelistguide = R.layout.ngr_article_dialog_articlelistguide;
        public static final int ngr_article_fragment_industryarticle = R.layout.ngr_article_fragment_industryarticle;
        public static final int ngr_article_item_artcle_specialist = R.layout.ngr_article_item_artcle_specialist;
        public static final int ngr_article_item_article_shareto_patient = R.layout.ngr_article_item_article_shareto_patient;
        public static final int ngr_article_item_articlelist = R.layout.ngr_article_item_articlelist;
        public static final int ngr_article_item_header_healtheducatearticle = R.layout.ngr_article_item_header_healtheducatearticle;
        public static final int ngr_article_item_pinner_title = R.layout.ngr_article_item_pinner_title;
    }

    /**
     * Two more appointment layouts, not repeated in LayoutRes or layout.
     */
    public static final class Layouts {
        private Layouts() {
        }

        public static final int ngr_appoint_activity_transferapplication = R.layout.ngr_appoint_activity_transferapplication;
        public static final int ngr_appoint_fragment_transfer_doc_list = R.layout.ngr_appoint_fragment_transfer_doc_list;
    }

    /**
     * Two view ids, mBtnPositive and message, that no other id group in this class holds.
     */
    public static final class ResId {
        private ResId() {
        }

        public static final int mBtnPositive = R.id.mBtnPositive;
        public static final int message = R.id.message;
    }

    /**
     * A style group with update_fancy_dialog, which no other style group holds.
     */
    public static final class ResStyle {
        private ResStyle() {
        }

        public static final int update_fancy_dialog = R.style.update_fancy_dialog;
    }

    /**
     * String ids for getString or setText(int); an id with no string behind it makes those calls
     * throw. cancel, ngr_appoint_cancel, ngr_appoint_confirm and ngr_back_shouldback also appear
     * in Strings, and cancel, sure and ngr_back_shouldback in string.
     */
    public static final class StringRes {
        private StringRes() {
        }

        public static final int cancel = R.string.cancel;
        public static final int ngr_appoint_cancel = R.string.ngr_appoint_cancel;
        public static final int ngr_appoint_confirm = R.string.ngr_appoint_confirm;
        public static final int ngr_appoint_consultation_weiwancheng = R.string.ngr_appoint_consultation_weiwancheng;
        public static final int ngr_article_allpatient = R.string.ngr_article_allpatient;
        public static final int ngr_article_errcode_cancel = R.string.ngr_article_errcode_cancel;
        public static final int ngr_article_errcode_success = R.string.ngr_article_errcode_success;
        public static final int ngr_article_fenxiang_setting = R.string.ngr_article_fenxiang_setting;
        public static final int ngr_article_followup_huanzheweikong = R.string.ngr_article_followup_huanzheweikong;
        public static final int ngr_article_followup_tuichuttishi = R.string.ngr_article_followup_tuichuttishi;
        public static final int ngr_article_followup_weibiaoqianhuanzhe = R.string.ngr_article_followup_weibiaoqianhuanzhe;
        public static final int ngr_article_followup_yijingtianjiahuanzhe = R.string.ngr_article_followup_yijingtianjiahuanzhe;
        public static final int ngr_article_information_selectall = R.string.ngr_article_information_selectall;
        public static final int ngr_article_send = R.string.ngr_article_send;
        public static final int ngr_article_signpatient = R.string.ngr_article_signpatient;
        public static final int ngr_back_shouldback = R.string.ngr_back_shouldback;
        public static final int photo_select_title = R.string.photo_select_title;
        public static final int sure = R.string.sure;
    }

    /**
     * Two article strings not repeated elsewhere in this class.
     */
    public static final class StringRes2 {
        private StringRes2() {
        }

        public static final int ngr_article_information_zixunxiangqin = R.string.ngr_article_information_zixunxiangqin;
        public static final int ngr_article_network_timeout = R.string.ngr_article_network_timeout;
    }

    /**
     * Holds only the loading string.
     */
    public static final class StringResources {
        private StringResources() {
        }

        public static final int loading = R.string.loading;
    }

    /**
     * String ids for the appointment and certificate screens. app_name, month and year appear only
     * here.
     */
    public static final class Strings {
        private Strings() {
        }

        public static final int app_name = R.string.app_name;
        public static final int cancel = R.string.cancel;
        public static final int certificate_home = R.string.certificate_home;
        public static final int certificate_hongkong = R.string.certificate_hongkong;
        public static final int certificate_idcard = R.string.certificate_idcard;
        public static final int certificate_name_rule = R.string.certificate_name_rule;
        public static final int certificate_offcier_card = R.string.certificate_offcier_card;
        public static final int certificate_passport = R.string.certificate_passport;
        public static final int certificate_taiwan = R.string.certificate_taiwan;
        public static final int exit_group_tips = R.string.exit_group_tips;
        public static final int month = R.string.month;
        public static final int name_notconfig = R.string.name_notconfig;
        public static final int ngr_appoint_add_success = R.string.ngr_appoint_add_success;
        public static final int ngr_appoint_appoint_completed = R.string.ngr_appoint_appoint_completed;
        public static final int ngr_appoint_appoint_otherdoctor_noworkplace_hint = R.string.ngr_appoint_appoint_otherdoctor_noworkplace_hint;
        public static final int ngr_appoint_appoint_transfer_order = R.string.ngr_appoint_appoint_transfer_order;
        public static final int ngr_appoint_appoint_unfinished = R.string.ngr_appoint_appoint_unfinished;
        public static final int ngr_appoint_appointment = R.string.ngr_appoint_appointment;
        public static final int ngr_appoint_appointorder_detail = R.string.ngr_appoint_appointorder_detail;
        public static final int ngr_appoint_cancel = R.string.ngr_appoint_cancel;
        public static final int ngr_appoint_clinic_private = R.string.ngr_appoint_clinic_private;
        public static final int ngr_appoint_clinic_profession = R.string.ngr_appoint_clinic_profession;
        public static final int ngr_appoint_confirm = R.string.ngr_appoint_confirm;
        public static final int ngr_appoint_consultation_baocunchenggong = R.string.ngr_appoint_consultation_baocunchenggong;
        public static final int ngr_appoint_consultation_baocunshibai = R.string.ngr_appoint_consultation_baocunshibai;
        public static final int ngr_appoint_consultation_wodeshenqing = R.string.ngr_appoint_consultation_wodeshenqing;
        public static final int ngr_appoint_consultation_xuanzehuanzhe = R.string.ngr_appoint_consultation_xuanzehuanzhe;
        public static final int ngr_appoint_del_template = R.string.ngr_appoint_del_template;
        public static final int ngr_appoint_followup_shouldback = R.string.ngr_appoint_followup_shouldback;
        public static final int ngr_appoint_func_shuangxiangzhuanzhen_addsign_title = R.string.ngr_appoint_func_shuangxiangzhuanzhen_addsign_title;
        public static final int ngr_appoint_func_shuangxiangzhuanzhen_havesign_title = R.string.ngr_appoint_func_shuangxiangzhuanzhen_havesign_title;
        public static final int ngr_appoint_func_shuangxiangzhuanzhen_hospitalization_title = R.string.ngr_appoint_func_shuangxiangzhuanzhen_hospitalization_title;
        public static final int ngr_appoint_func_shuangxiangzhuanzhen_remote_title = R.string.ngr_appoint_func_shuangxiangzhuanzhen_remote_title;
        public static final int ngr_appoint_normal_clinic = R.string.ngr_appoint_normal_clinic;
        public static final int ngr_appoint_patientdescribe_dialogtitle = R.string.ngr_appoint_patientdescribe_dialogtitle;
        public static final int ngr_appoint_phonenumber_format_error = R.string.ngr_appoint_phonenumber_format_error;
        public static final int ngr_appoint_photo_select_title = R.string.ngr_appoint_photo_select_title;
        public static final int ngr_appoint_pleasechooseapplytime = R.string.ngr_appoint_pleasechooseapplytime;
        public static final int ngr_appoint_select_doctor = R.string.ngr_appoint_select_doctor;
        public static final int ngr_appoint_sure = R.string.ngr_appoint_sure;
        public static final int ngr_appoint_tian = R.string.ngr_appoint_tian;
        public static final int ngr_appoint_tranfser_qingxianchubuzhenduan = R.string.ngr_appoint_tranfser_qingxianchubuzhenduan;
        public static final int ngr_appoint_trans_apply_confirm_msg = R.string.ngr_appoint_trans_apply_confirm_msg;
        public static final int ngr_appoint_trans_template_info = R.string.ngr_appoint_trans_template_info;
        public static final int ngr_appoint_transfer = R.string.ngr_appoint_transfer;
        public static final int ngr_appoint_unclear_check = R.string.ngr_appoint_unclear_check;
        public static final int ngr_appoint_zhuanzhen_addpatient = R.string.ngr_appoint_zhuanzhen_addpatient;
        public static final int ngr_appoint_zhuanzhen_applysuccess = R.string.ngr_appoint_zhuanzhen_applysuccess;
        public static final int ngr_appoint_zhuanzhen_bingqingzhaiyao = R.string.ngr_appoint_zhuanzhen_bingqingzhaiyao;
        public static final int ngr_appoint_zhuanzhen_confirmzhuanzhen = R.string.ngr_appoint_zhuanzhen_confirmzhuanzhen;
        public static final int ngr_appoint_zhuanzhen_doctornotaccepttransfer = R.string.ngr_appoint_zhuanzhen_doctornotaccepttransfer;
        public static final int ngr_appoint_zhuanzhen_givepatientmessage = R.string.ngr_appoint_zhuanzhen_givepatientmessage;
        public static final int ngr_appoint_zhuanzhen_gotoset = R.string.ngr_appoint_zhuanzhen_gotoset;
        public static final int ngr_appoint_zhuanzhen_jianyiyujiaojin = R.string.ngr_appoint_zhuanzhen_jianyiyujiaojin;
        public static final int ngr_appoint_zhuanzhen_jiuzhentimemaxnowtime = R.string.ngr_appoint_zhuanzhen_jiuzhentimemaxnowtime;
        public static final int ngr_appoint_zhuanzhen_jiuzhentimeminnowtimefourtyday = R.string.ngr_appoint_zhuanzhen_jiuzhentimeminnowtimefourtyday;
        public static final int ngr_appoint_zhuanzhen_merelationpatient = R.string.ngr_appoint_zhuanzhen_merelationpatient;
        public static final int ngr_appoint_zhuanzhen_modifysuccess = R.string.ngr_appoint_zhuanzhen_modifysuccess;
        public static final int ngr_appoint_zhuanzhen_notsetworkplacecannotapplyremote = R.string.ngr_appoint_zhuanzhen_notsetworkplacecannotapplyremote;
        public static final int ngr_appoint_zhuanzhen_patientconfirmtip = R.string.ngr_appoint_zhuanzhen_patientconfirmtip;
        public static final int ngr_appoint_zhuanzhen_patientdetailtip = R.string.ngr_appoint_zhuanzhen_patientdetailtip;
        public static final int ngr_appoint_zhuanzhen_pleasechoosepatient = R.string.ngr_appoint_zhuanzhen_pleasechoosepatient;
        public static final int ngr_appoint_zhuanzhen_pleasechooseruyuandate = R.string.ngr_appoint_zhuanzhen_pleasechooseruyuandate;
        public static final int ngr_appoint_zhuanzhen_pleasechooseyouxiaodate = R.string.ngr_appoint_zhuanzhen_pleasechooseyouxiaodate;
        public static final int ngr_appoint_zhuanzhen_pleaseinputtemptecontent = R.string.ngr_appoint_zhuanzhen_pleaseinputtemptecontent;
        public static final int ngr_appoint_zhuanzhen_pleasesetclinictime = R.string.ngr_appoint_zhuanzhen_pleasesetclinictime;
        public static final int ngr_appoint_zhuanzhen_sexboy = R.string.ngr_appoint_zhuanzhen_sexboy;
        public static final int ngr_appoint_zhuanzhen_sexgirl = R.string.ngr_appoint_zhuanzhen_sexgirl;
        public static final int ngr_appoint_zhuanzhen_shoushudate = R.string.ngr_appoint_zhuanzhen_shoushudate;
        public static final int ngr_appoint_zhuanzhen_shoushudateminruyuandate = R.string.ngr_appoint_zhuanzhen_shoushudateminruyuandate;
        public static final int ngr_appoint_zhuanzhen_tijiaozhongwait = R.string.ngr_appoint_zhuanzhen_tijiaozhongwait;
        public static final int ngr_appoint_zhuanzhen_tips = R.string.ngr_appoint_zhuanzhen_tips;
        public static final int ngr_appoint_zhuanzhen_wodezhuanzhen = R.string.ngr_appoint_zhuanzhen_wodezhuanzhen;
        public static final int ngr_appoint_zhuanzhen_youmustsetworkplacefirst = R.string.ngr_appoint_zhuanzhen_youmustsetworkplacefirst;
        public static final int ngr_appoint_zhuanzhen_zhuzhidoctorcannottuandui = R.string.ngr_appoint_zhuanzhen_zhuzhidoctorcannottuandui;
        /**
         * Same R field as StringRes.ngr_back_shouldback and string.ngr_back_shouldback.
         */
        public static final int ngr_back_shouldback = R.string.ngr_back_shouldback;
        public static final int patientinfo_sendsms = R.string.patientinfo_sendsms;
        public static final int year = R.string.year;
    }

    /**
     * Style ids. loading_dialog is the same entry as StyleResources.loading_dialog, and
     * Dialog_Fullscreen appears only here.
     */
    public static final class StyleRes {
        private StyleRes() {
        }

        public static final int Dialog_Fullscreen = R.style.Dialog_Fullscreen;
        public static final int loading_dialog = R.style.loading_dialog;
    }

    /**
     * A one-entry copy of StyleRes.loading_dialog.
     */
    public static final class StyleResources {
        private StyleResources() {
        }

        public static final int loading_dialog = R.style.loading_dialog;
    }

    /**
     * Holds Herily_Theme_Dialog_Alert, the same R.style field that Themes exposes under the same
     * name.
     */
    public static final class Styles {
        private Styles() {
        }

        public static final int Herily_Theme_Dialog_Alert = R.style.Herily_Theme_Dialog_Alert;
    }

    /**
     * Every entry here is an R.color id. textColorBlue_for_tag appears only in this group; the
     * others match entries in Colors or color.
     */
    public static final class ThemeResources {
        private ThemeResources() {
        }

        public static final int ngr_colorPrimary = R.color.ngr_colorPrimary;
        public static final int ngr_textColorPrimary = R.color.ngr_textColorPrimary;
        public static final int ngr_textColorSecondary = R.color.ngr_textColorSecondary;
        public static final int ngr_windowBackground = R.color.ngr_windowBackground;
        public static final int red = R.color.red;
        /**
         * Code that needs this colour has to reach it through this group, since no other group
         * holds it.
         */
        public static final int textColorBlue_for_tag = R.color.textColorBlue_for_tag;
        public static final int textColorHint = R.color.textColorHint;
        public static final int transparent = R.color.transparent;
        public static final int white = R.color.white;
    }

    /**
     * The same single style as Styles, read from the same R field.
     */
    public static final class Themes {
        private Themes() {
        }

        public static final int Herily_Theme_Dialog_Alert = R.style.Herily_Theme_Dialog_Alert;
    }

    /**
     * From here on, the lower-case groups mirror R's own nested class names, so
     * AppResources.color.white reads like R.color.white and holds the same value. C2C2C2,
     * color_text_select_green and gray occur in no other colour group here.
     */
    public static final class color {
        private color() {
        }

        public static final int C2C2C2 = R.color.C2C2C2;
        public static final int color_text_select_green = R.color.color_text_select_green;
        public static final int gray = R.color.gray;
        public static final int horizontalDivider = R.color.horizontalDivider;
        public static final int ngr_textColorPrimary = R.color.ngr_textColorPrimary;
        public static final int ngr_textColorSecondary = R.color.ngr_textColorSecondary;
        public static final int ngr_windowBackground = R.color.ngr_windowBackground;
        public static final int textColorBlue = R.color.textColorBlue;
        public static final int textColorHint = R.color.textColorHint;
        public static final int white = R.color.white;
    }

    /**
     * space_135, space_140, space_320, space_60, textsize_24 and textsize_48 appear only here. The
     * rest repeat entries from DimenRes or Dimens.
     */
    public static final class dimen {
        private dimen() {
        }

        public static final int space_1 = R.dimen.space_1;
        public static final int space_130 = R.dimen.space_130;
        public static final int space_135 = R.dimen.space_135;
        public static final int space_140 = R.dimen.space_140;
        public static final int space_20 = R.dimen.space_20;
        public static final int space_320 = R.dimen.space_320;
        public static final int space_40 = R.dimen.space_40;
        public static final int space_6 = R.dimen.space_6;
        public static final int space_60 = R.dimen.space_60;
        public static final int textsize_24 = R.dimen.textsize_24;
        public static final int textsize_30 = R.dimen.textsize_30;
        public static final int textsize_48 = R.dimen.textsize_48;
        public static final int top_bar_height = R.dimen.top_bar_height;
    }

    /**
     * Drawable ids for the consult, photo-picking and tag screens. doctor_female, doctor_male,
     * net_nothealth and the four ngr_entrysource images repeat DrawableRes2 entries; doctor_male
     * and net_nothealth are also in DrawableRes.
     */
    public static final class drawable {
        private drawable() {
        }

        public static final int already_select = R.drawable.already_select;
        public static final int checkbox = R.drawable.checkbox;
        public static final int doctor_female = R.drawable.doctor_female;
        public static final int doctor_female_round = R.drawable.doctor_female_round;
        public static final int doctor_male = R.drawable.doctor_male;
        public static final int doctor_male_round = R.drawable.doctor_male_round;
        public static final int group_default = R.drawable.group_default;
        public static final int group_default_round = R.drawable.group_default_round;
        public static final int ic_collapse_small_holo_light = R.drawable.ic_collapse_small_holo_light;
        public static final int ic_empty = R.drawable.ic_empty;
        public static final int ic_error = R.drawable.ic_error;
        public static final int ic_expand_small_holo_light = R.drawable.ic_expand_small_holo_light;
        public static final int loading_01 = R.drawable.loading_01;
        public static final int loading_pic = R.drawable.loading_pic;
        public static final int loading_pic_fail = R.drawable.loading_pic_fail;
        public static final int loading_wave_1 = R.drawable.loading_wave_1;
        public static final int net_nothealth = R.drawable.net_nothealth;
        public static final int ngr_consult_add_member_groupchat = R.drawable.ngr_consult_add_member_groupchat;
        public static final int ngr_consult_addphoto = R.drawable.ngr_consult_addphoto;
        public static final int ngr_consult_checkbox_selected_grey = R.drawable.ngr_consult_checkbox_selected_grey;
        public static final int ngr_consult_delete_member_groupchat = R.drawable.ngr_consult_delete_member_groupchat;
        public static final int ngr_consult_doctor_female_rec = R.drawable.ngr_consult_doctor_female_rec;
        public static final int ngr_consult_doctor_male_rec = R.drawable.ngr_consult_doctor_male_rec;
        public static final int ngr_consult_icon_groupchat = R.drawable.ngr_consult_icon_groupchat;
        public static final int ngr_consult_nodoctor = R.drawable.ngr_consult_nodoctor;
        public static final int ngr_consult_yijujue = R.drawable.ngr_consult_yijujue;
        public static final int ngr_consult_yizan = R.drawable.ngr_consult_yizan;
        public static final int ngr_consult_yuyuebai = R.drawable.ngr_consult_yuyuebai;
        public static final int ngr_consult_zanyige = R.drawable.ngr_consult_zanyige;
        public static final int ngr_consult_zhuangzhenbai = R.drawable.ngr_consult_zhuangzhenbai;
        public static final int ngr_entrysource_addblack = R.drawable.ngr_entrysource_addblack;
        public static final int ngr_entrysource_back_white = R.drawable.ngr_entrysource_back_white;
        public static final int ngr_entrysource_list_empty_hint = R.drawable.ngr_entrysource_list_empty_hint;
        public static final int ngr_entrysource_pdf = R.drawable.ngr_entrysource_pdf;
        public static final int ngr_entrysource_question_white = R.drawable.ngr_entrysource_question_white;
        public static final int photo_select = R.drawable.photo_select;
        public static final int tag_blueforchatnew = R.drawable.tag_blueforchatnew;
        public static final int tag_blueline = R.drawable.tag_blueline;
        public static final int tag_bluelinenew = R.drawable.tag_bluelinenew;
        public static final int tagbackgro = R.drawable.tagbackgro;
        public static final int weixuan = R.drawable.weixuan;
    }

    /**
     * View ids for the consult and photo screens. Names such as recyclerview, title, left, right,
     * tv_name and viewpager match constants in IdRes2 (and some in IdRes) and are equal to them.
     */
    public static final class id {
        private id() {
        }

        public static final int actionbar_navigation = R.id.actionbar_navigation;
        public static final int addtemplate = R.id.addtemplate;
        public static final int advice = R.id.advice;
        public static final int appbarlayout = R.id.appbarlayout;
        public static final int apply_cancel_and_refund_layout = R.id.apply_cancel_and_refund_layout;
        public static final int apply_cancel_layout = R.id.apply_cancel_layout;
        public static final int apply_complete_layout = R.id.apply_complete_layout;
        public static final int apply_end_and_refund_layout = R.id.apply_end_and_refund_layout;
        public static final int apply_pay_cancel_left = R.id.apply_pay_cancel_left;
        public static final int apply_pay_layout = R.id.apply_pay_layout;
        public static final int apply_pay_right = R.id.apply_pay_right;
        public static final int apply_reject_layout = R.id.apply_reject_layout;
        public static final int apply_reject_left = R.id.apply_reject_left;
        public static final int apply_reject_right = R.id.apply_reject_right;
        public static final int apply_undersolve_layout = R.id.apply_undersolve_layout;
        public static final int apply_undersolve_layout2 = R.id.apply_undersolve_layout2;
        public static final int apply_undersolve_left = R.id.apply_undersolve_left;
        public static final int apply_undersolve_right = R.id.apply_undersolve_right;
        public static final int bingqingzhaiyao = R.id.bingqingzhaiyao;
        public static final int body_fragment = R.id.body_fragment;
        public static final int btn_agree_refund = R.id.btn_agree_refund;
        public static final int btn_confirm = R.id.btn_confirm;
        public static final int btn_disagree_refund = R.id.btn_disagree_refund;
        public static final int btn_invite_payment = R.id.btn_invite_payment;
        public static final int btn_submit = R.id.btn_submit;
        public static final int btncancel = R.id.btncancel;
        public static final int button = R.id.button;
        public static final int calendarView = R.id.calendarView;
        public static final int cancel = R.id.cancel;
        public static final int cb_reson = R.id.cb_reson;
        public static final int chbox = R.id.chbox;
        public static final int checkBox1 = R.id.checkBox1;
        public static final int choosetemplate = R.id.choosetemplate;
        public static final int chubuzhenduan = R.id.chubuzhenduan;
        public static final int comment_content = R.id.comment_content;
        public static final int complete = R.id.complete;
        public static final int complete_consultation_center_layout = R.id.complete_consultation_center_layout;
        public static final int confirm = R.id.confirm;
        public static final int consultation_center_processing_refund_layout = R.id.consultation_center_processing_refund_layout;
        public static final int content = R.id.content;
        public static final int del_pic = R.id.del_pic;
        public static final int dep = R.id.dep;
        public static final int description = R.id.description;
        public static final int dianzan = R.id.dianzan;
        public static final int doctor_layout = R.id.doctor_layout;
        public static final int ed_other_reson = R.id.ed_other_reson;
        public static final int edit = R.id.edit;
        public static final int edtsearchcontent = R.id.edtsearchcontent;
        public static final int et_cancel_reason = R.id.et_cancel_reason;
        public static final int et_group_name = R.id.et_group_name;
        public static final int et_search = R.id.et_search;
        public static final int filecount_textview = R.id.filecount_textview;
        public static final int filename_textview = R.id.filename_textview;
        public static final int filephoto_imgview = R.id.filephoto_imgview;
        public static final int foot_fragment = R.id.foot_fragment;
        public static final int fragment_container = R.id.fragment_container;
        public static final int gridView1 = R.id.gridView1;
        public static final int group_undersolve_layout = R.id.group_undersolve_layout;
        public static final int group_unsolve_layout = R.id.group_unsolve_layout;
        public static final int group_unsolve_left = R.id.group_unsolve_left;
        public static final int group_unsolve_right = R.id.group_unsolve_right;
        public static final int gv_consult_reply = R.id.gv_consult_reply;
        public static final int gv_photos = R.id.gv_photos;
        public static final int gy = R.id.gy;
        public static final int hospital = R.id.hospital;
        public static final int id_index_gallery_item_image = R.id.id_index_gallery_item_image;
        public static final int id_recyclerview = R.id.id_recyclerview;
        public static final int imageView1 = R.id.imageView1;
        public static final int invalid_advice = R.id.invalid_advice;
        public static final int invalid_gv_photos = R.id.invalid_gv_photos;
        public static final int invalid_status = R.id.invalid_status;
        public static final int invalid_status_indicator = R.id.invalid_status_indicator;
        public static final int invalid_tag = R.id.invalid_tag;
        public static final int invalid_time = R.id.invalid_time;
        public static final int iv_close = R.id.iv_close;
        public static final int iv_del = R.id.iv_del;
        public static final int iv_delete = R.id.iv_delete;
        public static final int iv_delete_select = R.id.iv_delete_select;
        public static final int iv_photo = R.id.iv_photo;
        public static final int iv_search = R.id.iv_search;
        public static final int layout_bingqingzhaiyao = R.id.layout_bingqingzhaiyao;
        public static final int layout_description = R.id.layout_description;
        public static final int layout_select_department = R.id.layout_select_department;
        public static final int layout_select_doctor = R.id.layout_select_doctor;
        public static final int lblprofession = R.id.lblprofession;
        public static final int left = R.id.left;
        public static final int listView = R.id.listView;
        public static final int listView1 = R.id.listView1;
        public static final int list_item = R.id.list_item;
        public static final int ll_choosePatient = R.id.ll_choosePatient;
        public static final int ll_consulation_center = R.id.ll_consulation_center;
        public static final int ll_consulation_talk = R.id.ll_consulation_talk;
        public static final int ll_invalid_advice = R.id.ll_invalid_advice;
        public static final int ll_invalid_status = R.id.ll_invalid_status;
        public static final int ll_remote_rounds = R.id.ll_remote_rounds;
        public static final int ll_roll_call_consultation = R.id.ll_roll_call_consultation;
        public static final int ll_test = R.id.ll_test;
        public static final int llsearchdoc = R.id.llsearchdoc;
        public static final int lv = R.id.lv;
        public static final int mPinnedlist = R.id.mPinnedlist;
        public static final int mRecyclerview = R.id.mRecyclerview;
        public static final int mtopbar_fragment = R.id.mtopbar_fragment;
        public static final int multiline = R.id.multiline;
        public static final int name = R.id.name;
        public static final int operation_spinner = R.id.operation_spinner;
        public static final int pagerStrip = R.id.pagerStrip;
        public static final int photo = R.id.photo;
        public static final int pop_layout = R.id.pop_layout;
        public static final int quit_delete = R.id.quit_delete;
        public static final int receive_be_invited_reply_layout = R.id.receive_be_invited_reply_layout;
        public static final int receive_beinvited_center_undersolve_layout = R.id.receive_beinvited_center_undersolve_layout;
        public static final int receive_beinvited_center_undersolve_left = R.id.receive_beinvited_center_undersolve_left;
        public static final int receive_beinvited_center_undersolve_right = R.id.receive_beinvited_center_undersolve_right;
        public static final int receive_complete_layout = R.id.receive_complete_layout;
        public static final int receive_consultation_center_undersolve_layout = R.id.receive_consultation_center_undersolve_layout;
        public static final int receive_consultation_center_undersolve_left = R.id.receive_consultation_center_undersolve_left;
        public static final int receive_consultation_center_undersolve_right = R.id.receive_consultation_center_undersolve_right;
        public static final int receive_consultation_undersolve_layout = R.id.receive_consultation_undersolve_layout;
        public static final int receive_consultation_undersolve_left = R.id.receive_consultation_undersolve_left;
        public static final int receive_consultation_undersolve_right = R.id.receive_consultation_undersolve_right;
        public static final int receive_refund_auditing_agree = R.id.receive_refund_auditing_agree;
        public static final int receive_refund_auditing_layout = R.id.receive_refund_auditing_layout;
        public static final int receive_refund_auditing_refuse = R.id.receive_refund_auditing_refuse;
        public static final int receive_undersolve_layout = R.id.receive_undersolve_layout;
        public static final int receive_undersolve_left = R.id.receive_undersolve_left;
        public static final int receive_undersolve_right = R.id.receive_undersolve_right;
        public static final int recyclerview = R.id.recyclerview;
        public static final int right = R.id.right;
        public static final int righttext = R.id.righttext;
        public static final int rl_ed_container = R.id.rl_ed_container;
        public static final int rl_resume_video = R.id.rl_resume_video;
        public static final int rotate_header_list_view_frame = R.id.rotate_header_list_view_frame;
        public static final int rv_patientinfo = R.id.rv_patientinfo;
        public static final int select_state = R.id.select_state;
        public static final int select_state_pic = R.id.select_state_pic;
        public static final int singleline = R.id.singleline;
        public static final int sms_button = R.id.sms_button;
        public static final int status = R.id.status;
        public static final int tel_button = R.id.tel_button;
        public static final int textcount = R.id.textcount;
        public static final int thumbnail = R.id.thumbnail;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int title_spinner = R.id.title_spinner;
        public static final int topbar_fragment = R.id.topbar_fragment;
        public static final int tv_attending_disease = R.id.tv_attending_disease;
        public static final int tv_calendartime = R.id.tv_calendartime;
        public static final int tv_camera = R.id.tv_camera;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_cancle = R.id.tv_cancle;
        public static final int tv_cancle_reson_title = R.id.tv_cancle_reson_title;
        public static final int tv_char_count_tips = R.id.tv_char_count_tips;
        public static final int tv_chat_appoint = R.id.tv_chat_appoint;
        public static final int tv_chat_examination = R.id.tv_chat_examination;
        public static final int tv_chat_transfert = R.id.tv_chat_transfert;
        public static final int tv_clear = R.id.tv_clear;
        public static final int tv_clinic_purpose = R.id.tv_clinic_purpose;
        public static final int tv_clinic_type = R.id.tv_clinic_type;
        public static final int tv_confirm = R.id.tv_confirm;
        public static final int tv_creator = R.id.tv_creator;
        public static final int tv_delete = R.id.tv_delete;
        public static final int tv_department = R.id.tv_department;
        public static final int tv_department_hospital = R.id.tv_department_hospital;
        public static final int tv_disease_summary = R.id.tv_disease_summary;
        public static final int tv_doctor_clinic_price = R.id.tv_doctor_clinic_price;
        public static final int tv_exam = R.id.tv_exam;
        public static final int tv_gallery = R.id.tv_gallery;
        public static final int tv_hospital = R.id.tv_hospital;
        public static final int tv_input_reason_hint = R.id.tv_input_reason_hint;
        public static final int tv_invite = R.id.tv_invite;
        public static final int tv_invite_doctors = R.id.tv_invite_doctors;
        public static final int tv_modify_consultation_advice = R.id.tv_modify_consultation_advice;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_patientName = R.id.tv_patientName;
        public static final int tv_patient_condition = R.id.tv_patient_condition;
        public static final int tv_pingjia = R.id.tv_pingjia;
        public static final int tv_protitle = R.id.tv_protitle;
        public static final int tv_recipe = R.id.tv_recipe;
        public static final int tv_remove = R.id.tv_remove;
        public static final int tv_save_name = R.id.tv_save_name;
        public static final int tv_search = R.id.tv_search;
        public static final int tv_send = R.id.tv_send;
        public static final int tv_source = R.id.tv_source;
        public static final int tv_sure = R.id.tv_sure;
        public static final int tv_test = R.id.tv_test;
        public static final int tv_text = R.id.tv_text;
        public static final int type = R.id.type;
        public static final int view_bager = R.id.view_bager;
        public static final int viewpager = R.id.viewpager;
        public static final int vp = R.id.vp;
        public static final int webview_fragment = R.id.webview_fragment;
        public static final int yaoqin = R.id.yaoqin;
    }

    /**
     * Layouts for the consult, photo and edit screens. fragment_bar_top_1 equals
     * LayoutRes.fragment_bar_top_1.
     */
    public static final class layout {
        private layout() {
        }

        public static final int activity_canclebus = R.layout.activity_canclebus;
        public static final int activity_editinfo = R.layout.activity_editinfo;
        public static final int activity_fragment_container = R.layout.activity_fragment_container;
        public static final int activity_img_folder_list = R.layout.activity_img_folder_list;
        public static final int activity_introduce_web = R.layout.activity_introduce_web;
        public static final int activity_photo = R.layout.activity_photo;
        public static final int activity_photo_gallery = R.layout.activity_photo_gallery;
        public static final int activity_photo_grid_new = R.layout.activity_photo_grid_new;
        public static final int activity_photo_multiselect = R.layout.activity_photo_multiselect;
        public static final int activity_photo_preview = R.layout.activity_photo_preview;
        public static final int fragment_bar_top_1 = R.layout.fragment_bar_top_1;
        public static final int item_cancle_bus_reson = R.layout.item_cancle_bus_reson;
        public static final int item_doctor_template = R.layout.item_doctor_template;
        public static final int ngr_consult_activity_cancel_and_refund_request = R.layout.ngr_consult_activity_cancel_and_refund_request;
        public static final int ngr_consult_activity_consultation_advice = R.layout.ngr_consult_activity_consultation_advice;
        public static final int ngr_consult_activity_consultation_advice_yj = R.layout.ngr_consult_activity_consultation_advice_yj;
        public static final int ngr_consult_activity_consultation_detail = R.layout.ngr_consult_activity_consultation_detail;
        public static final int ngr_consult_activity_consultation_detail_yj = R.layout.ngr_consult_activity_consultation_detail_yj;
        public static final int ngr_consult_activity_consultation_end = R.layout.ngr_consult_activity_consultation_end;
        public static final int ngr_consult_activity_consultation_main = R.layout.ngr_consult_activity_consultation_main;
        public static final int ngr_consult_activity_consultation_main_yj = R.layout.ngr_consult_activity_consultation_main_yj;
        public static final int ngr_consult_activity_consultation_reject_yj = R.layout.ngr_consult_activity_consultation_reject_yj;
        public static final int ngr_consult_activity_consultation_reply = R.layout.ngr_consult_activity_consultation_reply;
        public static final int ngr_consult_activity_consultation_reply_yj = R.layout.ngr_consult_activity_consultation_reply_yj;
        public static final int ngr_consult_activity_consultation_request = R.layout.ngr_consult_activity_consultation_request;
        public static final int ngr_consult_activity_doctor_list = R.layout.ngr_consult_activity_doctor_list;
        public static final int ngr_consult_activity_expect_dic_list = R.layout.ngr_consult_activity_expect_dic_list;
        public static final int ngr_consult_activity_expect_doctor_list = R.layout.ngr_consult_activity_expect_doctor_list;
        public static final int ngr_consult_activity_group_chat = R.layout.ngr_consult_activity_group_chat;
        public static final int ngr_consult_activity_group_members = R.layout.ngr_consult_activity_group_members;
        public static final int ngr_consult_activity_invite_doctor_for_meet_center = R.layout.ngr_consult_activity_invite_doctor_for_meet_center;
        public static final int ngr_consult_activity_invite_expect_doctor_list = R.layout.ngr_consult_activity_invite_expect_doctor_list;
        public static final int ngr_consult_activity_list_topbar = R.layout.ngr_consult_activity_list_topbar;
        public static final int ngr_consult_activity_search_cc = R.layout.ngr_consult_activity_search_cc;
        public static final int ngr_consult_dialog_select_patient = R.layout.ngr_consult_dialog_select_patient;
        public static final int ngr_consult_fragment_consultation_apply_list = R.layout.ngr_consult_fragment_consultation_apply_list;
        public static final int ngr_consult_fragment_consultation_calendar = R.layout.ngr_consult_fragment_consultation_calendar;
        public static final int ngr_consult_fragment_consultation_detail_topbar = R.layout.ngr_consult_fragment_consultation_detail_topbar;
        public static final int ngr_consult_fragment_consultation_detail_topbar_yj = R.layout.ngr_consult_fragment_consultation_detail_topbar_yj;
        public static final int ngr_consult_fragment_consultation_pay_detail_foot = R.layout.ngr_consult_fragment_consultation_pay_detail_foot;
        public static final int ngr_consult_fragment_consultation_receive_list = R.layout.ngr_consult_fragment_consultation_receive_list;
        public static final int ngr_consult_fragment_consultlist_container = R.layout.ngr_consult_fragment_consultlist_container;
        public static final int ngr_consult_fragment_search_hos_remote_clinic = R.layout.ngr_consult_fragment_search_hos_remote_clinic;
        public static final int ngr_consult_item_chat_group_member = R.layout.ngr_consult_item_chat_group_member;
        public static final int ngr_consult_item_consultation_advice = R.layout.ngr_consult_item_consultation_advice;
        public static final int ngr_consult_item_consultation_advice_yj = R.layout.ngr_consult_item_consultation_advice_yj;
        public static final int ngr_consult_item_consultation_apply_list_item_opt = R.layout.ngr_consult_item_consultation_apply_list_item_opt;
        public static final int ngr_consult_item_consultation_end = R.layout.ngr_consult_item_consultation_end;
        public static final int ngr_consult_item_consultation_receive_list_item_opt = R.layout.ngr_consult_item_consultation_receive_list_item_opt;
        public static final int ngr_consult_item_footer_expect_doctor_list = R.layout.ngr_consult_item_footer_expect_doctor_list;
        public static final int ngr_consult_item_invite_doctor_for_center = R.layout.ngr_consult_item_invite_doctor_for_center;
        public static final int ngr_consult_item_join_doctor = R.layout.ngr_consult_item_join_doctor;
        public static final int ngr_consult_item_pinner_title = R.layout.ngr_consult_item_pinner_title;
        public static final int ngr_consult_item_search_history = R.layout.ngr_consult_item_search_history;
        public static final int ngr_consult_item_search_history_header_view = R.layout.ngr_consult_item_search_history_header_view;
        public static final int ngr_consult_item_select_doctor = R.layout.ngr_consult_item_select_doctor;
        public static final int ngr_consult_item_select_doctor_center = R.layout.ngr_consult_item_select_doctor_center;
        public static final int ngr_consult_item_select_doctor_gallery = R.layout.ngr_consult_item_select_doctor_gallery;
        public static final int ngr_consult_item_select_expect_doctor = R.layout.ngr_consult_item_select_expect_doctor;
        public static final int ngr_consult_item_select_patient = R.layout.ngr_consult_item_select_patient;
        public static final int ngr_consult_item_zancun_doctors = R.layout.ngr_consult_item_zancun_doctors;
        public static final int ngr_consult_layout_actionbar_input_remote_clinic = R.layout.ngr_consult_layout_actionbar_input_remote_clinic;
        public static final int ngr_consult_layout_acvice_photo_guide = R.layout.ngr_consult_layout_acvice_photo_guide;
        public static final int ngr_consult_layout_inquire_maskview = R.layout.ngr_consult_layout_inquire_maskview;
        public static final int ngr_consult_popwin_advice_reply_img = R.layout.ngr_consult_popwin_advice_reply_img;
        public static final int ngr_consult_select_doctor_department_consuliation_center = R.layout.ngr_consult_select_doctor_department_consuliation_center;
        public static final int ngr_consult_select_item_profession_1 = R.layout.ngr_consult_select_item_profession_1;
        public static final int ngr_consult_select_item_selectdepartment_profession = R.layout.ngr_consult_select_item_selectdepartment_profession;
        public static final int ngr_consult_sub_tab_indicator = R.layout.ngr_consult_sub_tab_indicator;
        public static final int ngr_consult_view_emr_doc_grid_item = R.layout.ngr_consult_view_emr_doc_grid_item;
        public static final int ngr_consult_view_pop_consultation_options_layout = R.layout.ngr_consult_view_pop_consultation_options_layout;
        public static final int ngr_consult_view_pop_inquire_chat = R.layout.ngr_consult_view_pop_inquire_chat;
        public static final int view_examnav_popwindow = R.layout.view_examnav_popwindow;
        public static final int view_img_folder_item = R.layout.view_img_folder_item;
        public static final int view_photo_image_item = R.layout.view_photo_image_item;
        public static final int view_quit_delete_group_popwindow = R.layout.view_quit_delete_group_popwindow;
    }

    /**
     * The largest string group, mainly consult texts. cancel, sure and ngr_back_shouldback equal
     * the same-named constants in StringRes; cancel and ngr_back_shouldback also equal those in
     * Strings.
     */
    public static final class string {
        private string() {
        }

        public static final int alert = R.string.alert;
        public static final int cancel = R.string.cancel;
        public static final int certificate_failed_content = R.string.certificate_failed_content;
        public static final int certificate_failed_me = R.string.certificate_failed_me;
        public static final int certificate_ing_me = R.string.certificate_ing_me;
        public static final int dc_detail_gerenjieshao = R.string.dc_detail_gerenjieshao;
        public static final int dc_detail_gexingqianming = R.string.dc_detail_gexingqianming;
        public static final int dc_detail_rongyu = R.string.dc_detail_rongyu;
        public static final int dc_detail_shanchang = R.string.dc_detail_shanchang;
        public static final int dc_detail_tuanduijieshao = R.string.dc_detail_tuanduijieshao;
        public static final int dc_detail_youxiang = R.string.dc_detail_youxiang;
        public static final int dc_detail_youxianggeshicuo = R.string.dc_detail_youxianggeshicuo;
        public static final int edit_page_cancel_confirm = R.string.edit_page_cancel_confirm;
        public static final int emr_bianjimoban = R.string.emr_bianjimoban;
        public static final int goto_confirm = R.string.goto_confirm;
        public static final int group_detail_tuanduirongyu = R.string.group_detail_tuanduirongyu;
        public static final int ngr_back_shouldback = R.string.ngr_back_shouldback;
        public static final int ngr_consult_agree = R.string.ngr_consult_agree;
        public static final int ngr_consult_apppint_hint_nodoctor = R.string.ngr_consult_apppint_hint_nodoctor;
        public static final int ngr_consult_cancel = R.string.ngr_consult_cancel;
        public static final int ngr_consult_cancel_and_refund = R.string.ngr_consult_cancel_and_refund;
        public static final int ngr_consult_cancel_but_need_agree_hint = R.string.ngr_consult_cancel_but_need_agree_hint;
        public static final int ngr_consult_cancel_success_note_changes_hint = R.string.ngr_consult_cancel_success_note_changes_hint;
        public static final int ngr_consult_center_end_but_need_agree_hint = R.string.ngr_consult_center_end_but_need_agree_hint;
        public static final int ngr_consult_clear_fail = R.string.ngr_consult_clear_fail;
        public static final int ngr_consult_clear_success = R.string.ngr_consult_clear_success;
        public static final int ngr_consult_clinic_type = R.string.ngr_consult_clinic_type;
        public static final int ngr_consult_confirm = R.string.ngr_consult_confirm;
        public static final int ngr_consult_confirm_agree_refund_hint = R.string.ngr_consult_confirm_agree_refund_hint;
        public static final int ngr_consult_confirm_cancel_and_refund_hint = R.string.ngr_consult_confirm_cancel_and_refund_hint;
        public static final int ngr_consult_confirm_end_and_refund_hint = R.string.ngr_consult_confirm_end_and_refund_hint;
        public static final int ngr_consult_confirm_refuse_refund_hint = R.string.ngr_consult_confirm_refuse_refund_hint;
        public static final int ngr_consult_confirmation_end = R.string.ngr_consult_confirmation_end;
        public static final int ngr_consult_confirmation_reply = R.string.ngr_consult_confirmation_reply;
        public static final int ngr_consult_consulation_apply_success = R.string.ngr_consult_consulation_apply_success;
        public static final int ngr_consult_consulation_complete_failed = R.string.ngr_consult_consulation_complete_failed;
        public static final int ngr_consult_consulation_evalution_viewevalution = R.string.ngr_consult_consulation_evalution_viewevalution;
        public static final int ngr_consult_consulation_receive_failed = R.string.ngr_consult_consulation_receive_failed;
        public static final int ngr_consult_consulation_receive_success = R.string.ngr_consult_consulation_receive_success;
        public static final int ngr_consult_consultation_baocun = R.string.ngr_consult_consultation_baocun;
        public static final int ngr_consult_consultation_baocunchenggong = R.string.ngr_consult_consultation_baocunchenggong;
        public static final int ngr_consult_consultation_baocunshibai = R.string.ngr_consult_consultation_baocunshibai;
        public static final int ngr_consult_consultation_baocuntishi2 = R.string.ngr_consult_consultation_baocuntishi2;
        public static final int ngr_consult_consultation_bingqingzhaiyao = R.string.ngr_consult_consultation_bingqingzhaiyao;
        public static final int ngr_consult_consultation_bubaocun = R.string.ngr_consult_consultation_bubaocun;
        public static final int ngr_consult_consultation_butongyishengshenqing = R.string.ngr_consult_consultation_butongyishengshenqing;
        public static final int ngr_consult_consultation_call_fail = R.string.ngr_consult_consultation_call_fail;
        public static final int ngr_consult_consultation_call_fail_cause_timeout = R.string.ngr_consult_consultation_call_fail_cause_timeout;
        public static final int ngr_consult_consultation_call_hint = R.string.ngr_consult_consultation_call_hint;
        public static final int ngr_consult_consultation_call_ok_hint = R.string.ngr_consult_consultation_call_ok_hint;
        public static final int ngr_consult_consultation_canyuyishenghint = R.string.ngr_consult_consultation_canyuyishenghint;
        public static final int ngr_consult_consultation_entering_room = R.string.ngr_consult_consultation_entering_room;
        public static final int ngr_consult_consultation_evalution_pingjia = R.string.ngr_consult_consultation_evalution_pingjia;
        public static final int ngr_consult_consultation_get_detail_fail = R.string.ngr_consult_consultation_get_detail_fail;
        public static final int ngr_consult_consultation_huifuyijian = R.string.ngr_consult_consultation_huifuyijian;
        public static final int ngr_consult_consultation_huizhenjujue = R.string.ngr_consult_consultation_huizhenjujue;
        public static final int ngr_consult_consultation_huizhenyijianbiaoti = R.string.ngr_consult_consultation_huizhenyijianbiaoti;
        public static final int ngr_consult_consultation_huizhenyijianhuifuqueren = R.string.ngr_consult_consultation_huizhenyijianhuifuqueren;
        public static final int ngr_consult_consultation_huizhenyijiantuichutishi = R.string.ngr_consult_consultation_huizhenyijiantuichutishi;
        public static final int ngr_consult_consultation_huizhenzhong = R.string.ngr_consult_consultation_huizhenzhong;
        public static final int ngr_consult_consultation_input_diagnosis = R.string.ngr_consult_consultation_input_diagnosis;
        public static final int ngr_consult_consultation_invite_success = R.string.ngr_consult_consultation_invite_success;
        public static final int ngr_consult_consultation_jinbaocun = R.string.ngr_consult_consultation_jinbaocun;
        public static final int ngr_consult_consultation_jinkanhuizhenyijian = R.string.ngr_consult_consultation_jinkanhuizhenyijian;
        public static final int ngr_consult_consultation_jinxingzhong = R.string.ngr_consult_consultation_jinxingzhong;
        public static final int ngr_consult_consultation_jujue = R.string.ngr_consult_consultation_jujue;
        public static final int ngr_consult_consultation_jujuehuizhenconfirm = R.string.ngr_consult_consultation_jujuehuizhenconfirm;
        public static final int ngr_consult_consultation_mang = R.string.ngr_consult_consultation_mang;
        public static final int ngr_consult_consultation_mianfeidianhua = R.string.ngr_consult_consultation_mianfeidianhua;
        public static final int ngr_consult_consultation_no_limit = R.string.ngr_consult_consultation_no_limit;
        public static final int ngr_consult_consultation_operation_failed = R.string.ngr_consult_consultation_operation_failed;
        public static final int ngr_consult_consultation_quanbu = R.string.ngr_consult_consultation_quanbu;
        public static final int ngr_consult_consultation_select_docter = R.string.ngr_consult_consultation_select_docter;
        public static final int ngr_consult_consultation_select_patient = R.string.ngr_consult_consultation_select_patient;
        public static final int ngr_consult_consultation_shenqinghuizhen = R.string.ngr_consult_consultation_shenqinghuizhen;
        public static final int ngr_consult_consultation_shenqingzhuangzhen = R.string.ngr_consult_consultation_shenqingzhuangzhen;
        public static final int ngr_consult_consultation_shurumobanneirong = R.string.ngr_consult_consultation_shurumobanneirong;
        public static final int ngr_consult_consultation_success_to_join = R.string.ngr_consult_consultation_success_to_join;
        public static final int ngr_consult_consultation_title = R.string.ngr_consult_consultation_title;
        public static final int ngr_consult_consultation_try_later = R.string.ngr_consult_consultation_try_later;
        public static final int ngr_consult_consultation_view_suggestion = R.string.ngr_consult_consultation_view_suggestion;
        public static final int ngr_consult_consultation_wait_to_get_detail = R.string.ngr_consult_consultation_wait_to_get_detail;
        public static final int ngr_consult_consultation_wancheng = R.string.ngr_consult_consultation_wancheng;
        public static final int ngr_consult_consultation_weichuli = R.string.ngr_consult_consultation_weichuli;
        public static final int ngr_consult_consultation_weijinxing = R.string.ngr_consult_consultation_weijinxing;
        public static final int ngr_consult_consultation_wodehuizhen = R.string.ngr_consult_consultation_wodehuizhen;
        public static final int ngr_consult_consultation_wodeshenqing = R.string.ngr_consult_consultation_wodeshenqing;
        public static final int ngr_consult_consultation_wukeyuyuehao = R.string.ngr_consult_consultation_wukeyuyuehao;
        public static final int ngr_consult_consultation_xianshiquanbu = R.string.ngr_consult_consultation_xianshiquanbu;
        public static final int ngr_consult_consultation_yijingyaoqingtishi = R.string.ngr_consult_consultation_yijingyaoqingtishi;
        public static final int ngr_consult_consultation_yijujue = R.string.ngr_consult_consultation_yijujue;
        public static final int ngr_consult_consultation_yiwancheng = R.string.ngr_consult_consultation_yiwancheng;
        public static final int ngr_consult_consultation_yuyuemenzhen = R.string.ngr_consult_consultation_yuyuemenzhen;
        public static final int ngr_consult_delete_doctor_reason = R.string.ngr_consult_delete_doctor_reason;
        public static final int ngr_consult_delete_fail = R.string.ngr_consult_delete_fail;
        public static final int ngr_consult_delete_sucess = R.string.ngr_consult_delete_sucess;
        public static final int ngr_consult_doctor2 = R.string.ngr_consult_doctor2;
        public static final int ngr_consult_end_and_refund_title = R.string.ngr_consult_end_and_refund_title;
        public static final int ngr_consult_end_but_need_agree_hint = R.string.ngr_consult_end_but_need_agree_hint;
        public static final int ngr_consult_ensure_cancel = R.string.ngr_consult_ensure_cancel;
        public static final int ngr_consult_hint_dialog_patient_noidcard_chat = R.string.ngr_consult_hint_dialog_patient_noidcard_chat;
        public static final int ngr_consult_immediate_payment = R.string.ngr_consult_immediate_payment;
        public static final int ngr_consult_input_cancel_and_refund_reason = R.string.ngr_consult_input_cancel_and_refund_reason;
        public static final int ngr_consult_input_end_and_refund_reason = R.string.ngr_consult_input_end_and_refund_reason;
        public static final int ngr_consult_inquire_ignore_failed = R.string.ngr_consult_inquire_ignore_failed;
        public static final int ngr_consult_join = R.string.ngr_consult_join;
        public static final int ngr_consult_join_video_title_hint = R.string.ngr_consult_join_video_title_hint;
        public static final int ngr_consult_message_doctor_teams_cannot_add = R.string.ngr_consult_message_doctor_teams_cannot_add;
        public static final int ngr_consult_month = R.string.ngr_consult_month;
        public static final int ngr_consult_not_yet_video_hint = R.string.ngr_consult_not_yet_video_hint;
        public static final int ngr_consult_ok = R.string.ngr_consult_ok;
        public static final int ngr_consult_remote_clinic_search_cannot_be_null_hint = R.string.ngr_consult_remote_clinic_search_cannot_be_null_hint;
        public static final int ngr_consult_remote_hint_nodoctor = R.string.ngr_consult_remote_hint_nodoctor;
        public static final int ngr_consult_reply_only_once_modify_alert_hint = R.string.ngr_consult_reply_only_once_modify_alert_hint;
        public static final int ngr_consult_roger = R.string.ngr_consult_roger;
        public static final int ngr_consult_select_selectdepartment = R.string.ngr_consult_select_selectdepartment;
        public static final int ngr_consult_send = R.string.ngr_consult_send;
        public static final int ngr_consult_text_is_null = R.string.ngr_consult_text_is_null;
        public static final int ngr_consult_think_about_it = R.string.ngr_consult_think_about_it;
        public static final int ngr_consult_toast_videochating_retry = R.string.ngr_consult_toast_videochating_retry;
        public static final int ngr_consult_year = R.string.ngr_consult_year;
        public static final int ok = R.string.ok;
        public static final int photo_cancel_select = R.string.photo_cancel_select;
        public static final int photo_complete = R.string.photo_complete;
        public static final int photo_select = R.string.photo_select;
        public static final int publictagview_uploadphoto_fail = R.string.publictagview_uploadphoto_fail;
        public static final int renzhengtishi = R.string.renzhengtishi;
        public static final int renzhengzhongtishi = R.string.renzhengzhongtishi;
        public static final int revenue_bangdingchenggong = R.string.revenue_bangdingchenggong;
        public static final int revenue_bangdingshibai = R.string.revenue_bangdingshibai;
        public static final int revenue_bangdingshoujihao = R.string.revenue_bangdingshoujihao;
        public static final int revenue_bangdingzhifubao = R.string.revenue_bangdingzhifubao;
        public static final int revenue_phonenumber_confirm = R.string.revenue_phonenumber_confirm;
        public static final int revenue_phonenumber_format_error = R.string.revenue_phonenumber_format_error;
        public static final int revenue_zhifubao_format_error = R.string.revenue_zhifubao_format_error;
        public static final int save = R.string.save;
        public static final int save_failed = R.string.save_failed;
        public static final int successful_submission = R.string.successful_submission;
        public static final int sure = R.string.sure;
        public static final int sys_action_cancel = R.string.sys_action_cancel;
        public static final int sys_action_consult_normal = R.string.sys_action_consult_normal;
        public static final int sys_action_consult_remote = R.string.sys_action_consult_remote;
        public static final int sys_action_transfer_inpatient = R.string.sys_action_transfer_inpatient;
        public static final int sys_action_transfer_outpatient = R.string.sys_action_transfer_outpatient;
        public static final int update_info = R.string.update_info;
        public static final int zhuanzhen_calledpleaseaccept = R.string.zhuanzhen_calledpleaseaccept;
        public static final int zhuanzhen_callwaitplease = R.string.zhuanzhen_callwaitplease;
        public static final int zhuanzhen_canotcallsamepeople = R.string.zhuanzhen_canotcallsamepeople;
    }

    /**
     * Holds a single style id, found in no other group.
     */
    public static final class style {
        private style() {
        }

        public static final int popupAnimationFromBottom = R.style.popupAnimationFromBottom;
    }
}
