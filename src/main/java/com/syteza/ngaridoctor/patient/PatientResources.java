/*
 * Gives the patient screens one place to read resource ids. Each nested class groups one kind of
 * resource, and each field copies the id of the R field with the same name, so a screen writes
 * PatientResources.IdRes2.llback where it would write R.id.llback. R is used without import or
 * qualification, so it is the generated R of this same package. The activities beside this class
 * read IdRes2, LayoutRes and StringRes2. Several names sit in two groups; both copies read the
 * same R field and hold equal values.
 */
package com.syteza.ngaridoctor.patient;

/**
 * Resource ids under the names that the code uses; each takes its value from the generated R.
 */
public final class PatientResources {
    /**
     * Private, so no code outside this class can create an instance; the outer class and each
     * nested group are only namespaces for static fields.
     */
    private PatientResources() {
    }

    /**
     * Ids of array resources, not arrays. The entries come from a Resources array getter, such as
     * getStringArray, called with one of these ids.
     */
    public static final class ArrayRes {
        private ArrayRes() {
        }

        public static final int follow_remind_status = R.array.follow_remind_status;
        public static final int source = R.array.source;
    }

    /**
     * Ids of color resources, not ARGB values. Passing one straight to a method that expects a
     * color int, such as setTextColor(int), would treat the id as a color. Resolve it first
     * through Resources or ContextCompat.getColor.
     */
    public static final class Color {
        private Color() {
        }

        /**
         * Only in this group; the other four fields of Color also exist in Color2.
         */
        public static final int horizontalDivider = R.color.horizontalDivider;
        /**
         * Reads the same R field as Color2.ngr_textColorSecondary, so the two are equal and either
         * can be used.
         */
        public static final int ngr_textColorSecondary = R.color.ngr_textColorSecondary;
        /**
         * Equal to Color2.textColorBlue; renaming the resource breaks both fields at compile time.
         */
        public static final int textColorBlue = R.color.textColorBlue;
        public static final int transparent = R.color.transparent;
        public static final int white = R.color.white;
    }

    /**
     * The larger color group. It repeats four names of Color with equal values, and the rest are
     * found only here. Each field is an id; the color it stands for lives in the color resources,
     * not in this class.
     */
    public static final class Color2 {
        private Color2() {
        }

        public static final int FBBA49 = R.color.FBBA49;
        public static final int gray_btn_bg_color = R.color.gray_btn_bg_color;
        public static final int ngr_colorPrimary = R.color.ngr_colorPrimary;
        public static final int ngr_patient_7a7ceb = R.color.ngr_patient_7a7ceb;
        public static final int ngr_patient_backblue = R.color.ngr_patient_backblue;
        public static final int ngr_patient_c7 = R.color.ngr_patient_c7;
        public static final int ngr_patient_ff702a = R.color.ngr_patient_ff702a;
        public static final int ngr_textColorPrimary = R.color.ngr_textColorPrimary;
        /**
         * Same value as Color.ngr_textColorSecondary, since both copy one R field.
         */
        public static final int ngr_textColorSecondary = R.color.ngr_textColorSecondary;
        public static final int ngr_titlebarMainTextColor = R.color.ngr_titlebarMainTextColor;
        public static final int ngr_windowBackground = R.color.ngr_windowBackground;
        public static final int red = R.color.red;
        public static final int textColorBlue = R.color.textColorBlue;
        public static final int textColorHint = R.color.textColorHint;
        /**
         * transparent and white here equal the Color fields of the same names.
         */
        public static final int transparent = R.color.transparent;
        public static final int white = R.color.white;
    }

    /**
     * Despite the group name, each field holds an R.style id, not a layout id. It fits where a
     * theme or style resource is asked for, such as the theme argument of a Dialog constructor. It
     * is not a layout that setContentView or an inflater can use.
     */
    public static final class DialogLayout {
        private DialogLayout() {
        }

        public static final int Herily_Theme_Dialog_Alert = R.style.Herily_Theme_Dialog_Alert;
        public static final int create_model_dialog = R.style.create_model_dialog;
        public static final int sign_dialog = R.style.sign_dialog;
    }

    /**
     * Ids of dimension resources, not sizes. The pixel size comes from a Resources getter such as
     * getDimensionPixelSize(space_10), which applies the screen density.
     */
    public static final class DimenRes {
        private DimenRes() {
        }

        /**
         * The digits are part of the resource name; the field value is only an id and carries no
         * size.
         */
        public static final int space_1 = R.dimen.space_1;
        public static final int space_10 = R.dimen.space_10;
        public static final int space_20 = R.dimen.space_20;
        public static final int space_240 = R.dimen.space_240;
        public static final int space_26 = R.dimen.space_26;
        public static final int space_300 = R.dimen.space_300;
        public static final int space_350 = R.dimen.space_350;
        public static final int space_460 = R.dimen.space_460;
        public static final int space_6 = R.dimen.space_6;
        /**
         * Text sizes are dimension ids too. setTextSize takes a size, not an id, so resolve these
         * through Resources before use.
         */
        public static final int textsize_24 = R.dimen.textsize_24;
        public static final int textsize_30 = R.dimen.textsize_30;
    }

    /**
     * Drawable ids for setImageResource, setBackgroundResource or Resources getters.
     */
    public static final class DrawableRes {
        private DrawableRes() {
        }

        /**
         * Also present in DrawableRes2 under the same name, with the same value.
         */
        public static final int ngr_entrysource_back_white = R.drawable.ngr_entrysource_back_white;
        public static final int ngr_patient_upload = R.drawable.ngr_patient_upload;
    }

    /**
     * The main drawable group; phrase_down and phrase_up also appear in the lowercase drawable
     * group, and ngr_entrysource_back_white in DrawableRes.
     */
    public static final class DrawableRes2 {
        private DrawableRes2() {
        }

