/*
 * Shows the pay detail screen of a consultation. On every resume, and on each InformRefreshEvent,
 * it fetches the pay detail for the intent's meetClinicId and the logged-in doctor, stores it in
 * payDetailResponse, and pushes it through applyDetail into the topbar, head, body and foot
 * fragments. applyDetail also decides whether the payment hint bar shows. For a non-requesting
 * doctor on a charged request mode 2 with exe status 0, it submits a consultation result whose
 * callbacks post a refresh or close the screen. Doctors picked through DoctorSelectListener pass
 * several checks before an add-target-doctor request is sent. Both inviteDoctor and applyDetail
 * read payDetailResponse, so a detail load must have succeeded first.
 */
package com.syteza.ngaridoctor.consultation.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ConsultResultSubmitAction;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.ViewEmrDocListFragment;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.http.response.MeetClinicPayDetailResponse;
import com.syteza.ngaridoctor.event.InformFinishPageEvent;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.http.request.AddTargetDoctorRequest;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.bus.MeetClinicResult;

import io.reactivex.annotations.NonNull;

import java.io.IOException;

/**
 * ARouter registers this activity under the path below, so it can also be opened by path; start
 * and startWithFlags build explicit intents instead.
 */
@Route(path = "/consult/pay_detail")
public class ConsultationPayDetailActivity extends SysFragmentActivity {
    /**
     * Passed unchanged to every fragment refresh call.
     */
    private int mode = 0;
    /**
     * 会诊的id
     */
    private int meetClinicId;
    /**
     * Read from the "meetclinicResultIdPassed" extra; -1 when the caller did not set it.
     */
    private int meetClinicResultId;
    private MeetClinicPayDetailResponse payDetailResponse;
    /**
     * Comes from the intent when the caller supplies one; otherwise applyDetail builds it from the
     * loaded response, and successCallback updates it after a successful submit.
     */
    protected MeetClinicResult meetClinicResult;
    /**
     * Forwarded only to the topbar fragment.
     */
    private boolean passFromEaseUi;
    private Doctor currentDoctor;
    /**
     * Read from the "isTeams" extra, which neither start method sets, so it is false unless a
     * caller adds it to its own intent.
     */
    private boolean isTeams;

    /**
     * The extra keys written here must match the ones read in resloveIntent; the result travels as
     * a Serializable extra.
     */
    public static void start(Context context, int meetClinicId, MeetClinicResult meetClinicResult, boolean passFromEaseUI) {
        Intent intent = new Intent(context, ConsultationPayDetailActivity.class);
        intent.putExtra("meetclinicId", meetClinicId);
        intent.putExtra("meetclinicResult", meetClinicResult);
        intent.putExtra("passFromEaseUI", passFromEaseUI);
        context.startActivity(intent);
    }

