/*
 * Template screen that shows a login layout, makes the login view clickable and requests the
 * health-card type dictionary when it is created. A failed request shows a server-failure toast,
 * and a successful one does nothing with the response. Incoming extras are read into local
 * variables only.
 */
package com.syteza.ngaridoctor.example;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.syteza.ngaridoctor.http.request.GetHealthCardTypeDict;
import com.syteza.ngaridoctor.http.response.GetHealthCardTypeDictResponse;
import com.syteza.ngaridoctor.nnzhys.R;

import eh.entity.mpi.Patient;

public class ExampleActivity extends SysFragmentActivity{
    private TextView titleView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        // The title view comes from a shared common module's resources, not from this app's R
        // class.
        titleView = (TextView) findViewById(com.tortalix.common.R.id.title);
        setClickableItems(R.id.login);
        loadHealthCardTypeDict();
    }

    @Override
    public void resloveIntent(Intent intent) {
        // Missing extras fall back to null for the string and the patient, false for show and -1
        // for result.
        String content = intent.getStringExtra("content");
        Patient patient = (Patient) intent.getSerializableExtra("patient");
        boolean show = intent.getBooleanExtra("show",false);
        int result=intent.getIntExtra("result",-1);
    }

    private void loadHealthCardTypeDict() {
        RequestHelper.request(new GetHealthCardTypeDict(), new RequestHelper.ObjectSuccessCallback<GetHealthCardTypeDictResponse>() {
            @Override
            public void onSuccess(GetHealthCardTypeDictResponse response) {

            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorId, String errorStr) {
                // The toast text is a fixed resource string; errorId and errorStr are not shown to
                // the user.
                ToastUtil.show(getString(R.string.zhuanzhen_toserverfail), Toast.LENGTH_SHORT);
            }
        }, null);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }


}
