/*
 * Lets the doctor enter a summary for one remote clinic, identified by the telClinicId string
 * given to start. On submit the text is trimmed, refused if empty, and sent with the cloud clinic
 * summary type. On success an InformRefreshEvent is posted and the screen closes. On failure the
 * message is shown and the text stays for another try.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import de.greenrobot.event.EventBus;

/**
 * The doctor writes the summary of a remote clinic (its telClinicId); the desk and the order reload.
 */
public class ReplySummaryActivity extends SysFragmentActivity {

    /**
     * The summary type of a remote clinic's reply.
     */
    private static final int SUMMARY_TYPE_CLOUD_CLINIC = 1;

    /**
     * Passed straight to the API. It is null if the activity was started without the extra, since
     * getStringExtra returns null then.
     */
    private String telClinicId;
    private EditText summaryEdit;

    public static void start(Context context, String telClinicId) {
        context.startActivity(new Intent(context, ReplySummaryActivity.class).putExtra("telClinicId", telClinicId));
    }

    @Override
    public void resloveIntent(Intent intent) {
        telClinicId = intent.getStringExtra("telClinicId");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_activity_reply_summary);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_remoteclinic_reply_summary));
        summaryEdit = (EditText) findViewById(R.id.et_summary);
        setClickableItems(R.id.tv_submit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.tv_submit) {
            return;
        }
        // Trimming first means a summary made only of spaces counts as empty and is refused.
        String summary = summaryEdit.getText().toString().trim();
        if (StringUtils.isEmpty(summary)) {
            ToastUtil.show(getString(R.string.ngr_remoteclinic_summary_empty_hint));
            return;
        }
        // Shown before the call and dismissed in both onNext and onError.
        LoadingDialog.show(getActivity());
        // Sends the id, type 1 and the trimmed text. The returned string is not used.
        HttpClient.getInstance().create(DoctorRpcApi.class).addAppointSummary(telClinicId, SUMMARY_TYPE_CLOUD_CLINIC, summary)
                .compose(RxTransformers.<String>bindLifecycle(this.<String>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String result) {
                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new InformRefreshEvent());
                        // The event is posted before finish, so listening screens reload as this
                        // one closes.
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // The entered text is kept, so the doctor can resubmit without retyping.
                        ToastUtil.show(e.getMessage());
                    }
                });
    }
}
