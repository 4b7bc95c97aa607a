/*
 * Gates the opening of the add-recipe screen behind server checks. Each startAddRecipe variant
 * sends the patient ID-card check for the current doctor, patient and consult while showing a
 * loading dialog. When the reply's result is true, it opens the add-recipe screen through an
 * ARouter-resolved AddRecipeService. Otherwise it toasts the server's message. The three variants
 * differ only in the extra arguments they forward to startActivity. checkPatientInfoComplete runs
 * a separate completeness check and reports success by posting the patient on the default
 * EventBus.
 */
package com.syteza.ngaridoctor.recipe.common;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.http.request.CommonConsultService_CheckPatientIdCard;
import com.syteza.ngaridoctor.http.request.RequireFileldService_PatientIsComPletelyByMpiId;
import com.syteza.ngaridoctor.http.response.GetConsultDetailByIdResponse;
import com.syteza.ngaridoctor.moduleservice.AddRecipeService;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.databind.JsonNode;

import eh.entity.mpi.Patient;

import java.io.IOException;

/**
 * 处方开方的前置操作
 *
 */

public class RecipeStarter {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile RecipeStarter instance;

    private RecipeStarter() {
    }

    public static RecipeStarter getInstance() {
        if (instance == null) {
            synchronized (RecipeStarter.class) {
                if (instance == null) {
                    instance = new RecipeStarter();
                }
            }
        }
        return instance;
    }

