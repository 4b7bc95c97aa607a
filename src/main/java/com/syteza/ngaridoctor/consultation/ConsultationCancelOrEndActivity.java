/*
 * Collects a reason for cancelling or ending a consultation and submits it to the backend.
 * resloveIntent fills the routing fields from the extras written by start, and CancleBusFragment
 * is shown as the root fragment. The fragment hands the chosen reason back through submitReason,
 * which stores the reason text and picks one of four submissions: CancelMeetClinicAction, or one
 * of three ConsultationApi calls. Each successful submission shows a toast, posts
 * InformRefreshEvent over EventBus and finishes the activity.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.CancelMeetClinicAction;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.publicmodule.canclereason.CancleBusFragment;
import com.syteza.ngaridoctor.rx.ExceptionHandle.ResponeThrowable;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import io.reactivex.annotations.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the CancelHost of CancleBusFragment: it supplies the title, action name and cancel type,
 * and receives the submitted reason.
 */
public class ConsultationCancelOrEndActivity extends SysFragmentActivity implements CancleBusFragment.CancelHost {

    /**
     * Holds the detail text of the last submitted ReasonItem; submitReason sets it before
     * dispatching, and every submission method sends it together with meetClinicId.
     */
    private String reason = "";

    /**
     * Read from the isFromCancel extra, which start fills from its isFromEnd argument; together
     * with free and requestMode it selects the submission path.
     */
    private boolean fromCancel;
    /**
     * Defaults to true when the extra is absent, so an intent without it always goes to
     * submitFree.
     */
    private boolean free;
    /**
     * Is -1 when the extra is missing, and is passed unchanged to every backend call.
     */
    private int meetClinicId;
    private int requestMode;
    /**
     * The initial empty value is replaced in resloveIntent by the title extra.
     */
    private String title = "";