        public static final int arrowdown = R.drawable.arrowdown;
        public static final int arrowup = R.drawable.arrowup;
        public static final int corner_gradient_light_gray2 = R.drawable.corner_gradient_light_gray2;
        public static final int doctor_female = R.drawable.doctor_female;
        public static final int doctor_male = R.drawable.doctor_male;
        public static final int empty_new_bitmap = R.drawable.empty_new_bitmap;
        public static final int ic_collapse_small_holo_light = R.drawable.ic_collapse_small_holo_light;
        public static final int ic_expand_small_holo_light = R.drawable.ic_expand_small_holo_light;
        public static final int icon_pdf = R.drawable.icon_pdf;
        /**
         * Equal to DrawableRes.ngr_entrysource_back_white; both read
         * R.drawable.ngr_entrysource_back_white.
         */
        public static final int ngr_entrysource_back_white = R.drawable.ngr_entrysource_back_white;
        public static final int ngr_patient_articele = R.drawable.ngr_patient_articele;
        public static final int ngr_patient_chat_settings = R.drawable.ngr_patient_chat_settings;
        public static final int ngr_patient_corner_bg_babyredfollowup = R.drawable.ngr_patient_corner_bg_babyredfollowup;
        public static final int ngr_patient_corner_bg_blue = R.drawable.ngr_patient_corner_bg_blue;
        public static final int ngr_patient_corner_bg_gray = R.drawable.ngr_patient_corner_bg_gray;
        public static final int ngr_patient_corner_bg_grayfollowup = R.drawable.ngr_patient_corner_bg_grayfollowup;
        public static final int ngr_patient_corner_bg_selected = R.drawable.ngr_patient_corner_bg_selected;
        public static final int ngr_patient_corner_bg_unselected = R.drawable.ngr_patient_corner_bg_unselected;
        public static final int ngr_patient_empty_followup = R.drawable.ngr_patient_empty_followup;
        public static final int ngr_patient_followup_findmore = R.drawable.ngr_patient_followup_findmore;
        public static final int ngr_patient_followupsetingselect1 = R.drawable.ngr_patient_followupsetingselect1;
        public static final int ngr_patient_followupsetingselect2 = R.drawable.ngr_patient_followupsetingselect2;
        public static final int ngr_patient_followupsetingselect3 = R.drawable.ngr_patient_followupsetingselect3;
        public static final int ngr_patient_followupsetingunselect1 = R.drawable.ngr_patient_followupsetingunselect1;
        public static final int ngr_patient_followupsetingunselect2 = R.drawable.ngr_patient_followupsetingunselect2;
        public static final int ngr_patient_followupsetingunselect3 = R.drawable.ngr_patient_followupsetingunselect3;
        public static final int ngr_patient_form = R.drawable.ngr_patient_form;
        public static final int ngr_patient_guan = R.drawable.ngr_patient_guan;
        public static final int ngr_patient_ic_extra_image = R.drawable.ngr_patient_ic_extra_image;
        public static final int ngr_patient_kai = R.drawable.ngr_patient_kai;
        public static final int ngr_patient_la = R.drawable.ngr_patient_la;
        public static final int ngr_patient_patientlistmore = R.drawable.ngr_patient_patientlistmore;
        public static final int ngr_patient_phone_call_patient = R.drawable.ngr_patient_phone_call_patient;
        public static final int ngr_patient_phone_call_patient_1 = R.drawable.ngr_patient_phone_call_patient_1;
        public static final int ngr_patient_qianyuehuanzhe = R.drawable.ngr_patient_qianyuehuanzhe;
        public static final int ngr_patient_quanbuhuanzhe = R.drawable.ngr_patient_quanbuhuanzhe;
        public static final int ngr_patient_question = R.drawable.ngr_patient_question;
        public static final int ngr_patient_rectangle_bgcenterclick = R.drawable.ngr_patient_rectangle_bgcenterclick;
        public static final int ngr_patient_rectangle_bgcenternormal = R.drawable.ngr_patient_rectangle_bgcenternormal;
        public static final int ngr_patient_rectangle_bgleftclick = R.drawable.ngr_patient_rectangle_bgleftclick;
        public static final int ngr_patient_rectangle_bgleftnormal = R.drawable.ngr_patient_rectangle_bgleftnormal;
        public static final int ngr_patient_rectangle_bgrightclick = R.drawable.ngr_patient_rectangle_bgrightclick;
        public static final int ngr_patient_rectangle_bgrightnormal = R.drawable.ngr_patient_rectangle_bgrightnormal;
        public static final int ngr_patient_servicepack = R.drawable.ngr_patient_servicepack;
        public static final int ngr_patient_setting = R.drawable.ngr_patient_setting;
        public static final int ngr_patient_shangsanjiao = R.drawable.ngr_patient_shangsanjiao;
        public static final int ngr_patient_share = R.drawable.ngr_patient_share;
        public static final int ngr_patient_xiasanjiao = R.drawable.ngr_patient_xiasanjiao;
        public static final int ngr_patient_yuanjiao = R.drawable.ngr_patient_yuanjiao;
        public static final int ngr_patient_yuanjiao1 = R.drawable.ngr_patient_yuanjiao1;
        /**
         * phrase_down and phrase_up are repeated in the lowercase drawable group, with the same
         * values.
         */
        public static final int phrase_down = R.drawable.phrase_down;
        public static final int phrase_up = R.drawable.phrase_up;
        public static final int qrcode_group_default = R.drawable.qrcode_group_default;
    }

    /**
     * View ids for findViewById and for matching View.getId() in click handlers. Twenty of its
     * names, including lblcenter, llback and lblright, are also in IdRes2. The screens beside this
     * class read the IdRes2 copies, and since both copies read the same R.id field, either finds
     * the same view.
     */
    public static final class IdRes {
        private IdRes() {
        }

        public static final int btncancel = R.id.btncancel;
        public static final int edtsearchcontent = R.id.edtsearchcontent;
        public static final int hint2 = R.id.hint2;
        /**
         * Same id as IdRes2.lblcenter, the title text that each activity beside this class sets.
         */
        public static final int lblcenter = R.id.lblcenter;
        /**
         * Same id as IdRes2.lblright, the title bar's right-hand text.
         */
        public static final int lblright = R.id.lblright;
        public static final int left = R.id.left;
        public static final int list_item_patient = R.id.list_item_patient;
        public static final int ll_empty = R.id.ll_empty;
        public static final int ll_quesheng = R.id.ll_quesheng;
        /**
         * Equal to IdRes2.llback, the back control whose click the activities beside this class
         * answer with finish().
         */
        public static final int llback = R.id.llback;
        public static final int llbottom = R.id.llbottom;
        public static final int material_style_ptr_frame = R.id.material_style_ptr_frame;
        public static final int pagerStrip = R.id.pagerStrip;
        public static final int patient_name = R.id.patient_name;
        public static final int photo = R.id.photo;
        public static final int rl_2 = R.id.rl_2;
        public static final int rotate_header_list_view_frame = R.id.rotate_header_list_view_frame;
        public static final int subscribe = R.id.subscribe;
        public static final int topbar_fragment = R.id.topbar_fragment;
        public static final int topbar_rightView = R.id.topbar_rightView;
        public static final int tv1 = R.id.tv1;
        public static final int tv2 = R.id.tv2;
        public static final int tv3 = R.id.tv3;
        public static final int tv_age = R.id.tv_age;
        public static final int tv_count = R.id.tv_count;
        /**
         * tv_day1 to tv_day6 and tv_number1 to tv_number6 are separate fields, not arrays. Code
         * that walks them has to name each one.
         */
        public static final int tv_day1 = R.id.tv_day1;
        public static final int tv_day2 = R.id.tv_day2;
        public static final int tv_day3 = R.id.tv_day3;
        public static final int tv_day4 = R.id.tv_day4;
        public static final int tv_day5 = R.id.tv_day5;
        public static final int tv_day6 = R.id.tv_day6;
        public static final int tv_eattime = R.id.tv_eattime;
        public static final int tv_medicine = R.id.tv_medicine;
        public static final int tv_number1 = R.id.tv_number1;
        public static final int tv_number2 = R.id.tv_number2;
        public static final int tv_number3 = R.id.tv_number3;
        public static final int tv_number4 = R.id.tv_number4;
        public static final int tv_number5 = R.id.tv_number5;
        public static final int tv_number6 = R.id.tv_number6;
        public static final int tv_pertime = R.id.tv_pertime;
        public static final int tv_sex = R.id.tv_sex;
        public static final int tv_title = R.id.tv_title;
        public static final int view_watermark = R.id.view_watermark;
        public static final int viewpager = R.id.viewpager;
        public static final int vp = R.id.vp;
        public static final int zifei = R.id.zifei;
    }

