/*
 * Lets a doctor choose a reason and submit one of three actions for one meetClinicId: ending a
 * consultation through endConsultationByRequest, cancelPayment, or finishConsultation.
 * CancleBusFragment is the root fragment and talks back through CancelHost: resloveIntent reads
 * the extras written by start, and submitReason stores the chosen reason and picks the call from
 * isFree, then isFromCancel. Each submit shows a loading dialog, makes its call through Rx bound
 * to the activity's destroy event, and on success posts InformRefreshEvent, which
 * ConsultationApplyFragment reloads on, and then finishes. Code 609 puts the server's message in
 * front of the user.
 */
package com.syteza.ngaridoctor.consultation.yj;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.consultation.ConsultationAdviceActivity;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.publicmodule.canclereason.CancleBusFragment;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import io.reactivex.annotations.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationCancelOrEndActivity extends SysFragmentActivity implements CancleBusFragment.CancelHost {


    /**
     * Filled by resloveIntent from the launch extras, and read by submitReason and the submit
     * methods.
     */
    private boolean isFromCancel;
    private boolean isFree;
    private String title = "";
    private int meetClinicId;
    private String reason = "";
    /**
     * Reads the result by searching the raw text. The code-200 marker shows a success toast, posts
     * the refresh and hide-button events, and finishes. The 609 marker shows the msg field in a
     * dialog. Any other text shows the generic failure toast.
     */
    private ActionCallbacks.RequestSuccessListener successListener = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                ToastUtil.show("提交成功");
                EventBus.getDefault().post(new InformRefreshEvent());
                EventBus.getDefault().post(new ConsultationAdviceActivity.HideButtonEvent());
                finish();
            } else if (responseInfo.result.indexOf("\"code\":609") != -1) {
                String message;
                try {
                    // If the JSON cannot be read, the dialog is still shown, with an empty
                    // message.
                    message = new JSONObject(responseInfo.result).getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = "";
                }
                CustomDialog.AlertDialogBuilder alertDialogBuilder = new CustomDialog.AlertDialogBuilder(getActivity());
                alertDialogBuilder.setMessage(message);
                // The dialog cannot be cancelled, so the only way out is OK, which refreshes the
                // lists and closes the activity.
                alertDialogBuilder.setCancelable(false).setPositiveButton(AppResources.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new InformRefreshEvent());
                        finish();
                    }
                }).show();
            } else {
                ToastUtil.show(getActivity(), AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
            }
        }
    };
    private ActionCallbacks.FailCallback failListener = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int code, String msg) {
            ToastUtil.show(getActivity(), AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
        }
    };

    /**
     * The extra keys written here must match those read in resloveIntent; the id travels under
     * "mMeetClinicId".
     */
    public static void start(Context context, boolean isFromCancel, boolean isFree, int meetClinicId, String title) {
        Intent intent = new Intent(context, ConsultationCancelOrEndActivity.class);
        intent.putExtra("isFromCancel", isFromCancel);
        intent.putExtra("isFree", isFree);
        intent.putExtra("mMeetClinicId", meetClinicId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
    }

    @Override
    public Fragment initRootFragment() {
        // Collects the reason and later calls submitReason, getCancelType and the title methods on
        // this activity.
        return new CancleBusFragment();
    }

    @Override
    public String getActionName() {
        // A null or empty title gives an empty action name.
        return !StringUtils.isEmpty(title) ? title : "";
    }

    @Override
    public int getCancelType() {

        // Always 2 for this screen; CancleBusFragment reads it through CancelHost.
        return 2;
    }

    @Override
    public void submitReason(CancleBusFragment.ReasonItem select) {
        // Only the reason's detailText is sent to the server.
        reason = select.detailText;
        // isFree is checked first, so a launch with both flags true takes the free path.
        if (isFree) {
            submitFreeConsultation();
        } else if (isFromCancel) {
            submitCancellation();
        } else {
            submitEnd();
        }

    }

    @Override
    public void resloveIntent(Intent data) {
        isFromCancel = data.getBooleanExtra("isFromCancel", false);
        // When the extra is missing, isFree defaults to true, which sends submitReason down the
        // free path. A missing id becomes -1.
        isFree = data.getBooleanExtra("isFree", true);
        meetClinicId = data.getIntExtra("mMeetClinicId", -1);
        title = data.getStringExtra("title");
    }

    private void submitFreeConsultation() {
        LoadingDialog.show(getActivity());
        // Binding to DESTROY means the callbacks below are not delivered after the activity is
        // destroyed.
        HttpClient.getInstance().create(ConsultationApi.class).endConsultationByRequest(meetClinicId, reason)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        // The Boolean result is cast but not used; any onNext counts as success.
                        handleSuccess((Boolean) o);
                    }

                    public void handleSuccess(Boolean result) {
                        LoadingDialog.dismiss();
                        ToastUtil.show("提交成功");
                        EventBus.getDefault().post(new InformRefreshEvent());
                        EventBus.getDefault().post(new ConsultationAdviceActivity.HideButtonEvent());
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // A 609 error shows the server message in a dialog that cannot be
                        // cancelled; its OK button refreshes the lists and finishes. Every other
                        // error shows the generic toast and leaves the activity open so the doctor
                        // can try again.
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable responeThrowable = (ExceptionHandle.ResponeThrowable) e;
                            if (responeThrowable.code == 609) {
                                CustomDialog.AlertDialogBuilder alertDialogBuilder = new CustomDialog.AlertDialogBuilder(getActivity());
                                alertDialogBuilder.setMessage(responeThrowable.getMessage());
                                alertDialogBuilder.setCancelable(false).setPositiveButton(AppResources.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        EventBus.getDefault().post(new InformRefreshEvent());
                                        finish();
                                    }
                                }).show();
                                return;
                            }
                        }
                        ToastUtil.show(getActivity(), AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);


                    }
                });
    }

    private void submitCancellation() {
        LoadingDialog.show(this);
        // Unlike the free path, success here posts only InformRefreshEvent and not
        // HideButtonEvent.
        HttpClient.getInstance().create(ConsultationApi.class).cancelPayment(meetClinicId, reason)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {

                    @Override
                    public void onNext(@NonNull Object o) {
                        // The result must be a String or the cast fails; its content is not read.
                        handleSuccess((String) o);
                    }

                    public void handleSuccess(@NonNull String body) {
                        LoadingDialog.dismiss();
                        ToastUtil.show("提交成功");
                        EventBus.getDefault().post(new InformRefreshEvent());
                        finish();

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // Errors that are not ResponeThrowable show the generic failure toast.
                        // A 609 shows the server message, or nothing if it is empty.
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable responeThrowable = (ExceptionHandle.ResponeThrowable) e;
                            String message = StringUtils.isEmpty(responeThrowable.getMessage()) ? "" : responeThrowable.getMessage();
                            if (responeThrowable.code == 609) {
                                ToastUtil.show((message), Config.mediumDelay);
                            } else {
                                ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_operation_failed), Config.mediumDelay);
                            }
                        } else {
                            ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_operation_failed), Config.mediumDelay);
                        }
                    }
                });
    }

    private void submitEnd() {
        LoadingDialog.show(this);
        // Handled the same way as submitCancellation. A 609 error shows the server message as a
        // toast, not a dialog, and the activity stays open.
        HttpClient.getInstance().create(ConsultationApi.class).finishConsultation(meetClinicId, reason)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {

                    @Override
                    public void onNext(@NonNull Object o) {
                        handleSuccess((String) o);
                    }

                    public void handleSuccess(@NonNull String body) {
                        LoadingDialog.dismiss();
                        ToastUtil.show("提交成功");
                        EventBus.getDefault().post(new InformRefreshEvent());
                        finish();

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        if (e instanceof ExceptionHandle.ResponeThrowable) {

                            ExceptionHandle.ResponeThrowable responeThrowable = (ExceptionHandle.ResponeThrowable) e;
                            String message = StringUtils.isEmpty(responeThrowable.getMessage()) ? "" : responeThrowable.getMessage();
                            if (responeThrowable.code == 609) {
                                ToastUtil.show((message), Config.mediumDelay);
                            } else {
                                ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_operation_failed), Config.mediumDelay);
                            }
                        } else {
                            ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_operation_failed), Config.mediumDelay);
                        }
                    }
                });
    }

    @Override
    public String getTitleText() {
        // Fixed text given to CancleBusFragment through getTitleText, whatever the title extra
        // holds.
        return "对方专家会看到您提交的原因，请如实填写！";
    }
}
