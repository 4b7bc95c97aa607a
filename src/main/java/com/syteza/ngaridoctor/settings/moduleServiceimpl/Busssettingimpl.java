/*
 * Opens the personality-setting and consult-set editing screens for other modules, and is
 * registered with ARouter under the path in its Route annotation. The two startActivity overloads
 * open PersonalitySettingActivity: either directly with a Doctor, or after fetching the doctor by
 * id through one of two requests chosen by EnvironmentConfig. The jump* methods fetch a ConsultSet
 * by id, and all four route the reply through mGetByIdSuccessListener, which picks the editor
 * screen from the busType field. Every success handler shares Config.jsonMapper, so each one sets
 * the mapper's date format just before parsing.
 */
package com.syteza.ngaridoctor.settings.moduleServiceimpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.DevelopmentEnvironment;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.ToastHolder;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ConsultSetByIdForAppRequest;
import com.syteza.ngaridoctor.action.DoctorCertificateRequest;
import com.syteza.ngaridoctor.action.GetDoctorInfoWithAuthAction;
import com.syteza.ngaridoctor.http.response_legency.ConsultSetGetByIdResponse;
import com.syteza.ngaridoctor.http.response_legency.GetByDoctorIdOnlyDoctorResponse;
import com.syteza.ngaridoctor.http.response_legency.GetByDoctorIdResponse;
import com.syteza.ngaridoctor.moduleservice.BussSettingService;
import com.syteza.ngaridoctor.settings.EditAppointDetailActivity;
import com.syteza.ngaridoctor.settings.EditGraphicConsultationActivity;
import com.syteza.ngaridoctor.settings.EditProfessionConsultationActivity;
import com.syteza.ngaridoctor.settings.EditRecipeConsultationActivity;
import com.syteza.ngaridoctor.settings.PersonalitySettingActivity;
import com.syteza.ngaridoctor.settings.SettingsResIds;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import eh.entity.base.Doctor;
import eh.entity.bus.ConsultSet;

import java.io.IOException;
import java.text.SimpleDateFormat;

@Route(path = "/settings/busssettingservice")
public class Busssettingimpl implements BussSettingService {
    @Override
    public void startActivity(Context context, Doctor doctor, int flags) {
            Intent intent = new Intent(context, PersonalitySettingActivity.class);
            intent.putExtra("doctor", doctor);
            // A flags value of -1 means "leave the intent's flags unset"; any other value replaces
            // them entirely.
            if (flags != -1) {
                intent.setFlags(flags);
            }
            context.startActivity(intent);
    }

    @Override
    public void startActivity(Context context, int docId) {
        // In the Nnzhys environment the authenticated request is used, and its response body is
        // the Doctor itself. Otherwise the body wraps the doctor in a field.
        if (EnvironmentConfig.environment == DevelopmentEnvironment.Nnzhys) {
            getByDoctorIdWithAuth(context, docId);
        } else {
            getByDoctorId(context, docId);
        }
    }

