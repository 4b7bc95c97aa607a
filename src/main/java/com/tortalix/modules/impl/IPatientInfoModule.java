/*
 * Holds paths for the patient detail, progress-note, EMR, RIS, LIS, nursing web and note-entry
 * screens. Each of these screens has its own nested Intent keys where it needs them, while the
 * patid key is declared once at module level.
 */
package com.tortalix.modules.impl;

import com.tortalix.modules.BaseModule;

/**
 * @description: 患者信息服务模块
 */
public interface IPatientInfoModule extends BaseModule {
    String MODULE_NAME = "/patientinfo/PatientInfoModule";

    interface PatientInfoActivity {
        String ACTIVITY_NAME = "/patientinfo/activity/PatientInfoActivity";

        interface Intent {
            String TAB_INDEX_INT = "tabIndex";
            String ORDER_LONG_BOOLEAN = "orderLong";
        }
    }

    interface ProgressNotesListActivity {
        String ACTIVITY_NAME = "/patientinfo/activity/ProgressNotesListActivity";
        interface Intent {
            String CATEGORY_NAME_STRING = "categoryName";
            String CATEGORY_ID_STRING = "categoryId";
            String SHOW_NEW_BUTTON_BOOLEAN = "isShowNewButton";
        }
    }

    interface EMRContentActivity {
        String ACTIVITY_NAME = "/patientinfo/activity/EMRContentActivity";

        interface Intent {
            String TITLE_STRING = "title";
            String ID_STRING = "id";
        }
    }

    interface RISDetailActivity {
        String ACTIVITY_NAME = "/patientinfo/activity/RISDetailActivity";

        interface Intent {
            String CATALOG_STRING = "catalog";
            String ID_STRING = "id";
        }
    }

    interface LISDetailActivity {
        String ACTIVITY_NAME = "/patientinfo/activity/LISDetailActivity";

        interface Intent {
            String CATALOG_STRING = "catalog";
            String NAME_STRING = "name";
        }
    }

    interface WebNISActivity {
        /**
         * The path's last segment is WebNursingActivity, not WebNISActivity.
         */
        String ACTIVITY_NAME = "/patientinfo/activity/WebNursingActivity";
    }

    interface AddProgressNotesActivity {
        String ACTIVITY_NAME = "/patientinfo/activity/emr/emr_entry/AddProgressNotesActivity";

        interface Intent {
            String BLLXDM_STRING = "bllxdm";
            String BLLXMC_STRING = "bllxmc";
            /**
             * Same categoryId literal as ProgressNotesListActivity's CATEGORY_ID_STRING, so either
             * constant reads the same Bundle entry.
             */
            String CATEGORYID_STRING = "categoryId";
            String MODELID_STRING = "modelId";
            /**
             * The key is EditFlag with a capital E, and Bundle keys are case-sensitive.
             */
            String EDITFLAG_BOOLEAN = "EditFlag";
        }
    }

    /**
     * This Intent sits outside every screen interface, so callers reach it as
     * IPatientInfoModule.Intent.PATID_STRING.
     */
    interface Intent {
        String PATID_STRING = "patid";
    }
}
