/*
 * Lets the doctor enter a reason and reject a consultation. The launching intent supplies the meet
 * clinic id, the result id, a chat session id and an optional paymentType. After a non-empty
 * reason and a confirmation dialog, paymentType 1 sends a refusal bean built from the logged-in
 * doctor and any other value sends a refusal by cause, both as RxJava requests bound to the
 * activity's DESTROY event. On success the activity posts InformRefreshEvent so listening lists
 * reload, deletes the chat conversation named by the session id when there is one, and finishes.
 */
package com.syteza.ngaridoctor.consultation.yj;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.ToastUtil;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.http.model.PayMeetClinicRefuseRequestBean;
import com.syteza.ngaridoctor.consultation.orientation.OrientationUtils;
import com.syteza.ngaridoctor.event.InformFinishPageEvent;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;

import io.reactivex.annotations.NonNull;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationRejectActivity extends SysFragmentActivity {
    private int meetClinicId;
    /**
     * Chat session whose conversation is deleted after a successful refusal; null, empty or "0"
     * means there is none.
     */
    private String sessionId;
    private int meetClinicResultId;
    private SysEditText commentInput;
    /**
     * Only the value 1 selects refuseByBean; start() does not put this extra, so screens opened
     * through it stay at the default 0 and use refuseByCause.
     */
    private int paymentType;
    /**
     * Set in onCreate after the login check; refuseByBean reads its organ, doctor id and
     * department.
     */
    private Doctor doctor;

    private ActionCallbacks.RequestSuccessListener refuseSuccessCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> response) {
            if (response.result.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new InformRefreshEvent());
                if (!StringUtils.isEmpty(sessionId) && !"0".equals(sessionId.toString())) {
                    EMClient.getInstance().chatManager().deleteConversation(sessionId, true);
                }
                finish();
            } else if (response.result.indexOf("\"code\":609") != -1) {
                String message;
                try {
                    message = new JSONObject(response.result).getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = "";
                }
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ConsultationRejectActivity.this);
                builder.setMessage(message);
                builder.setCancelable(false).setNegativeButton(AppResources.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new InformRefreshEvent());
                        EventBus.getDefault().post(new InformFinishPageEvent());
                        finish();
                    }
                }).show();
            } else {
                ToastUtil.show(ConsultationRejectActivity.this, AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
            }
        }
    };

    private ActionCallbacks.FailCallback refuseFailCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int errid, String errmsg) {
            ToastUtil.show(ConsultationRejectActivity.this, AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
        }
    };

    /**
     * Puts the extras under the same keys that resloveIntent reads back.
     */
    public static void start(Context context,int meetclinicId,int meetclinicResutId,String sessionId){
        Intent intent=new Intent(context,ConsultationRejectActivity.class);
        intent.putExtra("meetclinicId",meetclinicId);
        intent.putExtra("meetclinicResultId",meetclinicResutId);
        intent.putExtra("sessionId",sessionId);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_consultation_reject_yj, AppResources.id.topbar_fragment,-1);

        // If the login check fails, setup stops here and commentInput and doctor stay null.
        if (!AppSession.getInstance().checkLogin(ConsultationRejectActivity.this)) {
            return;
        }

        ((TopbarFragment) mFragmentTopBar).getRightTextView().setEnabled(false);
        // The top bar's confirm text starts disabled and is handed to the input through
        // setEnableSwitchView.
        commentInput = (SysEditText) findViewById(AppResources.id.comment_content);
        commentInput.setEnableSwitchView(((TopbarFragment) mFragmentTopBar).getRightTextView());
        commentInput.setFocusable(true);
        commentInput.setFocusableInTouchMode(true);
        // Focus comes first because showSoftInput acts on a focused view.
        commentInput.requestFocus();
        Timer timer = new Timer();
        // The keyboard request runs once, 1000 ms later, on the Timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(commentInput, 0);
            }
        }, 1000);

        doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void handle(View view, Object param) {
        if (view != null) {
            int resId = view.getId();
            if (resId == AppResources.id.left) {
                // Leaving with an empty reason needs no confirmation; with text, a non-cancelable
                // dialog asks first, where OK finishes and Cancel only dismisses.
                if (StringUtils.isEmpty(commentInput.getText().toString())){
                    finish();
                }else {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
                    builder.setMessage(AppResources.string.ngr_consult_consultation_baocuntishi2);
                    builder.setCancelable(false).setPositiveButton(AppResources.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setNegativeButton(AppResources.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            } else if (resId == AppResources.id.righttext) {
              // Final so the confirmation listener sends exactly the text checked below.
              final  String text = commentInput.getText().toString();
                // An empty reason gets a toast and no request.
                if (StringUtils.isEmpty(text)) {
                    ToastUtil.show(this, AppResources.string.ngr_consult_text_is_null, Config.shortDelay);
                    return;
                }
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
                builder.setMessage(AppResources.string.ngr_consult_consultation_jujuehuizhenconfirm);
                builder.setCancelable(false).setPositiveButton(AppResources.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The endpoint is chosen only after the user confirms: paymentType 1 goes
                        // to refuseByBean, any other value, including the default 0, to
                        // refuseByCause.
                        if (paymentType == 1) {
                            refuseByBean(text);
                        } else {
                            refuseByCause(text);
                        }
                    }
                });
                builder.setNegativeButton(AppResources.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void resloveIntent(Intent intent) {
        // Missing extras give null for sessionId, -1 for both ids and 0 for paymentType.
        sessionId = intent.getStringExtra("sessionId");
        meetClinicId = intent.getIntExtra("meetclinicId",-1);
        meetClinicResultId=intent.getIntExtra("meetclinicResultId",-1);
        paymentType = intent.getIntExtra("paymentType", 0);
    }

    @Override
    public Object getInstanceParam(Object instance) {
        // Only the TopbarFragment gets parameters, with the back icon, the OK string as right text
        // and the reject title; any other fragment gets null.
        if (instance.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam pa = new TopbarFragment.TopbarParam();
            pa.setLayoutId(AppResources.layout.fragment_bar_top_1);
            pa.setLeftId(AppResources.drawable.ngr_entrysource_back_white);
            pa.setRightText(getText(AppResources.string.ngr_consult_ok).toString());
            pa.setText(getText(AppResources.string.ngr_consult_consultation_huizhenjujue).toString());
            // In landscape the title size is raised to the textsize_48 dimension.
            if (OrientationUtils.isLandscape(this))
                pa.setTitleTextSize(getResources().getDimensionPixelOffset(AppResources.dimen.textsize_48));
            return pa;
        }
        return null;
    }


    /*
   付费会诊拒绝
    */
    private void refuseByBean(String comment) {
        // The loading dialog is dismissed in both handleResult and onError, so each outcome clears
        // it.
        LoadingDialog.show(this);
        // The bean carries both ids, the reason as cause, and the executing organ, doctor and
        // department of the logged-in doctor.
        PayMeetClinicRefuseRequestBean request = new PayMeetClinicRefuseRequestBean();
        request.meetClinicResultId = meetClinicResultId;
        request.meetClinicId=meetClinicId;
        request.exeOrgan = doctor.getOrgan();
        request.exeDoctor = doctor.getDoctorId();
        request.exeDepart = doctor.getDepartment();
        request.cause = comment;//原因
        // Binding to DESTROY stops delivery once the activity is destroyed, so these callbacks
        // never run on a finished screen.
        HttpClient.getInstance().create(ConsultationApi.class).refusePayment(request)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(@NonNull Object result) {
                        // The result is cast to Boolean but its value is not checked; any emission
                        // counts as success.
                        handleResult((Boolean) result);
                    }

                    public void handleResult(@NonNull Boolean result) {
                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new InformRefreshEvent());
                        // The chat cleanup is skipped when there is no session id or it is "0".
                        if (!StringUtils.isEmpty(sessionId) && !"0".equals(sessionId.toString())) {
                            EMClient.getInstance().chatManager().deleteConversation(sessionId, true);
                        }
                        finish();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // A ResponeThrowable with code 609 shows the server message as a toast, or
                        // an empty toast when it has none; every other error shows the generic
                        // failure string and leaves the screen open.
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable throwable = (ExceptionHandle.ResponeThrowable) e;
                            String message = StringUtils.isEmpty(throwable.getMessage()) ? "" : throwable.getMessage();
                            if (throwable.code == 609) {
                                ToastUtil.show(ConsultationRejectActivity.this, message, Config.shortDelay);
                                return;
                            }

                        }
                        ToastUtil.show(ConsultationRejectActivity.this, AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
                    }
                });
    }

    //非付费会诊拒绝
    private void refuseByCause(String comment) {

        // Same flow as refuseByBean, but the request sends only the meet clinic id, the reason and
        // the result id.
        LoadingDialog.show(getActivity());


        HttpClient.getInstance().create(ConsultationApi.class).refuseConsultation(meetClinicId,comment,meetClinicResultId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        // As in refuseByBean, any emitted value is treated as success.
                        handleResult((Boolean) o);
                    }

                    public void handleResult(Boolean result) {
                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new InformRefreshEvent());
                        if (!StringUtils.isEmpty(sessionId) && !"0".equals(sessionId.toString())) {
                            //删除聊天会话
                            EMClient.getInstance().chatManager().deleteConversation(sessionId, true);
                        }
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable throwable = (ExceptionHandle.ResponeThrowable) e;

                            // Unlike refuseByBean, a 609 error here opens a non-cancelable dialog
                            // with the server message; its OK posts InformRefreshEvent and
                            // InformFinishPageEvent before finishing, and the return skips the
                            // generic toast.
                            if (throwable.code == 609) {
                                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                                builder.setMessage(throwable.getMessage());
                                builder.setCancelable(false).setNegativeButton(AppResources.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        EventBus.getDefault().post(new InformRefreshEvent());
                                        EventBus.getDefault().post(new InformFinishPageEvent());
                                        finish();
                                    }
                                }).show();
                                return;
                            }


                        }
                        // Any other failure, including errors that are not a ResponeThrowable,
                        // shows the generic failure text and keeps the screen open so the reason
                        // can be sent again.
                        ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_operation_failed), Config.shortDelay);

                    }
                });


    }

}
