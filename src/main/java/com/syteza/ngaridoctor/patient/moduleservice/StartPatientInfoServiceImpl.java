/*
 * Opens PatientInfoNewActivity for a patient found by PatientRelationLoader, exposed through
 * ARouter at /patient/startpatientinfosevice. The two Context overloads run a silent loader with
 * no activity and launch with NEW_TASK and CLEAR_TOP. The two Activity overloads show the
 * LoadingDialog, skip the request when the keyword is empty, bind the loader to the activity, can
 * finish the caller afterwards, and show a toast when parsing fails. In the team-aware overloads a
 * nonzero team id takes the place of the session doctor id and is forwarded as the teamId extra,
 * and every callback dismisses the dialog before doing anything else.
 */
package com.syteza.ngaridoctor.patient.moduleservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.action.PatientRelationLoader;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.moduleservice.StartPatientInfoService;
import com.syteza.ngaridoctor.patientnew.PatientInfoNewActivity;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.mpi.Patient;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/patient/startpatientinfosevice")
public class StartPatientInfoServiceImpl implements StartPatientInfoService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void startPatientInfo(final Context context, String mpiid) {
        // Parsing happens before the loader is built, so a non-numeric AppSession.doctorId throws
        // NumberFormatException to the caller.
        int mDoctorId = Integer.parseInt(AppSession.doctorId);

        PatientRelationLoader patientRelationLoader = new PatientRelationLoader(null, mDoctorId, mpiid);
        patientRelationLoader.setSilent(true);
        patientRelationLoader.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int action, String msg) {
                // This only closes the dialog; a failed lookup shows the user nothing else here.
                LoadingDialog.dismiss();
            }
        });
        patientRelationLoader.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                // Only a raw reply that contains the exact text "code":200 is parsed; any other
                // successful HTTP reply falls through once the dialog is closed.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject resJson = null;
                        try {
                            resJson = new JSONObject(responseInfo.result);
                            // Takes the body object, turns it back into a string and maps it to
                            // Patient; a reply without body throws JSONException.
                            Patient patient = JsonUtils.fromJson(resJson.getJSONObject("body").toString(), Patient.class);
                            Intent intent = new Intent(context, PatientInfoNewActivity.class);
                            intent.putExtra("patient", patient);
                            // The context may be an application or service context, which needs
                            // NEW_TASK to start an activity; CLEAR_TOP drops any activities above
                            // an existing PatientInfoNewActivity in that task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            // In the silent overloads, parse failures are only logged and the user
                            // sees no message.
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
    public void startPatientInfo(final Context context, String keyword, int mTeamId) {
        int mDoctorId = Integer.parseInt(AppSession.doctorId);
        // For example, mTeamId 0 keeps the session doctor id, while mTeamId 7 sends 7 to the
        // loader instead.
        mDoctorId = mTeamId == 0 ? mDoctorId : mTeamId;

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
                            // Forwarded as given, including 0 when no team applies.
                            intent.putExtra("teamId",mTeamId);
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
    public void startPatientInfo(final Activity activity, String keyword, final boolean flag) {
        int mDoctorId = Integer.parseInt(AppSession.doctorId);
        // The dialog is shown before the keyword check, so the empty-keyword branch has to dismiss
        // it itself.
        LoadingDialog.show(activity);
        // An empty keyword skips the network call and opens the screen with a null patient.
        if(StringUtils.isEmpty(keyword)){
            LoadingDialog.dismiss();
            Intent intent = new Intent(activity, PatientInfoNewActivity.class);
            // The cast selects the Serializable overload of putExtra, because a bare null would
            // match several overloads ambiguously.
            intent.putExtra("patient", (Serializable)null);
            activity.startActivity(intent);
            return;
        }
        // Unlike in the Context overloads, this loader gets the activity and is not set to silent.
        PatientRelationLoader patientRelationLoader = new PatientRelationLoader(activity, mDoctorId, keyword);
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

                            Intent intent = new Intent(activity, PatientInfoNewActivity.class);
                            intent.putExtra("patient", patient);
                            // Started from the activity itself, so no NEW_TASK flag is needed.
                            activity.startActivity(intent);
                            // When flag is true, the calling activity finishes after the launch,
                            // so back navigation skips it.
                            if(flag){
                                activity.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // In this overload a parse failure is reported to the user with a
                            // short toast, unlike in the silent overloads.
                            Toast.makeText(activity, "患者信息加载失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Catches anything else thrown while mapping or launching, such as from
                        // JsonUtils.fromJson or startActivity, and shows the same toast.
                        e.printStackTrace();
                        Toast.makeText(activity, "患者信息加载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        patientRelationLoader.load();
    }

    @Override
    public void startPatientInfo(final Activity activity, String keyword, final boolean flag, final int mTeamId) {
        int mDoctorId = Integer.parseInt(AppSession.doctorId);
        // The team id overrides the session doctor id when it is nonzero, as in the Context team
        // overload.
        mDoctorId = mTeamId == 0 ? mDoctorId : mTeamId;
        LoadingDialog.show(activity);
        // An empty keyword opens the screen with a null patient and, unlike the success path, adds
        // no teamId extra.
        if(StringUtils.isEmpty(keyword)){
            LoadingDialog.dismiss();
            Intent intent = new Intent(activity, PatientInfoNewActivity.class);
            intent.putExtra("patient", (Serializable)null);
            activity.startActivity(intent);
            return;
        }
        // Bound to the activity and not silent, as in the three-argument Activity overload.
        PatientRelationLoader patientRelationLoader = new PatientRelationLoader(activity, mDoctorId, keyword);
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

                            Intent intent = new Intent(activity, PatientInfoNewActivity.class);
                            intent.putExtra("patient", patient);
                            // The original mTeamId is forwarded here, not the resolved doctor id.
                            intent.putExtra("teamId",mTeamId);
                            activity.startActivity(intent);
                            // The caller is finished only after a reply is parsed successfully; if
                            // parsing fails, the caller stays open.
                            if(flag){
                                activity.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "患者信息加载失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "患者信息加载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        patientRelationLoader.load();
    }

}