    /**
     * The main view-id group, read by every activity beside this class. lblcenter holds the title
     * and llback the back control; screen-specific ids include listview, recyclerview, tv_guardian
     * and sw_remind.
     */
    public static final class IdRes2 {
        private IdRes2() {
        }

        public static final int actionbar_navigation = R.id.actionbar_navigation;
        public static final int bottom_layout = R.id.bottom_layout;
        public static final int btn_download = R.id.btn_download;
        public static final int btn_next = R.id.btn_next;
        /**
         * btncancel, edtsearchcontent and left also exist in IdRes with the same values.
         */
        public static final int btncancel = R.id.btncancel;
        public static final int calendar = R.id.calendar;
        public static final int cancel = R.id.cancel;
        public static final int cb_chooseall = R.id.cb_chooseall;
        public static final int chbox = R.id.chbox;
        public static final int checkBox_group = R.id.checkBox_group;
        public static final int datetext = R.id.datetext;
        public static final int dep = R.id.dep;
        public static final int divider = R.id.divider;
        public static final int edt_name = R.id.edt_name;
        /**
         * Also in the lowercase id group, as are ivClose, llPhrasebook, ll_content, select_phrase
         * and showarrow; each pair reads one R.id field.
         */
        public static final int edtcontent = R.id.edtcontent;
        public static final int edtsearchcontent = R.id.edtsearchcontent;
        public static final int et_name = R.id.et_name;
        public static final int et_phone = R.id.et_phone;
        public static final int et_search = R.id.et_search;
        public static final int findmore = R.id.findmore;
        public static final int findmore2 = R.id.findmore2;
        public static final int follow_detail_layout = R.id.follow_detail_layout;
        public static final int fragment_container = R.id.fragment_container;
        public static final int fuzhentixingkuang = R.id.fuzhentixingkuang;
        public static final int fuzhentixingkuang2 = R.id.fuzhentixingkuang2;
        public static final int gridView1 = R.id.gridView1;
        public static final int group_name = R.id.group_name;
        public static final int gy = R.id.gy;
        public static final int idhintview = R.id.idhintview;
        public static final int imgPatient = R.id.imgPatient;
        public static final int img_0 = R.id.img_0;
        public static final int img_1 = R.id.img_1;
        public static final int img_2 = R.id.img_2;
        public static final int img_3 = R.id.img_3;
        public static final int img_back = R.id.img_back;
        public static final int img_chat = R.id.img_chat;
        public static final int indicators = R.id.indicators;
        public static final int ivClose = R.id.ivClose;
        public static final int iv_add = R.id.iv_add;
        public static final int iv_center = R.id.iv_center;
        public static final int iv_del = R.id.iv_del;
        public static final int iv_delete = R.id.iv_delete;
        public static final int iv_photo = R.id.iv_photo;
        public static final int iv_toggle = R.id.iv_toggle;
        public static final int iv_top_right = R.id.iv_top_right;
        public static final int jiezhiriqi = R.id.jiezhiriqi;
        public static final int kaishiriqi = R.id.kaishiriqi;
        public static final int layoutRemind = R.id.layoutRemind;
        public static final int lblage = R.id.lblage;
        /**
         * Title text view; each activity beside this class sets its title through this id right
         * after setContentView.
         */
        public static final int lblcenter = R.id.lblcenter;
        public static final int lblemptytip = R.id.lblemptytip;
        public static final int lblpatientType = R.id.lblpatientType;
        public static final int lblpatientname = R.id.lblpatientname;
        public static final int lblremaintime = R.id.lblremaintime;
        /**
         * Title bar's right-hand text; MyPatientFollowupActivity makes it visible as the calendar
         * button and handles its clicks.
         */
        public static final int lblright = R.id.lblright;
        public static final int lblsendgroupmessage = R.id.lblsendgroupmessage;
        public static final int lblsexage = R.id.lblsexage;
        public static final int lblsign = R.id.lblsign;
        public static final int lbltotalnum = R.id.lbltotalnum;
        public static final int left = R.id.left;
        public static final int lefttext = R.id.lefttext;
        public static final int list_item = R.id.list_item;
        public static final int list_item_patient = R.id.list_item_patient;
        /**
         * The ListView of the shared simple-list layout. FollowUpChangedActivity fills it; the
         * setting-list and my-follow-up screens hide it and use recyclerview instead.
         */
        public static final int listview = R.id.listview;
        public static final int llPhrasebook = R.id.llPhrasebook;
        public static final int ll_add_lable = R.id.ll_add_lable;
        public static final int ll_addindicater = R.id.ll_addindicater;
        public static final int ll_addnumber = R.id.ll_addnumber;
        public static final int ll_all_schedule = R.id.ll_all_schedule;
        public static final int ll_bottom_container = R.id.ll_bottom_container;
        public static final int ll_center = R.id.ll_center;
        public static final int ll_content = R.id.ll_content;
        public static final int ll_delete = R.id.ll_delete;
        public static final int ll_edit = R.id.ll_edit;
        /**
         * ll_empty and ll_quesheng are duplicated in IdRes; renaming either resource breaks both
         * groups at compile time.
         */
        public static final int ll_empty = R.id.ll_empty;
        public static final int ll_emptylable = R.id.ll_emptylable;
        public static final int ll_emptyview = R.id.ll_emptyview;
        public static final int ll_find_info = R.id.ll_find_info;
        public static final int ll_firstdate = R.id.ll_firstdate;
        public static final int ll_followseting = R.id.ll_followseting;
        public static final int ll_followup_chat_state = R.id.ll_followup_chat_state;
        public static final int ll_guanzhu = R.id.ll_guanzhu;
        public static final int ll_images = R.id.ll_images;
        public static final int ll_item = R.id.ll_item;
        public static final int ll_lookbuss = R.id.ll_lookbuss;
        public static final int ll_mannage = R.id.ll_mannage;
        public static final int ll_mannage_service = R.id.ll_mannage_service;
        public static final int ll_modle_bg = R.id.ll_modle_bg;
        public static final int ll_newsearch = R.id.ll_newsearch;
        public static final int ll_next_date = R.id.ll_next_date;
        public static final int ll_open = R.id.ll_open;
        public static final int ll_patient_info = R.id.ll_patient_info;
        public static final int ll_patientinfo = R.id.ll_patientinfo;
        public static final int ll_quesheng = R.id.ll_quesheng;
        public static final int ll_searchnew = R.id.ll_searchnew;
        public static final int ll_sellect = R.id.ll_sellect;
        public static final int ll_share = R.id.ll_share;
        public static final int ll_show_follow_date = R.id.ll_show_follow_date;
        public static final int ll_tishi = R.id.ll_tishi;
        public static final int ll_toggle = R.id.ll_toggle;
        public static final int ll_top = R.id.ll_top;
        public static final int ll_two = R.id.ll_two;
        /**
         * Back control; every activity beside this class registers it with setClickableItems and
         * calls finish() when it is clicked.
         */
        public static final int llback = R.id.llback;
        public static final int llbottomchange = R.id.llbottomchange;
        public static final int llbottomnormal = R.id.llbottomnormal;
        public static final int llitem = R.id.llitem;
        public static final int llrigtht = R.id.llrigtht;
        public static final int llsearch = R.id.llsearch;
        public static final int llselect = R.id.llselect;
        public static final int lltag = R.id.lltag;
        public static final int lvhistorycontent = R.id.lvhistorycontent;
        public static final int lvsearchpatient = R.id.lvsearchpatient;
        public static final int lvsearchtag = R.id.lvsearchtag;
        public static final int mAddFollowUpView = R.id.mAddFollowUpView;
        public static final int mBtnPositive = R.id.mBtnPositive;
        public static final int mRecyclerview = R.id.mRecyclerview;
        public static final int mStickyNavLayout = R.id.mStickyNavLayout;
        public static final int mTvFindMore = R.id.mTvFindMore;
        public static final int mTvFindMore2 = R.id.mTvFindMore2;
        public static final int mTvRemaind = R.id.mTvRemaind;
        /**
         * material_style_ptr_frame, pagerStrip and rotate_header_list_view_frame have equal twins
         * in IdRes.
         */
        public static final int material_style_ptr_frame = R.id.material_style_ptr_frame;
        public static final int message = R.id.message;
        public static final int module_gv = R.id.module_gv;
        public static final int name = R.id.name;
        public static final int organ = R.id.organ;
        public static final int pagerStrip = R.id.pagerStrip;
        public static final int patientImg = R.id.patientImg;
        public static final int patient_tag = R.id.patient_tag;
        public static final int patientcondition = R.id.patientcondition;
        public static final int patientcondition_layout = R.id.patientcondition_layout;
        public static final int pengyouquan = R.id.pengyouquan;
        public static final int picTypeGrid = R.id.picTypeGrid;
        public static final int protitle = R.id.protitle;
        public static final int qrcode = R.id.qrcode;
        /**
         * RecyclerView in the same simple-list layout, shown by the screens that hide listview. A
         * RecyclerView needs a LayoutManager, which those screens set before the adapter.
         */
        public static final int recyclerview = R.id.recyclerview;
        public static final int remind_cancel = R.id.remind_cancel;
        public static final int remind_cancel2 = R.id.remind_cancel2;
        public static final int remind_content = R.id.remind_content;
        public static final int remind_content2 = R.id.remind_content2;
        public static final int right = R.id.right;
        public static final int righttext = R.id.righttext;
        public static final int rl_bg = R.id.rl_bg;
        public static final int rl_desc = R.id.rl_desc;
        public static final int rl_find_more = R.id.rl_find_more;
        public static final int rl_find_more2 = R.id.rl_find_more2;
        public static final int rl_remind_cancle = R.id.rl_remind_cancle;
        public static final int rl_remind_cancle2 = R.id.rl_remind_cancle2;
        public static final int rl_start_date = R.id.rl_start_date;
        public static final int rotate_header_list_view_frame = R.id.rotate_header_list_view_frame;
        public static final int rv = R.id.rv;
        public static final int rv_list = R.id.rv_list;
        public static final int rv_patientinfo = R.id.rv_patientinfo;
        public static final int save = R.id.save;
        public static final int save_qrcode = R.id.save_qrcode;
        public static final int sc_scrollview = R.id.sc_scrollview;
        public static final int select_count = R.id.select_count;
        public static final int select_phrase = R.id.select_phrase;
        public static final int showarrow = R.id.showarrow;
        public static final int sign_patient = R.id.sign_patient;
        public static final int sign_patient_type = R.id.sign_patient_type;
        public static final int sms = R.id.sms;
        public static final int status = R.id.status;
        /**
         * Switch for the on-device reminder preference in NewsRemindSettingActivity.
         */
        public static final int sw_remind = R.id.sw_remind;
        public static final int syslistview = R.id.syslistview;
        public static final int tb_state = R.id.tb_state;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int title_spinner = R.id.title_spinner;
        /**
         * topbar_fragment also appears in IdRes, with the same value.
         */
        public static final int topbar_fragment = R.id.topbar_fragment;
        public static final int tv_QrFollow = R.id.tv_QrFollow;
        public static final int tv_add = R.id.tv_add;
        /**
         * tv_age, tv_count, tv_sex and tv_title likewise have IdRes twins that hold the same ids.
         */
        public static final int tv_age = R.id.tv_age;
        public static final int tv_agreement = R.id.tv_agreement;
        public static final int tv_allplan = R.id.tv_allplan;
        public static final int tv_back = R.id.tv_back;
        public static final int tv_beizhu = R.id.tv_beizhu;
        public static final int tv_bottom = R.id.tv_bottom;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_cancle = R.id.tv_cancle;
        public static final int tv_center_title = R.id.tv_center_title;
        public static final int tv_clear = R.id.tv_clear;
        public static final int tv_close = R.id.tv_close;
        public static final int tv_content = R.id.tv_content;
        public static final int tv_copy = R.id.tv_copy;
        public static final int tv_count = R.id.tv_count;
        public static final int tv_create = R.id.tv_create;
        public static final int tv_date = R.id.tv_date;
        public static final int tv_delete = R.id.tv_delete;
        /**
         * Second text line: the plan name in a changed-form row, and the mobile number on the
         * health record.
         */
        public static final int tv_desc = R.id.tv_desc;
        public static final int tv_doctorName = R.id.tv_doctorName;
        public static final int tv_electric = R.id.tv_electric;
        /**
         * Empty-state text that FormEmptyActivity fills and makes visible.
         */
        public static final int tv_empty = R.id.tv_empty;
        /**
         * Health-record button that routes to the medical record screen with the patient attached.
         */
        public static final int tv_emr = R.id.tv_emr;
        public static final int tv_endtime = R.id.tv_endtime;
        public static final int tv_fail_hint = R.id.tv_fail_hint;
        public static final int tv_first_date_hint = R.id.tv_first_date_hint;
        public static final int tv_follow = R.id.tv_follow;
        public static final int tv_followDate = R.id.tv_followDate;
        public static final int tv_followup = R.id.tv_followup;
        public static final int tv_form = R.id.tv_form;
        public static final int tv_guanzhu = R.id.tv_guanzhu;
        /**
         * Guardian line on the health record, hidden when the response has no guardian name.
         */
        public static final int tv_guardian = R.id.tv_guardian;
        public static final int tv_hint = R.id.tv_hint;
        public static final int tv_hospital = R.id.tv_hospital;
        /**
         * Health-record button that opens the indicators screen for the stored mpiId.
         */
        public static final int tv_indicator = R.id.tv_indicator;
        public static final int tv_info = R.id.tv_info;
        public static final int tv_label = R.id.tv_label;
        public static final int tv_message = R.id.tv_message;
        public static final int tv_messageline = R.id.tv_messageline;
        public static final int tv_model_name = R.id.tv_model_name;
        public static final int tv_modify = R.id.tv_modify;
        public static final int tv_move = R.id.tv_move;
        /**
         * Used in two layouts: the changed-form row, which shows patient name and form title, and
         * the health record header, which shows name, sex and age.
         */
        public static final int tv_name = R.id.tv_name;
        public static final int tv_ninety = R.id.tv_ninety;
        public static final int tv_note = R.id.tv_note;
        public static final int tv_num = R.id.tv_num;
        public static final int tv_number = R.id.tv_number;
        public static final int tv_object1 = R.id.tv_object1;
        public static final int tv_object2 = R.id.tv_object2;
        public static final int tv_openchat = R.id.tv_openchat;
        public static final int tv_patientName = R.id.tv_patientName;
        public static final int tv_patient_edu = R.id.tv_patient_edu;
        public static final int tv_patient_id = R.id.tv_patient_id;
        public static final int tv_patient_name = R.id.tv_patient_name;
        public static final int tv_patient_number = R.id.tv_patient_number;
        public static final int tv_patient_sex_age = R.id.tv_patient_sex_age;
        public static final int tv_patient_type = R.id.tv_patient_type;
        public static final int tv_pay_type = R.id.tv_pay_type;
        public static final int tv_phone = R.id.tv_phone;
        public static final int tv_plan = R.id.tv_plan;
        public static final int tv_remind1 = R.id.tv_remind1;
        public static final int tv_remind2 = R.id.tv_remind2;
        public static final int tv_responsetips = R.id.tv_responsetips;
        public static final int tv_save = R.id.tv_save;
        public static final int tv_schedule_days = R.id.tv_schedule_days;
        public static final int tv_search = R.id.tv_search;
        public static final int tv_select = R.id.tv_select;
        public static final int tv_select_time = R.id.tv_select_time;
        public static final int tv_send_now = R.id.tv_send_now;
        public static final int tv_seven = R.id.tv_seven;
        public static final int tv_sex = R.id.tv_sex;
        public static final int tv_share = R.id.tv_share;
        public static final int tv_sign = R.id.tv_sign;
        public static final int tv_sign_duration = R.id.tv_sign_duration;
        public static final int tv_sign_patient = R.id.tv_sign_patient;
        public static final int tv_sign_patient_type = R.id.tv_sign_patient_type;
        public static final int tv_sign_price = R.id.tv_sign_price;
        public static final int tv_starttime = R.id.tv_starttime;
        public static final int tv_state = R.id.tv_state;
        public static final int tv_status = R.id.tv_status;
        public static final int tv_submit = R.id.tv_submit;
        public static final int tv_sure = R.id.tv_sure;
        public static final int tv_tag_namenumber = R.id.tv_tag_namenumber;
        public static final int tv_tagfirst = R.id.tv_tagfirst;
        public static final int tv_tagname = R.id.tv_tagname;
        public static final int tv_thirty = R.id.tv_thirty;
        public static final int tv_time = R.id.tv_time;
        public static final int tv_time_date = R.id.tv_time_date;
        public static final int tv_time_week = R.id.tv_time_week;
        public static final int tv_tips = R.id.tv_tips;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_titlepatient = R.id.tv_titlepatient;
        public static final int tv_treatmentname = R.id.tv_treatmentname;
        public static final int tv_uesmodle = R.id.tv_uesmodle;
        public static final int tv_unit = R.id.tv_unit;
        public static final int tv_visitDate = R.id.tv_visitDate;
        public static final int tv_week = R.id.tv_week;
        public static final int unit = R.id.unit;
        /**
         * view_watermark, viewpager and vp are the last three names shared with IdRes.
         */
        public static final int view_watermark = R.id.view_watermark;
        public static final int viewpager = R.id.viewpager;
        public static final int vp = R.id.vp;
        public static final int webview_fragment = R.id.webview_fragment;
        public static final int weixin = R.id.weixin;
        public static final int yuan = R.id.yuan;
    }

