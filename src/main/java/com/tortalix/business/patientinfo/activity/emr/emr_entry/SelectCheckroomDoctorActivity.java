/*
 * Shows a searchable list of doctors and returns the tapped doctor to the caller. initView sets
 * the adapter's click handler to finish with RESULT_OK, gives the DataListView a callback that
 * builds the request URL from keyword and parses the data array, and hooks the search field. Both
 * initData and the search key call addProgressIndicatorView. That method copies the trimmed field
 * text into keyword and only then calls doRefresh, so the URL uses the last submitted search, not
 * text still being typed.
 */
package com.tortalix.business.patientinfo.activity.emr.emr_entry;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatEditText;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.CheckroomDoctor;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.doctor.widget.DoctorHttpClient;
import com.tortalix.common.widget.DataListView;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.JSON;

import java.util.List;

import org.json.JSONObject;

public class SelectCheckroomDoctorActivity extends BaseActivity {

    /**
     * Empty at first, so the first request ends in keyword= with no value. It changes only in
     * addProgressIndicatorView.
     */
    private String keyword = "";
    private CheckroomDoctorAdapter adapter;
    private AppCompatEditText searchEditText;
    private DataListView<CheckroomDoctor, CheckroomDoctorAdapter.CheckroomDoctorViewHolder> doctorList;

    @Override
    protected int layoutResource() {
        return R.layout.patientinfo_activity_select_checkroom_doctor;
    }

    @Override
    protected void initView() {
         adapter = new CheckroomDoctorAdapter();
         adapter.setOnItemClickListener(new CheckroomDoctorAdapter.CheckroomDoctorItemClickListener() {
             @Override
             public void onItemClick(CheckroomDoctor checkroomDoctor) {
                 // The launching intent is reused as the result, so any extras the caller sent
                 // come back along with selected_doctor.
                 Intent intent = getIntent();
                 intent.putExtra("selected_doctor",checkroomDoctor);
                 setResult(RESULT_OK,intent);
                 finish();
             }
         });
         doctorList = findViewById(R.id.v_data_list);
         doctorList.setLoadOptions(20,true,new DoctorHttpClient());
         doctorList.setCallback(new DataListView.Callback<CheckroomDoctor, CheckroomDoctorAdapter.CheckroomDoctorViewHolder>() {
             @Override
             public CheckroomDoctorAdapter.CheckroomDoctorViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
                 View view = inflater.inflate(R.layout.patientinfo_rvitem_select_doctor, parent, false);
                 return new CheckroomDoctorAdapter.CheckroomDoctorViewHolder(view);
             }

             @Override
             public void onBindItemViewHolder(CheckroomDoctorAdapter.CheckroomDoctorViewHolder holder, CheckroomDoctor checkroomDoctor) {
                  adapter.bindItem(holder,checkroomDoctor);
             }

             @Override
             public String onGenerateRequestUrl() {
                 // Uri.encode escapes the keyword, so a space becomes %20 and non-ASCII names stay
                 // valid in the query.
                 return GlobalCache.getHost(activity) + "/api/data/doctor/list" + "?keyword=" + Uri.encode(keyword);
             }

             @Override
             public List<CheckroomDoctor> onJsonParse(JSONObject response) {
                 return JSON.parseArray(response, "data", CheckroomDoctor.class);
             }
         });

        searchEditText = findViewById(R.id.et_serach_doc);
        //点击回车
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On this key the keyboard is hidden and the field loses focus before the search
                // runs. If no InputMethodManager is returned, the search still runs.
                if (keyCode == 66) {
                    InputMethodManager inputMethodManager = (InputMethodManager) SelectCheckroomDoctorActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        //隐藏键盘
                        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        searchEditText.clearFocus();
                    }
                    addProgressIndicatorView();
                }
                // Returning false leaves the event unconsumed, so the field's default key handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * 搜索数据
     */
    private void addProgressIndicatorView() {
        // getText can return null, hence the guard. Because of the trim, input of only spaces
        // searches with an empty keyword.
        if (searchEditText.getText() != null) {
            keyword = searchEditText.getText().toString().trim();
            // keyword must be assigned before this call, because onGenerateRequestUrl reads the
            // field rather than the edit text.
            doctorList.doRefresh();
        }
    }

    @Override
    protected void initData() {
        // The first load takes the same path as a submitted search, using whatever the field
        // holds, usually nothing.
        addProgressIndicatorView();
    }

}
