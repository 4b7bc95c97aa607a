/*
 * Shows one remote-clinic appointment to the signed-in doctor and offers only the actions its
 * state allows: pay, cancel, accept an invitation, arrange or change the visiting doctor, finish
 * the clinic, reply with a summary, call the patient or agree to a refund. loadAppointDetail
 * fetches the record for the id passed in the launching intent and derives flags such as canPay
 * and virtual. It then calls showRecord, which fills every section and ends in refreshButtons.
 * Most actions send their own request and then reload, either directly or by posting
 * RefreshAppointListEvent, which this fragment also receives while it is registered on EventBus
 * between onCreate and onDestroy.
 */
package com.syteza.ngaridoctor.remoteclinic;

import com.alibaba.android.arouter.launcher.ARouter;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.dialog.CustomDialog.AlertDialogBuilder;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.NumberUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.request.CanPayCloudClinicRequest;
import com.syteza.ngaridoctor.http.request.FindEmploymentListByOther;
import com.syteza.ngaridoctor.http.response.AppointRecordResponse;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.pay.PayChannelPopup;
import com.syteza.ngaridoctor.publicmodule.pay.PayStatusEvent;
import com.syteza.ngaridoctor.remoteclinic.http.CloudClinicApi;
import com.syteza.ngaridoctor.http.request.VirtualAccept;
import com.syteza.ngaridoctor.remoteclinic.http.response.PayChannelResponse;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.util.LogUtils;
import com.normeno.call.CallListener2;
import com.normeno.nemo.module.CompleteClinicBean;
import com.normeno.nemo.module.EndPoint;
import com.normeno.videochat.VideoChatManager;
import com.trello.rxlifecycle2.android.FragmentEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.dic.AppointStatus;
import eh.entity.dic.ClinicStatus;
import eh.entity.dic.ReceiveStatus;
import eh.entity.dic.TelClinicFlag;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;


/**
 * 预约详情页面(包括云门诊显示)
 */
public class AppointDetailFragment extends SysFragment {

    private TextView outDoctor;
    private TextView outHospital;
    private TextView priceText;
    private TextView inDoctorName;
    private TextView dateText;
    private TextView signText;
    private TextView outProfession;
    private TextView doctorNameText;
    private TextView patientName;
    private TextView patientSexAndAge;
    private TextView inProfession;
    private TextView describeText;

    private LinearLayout inProfessionLayout;
    private LinearLayout inDoctorLayout;
    private LinearLayout cancelButtonLayout;
    private RelativeLayout cancelLayout;
    private TextView cancelTitleView;
    private TextView cancelReasonText;
    private TextView cancelButton;
    private TextView payButton;

    private LinearLayout doctorVisitDeptLayout;//会诊科室
    private LinearLayout doctorVisitHospitalLayout;
    private TextView statusText;

    private LinearLayout originDoctorLayout;

    /**
     * True only while the record is an Appoint-type booking in WAITING_PAY status and the server
     * also sets canShowPayButton. An error in loadAppointDetail resets it to false, and the
     * can-pay request in onClick overwrites it just before the pay channels are shown.
     */
    private boolean canPay = false;
    /**
     * Host activity, cast in onActivityCreated. Its isOtherChannel and isFromAddAppoint flags
     * change what loading and the patient row do, so this fragment only works inside
     * AppointOrderDetailActivity.
     */
    private AppointOrderDetailActivity appointActivity;

    /**
     * Text for the summary section: the record's own summary, else the opposite side's summary,
     * else an empty string, which hides the section.
     */
    private String summary;

    private RelativeLayout summaryDot;
    private TextView summaryHint;
    private TextView summaryText;
    /**
     * Copy of the record's ifVirtual flag, with null read as false. It gates the accept-invitation
     * button, the invitation-style status texts and the longer accepting-doctor label.
     */
    private boolean virtual;

    private TextView acceptPatientButton;
    private TextView replySummaryButton;
    /**
     * Set in showRecord only for an ended Appoint-type clinic whose receiving doctor is the
     * session doctor and that has no summary yet. refreshButtons reads it to show the
     * reply-summary button.
     */
    private boolean canReplySummary;
    private TextView moreButton;
    private TextView phoneText;