    /**
     * Layout ids for setContentView, inflaters and adapter row layouts.
     */
    public static final class LayoutRes {
        private LayoutRes() {
        }

        public static final int fragment_bar_top_1 = R.layout.fragment_bar_top_1;
        public static final int layout_emptyview_nofeedback = R.layout.layout_emptyview_nofeedback;
        public static final int layout_emptyview_nofollowup = R.layout.layout_emptyview_nofollowup;
        public static final int ngr_patient_activity_autoresponsesettings = R.layout.ngr_patient_activity_autoresponsesettings;
        public static final int ngr_patient_activity_calendar = R.layout.ngr_patient_activity_calendar;
        public static final int ngr_patient_activity_emr_detail = R.layout.ngr_patient_activity_emr_detail;
        public static final int ngr_patient_activity_emr_photo_edit = R.layout.ngr_patient_activity_emr_photo_edit;
        public static final int ngr_patient_activity_emr_photo_edit_new = R.layout.ngr_patient_activity_emr_photo_edit_new;
        public static final int ngr_patient_activity_emr_photo_mark = R.layout.ngr_patient_activity_emr_photo_mark;
        public static final int ngr_patient_activity_emr_stickylayout = R.layout.ngr_patient_activity_emr_stickylayout;
        public static final int ngr_patient_activity_emr_view_bigpic = R.layout.ngr_patient_activity_emr_view_bigpic;
        public static final int ngr_patient_activity_feedback_introduce = R.layout.ngr_patient_activity_feedback_introduce;
        public static final int ngr_patient_activity_feedbackdetail = R.layout.ngr_patient_activity_feedbackdetail;
        public static final int ngr_patient_activity_feedbackhistory = R.layout.ngr_patient_activity_feedbackhistory;
        public static final int ngr_patient_activity_followup_formlist = R.layout.ngr_patient_activity_followup_formlist;
        public static final int ngr_patient_activity_followup_phone_new = R.layout.ngr_patient_activity_followup_phone_new;
        public static final int ngr_patient_activity_followup_writeform = R.layout.ngr_patient_activity_followup_writeform;
        public static final int ngr_patient_activity_followupform_detail = R.layout.ngr_patient_activity_followupform_detail;
        public static final int ngr_patient_activity_followupseting = R.layout.ngr_patient_activity_followupseting;
        public static final int ngr_patient_activity_fragment_container = R.layout.ngr_patient_activity_fragment_container;
        public static final int ngr_patient_activity_health_indicator = R.layout.ngr_patient_activity_health_indicator;
        /**
         * Content view of HealthRecordActivity; it must hold tv_name, tv_desc, tv_guardian,
         * tv_indicator and tv_emr, which that screen looks up.
         */
        public static final int ngr_patient_activity_health_record = R.layout.ngr_patient_activity_health_record;
        public static final int ngr_patient_activity_indicators_detail = R.layout.ngr_patient_activity_indicators_detail;
        public static final int ngr_patient_activity_maybe_know = R.layout.ngr_patient_activity_maybe_know;
        public static final int ngr_patient_activity_newpatientlist = R.layout.ngr_patient_activity_newpatientlist;
        /**
         * Content view of NewsRemindSettingActivity; it must hold the sw_remind Switch.
         */
        public static final int ngr_patient_activity_news_remind = R.layout.ngr_patient_activity_news_remind;
        public static final int ngr_patient_activity_normal_used = R.layout.ngr_patient_activity_normal_used;
        public static final int ngr_patient_activity_onsite_sign = R.layout.ngr_patient_activity_onsite_sign;
        public static final int ngr_patient_activity_patientmannagesettings = R.layout.ngr_patient_activity_patientmannagesettings;
        public static final int ngr_patient_activity_patientnewtag = R.layout.ngr_patient_activity_patientnewtag;
        public static final int ngr_patient_activity_search_list = R.layout.ngr_patient_activity_search_list;
        public static final int ngr_patient_activity_searchonlypatientorlable = R.layout.ngr_patient_activity_searchonlypatientorlable;
        public static final int ngr_patient_activity_searchtagnamepatient = R.layout.ngr_patient_activity_searchtagnamepatient;
        public static final int ngr_patient_activity_select_patients_for_followup = R.layout.ngr_patient_activity_select_patients_for_followup;
        public static final int ngr_patient_activity_selectpatientforlable = R.layout.ngr_patient_activity_selectpatientforlable;
        /**
         * Shared by four activities beside this class: FollowUpChangedActivity,
         * FollowupSettingListActivity, FormEmptyActivity and MyPatientFollowupActivity. Removing
         * or renaming any id they look up in it affects all four.
         */
        public static final int ngr_patient_activity_simple_list = R.layout.ngr_patient_activity_simple_list;
        public static final int ngr_patient_activity_today_management = R.layout.ngr_patient_activity_today_management;
        public static final int ngr_patient_activity_treatmentproject = R.layout.ngr_patient_activity_treatmentproject;
        public static final int ngr_patient_activity_treatmentprojectdetail = R.layout.ngr_patient_activity_treatmentprojectdetail;
        public static final int ngr_patient_activity_write_formlist = R.layout.ngr_patient_activity_write_formlist;
        public static final int ngr_patient_dialog_follow_plan = R.layout.ngr_patient_dialog_follow_plan;
        public static final int ngr_patient_dialog_group_menu = R.layout.ngr_patient_dialog_group_menu;
        public static final int ngr_patient_dialog_inquire_phone = R.layout.ngr_patient_dialog_inquire_phone;
        public static final int ngr_patient_dialog_layout_sign = R.layout.ngr_patient_dialog_layout_sign;
        public static final int ngr_patient_dialog_phone = R.layout.ngr_patient_dialog_phone;
        public static final int ngr_patient_dialog_phonefollowup = R.layout.ngr_patient_dialog_phonefollowup;
        public static final int ngr_patient_fragment_emr = R.layout.ngr_patient_fragment_emr;
        public static final int ngr_patient_fragment_mypatient = R.layout.ngr_patient_fragment_mypatient;
        public static final int ngr_patient_fragment_mypatient_group = R.layout.ngr_patient_fragment_mypatient_group;
        public static final int ngr_patient_item_addnewlable_patient = R.layout.ngr_patient_item_addnewlable_patient;
        public static final int ngr_patient_item_all_follow_plan = R.layout.ngr_patient_item_all_follow_plan;
        public static final int ngr_patient_item_all_lable = R.layout.ngr_patient_item_all_lable;
        public static final int ngr_patient_item_allpatientnew = R.layout.ngr_patient_item_allpatientnew;
        public static final int ngr_patient_item_bootomview_patient = R.layout.ngr_patient_item_bootomview_patient;
        public static final int ngr_patient_item_calendar = R.layout.ngr_patient_item_calendar;
        public static final int ngr_patient_item_emr_general = R.layout.ngr_patient_item_emr_general;
        public static final int ngr_patient_item_ethicalmedicine = R.layout.ngr_patient_item_ethicalmedicine;
        public static final int ngr_patient_item_feedback_file = R.layout.ngr_patient_item_feedback_file;
        public static final int ngr_patient_item_feeddetial_list = R.layout.ngr_patient_item_feeddetial_list;
        public static final int ngr_patient_item_feedhistory_list = R.layout.ngr_patient_item_feedhistory_list;
        public static final int ngr_patient_item_follow_buss = R.layout.ngr_patient_item_follow_buss;
        public static final int ngr_patient_item_follow_buss_appoint = R.layout.ngr_patient_item_follow_buss_appoint;
        public static final int ngr_patient_item_follow_buss_clinicappoint = R.layout.ngr_patient_item_follow_buss_clinicappoint;
        public static final int ngr_patient_item_follow_imgs = R.layout.ngr_patient_item_follow_imgs;
        public static final int ngr_patient_item_follow_patientdetail_layout = R.layout.ngr_patient_item_follow_patientdetail_layout;
        public static final int ngr_patient_item_followup_list = R.layout.ngr_patient_item_followup_list;
        public static final int ngr_patient_item_forselectlable = R.layout.ngr_patient_item_forselectlable;
        public static final int ngr_patient_item_group_team = R.layout.ngr_patient_item_group_team;
        public static final int ngr_patient_item_header_search = R.layout.ngr_patient_item_header_search;
        public static final int ngr_patient_item_headerview_lable = R.layout.ngr_patient_item_headerview_lable;
        public static final int ngr_patient_item_headerview_patient = R.layout.ngr_patient_item_headerview_patient;
        public static final int ngr_patient_item_lablehome = R.layout.ngr_patient_item_lablehome;
        /**
         * Row layout handed to MyPatientModleNewAdapter by the my-follow-up screen.
         */
        public static final int ngr_patient_item_model_new = R.layout.ngr_patient_item_model_new;
        public static final int ngr_patient_item_noamal_used = R.layout.ngr_patient_item_noamal_used;
        public static final int ngr_patient_item_phonefollowup = R.layout.ngr_patient_item_phonefollowup;
        public static final int ngr_patient_item_pinner_title = R.layout.ngr_patient_item_pinner_title;
        public static final int ngr_patient_item_pinner_title_know = R.layout.ngr_patient_item_pinner_title_know;
        public static final int ngr_patient_item_select_patient_for_followup = R.layout.ngr_patient_item_select_patient_for_followup;
        /**
         * Row of the changed-forms list. It must contain tv_name and tv_desc, because the adapter
         * calls setText on both without a null check.
         */
        public static final int ngr_patient_item_text_row = R.layout.ngr_patient_item_text_row;
        public static final int ngr_patient_layout_empty_followuplist = R.layout.ngr_patient_layout_empty_followuplist;
        public static final int ngr_patient_layout_empty_healthindicator = R.layout.ngr_patient_layout_empty_healthindicator;
        public static final int ngr_patient_pinnerview_recycleview = R.layout.ngr_patient_pinnerview_recycleview;
        public static final int ngr_patient_recycleview = R.layout.ngr_patient_recycleview;
        public static final int ngr_patient_sub_tab_indicator = R.layout.ngr_patient_sub_tab_indicator;
        public static final int ngr_patient_sub_tab_indicator_noedge = R.layout.ngr_patient_sub_tab_indicator_noedge;
        public static final int ngr_patient_view_bottom_cornor_new = R.layout.ngr_patient_view_bottom_cornor_new;
        public static final int ngr_patient_view_indicator_header = R.layout.ngr_patient_view_indicator_header;
        public static final int ngr_patient_view_open_followup_chat = R.layout.ngr_patient_view_open_followup_chat;
        public static final int ngr_patient_view_pop_modifytag = R.layout.ngr_patient_view_pop_modifytag;
        public static final int ngr_patient_view_pop_treatment_options_layout = R.layout.ngr_patient_view_pop_treatment_options_layout;
        public static final int ngr_patient_view_sharetowechat = R.layout.ngr_patient_view_sharetowechat;
    }

