/*
 * Gives fixed names to a handful of the app's id, layout and string resources by copying each
 * value from the generated R class into nested holders that mirror R's own grouping.
 */
package com.syteza.ngaridoctor.select;

import com.syteza.ngaridoctor.nnzhys.R;

/**
 * Resource ids under the names that the code uses; each takes its value from the generated R.
 */
public final class NgrSelectResource {
    /**
     * Private constructors here and in each nested class keep these constant holders from being
     * instantiated.
     */
    private NgrSelectResource() {
    }

    public static final class id {
        private id() {
        }

        /**
         * Each constant equals its R counterpart, so renaming a resource means updating its entry
         * here too.
         */
        public static final int first_Pinnedlist = R.id.first_Pinnedlist;
        public static final int layout_headerTitle = R.id.layout_headerTitle;
        public static final int lblprofession = R.id.lblprofession;
        public static final int mPinnedlist = R.id.mPinnedlist;
        public static final int mRecyclerview = R.id.mRecyclerview;
        public static final int textview = R.id.textview;
    }

    public static final class layout {
        private layout() {
        }

        public static final int ngr_select_activity_hopital_specialist = R.layout.ngr_select_activity_hopital_specialist;
        public static final int ngr_select_item_select_city = R.layout.ngr_select_item_select_city;
        public static final int ngr_select_item_selectdepartment_profession = R.layout.ngr_select_item_selectdepartment_profession;
        public static final int ngr_select_item_selectedcity = R.layout.ngr_select_item_selectedcity;
    }

    public static final class string {
        private string() {
        }

        public static final int ngr_select_selectCityArea = R.string.ngr_select_selectCityArea;
    }
}
