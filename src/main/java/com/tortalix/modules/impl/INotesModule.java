/*
 * Defines the notes index and preview paths; only the index screen declares Bundle keys, covering
 * patient info, patid, a date and a show-all flag.
 */
package com.tortalix.modules.impl;

import com.tortalix.modules.BaseModule;

/**
 * @description: 笔记服务
 */
public interface INotesModule extends BaseModule {

    String MODULE_NAME = "/notes/NotesModule";

    interface NotesIndexActivity {
        String ACTIVITY_NAME = "/notes/activity/NotesIndexActivity";

        interface Intent {
            String PATIENT_INFO_STRING = "patientInfo";
            /**
             * Same patid literal used by detail screens in other modules.
             */
            String PATID_STRING = "patid";
            String DATE_STRING = "date";
            String SHOW_ALL_BOOLEAN = "showAll";
        }
    }

    interface NotesPreviewActivity {
        String ACTIVITY_NAME = "/notes/activity/NotesPreviewActivity";
    }
}