    /**
     * String ids; TextView.setText(int) and Context.getString resolve them to text for the current
     * locale. Four names here are repeated in StringRes2 with the same values: ngr_patient_cancel,
     * ngr_patient_follow_me, ngr_patient_has_buss and zhuanzhen_calledpleaseaccept.
     */
    public static final class StringRes {
        private StringRes() {
        }

        public static final int ngr_patient_add_follow = R.string.ngr_patient_add_follow;
        /**
         * Equal to StringRes2.ngr_patient_cancel.
         */
        public static final int ngr_patient_cancel = R.string.ngr_patient_cancel;
        public static final int ngr_patient_emr_tijianbaogao = R.string.ngr_patient_emr_tijianbaogao;
        public static final int ngr_patient_emr_title = R.string.ngr_patient_emr_title;
        public static final int ngr_patient_emr_tv_bingrenbuwei = R.string.ngr_patient_emr_tv_bingrenbuwei;
        public static final int ngr_patient_emr_tv_chufang = R.string.ngr_patient_emr_tv_chufang;
        public static final int ngr_patient_emr_tv_jianchabaogao = R.string.ngr_patient_emr_tv_jianchabaogao;
        public static final int ngr_patient_emr_tv_jianyanbaogao = R.string.ngr_patient_emr_tv_jianyanbaogao;
        public static final int ngr_patient_emr_tv_menzhenbingli = R.string.ngr_patient_emr_tv_menzhenbingli;
        public static final int ngr_patient_emr_tv_qita = R.string.ngr_patient_emr_tv_qita;
        public static final int ngr_patient_emr_tv_quanbu = R.string.ngr_patient_emr_tv_quanbu;
        public static final int ngr_patient_emr_tv_yixueyingxiang = R.string.ngr_patient_emr_tv_yixueyingxiang;
        public static final int ngr_patient_emr_tv_yizhu = R.string.ngr_patient_emr_tv_yizhu;
        public static final int ngr_patient_emr_tv_zhiliaojilu = R.string.ngr_patient_emr_tv_zhiliaojilu;
        public static final int ngr_patient_emr_tv_zhuyuanbingli = R.string.ngr_patient_emr_tv_zhuyuanbingli;
        public static final int ngr_patient_emr_upload_fail = R.string.ngr_patient_emr_upload_fail;
        public static final int ngr_patient_emr_upload_success = R.string.ngr_patient_emr_upload_success;
        public static final int ngr_patient_follow_me = R.string.ngr_patient_follow_me;
        public static final int ngr_patient_followup_biaodan = R.string.ngr_patient_followup_biaodan;
        public static final int ngr_patient_has_buss = R.string.ngr_patient_has_buss;
        public static final int ngr_patient_maybe_know = R.string.ngr_patient_maybe_know;
        public static final int ngr_patient_photo_select_title = R.string.ngr_patient_photo_select_title;
        public static final int ngr_patient_upload = R.string.ngr_patient_upload;
        public static final int ngr_patient_zhuanzhen_tijiaozhongwait = R.string.ngr_patient_zhuanzhen_tijiaozhongwait;
        public static final int save_fail = R.string.save_fail;
        public static final int zhuanzhen_calledpleaseaccept = R.string.zhuanzhen_calledpleaseaccept;
    }

