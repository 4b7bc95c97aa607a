/*
 * Shows one appeal read-only. onCreate builds a ComplaintDetailRequest from the "id" extra and
 * RequestHelper sends it. The success callback casts the result to ComplaintRecord and fills the
 * content, status and opinion text views. A failure shows the server's message as a toast and
 * leaves the views as laid out. Nothing is cached, so each creation of the screen asks the server
 * again.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.http.request.BaseRequest;

import eh.entity.base.ComplaintRecord;

import java.io.Serializable;

/**
 * The doctor's appeal on one evaluation: what was written, its review status and the reviewer's
 * opinion. The extra "id" (the evaluation id) comes as a string or an int.
 */
@Route(path = "/settings/complaindetail")
public class ComplainDetailActivity extends SysFragmentActivity {

    public static void start(Context context, String evaluationId) {
        Intent intent = new Intent(context, ComplainDetailActivity.class);
        intent.putExtra("id", evaluationId);
        context.startActivity(intent);
    }

    /** ev.evaComplaintRecordService.getComplaintDetailByEvaluationId, answered as a ComplaintRecord. */
    public static class ComplaintDetailRequest implements BaseRequest {
        /**
         * Sent as text; onCreate fills it with String.valueOf of the extra, so an int id 42
         * becomes "42".
         */
        public String evaluationId;

        @Override
        public String getUrl() {
            return null;
        }

        @Override
        public String getServiceId() {
            return "ev.evaComplaintRecordService";
        }

        @Override
        public String getMethod() {
            return "getComplaintDetailByEvaluationId";
        }

        @Override
        public Class<? extends Serializable> getResponseClass() {
            return ComplaintRecord.class;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_settings_activity_complain_detail);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_settings_complain_detail));
        ComplaintDetailRequest request = new ComplaintDetailRequest();
        // getExtras() must be non-null, so the launching intent needs at least one extra; if "id"
        // itself is absent, String.valueOf turns the null into the text "null" and that is what
        // gets sent.
        request.evaluationId = String.valueOf(getIntent().getExtras().get("id"));
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                // The cast holds because getResponseClass names ComplaintRecord; a null field in
                // the record leaves the matching view empty.
                ComplaintRecord record = (ComplaintRecord) result;
                ((TextView) findViewById(R.id.tv_content)).setText(record.content);
                ((TextView) findViewById(R.id.tv_status)).setText(record.statusText);
                ((TextView) findViewById(R.id.tv_opinion)).setText(record.opinion);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastUtil.show(msg, Toast.LENGTH_SHORT);
            }
        });
    }
}