    /**
     * Builds the extras that resloveIntent reads back, so the key strings here and there must
     * match exactly; a mismatched key silently falls back to the defaults there.
     */
    public static void start(Context context, boolean isFromEnd, boolean isFree, int meetClinicId, int requestMode, String title) {
        Intent intent = new Intent(context, ConsultationCancelOrEndActivity.class);
        intent.putExtra("isFromCancel", isFromEnd);
        intent.putExtra("isFree", isFree);
        intent.putExtra("mMeetClinicId", meetClinicId);
        intent.putExtra("requestMode", requestMode);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppSession.getInstance().checkLogin(this)) return;
    }

    @Override
    public Fragment initRootFragment() {
        return new CancleBusFragment();
    }

    @Override
    public String getTitleText() {
        return "对方专家会看到您提交的原因，请如实填写！";
    }

    @Override
    public String getActionName() {
        // Uses the caller's title as the action label, falling back to an empty string.
        if (!StringUtils.isEmpty(title)) {
            return title;
        }
        return "";
    }

    @Override
    public int getCancelType() {
        // Returns the constant 2 whatever the routing fields hold.
        return 2;
    }

    @Override
    public void submitReason(CancleBusFragment.ReasonItem item) {
        reason = item.detailText;
        // 免费，或 requestMode 为 2 且 isFromCancel 时走 action 提交，其余走接口
        if (free) {
            submitFree();
        } else {
            if (requestMode == 2) {
                if (fromCancel) {
                    submitFree();
                } else {
                    refundConsultation();
                }
            } else {
                if (fromCancel) {
                    endConsultation();
                } else {
                    cancelConsultation();
                }

            }
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        // Missing extras give fromCancel=false, free=true, meetClinicId=-1 and requestMode=-1; a
        // requestMode of -1 is routed like any value other than 2.
        fromCancel = intent.getBooleanExtra("isFromCancel", false);
        free = intent.getBooleanExtra("isFree", true);
        meetClinicId = intent.getIntExtra("mMeetClinicId", -1);
        requestMode = intent.getIntExtra("requestMode", -1);
        title = intent.getStringExtra("title");
    }

    private void submitFree() {
        // The local name free shadows the boolean field. Both callbacks are attached before
        // execute, so the response is handled by successCallback or failCallback.
        CancelMeetClinicAction free = new CancelMeetClinicAction(getActivity(), meetClinicId, reason);
        free.setSuccessListener(successCallback);
        free.setFailCallback(failCallback);
        free.execute();
    }

    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> response) {
            // Classifies the result by substring search on the raw response text, not by parsing.
            // The exact spelling "code":200 with no space must appear; otherwise the text falls to
            // the 609 check or to the generic failure toast.
            if (response.result.indexOf("\"code\":200") != -1) {
                ToastUtil.show(getString(AppResources.string.successful_submission));
                EventBus.getDefault().post(new InformRefreshEvent());
                // Only this path also posts HideButtonEvent for ConsultationAdviceActivity.
                EventBus.getDefault().post(new ConsultationAdviceActivity.HideButtonEvent());

                finish();
            } else if (response.result.indexOf("\"code\":609") != -1) {
                String msg;
                try {
                    // A body that is not valid JSON or lacks msg leaves the dialog with an empty
                    // message.
                    msg = new JSONObject(response.result).getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "";
                }
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                builder.setMessage(msg);
                // Because the dialog is not cancelable, the activity stays open until OK posts the
                // refresh event and finishes.
                builder.setCancelable(false)
                        .setPositiveButton(AppResources.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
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
    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int code, String msg) {
            // A failed action shows the same generic toast as an unrecognised response code; the
            // code and msg passed in are not shown.
            ToastUtil.show(getActivity(), AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
        }
    };

    private void endConsultation() {
        LoadingDialog.show(this);
        // The stream is tied to the activity's DESTROY event through bindUntilEvent before
        // subscribing.
        HttpClient.getInstance().create(ConsultationApi.class)
                .endConsultationByRequest(meetClinicId, reason)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        // The endpoint answers a Boolean, which is never checked: any onNext
                        // counts as success.
                        handleSuccess((Boolean) o);
                    }

                    public void handleSuccess(@NonNull Boolean data) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(getString(AppResources.string.successful_submission));
                        EventBus.getDefault().post(new InformRefreshEvent());
                        finish();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // Only ResponeThrowable errors produce a toast: code 609 shows the
                        // server's message, and any other code shows the generic failure text. Any
                        // other throwable only closes the loading dialog.
                        if (e instanceof ResponeThrowable) {
                            ResponeThrowable responeThrowable = (ResponeThrowable) e;
                            String msg = StringUtils.isEmpty(responeThrowable.getMessage()) ? "" : responeThrowable.getMessage();
                            if (responeThrowable.code == 609) {
                                ToastUtil.show(msg, Config.mediumDelay);
                            } else {
                                ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_operation_failed), Config.mediumDelay);
                            }
                        }
                    }
                });
    }

    private void cancelConsultation() {
        LoadingDialog.show(this);
        HttpClient.getInstance().create(ConsultationApi.class)
                .cancelPayment(meetClinicId, reason)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        // The cast assumes cancelPayment emits a String; an emission of another
                        // type would throw ClassCastException here.
                        handleSuccess((String) o);
                    }

                    public void handleSuccess(@NonNull String data) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(getString(AppResources.string.successful_submission));
                        EventBus.getDefault().post(new InformRefreshEvent());
                        finish();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // Uses the same 609-versus-generic error handling as endConsultation.
                        if (e instanceof ResponeThrowable) {
                            ResponeThrowable responeThrowable = (ResponeThrowable) e;
                            String msg = StringUtils.isEmpty(responeThrowable.getMessage()) ? "" : responeThrowable.getMessage();
                            if (responeThrowable.code == 609) {
                                ToastUtil.show(msg, Config.mediumDelay);
                            } else {
                                ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_operation_failed), Config.mediumDelay);
                            }
                        }
                    }
                });
    }

    private void refundConsultation() {
        // This is the path for requestMode 2 when fromCancel is false. As in endConsultation, the
        // Boolean that finishConsultationByApply emits is cast but its value is not inspected.
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(ConsultationApi.class)
                .finishConsultationByApply(meetClinicId, reason)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleSuccess((Boolean) o);
                    }

                    public void handleSuccess(Boolean result) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(getString(AppResources.string.successful_submission));


                        EventBus.getDefault().post(new InformRefreshEvent());
                        finish();


                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // Applies the same error rule as the other two API calls, so a 609 message
                        // from this endpoint is shown verbatim.
                        if (e instanceof ResponeThrowable) {
                            ResponeThrowable responeThrowable = (ResponeThrowable) e;
                            String msg = StringUtils.isEmpty(responeThrowable.getMessage()) ? "" : responeThrowable.getMessage();
                            if (responeThrowable.code == 609) {
                                ToastUtil.show(msg, Config.mediumDelay);
                            } else {
                                ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_operation_failed), Config.mediumDelay);
                            }
                        }
                    }
                });
    }


}