    /**
     * The string group that the activities beside this class use for titles and labels;
     * ngr_back_shouldback is also in the lowercase string group.
     */
    public static final class StringRes2 {
        private StringRes2() {
        }

        public static final int cancel = R.string.cancel;
        public static final int day = R.string.day;
        public static final int dc_get_qrcode_failed = R.string.dc_get_qrcode_failed;
        public static final int delete_fail = R.string.delete_fail;
        public static final int detail_feedback = R.string.detail_feedback;
        public static final int exit_group_tips = R.string.exit_group_tips;
        public static final int followup_yiquxiao = R.string.followup_yiquxiao;
        public static final int history_feedback = R.string.history_feedback;
        public static final int month = R.string.month;
        public static final int mypatient_guid_notice = R.string.mypatient_guid_notice;
        /**
         * Same value as string.ngr_back_shouldback.
         */
        public static final int ngr_back_shouldback = R.string.ngr_back_shouldback;
        public static final int ngr_patient_action_sure = R.string.ngr_patient_action_sure;
        public static final int ngr_patient_add_patient = R.string.ngr_patient_add_patient;
        public static final int ngr_patient_all_followup_plan = R.string.ngr_patient_all_followup_plan;
        public static final int ngr_patient_all_labels = R.string.ngr_patient_all_labels;
        public static final int ngr_patient_allpatient = R.string.ngr_patient_allpatient;
        public static final int ngr_patient_cancel = R.string.ngr_patient_cancel;
        public static final int ngr_patient_charts_message = R.string.ngr_patient_charts_message;
        public static final int ngr_patient_consultation_bingqingzhaiyao2 = R.string.ngr_patient_consultation_bingqingzhaiyao2;
        public static final int ngr_patient_create_plan = R.string.ngr_patient_create_plan;
        public static final int ngr_patient_department_patient = R.string.ngr_patient_department_patient;
        public static final int ngr_patient_doctor_charts = R.string.ngr_patient_doctor_charts;
        public static final int ngr_patient_emr_tv_select_pic_type = R.string.ngr_patient_emr_tv_select_pic_type;
        public static final int ngr_patient_emr_tv_shanchutishi = R.string.ngr_patient_emr_tv_shanchutishi;
        public static final int ngr_patient_feedback_copy = R.string.ngr_patient_feedback_copy;
        public static final int ngr_patient_feedback_phone = R.string.ngr_patient_feedback_phone;
        public static final int ngr_patient_feedback_solove = R.string.ngr_patient_feedback_solove;
        public static final int ngr_patient_follow_me = R.string.ngr_patient_follow_me;
        public static final int ngr_patient_follow_template = R.string.ngr_patient_follow_template;
        /**
         * Label of the right-hand title-bar button on the my-follow-up screen.
         */
        public static final int ngr_patient_followup_calendar = R.string.ngr_patient_followup_calendar;
        public static final int ngr_patient_followup_chakanjihua = R.string.ngr_patient_followup_chakanjihua;
        /**
         * Title of the changed-forms screen.
         */
        public static final int ngr_patient_followup_changed = R.string.ngr_patient_followup_changed;
        public static final int ngr_patient_followup_ci = R.string.ngr_patient_followup_ci;
        public static final int ngr_patient_followup_delete = R.string.ngr_patient_followup_delete;
        public static final int ngr_patient_followup_from = R.string.ngr_patient_followup_from;
        public static final int ngr_patient_followup_gongjiren = R.string.ngr_patient_followup_gongjiren;
        public static final int ngr_patient_followup_next_stop = R.string.ngr_patient_followup_next_stop;
        /**
         * Title of the follow-up setting list.
         */
        public static final int ngr_patient_followup_setting = R.string.ngr_patient_followup_setting;
        public static final int ngr_patient_followup_sure_phone = R.string.ngr_patient_followup_sure_phone;
        public static final int ngr_patient_followup_to = R.string.ngr_patient_followup_to;
        public static final int ngr_patient_followup_tuichuttishi = R.string.ngr_patient_followup_tuichuttishi;
        public static final int ngr_patient_followup_weibiaoqianhuanzhe = R.string.ngr_patient_followup_weibiaoqianhuanzhe;
        public static final int ngr_patient_followup_yijingtianjiahuanzhe = R.string.ngr_patient_followup_yijingtianjiahuanzhe;
        public static final int ngr_patient_followup_yijingtianjiasuifang = R.string.ngr_patient_followup_yijingtianjiasuifang;
        public static final int ngr_patient_followup_yishanchu = R.string.ngr_patient_followup_yishanchu;
        /**
         * Empty-state text of FormEmptyActivity.
         */
        public static final int ngr_patient_form_empty = R.string.ngr_patient_form_empty;
        public static final int ngr_patient_free = R.string.ngr_patient_free;
        public static final int ngr_patient_general_error = R.string.ngr_patient_general_error;
        public static final int ngr_patient_has_buss = R.string.ngr_patient_has_buss;
        public static final int ngr_patient_health_indicator = R.string.ngr_patient_health_indicator;
        /**
         * Title of the health record screen.
         */
        public static final int ngr_patient_health_record = R.string.ngr_patient_health_record;
        public static final int ngr_patient_inquire_quxiao = R.string.ngr_patient_inquire_quxiao;
        public static final int ngr_patient_liked_users = R.string.ngr_patient_liked_users;
        /**
         * Title of the my-follow-up screen.
         */
        public static final int ngr_patient_my_followup = R.string.ngr_patient_my_followup;
        public static final int ngr_patient_my_patient = R.string.ngr_patient_my_patient;
        /**
         * Title of the reminder setting screen.
         */
        public static final int ngr_patient_news_remind = R.string.ngr_patient_news_remind;
        public static final int ngr_patient_no_follow_template = R.string.ngr_patient_no_follow_template;
        public static final int ngr_patient_no_followup_month = R.string.ngr_patient_no_followup_month;
        public static final int ngr_patient_no_followup_plan = R.string.ngr_patient_no_followup_plan;
        public static final int ngr_patient_no_sign_patient = R.string.ngr_patient_no_sign_patient;
        public static final int ngr_patient_ok = R.string.ngr_patient_ok;
        public static final int ngr_patient_onsite_sign = R.string.ngr_patient_onsite_sign;
        public static final int ngr_patient_operation_failed = R.string.ngr_patient_operation_failed;
        public static final int ngr_patient_patient_nofollowday = R.string.ngr_patient_patient_nofollowday;
        public static final int ngr_patient_patient_type = R.string.ngr_patient_patient_type;
        public static final int ngr_patient_person = R.string.ngr_patient_person;
        public static final int ngr_patient_phone_followup = R.string.ngr_patient_phone_followup;
        public static final int ngr_patient_rank_num = R.string.ngr_patient_rank_num;
        public static final int ngr_patient_select_form = R.string.ngr_patient_select_form;
        public static final int ngr_patient_sign_message = R.string.ngr_patient_sign_message;
        public static final int ngr_patient_signsuccess = R.string.ngr_patient_signsuccess;
        public static final int ngr_patient_thumbs_up = R.string.ngr_patient_thumbs_up;
        public static final int ngr_patient_thumbs_up_num = R.string.ngr_patient_thumbs_up_num;
        public static final int ngr_patient_today_management_patient = R.string.ngr_patient_today_management_patient;
        public static final int ngr_patient_today_manual = R.string.ngr_patient_today_manual;
        public static final int ngr_patient_today_pre = R.string.ngr_patient_today_pre;
        public static final int ngr_patient_today_visit = R.string.ngr_patient_today_visit;
        public static final int ngr_patient_use_template = R.string.ngr_patient_use_template;
        public static final int ngr_patient_yuan_per_year = R.string.ngr_patient_yuan_per_year;
        public static final int ngr_patient_zhuanzhen_pleaseinputrightname = R.string.ngr_patient_zhuanzhen_pleaseinputrightname;
        public static final int patient_copy_success = R.string.patient_copy_success;
        public static final int patient_goto_wechat = R.string.patient_goto_wechat;
        public static final int patientinfo_sendsms = R.string.patientinfo_sendsms;
        public static final int patientinfo_sendsms_zlys2 = R.string.patientinfo_sendsms_zlys2;
        public static final int save_sucess = R.string.save_sucess;
        public static final int share_to_patient = R.string.share_to_patient;
        public static final int week = R.string.week;
        public static final int weixin_share_to_patient_desc = R.string.weixin_share_to_patient_desc;
        public static final int weixin_share_to_patient_title = R.string.weixin_share_to_patient_title;
        public static final int year = R.string.year;
        public static final int zhuanzhen_calledpleaseaccept = R.string.zhuanzhen_calledpleaseaccept;
    }

