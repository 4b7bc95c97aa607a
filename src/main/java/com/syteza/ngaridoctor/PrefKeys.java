/*
 * Holds the app's preference file names and keys as string constants, many of them aliases that
 * resolve to one of five file names (ngr_prefs, ngr_event, ngr_search, ngr_photo, ngr_protocol) or
 * to a shared key. Every field is a static final String set from a literal or another such field,
 * so each is a compile-time constant that Java copies into the classes using it; a changed value
 * takes effect only where those classes are recompiled.
 */
package com.syteza.ngaridoctor;

/**
 * Names of the app's preference files and of the keys in them. Names that differ only in the
 * spelling of the caller name the same file; a key written under one name and read under another
 * has one value.
 */
public class PrefKeys {
    // files
    public static final String PREFS_NAME = "ngr_prefs";
    /**
     * Every alias from here to USER_SETUP_PREFS is ngr_prefs, so values stored through any of them
     * share one file and one key space; two callers using the same key under different aliases
     * overwrite each other.
     */
    public static final String SP_NAME = PREFS_NAME;
    public static final String prefsName = PREFS_NAME;
    public static final String PREF_NAME = PREFS_NAME;
    public static final String prefName = PREFS_NAME;
    public static final String prefsFileName = PREFS_NAME;
    public static final String PREFS_GROUP = PREFS_NAME;
    public static final String CONFIG_FILE = PREFS_NAME;
    public static final String APP_DATA = PREFS_NAME;
    public static final String FIRST_ENTER_PREFS = PREFS_NAME;
    public static final String USER_SETUP_PREFS = PREFS_NAME;
    /** The banner event: written under APP_PREFS, read under EVENT_PREFS. */
    public static final String APP_PREFS = "ngr_event";
    public static final String EVENT_PREFS = APP_PREFS;
    public static final String SEARCH_PREFS_NAME = "ngr_search";
    /**
     * Both history files are ngr_search; the lists stay apart only through their distinct keys
     * (search_history, hospital_search_history, examine_search_history).
     */
    public static final String SEARCH_HISTORY_FILE = SEARCH_PREFS_NAME;
    public static final String EXAMINE_SEARCH_HISTORY_FILE = SEARCH_PREFS_NAME;
    /** The photos picked: written under PHOTO_*, read under PREVIEW_*. */
    public static final String PHOTO_PREFS_NAME = "ngr_photo";
    public static final String PREVIEW_PREFS_NAME = PHOTO_PREFS_NAME;
    public static final String PROTOCOL_PREF_NAME = "ngr_protocol";

    // keys
    public static final String AUTO_LOGIN = "auto_login";
    public static final String IS_LOGINED = "is_logined";
    public static final String KEY_AGREEMENT = "agreement";
    public static final String PROTOCOL_PREF_KEY = "protocol";
    /** Paired with the literal "inquire" + id of the callers. */
    public static final String INQUIRE_KEY_PREFIX = "inquire";
    public static final String KEY_SHOW_TOP_VIEW = "show_top_view";
    public static final String KEY_SHOW_INQUIRE_POP = "show_inquire_pop";
    public static final String KEY_INQUIRE_GUIDE = "inquire_guide";
    public static final String KEY_HAS_APPLY = "has_apply";
    public static final String KEY_VISIT_COUNT = "visit_count";
    public static final String KEY_MARK_SHOWN = "mark_shown";
    public static final String KEY_LAST_DEVICE = "last_device";
    public static final String DOCTOR_CARD_KEY = "doctor_card";
    public static final String KEY_PATIENT_NAME = "patient_name";
    /**
     * PATIENT_NAME, RECIPE_DETAIL_MODEL, SEARCH_HISTORY_KEY and PREVIEW_PATHS_KEY each alias the
     * key just above them, so reading with either name returns what the other wrote.
     */
    public static final String PATIENT_NAME = KEY_PATIENT_NAME;
    public static final String RECIPE_DETAIL = "recipe_detail";
    public static final String RECIPE_DETAIL_MODEL = RECIPE_DETAIL;
    public static final String KEY_SEARCH_HISTORY = "search_history";
    public static final String SEARCH_HISTORY_KEY = KEY_SEARCH_HISTORY;
    public static final String HOSPITAL_SEARCH_HISTORY = "hospital_search_history";
    public static final String EXAMINE_SEARCH_HISTORY_KEY = "examine_search_history";
    public static final String PHOTO_PATH_LIST = "photo_paths";
    public static final String PREVIEW_PATHS_KEY = PHOTO_PATH_LIST;
    public static final String EVENT_ID = "event_id";
    public static final String EVENT_TITLE = "event_title";
    public static final String EVENT_CONTENT = "event_content";
    public static final String EVENT_LINK = "event_link";
    public static final String EVENT_PHOTO = "event_photo";
    /** The banner photo named by DataInitService, looked for at start. */
    public static final String EVENT_PIC_NAME = EVENT_PHOTO;
    public static final String EVENT_START_TIME = "event_start_time";
    public static final String EVENT_END_TIME = "event_end_time";
    public static final String ME_GUIDE = "me_guide";
    public static final String ADVICE_PHOTO_GUIDE_SHOWN = "advice_photo_guide_shown";
    /**
     * These camelCase names map to snake_case values; photoGuideShown is "photo_guide_shown",
     * distinct from the "advice_photo_guide_shown" of ADVICE_PHOTO_GUIDE_SHOWN, so the two flags
     * are stored separately.
     */
    public static final String photoGuideShown = "photo_guide_shown";
    public static final String priceTipShown = "price_tip_shown";
    public static final String showMyPatientGuide = "my_patient_guide";
    public static final String hasConsultationPrefix = "has_consultation";
    public static final String followupTeamSelected = "followup_team_selected";
    public static final String followupGroupIndex = "followup_group_index";
}
