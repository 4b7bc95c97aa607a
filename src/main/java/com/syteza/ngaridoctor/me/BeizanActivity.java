/*
 * Screen showing the logged-in doctor's feedback count. On creation it takes the doctor from the
 * session, and every onResume sends a count request for that doctor. The success callback parses
 * the reply and writes the number into a text view. The top-left button closes the screen.
 */
package com.syteza.ngaridoctor.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.FeedbackCountRequest;
import com.syteza.ngaridoctor.http.response_legency.GetNumByDoctorResponse;
import com.syteza.ngaridoctor.nnzhys.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;

import java.io.IOException;

@Route(path = "/main/beizan")
public class BeizanActivity extends SysFragmentActivity {

    private TextView feedbackCountView;
    private Doctor doctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class inflates the layout and attaches the top bar fragment given by id.
        super.onCreate(savedInstanceState, R.layout.activity_beizan, com.hyphenate.easeui.R.id.topbar_fragment, -1);
        // Reads the doctor through the session chain, so this screen expects a completed login; a
        // null link anywhere in the chain throws here.
        doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        initViews();
    }

    @Override
    public Object getInstanceParam(Object params) {
        return null;
    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    private ImageView hintButton;

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing in onResume rather than onCreate updates the count each time the user returns
        // to this screen.
        loadFeedbackCount();
    }

    private void initViews() {
        //设置左顶部按钮
        hintButton = (ImageView) findViewById(com.tortalix.common.R.id.left);
        //设置点击事件
        hintButton.setOnClickListener(mNoDoubleClickListener);
        feedbackCountView = (TextView) findViewById(R.id.beizanshu);
    }

    protected void loadFeedbackCount() {
        FeedbackCountRequest feedbackRequest = new FeedbackCountRequest(this, doctor.getDoctorId());
        feedbackRequest.setSuccessListener(feedbackCallback);
        feedbackRequest.execute();
    }

    private ActionCallbacks.RequestSuccessListener feedbackCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> info) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                // A plain substring test on the raw JSON, done before parsing; a reply written as
                // "code": 200 with a space fails it and the view keeps its old text.
                if (info.result.indexOf("\"code\":200") != -1) {
                    GetNumByDoctorResponse res = mapper.readValue(info.result,
                            GetNumByDoctorResponse.class);
                    GetNumByDoctorResponse.GetNumByDoctorBody body = res.getBody();
                    // feedbakDocNum is shown as a decimal string.
                    feedbackCountView.setText(String.valueOf(body.feedbakDocNum));
                }
            } catch (JsonParseException e) {
                // Parse errors are only printed, so a bad reply leaves the count unchanged.
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.tortalix.common.R.id.left:
                finish();
                break;
        }

    }
}
