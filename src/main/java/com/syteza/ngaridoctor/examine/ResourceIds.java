package com.syteza.ngaridoctor.examine;

import com.syteza.ngaridoctor.nnzhys.R;

/**
 * Resource ids under the names that the code uses; each takes its value from the generated R.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class IdRes {
        private IdRes() {
        }

        public static final int tvTentetive = R.id.tvTentetive;
    }

    public static final class LayoutRes {
        private LayoutRes() {
        }

        public static final int ngr_examine_item_recipe_diagnosis_text = R.layout.ngr_examine_item_recipe_diagnosis_text;
    }
}
