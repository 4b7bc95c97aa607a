/*
 * Resolves a doctor id into the matching profile screen, as the service registered on the router
 * path below. startActivity picks one of two request paths by the build environment. Both paths
 * show a loading dialog, parse the JSON reply with the shared mapper from Config, and open either
 * the team detail screen or the single-doctor introduction screen, chosen by the doctor's team
 * flag. Every other outcome (failure callback, reply without the 200 code, empty body or parse
 * error) dismisses the dialog and, when finishFlag is set, finishes the calling activity unless it
 * is already finishing.
 */
package com.syteza.ngaridoctor.me.moduleServiceimpl;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.DevelopmentEnvironment;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.DoctorCertificateRequest;
import com.syteza.ngaridoctor.action.GetDoctorInfoWithAuthAction;
import com.syteza.ngaridoctor.http.response_legency.GetByDoctorIdOnlyDoctorResponse;
import com.syteza.ngaridoctor.http.response_legency.GetByDoctorIdResponse;
import com.syteza.ngaridoctor.me.DoctorIntroduceActivity;
import com.syteza.ngaridoctor.me.GroupDetailNewActivity;
import com.syteza.ngaridoctor.moduleservice.StartDoctorInfoService;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;

import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * Registers this implementation with the router under this path, so it can be looked up by path
 * through the service interface.
 */
@Route(path = "/user/doctorinfoservice")
public class StartDoctorInfoImpl implements StartDoctorInfoService {

    /**
     * Nothing is prepared here; the method only satisfies the service interface.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void startActivity(Activity activity, int doctorId, boolean finishFlag) {
        // The Nnzhys build loads the doctor through the authenticated request
        if (EnvironmentConfig.environment == DevelopmentEnvironment.Nnzhys) {
            getByDoctorIdWithAuth(activity, doctorId, finishFlag);
        } else {
            getByDoctorId(activity, doctorId, finishFlag);
        }
    }

    /**
     * Plain-request path: the reply wraps the Doctor inside a body object as body.doctor.
     * finishFlag decides whether the calling activity is closed after the target screen opens or
     * after loading fails.
     */
    private void getByDoctorId(final Activity activity, int doctorId, final boolean finishFlag) {
        DoctorCertificateRequest request = new DoctorCertificateRequest(activity, doctorId);
        // On request failure only the dialog is closed and the caller optionally finished; no
        // error message is shown.
        request.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int s, String response) {
                LoadingDialog.dismiss();
                // isFinishing keeps finish from being called on an activity that is already
                // closing.
                if (finishFlag && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo responseInfo) {
                ObjectMapper objectMapper = Config.jsonMapper;
                try {
                    // Success is detected by searching the raw text for the exact substring
                    // "code":200, so a reply with a space after the colon does not match and ends
                    // in the dismiss-and-finish steps at the bottom.
                    if (responseInfo.result.toString().indexOf("\"code\":200") != -1) {
                        // The date pattern is set on the mapper object held in Config, so it also
                        // applies to every later use of Config.jsonMapper.
                        objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                        GetByDoctorIdResponse tsfRsp = objectMapper.readValue(responseInfo.result.toString(),
                                GetByDoctorIdResponse.class);
                        if (tsfRsp.getBody() != null) {
                            Doctor doctor = tsfRsp.getBody().doctor;
                            // A true team flag opens GroupDetailNewActivity with its third
                            // argument set to true; false opens DoctorIntroduceActivity for the
                            // same id.
                            if (doctor.getTeams()) {
                                LoadingDialog.dismiss();
                                GroupDetailNewActivity.start(activity, doctor.getDoctorId(), true);
                                if (finishFlag && !activity.isFinishing()) {
                                    activity.finish();
                                }
                            } else {
                                LoadingDialog.dismiss();
                                DoctorIntroduceActivity.start(activity, doctor.getDoctorId());
                                if (finishFlag && !activity.isFinishing()) {
                                    activity.finish();
                                }
                            }
                            // Returning here skips the fallback below, which otherwise runs for a
                            // non-200 reply, a null body or any parse exception.
                            return;
                        }
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LoadingDialog.dismiss();
                if (finishFlag && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });

        // The dialog is shown after execute starts the request; each callback path above dismisses
        // it.
        request.execute();

        LoadingDialog.showDeprecated(activity, R.string.doctor_loadinginfo);
    }

    /**
     * Authenticated-request path with the same handling, except that the reply body is the Doctor
     * itself rather than an object holding it.
     */
    private void getByDoctorIdWithAuth(final Activity activity, int doctorId, final boolean finishFlag) {
        GetDoctorInfoWithAuthAction action = new GetDoctorInfoWithAuthAction(activity, doctorId);
        action.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int s, String response) {
                LoadingDialog.dismiss();
                if (finishFlag && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
        action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo responseInfo) {
                ObjectMapper objectMapper = Config.jsonMapper;
                try {
                    // Same substring test and the same fallthrough to the dismiss-and-finish steps
                    // as the plain path.
                    if (responseInfo.result.toString().indexOf("\"code\":200") != -1) {
                        objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                        GetByDoctorIdOnlyDoctorResponse tsfRsp = objectMapper.readValue(responseInfo.result.toString(),
                                GetByDoctorIdOnlyDoctorResponse.class);
                        if (tsfRsp.getBody() != null) {
                            // The body is the Doctor directly here, unlike body.doctor in the
                            // plain path.
                            Doctor doctor = tsfRsp.getBody();
                            if (doctor.getTeams()) {
                                LoadingDialog.dismiss();
                                GroupDetailNewActivity.start(activity, doctor.getDoctorId(), true);
                                if (finishFlag && !activity.isFinishing()) {
                                    activity.finish();
                                }
                            } else {
                                LoadingDialog.dismiss();
                                DoctorIntroduceActivity.start(activity, doctor.getDoctorId());
                                if (finishFlag && !activity.isFinishing()) {
                                    activity.finish();
                                }
                            }
                            return;
                        }
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LoadingDialog.dismiss();
                if (finishFlag && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });

        action.execute();

        LoadingDialog.showDeprecated(activity, R.string.doctor_loadinginfo);
    }
}
