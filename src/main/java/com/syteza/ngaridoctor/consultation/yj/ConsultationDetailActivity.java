/*
 * Loads one consultation's detail and drives the top bar, body and footer fragments from it. The
 * detail reloads on every resume and on InformRefreshEvent, and InformFinishPageEvent closes the
 * page; the bus registration lasts from onCreate to onDestroy. Each reply is stored in
 * detailResponse, and refreshViews then works out read-only mode, the body status and the footer
 * type from it and pushes them to each attached fragment. meetClinicResult comes from the intent
 * or is built on the first refresh, and the footer fragment may change it and call refreshViews
 * again.
 */
package com.syteza.ngaridoctor.consultation.yj;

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
 * 会诊单详情（医技会诊）：顶栏、正文和底部操作三个碎片，随每次加载重新绑定。
 */
@Route(path = "/consult/detail_yj")
public class ConsultationDetailActivity extends SysFragmentActivity {
    /**
     * Read from the "meetclinicId" extra; -1 when it is absent.
     */
    private int meetClinicId;
    /**
     * -1 means no result id was passed, so the first refresh uses the server's resultId.
     */
    private int meetClinicResultId;
    /**
     * When the page is opened from a chat, everything shows read-only whatever the server says.
     */
    private boolean passFromEaseUi;
    /**
     * When true, the body is editable even for a non-requester or in read-only mode.
     */
    private boolean isTeams;
    private MeetClinicDetailResponse detailResponse;
    /**
     * 当前医生在本会诊单中的执行结果；底部碎片接诊后直接改它再调用 refreshViews
     */
    public MeetClinicResult meetClinicResult;
    private ConsultationTopbarFragment topbarFragment;
    private ConsultationBodyFragment bodyFragment;
    private ConsultationFootFragment footFragment;

    /**
     * The result id is put only when it is non-null, so a missing one reads back as -1. setFlags
     * replaces any flags on the intent, and the "meetclinicResult" and "isTeams" extras are not
     * set here.
     */
    public static void startWithFlags(Context context, int meetClinicId, Integer meetClinicResultId, boolean passFromEaseUI, int flags) {
        Intent intent = new Intent(context, ConsultationDetailActivity.class);
        intent.putExtra("meetclinicId", meetClinicId);
        if (meetClinicResultId != null) {
            intent.putExtra("meetclinicResultIdPassed", meetClinicResultId.intValue());
        }
        intent.putExtra("passFromEaseUI", passFromEaseUI);
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_consultation_detail_yj, -1, -1);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        topbarFragment = (ConsultationTopbarFragment) getSupportFragmentManager().findFragmentById(AppResources.id.mtopbar_fragment);
        bodyFragment = (ConsultationBodyFragment) getSupportFragmentManager().findFragmentById(AppResources.id.body_fragment);
        footFragment = (ConsultationFootFragment) getSupportFragmentManager().findFragmentById(AppResources.id.foot_fragment);
        // Registered after the fragments are found, because both event handlers end up using them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume shows the loading dialog and fetches the detail again.
        loadDetail();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because greenrobot EventBus matches the onEventMainThread
     * method name.
     */
    public void onEventMainThread(InformFinishPageEvent event) {
        finish();
    }

    public void onEventMainThread(InformRefreshEvent event) {
        loadDetail();
    }

    @Override
    public void resloveIntent(Intent intent) {
        // Missing extras fall back to -1, null and false, which refreshViews and the layout code
        // treat as not passed.
        meetClinicId = intent.getIntExtra("meetclinicId", -1);
        meetClinicResultId = intent.getIntExtra("meetclinicResultIdPassed", -1);
        meetClinicResult = (MeetClinicResult) intent.getSerializableExtra("meetclinicResult");
        passFromEaseUi = intent.getBooleanExtra("passFromEaseUI", false);
        isTeams = intent.getBooleanExtra("isTeams", false);
    }

    private boolean isRequester() {
        // Callers run only after a detail has loaded, since this reads detailResponse without a
        // null check.
        return detailResponse.meetClinic.getRequestDoctor().intValue() == AppSession.doctor.getDoctorId().intValue();
    }