    /**
     * 校验患者身份证后进入开处方界面
     *
     * @param activity    上下文
     * @param response    就诊信息
     * @param requestMode 开立来源
     */
    public void startAddRecipe(final Activity activity, final GetConsultDetailByIdResponse response, final int requestMode, final boolean addFlag) {
        // Every exit path below dismisses this dialog: the success callback, the failure callback,
        // and success paths that return early.
        LoadingDialog.show(activity);
        CommonConsultService_CheckPatientIdCard service = new CommonConsultService_CheckPatientIdCard();
        CommonConsultService_CheckPatientIdCard.RequestBean bean = new CommonConsultService_CheckPatientIdCard.RequestBean();
        // AppSession.doctorId must be a numeric string. Integer.parseInt throws
        // NumberFormatException before any request is sent.
        bean.doctorId = Integer.parseInt(AppSession.doctorId);
        // response.patient and response.consult must both be non-null, because they are
        // dereferenced here and again in the callback.
        bean.mpiId = response.patient.getMpiId();
        //设置开处方来源
        bean.requestMode = requestMode;
        bean.consultId = response.consult.getConsultId();
        service.bean = bean;

        // The string callback receives the raw JSON body. The fail callback only handles transport
        // or server errors.
        RequestHelper.request(service, new RequestHelper.StringCallback() {
                    @Override
                    public void onSuccess(String response1) {
                        LoadingDialog.dismiss();
                        try {
                            // The reply must contain a "result" field. Its boolean value decides
                            // between opening the screen and showing the server message.
                            if (JsonParse.getInstance().jsonMapper().readTree(response1).get("result").asBoolean()) {

                                RecipeDetailModel recipeDetailModel = new RecipeDetailModel();
                                recipeDetailModel.patient = response.patient;

                                // ARouter resolves whichever implementation is registered for the
                                // AddRecipeService interface. A null result means none is
                                // registered, and nothing opens.
                                AddRecipeService extService = ARouter.getInstance().navigation(AddRecipeService.class);
                                if (extService != null) {
                                    // The false argument is fixed in every variant. addFlag is
                                    // passed through from the caller unchanged.
                                    extService.startActivity(activity, response.patient, false, addFlag);
                                }

                            } else {
                                // The body is parsed a second time here. A missing "msg" node ends
                                // the callback silently, and an empty message is also not shown.
                                JsonNode msgNode = JsonParse.getInstance().jsonMapper().readTree(response1).get("msg");
                                if (msgNode == null) {
                                    return;
                                }
                                String msg = msgNode.asText();
                                if (!StringUtils.isEmpty(msg)) {
                                    ToastUtil.show(msg);
                                }

                            }
                        } catch (IOException e) {
                            // A parse failure is only logged. The dialog is already dismissed, so
                            // the user sees no feedback.
                            e.printStackTrace();
                        }
                    }
                },
                new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int code, String message) {
                        // Failures only close the loading dialog. The code and message are not
                        // shown to the user.
                        LoadingDialog.dismiss();
                    }
                });
    }


    /**
     * 校验患者身份证后进入开处方界面（带字符串参数）
     *
     * @param activity    上下文
     * @param response    就诊信息
     * @param requestMode 开立来源
     */
    public void startAddRecipeWithTag(final Activity activity, final GetConsultDetailByIdResponse response, final int requestMode, final boolean addFlag, final String date) {
        // Same flow as startAddRecipe. The only difference is that date is forwarded to
        // AddRecipeService.startActivity.
        LoadingDialog.show(activity);
        CommonConsultService_CheckPatientIdCard service = new CommonConsultService_CheckPatientIdCard();
        CommonConsultService_CheckPatientIdCard.RequestBean bean = new CommonConsultService_CheckPatientIdCard.RequestBean();
        bean.doctorId = Integer.parseInt(AppSession.doctorId);
        bean.mpiId = response.patient.getMpiId();
        //设置开处方来源
        bean.requestMode = requestMode;
        bean.consultId = response.consult.getConsultId();
        service.bean = bean;

        RequestHelper.request(service, new RequestHelper.StringCallback() {
                    @Override
                    public void onSuccess(String response1) {
                        LoadingDialog.dismiss();
                        try {
                            if (JsonParse.getInstance().jsonMapper().readTree(response1).get("result").asBoolean()) {

                                RecipeDetailModel recipeDetailModel = new RecipeDetailModel();
                                recipeDetailModel.patient = response.patient;

                                AddRecipeService extService = ARouter.getInstance().navigation(AddRecipeService.class);
                                if (extService != null) {
                                    // date reaches the add-recipe screen as the fifth argument.
                                    extService.startActivity(activity, response.patient, false, addFlag, date);
                                }

                            } else {
                                JsonNode msgNode = JsonParse.getInstance().jsonMapper().readTree(response1).get("msg");
                                if (msgNode == null) {
                                    return;
                                }
                                String msg = msgNode.asText();
                                if (!StringUtils.isEmpty(msg)) {
                                    ToastUtil.show(msg);
                                }

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int code, String message) {
                        LoadingDialog.dismiss();
                    }
                });
    }


    /**
     * 校验患者身份证后进入开处方界面（带扩展参数）
     *
     * @param activity    上下文
     * @param response    就诊信息
     * @param requestMode 开立来源
     */
    public void startAddRecipeWithExtras(final Activity activity, final GetConsultDetailByIdResponse response, final int requestMode, final boolean addFlag, final String date, final int type, final int remove) {
        // Same flow as startAddRecipe, additionally forwarding date, type and remove to the
        // add-recipe screen.
        LoadingDialog.show(activity);
        CommonConsultService_CheckPatientIdCard service = new CommonConsultService_CheckPatientIdCard();
        CommonConsultService_CheckPatientIdCard.RequestBean bean = new CommonConsultService_CheckPatientIdCard.RequestBean();
        bean.doctorId = Integer.parseInt(AppSession.doctorId);
        bean.mpiId = response.patient.getMpiId();
        //设置开处方来源
        bean.requestMode = requestMode;
        bean.consultId = response.consult.getConsultId();
        service.bean = bean;

        RequestHelper.request(service, new RequestHelper.StringCallback() {
                    @Override
                    public void onSuccess(String response1) {
                        LoadingDialog.dismiss();
                        try {
                            if (JsonParse.getInstance().jsonMapper().readTree(response1).get("result").asBoolean()) {

                                RecipeDetailModel recipeDetailModel = new RecipeDetailModel();
                                recipeDetailModel.patient = response.patient;
                                AddRecipeService extService = ARouter.getInstance().navigation(AddRecipeService.class);
                                if (extService != null) {
                                    // Forwards all three extras in this order: date, type, remove.
                                    extService.startActivity(activity, response.patient, false, addFlag, date, type, remove);
                                }

                            } else {
                                JsonNode msgNode = JsonParse.getInstance().jsonMapper().readTree(response1).get("msg");
                                if (msgNode == null) {
                                    return;
                                }
                                String msg = msgNode.asText();
                                if (!StringUtils.isEmpty(msg)) {
                                    ToastUtil.show(msg);
                                }

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int code, String message) {
                        LoadingDialog.dismiss();
                    }
                });
    }

    /**
     * Asks the server whether the patient's required fields are complete for the given business
     * type. The patient must be non-null, since getMpiId is called immediately.
     */
    public void checkPatientInfoComplete(Activity activity, int bussType, Patient patient) {
        LoadingDialog.show(activity);
        RequireFileldService_PatientIsComPletelyByMpiId service = new RequireFileldService_PatientIsComPletelyByMpiId();
        service.bussType = bussType;
        service.mpiId = patient.getMpiId();
        RequestHelper.request(service, new RequestHelper.StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LoadingDialog.dismiss();
                        try {
                            // The reply must carry a boolean "completely" field.
                            if (JsonParse.getInstance().jsonMapper().readTree(response).get("completely").asBoolean()) {
                                // Success is reported only through this EventBus post. Callers
                                // continue the flow in a subscriber that receives a Patient event.
                                de.greenrobot.event.EventBus.getDefault().post(patient);
                            } else {
                                // Incomplete data shows a confirm dialog with no button callback,
                                // and nothing is posted.
                                CustomDialog.showConfirm(activity, "该患者还未填写身份证信息，您可联系患者添加身份证信息后再发起业务申请。", null);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int code, String message) {
                        LoadingDialog.dismiss();
                    }
                });
    }

}
