/*
 * Routed through ARouter at /patient/StartAddPatientService, it looks up a patient's relation to a
 * doctor with PatientRelationLoader and, on a successful reply, opens PatientInfoNewActivity with
 * the parsed Patient. Both addPatientInfo overloads build a silent loader with no activity and
 * dismiss the shared LoadingDialog in either callback. They start the screen from the given
 * Context with NEW_TASK, so a non-Activity context works. The second overload can query on behalf
 * of a team instead of the logged-in doctor, and it passes that team id on as an extra.
 */
package com.syteza.ngaridoctor.patient.moduleservice;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.action.PatientRelationLoader;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.moduleservice.StartAddPatientService;
import com.syteza.ngaridoctor.patientnew.PatientInfoNewActivity;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.mpi.Patient;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/patient/StartAddPatientService")
public class AddPatientServiceImpl implements StartAddPatientService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void addPatientInfo(final Context context, String mpiid) {
        // AppSession.doctorId must be a numeric string; otherwise Integer.parseInt throws
        // NumberFormatException before any request is made.
        int mDoctorId = Integer.parseInt(AppSession.doctorId);

        PatientRelationLoader patientRelationLoader = new PatientRelationLoader(null, mDoctorId, mpiid);
        patientRelationLoader.setSilent(true);
        patientRelationLoader.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int action, String msg) {
                // A failure only closes the dialog, and the caller gets no further signal.
                LoadingDialog.dismiss();
            }
        });
        patientRelationLoader.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                // A plain substring test on the raw reply: only text that contains exactly
                // "code":200 goes on to parsing, and any other reply ends with the dialog closed.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject resJson = null;
                        try {
                            resJson = new JSONObject(responseInfo.result);
                            // The body object is turned back into a string and mapped into
                            // Patient; a reply without body throws JSONException, which is caught
                            // below.
                            Patient patient = JsonUtils.fromJson(resJson.getJSONObject("body").toString(), Patient.class);
                            Intent intent = new Intent(context, PatientInfoNewActivity.class);
                            intent.putExtra("patient", patient);
                            // NEW_TASK is required to start an activity from a non-Activity
                            // context; CLEAR_TOP removes the activities above an existing
                            // PatientInfoNewActivity in that task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        patientRelationLoader.load();
    }

    @Override
    public void addPatientInfo(final Context context, String keyword, int mTeamId) {
        // A team id of 0 means the logged-in doctor; any other value replaces it, so mTeamId 12
        // queries as id 12.
        int mDoctorId = mTeamId == 0 ? Integer.parseInt(AppSession.doctorId) : mTeamId;

        PatientRelationLoader patientRelationLoader = new PatientRelationLoader(null, mDoctorId, keyword);
        patientRelationLoader.setSilent(true);
        patientRelationLoader.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int action, String msg) {
                LoadingDialog.dismiss();
            }
        });
        patientRelationLoader.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject resJson = null;
                        try {
                            resJson = new JSONObject(responseInfo.result);
                            Patient patient = JsonUtils.fromJson(resJson.getJSONObject("body").toString(), Patient.class);

                            Intent intent = new Intent(context, PatientInfoNewActivity.class);
                            intent.putExtra("patient", patient);
                            // The extra is passed on unchanged, so a 0 also reaches the screen as
                            // the team id.
                            intent.putExtra("teamId", mTeamId);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        patientRelationLoader.load();
    }
}
