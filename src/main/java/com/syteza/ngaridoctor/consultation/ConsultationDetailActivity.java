/*
 * Shows one consultation: it fetches the detail with getConsultationDetail and hands it to the
 * top-bar and body fragments declared in the layout. A load runs on every onResume and on every
 * InformRefreshEvent, while InformFinishPageEvent closes the page. bindDetail needs
 * detailResponse, so it runs only from the load's success callback. The result shown for this
 * doctor comes from the intent or is built from the first successful response, then reused on
 * later loads.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.event.InformFinishPageEvent;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import de.greenrobot.event.EventBus;
import eh.entity.bus.MeetClinicResult;

/**
 * 会诊单详情：顶栏（短信、电话）和正文（患者、会诊医生、资料、意见），每次回到前台重新加载。
 */
@Route(path = "/consult/detail")
public class ConsultationDetailActivity extends SysFragmentActivity {
    private int meetClinicId;
    private int meetClinicResultId;
    private boolean passFromEaseUi;
    private MeetClinicDetailResponse detailResponse;
    private MeetClinicResult meetClinicResult;
    private ConsultationTopbarFragment topbarFragment;
    private ConsultationBodyFragment bodyFragment;

    public static void start(Context context, int meetClinicId, Integer meetClinicResultId, boolean passFromEaseUI) {
        context.startActivity(intent(context, meetClinicId, meetClinicResultId, passFromEaseUI));
    }

    public static void start(Context context, int meetClinicId, Integer meetClinicResultId, boolean passFromEaseUI, int flags) {
        Intent intent = intent(context, meetClinicId, meetClinicResultId, passFromEaseUI);
        // setFlags replaces the intent's flags with the caller's value.
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    private static Intent intent(Context context, int meetClinicId, Integer meetClinicResultId, boolean passFromEaseUI) {
        Intent intent = new Intent(context, ConsultationDetailActivity.class);
        intent.putExtra("meetclinicId", meetClinicId);
        // The result id extra is written only when given, so resloveIntent reads -1 for a null id.
        if (meetClinicResultId != null) {
            intent.putExtra("meetclinicResultIdPassed", meetClinicResultId.intValue());
        }
        intent.putExtra("passFromEaseUI", passFromEaseUI);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_consultation_detail, -1, -1);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        // Both fragments come from the layout rather than being created here; bindDetail checks
        // isAdded before using each.
        topbarFragment = (ConsultationTopbarFragment) getSupportFragmentManager().findFragmentById(AppResources.id.mtopbar_fragment);
        bodyFragment = (ConsultationBodyFragment) getSupportFragmentManager().findFragmentById(AppResources.id.body_fragment);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes the page every time it returns to the foreground.
        loadDetail();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(InformFinishPageEvent event) {
        finish();
    }

    public void onEventMainThread(InformRefreshEvent event) {
        loadDetail();
    }

    @Override
    public void resloveIntent(Intent intent) {
        meetClinicId = intent.getIntExtra("meetclinicId", -1);
        meetClinicResultId = intent.getIntExtra("meetclinicResultIdPassed", -1);
        meetClinicResult = (MeetClinicResult) intent.getSerializableExtra("meetclinicResult");
        passFromEaseUi = intent.getBooleanExtra("passFromEaseUI", false);
    }

    private void bindDetail() {
        // True when this doctor made the request; it feeds the top bar and decides whether
        // inviting is allowed.
        boolean requester = detailResponse.meetClinic.getRequestDoctor().intValue() == AppSession.doctor.getDoctorId().intValue();
        // Built only once: later reloads keep this object, including the exeStatus copied from the
        // first response.
        if (meetClinicResult == null) {
            // Example: a passed id of 12 gives result 12; with no id passed the field is -1, so
            // detailResponse.resultId is used.
            meetClinicResult = new MeetClinicResult(meetClinicResultId != -1 ? meetClinicResultId : detailResponse.resultId);
            meetClinicResult.setMeetClinicId(meetClinicId);
            meetClinicResult.setExeStatus(detailResponse.status);
        }
        if (topbarFragment.isAdded()) {
            topbarFragment.setCallDetail(detailResponse, detailResponse.status, requester, meetClinicResult);
        }
        if (bodyFragment.isAdded()) {
            // Invite is offered only to the requester, only when not opened with passFromEaseUI,
            // and only while status is below STATUS_COMPLETE.
            boolean canInvite = requester && !passFromEaseUi && detailResponse.status < MeetClinicDetailResponse.STATUS_COMPLETE;
            bodyFragment.setDetail(detailResponse, meetClinicResult, canInvite, detailResponse.status);
            bodyFragment.setOtherDocs(detailResponse.cdrOtherdocs, detailResponse.meetClinic.getPatientCondition());
        }
    }

    protected void loadDetail() {
        // Dismissed in both callbacks; a failure shows a toast and leaves the previous binding as
        // it was.
        LoadingDialog.show(this);
        HttpClient.getInstance().create(ConsultationApi.class)
                .getConsultationDetail(meetClinicId, AppSession.doctor.getDoctorId().intValue(), 0, 0)
                .compose(RxTransformers.<MeetClinicDetailResponse>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<MeetClinicDetailResponse>() {
                    @Override
                    public void onNext(MeetClinicDetailResponse response) {
                        LoadingDialog.dismiss();
                        detailResponse = response;
                        bindDetail();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(AppResources.string.ngr_consult_consultation_get_detail_fail, Config.mediumDelay);
                    }
                });
    }
}