    /**
     * The lowercase groups drawable, id, layout and string share names with R's own nested
     * classes. Inside them every value is written as R.drawable, R.id and so on, qualified by R,
     * so the nested class named id does not hide R.id.
     */
    public static final class drawable {
        private drawable() {
        }

        public static final int phrase_down = R.drawable.phrase_down;
        public static final int phrase_up = R.drawable.phrase_up;
    }

    /**
     * Six of its eleven ids are also in IdRes2: edtcontent, ivClose, llPhrasebook, ll_content,
     * select_phrase and showarrow.
     */
    public static final class id {
        private id() {
        }

        public static final int edtcontent = R.id.edtcontent;
        public static final int ivClose = R.id.ivClose;
        public static final int llPhrasebook = R.id.llPhrasebook;
        public static final int ll_content = R.id.ll_content;
        public static final int patientname = R.id.patientname;
        public static final int patientnumber = R.id.patientnumber;
        public static final int root_ll = R.id.root_ll;
        public static final int select_phrase = R.id.select_phrase;
        public static final int showarrow = R.id.showarrow;
        public static final int tv_know_prognostics = R.id.tv_know_prognostics;
        public static final int tv_know_register = R.id.tv_know_register;
    }

    /**
     * Three more layout ids kept outside LayoutRes; none of them is repeated there.
     */
    public static final class layout {
        private layout() {
        }