    private TextView clinicCompleteButton;
    private TextView clinicScheduleButton;
    private TextView clinicCancelButton;
    private View line;
    /**
     * Decided in showRecord from status, clinic type, which side opened the page and the end time.
     * refreshButtons reads it, but the cloud-clinic-center branch hides the plain cancel button
     * whatever its value.
     */
    private boolean canCancel;
    private TextView patientDescText;
    private LinearLayout patientDescLayout;
    private LinearLayout patientPhoneLayout;
    private RelativeLayout topHintLayout;
    private TextView refundHintText;
    private TextView agreeRefundButton;
    /**
     * Listener added to the video chat manager in onCreate and removed in onDestroy, so the detail
     * is reloaded when the call layer reports a matching event.
     */
    private CallListener2 videoChatListener = new CallListener2() {
        @Override
        public boolean onCallEvent(int i, String s) {
            // Reacts only when the event value has the same bit set that onCreate registers for,
            // and only when the message text does not contain "data"; all other events are
            // ignored.
            if ((i & 0x20) != 0) {
                if (!s.contains("data")) {
                    // The callback may arrive off the main thread, and loadAppointDetail shows a
                    // dialog and later touches views, so the reload is posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loadAppointDetail();
                        }
                    });
                }
            }
            // The event is always reported as handled, whether or not a reload was started.
            return true;
        }
    };


    @Override
    public int getLayoutResource() {
        // The layout resource that supplies every view id looked up in initViews and
        // updateApplyPerson.
        return R.layout.ngr_remoteclinic_activity_appointorder_detail;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy. It keeps the onEventMainThread
        // handlers for refresh and payment events active for the whole life of the fragment,
        // including while another screen covers it.
        EventBus.getDefault().register(this);
        // The mask 32 equals the 0x20 bit tested inside videoChatListener, so the listener is
        // asked only for that kind of event.
        VideoChatManager.getInstance().addListener(videoChatListener, 32);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast fails with ClassCastException under any other host activity. Views are looked
        // up next because the click wiring and later loads need them.
        appointActivity = (AppointOrderDetailActivity) getActivity();
        initViews();
        setClickableItems(cancelButton);
        // All these ids route to onClick, which tells them apart by view id.
        setClickableItems(R.id.layout_patient_detail, R.id.tv_pay, R.id.tv_reply_summary, R.id.tv_vitrual_accept_patient, R.id.tv_clinic_complete, R.id
                .tv_clinic_schedule, R.id.tv_clinic_cancel, R.id.tv_contact_patient, R.id.tv_agree_refund, R.id.tv_more);
        // A missing extra gives 0, and loadAppointDetail then returns at once, so the page stays
        // empty without making a request.
        appointId = getActivity().getIntent().getIntExtra("KEY_DATA_INTEGER", 0);
        // The boolean extra is inverted: when it is missing or false, the page acts as the
        // receiving side. For example, an extra of true gives isReceiverSide false, which is
        // needed before the sender-only cancel rules in showRecord can apply.
        isReceiverSide = !getActivity().getIntent().getBooleanExtra("KEY_DATA_BOOLEN", false);
    }


    private SysGridView gridView;
    /**
     * Last loaded record; it stays null until the first successful load. Click handlers and the
     * update methods read it directly, so they assume a load has completed.
     */
    protected AppointRecordResponse appointRecordResponse;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both registrations made in onCreate are undone here, so no refresh or call event reaches
        // a destroyed fragment.
        EventBus.getDefault().unregister(this);
        VideoChatManager.getInstance().removeListener(videoChatListener);
    }

    private void initViews() {
        gridView = (SysGridView) findViewById(R.id.tl_gridView);
        gridView.setScrollEnabled(false);
        // Tapping a thumbnail opens the large-picture viewer at that position, passing the patient
        // condition and the full pre-appointment illness document list from the current record.
        gridView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                ARouter.getInstance().build("/emr/viewbigpic").withInt
                        ("initIndex", position).withString("patientCondition", patientCondition).withSerializable("docList", appointRecordResponse
                        .illSummaryBeforeAppoint).navigation(getActivity());
            }
        });
        describeText = (TextView) findView(R.id.tv_describe);
        outDoctor = (TextView) findViewById(R.id.tv_out_doctor);
        cancelTitleView = (TextView) findViewById(R.id.mTv_CancelTitle);
        cancelButtonLayout = (LinearLayout) findViewById(R.id.mLayout_Cancel);
        cancelButton = (TextView) findViewById(R.id.mTvCancel);
        inProfessionLayout = (LinearLayout) findViewById(R.id.mLayout_In_Profession);
        inProfession = (TextView) findViewById(R.id.mTv_In_Profession);
        inDoctorLayout = (LinearLayout) findViewById(R.id.mLayout_In_Doctor);
        inDoctorName = (TextView) findViewById(R.id.mTv_indoctorname);
        priceText = (TextView) findViewById(R.id.mTv_price);
        dateText = (TextView) findViewById(R.id.mTv_date);
        outProfession = (TextView) findViewById(R.id.tv_Out_profession);
        doctorNameText = (TextView) findViewById(R.id.tv_name);
        patientName = (TextView) findViewById(R.id.tv_patientName);
        patientSexAndAge = (TextView) findViewById(R.id.tv_patientsexandage);
        cancelReasonText = (TextView) findViewById(R.id.mLayout_CancelReason);
        payButton = (TextView) findViewById(R.id.tv_pay);
        replySummaryButton = (TextView) findViewById(R.id.tv_reply_summary);
        cancelLayout = (RelativeLayout) findViewById(R.id.rl_cancel);
        outHospital = (TextView) findViewById(R.id.tv_Out_hospital);
        doctorVisitDeptLayout = (LinearLayout) findViewById(R.id.ll_doctor_visit_department);
        doctorVisitHospitalLayout = (LinearLayout) findViewById(R.id.ll_doctor_visit_hospital);
        statusText = (TextView) findViewById(R.id.tv_status);

        originDoctorLayout = (LinearLayout) findViewById(R.id.mLayout_origintor_doctor);
        signText = (TextView) findViewById(R.id.tv_sign);

        summaryDot = (RelativeLayout) findViewById(R.id.dot_summary);
        summaryHint = (TextView) findViewById(R.id.tv_hint_show_summary);
        summaryText = (TextView) findViewById(R.id.tv_show_summary);
        acceptPatientButton = (TextView) findViewById(R.id.tv_vitrual_accept_patient);
        moreButton = (TextView) findView(R.id.tv_more);
        phoneText = (TextView) findView(R.id.tv_phone);
        clinicCompleteButton = (TextView) findView(R.id.tv_clinic_complete);
        clinicScheduleButton = (TextView) findView(R.id.tv_clinic_schedule);
        line = findView(R.id.line);
        clinicCancelButton = (TextView) findView(R.id.tv_clinic_cancel);
        patientDescText = (TextView) findView(R.id.tv_patient_desc);
        patientDescLayout = (LinearLayout) findView(R.id.ll_patient_desc);
        patientPhoneLayout = (LinearLayout) findView(R.id.ll_patient_phone);
        agreeRefundButton = (TextView) findView(R.id.tv_agree_refund);
        topHintLayout = (RelativeLayout) findView(R.id.layout_top_hint);
        refundHintText = (TextView) findView(R.id.tv_hint);
        // The hint is built only when a service phone is configured. The span assumes the
        // formatted hint puts the number at character 10. For example, a 12-character number is
        // coloured from index 10 up to 22, and SPAN_INCLUSIVE_INCLUSIVE also colours text typed at
        // either edge.
        if (!StringUtils.isEmpty(Config.servicePhone)) {
            String string = String.format(getActivity().getString(R.string.customer_telephone_hint), Config.servicePhone);
            SpannableString spannableString = new SpannableString(string);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#476df7"));
            spannableString.setSpan(colorSpan, 10, Config.servicePhone.length() + 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            phoneText.setText(spannableString);
        }
    }

    /**
     * isAppointByMe is true when the session doctor made the booking, isReceiverSide comes from
     * the intent, and initialized turns true on the first refreshButtons call.
     */
    boolean isAppointByMe;
    boolean isReceiverSide;
    boolean initialized;

    /**
     * Decides whether the bottom action bar is shown. It is called from refreshButtons and again
     * when the async end-button check returns, so it must wait until refreshButtons has set every
     * button state once.
     */
    private void updateCancelLayoutVisibility() {
        if (!initialized) {
            return;
        }
        // A pending payment by the session doctor always keeps the bar, even if other checks hid
        // the buttons inside it.
        if (isAppointByMe && canPay) {
            cancelButtonLayout.setVisibility(View.VISIBLE);
        } else if (cancelButton.getVisibility() == View.GONE
                && replySummaryButton.getVisibility() == View.GONE
                && acceptPatientButton.getVisibility() == View.GONE
                && payButton.getVisibility() == View.GONE
                && clinicCompleteButton.getVisibility() == View.GONE
                && clinicScheduleButton.getVisibility() == View.GONE
                && line.getVisibility() == View.GONE
                && clinicCancelButton.getVisibility() == View.GONE
                && agreeRefundButton.getVisibility() == View.GONE
                && topHintLayout.getVisibility() == View.GONE) {
            // The bar is hidden only when every button, the divider and the refund hint inside it
            // are gone. If even one is visible, it stays.
            cancelButtonLayout.setVisibility(View.GONE);

        } else {
            cancelButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasCancelReason;
    private boolean isApplyPerson;//申请人和接收人

    /**
     * Applies the flags computed in showRecord to the bottom buttons and sections. It must run
     * after updateApplyPerson, which sets appointDoctorId, and after showRecord stores endTime,
     * because the cloud-clinic-center branch reads both.
     */
    private void refreshButtons() {
        if (canCancel) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        // From here on, updateCancelLayoutVisibility is allowed to act, so a late reply from
        // updateCompleteVisibility can update the bar.
        initialized = true;
        //需要付款时也要更换颜色
        if (isAppointByMe && canPay) {
            payButton.setVisibility(View.VISIBLE);
            cancelButtonLayout.setVisibility(View.VISIBLE);
            // The cancel text uses the primary colour while a pay button sits beside it, and blue
            // when cancel stands alone.
            cancelButton.setTextColor(mActivity.getColorBase(R.color.ngr_textColorPrimary));
        } else {
            payButton.setVisibility(View.GONE);
            cancelButton.setTextColor(mActivity.getColorBase(R.color.textColorBlue));
        }
        // The cancel-reason block, its title and text show together only when the record carries a
        // cancel reason; the text itself is set at the end of showRecord.
        if (!hasCancelReason) {
            cancelLayout.setVisibility(View.GONE);
            cancelTitleView.setVisibility(View.GONE);
            cancelReasonText.setVisibility(View.GONE);
        } else {
            cancelTitleView.setVisibility(View.VISIBLE);
            cancelReasonText.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.VISIBLE);
        }

        // For Online and Appoint clinics, the visiting department and hospital rows give way to
        // the accepting doctor and profession rows. Nothing is changed back when the flag is
        // false.
        if (isApplyPerson) {
            doctorVisitDeptLayout.setVisibility(View.GONE);
            doctorVisitHospitalLayout.setVisibility(View.GONE);
            inDoctorLayout.setVisibility(View.VISIBLE);
            inProfessionLayout.setVisibility(View.VISIBLE);
        }

        if (canReplySummary) {

            replySummaryButton.setVisibility(View.VISIBLE);

        } else {
            replySummaryButton.setVisibility(View.GONE);

        }


        // The server decides whether the receiver may agree to a refund. The hint banner and the
        // button appear together so that the banner keeps the action bar visible.
        if (appointRecordResponse.showAgreeRefundButton) {
            topHintLayout.setVisibility(View.VISIBLE);
            agreeRefundButton.setVisibility(View.VISIBLE);
        } else {
            topHintLayout.setVisibility(View.GONE);
            agreeRefundButton.setVisibility(View.GONE);
        }

        //请求还在等待接收状态
        if (!canPay && virtual && appointRecordResponse.appointRecord.receiveStatus.intValue() == ReceiveStatus.WATING_RECEIVE.value() &&
                !appointRecordResponse.doctor.getDoctorId().equals(AppSession.doctor.getDoctorId())) {
            // Inside the outer check (not payable, virtual, still waiting to be received, and the
            // record's doctor is not the session doctor), accept is offered only for
            // APPOINT_SUCCESS or PAYED. Every other case hides it.
            if (appointRecordResponse.appointRecord.getAppointStatus() == AppointStatus.APPOINT_SUCCESS.ordinal() || appointRecordResponse
                    .appointRecord.getAppointStatus() == AppointStatus.PAYED.ordinal()) {
                acceptPatientButton.setVisibility(View.VISIBLE);
            } else {
                acceptPatientButton.setVisibility(View.GONE);
            }
        } else {

            acceptPatientButton.setVisibility(View.GONE);
        }
        // A cloud-clinic-center doctor gets schedule and cancel-consultation controls instead of
        // the plain cancel button.
        if (AppSession.doctor.cloudClinicCenter) {
            cancelButton.setVisibility(View.GONE);
            clinicScheduleButton.setVisibility(View.VISIBLE);
            //本人是申请人，并且还未结束 可以取消会诊预约
            Date date = DateUtils.parse(endTime);
            // endTime was stored by showRecord from recordInfo before this method runs.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The cancel control appears only when the session doctor is the applying doctor
            // recorded by updateApplyPerson, and DateUtils.isAfter does not report the current
            // time as after the end time. appointDoctorId stays 0 when the applicant is a patient.
            if (AppSession.doctor.doctorId.equals(appointDoctorId) && !DateUtils.isAfter(Calendar.getInstance(), calendar)) {
                line.setVisibility(View.VISIBLE);
                clinicCancelButton.setVisibility(View.VISIBLE);
            }

            // These status combinations hide all three center controls: appointStatus 2 with
            // clinicStatus 0, or clinicStatus 2, 3 or 9. This overrides the visibility set just
            // above.
            if ((appointRecordResponse.appointRecord.appointStatus == 2 && appointRecordResponse.appointRecord.clinicStatus == 0) || appointRecordResponse.appointRecord.clinicStatus == 2 || appointRecordResponse.appointRecord.clinicStatus == 3 || appointRecordResponse.appointRecord.clinicStatus == 9) {
                clinicScheduleButton.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                clinicCancelButton.setVisibility(View.GONE);
            }

            //待支付 不显示
            if (canPay) {
                clinicScheduleButton.setVisibility(View.GONE);
            }
            // Center doctors never see the accept-invitation button, whatever the earlier check
            // decided.
            acceptPatientButton.setVisibility(View.GONE);

            // A receiveStatus of 0 labels the button as arranging a visiting doctor, while 1 or -1
            // labels it as changing one. Any other value keeps the previous labels and is only
            // logged.
            if (appointRecordResponse.appointRecord.receiveStatus.intValue() == 0) {
                clinicScheduleButton.setText(getString(R.string.ngr_remoteclinic_arrange_doctor_visit));
                clinicCancelButton.setText(getString(R.string.ngr_remoteclinic_cancel_appoint));
            } else if (1 == appointRecordResponse.appointRecord.receiveStatus.intValue() || -1 == appointRecordResponse.appointRecord.receiveStatus.intValue()) {
                clinicScheduleButton.setText(getString(R.string.ngr_remoteclinic_change_of_doctor_visit));
                clinicCancelButton.setText(getString(R.string.ngr_remoteclinic_cancel_appoint));
            } else {
                LogUtils.e("error receiveStatus is " + appointRecordResponse.appointRecord.receiveStatus);
            }
        } else {
            clinicScheduleButton.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            clinicCancelButton.setVisibility(View.GONE);
        }

        // Done last, so the bar's visibility reflects every button decided above.
        updateCancelLayoutVisibility();
    }

    private int appointId;

    /**
     * Reloads each time the fragment starts, so returning from the cancel-reason, pay or summary
     * screens shows the new state.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadAppointDetail();
    }

    /**
     * Fetches the record for appointId as the session doctor, stores it, derives isAppointByMe,
     * canPay and virtual, and hands off to showRecord. Video events, refresh and payment events,
     * and several actions call it again.
     */
    private void loadAppointDetail() {
        //网络加载数据
        if (appointId <= 0) {
            return;
        }
        LoadingDialog.show(getActivity());
        // Unlike the other requests here, this one is not bound to the fragment lifecycle, so the
        // callback checks isContextEnable before it touches any view.
        HttpClient.getInstance().create(CloudClinicApi.class).getAppointRecordInfoDoctorSign(AppSession.doctor.doctorId.intValue(), appointId).compose(RxTransformers.applySchedulers())
                .subscribe(new ResponseObserver<AppointRecordResponse>() {
                    @Override
                    public void onNext(@NonNull AppointRecordResponse appointRecordResponse) {
                        LoadingDialog.dismiss();
                        // The response and patient are stored before the context check, so click
                        // handlers see the newest data even when the views are not updated.
                        AppointDetailFragment.this.appointRecordResponse = appointRecordResponse;
                        patient = AppointDetailFragment.this.appointRecordResponse.patinet;
                        if (!isContextEnable())
                            return;
                        //doctor字段可能为空
                        if (AppointDetailFragment.this.appointRecordResponse.doctor == null) {
                            return;
                        }
                        // Records from another channel only fill the patient, doctor, price and
                        // date rows and return early. canPay, canCancel and the buttons are not
                        // recomputed for them.
                        if (appointActivity.isOtherChannel) {
                            patientName.setText(AppointDetailFragment.this.appointRecordResponse.patinet.getPatientName());
                            if ("1".equals(AppointDetailFragment.this.appointRecordResponse.patinet.getPatientSex())) {
                                patientSexAndAge.setText(getString(R.string.ngr_remoteclinic_male) + " " + AppointDetailFragment
                                        .this.appointRecordResponse.patinet.getAge());
                            } else {
                                patientSexAndAge.setText(getString(R.string.ngr_remoteclinic_female) + " " + AppointDetailFragment
                                        .this.appointRecordResponse.patinet.getAge());
                            }
                            if (AppointDetailFragment.this.appointRecordResponse.patinet.getSignFlag()) {
                                signText.setVisibility(View.VISIBLE);
                            } else {
                                signText.setVisibility(View.GONE);
                            }
                            outDoctor.setText(AppointDetailFragment.this.appointRecordResponse.recordInfo.doctorIdText);
                            outHospital.setText(AppointDetailFragment.this.appointRecordResponse.recordInfo.organIdText);
                            outProfession.setText(AppointDetailFragment.this.appointRecordResponse.recordInfo.appointDepartName);
                            // Same price-plus-hint format as updateDetailInfo; only the hint after
                            // the price is coloured.
                            String price = "\u00a5" + NumberUtils.format(AppointDetailFragment.this.appointRecordResponse.recordInfo.clinicPrice);
                            String hint = "  (" + getResources().getString(R.string.ngr_remoteclinic_cloudclinic_payactivity_hint) + ")";
                            String priceHint = price + hint;
                            SpannableString spannableString = new SpannableString(priceHint);
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.gradientYellowStart));
                            spannableString.setSpan(colorSpan, price.length(), price.length() + hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            priceText.setText(spannableString);

                            String dateTimes = DateUtils.formatPeriod(AppointDetailFragment.this.appointRecordResponse.appointRecord.getStartTime(),
                                    AppointDetailFragment.this.appointRecordResponse.appointRecord.getEndTime());
                            dateText.setText(dateTimes);
                            return;
                        }
                        // Both ids are compared as strings, so a null id on either side becomes
                        // "null" and matches only another null.
                        isAppointByMe = String.valueOf(AppSession.doctor.getDoctorId()).equals(String.valueOf(AppointDetailFragment
                                .this.appointRecordResponse.appointRecord.getAppointUser()));


                        // Only Appoint-type clinics can be payable and show the patient
                        // description and phone rows. For example, an Appoint record in
                        // WAITING_PAY sets canPay true here, while any other type sets it false
                        // and hides both rows.
                        if (AppointDetailFragment.this.appointRecordResponse.appointRecord.getTelClinicFlag() == TelClinicFlag.Appoint.value()) {
                            if (AppointDetailFragment.this.appointRecordResponse.appointRecord.getAppointStatus() == AppointStatus.WAITING_PAY
                                    .ordinal()) {
                                canPay = true;
                            } else {
                                canPay = false;
                            }
                            patientDescLayout.setVisibility(View.VISIBLE);

                            patientPhoneLayout.setVisibility(View.VISIBLE);
                        } else {
                            canPay = false;

                            patientDescLayout.setVisibility(View.GONE);

                            patientPhoneLayout.setVisibility(View.GONE);
                        }
                        // The server flag can veto payment. For example, WAITING_PAY with
                        // canShowPayButton false leaves canPay false, so no pay button or
                        // pending-pay status text appears.
                        canPay = canPay && AppointDetailFragment.this.appointRecordResponse.canShowPayButton;
                        AppointDetailFragment.this.virtual = AppointDetailFragment.this.appointRecordResponse.appointRecord.ifVirtual !=
                                null ? AppointDetailFragment.this.appointRecordResponse.appointRecord.ifVirtual.booleanValue() : false;
                        showRecord(AppointDetailFragment.this.appointRecordResponse);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failed load hides any pay option; the views keep whatever the last
                        // successful load showed.
                        canPay = false;
                        LoadingDialog.dismiss();
                    }
                });
    }

    /**
     * Created afresh on every parseToMillis call; it is kept only as a field.
     */
    SimpleDateFormat dateFormat = null;

    /**
     * Parses an end time in "yyyy-MM-dd HH:mm" form to epoch milliseconds. A string that does not
     * match gives 0, so the offline cancel check comparing it with the current time fails and
     * cancel stays off.
     */
    private long parseToMillis(String dateTime) {
        try {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return dateFormat.parse(dateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 显示数据
     */
    private void showRecord(AppointRecordResponse response) {

        // An async load can finish after the fragment has detached, so the display work stops
        // there.
        if (!isContextEnable())
            return;
        // Only when someone else booked the appointment is the server asked whether to show the
        // complete button; that reply arrives later and updates the bar itself.
        if (!isAppointByMe) {
            updateCompleteVisibility();
        }
        // Online and Appoint clinics show the applicant section and the accepting-doctor rows.
        if (response.appointRecord.getTelClinicFlag() == TelClinicFlag.Online.value() || response.appointRecord.getTelClinicFlag() ==
                TelClinicFlag.Appoint.value()) {
            isApplyPerson = true;
        }

        // The doctor id is compared as a string with the session's doctorId string, so both must
        // use the same textual form for the reply button to appear.
        if (response.appointRecord.getClinicStatus() == ClinicStatus.END.ordinal() && response.appointRecord.getTelClinicFlag() ==
                TelClinicFlag.Appoint.value() && String.valueOf(response.doctor.getDoctorId()).equals(AppSession.doctorId) && response
                .appointRecord.summary == null) {
            canReplySummary = true;
        } else {
            canReplySummary = false;
        }

        // The status text is set first. The refund-and-expired branch below may then replace it,
        // so this order matters.
        setStatusText(response, statusText);
        Date date = DateUtils.parse(response.recordInfo.endTime);
        // Stored for refreshButtons, which parses it again for the center cancel check.
        endTime = response.recordInfo.endTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Branches are checked in order, and a canceled appointment never allows cancel. Appoint
        // clinics need the current time not to be after the end time; Offline clinics need a
        // parsed end time later than now. Both also require the sender side, the session doctor as
        // booker and a PAYED, WAITING_PAY or APPOINT_SUCCESS status.
        if (response.appointRecord.getAppointStatus() == AppointStatus.CANCELED.ordinal()) {
            canCancel = false;
        } else if (response.appointRecord.getTelClinicFlag() == TelClinicFlag.Appoint.value() && !isReceiverSide && isAppointByMe && (
                response.appointRecord.getAppointStatus() == AppointStatus.PAYED.ordinal() || response.appointRecord.getAppointStatus() ==
                        AppointStatus.WAITING_PAY.ordinal() || response.appointRecord.getAppointStatus() == AppointStatus.APPOINT_SUCCESS
                        .ordinal()) && !DateUtils.isAfter(Calendar.getInstance(), calendar)) {
            //点开是当前时间后面才允许取消
            //选择在预约成功 待支付 已支付情况下才可以取消
            canCancel = true;
        } else if (response.appointRecord.getTelClinicFlag() == TelClinicFlag.Offline.value() && !isReceiverSide && isAppointByMe && (
                response.appointRecord.getAppointStatus() == AppointStatus.PAYED.ordinal() || response.appointRecord.getAppointStatus() ==
                        AppointStatus.WAITING_PAY.ordinal() || response.appointRecord.getAppointStatus() == AppointStatus.APPOINT_SUCCESS
                        .ordinal()) && parseToMillis(response.recordInfo.endTime) > System.currentTimeMillis()) {
            //非预约类型：结束后不能取消
            canCancel = true;
        } else if (response.appointRecord.getTelClinicFlag() == TelClinicFlag.Appoint.value() && !isReceiverSide && isAppointByMe && response
                .appointRecord.getAppointStatus() == AppointStatus.REFUND.ordinal() && response.appointRecord.receiveStatus.intValue() == 2) {
            //已退款且过期时显示黄色的已过期状态
            canCancel = false;
            // The status line is replaced with the status prefix plus an expired label, coloured
            // from the fourth character to the end.
            String string = getString(R.string.ngr_remoteclinic_inquire_status) + "已过期";
            SpannableString spannableString = new SpannableString(string);
            ForegroundColorSpan foregroundColorSpan = new
                    ForegroundColorSpan(ContextCompat.getColor(AppBootstrap.getInstance().getAppContext(), R.color.textColorYellow));
            spannableString.setSpan(foregroundColorSpan, 3, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusText.setText(spannableString);

        } else {
            canCancel = false;
        }

        // A null or empty cancel reason hides the cancel-reason block in refreshButtons.
        if (StringUtils.isEmpty(response.appointRecord.getCancelResean())) {
            hasCancelReason = false;
        } else {
            hasCancelReason = true;
        }

        // Section updates run before refreshButtons, because updateApplyPerson sets
        // appointDoctorId, which the button logic reads.
        updatePatientInfo();
        updateDetailInfo();
        updateApplyPerson();
        updateSummary();

        refreshButtons();
        // An empty patient description is shown as a placeholder rather than leaving the row
        // blank.
        String patientDesc = appointRecordResponse.appointRecord.patientDesc;
        patientDesc = StringUtils.isEmpty(patientDesc) ? "无" : patientDesc;
        patientDescText.setText(patientDesc);
        cancelReasonText.setText(response.appointRecord.getCancelResean());
    }

    /**
     * Chooses the summary with the record's own summary first and the opposite side's as a
     * fallback. An empty result hides the dot, hint and text together.
     */
    private void updateSummary() {
        summary = appointRecordResponse.appointRecord.summary != null ? appointRecordResponse.appointRecord.summary : (appointRecordResponse
                .appointRecord.oppSummary != null ? appointRecordResponse.appointRecord.oppSummary : "");
        if (!"".equals(summary)) {
            summaryText.setText(summary);
        }
        if (!"".equals(summary)) {
            summaryDot.setVisibility(View.VISIBLE);
            summaryHint.setVisibility(View.VISIBLE);
            summaryText.setVisibility(View.VISIBLE);
        } else {
            summaryDot.setVisibility(View.GONE);
            summaryHint.setVisibility(View.GONE);
            summaryText.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the shared originator block. Applicant clinics show either the applying doctor or,
     * when appointUser carries an mpiId, the applying patient. Some receiver-side records instead
     * show the applying doctor under a different label, and all other records hide the block.
     */
    private void updateApplyPerson() {
        if (isApplyPerson) {
            originDoctorLayout.setVisibility(View.VISIBLE);
            TextView doctorType = (TextView) findViewById(R.id.tv_doctor_type);
            doctorType.setText(getString(R.string.ngr_remoteclinic_apply_person));
            ImageView photo = (ImageView) findViewById(R.id.photo);
            TextView doctorName = (TextView) findViewById(R.id.doctor_name);
            TextView title = (TextView) findViewById(R.id.title);
            TextView dep = (TextView) findViewById(R.id.dep);
            TextView hospital = (TextView) findViewById(R.id.hospital);
            // An empty mpiId means the applicant is a doctor: their avatar, name, title, hospital
            // and department are shown, and their id is kept for the cancel check in
            // refreshButtons.
            if (StringUtils.isEmpty(appointRecordResponse.appointUser.getMpiId())) {
                //是医生
                Doctor doctor = new Doctor();
                doctor.photo = appointRecordResponse.appointUser.getPhoto();
                doctor.gender = appointRecordResponse.appointUser.getGender();
                DoctorUiHelper.loadDoctorAvatar(doctor, photo);
                doctorName.setText(appointRecordResponse.appointUser.getName());
                appointDoctorId = appointRecordResponse.appointUser.getDoctorId();
                title.setText(appointRecordResponse.appointUser.getProTitleText());
                hospital.setText(appointRecordResponse.appointUser.getOrganText());
                dep.setText(appointRecordResponse.appointUser.organProfessionText);
            } else {
                // A patient applicant gets only a name, an avatar and a fixed department line. The
                // photo is turned into a string, so a null photo becomes "null".
                String patientName = appointRecordResponse.appointUser.getPatientName();
                Patient patient = new Patient();
                patient.setPatientName(patientName);
                patient.setPhoto(String.valueOf(appointRecordResponse.appointUser.getPhoto()));
                PatientAvatarLoader.loadPatientAvatar(getActivity(), patient, photo);
                doctorName.setText(patientName);
                dep.setText(getString(R.string.ngr_remoteclinic_apply_by_patient));
            }
        } else if (isReceiverSide && !isAppointByMe && !isDoctorAppointUser(appointRecordResponse) && (appointRecordResponse.appointRecord
                .getSourceType() == 1 || appointRecordResponse.appointRecord.getSourceType() == 3)) {
            // Reached only on the receiving side when someone else booked, the booking user id is
            // shorter than 32 characters (see isDoctorAppointUser), and the source type is 1 or 3.
            originDoctorLayout.setVisibility(View.VISIBLE);
            TextView doctorType = (TextView) findViewById(R.id.tv_doctor_type);
            doctorType.setText(getString(R.string.ngr_remoteclinic_applydoctor));

            ImageView photo = (ImageView) findViewById(R.id.photo);
            TextView doctorName = (TextView) findViewById(R.id.doctor_name);
            TextView title = (TextView) findViewById(R.id.title);
            TextView dep = (TextView) findViewById(R.id.dep);
            TextView hospital = (TextView) findViewById(R.id.hospital);

            Doctor doctor = new Doctor();
            doctor.photo = appointRecordResponse.appointUser.getPhoto();
            doctor.gender = appointRecordResponse.appointUser.getGender();
            DoctorUiHelper.loadDoctorAvatar(doctor, photo);
            doctorName.setText(appointRecordResponse.appointUser.getName());
            title.setText(appointRecordResponse.appointUser.getProTitleText());
            hospital.setText(appointRecordResponse.appointUser.getOrganText());
            dep.setText(appointRecordResponse.appointUser.organProfessionText);
        } else {
            originDoctorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True for a non-empty appointUser of at least 32 characters, and false for null, empty or
     * shorter values. For example, a 10-character id gives false, which lets the receiver-side
     * branch of updateApplyPerson show the applicant.
     */
    private boolean isDoctorAppointUser(AppointRecordResponse appointRecordResponse) {
        String appointUser = appointRecordResponse.appointRecord.getAppointUser();
        return !TextUtils.isEmpty(appointUser) && appointUser.length() >= 32;
    }

    /**
     * Routes each clickable id registered in onActivityCreated. Every branch reads
     * appointRecordResponse, so taps made before the first load completes would find it null.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.layout_patient_detail) {
            onPatientDetailClick();
        } else if (vId == R.id.mTvCancel) {
            if ((appointRecordResponse.appointRecord.getTelClinicFlag() == TelClinicFlag.Appoint.value())) {//预约才弹框

                cancleButtonClick();
            } else {
                openCancelReason();
            }
        } else if (vId == R.id.tv_pay) {//确认支付
            // Asks the server whether payment is still allowed, stores the answer in canPay, and
            // opens the channel picker. The loading dialog stays up until showPayChannels gets its
            // reply.
            LoadingDialog.show(getActivity());
            CanPayCloudClinicRequest conRequest = new CanPayCloudClinicRequest();
            conRequest.telClinicId = appointRecordResponse.appointRecord.getTelClinicId();
            RequestHelper.request(conRequest, new RequestHelper.StringCallback() {
                @Override
                public void onResult(String result) {
                    // Any result other than the text "true", ignoring case, becomes false. The
                    // channel picker still opens either way.
                    canPay = Boolean.parseBoolean(result);
                    showPayChannels();
                }

            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int errorCode, String errorMsg) {
                    LoadingDialog.dismiss();
                    // On failure the server message is shown, and confirming it reloads the detail
                    // so the page matches the server's state.
                    CustomDialog.showConfirm(getActivity(), errorMsg, new ConfirmListener() {
                        @Override
                        public void confirminterface() {
                            loadAppointDetail();
                        }
                    });

                }
            });

        } else if (vId == R.id.tv_reply_summary) {//回复会诊小结
            // The reply screen needs only the clinic id; on return, onStart reloads.
            ReplySummaryActivity.start(getActivity(), appointRecordResponse.appointRecord.getTelClinicId());

        } else if (vId == R.id.tv_vitrual_accept_patient) {//受邀
            chooseAddressAndAccept();
        } else if (vId == R.id.tv_clinic_complete) {
            showCompleteDialog();
        } else if (vId == R.id.tv_clinic_schedule) {
            changeDoctorVisit();
        } else if (vId == R.id.tv_contact_patient) {
            showCallPatientDialog();
        } else if (vId == R.id.tv_clinic_cancel) {
            if ((appointRecordResponse.appointRecord.getTelClinicFlag() == TelClinicFlag.Appoint.value())) {//预约才弹框
                cancleButtonClick();
            } else {
                openCancelReason();
            }
        } else if (vId == R.id.tv_agree_refund) {
            showRefundDialog();
        } else if (vId == R.id.tv_more) {
            PatientAvatarLoader.startPatientInfo(getActivity(), appointRecordResponse.patinet.getMpiId());
        }
    }

    /**
     * Other-channel records only show an explanatory dialog. Records opened from the
     * add-appointment flow do nothing, and otherwise the patient's info page opens once a patient
     * has loaded.
     */
    private void onPatientDetailClick() {
        if (appointActivity.isOtherChannel) {
            CustomDialog.showConfirm(getActivity(), "暂不支持查看其他渠道预约的患者信息", new ConfirmListener() {
                @Override
                public void confirminterface() {

                }
            });
            return;
        }
        if (!appointActivity.isFromAddAppoint) {
            if (patient == null) {
                return;
            }
            PatientAvatarLoader.startPatientInfo(getActivity(), patient.getMpiId(), false);
        }

    }

    /**
     * Chooses the accepting-doctor label. For example, in a virtual clinic accepted by a doctor
     * other than the virtual one, it reads "organ  virtual doctor(accepting doctor)". If it is not
     * yet received, it shows just the organ and virtual doctor, and otherwise the record's plain
     * accepting-doctor text.
     */
    private void updateAcceptDoctor() {
        if (virtual && appointRecordResponse.acceptsDoctor != null && !appointRecordResponse.acceptsDoctor.doctorId.equals
                (appointRecordResponse.appointRecord.virtualDoctor)) {
            inDoctorName.setText(appointRecordResponse.appointRecord.virtualOrganText + "  " + appointRecordResponse.appointRecord
                    .virtualDoctorText + "(" + appointRecordResponse.acceptsDoctor.getName() + ")");
        } else if (virtual && appointRecordResponse.appointRecord.receiveStatus.intValue() != ReceiveStatus.RECEIVED.value()) {//还没受邀成功
            inDoctorName.setText(appointRecordResponse.appointRecord.virtualOrganText + "  " + appointRecordResponse.appointRecord
                    .virtualDoctorText);
        } else {
            inDoctorName.setText(appointRecordResponse.recordInfo.acceptsDoctorText);
        }
    }

    /**
     * 预约订单设置状态
     *
     * @param response
     * @param statusText
     */
    private void setStatusText(AppointRecordResponse response, TextView statusText) {
        // The parsed appointment date is not used below. The branches are checked in order, and
        // each sets a spannable status line on statusText.
        Date appointDate = DateUtils.parse(response.appointRecord.getAppointDate());
        // A payable order gets a fixed pending-payment notice, entirely yellow and at the
        // textsize_26 size. That size is applied again to characters 4 to 7, which leaves their
        // look unchanged.
        if (canPay) {
            String text = "待支付 就诊日期过后订单自动取消";
            SpannableString spannableString = new SpannableString(text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(AppBootstrap.getInstance().getAppContext(),
                    R.color.textColorYellow));
            spannableString.setSpan(colorSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置字体大小
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(AppBootstrap.getInstance().getAppContext().getResources()
                    .getDimensionPixelSize(R.dimen
                            .textsize_26));
            spannableString.setSpan(absoluteSizeSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            absoluteSizeSpan = new AbsoluteSizeSpan(AppBootstrap.getResources2().getDimensionPixelSize(R.dimen.textsize_26));
            spannableString.setSpan(absoluteSizeSpan, 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusText.setText(spannableString);
        } else if (virtual && (appointRecordResponse.appointRecord.getAppointStatus() == AppointStatus.APPOINT_SUCCESS.ordinal()
                || appointRecordResponse.appointRecord.getAppointStatus() == AppointStatus.PAYED.ordinal())) {//创建会诊成功显示受邀状态
            // A virtual clinic that is booked or paid shows its invitation status text after the
            // status prefix; colour starts at the fourth character, so the first three keep the
            // default colour.
            String string = response.appointRecord.receiveStatusText;
            string = getString(R.string.ngr_remoteclinic_inquire_status) + string;
            SpannableString spannableString = new SpannableString(string);
            ForegroundColorSpan foregroundColorSpan = new
                    ForegroundColorSpan(ContextCompat.getColor(AppBootstrap.getInstance().getAppContext(), R.color.textColorYellow));
            spannableString.setSpan(foregroundColorSpan, 3, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusText.setText(spannableString);
        } else if (virtual && appointRecordResponse.appointRecord.getAppointStatus() == AppointStatus.CANCELED.ordinal() &&
                appointRecordResponse.appointRecord.receiveStatus == ReceiveStatus.EXPIRED.value()) {//过期
            // A virtual clinic that is canceled and whose receive status is expired shows the
            // expired label instead of the status text. This branch must come before the general
            // canceled-virtual branch, which would otherwise match first.
            String string = getString(R.string.ngr_remoteclinic_inquire_status);
            string += "已过期";
            SpannableString spannableString = new SpannableString(string);
            ForegroundColorSpan foregroundColorSpan =
                    new ForegroundColorSpan(ContextCompat.getColor(AppBootstrap.getInstance().getAppContext(), R.color
                            .textColorYellow));
            spannableString.setSpan(foregroundColorSpan, 3, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusText.setText(spannableString);
        } else if (virtual && appointRecordResponse.appointRecord.getAppointStatus() == AppointStatus.CANCELED.ordinal()) {
            String string = response.appointRecord.getAppointStatusText();
            string = getString(R.string.ngr_remoteclinic_inquire_status) + string;
            SpannableString spannableString = new SpannableString(string);
            ForegroundColorSpan foregroundColorSpan = new
                    ForegroundColorSpan(ContextCompat.getColor(AppBootstrap.getInstance().getAppContext(), R.color.textColorYellow));
            spannableString.setSpan(foregroundColorSpan, 3, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusText.setText(spannableString);
        } else {
            // All remaining cases show the server's appointment status text after the prefix,
            // using the same colour range from the fourth character.
            String string = response.appointRecord.getAppointStatusText();
            string = getString(R.string.ngr_remoteclinic_inquire_status) + string;
            SpannableString spannableString = new SpannableString(string);
            ForegroundColorSpan foregroundColorSpan = new
                    ForegroundColorSpan(ContextCompat.getColor(AppBootstrap.getInstance().getAppContext(), R.color.textColorYellow));
            spannableString.setSpan(foregroundColorSpan, 3, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusText.setText(spannableString);
        }
    }

    /**
     * 取消订单点击
     */
    public void cancleButtonClick() {

        // Confirmation before cancelling an Appoint clinic: the negative button continues to the
        // cancel-reason screen, and the positive button only closes the dialog.
        new AlertDialogBuilder(getActivity()).setMessage(AppBootstrap.getInstance().getAppContext().getResources().getString(R.string
                .ngr_remoteclinic_clinic_cancle_message)).setNegativeButton(AppBootstrap.getInstance().getAppContext().getResources().getString(R
                .string.ngr_remoteclinic_clinic_cancle_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openCancelReason();
            }
        }).setPositiveButton(AppBootstrap.getInstance().getAppContext().getResources().getString(R.string.ngr_remoteclinic_clinic_cancle_nocancle), new
                DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /*
    *打开取消订单界面
    */
    private void openCancelReason() {

        // The reason screen gets the appointment id and a clinic flag. It is Appoint for Appoint
        // clinics and for patient-made bookings, whose appointUser has an mpiId, and Offline for
        // everything else.
        if (appointRecordResponse.appointRecord.getTelClinicFlag() == TelClinicFlag.Appoint.value() || !StringUtils.isEmpty
                (appointRecordResponse.appointUser.getMpiId())) {
            ARouter.getInstance().build("/remoteclinic/cancelreason").withInt("KEY_DATA_INTEGER", appointId).withInt
                    ("telClinicFlag", TelClinicFlag.Appoint.value()).navigation(getContext());
        } else {
            ARouter.getInstance().build("/remoteclinic/cancelreason").withInt("KEY_DATA_INTEGER", appointId).withInt
                    ("telClinicFlag", TelClinicFlag.Offline.value()).navigation(getContext());
        }
    }


    /**
     * Posted by accept, refund and change-doctor actions here and by other screens. Every event
     * reloads this detail on the main thread.
     */
    public void onEventMainThread(RefreshAppointListEvent event) {
        loadAppointDetail();
    }

    /**
     * 调整父容器高度(两行显示)
     *
     * @param target
     */
    private void adjustParentHeight(final TextView target) {
        // Lets the price row grow once the price text wraps. The target is remembered so repeated
        // reloads do not add another listener for the same view.
        if (heightAdjustedTarget == target) {
            return;
        }
        heightAdjustedTarget = target;
        // The listener stays attached and runs on every layout pass; this is harmless because it
        // only sets the same height again.
        target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Single-line text leaves the parent's fixed height alone; two or more lines
                // switch it to WRAP_CONTENT.
                if (target.getLineCount() < 2) {
                    return;
                }
                // The cast assumes the target sits directly in a LinearLayout; any other parent
                // throws ClassCastException.
                LinearLayout linearLayout = (LinearLayout) target.getParent();
                ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                linearLayout.setLayoutParams(params);
            }
        });
    }

    /**
     * Pay channel popup from the last showPayChannels call, kept so a successful-payment event can
     * dismiss it.
     */
    private PayChannelPopup payDialog;
    private TextView heightAdjustedTarget;
    /**
     * Set only when updateApplyPerson finds a doctor applicant; 0 otherwise, which never matches a
     * session doctor id in refreshButtons.
     */
    private int appointDoctorId;
    private String patientCondition;
    private Patient patient;

    private void chooseAddressAndAccept() {
        // Accepting an invitation takes three steps: fetch the session doctor's employment
        // addresses, make sure at least one has an appointment department code, and ask whether
        // the doctor already has appointments that clash. Only then is acceptClinic called. The
        // loading dialog shown here is dismissed by whichever step ends the flow.
        final FindEmploymentListByOther request = new FindEmploymentListByOther();
        request.doctorId = AppSession.doctor.doctorId;
        request.oganId = AppSession.doctor.organ;
        LoadingDialog.show(getActivity());
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                ArrayList<EmploymentAddressList> responses = (ArrayList<EmploymentAddressList>) result;
                boolean hasAppointDepartCode = false;
                EmploymentAddressList.AddressListEntity addressListEntity = null;
                // The first address with a non-empty department code is taken, scanning
                // employments in order, and both loops stop there.
                for (EmploymentAddressList employmentList : responses) {//接收地点只显示可用的接收地点
                    for (EmploymentAddressList.AddressListEntity addressList : employmentList.getAddressList()) {
                        if (addressList != null && !StringUtils.isEmpty(addressList.getAppointDepartCode())) {
                            hasAppointDepartCode = true;
                            addressListEntity = addressList;
                            break;
                        }
                    }
                    if (hasAppointDepartCode) {
                        break;
                    }
                }

                // Without any usable address, the user is told to set one up and nothing is sent.
                if (!hasAppointDepartCode) {
                    ToastHolder.ToastUtil.show("就诊地点为空，请前往设置中心设置");
                    LoadingDialog.dismiss();
                    return;
                }
                final EmploymentAddressList.AddressListEntity address = addressListEntity;
                // A true reply means no conflict, so acceptance goes ahead. A false reply asks the
                // doctor to confirm before accepting anyway.
                HttpClient.getInstance().create(CloudClinicApi.class).hasAppointsForMe(appointRecordResponse.appointRecord.getTelClinicId(), AppSession.doctor
                        .doctorId.intValue()).compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean status) {
                        LoadingDialog.dismiss();
                        if (status) {
                            acceptClinic(address);
                        } else {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
                            alertDialogBuilder.setMessage(getString(R.string.ngr_remoteclinic_receive_conflict_hint));
                            alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialogBuilder.setPositiveButton(getString(R.string.ngr_remoteclinic_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    acceptClinic(address);
                                }
                            });
                            alertDialogBuilder.create().show();
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable responeThrowable = (ExceptionHandle.ResponeThrowable) e;
                            // Error code 609 shows its server message in a one-button dialog;
                            // every other error is shown as a toast.
                            if (609 == responeThrowable.code) {
                                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
                                alertDialogBuilder.setMessage(e.getMessage());
                                alertDialogBuilder.setNeutralButton(getString(R.string.ngr_remoteclinic_confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                                alertDialogBuilder.create().show();
                                return;
                            }
                        }
                        ToastHolder.ToastUtil.show(e.getMessage());
                    }

                });

            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Only status 2 is handled: it closes the pay popup if one is open, reloads this detail, and
     * tells other screens to refresh. All other statuses are ignored.
     */
    public void onEventMainThread(PayStatusEvent event) {
        switch (event.status) {
            case 2:
                if (payDialog != null) {
                    payDialog.dismiss();
                }
                loadAppointDetail();
                EventBus.getDefault().post(new InformRefreshEvent());
                break;
        }
    }

    private void acceptClinic(EmploymentAddressList.AddressListEntity address) {
        // Builds the accept request from the session doctor and the chosen address's price, source
        // level and department. Success posts RefreshAppointListEvent, which also reloads this
        // page through its own handler.
        VirtualAccept conditon = new VirtualAccept();
        conditon.doctorId = Integer.parseInt(AppSession.doctorId);
        conditon.telClinicId = appointRecordResponse.appointRecord.getTelClinicId();
        conditon.organId = AppSession.doctor.getOrgan();
        conditon.clinicPrice = address.getPrice();
        conditon.sourceLevel = address.getSourceLevel();
        conditon.appointDepartId = address.getAppointDepartCode();
        conditon.appointDepartName = address.getAppointDepartName();
        HttpClient.getInstance().create(CloudClinicApi.class).receiveVirtualCloud(conditon).compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY))).subscribe
                (new ResponseObserver<String>() {


                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        String msg = e.getMessage();
                        if (!StringUtils.isEmpty(msg)) {
                            // A server message containing "you can" is replaced by a localized
                            // message saying a doctor cannot accept a clinic aimed at themselves;
                            // other messages are shown as they are, and empty ones not at all.
                            if (msg.contains("you can")) {
                                msg = "不能接收目标医生为本人的云门诊申请";
                                ToastHolder.ToastUtil.show(msg);
                            } else {
                                ToastHolder.ToastUtil.show(msg);
                            }
                        }
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(String expired) {
                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new RefreshAppointListEvent());
                        ToastHolder.ToastUtil.show("接收云门诊成功");
                    }
                });
    }

    /**
     * 显示支付对话框
     */
    private void showPayChannels() {

        // Loads the payment methods of the record's organization and shows them in a popup. An
        // empty or null list still opens the popup, just with no methods.
        HttpClient.getInstance().create(CloudClinicApi.class).getPayChannels(appointRecordResponse.appointRecord.getOrganId())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new ResponseObserver<ArrayList<PayChannelResponse>>() {
            @Override
            public void onNext(@NonNull ArrayList<PayChannelResponse> payChannelResponses) {
                LoadingDialog.dismiss();
                ArrayList<String> payChannels = new ArrayList<>();
                if (CollectionUtils.isNotEmpty(payChannelResponses)) {
                    for (PayChannelResponse payChannelResponse : payChannelResponses) {
                        payChannels.add(payChannelResponse.payWay);
                    }
                }
                payDialog = new PayChannelPopup(getActivity(), payChannels, false);
                // Choosing a method opens the QR-code payment page with the clinic id, appointment
                // id, method, formatted price and patient. Completion then comes back as a
                // PayStatusEvent.
                payDialog.setOnPayClickListener(new PayChannelPopup.OnPayClickListener() {
                    @Override
                    public void onClick(View v, String payway) {
                        //调生成二维码页面
                        ARouter.getInstance().build("/lib/payQrcode").withString("telClinicId", appointRecordResponse.appointRecord.getTelClinicId()).withSerializable
                                ("appointId", appointRecordResponse.appointRecord.getId()).withString("payway", payway).withString("price", NumberUtils
                                .format(appointRecordResponse.recordInfo.clinicPrice)).withSerializable("patient", appointRecordResponse.patinet).navigation();
                    }
                });
                // When the popup's countdown runs out, the detail is reloaded so the status
                // reflects whatever the server now holds.
                payDialog.setOnFinishListener(new PayChannelPopup.OnCountdownFinishListener() {
                    @Override
                    public void onCountdownFinish() {
                        loadAppointDetail();
                    }
                });
                payDialog.setPayButtonText(getString(R.string.ngr_remoteclinic_cloudclinic_pay_rightnow));
                payDialog.show();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                LoadingDialog.dismiss();
                if (e instanceof ExceptionHandle.ResponeThrowable) {
                    ExceptionHandle.ResponeThrowable throwable = (ExceptionHandle.ResponeThrowable) e;
                    // A server error shows its message, or an empty toast when it has none; any
                    // other failure shows a generic failure text.
                    ToastHolder.ToastUtil.show(StringUtils.isEmpty(throwable.getMessage()) ? "" : throwable.getMessage(), Config.mediumDelay);
                } else {
                    ToastHolder.ToastUtil.show(getText(R.string.ngr_remoteclinic_operation_failed), Config.mediumDelay);
                }
            }
        });

    }

    /**
     * 展示完成就诊提示框
     */
    private void showCompleteDialog() {
        // After confirmation, the clinic status check starts and the reply-summary screen opens at
        // once, without waiting for that check to finish.
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
        alertDialogBuilder.setMessage(getResources().getString(R.string.ngr_remoteclinic_alert_msg_complete_clinic));
        alertDialogBuilder.setNegativeButton(Html.fromHtml("<font color='#7C7C7C'>取消</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(Html.fromHtml("<font color='#26ABFE'>完成就诊</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkClinicStatus();
                dialog.dismiss();
                //跳转到回复小结页面
                ReplySummaryActivity.start(getActivity(), appointRecordResponse.appointRecord.getTelClinicId());
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * 云门诊完成
     */
    private void completeClinic() {
        // Sends the complete-clinic command over the video chat session, addressed to the
        // accepting doctor by login id and doctor id, carrying only the clinic id. It assumes
        // acceptsDoctor is present.
        EndPoint point = new EndPoint(appointRecordResponse.acceptsDoctor.loginId, "" + appointRecordResponse.acceptsDoctor.getDoctorId());
        CompleteClinicBean.Param param = new CompleteClinicBean.Param();
        param.telClinicId = appointRecordResponse.appointRecord.getTelClinicId();
        VideoChatManager.getInstance().session.completeClinic(point, param);
    }

    /**
     * 隐藏/显示完成按钮
     */
    private void updateCompleteVisibility() {
        // Asks the server whether this appointment should show the complete button and applies the
        // answer to the button and the bar. On error the button keeps its previous visibility.
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(CloudClinicApi.class).showEndButton(appointId).compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean showEnd) {
                        LoadingDialog.dismiss();
                        if (showEnd) {
                            clinicCompleteButton.setVisibility(View.VISIBLE);
                        } else {
                            clinicCompleteButton.setVisibility(View.GONE);
                        }
                        updateCancelLayoutVisibility();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                    }
                });
    }

    /**
     * 确认完成就诊时检查云门诊状态
     */
    private void checkClinicStatus() {
        // Before completing, the queue status is fetched again. A status of 0 means the clinic
        // changed meanwhile, so the user is told and the page reloads. Any other value, including
        // null, goes on to completeClinic.
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(CloudClinicApi.class).getQueueStatus(appointRecordResponse.appointRecord.getTelClinicId()).compose(RxTransformers
                .bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new ResponseObserver<Integer>() {
            @Override
            public void onNext(@NonNull Integer status) {
                LoadingDialog.dismiss();
                if (status != null && status.intValue() == 0) {
                    ToastHolder.ToastUtil.show(R.string.ngr_remoteclinic_appoint_status_changed);
                    loadAppointDetail();
                } else {
                    completeClinic();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * 选择医生改约
     */
    private void changeDoctorVisit() {
        // Type 1 is sent when the clinic has not been received (receiveStatus 0) and type 2
        // otherwise. The same type is passed on to the doctor-choosing screen.
        final int i;
        if (appointRecordResponse.appointRecord.receiveStatus.intValue() == 0) {
            i = 1;
        } else {
            i = 2;
        }
        LoadingDialog.show(getActivity());
        // The server check must pass before the doctor-choosing screen opens with the clinic id,
        // type and clinic id string.
        HttpClient.getInstance().create(CloudClinicApi.class).cloudClinicCenterJudge(appointRecordResponse.appointRecord.getId(), AppSession.doctor
                .doctorId.intValue(), i).compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new ResponseObserver<String>() {
            @Override
            public void onNext(String id) {
                LoadingDialog.dismiss();
                ARouter.getInstance().build("/remote/receiveDoctor").withSerializable("clinicId", appointRecordResponse.appointRecord.getId()).withInt
                        ("type", i).withString("telClinicId", appointRecordResponse.appointRecord.getTelClinicId()).navigation();
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
                // Codes 1000001 and 1000002 also tell list screens to refresh. Because this
                // fragment handles that event too, it may reload twice, after also reloading
                // directly below.
                if (e instanceof ExceptionHandle.ResponeThrowable) {
                    ExceptionHandle.ResponeThrowable responeThrowable = (ExceptionHandle.ResponeThrowable) e;
                    if (1000001 == responeThrowable.code) {
                        EventBus.getDefault().post(new RefreshAppointListEvent());
                    } else if (1000002 == responeThrowable.code) {
                        EventBus.getDefault().post(new RefreshAppointListEvent());
                    }
                }
                loadAppointDetail();
                ToastHolder.ToastUtil.show(e.getMessage());
            }
        });
    }


    /**
     * 展示呼叫患者
     */
    private void showCallPatientDialog() {
        // Explains that the patient will be called through a masked number, and places the call
        // only after confirmation.
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
        alertDialogBuilder.setTitle("呼叫患者");
        alertDialogBuilder.setMessage("为保证医患隐私。系统将以保密形式呼叫患者，确认继续呼叫。");
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callPatient();
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * 呼叫患者
     */
    private void callPatient() {
        LoadingDialog.showWithMessage(getActivity(), "正在呼叫，请稍后...", false, false);
        // Requests a call-back to the patient on behalf of the session doctor for this
        // appointment. Success and failure are both reported only as short toasts.
        HttpClient.getInstance().create(ConsultRpcApi.class).callBackPatient(AppSession.doctor.doctorId.intValue(), appointRecordResponse.patinet
                .getMpiId(), 2, appointId).compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new ResponseObserver<String>() {
            @Override
            public void onNext(String id) {
                LoadingDialog.dismiss();
                ToastHolder.ToastUtil.show("已呼通,请注意接听", Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
                ToastHolder.ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 更新患者信息显示
     */
    private void updatePatientInfo() {
        // Fills name, sex with age, and the signed badge. The age comes from the birthday parsed
        // as "yyyy-MM-dd", and any sex other than "1" is shown as female.
        patientName.setText(appointRecordResponse.patinet == null ? "" : appointRecordResponse.patinet.getPatientName());
        Date birth = DateUtils.parse(appointRecordResponse.patinet.getBirthday(), "yyyy-MM-dd");
        if ("1".equals(appointRecordResponse.patinet.getPatientSex())) {
            patientSexAndAge.setText(getString(R.string.ngr_remoteclinic_male) + " " + DateUtils.calculateAge(birth));
        } else {
            patientSexAndAge.setText(getString(R.string.ngr_remoteclinic_female) + " " + DateUtils.calculateAge(birth));
        }
        if (appointRecordResponse.patinet.getSignFlag()) {
            signText.setVisibility(View.VISIBLE);
        } else {
            signText.setVisibility(View.GONE);
        }
    }

    private String endTime;

    /**
     * 更新订单详细信息显示
     */
    private void updateDetailInfo() {
        // Fills the visiting doctor, hospital, time period, department and price rows, then the
        // accepting doctor and organ. It finishes with the refund hint, which reuses the same
        // formatted period.
        outDoctor.setText(appointRecordResponse.doctor.getName());
        outHospital.setText(appointRecordResponse.doctor.getOrganText());
        String dateTimes = DateUtils.formatPeriod(appointRecordResponse.appointRecord.getStartTime(), appointRecordResponse.appointRecord
                .getEndTime());
        dateText.setText(dateTimes);
        outProfession.setText(appointRecordResponse.recordInfo.appointDepartName);
        // Only the hint after the price is coloured. For example, with a formatted price of "¥100"
        // (4 characters), the span runs from index 4 to 4 plus the hint length.
        String price = "\u00a5" + NumberUtils.format(appointRecordResponse.recordInfo.clinicPrice);
        String hint = "  (" + getResources().getString(R.string.ngr_remoteclinic_cloudclinic_payactivity_hint) + ")";
        String priceHint = price + hint;
        SpannableString spannableString = new SpannableString(priceHint);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.gradientYellowStart));
        spannableString.setSpan(colorSpan, price.length(), price.length() + hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(spannableString);
        // Called on every load; the target check inside adds the layout listener only once.
        adjustParentHeight(priceText);

        updateAcceptDoctor();
        inProfession.setText(appointRecordResponse.recordInfo.acceptsOrganText);
        String refundHint = getResources().getString(R.string.ngr_remoteclinic_refund_hint);
        // The refund hint resource is a format string that receives the period text, for example
        // the formatted start-to-end range from DateUtils.formatPeriod.
        refundHintText.setText(String.format(refundHint, dateTimes));
    }

    /**
     * 同意退款
     */
    private void showRefundDialog() {
        // Warns that the fee will go back to the payer's account, and sends the refund only after
        // confirmation.
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
        alertDialogBuilder.setTitle(R.string.warning);
        alertDialogBuilder.setMessage("同意退款后，门诊费用会原路返还到支付帐户。");
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.ngr_remoteclinic_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                refundClinic();
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * 云门诊退款
     */
    private void refundClinic() {
        // Sends the receiving doctor's refund consent for this appointment. Success posts
        // RefreshAppointListEvent, which reloads this page along with the lists.
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(CloudClinicApi.class).receiverDocAgreeRefund(appointId, AppSession.doctor.getDoctorId().intValue()).compose
                (RxTransformers
                .bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new ResponseObserver<ResponseWraper<Boolean>>() {
            @Override
            public void onNext(@NonNull ResponseWraper<Boolean> extResponseWraper) {
                LoadingDialog.dismiss();
                EventBus.getDefault().post(new RefreshAppointListEvent());
            }

            @Override
            public void onError(@NonNull Throwable e) {
                LoadingDialog.dismiss();
                if (e instanceof ExceptionHandle.ResponeThrowable) {
                    ExceptionHandle.ResponeThrowable responeThrowable = (ExceptionHandle.ResponeThrowable) e;
                    // Code 609 gets a fixed time-conflict dialog; any other error is shown as a
                    // toast with its message.
                    if (609 == responeThrowable.code) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
                        alertDialogBuilder.setMessage(getString(R.string.ngr_remoteclinic_apply_time_conflict_hint));
                        alertDialogBuilder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                        alertDialogBuilder.create().show();
                        return;
                    }
                }
                ToastHolder.ToastUtil.show(e.getMessage());

            }
        });
    }

    /**
     * Returns no view; the content comes from getLayoutResource, and initViews looks the views up
     * from onActivityCreated.
     */
    @Override
    public View getLayout() {
        return null;
    }

    /**
     * Left empty because all view setup happens in initViews.
     */
    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

}