    /**
     * 底部操作的类型：申请方待接受 7（取消）、进行中 8（结束）、完成 9、取消 10、被拒 11（重新申请），
     * 受邀方 0～2，其余（-1）不显示操作
     */
    private int footType() {
        // For example, a requester with STATUS_REJECT gets 11, and an invitee with a cancelled
        // consultation gets -1.
        int status = detailResponse.status;
        if (isRequester()) {
            if (status == MeetClinicDetailResponse.STATUS_COMPLETE) {
                return 9;
            } else if (status == MeetClinicDetailResponse.STATUS_REJECT) {
                return 11;
            } else if (status == MeetClinicDetailResponse.STATUS_CANCEL) {
                return 10;
            } else if (status == MeetClinicDetailResponse.STATUS_UNSOLVE) {
                return 7;
            }
            // Any other requester status, including one under way, gives 8.
            return 8;
        }
        if (status == MeetClinicDetailResponse.STATUS_UNSOLVE || status == MeetClinicDetailResponse.STATUS_UNDERSOLVE
                || status == MeetClinicDetailResponse.STATUS_COMPLETE) {
            // For invitees, the status code itself is the footer type for these three states.
            return status;
        }
        return -1;
    }

    /**
     * 正文显示拒绝、取消原因用的状态：受邀方被拒 3、被取消 4，申请方已取消 10、被拒 11，其余照旧
     */
    private int bodyStatus() {
        int status = detailResponse.status;
        if (status == MeetClinicDetailResponse.STATUS_REJECT) {
            // Rejected and cancelled states are split by role, so the body can word the reason for
            // each side.
            return isRequester() ? 11 : 3;
        } else if (status == MeetClinicDetailResponse.STATUS_CANCEL) {
            return isRequester() ? 10 : 4;
        }
        return status;
    }

    public void refreshViews() {
        // Before the first successful load there is nothing to bind, so early calls from the
        // footer do nothing.
        if (detailResponse == null) {
            return;
        }
        // Built once only; a result from the intent, or one the footer changed, is kept. For
        // example, with no passed id (-1) and a server resultId of 57, the result gets id 57 and
        // the current status.
        if (meetClinicResult == null) {
            meetClinicResult = new MeetClinicResult(meetClinicResultId != -1 ? meetClinicResultId : detailResponse.resultId);
            meetClinicResult.setMeetClinicId(meetClinicId);
            meetClinicResult.setExeStatus(detailResponse.status);
        }
        // Server read-only or opened from a chat both force read-only.
        boolean readOnly = detailResponse.readOnly || passFromEaseUi;
        // Each fragment is updated only while it is attached.
        if (topbarFragment.isAdded()) {
            topbarFragment.setDetail(detailResponse, detailResponse.status, readOnly, meetClinicResult);
        }
        if (bodyFragment.isAdded()) {
            // && binds tighter than ||, so isTeams alone makes the body editable; otherwise
            // editing needs the requester and no read-only mode.
            bodyFragment.setData(detailResponse, meetClinicResult, isRequester() && !readOnly || isTeams, bodyStatus());
            bodyFragment.setEmrList(detailResponse.cdrOtherdocs, detailResponse.meetClinic.getPatientCondition());
        }
        if (footFragment.isAdded()) {
            // In read-only mode the footer gets -1 and shows no actions.
            footFragment.bindData(detailResponse, readOnly ? -1 : footType(), meetClinicResult);
        }
    }

    protected void loadDetail() {
        LoadingDialog.show(this);
        HttpClient.getInstance().create(ConsultationApi.class)
                .getConsultationDetail(meetClinicId, AppSession.doctor.getDoctorId().intValue(), 0, 0)
                .compose(RxTransformers.<MeetClinicDetailResponse>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<MeetClinicDetailResponse>() {
                    @Override
                    public void onNext(MeetClinicDetailResponse response) {
                        LoadingDialog.dismiss();
                        // Stored before refreshViews, which reads it along with isRequester and
                        // the status helpers.
                        detailResponse = response;
                        refreshViews();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // On failure the previous detail stays shown and only a toast appears.
                        ToastUtil.show(AppResources.string.ngr_consult_consultation_get_detail_fail, Config.mediumDelay);
                    }
                });
    }
}
