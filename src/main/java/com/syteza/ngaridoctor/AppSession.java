package com.syteza.ngaridoctor;

import android.app.Activity;
import android.content.Context;

import com.android.sys.prefs.PrefsWriter;
import com.syteza.ngaridoctor.event.SelectAreaAddressEvent;
import com.syteza.ngaridoctor.http.model.DicItem;
import com.syteza.ngaridoctor.http.model.OrganAddrArea;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import eh.entity.base.Doctor;
import eh.entity.base.Organ;

/**
 * The logged-in doctor. The login answer, the doctor and the token are kept in the preference
 * file "AppSession", so that a restarted app finds the doctor without logging in again.
 */
public class AppSession {
    private static final String PREFS = "AppSession";

    public static Doctor doctor;
    public static String doctorId;
    public static String accessToken;
    public static String clientId;
    public static String hwPushToken;
    public static boolean showServicePackage;

    private static AppSession instance;

    public EmploymentAddressList.AddressListEntity employmentAddress;
    public OrganAddrArea organAddrArea;
    public Organ organ;
    public OrganConfig organConfig;

    private UserInfoResponse loginInfo;
    private DicItem currentArea;
    private final List<Activity> activities = new ArrayList<>();

    public static class OrganConfig {
        private String cloudName;

        public String getCloudName() {
            return cloudName;
        }
    }

    public AppSession(Context context) {
        instance = this;
        refresh();
        EventBus.getDefault().register(this);
    }

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            new AppSession(AppBootstrap.getInstance().getAppContext());
        }
        return instance;
    }

    public static void savePref(String key, Object value) {
        PrefsWriter.put(PREFS, key, value);
    }

    /** Reads the logged-in doctor back from the preferences. */
    public static void refresh() {
        doctor = (Doctor) PrefsWriter.get(PREFS, "mLoginedDoctor", Doctor.class);
        doctorId = PrefsWriter.get(PREFS, "doctorId", (String) null);
        accessToken = PrefsWriter.get(PREFS, "tokenId", (String) null);
        if (instance != null) {
            instance.loginInfo = (UserInfoResponse) PrefsWriter.get(PREFS, "loginInfo", UserInfoResponse.class);
            instance.currentArea = (DicItem) PrefsWriter.get(PREFS, "currentArea", DicItem.class);
        }
    }

    public UserInfoResponse getLoginInfo() {
        return loginInfo;
    }

    public void saveUserInfo(UserInfoResponse response) {
        loginInfo = response;
        savePref("loginInfo", response);
    }

    public boolean isLoggedIn() {
        if (doctor == null || loginInfo == null) {
            refresh();
        }
        return doctor != null && loginInfo != null;
    }

    /**
     * True when a doctor is logged in. Otherwise the activity is finished and the login screen
     * opened. The activity is remembered until release, so that clear can close it.
     */
    public boolean checkLogin(Activity activity) {
        if (!isLoggedIn()) {
            activity.finish();
            LoginManager.getInstance().navigateToLogin();
            return false;
        }
        activities.add(activity);
        return true;
    }

    public void release(Context context) {
        activities.remove(context);
    }

    /** Forgets the logged-in doctor and closes the screens that showed its data. */
    public void clear() {
        doctor = null;
        doctorId = null;
        accessToken = null;
        loginInfo = null;
        savePref("mLoginedDoctor", null);
        savePref("doctorId", null);
        savePref("tokenId", null);
        savePref("loginInfo", null);
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /** The area the doctor chose last (an empty item until one is chosen). */
    public DicItem getCurrentArea() {
        if (currentArea == null) {
            currentArea = new DicItem();
            currentArea.setKey("");
            currentArea.setText("");
        }
        return currentArea;
    }

    public void onEventMainThread(SelectAreaAddressEvent event) {
        if (event.dicItem != null) {
            currentArea = event.dicItem;
            savePref("currentArea", currentArea);
        }
    }
}