        public static final int ngr_patient_activity_sendgroupmessage = R.layout.ngr_patient_activity_sendgroupmessage;
        public static final int ngr_patient_activity_sendsinglemessage = R.layout.ngr_patient_activity_sendsinglemessage;
        public static final int ngr_patient_activity_today_management_introduce = R.layout.ngr_patient_activity_today_management_introduce;
    }

    /**
     * Holds ngr_back_shouldback, equal to StringRes2.ngr_back_shouldback, plus string ids found in
     * no other group.
     */
    public static final class string {
        private string() {
        }

        public static final int ngr_back_shouldback = R.string.ngr_back_shouldback;
        public static final int ngr_patient_duanxinfasong = R.string.ngr_patient_duanxinfasong;
        public static final int ngr_patient_no_management_plan_prognostics = R.string.ngr_patient_no_management_plan_prognostics;
        public static final int ngr_patient_no_management_plan_register = R.string.ngr_patient_no_management_plan_register;
        public static final int ngr_patient_patient_pleaseinputmessagecontent = R.string.ngr_patient_patient_pleaseinputmessagecontent;
        public static final int ngr_patient_please_input_content = R.string.ngr_patient_please_input_content;
        public static final int ngr_patient_send = R.string.ngr_patient_send;
        public static final int ngr_patient_sendgroupmessage = R.string.ngr_patient_sendgroupmessage;
        public static final int ngr_patient_sendmessagefail = R.string.ngr_patient_sendmessagefail;
        public static final int ngr_patient_sendmessagesuccess = R.string.ngr_patient_sendmessagesuccess;
        public static final int send_loading = R.string.send_loading;
    }
}
