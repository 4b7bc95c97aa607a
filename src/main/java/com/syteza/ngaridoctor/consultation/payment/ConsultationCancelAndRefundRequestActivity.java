/*
 * Screen where the user enters a reason to cancel or to end a consultation; the refundType from
 * the intent picks which. resloveIntent stores the consultation id and type, and onCreate sets the
 * title and hint and keeps the confirm action disabled until the reason box has text. Confirm
 * opens a dialog, and accepting it calls cancelPayment or finishConsultation with the reason. On
 * success a second dialog posts InformRefreshEvent and closes the screen. Both requests are
 * unsubscribed when the activity is destroyed.
 */
package com.syteza.ngaridoctor.consultation.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import io.reactivex.annotations.NonNull;

public class ConsultationCancelAndRefundRequestActivity extends SysFragmentActivity {

    private EditText reasonInput;
    private TextView reasonHint;
    /**
     * Set from the intent; -1 when the extra is missing, and it is then sent to the server
     * unchanged.
     */
    private int consultId;
    /**
     * 0 means cancel and 1 means end; any other value, including the -1 default, sets no title or
     * hint and makes confirm take the end path.
     */
    private int refundType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(AppResources.layout.ngr_consult_activity_cancel_and_refund_request);
        reasonInput = (EditText) findViewById(AppResources.id.et_cancel_reason);
        reasonHint = (TextView) findViewById(AppResources.id.tv_input_reason_hint);
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem(getResources().getString(AppResources.string.ngr_consult_confirm)) {
            @Override
            public void performAction(View view) {
                if (refundType == 0) {
                    showCancelConfirm();
                } else {
                    showEndConfirm();
                }
            }
        });
        // Confirm stays off until the reason box has text; index 0 addresses the confirm action
        // added above when it is the bar's first action.
        mHintView.getActionBar().setActionEnabled(0, false);
        // This branch relies on resloveIntent having already stored refundType. If it has not, the
        // field is still 0 and the cancel texts are shown.
        if (refundType == 0) {
            mHintView.getActionBar().setTitle(getResources().getString(AppResources.string.ngr_consult_cancel_and_refund));
            reasonHint.setText(getResources().getString(AppResources.string.ngr_consult_input_cancel_and_refund_reason));
        } else if (refundType == 1) {
            mHintView.getActionBar().setTitle(getResources().getString(AppResources.string.ngr_consult_end_and_refund_title));
            reasonHint.setText(getResources().getString(AppResources.string.ngr_consult_input_end_and_refund_reason));
        }

        reasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // TextUtils.isEmpty does not trim, so a reason made only of spaces still enables
                // confirm.
                if (TextUtils.isEmpty(s)) {
                    mHintView.getActionBar().setActionEnabled(0, false);
                } else {
                    mHintView.getActionBar().setActionEnabled(0, true);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        consultId = intent.getIntExtra("KEY_DATA_INTEGER", -1);
        refundType = intent.getIntExtra("refundType", -1);
    }

    /**
     * Think-again only closes the dialog. Only the positive button sends the cancel request, after
     * dismissing the dialog.
     */
    private void showCancelConfirm() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage(AppResources.string.ngr_consult_confirm_cancel_and_refund_hint);
        builder.setNegativeButton(AppResources.string.ngr_consult_think_about_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(AppResources.string.ngr_consult_ensure_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestCancel();
            }
        }).create().show();
    }

    /**
     * The screen stays open until the user acknowledges this dialog. The refresh event is then
     * posted on the default EventBus for its subscribers, and the activity finishes.
     */
    private void showCancelSuccess() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage(AppResources.string.ngr_consult_cancel_success_note_changes_hint);
        builder.setNeutralButton(AppResources.string.ngr_consult_roger, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EventBus.getDefault().post(new InformRefreshEvent());
                ConsultationCancelAndRefundRequestActivity.this.finish();
            }
        }).create().show();
    }

    /**
     * Sends the reason typed at confirm time with consultId. The loading dialog shown here is
     * dismissed in both onNext and onError, and the lifecycle binding drops the result if the
     * activity is destroyed first.
     */
    private void requestCancel() {
        String cancelReason = reasonInput.getText().toString();
        LoadingDialog.show(this);
        HttpClient.getInstance().create(ConsultationApi.class)
                .cancelPayment(consultId, cancelReason)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(@NonNull String s) {
                        LoadingDialog.dismiss();
                        showCancelSuccess();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // Only ResponeThrowable errors produce a toast: code 609 shows the
                        // server's message, with "" when it is empty, and any other code shows the
                        // generic failure text. Other errors just close the loading dialog.
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable t = (ExceptionHandle.ResponeThrowable) e;
                            String msg = StringUtils.isEmpty(t.getMessage()) ? "" : t.getMessage();
                            if (t.code == 609) {
                                ToastUtil.show(msg, Config.mediumDelay);
                            } else {
                                ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_operation_failed), Config.mediumDelay);
                            }
                        }
                    }
                });
    }

    /**
     * Shown after an end request succeeds; it posts the same refresh event and finishes the screen
     * once the user acknowledges it.
     */
    private void showCancelNeedsAgree() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage(AppResources.string.ngr_consult_cancel_but_need_agree_hint);
        builder.setNeutralButton(AppResources.string.ngr_consult_roger, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EventBus.getDefault().post(new InformRefreshEvent());
                ConsultationCancelAndRefundRequestActivity.this.finish();
            }
        }).create().show();
    }

    /**
     * Only the confirm button sends the end request, after dismissing the dialog; the negative
     * button just closes it.
     */
    private void showEndConfirm() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage(AppResources.string.ngr_consult_confirm_end_and_refund_hint);
        builder.setPositiveButton(AppResources.string.ngr_consult_confirmation_end, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestEnd();
            }
        });
        builder.setNegativeButton(AppResources.string.ngr_consult_think_about_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Mirrors requestCancel but calls finishConsultation and shows showCancelNeedsAgree on
     * success. Its error handling is a copy, so keep the two in step when changing either.
     */
    private void requestEnd() {
        String cancelReason = reasonInput.getText().toString();
        LoadingDialog.show(this);
        HttpClient.getInstance().create(ConsultationApi.class)
                .finishConsultation(consultId, cancelReason)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(@NonNull String s) {
                        LoadingDialog.dismiss();
                        showCancelNeedsAgree();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable t = (ExceptionHandle.ResponeThrowable) e;
                            String msg = StringUtils.isEmpty(t.getMessage()) ? "" : t.getMessage();
                            if (t.code == 609) {
                                ToastUtil.show(msg, Config.mediumDelay);
                            } else {
                                ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_operation_failed), Config.mediumDelay);
                            }
                        }
                    }
                });
    }

}
