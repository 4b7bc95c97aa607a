package com.syteza.ngaridoctor.res;

/**
 * Resource ids under the names that the code uses; each takes its value from the generated R.
 */
public final class AppResources {
    private AppResources() {
    }

    public static final class ArrayRes {
        private ArrayRes() {
        }


    }

    public static final class Arrays2 {
        private Arrays2() {
        }


    }

    public static final class Color2 {
        private Color2() {
        }


    }

    public static final class ColorRes {
        private ColorRes() {
        }

        public static final int ngr_colorPrimary = R.color.ngr_colorPrimary;
    }

    public static final class Colors {
        private Colors() {
        }

        public static final int ngr_colorPrimary = R.color.ngr_colorPrimary;
        public static final int ngr_windowBackground = R.color.ngr_windowBackground;
    }

    public static final class DimenRes {
        private DimenRes() {
        }

        public static final int top_bar_height = R.dimen.top_bar_height;
    }

    public static final class Dimens {
        private Dimens() {
        }


    }

    public static final class DrawableRes {
        private DrawableRes() {
        }


    }

    public static final class DrawableRes2 {
        private DrawableRes2() {
        }

        public static final int wave_animlist = R.drawable.wave_animlist;
    }

    public static final class DrawableResources {
        private DrawableResources() {
        }

        public static final int ngr_actionbar_back = R.drawable.ngr_actionbar_back;
        public static final int wave_animlist = R.drawable.wave_animlist;
    }

    public static final class IdRes {
        private IdRes() {
        }

        public static final int fragment_container = R.id.fragment_container;
        public static final int imageView1 = R.id.imageView1;
        public static final int left = R.id.left;
        public static final int title = R.id.title;
        public static final int tv_content = R.id.tv_content;
        public static final int tv_date = R.id.tv_date;
        public static final int tv_title = R.id.tv_title;
        public static final int vp = R.id.vp;
    }

    public static final class IdRes2 {
        private IdRes2() {
        }

        public static final int checkbox = R.id.checkbox;
        public static final int gv = R.id.gv;
        public static final int left = R.id.left;
        public static final int list_item = R.id.list_item;
        public static final int right = R.id.right;
        public static final int title = R.id.title;
        public static final int tv_address = R.id.tv_address;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_confirm = R.id.tv_confirm;
        public static final int tv_date = R.id.tv_date;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_num = R.id.tv_num;
        public static final int tv_send = R.id.tv_send;
        public static final int tv_sure = R.id.tv_sure;
        public static final int tv_time = R.id.tv_time;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_week = R.id.tv_week;
        public static final int vp = R.id.vp;
    }

    public static final class LayoutRes {
        private LayoutRes() {
        }


    }

    public static final class Layouts {
        private Layouts() {
        }


    }

    public static final class ResId {
        private ResId() {
        }

        public static final int message = R.id.message;
    }

    public static final class ResStyle {
        private ResStyle() {
        }


    }

    public static final class StringRes {
        private StringRes() {
        }


    }

    public static final class StringRes2 {
        private StringRes2() {
        }


    }

    public static final class StringResources {
        private StringResources() {
        }

        public static final int loading = R.string.loading;
    }

    public static final class Strings {
        private Strings() {
        }

        public static final int app_name = R.string.app_name;
        public static final int month = R.id.month;
    }

    public static final class StyleRes {
        private StyleRes() {
        }

        public static final int loading_dialog = R.style.loading_dialog;
    }

    public static final class StyleResources {
        private StyleResources() {
        }

        public static final int loading_dialog = R.style.loading_dialog;
    }

    public static final class Styles {
        private Styles() {
        }


    }

    public static final class ThemeResources {
        private ThemeResources() {
        }

        public static final int ngr_colorPrimary = R.color.ngr_colorPrimary;
        public static final int ngr_windowBackground = R.color.ngr_windowBackground;
        public static final int textColorHint = R.color.textColorHint;
    }

    public static final class Themes {
        private Themes() {
        }


    }

    public static final class color {
        private color() {
        }

        public static final int color_text_select_green = R.color.color_text_select_green;
        public static final int ngr_windowBackground = R.color.ngr_windowBackground;
        public static final int textColorHint = R.color.textColorHint;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int top_bar_height = R.dimen.top_bar_height;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int checkbox = R.id.checkbox;
        public static final int ic_empty = R.drawable.ic_empty;
        public static final int ic_error = R.drawable.ic_error;
        public static final int loading_01 = R.drawable.loading_01;
        public static final int loading_pic = R.drawable.loading_pic;
        public static final int loading_pic_fail = R.drawable.loading_pic_fail;
        public static final int photo_select = R.drawable.photo_select;
        public static final int weixuan = R.drawable.weixuan;
    }

    public static final class id {
        private id() {
        }

        public static final int button = R.id.button;
        public static final int checkBox1 = R.id.checkBox1;
        public static final int complete = R.id.complete;
        public static final int content = R.id.content;
        public static final int filecount_textview = R.id.filecount_textview;
        public static final int filename_textview = R.id.filename_textview;
        public static final int filephoto_imgview = R.id.filephoto_imgview;
        public static final int fragment_container = R.id.fragment_container;
        public static final int gridView1 = R.id.gridView1;
        public static final int gy = R.id.gy;
        public static final int imageView1 = R.id.imageView1;
        public static final int iv_close = R.id.iv_close;
        public static final int left = R.id.left;
        public static final int listView1 = R.id.listView1;
        public static final int list_item = R.id.list_item;
        public static final int right = R.id.right;
        public static final int righttext = R.id.righttext;
        public static final int select_state = R.id.select_state;
        public static final int select_state_pic = R.id.select_state_pic;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_confirm = R.id.tv_confirm;
        public static final int tv_delete = R.id.tv_delete;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_send = R.id.tv_send;
        public static final int tv_sure = R.id.tv_sure;
        public static final int tv_text = R.id.tv_text;
        public static final int vp = R.id.vp;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_img_folder_list = R.layout.activity_img_folder_list;
        public static final int activity_photo = R.layout.activity_photo;
        public static final int activity_photo_gallery = R.layout.activity_photo_gallery;
        public static final int activity_photo_grid_new = R.layout.activity_photo_grid_new;
        public static final int activity_photo_multiselect = R.layout.activity_photo_multiselect;
        public static final int activity_photo_preview = R.layout.activity_photo_preview;
        public static final int view_img_folder_item = R.layout.view_img_folder_item;
        public static final int view_photo_image_item = R.layout.view_photo_image_item;
    }

    public static final class string {
        private string() {
        }

        public static final int photo_cancel_select = R.string.photo_cancel_select;
        public static final int photo_complete = R.string.photo_complete;
        public static final int photo_select = R.string.photo_select;
        public static final int sys_action_cancel = R.string.sys_action_cancel;
        public static final int sys_action_consult_normal = R.string.sys_action_consult_normal;
        public static final int sys_action_consult_remote = R.string.sys_action_consult_remote;
        public static final int sys_action_transfer_inpatient = R.string.sys_action_transfer_inpatient;
        public static final int sys_action_transfer_outpatient = R.string.sys_action_transfer_outpatient;
    }

    public static final class style {
        private style() {
        }


    }
}