    private void getByDoctorId(final Context context, int docId) {
        // A non-Activity context is passed as a null Activity; such requests are also made silent
        // further down.
        DoctorCertificateRequest doctorCertificateRequest = new DoctorCertificateRequest(
                context instanceof Activity ? (Activity) context : null, docId);
        doctorCertificateRequest.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int code, String msg) {
                ToastHolder.ToastUtil.show(SettingsResIds.ResString.ngr_settings_accept_get_doctor_info_fail, Config.shortDelay);
            }
        });
        doctorCertificateRequest.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                ObjectMapper jsonMapper = Config.jsonMapper;
                try {
                    // Success is judged by a substring search of the raw JSON for "code":200
                    // before any parsing. Any other reply shows the failure toast, the same one
                    // shown by the fail callback.
                    if (responseInfo.result.indexOf("\"code\":200") != -1) {
                        // The shared mapper has to be reset to the full date-time format here,
                        // because mGetByIdSuccessListener leaves it set to HH:mm.
                        jsonMapper.setDateFormat(new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss"));
                        GetByDoctorIdResponse response = jsonMapper.readValue(
                                responseInfo.result, GetByDoctorIdResponse.class);
                        // A 200 reply with a null body opens nothing and shows no toast. Parse
                        // errors are only printed.
                        if (response.getBody() != null) {
                            Doctor doctor = response.getBody().doctor;
                            // NEW_TASK is required by Android when an activity is started from a
                            // non-Activity context, which this method accepts.
                            PersonalitySettingActivity.open(context, doctor,
                                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                    } else {
                        ToastHolder.ToastUtil.show(SettingsResIds.ResString.ngr_settings_accept_get_doctor_info_fail, Config.shortDelay);
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // This matches the null Activity given to the constructor: without an Activity the request
        // runs silently.
        boolean isActivity = context instanceof Activity;
        if (!isActivity) {
            doctorCertificateRequest.setSilent(true);
        }
        doctorCertificateRequest.execute();
    }

    private void getByDoctorIdWithAuth(final Context context, final int docId) {
        GetDoctorInfoWithAuthAction consultSetByDoctorIdRequest = new GetDoctorInfoWithAuthAction(
                context instanceof Activity ? (Activity) context : null, docId);
        consultSetByDoctorIdRequest.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int code, String msg) {
                ToastHolder.ToastUtil.show(SettingsResIds.ResString.ngr_settings_accept_get_doctor_info_fail, Config.shortDelay);
            }
        });
        consultSetByDoctorIdRequest.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                ObjectMapper jsonMapper = Config.jsonMapper;
                try {
                    // Same check-then-parse path as getByDoctorId, but the response type exposes
                    // the Doctor directly as its body.
                    if (responseInfo.result.indexOf("\"code\":200") != -1) {
                        jsonMapper.setDateFormat(new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss"));
                        GetByDoctorIdOnlyDoctorResponse response = jsonMapper.readValue(
                                responseInfo.result, GetByDoctorIdOnlyDoctorResponse.class);
                        if (response.getBody() != null) {
                            Doctor doctor = response.getBody();
                            PersonalitySettingActivity.open(context, doctor,
                                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                    } else {
                        ToastHolder.ToastUtil.show(SettingsResIds.ResString.ngr_settings_accept_get_doctor_info_fail, Config.shortDelay);
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        boolean isActivity = context instanceof Activity;
        if (!isActivity) {
            consultSetByDoctorIdRequest.setSilent(true);
        }
        consultSetByDoctorIdRequest.execute();
    }

    /**
     * Each jump* call stores its type here before its request starts. Each request's listener
     * stores its own call's type again before the shared listener reads busType, so every
     * response is routed by the call that sent it.
     */
    private static final int BUS_TEXT = 0;
    /**
     * Type codes run 0 to 3 in the order TEXT, PHONE, PROFESSION, RECIPE. busType starts at -1,
     * which matches none of them.
     */
    private static final int BUS_PHONE = BUS_TEXT + 1;
    private static final int BUS_PROFESSION = BUS_PHONE + 1;
    private static final int BUS_RECIPE = BUS_PROFESSION + 1;
    private int busType = -1;

    /**
     * The type is captured per request, so the value written to busType comes from the call that
     * sent this request, not from whichever jump* call ran last.
     */
    private ActionCallbacks.RequestSuccessListener listenerFor(final int type) {
        return new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                busType = type;
                mGetByIdSuccessListener.processSuccess(responseInfo);
            }
        };
    }

    @Override
    public void jumpToText(Context context, int consultSetId) {
        // The context argument is unused; the request and the opened screen both take the current
        // activity from ActivityNavigator.
        busType = BUS_TEXT;
        // Both the request and the screen it opens use ActivityNavigator.getCurrentActivity(), not
        // the context argument.
        ConsultSetByIdForAppRequest request = new ConsultSetByIdForAppRequest(
                ActivityNavigator.getCurrentActivity(), consultSetId);
        request.setSuccessListener(listenerFor(BUS_TEXT));
        request.send();
    }

    @Override
    public void jumpToProfession(Context context, int consultSetId) {
        busType = BUS_PROFESSION;
        ConsultSetByIdForAppRequest request = new ConsultSetByIdForAppRequest(
                ActivityNavigator.getCurrentActivity(), consultSetId);
        request.setSuccessListener(listenerFor(BUS_PROFESSION));
        request.send();
    }

    @Override
    public void jumpToPhone(Context context, int consultSetId) {
        busType = BUS_PHONE;
        ConsultSetByIdForAppRequest request = new ConsultSetByIdForAppRequest(
                ActivityNavigator.getCurrentActivity(), consultSetId);
        request.setSuccessListener(listenerFor(BUS_PHONE));
        request.send();
    }

    @Override
    public void jumpToRecipe(Context context, int consultSetId) {
        busType = BUS_RECIPE;
        ConsultSetByIdForAppRequest request = new ConsultSetByIdForAppRequest(
                ActivityNavigator.getCurrentActivity(), consultSetId);
        request.setSuccessListener(listenerFor(BUS_RECIPE));
        request.send();
    }

    /**
     * Shared reply handler for all four jump* requests. It parses times as HH:mm and opens the
     * editor for busType. A non-200 reply is dropped without a toast, unlike the doctor fetches.
     */
    private ActionCallbacks.RequestSuccessListener mGetByIdSuccessListener = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(
                com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
            ObjectMapper jsonMapper = Config.jsonMapper;
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    jsonMapper.setDateFormat(new SimpleDateFormat("HH:mm"));
                    ConsultSetGetByIdResponse response = jsonMapper.readValue(
                            responseInfo.result, ConsultSetGetByIdResponse.class);
                    ConsultSet consultSet = response.getBody();
                    // The four codes are distinct, so at most one of these checks matches. A
                    // busType of -1 opens nothing.
                    if (busType == BUS_TEXT) {
                        EditGraphicConsultationActivity.start(ActivityNavigator.getCurrentActivity(), consultSet);
                    }
                    if (busType == BUS_PHONE) {
                        EditAppointDetailActivity.start(ActivityNavigator.getCurrentActivity(), consultSet);
                    }
                    if (busType == BUS_PROFESSION) {
                        EditProfessionConsultationActivity.start(ActivityNavigator.getCurrentActivity(), consultSet);
                    }
                    if (busType == BUS_RECIPE) {
                        EditRecipeConsultationActivity.start(ActivityNavigator.getCurrentActivity(), consultSet);
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Nothing is set up when ARouter initialises this provider.
     */
    @Override
    public void init(Context context) {

    }
}