    /**
     * Same extras as start, but setFlags replaces any existing flags, e.g. to add
     * FLAG_ACTIVITY_NEW_TASK when starting from a non-activity context.
     */
    public static void startWithFlags(Context context, int meetClinicId, MeetClinicResult meetClinicResult, boolean passFromEaseUI, int flags) {
        Intent intent = new Intent(context, ConsultationPayDetailActivity.class);
        intent.putExtra("meetclinicId", meetClinicId);
        intent.putExtra("meetclinicResult", meetClinicResult);
        intent.putExtra("passFromEaseUI", passFromEaseUI);
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_consult_activity_consultation_pay_detail, -1, -1);
        // When checkLogin fails, setup stops here, so none of the fragments, views or
        // subscriptions below are created.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        // The four fragments are declared in the layout and found by id; the casts require the
        // layout to host exactly these classes.
        topbarFragment = (ConsultationPayTopbarFragment) mFragmentManager.findFragmentById(R.id.mtopbar_fragment);
        headFragment = (ConsultationPayHeadFragment) mFragmentManager.findFragmentById(R.id.header_fragment);
        bodyFragment = (ConsultationPayBodyFragment) mFragmentManager.findFragmentById(R.id.body_fragment);
        footFragment = (ConsultationPayFootFragment) mFragmentManager.findFragmentById(R.id.foot_fragment);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        payHintLayout = (RelativeLayout) findView(R.id.layout_pay_hint);
        payHintText = (TextView) findView(R.id.tv_pay_hint);
        // Cached once; loadDetail and every MeetClinicResult built here take the doctor id and
        // organ from it.
        currentDoctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        // Enables the onEventMainThread handlers below; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // bindUntilEvent(DESTROY) ends this subscription when the activity is destroyed, so later
        // doctor selections no longer reach inviteDoctor.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                inviteDoctor(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
        // Routes taps on the hint's delete icon to onClick.
        setClickableItems(new int[]{R.id.iv_delete});
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the data after returning from any other screen.
        loadDetail();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the session hold only when the activity is really closing, not on an ordinary
        // pause.
        if (isFinishing()) {
            AppSession.getInstance().release(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(InformFinishPageEvent event) {
        finish();
    }

    /**
     * successCallback posts this event, so a successful result submit leads to a fresh load.
     */
    public void onEventMainThread(InformRefreshEvent event) {
        loadDetail();
    }

    private ConsultationPayTopbarFragment topbarFragment;
    private ConsultationPayHeadFragment headFragment;
    private ConsultationPayBodyFragment bodyFragment;
    private ConsultationPayFootFragment footFragment;
    private ScrollView scrollView;
    private RelativeLayout payHintLayout;
    private TextView payHintText;

    /**
     * Checks run in a fixed order and the first match wins. A null doctor is ignored. The patient
     * themself, the current doctor, an already invited doctor and a meet-center doctor each get
     * their own toast. Only a doctor passing every check is sent in an add request. For example,
     * if inDoctors holds two doctors and one has the picked doctor's id number, the
     * already-invited toast shows and no request goes out.
     */
    public void inviteDoctor(Doctor doctor) {
        if (doctor == null) {
            return;
        }
        // Compares the patient's certificate with the doctor's id number, so a patient present
        // with a null certificate would throw here.
        if (payDetailResponse.patient != null && payDetailResponse.patient.certificate.equals(doctor.getIdNumber())) {
            ToastUtil.show(getActivity(), R.string.ngr_consult_consultation_butongrenshenqing, Config.shortDelay);
            return;
        }
        if (AppSession.doctor != null && AppSession.doctor.getDoctorId().equals(doctor.getDoctorId())) {
            ToastUtil.show(getActivity(), R.string.ngr_consult_consultation_butongyishengshenqing, Config.shortDelay);
            return;
        }
        int doctorCount = payDetailResponse.inDoctors.size();
        boolean sameDoctor = false;
        // With an empty id number the duplicate scan is skipped, so such a doctor is never flagged
        // as already invited.
        if (!StringUtils.isEmpty(doctor.getIdNumber())) {
            if (doctorCount > 0) {
                for (int i = 0; i < doctorCount; i++) {
                    if (doctor.getIdNumber().equals(payDetailResponse.inDoctors.get(i).doc.getIdNumber())) {
                        sameDoctor = true;
                        break;
                    }
                }
            }
        }
        if (sameDoctor) {
            ToastUtil.show(getActivity(), R.string.ngr_consult_consultation_yijingyaoqingtishi, Config.shortDelay);
        } else if (doctor != null && doctor.meetCenter != null && doctor.meetCenter) {
            ToastUtil.show(getActivity(), R.string.ngr_consult_consultation_cannot_invite_meetceter, Config.shortDelay);
        } else {

            // Targets the loaded clinic and sends the picked doctor's id, organ and department.
            final AddTargetDoctorRequest request = new AddTargetDoctorRequest();
            request.meetclinicId = payDetailResponse.meetClinic.getMeetClinicId();
            request.doctorId = doctor.doctorId;
            request.organId = doctor.getOrgan();
            request.dptId = doctor.getDepartment();
            LoadingDialog.show(this);
            RequestHelper.request(request, new RequestHelper.StringCallback() {
                @Override
                public void onResult(String t) {
                    LoadingDialog.dismiss();
                    // Only the exact string "true" counts as success; an empty reply or any other
                    // text shows the failure toast.
                    if (TextUtils.isEmpty(t) || !"true".equals(t)) {
                        ToastUtil.show(getString(R.string.ngr_consult_consulation_add_target_doctor_failed));
                        return;
                    }
                    clearThisTopActivity();
                    // Reloading updates inDoctors, so the next duplicate check sees the newly
                    // added doctor.
                    loadDetail();
                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int code, String msg) {
                    LoadingDialog.dismiss();
                    ToastUtil.show(msg);
                }
            });

        }

    }

    /**
     * Defaults when an extra is missing: -1 for both ids, null for the result, false for both
     * flags.
     */
    @Override
    public void resloveIntent(Intent intent) {
        meetClinicId = intent.getIntExtra("meetclinicId", -1);
        meetClinicResultId = intent.getIntExtra("meetclinicResultIdPassed", -1);
        meetClinicResult = (MeetClinicResult) intent.getSerializableExtra("meetclinicResult");
        passFromEaseUi = intent.getBooleanExtra("passFromEaseUI", false);
        isTeams = intent.getBooleanExtra("isTeams", false);
    }

    @Override
    public Object getInstanceParam(Object fragment) {
        Object param = null;
        if (fragment.getClass() == ViewEmrDocListFragment.class) {
            ViewEmrDocListFragment.ViewEmrDocListParam bizParam = new ViewEmrDocListFragment.ViewEmrDocListParam();
            bizParam.setLayoutId(R.layout.ngr_consult_fragment_transfer_doc_list_gray);
            bizParam.setMaxLines(3);
            param = bizParam;
        }
        return param;
    }

    private void applyDetail() {
        // Compares the request doctor with the logged-in doctor by int value, since both ids are
        // boxed Integers.
        boolean requester = payDetailResponse.meetClinic
                .getRequestDoctor()
                .intValue() == AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId().intValue();
        if (meetClinicResult == null) {
            // Without a passed result, a new one is built from the response's resultId and the
            // current doctor, with its exe status taken from the response's status.
            meetClinicResult = new MeetClinicResult(payDetailResponse.resultId);
            meetClinicResult.setMeetClinicId(meetClinicId);
            meetClinicResult.setExeDepart(AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartment());
            meetClinicResult.setExeDoctor(currentDoctor.getDoctorId());
            meetClinicResult.setExeOrgan(currentDoctor.getOrgan());
            meetClinicResult.setExeStatus(payDetailResponse.status);
        }
        // 请求模式为 2 时显示付款提示
        if (payDetailResponse.meetClinic.requestMode.intValue() == 2) {
            if (requester) {
                // 申请医生：执行状态为 -1 时显示提示
                if (payDetailResponse.exeStatus == -1) {
                    payHintLayout.setVisibility(View.VISIBLE);
                    payHintText.setText(getString(R.string.ngr_consult_meetCenter_apply_doctor_pay_hint));
                } else {
                    payHintLayout.setVisibility(View.GONE);
                }
            } else {
                // 非申请医生：满足会诊中心的状态条件时显示提示
                if (payDetailResponse.meetCenter
                        && payDetailResponse.exeStatus == 1
                        && payDetailResponse.meetCenterStatus == 1
                        && payDetailResponse.invitePayStatus != 2) {
                    payHintLayout.setVisibility(View.VISIBLE);
                    payHintText.setText(getString(R.string.ngr_consult_meetCenter_coordination_doctor_pay_hint));
                } else {
                    payHintLayout.setVisibility(View.GONE);
                }
            }
        } else {
            payHintLayout.setVisibility(View.GONE);
        }
        if (!requester
                && payDetailResponse.meetClinic.requestMode.intValue() == 2
                && payDetailResponse.meetClinic.getIscharge().intValue() == 1
                && payDetailResponse.exeStatus == 0) {// 非申请医生、收费且执行状态为 0 时，提交会诊结果并更新接诊医生

            // This local shadows the field of the same name. The field is not touched here, and
            // successCallback later updates the field, not this object.
            final MeetClinicResult meetClinicResult = new MeetClinicResult();
            meetClinicResult.setMeetClinicResultId(payDetailResponse.resultId);
            meetClinicResult.setMeetClinicId(meetClinicId);
            meetClinicResult.setExeDepart(AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartment());
            meetClinicResult.setExeDoctor(currentDoctor.getDoctorId());
            meetClinicResult.setExeOrgan(currentDoctor.getOrgan());
            ConsultResultSubmitAction action = new ConsultResultSubmitAction(this, meetClinicResult);
            action.setSuccessListener(successCallback);
            action.setFailCallback(failCallback);
            action.execute();

        }
        // Every fragment is rebound after each load; refreshOtherDocs runs after refreshBody so
        // the EMR list is set on an already bound body.
        refreshTopbar();
        refreshHead();
        refreshBody();
        refreshOtherDocs();
        refreshFoot();
    }

    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Success is detected by finding the literal "code":200 in the raw reply text rather
            // than by parsing it. The field is marked as executing by the current doctor, and the
            // posted event makes onEventMainThread reload the detail.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                meetClinicResult.setExeDepart(AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartment());
                meetClinicResult.setExeDoctor(currentDoctor.getDoctorId());
                meetClinicResult.setExeOrgan(currentDoctor.getOrgan());
                meetClinicResult.setExeStatus(1);
                EventBus.getDefault().post(new InformRefreshEvent());
            } else if (responseInfo.result.indexOf("\"code\":609") != -1) {
                ObjectMapper json = Config.jsonMapper;
                BaseResponseMsg msg = null;
                try {
                    msg = json.readValue(responseInfo.result, BaseResponseMsg.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (msg != null) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ConsultationPayDetailActivity.this);
                    builder.setMessage(msg.getMsg());
                    builder.setCancelable(false).setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }
                    ).create().show();
                }

            } else {
                // Any other reply code gets the same failure toast as failCallback.
                ToastUtil.show(getText(R.string.ngr_consult_consultation_huizhenkaishishibai), Config.shortDelay);
            }
        }
    };
    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int errorCode, String msg) {
            ToastUtil.show(getText(R.string.ngr_consult_consultation_huizhenkaishishibai), Config.shortDelay);
        }
    };

    private void refreshTopbar() {
        // Binding is skipped while the fragment is not attached; the next load binds it again.
        if (topbarFragment.isAdded()) {
            topbarFragment.bindTopbar(payDetailResponse, mode, passFromEaseUi, meetClinicResult);
        }
    }

    private void refreshHead() {
        if (headFragment.isAdded()) {
            headFragment.bind(payDetailResponse, mode);
        }
    }

    private void refreshFoot() {
        if (footFragment.isAdded()) {
            footFragment.updateData(payDetailResponse, mode, meetClinicResult);
        }
    }

    private void refreshBody() {
        if (bodyFragment.isAdded()) {
            bodyFragment.setPayDetail(payDetailResponse, meetClinicResult, isTeams, mode);
        }
    }

    private void refreshOtherDocs() {
        // Uses isContextEnable rather than isAdded; after the EMR data is set the page scrolls
        // back to the top.
        if (bodyFragment.isContextEnable()) {
            bodyFragment.setEmrData(payDetailResponse.cdrOtherdocs, payDetailResponse.meetClinic.getPatientCondition());
            scrollView.smoothScrollTo(0, 0);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_delete) {
            // Hides the hint only until the next applyDetail, which may show it again.
            payHintLayout.setVisibility(View.GONE);
        }
    }

    protected void loadDetail() {
        LoadingDialog.show(this);
        // Requests the detail for this clinic as seen by the current doctor, with 0 as the third
        // argument. The lifecycle binding stops delivery once the activity is destroyed, and both
        // callbacks dismiss the loading dialog first.
        HttpClient.getInstance().create(ConsultationApi.class)
                .getPayDetail(meetClinicId, currentDoctor.getDoctorId().intValue(), 0)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<MeetClinicPayDetailResponse>() {

                    @Override
                    public void onNext(@NonNull MeetClinicPayDetailResponse t) {
                        LoadingDialog.dismiss();
                        payDetailResponse = t;
                        applyDetail();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // A ResponeThrowable with code 609 gets an alert. Any other error shows
                        // the load failure toast.
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable t = (ExceptionHandle.ResponeThrowable) e;
                            if (t.code == 609) {
                                // Skips the dialog when the activity is already closing.
                                if (isFinishing()) {
                                    return;
                                }
                                CustomDialog.showConfirm(getActivity(), t.getMessage(), new ConfirmListener() {
                                    @Override
                                    public void confirminterface() {
                                        finish();
                                    }
                                });
                            } else {
                                ToastUtil.show(getText(R.string.ngr_consult_consultation_get_detail_fail), Config.mediumDelay);
                            }
                        } else {
                            ToastUtil.show(getText(R.string.ngr_consult_consultation_get_detail_fail), Config.mediumDelay);
                        }
                    }
                });

    }
}
