/*
 * Lets the doctor appeal an evaluation. start packs the evaluation detail into the intent,
 * onCreate reads it back and wires the submit button, and onClick builds a ComplaintRecord from
 * the typed text, the evaluation id and the session doctor id, then sends it with
 * SaveComplaintRequest. A reply whose body contains "code":200 posts a success event on EventBus
 * and closes the screen. Any other reply shows a general error toast and leaves the typed text in
 * place for another try.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.response_legency.GetEvaluationDetailByIdResponse;
import com.syteza.ngaridoctor.settings.http.request.SaveComplaintRequest;
import com.lidroid.xutils.http.ResponseInfo;

import de.greenrobot.event.EventBus;

import eh.entity.base.ComplaintRecord;

/**
 * Appeal against a patient's evaluation: the doctor writes the reason and submits it.
 */
public class ComplainActivity extends SysFragmentActivity {

    /**
     * Read once in onCreate; onClick dereferences detail.evaluation, so the extra must be present
     * when the screen is started.
     */
    private GetEvaluationDetailByIdResponse detail;
    private EditText contentEdit;

    /**
     * The detail travels as a Serializable extra under the key "detail", the same key onCreate
     * reads back.
     */
    public static void start(Context context, GetEvaluationDetailByIdResponse detail) {
        Intent intent = new Intent(context, ComplainActivity.class);
        intent.putExtra("detail", detail);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_settings_activity_complain);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_settings_complain));
        detail = (GetEvaluationDetailByIdResponse) getIntent().getSerializableExtra("detail");
        contentEdit = (EditText) findViewById(R.id.edt_content);
        setClickableItems(R.id.btn_submit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_submit) {
            return;
        }
        // Trimmed first, so text made only of spaces counts as empty and nothing is sent.
        String content = contentEdit.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            ToastUtil.show(getString(R.string.ngr_settings_complain_empty), Toast.LENGTH_SHORT);
            return;
        }
        ComplaintRecord record = new ComplaintRecord();
        record.content = content;
        record.evaluationMasterId = detail.evaluation.id;
        record.doctorId = AppSession.doctorId;
        SaveComplaintRequest request = new SaveComplaintRequest(record);
        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> info) {
                // Success is decided by a substring test on the raw body, not by parsing it; a
                // body such as {"code":500} fails the test and takes the error toast, and the
                // screen stays open.
                if (info.result.indexOf("\"code\":200") != -1) {
                    EventBus.getDefault().post(new PatientEstimateDetailActivity.SubmitComplainSuccesss());
                    finish();
                } else {
                    ToastUtil.show(getString(R.string.ngr_settings_general_error), Toast.LENGTH_SHORT);
                }
            }
        });
        request.send();
    }
}
