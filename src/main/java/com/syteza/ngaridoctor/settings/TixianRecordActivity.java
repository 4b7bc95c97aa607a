/*
 * Lists the doctor's withdrawals. onCreate binds an AccountDetailAdapter to the records list and
 * runs DoctorAccountDetailAction for the session doctor. The success listener parses the reply
 * into FindByDoctorIdAndInoutResponse, filters its body and refreshes the adapter.
 */
package com.syteza.ngaridoctor.settings;

import android.os.Bundle;
import android.widget.ListView;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.DoctorAccountDetailAction;
import com.syteza.ngaridoctor.http.response_legency.FindByDoctorIdAndInoutResponse;
import com.syteza.ngaridoctor.settings.data.AccountDetailAdapter;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.DoctorAccountDetail;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The doctor's withdrawal records (account entries with inout 2), newest as the server sends them.
 */
public class TixianRecordActivity extends SysFragmentActivity {

    private final List<DoctorAccountDetail> records = new ArrayList<>();
    private AccountDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_settings_activity_tixian_record);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_settings_revenue_tixianjilu));
        adapter = new AccountDetailAdapter(this, records);
        ((ListView) findViewById(R.id.lv_records)).setAdapter(adapter);
        // AppSession.doctorId is parsed as an int here, so it must hold decimal digits or parseInt
        // throws before any request is made.
        DoctorAccountDetailAction action = new DoctorAccountDetailAction(this, Integer.parseInt(AppSession.doctorId));
        action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> info) {
                try {
                    // Set before readValue so that date fields written as yyyy-MM-dd HH:mm:ss in
                    // the reply are read with that pattern.
                    Config.jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindByDoctorIdAndInoutResponse response = Config.jsonMapper.readValue(info.result, FindByDoctorIdAndInoutResponse.class);
                    // Cleared only after parsing succeeds; if readValue throws, the IOException is
                    // printed and the list keeps what it already showed.
                    records.clear();
                    if (response.getBody() != null) {
                        for (DoctorAccountDetail detail : response.getBody()) {
                            if (detail.getInout() == 2) {
                                records.add(detail);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        action.execute();
    }
}
