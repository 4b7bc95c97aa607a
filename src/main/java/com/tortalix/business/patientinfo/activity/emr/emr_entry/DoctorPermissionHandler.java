/*
 * Reads the logged-in doctor's permission list from the response. It then decides whether the
 * progress-note list shows its add button and filter action. The first entry named EMR_EDIT
 * supplies the edit flag, and a list without that entry counts as denied. Both controls appear
 * only when entry is enabled on the list activity, the app enables progress-note entry and the
 * edit flag is set.
 */
package com.tortalix.business.patientinfo.activity.emr.emr_entry;

import android.text.TextUtils;
import android.view.View;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.DoctorPermission;
import com.tortalix.common.base.ProgressIndicator;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.envrionment.Function;
import com.tortalix.lib.common.util.JSON;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

final class DoctorPermissionHandler extends DResponseHandler {

    final ProgressNotesListActivity listActivity;

    DoctorPermissionHandler(ProgressNotesListActivity listActivity, ProgressIndicator progressIndicator, String indicatorText) {
        super(progressIndicator, true, indicatorText);
        this.listActivity = listActivity;
    }

    @Override
    protected void onSuccessContentParse(JSONObject obj) {
        try {
            // The data field is read as a string and parsed as an array of DoctorPermission.
            List<DoctorPermission> doctorPermissionList = JSON.parseArray(obj.getString("data"), DoctorPermission.class);
            boolean emrEditPermission = false;
            Iterator<DoctorPermission> iterator = doctorPermissionList.iterator();
            while (iterator.hasNext()) {
                DoctorPermission doctorPermission = iterator.next();
                // The loop stops at the first EMR_EDIT entry, so any later duplicates are ignored.
                if (TextUtils.equals(doctorPermission.getName(), "EMR_EDIT")) {
                    emrEditPermission = doctorPermission.isAllow();
                    break;
                }
            }
            // If any condition fails, nothing is changed, so the add button and title-bar action
            // keep their layout defaults.
            if (listActivity.emrEntryEnabled
                && Function.contains(listActivity.activity, Function.Phone.EMR_PROGRESS_ENTRY)
                && emrEditPermission) {
                listActivity.addButton.setVisibility(View.VISIBLE);
                listActivity.titleBar.setRightText(listActivity.getString(R.string.patientinfo_screening_data_all));
                listActivity.titleBar.setRightImageResource(R.drawable.patientinfo_ic_screening_white_10dp);
            }
        } catch (Throwable throwable) {
            // Any failure, including a checked exception from reading the JSON, is rethrown as is
            // rather than wrapped.
            throw rethrowUnchecked(throwable);
        }

    }

    // Rethrows any throwable (including checked exceptions) without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        // The unchecked generic cast lets a checked throwable pass through a method that declares
        // none. The return type only lets callers write throw.
        throw (T) throwable;
    }
}
