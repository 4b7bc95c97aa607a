/*
 * Shows the doctors taking part in a consultation, given as ids in the "doctorIds" extra. It loads
 * them with FindEffectiveDoctorsAction. The success callback parses the raw JSON with the shared
 * Jackson mapper into FindEffectiveDocByDoctorIdIn and appends the body to doctors. Both success
 * and failure end in updateEmptyState, which shows the empty hint or the list. Tapping a row opens
 * that doctor's info page, and getInstanceParam configures the top bar with a back button.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.FindEffectiveDoctorsAction;
import com.syteza.ngaridoctor.consultation.data.ConsultationJoinDoctorAdapter;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.FindEffectiveDocByDoctorIdIn;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.res.AppResources;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ConsultationJoinDoctorActivity extends SysFragmentActivity {
    private PtrClassicFrameLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private RefreshHandler refreshHandler;
    private ConsultationJoinDoctorAdapter<Doctor> adapter;
    private List<Doctor> doctors;
    private List<Integer> doctorIds;
    private boolean isLoading;
    /**
     * Gets the raw response text, not a parsed object, so this callback decides success itself and
     * parses the body.
     */
    private ActionCallbacks.RequestSuccessListener successListener = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Config.jsonMapper is a shared field, so setting the date format below changes it on
            // that same mapper for every other caller as well.
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                // The body is parsed only when the raw text contains the exact substring
                // "code":200. Any other response adds nothing and still reaches updateEmptyState,
                // which shows the empty hint if no doctors were loaded earlier.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindEffectiveDocByDoctorIdIn response = objectMapper.readValue(responseInfo.result, FindEffectiveDocByDoctorIdIn.class);
                    List<Doctor> doclist = response.getBody();
                    // A null or empty body leaves the list unchanged.
                    if (doclist != null && doclist.size() > 0) {
                        doctors.addAll(doclist);
                    }
                }
                updateEmptyState();
                adapter.notifyDataSetChanged();

            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    private ActionCallbacks.FailCallback failureListener = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int errCode, String msg) {
            // A failed request also ends the loading state, leaving the empty hint when nothing is
            // loaded.
            updateEmptyState();
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle, AppResources.layout.ngr_consult_activity_list_topbar,
                AppResources.id.topbar_fragment, -1);
        // When checkLogin returns false, onCreate stops here, so no list is built and no request
        // is made.
        if (!AppSession.getInstance().checkLogin(this)){
            return;
        }
        doctors = new ArrayList<Doctor>();
        // The same list object is passed to the adapter and kept in the doctors field, so
        // appending in the success callback is enough for notifyDataSetChanged.
        initRecyclerView(doctors);
        loadData(true);

    }
    @Override
    public void onResume() {
        super.onResume();
    }

    private void initRecyclerView(List<Doctor> doctors) {
        // 刷新头部
        refreshLayout = (PtrClassicFrameLayout) findViewById(AppResources.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setAutoLoadEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        RecyclerView recyclerView = refreshHandler.getRecyclerView();
        adapter = new ConsultationJoinDoctorAdapter<>(doctors, AppResources.layout.ngr_consult_item_join_doctor);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                1, getResources().getColor(
                AppResources.color.horizontalDivider)));
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View view, int i, Doctor item) {
                // Looks up the tapped doctor by position in the activity's list, which is the list
                // the adapter displays.
                final Doctor doctor = ConsultationJoinDoctorActivity.this.doctors
                        .get(i);
                DoctorUiHelper.startDoctorInfoDefault(ConsultationJoinDoctorActivity.this, doctor.getDoctorId().intValue());
            }
        });
    }

    /**
     * Passes the ids read in resloveIntent to the action. When showDialog is true, the hint view
     * shows its loading state until updateEmptyState replaces it.
     */
    protected void loadData(boolean showDialog) {
        FindEffectiveDoctorsAction action = new FindEffectiveDoctorsAction(this, doctorIds);
        action.setSuccessListener(this.successListener);
        action.setFailCallback(this.failureListener);
        action.execute();

        if (showDialog) {
            refreshHandler.getHintView().showLoading();
        }

    }

    // 点击返回
    @Override
    public void handle(View bar, Object arg1) {
        // 处理返回
        if (bar != null && (bar.getId() == AppResources.id.left)) {
            // Only the top bar's left button finishes the screen; other top bar views are ignored.
            super.finish();

        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        // Unchecked cast; doctorIds is null when the extra is absent and is passed to the action
        // as it is.
        doctorIds = (List<Integer>) intent.getSerializableExtra("doctorIds");
    }

    @Override
    public Object getInstanceParam(Object target) {
        // Only a TopbarFragment gets parameters: layout, white back icon and title text. Any other
        // target gets null.
        Class targetCls = target.getClass();
        TopbarFragment.TopbarParam topbarParam = null;
        if (targetCls == TopbarFragment.class) {
            topbarParam = new TopbarFragment.TopbarParam();
            topbarParam.setLayoutId(AppResources.layout.fragment_bar_top_1);
            topbarParam.setLeftId(AppResources.drawable.ngr_entrysource_back_white);
            topbarParam.setText(getResources().getText(AppResources.string.ngr_consult_consultation_canyuyishenghint)
                    .toString());
        }
        return topbarParam;
    }
    /**
     * 处理空数据
     */
    private void updateEmptyState() {
        // Zero doctors shows the empty hint with no retry action; otherwise the hint is hidden so
        // the list shows. Either way, refresh and load-more states are closed and isLoading is
        // cleared.
        if (doctors.size()==0){
            refreshHandler.getHintView().showEmpty((View.OnClickListener) null);
        } else {
            refreshHandler.getHintView().hide();;
        }
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        isLoading = false;
    }

}
