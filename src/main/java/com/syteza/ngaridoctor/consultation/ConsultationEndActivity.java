/*
 * Shows the progress of one consultation: for each invited doctor, name, photo and execution
 * status. It fetches the detail once in onCreate, converts every inDoctors entry into a
 * FindProgressListResponse.Param1 row, and redraws ConsultationEndAdapter, which holds the same
 * progress list. There is no reload, so the page keeps the data as first loaded. Any click
 * finishes the page.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.data.ConsultationEndAdapter;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.http.response_legency.FindProgressListResponse;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.util.ArrayList;

/**
 * 会诊进度：每位受邀医生的执行状态（未进行、已出意见、已拒绝……）。
 */
@Route(path = "/consult/end")
public class ConsultationEndActivity extends SysFragmentActivity {
    private int meetClinicId;
    private final ArrayList<FindProgressListResponse.Param1> progress = new ArrayList<>();
    private ConsultationEndAdapter<FindProgressListResponse.Param1> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_consultation_end, -1, -1);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(AppResources.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ConsultationEndAdapter<>(progress, AppResources.layout.ngr_consult_item_consultation_end);
        recyclerView.setAdapter(adapter);
        setClickableItems(new int[]{AppResources.id.left});
        // No onError is handled here, so a failed load leaves the list empty.
        HttpClient.getInstance().create(ConsultationApi.class)
                .getConsultationDetail(meetClinicId, AppSession.doctor.getDoctorId().intValue(), 0, 0)
                .compose(RxTransformers.<MeetClinicDetailResponse>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<MeetClinicDetailResponse>() {
                    @Override
                    public void onNext(MeetClinicDetailResponse detail) {
                        showProgress(detail);
                    }
                });
    }

    private void showProgress(MeetClinicDetailResponse detail) {
        // Cleared first so the rows always match the latest detail rather than accumulating.
        progress.clear();
        if (detail.inDoctors != null) {
            for (MeetClinicDetailResponse.InDoctor in : detail.inDoctors) {
                FindProgressListResponse.Param1 p = new FindProgressListResponse.Param1();
                // Name, photo and status come from the detail; the report text is the same fixed
                // string on every row.
                p.targetDoctorName = in.doc.getName();
                p.photo = in.doc.getPhoto();
                p.exeStatus = in.exeStatus;
                // The status is kept both raw and as its display text.
                p.exeStatusText = getString(statusText(in.exeStatus));
                p.meetClinicReportText = getString(AppResources.string.ngr_consult_consultation_view_suggestion);
                progress.add(p);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static int statusText(int exeStatus) {
        // Statuses 0, 2 and 8 have their own strings; every other value, such as 1, gets the
        // default one.
        switch (exeStatus) {
            case 0:
                return AppResources.string.ngr_consult_consultation_weijinxing;
            case 2:
                return AppResources.string.ngr_consult_consultation_yiwancheng;
            case 8:
                return AppResources.string.ngr_consult_consultation_yijujue;
            default:
                return AppResources.string.ngr_consult_consultation_jinxingzhong;
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        meetClinicId = intent.getIntExtra("meetclinicId", -1);
    }

    @Override
    public void onClick(View v) {
        // Only the left button is registered as clickable, so any click closes the page.
        finish();
    }
}
