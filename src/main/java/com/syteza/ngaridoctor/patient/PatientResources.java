package com.syteza.ngaridoctor.patient;

/**
 * Resource ids under the names that the code uses; each takes its value from the generated R.
 */
public final class PatientResources {
    private PatientResources() {
    }

    public static final class ArrayRes {
        private ArrayRes() {
        }


    }

    public static final class Color {
        private Color() {
        }


    }

    public static final class Color2 {
        private Color2() {
        }

        public static final int ngr_colorPrimary = R.color.ngr_colorPrimary;
        public static final int ngr_windowBackground = R.color.ngr_windowBackground;
        public static final int textColorHint = R.color.textColorHint;
    }

    public static final class DialogLayout {
        private DialogLayout() {
        }


    }

    public static final class DimenRes {
        private DimenRes() {
        }


    }

    public static final class DrawableRes {
        private DrawableRes() {
        }


    }

    public static final class DrawableRes2 {
        private DrawableRes2() {
        }


    }

    public static final class IdRes {
        private IdRes() {
        }

        public static final int left = R.id.left;
        public static final int ll_empty = R.id.ll_empty;
        public static final int tv_title = R.id.tv_title;
        public static final int vp = R.id.vp;
    }

    public static final class IdRes2 {
        private IdRes2() {
        }

        public static final int fragment_container = R.id.fragment_container;
        public static final int gridView1 = R.id.gridView1;
        public static final int gy = R.id.gy;
        public static final int iv_add = R.id.iv_add;
        public static final int left = R.id.left;
        public static final int list_item = R.id.list_item;
        public static final int ll_content = R.id.ll_content;
        public static final int ll_empty = R.id.ll_empty;
        public static final int ll_item = R.id.ll_item;
        public static final int message = R.id.message;
        public static final int right = R.id.right;
        public static final int righttext = R.id.righttext;
        public static final int rv = R.id.rv;
        public static final int save_qrcode = R.id.save_qrcode;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_content = R.id.tv_content;
        public static final int tv_date = R.id.tv_date;
        public static final int tv_delete = R.id.tv_delete;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_num = R.id.tv_num;
        public static final int tv_phone = R.id.tv_phone;
        public static final int tv_state = R.id.tv_state;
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

    public static final class StringRes {
        private StringRes() {
        }


    }

    public static final class StringRes2 {
        private StringRes2() {
        }

        public static final int month = R.id.month;
        public static final int week = R.id.week;
    }

    public static final class drawable {
        private drawable() {
        }


    }

    public static final class id {
        private id() {
        }

        public static final int ll_content = R.id.ll_content;
    }

    public static final class layout {
        private layout() {
        }


    }

    public static final class string {
        private string() {
        }


    }
}
