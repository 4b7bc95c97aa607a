/*
 * Renders the body of a paid consultation detail screen: patient, requesting and joined doctors,
 * plan or demand rows, status reasons and an image grid, and lets the user change the planned time
 * and attach record images. A host calls setPayDetail, which runs bindData to fill the rows and
 * decide whether the logged-in doctor is the requester, then bindStatusLayout to show cancel,
 * reject or refund-failure reasons. setEmrData then fills the image grid, and for the requester in
 * some statuses it adds a leading add-image tile. Time edits flow from a wheel picker, or a date
 * dialog followed by a time dialog, into updateExpectTime. Picked images arrive as EventBus
 * events, are uploaded, saved against the consultation and followed by an InformRefreshEvent.
 */
package com.syteza.ngaridoctor.consultation.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.photo.PhotoMultiSelectActivity;
import com.android.sys.component.picker.CustomTimePickerDialog;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.MoneyUtils;
import com.android.sys.utils.StringUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.ConsultationAdviceActivity;
import com.syteza.ngaridoctor.consultation.ConsultationBodyFragment;
import com.syteza.ngaridoctor.consultation.ConsultationCalendarFragment;
import com.syteza.ngaridoctor.consultation.ConsultationDeleteDoctorActivity;
import com.syteza.ngaridoctor.consultation.data.OtherDocGridAdapter;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.http.UploadUtil;
import com.syteza.ngaridoctor.consultation.http.model.DocDetail;
import com.syteza.ngaridoctor.consultation.http.model.UploadableFile;
import com.syteza.ngaridoctor.consultation.http.response.MeetClinicPayDetailResponse;
import com.syteza.ngaridoctor.consultation.http.response.UploadResponse;
import com.syteza.ngaridoctor.consultation.popup.PhotoPickPopup;
import com.syteza.ngaridoctor.consultation.select.ConsultationCenterSelectDoctorActivity;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.PhotoMarkEditEvent;
import com.syteza.ngaridoctor.event.PhotoMarkEvent;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.http.request.UpdateMeetPlanTimeForCenterRequest;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.welveno.http.HttpClient;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.bus.MeetClinicResult;
import eh.entity.cdr.Otherdoc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements the calendar fragment's DateDialogCallback so that onConfirm and onCancel receive the
 * date dialog's result. onClick and onItemClick override base-class hooks, fed by
 * setClickableItems and by the photo grid's item listener.
 */
public class ConsultationPayBodyFragment extends SysFragment implements ConsultationCalendarFragment.DateDialogCallback {

    private View rootView;
    private TextView patientNameText;
    private TextView patientSexText;
    private TextView patientAgeText;
    private TextView patientSignText;
    private LinearLayout applyDoctorLayout;
    private LinearLayout applyDoctorContainer;
    private LinearLayout joinDoctorContainer;
    private LinearLayout joinDoctorParent;
    private TextView tentativeDiagnosisText;
    private TextView diseaseSummaryText;
    private RelativeLayout receiveCancelLayout;
    private RelativeLayout receiveRejectLayout;
    private RelativeLayout applyCancelLayout;
    private TextView receiveCancelText;
    private TextView receiveRejectText;
    private TextView applyCancelText;
    private TextView applyCancelHintText;
    private TextView consultationDemandsHint;
    private TextView expectTimeText;
    private TextView departmentLabel;
    private TextView departmentDetail;
    private RelativeLayout departmentLayout;
    private TextView doctorTitleText;
    private TextView modifyExpectTimeText;
    private TextView inviteDoctorText;
    private TextView deleteDoctorText;
    private RelativeLayout refundFailureLayout;
    private TextView refundFailureText;
    private TextView servicePhoneText;
    private RelativeLayout moneyLayout;
    private TextView moneyDetailText;
    private TextView typeDetailText;
    private TextView modeDetailText;
    private TextView purposeDetailText;
    private RelativeLayout typeLayout;
    private RelativeLayout purposeLayout;

    //预计时间的格式
    private SimpleDateFormat dateFormat;
    private TextView detailText;
    private LinearLayout expectDoctorLayout;
    private TextView expectDoctorText;

    /**
     * Stored by setPayDetail, but every binding below reads the consultation through
     * payDetail.meetClinic instead of this field.
     */
    private MeetClinicResult meetClinic;
    private SysGridView photoGrid;
    private OtherDocGridAdapter photoAdapter;
    /**
     * List instance shared with photoAdapter. It is only changed in place (clear, addAll, add at
     * index 0), so the adapter always sees the current data without being rebuilt. When the
     * requester may add images, index 0 holds a placeholder whose isAddPicFlag is set.
     */
    private ArrayList<Otherdoc> emrList;
    /**
     * Doctors currently joined, rebuilt from payDetail.inDoctors on every bindData. Its size is
     * checked against the cap of five in bindData and onClick, and the list itself is handed to
     * the doctor-selection screen.
     */
    private ArrayList<Doctor> inDoctorList = new ArrayList<Doctor>();

    /**
     * Condition text forwarded to the big-image viewer. Both bindData and setEmrData assign it, so
     * whichever of them ran last decides the value.
     */
    private String patientCondition;
    /**
     * Server detail for the consultation; nearly every binding and click handler dereferences it,
     * so those paths need setPayDetail to have run first.
     */
    private MeetClinicPayDetailResponse payDetail;
    private boolean payDetailFlag;
    /**
     * True only when the consultation goes through a center, centerStatus is non-zero, exeStatus
     * is 1 and invitePayStatus is not 2; it is forwarded to both invite screens.
     */
    private boolean canInvite = false;
    /**
     * True when the logged-in doctor is the requesting doctor. bindData computes it, and
     * addAddPicItem, createInDoctorItem and bindStatusLayout read it, so they only see a correct
     * value after setPayDetail has run.
     */
    private  boolean  isRequester=false;

    /**
     * Files waiting for upload. Each photo event clears and refills it with DocDetail entries
     * before calling uploadEmrAndRefresh, which relies on that concrete type when it casts the
     * uploaded items back.
     */
    private ArrayList<UploadableFile> picDocList;
    //选择的日期
    private String selectedTimeText;
    /**
     * The zero-padded hour and minute chosen in the time dialog; they are only intermediate parts
     * of selectedTimeText.
     */
    private String hourText;
    private String minuteText;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration here pairs with the unregister in onDetach. While attached, the
        // onEventMainThread methods below receive photo events on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When nobody is logged in, the inflated base view is returned without looking up any
        // widget. All view fields then stay null, so setPayDetail and setEmrData must not be
        // called in that state.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (!AppSession.getInstance().isLoggedIn()){
            return rootView;
        }
        patientNameText = (TextView) findViewById(R.id.patientname);
        patientSexText = (TextView) findViewById(R.id.tv_sex);
        patientAgeText = (TextView) findViewById(R.id.tv_age);
        patientSignText = (TextView) findViewById(R.id.patientsign);
        applyDoctorLayout = (LinearLayout) findViewById(R.id.ll_apply_doctor_layout);
        applyDoctorContainer = (LinearLayout) findViewById(R.id.ll_apply_doctor);
        joinDoctorContainer = (LinearLayout) findViewById(R.id.ll_join_doctor);
        joinDoctorParent = (LinearLayout) findViewById(R.id.ll_join_doctor_parent);
        tentativeDiagnosisText = (TextView) findViewById(R.id.tv_tentative_diagnosis);
        diseaseSummaryText = (TextView) findViewById(R.id.tv_disease_summary);
        receiveCancelLayout = (RelativeLayout) findViewById(R.id.rr_receive_cancel_layout);
        receiveRejectLayout = (RelativeLayout) findViewById(R.id.rr_receive_reject_layout);
        applyCancelLayout = (RelativeLayout) findViewById(R.id.rr_apply_cancel_layout);
        receiveCancelText = (TextView) findViewById(R.id.tv_receive_cancel_layout_text);
        receiveRejectText = (TextView) findViewById(R.id.tv_receive_reject_layout_text);
        applyCancelText = (TextView) findViewById(R.id.tv_apply_cancel_layout_text);
        applyCancelHintText = (TextView) findViewById(R.id.tv_apply_cancel_layout_hint);

        consultationDemandsHint = (TextView) findViewById(R.id.tv_consultation_demands_hint);
        expectTimeText = (TextView) findViewById(R.id.tv_consultation_expect_time);

        departmentLabel = (TextView) findViewById(R.id.tv_consultation_department);
        departmentDetail = (TextView) findViewById(R.id.tv_consultation_department_detail);
        departmentLayout = (RelativeLayout) findViewById(R.id.rv_consultation_department);
        doctorTitleText = (TextView) findViewById(R.id.tv_consultation_doctor_title);
        modifyExpectTimeText = (TextView) findViewById(R.id.tv_modify_expect_time);
        inviteDoctorText = (TextView) findViewById(R.id.tv_invite_doctor);
        deleteDoctorText = (TextView) findViewById(R.id.tv_delete_doctor);
        refundFailureLayout = (RelativeLayout) findViewById(R.id.rr_refund_failure_layout);
        refundFailureText = (TextView) findViewById(R.id.tv_refund_failure_layout_text);
        servicePhoneText = (TextView) findViewById(R.id.tv_service_phone);
        moneyLayout = (RelativeLayout) findViewById(R.id.rv_consultation_money);
        moneyDetailText = (TextView) findViewById(R.id.tv_consultation_money_detail);
        typeDetailText = (TextView) findView(R.id.tv_consultation_type_detail);
        modeDetailText = (TextView) findViewById(R.id.tv_consultation_mode_detail);
        purposeDetailText = (TextView) findViewById(R.id.tv_consultation_purpose_detail);
        typeLayout = (RelativeLayout) findViewById(R.id.rv_consultation_type);
        purposeLayout = (RelativeLayout) findViewById(R.id.rv_consultation_purpose);

        // The service line is the hint followed by a space and the configured phone number.
        // Passing the hint length as the split point gives the hint the label color and the space
        // plus number the highlight color; for example, a 10-character hint colors indexes 0 to 9
        // as label and 10 onward as highlight.
        String hint = getString(R.string.ngr_consult_please_call_customer_service_hint);
        String str = hint.concat(" ").concat(Config.servicePhone);
        servicePhoneText.setText(buildColoredText(str, 0xff476df7, hint.length()));

        detailText = (TextView) findViewById(R.id.tv_detail);

        expectDoctorLayout = (LinearLayout) findViewById(R.id.layout_expect_doctor);
        expectDoctorText = (TextView) findViewById(R.id.tv_expect_doctor);

        // Uses the default locale. The same instance formats the wheel picker's result and parses
        // text in parseExpectCalendar, so both sides agree on the yyyy-MM-dd HH:mm shape.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Must run after the views exist, because it looks up the grid and calls refreshPhotoGrid,
        // which toggles the grid's visibility.
        initPhotoGrid();

        // Routes clicks on these ids to onClick. Each id needs a matching branch there; an id
        // without one is simply ignored.
        setClickableItems(new int[]{R.id.tv_delete_doctor, R.id.patient_layout, R.id.tv_view_more,
                R.id.ll_join_doctor, R.id.tv_modify_expect_time, R.id.tv_detail,R.id.tv_invite_doctor,R.id.tv_expect_doctor});
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering when detaching keeps EventBus from delivering photo events to a fragment
        // that has no activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_consult_fragment_consultation_pay_detail_body;
    }


    /**
     * Entry point from the host. bindData must come before bindStatusLayout because it sets
     * isRequester, which the status switch reads. The pageIndex argument is accepted but not used
     * here.
     */
    public void setPayDetail(MeetClinicPayDetailResponse data, MeetClinicResult meetClinic, boolean payDetailFlag, int pageIndex) {
        this.payDetail = data;
        this.meetClinic = meetClinic;
        this.payDetailFlag = payDetailFlag;
        bindData();
        bindStatusLayout();

    }


    /**
     * 加上一个可以添加图片的item
     */
    private void addAddPicItem() {
        // The add tile appears only for the requester while status is -1, 0, 1 or 7. If setEmrData
        // runs before setPayDetail, isRequester is still false, so the short-circuit skips
        // payDetail entirely and no tile is added.
        if (isRequester&&(payDetail.status ==-1|| payDetail.status ==0||payDetail.status ==1||payDetail.status ==7)) {
            Otherdoc otherdoc = new Otherdoc();
            otherdoc.isAddPicFlag = true;
            // Inserted at index 0, which is why adjustPhotoIndex shifts a tapped position down by
            // one and getEmrListWithoutAddPic strips this entry before images are shown.
            emrList.add(0, otherdoc);
            photoGrid.setVisibility(View.VISIBLE);
            photoAdapter.notifyDataSetChanged();
        }
    }

    private void bindData() {
        //请求医生id
        int requestDoctorId = payDetail.meetClinic.getRequestDoctor();
        //当前医生id
        int currentDoctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId();
        //判断当前医生是否是申请医生,true,当前医生为申请医生
        if (requestDoctorId == currentDoctorId) {
            isRequester = true;
        } else {
            //false,当前医生为受邀医生
            isRequester = false;
        }
        // Recomputed on every bind from four fields of the detail; for example, a center
        // consultation with centerStatus 1, exeStatus 1 and invitePayStatus 0 yields true, while
        // invitePayStatus 2 yields false.
        canInvite = payDetail.meetCenter && payDetail.meetClinic.centerStatus != 0 && payDetail.exeStatus == 1 && payDetail.invitePayStatus != 2;

        // The patient object is dereferenced without a check, so the detail must always carry a
        // patient.
        patientNameText.setText(payDetail.patient.getPatientName());
        String sex = payDetail.patient.getPatientSex();


        try {
            // The birthday is parsed as yyyy-MM-dd. Any failure, including a null or malformed
            // birthday, is caught and printed, and the age view keeps whatever text it had before.
            String age = DateUtils.calculateAge(new SimpleDateFormat("yyyy-MM-dd").parse(payDetail.patient.getBirthday()));
            patientAgeText.setText(age);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the exact string "1" maps to male; null or any other value shows female.
        if ("1".equals(sex)) {
            patientSexText.setText(R.string.ngr_consult_male);

        } else {
            patientSexText.setText(R.string.ngr_consult_female);
        }

        // The sign badge is shown only when the patient's sign flag is true and hidden otherwise.
        if (payDetail.patient.getSignFlag()) {
            patientSignText.setVisibility(View.VISIBLE);
        } else {
            patientSignText.setVisibility(View.GONE);
        }

        //申请医生

        if (payDetail.requestDoctor!=null){
            // The requesting doctor's row and its divider l0 are shown only when a requesting
            // doctor is present. The container is emptied first so that a repeated bind does not
            // stack duplicate rows. A requester later hides this row again.
            applyDoctorLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.l0).setVisibility(View.VISIBLE);
            applyDoctorContainer.removeAllViews();
            applyDoctorContainer.addView(createDoctorItem(payDetail.requestDoctor));

        }else {
            applyDoctorLayout.setVisibility(View.GONE);
            findViewById(R.id.l0).setVisibility(View.GONE);
        }

        //加入医生
        joinDoctorContainer.removeAllViews();
        inDoctorList.clear();
        // inDoctors is read without a null check, so the detail must carry a list, possibly empty.
        // With zero entries the joined row and its divider l1 are hidden.
        int count = payDetail.inDoctors.size();
        if (count == 0) {
            joinDoctorParent.setVisibility(View.GONE);
            findViewById(R.id.l1).setVisibility(View.GONE);
        } else {
            joinDoctorParent.setVisibility(View.VISIBLE);
            findViewById(R.id.l1).setVisibility(View.VISIBLE);
            inDoctorList.clear();
            for (int i = 0; i < count; i++) {
                joinDoctorContainer.addView(createInDoctorItem(payDetail.inDoctors.get(i)));
                inDoctorList.add(payDetail.inDoctors.get(i).doc);
            }
            // Five joined doctors is the cap. At exactly five the invite text turns grey with the
            // no-invite icon, and onClick refuses with a toast. Any other count shows blue text
            // with the invite icon.
            if (inDoctorList.size() == 5) {
                inviteDoctorText.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
                inviteDoctorText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ngr_consult_icon_no_invite_doctor), null, null, null);
            }else {
                inviteDoctorText.setTextColor(getResources().getColor(R.color.textColorBlue));
                inviteDoctorText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ngr_consult_icon_invite_doctor), null, null, null);
            }
        }

        // These checks run after the generic visibility above, so they override it. For the
        // requester, statuses 17 and 18 hide the joined row; for an invited doctor, statuses 12
        // and 14 hide it as well.
        if (isRequester) {
            //当前医生为申请医生时，隐藏申请医生一行
            applyDoctorLayout.setVisibility(View.GONE);
            findViewById(R.id.l0).setVisibility(View.GONE);
            //status为17或18时，加入医生一行，包括底部下划线都要隐藏
            if (payDetail.status == 17 || payDetail.status == 18) {
                joinDoctorParent.setVisibility(View.GONE);
                findViewById(R.id.l1).setVisibility(View.GONE);

            }
        } else {
            //status为17、18、12或14时，不显示整个加入医生一行，以及其底部下划线。
            if (payDetail.status == 17 || payDetail.status == 18) {
                joinDoctorParent.setVisibility(View.GONE);
                findViewById(R.id.l1).setVisibility(View.GONE);
            } else if (payDetail.status == 12 || payDetail.status == 14) {
                joinDoctorParent.setVisibility(View.GONE);
                findViewById(R.id.l1).setVisibility(View.GONE);
            }
        }

        tentativeDiagnosisText.setText(payDetail.meetClinic.getDiagianName());
        patientCondition = payDetail.meetClinic.getPatientCondition();
        diseaseSummaryText.setText(patientCondition);

        // Every optional row is reset to hidden before the mode branches, so a repeated bind with
        // different data does not leave rows from the previous bind visible. Each branch below
        // re-shows only the rows it needs.
        departmentLayout.setVisibility(View.GONE);
        doctorTitleText.setVisibility(View.GONE);
        modifyExpectTimeText.setVisibility(View.GONE);
        inviteDoctorText.setVisibility(View.GONE);
        deleteDoctorText.setVisibility(View.GONE);
        expectDoctorLayout.setVisibility(View.GONE);

        //requestMode会诊模式（1：点名会诊；2：会诊中心；3：远程会诊）
        if (payDetail.meetClinic.requestMode == 1||payDetail.meetClinic.requestMode == 3) {
            // Named and remote modes always use the plans layout.
            bindConsultationPlans();
        } else if (payDetail.meetClinic.requestMode == 2) {
            // In center mode, a centerStatus of 0 or 2 shows the demands layout and any other
            // value shows the plans layout.
            int status = payDetail.meetClinic.centerStatus;
            if (status == 0 || status == 2) {
                bindConsultationDemands();
            } else {
                bindConsultationPlans();
            }

            //非申请方时，inviteButton和deleteButton按钮的显示状态：
            if (requestDoctorId != currentDoctorId && payDetail.meetCenter) {
                // Invite and delete are shown only to a non-requester in a center consultation
                // with meetCenterStatus 1. With invitePayStatus 0 they stay hidden when exeStatus
                // is 9; with 1 they are shown; with 2 they are hidden. Any other combination keeps
                // the hidden state from the reset above.
                if (payDetail.meetCenterStatus == 1 && payDetail.invitePayStatus == 0) {
                    if (payDetail.exeStatus == 9){
                        inviteDoctorText.setVisibility(View.GONE);
                        deleteDoctorText.setVisibility(View.GONE);

                    }else {
                        inviteDoctorText.setVisibility(View.VISIBLE);
                        deleteDoctorText.setVisibility(View.VISIBLE);

                    }

                } else if (payDetail.meetCenterStatus == 1 && payDetail.invitePayStatus == 1) {
                    inviteDoctorText.setVisibility(View.VISIBLE);
                    deleteDoctorText.setVisibility(View.VISIBLE);
                } else if (payDetail.meetCenterStatus == 1 && payDetail.invitePayStatus == 2) {
                    inviteDoctorText.setVisibility(View.GONE);
                    deleteDoctorText.setVisibility(View.GONE);
                }
            }
        }

        // The mode label depends only on requestMode; values other than 1, 2 and 3 leave the label
        // text unchanged.
        if (payDetail.meetClinic.requestMode == 1) {
            modeDetailText.setText(getString(R.string.ngr_consult_roll_call_consultation));
        } else if (payDetail.meetClinic.requestMode == 2) {
            modeDetailText.setText(getString(R.string.ngr_consult_consulation_center));
        } else if (payDetail.meetClinic.requestMode == 3) {
            modeDetailText.setText(getString(R.string.ngr_consult_remote_rounds));
            //远程会诊隐藏 会诊类型 和会诊目的
            typeLayout.setVisibility(View.GONE);
            // Remote mode also hides the type and purpose rows. Nothing in this method shows them
            // again for the other modes.
            purposeLayout.setVisibility(View.GONE);

        }

        //更多按钮的显示
        if (requestDoctorId == currentDoctorId && payDetail.meetClinic.getMeetClinicStatus() == 1) {
            // The more-details link is shown only to the requester, and only while
            // meetClinicStatus is 1.
            detailText.setVisibility(View.VISIBLE);
        } else {
            detailText.setVisibility(View.GONE);
        }

        // An empty type or aim string is shown as the no-limit text instead of leaving the row
        // blank.
        if (StringUtils.isEmpty(payDetail.meetClinic.meetclinicTypes)) {
            typeDetailText.setText(getString(R.string.ngr_consult_consultation_no_limit));
        } else {
            typeDetailText.setText(payDetail.meetClinic.meetclinicTypes);

        }
        if (StringUtils.isEmpty(payDetail.meetClinic.meetclinicAims)) {
            purposeDetailText.setText(getString(R.string.ngr_consult_consultation_no_limit));

        } else {
            purposeDetailText.setText(payDetail.meetClinic.meetclinicAims);
        }

    }

    private void bindDepartment() {
        // An empty department list is shown as the no-limit text, matching the other optional
        // demand fields.
        if (!StringUtils.isEmpty(payDetail.meetClinic.expectDepartNames)) {
            departmentDetail.setText(payDetail.meetClinic.expectDepartNames);
        } else {
            departmentDetail.setText(getString(R.string.ngr_consult_consultation_no_limit));
        }
    }

    /**
     * Demands layout, used for center consultations with centerStatus 0 or 2: it always shows the
     * department, title, expected-doctor and money rows.
     */
    private void bindConsultationDemands() {

        consultationDemandsHint.setText(getResources().getString(R.string.ngr_consult_consultation_demands));

        departmentLayout.setVisibility(View.VISIBLE);

        doctorTitleText.setVisibility(View.VISIBLE);
        bindDepartment();
        bindExpectDoctor();
        moneyLayout.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(payDetail.meetClinic.expectProtitleText)) {
            // The two full-width spaces separate label and value, and buildColoredText colors the
            // first four characters as the label.
            doctorTitleText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_protitle).concat("　　").concat(payDetail.meetClinic.expectProtitleText), 0xff323232));

        } else {
            doctorTitleText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_protitle).concat("　　").concat(getString(R.string.ngr_consult_consultation_no_limit)), 0xff323232));

        }
        // A confirmed plan time takes precedence over the requester's expected time. When neither
        // is set, the no-limit text is shown. The time is formatted to minutes.
        if (payDetail.meetClinic.planTime != null) {
            expectTimeText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_time).concat("　　").concat(DateUtils.format(payDetail.meetClinic.planTime, "yyyy-MM-dd HH:mm")), 0xffff950c));

        } else if (payDetail.meetClinic.expectTime != null) {
            expectTimeText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_time).concat("　　").concat(DateUtils.format(payDetail.meetClinic.expectTime, "yyyy-MM-dd HH:mm")), 0xffff950c));


        } else {
            expectTimeText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_time).concat("　　").concat(getString(R.string.ngr_consult_consultation_no_limit)), 0xffff950c));

        }
        // In center mode a cost of -1 shows the pending-confirmation text. Every other cost, and
        // any cost in the other modes, is formatted by MoneyUtils and prefixed with the yuan sign.
        if (payDetail.meetClinic.requestMode == 2) {
            if (payDetail.meetClinic.getMeetClinicCost() == -1) {
                moneyDetailText.setText("待确认");
            } else {
                String money = MoneyUtils.format(payDetail.meetClinic.getMeetClinicCost());
                moneyDetailText.setText("¥" + money);
            }
        } else {
            String money = MoneyUtils.format(payDetail.meetClinic.getMeetClinicCost());
            moneyDetailText.setText("¥" + money);
        }
    }

    /**
     * Plans layout, used by named and remote modes and by center mode once centerStatus is past 0
     * and 2.
     */
    private void bindConsultationPlans() {
        // The modify-time button appears only for a center consultation, with status 1 or -1 and
        // meetCenterStatus 1, and with the meetCenter flag set. bindData hides it beforehand, so
        // no other case shows it.
        if ((payDetail.status == 1 || payDetail.status == -1) && payDetail.meetCenterStatus == 1
                && payDetail.meetClinic.requestMode == 2 && payDetail.meetCenter) {
            //显示修改预计时间按钮
            modifyExpectTimeText.setVisibility(View.VISIBLE);
        }

        consultationDemandsHint.setText(getResources().getString(R.string.ngr_consult_consultation_plans));
        moneyLayout.setVisibility(View.VISIBLE);
        // The department row is shown only in center mode here, while the demands layout always
        // shows it.
        if (payDetail.meetClinic.requestMode == 1||payDetail.meetClinic.requestMode == 3) {
            departmentLayout.setVisibility(View.GONE);
        } else {
            departmentLayout.setVisibility(View.VISIBLE);

        }
        bindDepartment();
        bindExpectDoctor();
        // The professional-title row is only meaningful for center consultations; in the other
        // modes it is hidden.
        if (payDetail.meetClinic.requestMode == 2) {
            doctorTitleText.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(payDetail.meetClinic.expectProtitleText)) {
                doctorTitleText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_protitle).concat("　　").concat(payDetail.meetClinic.expectProtitleText), 0xff323232));
            } else {
                doctorTitleText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_protitle).concat("　　").concat(getString(R.string.ngr_consult_consultation_no_limit)), 0xff323232));

            }
        } else {
            //非会诊中心隐藏职称那一行
            doctorTitleText.setVisibility(View.GONE);
        }

        if (payDetail.meetClinic.planTime != null) {
            expectTimeText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_time).concat("　　").concat(DateUtils.format(payDetail.meetClinic.planTime, "yyyy-MM-dd HH:mm")), 0xffff950c));

        } else if (payDetail.meetClinic.expectTime != null) {
            expectTimeText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_time).concat("　　").concat(DateUtils.format(payDetail.meetClinic.expectTime, "yyyy-MM-dd HH:mm")), 0xffff950c));
        } else {
            expectTimeText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_time).concat("　　").concat(getString(R.string.ngr_consult_consultation_no_limit)), 0xffff950c));

        }
        if (payDetail.meetClinic.requestMode == 2) {
            if (payDetail.meetClinic.getMeetClinicCost() == -1) {
                moneyDetailText.setText("待确认");
            } else {
                String money = MoneyUtils.format(payDetail.meetClinic.getMeetClinicCost());
                moneyDetailText.setText("¥" + money);
            }
        } else {
            String money = MoneyUtils.format(payDetail.meetClinic.getMeetClinicCost());
            moneyDetailText.setText("¥" + money);
        }

    }

    // 前4个字符为标签色，其余为指定颜色
    private SpannableStringBuilder buildColoredText(final String str, final int color) {
        // The split between label and value is fixed at index 4, so str must be at least four
        // characters long or setSpan throws. For example, a two-character label plus the two
        // full-width spaces fills indexes 0 to 3, and the value starts at index 4. A longer label
        // would have its remaining characters colored like the value.
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        ForegroundColorSpan span1 = new ForegroundColorSpan(0xff818181);
        builder.setSpan(span1, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan span2 = new ForegroundColorSpan(color);
        builder.setSpan(span2, 4, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }
    /**
     * Same coloring as the fixed version, but the split index is passed in. count must not exceed
     * the string length.
     */
    private SpannableStringBuilder buildColoredText(final String str, final int color, int count) {
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        ForegroundColorSpan span1 = new ForegroundColorSpan(0xff818181);
        builder.setSpan(span1, 0, count, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan span2 = new ForegroundColorSpan(color);
        builder.setSpan(span2, count, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    @Override
    public void onClick(View v) {
        // Patient info and the record screen require payDetail; the other branches dereference it
        // directly and rely on their views staying hidden until a bind has happened.
        if (v.getId() == R.id.patient_layout) {
            if (payDetail!=null){
                PatientAvatarLoader.startPatientInfo(mActivity, payDetail.patient.getMpiId(), false);
            }
        }else if (v.getId() == R.id.tv_view_more) {
            if (payDetail!=null){
                ARouter.getInstance().build("/emr/main").withSerializable("patient", payDetail.patient).navigation(getActivity());
            }
        }else if (v.getId() == R.id.tv_modify_expect_time) {
            showModifyTimePicker();
        }else if (v.getId() == R.id.tv_invite_doctor) {
            // Enforces the same cap of five that bindData reflects by greying the invite text.
            if (inDoctorList.size()==5){
                ToastUtil.show("邀请医生已达上限");
                return;
            }
                // The organization passed comes from the first joined doctor, so this branch needs
                // inDoctors to be non-empty. The current joined list is sent along with canInvite.
                ConsultationCenterSelectDoctorActivity.start(getActivity(),payDetail.meetClinic.getMeetClinicId(),payDetail.inDoctors.get(0).doc.getOrgan(),0,canInvite,inDoctorList);
        }else if (v.getId() == R.id.tv_delete_doctor) {
            ConsultationDeleteDoctorActivity.start(getContext(),payDetail.meetClinic.getMeetClinicId());
        }else if (v.getId() == R.id.tv_detail) {
            // Opens the advice screen for the patient with this consultation id and the result ids
            // from the detail.
            ConsultationAdviceActivity.start(getActivity(),payDetail.patient,true,true,payDetail.meetClinic.getMeetClinicId(),payDetail.meetClinicResultIds,true);


        }else if (v.getId() == R.id.tv_expect_doctor) {
            // canInvite is computed in bindData, so this and the invite branch pass the same value.
            ARouter.getInstance().build("/consult/invite_expect_doctor").withBoolean("canInvite", canInvite)
                    .withInt("meetclinicId", payDetail.meetClinic.getMeetClinicId()).navigation(getActivity());

        }
    }


    /**
     * 修改预计时间
     */
    private void showModifyTimePicker() {
        // The wheel shows year, month, day, hour and minute, with seconds off, and starts at
        // getExpectCalendar. The chosen date is formatted to yyyy-MM-dd HH:mm before it is
        // checked.
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                selectedTimeText = dateFormat.format(date);
                // A time equal to or earlier than now shows a notice and stops, so only future
                // times reach the server.
                if ((date.getTime() - System.currentTimeMillis() <= 0)) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                    builder.setMessage(getActivity().getString(R.string.ngr_consult_consultation_after_current_time_notice));
                    builder.setPositiveButton(getActivity().getString(R.string.ngr_consult_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return;
                }
                // The formatted string is reparsed inside updateExpectTime, so it must keep the
                // yyyy-MM-dd HH:mm shape.
                updateExpectTime(selectedTimeText);

            }
        }).setType(new boolean[]{true, true, true, true, true, false}).setDate(getExpectCalendar()).build();
        pvTime.show();
    }

    /**
     * An empty text starts the wheel at the current time. Otherwise the text is handed to
     * parseExpectCalendar, which also falls back to now if the text does not parse.
     */
    private Calendar getExpectCalendar() {
        Calendar calendar;
        if (StringUtils.isEmpty(modifyExpectTimeText.getText().toString())) {
            calendar = Calendar.getInstance();
        } else {
            calendar = parseExpectCalendar(modifyExpectTimeText.getText().toString());
        }
        return calendar;
    }

    /**
     * On a ParseException the freshly created calendar, holding the current time, is returned. The
     * exception never reaches the picker.
     */
    private Calendar parseExpectCalendar(String str) {
        Calendar calendar = Calendar.getInstance();

        try {
            Date date = dateFormat.parse(str);
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return calendar;
    }

    private View createDoctorItem(Doctor doctor) {
        // Inflated without a parent; the container's layout params apply once the caller adds the
        // returned view.
        View child = LayoutInflater.from(mActivity).inflate(R.layout.ngr_consult_item_join_doctor, null);
        ImageView imageView = (ImageView) child.findViewById(R.id.photo);
        TextView patientNameText = (TextView) child.findViewById(R.id.group_name);
        TextView titleText = (TextView) child.findViewById(R.id.title);
        TextView deptText = (TextView) child.findViewById(R.id.dep);
        TextView hospitalText = (TextView) child.findViewById(R.id.hospital);
        patientNameText.setText(doctor.getName());
        titleText.setText(doctor.getProTitleText());
        deptText.setText(doctor.organProfessionText);
        hospitalText.setText(doctor.getOrganText());
        DoctorUiHelper.loadDoctorAvatar(doctor, imageView);
        return child;
    }

    private View createInDoctorItem(MeetClinicDetailResponse.InDoctor doctor) {
        View child = LayoutInflater.from(mActivity).inflate(R.layout.ngr_consult_item_join_doctor, null);
        ImageView imageView = (ImageView) child.findViewById(R.id.photo);
        TextView patientNameText = (TextView) child.findViewById(R.id.group_name);
        TextView titleText = (TextView) child.findViewById(R.id.title);
        TextView deptText = (TextView) child.findViewById(R.id.dep);
        TextView hospitalText = (TextView) child.findViewById(R.id.hospital);
        TextView statusText = (TextView) child.findViewById(R.id.tv_status);
        // The per-doctor status label shows only to the requester and only when the status is not
        // -1. exeStatus 0, 1 and 2 map to pending, in progress and done; other values leave the
        // layout's default text while the label stays visible.
        if (isRequester&&payDetail.status!=-1){
            statusText.setVisibility(View.VISIBLE);
            if (doctor.exeStatus==0){
               statusText.setText("待处理");
            }else  if (doctor.exeStatus==1){
                statusText.setText("处理中");

            }else  if (doctor.exeStatus==2){
               statusText.setText("已会诊");
            }
        }else {
            statusText.setVisibility(View.GONE);

        }
        patientNameText.setText(doctor.doc.getName());
        titleText.setText(doctor.doc.getProTitleText());
        deptText.setText(doctor.doc.organProfessionText);

        hospitalText.setText(doctor.doc.getOrganText());
        DoctorUiHelper.loadDoctorAvatar(doctor.doc, imageView);
        return child;
    }

    private void initPhotoGrid() {
        photoGrid = (SysGridView) findViewById(R.id.gv_emr);
        photoGrid.setScrollEnabled(false);
        // Created only if absent, so the adapter and this fragment share one list instance for the
        // life of the view.
        if (emrList == null) {
            emrList = new ArrayList<Otherdoc>();
        }

        photoAdapter = new OtherDocGridAdapter(emrList, photoGrid);
        photoGrid.setAdapter(photoAdapter);
        // Taps are delivered through the base class's item listener to onItemClick below.
        photoGrid.setOnItemClickListener(mNoDoubleItemClickListener);
        photoAdapter.notifyDataSetChanged();

        refreshPhotoGrid();

    }

    private void refreshPhotoGrid() {
        // Returns early when the fragment has no usable context, so a late setEmrData does not
        // touch views of a detached fragment.
        if (!isContextEnable()) {
            return;
        }
        // The grid is visible whenever the list has any entry, including only the add tile, and
        // hidden when the list is empty.
        if (emrList != null && emrList.size() != 0) {
            photoGrid.setVisibility(View.VISIBLE);
            if (emrList.size() == 0) {
                rootView.setPadding(0, 0, 0, 0);
            }
            return;
        }
        photoGrid.setVisibility(View.GONE);

    }

    /**
     * Replaces the list contents in place so the adapter keeps its reference. Then the add tile is
     * inserted if it applies, and the visibility and adapter are refreshed in that order.
     */
    public void setEmrData(ArrayList<Otherdoc> list, String patientCondition) {
        this.patientCondition = patientCondition;
        emrList.clear();
        emrList.addAll(list);
        addAddPicItem();
        refreshPhotoGrid();
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Every case starts from the state set by hideStatusLayouts. Each status then shows its
     * divider l2, plus l3 where a refund-failure row follows, and fills the reason texts from the
     * detail.
     */
    private void bindStatusLayout() {
        hideStatusLayouts();
        switch (payDetail.status) {
            // Statuses 7 and 13 show the finish cause under the end-and-refund hint; status 15
            // shows the same text and adds the refund-failure reason and the service phone.
            case 7:
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                applyCancelLayout.setVisibility(View.VISIBLE);
                applyCancelHintText.setText(getString(R.string.ngr_consult_end_and_refund_reason_hint));
                applyCancelText.setText(payDetail.finishCause);
                break;

            case 8:
                // A reject reason is shown only to a non-requester in center mode, and only when
                // refuseCause is non-empty; otherwise the status area stays hidden.
                if (payDetail.meetClinic.requestMode == 2 && !isRequester) {
                    if (StringUtils.isEmpty(payDetail.refuseCause)) {
                        break;
                    }
                    findViewById(R.id.l2).setVisibility(View.VISIBLE);
                    receiveRejectLayout.setVisibility(View.VISIBLE);
                    receiveRejectText.setText(payDetail.refuseCause);
                }
                break;

            case 9:
                // With an empty cancelCause the whole area stays hidden, so an empty reason row is
                // never shown.
                if (StringUtils.isEmpty(payDetail.cancelCause)) {
                    break;
                }
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                applyCancelLayout.setVisibility(View.VISIBLE);
                applyCancelText.setText(payDetail.cancelCause);
                break;

            case 12:
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                // The requester sees the cancel reason under the cancel-and-refund hint, while the
                // invited doctor sees it in the receiver's row.
                if (isRequester) {
                    applyCancelLayout.setVisibility(View.VISIBLE);
                        applyCancelHintText.setText(getString(R.string.ngr_consult_cancel_and_refund_reason));
                    applyCancelText.setText(payDetail.cancelCause);
                } else {
                    receiveCancelLayout.setVisibility(View.VISIBLE);
                    receiveCancelText.setText(payDetail.cancelCause);
                }
                break;

            case 14:
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                findViewById(R.id.l3).setVisibility(View.VISIBLE);
                // Same split as status 12, but both sides also see the refund-failure reason and
                // the service phone line.
                if (isRequester) {//申请方
                    applyCancelLayout.setVisibility(View.VISIBLE);//申请方取消会诊原因
                    refundFailureLayout.setVisibility(View.VISIBLE);//退款失败原因
                    applyCancelHintText.setText(getString(R.string.ngr_consult_cancel_and_refund_reason));
                    applyCancelText.setText(payDetail.cancelCause);
                    refundFailureText.setText(payDetail.meetClinic.getFailedReason());
                    servicePhoneText.setVisibility(View.VISIBLE);
                } else {//接收方
                    receiveCancelLayout.setVisibility(View.VISIBLE);
                    refundFailureLayout.setVisibility(View.VISIBLE);//退款失败原因
                    receiveCancelText.setText(payDetail.cancelCause);
                    refundFailureText.setText(payDetail.meetClinic.getFailedReason());
                    servicePhoneText.setVisibility(View.VISIBLE);
                }
                break;

            case 15:
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                findViewById(R.id.l3).setVisibility(View.VISIBLE);
                applyCancelLayout.setVisibility(View.VISIBLE);
                refundFailureLayout.setVisibility(View.VISIBLE);//退款失败原因
                applyCancelHintText.setText(getString(R.string.ngr_consult_end_and_refund_reason_hint));
                applyCancelText.setText(payDetail.finishCause);
                refundFailureText.setText(payDetail.meetClinic.getFailedReason());
                servicePhoneText.setVisibility(View.VISIBLE);
                break;

            case 13:
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                applyCancelLayout.setVisibility(View.VISIBLE);
                applyCancelHintText.setText(getString(R.string.ngr_consult_end_and_refund_reason_hint));
                applyCancelText.setText(payDetail.finishCause);
                break;
            case 17:

                // Status 17 shows a reject reason only to the invited side, and only when
                // refuseCause is non-empty.
                if (!isRequester){
                    if (StringUtils.isEmpty(payDetail.refuseCause)) {
                        break;
                    }
                    findViewById(R.id.l2).setVisibility(View.VISIBLE);
                    receiveRejectLayout.setVisibility(View.VISIBLE);
                    receiveRejectText.setText(payDetail.refuseCause);
                }

                break;
            case 18:

                // The requester gets only the refund-failure reason and the phone line, with l2
                // hidden. The invited side gets the reject reason plus the refund-failure block.
                if (isRequester) {
                    findViewById(R.id.l2).setVisibility(View.GONE);
                    findViewById(R.id.l3).setVisibility(View.VISIBLE);
                    applyCancelLayout.setVisibility(View.GONE);
                    refundFailureLayout.setVisibility(View.VISIBLE);
                    refundFailureText.setText(payDetail.meetClinic.getFailedReason());
                    servicePhoneText.setVisibility(View.VISIBLE);

                } else {
                    findViewById(R.id.l2).setVisibility(View.VISIBLE);
                    receiveRejectLayout.setVisibility(View.VISIBLE);
                    receiveRejectText.setText(payDetail.refuseCause);
                    findViewById(R.id.l3).setVisibility(View.VISIBLE);
                    refundFailureLayout.setVisibility(View.VISIBLE);
                    refundFailureText.setText(payDetail.meetClinic.getFailedReason());
                    servicePhoneText.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

    }

    private void hideStatusLayouts() {
        // Resets only the three reason rows and divider l2; the refund-failure row, l3 and the
        // phone line are set only by the cases above.
        receiveCancelLayout.setVisibility(View.GONE);
        receiveRejectLayout.setVisibility(View.GONE);
        applyCancelLayout.setVisibility(View.GONE);
        findViewById(R.id.l2).setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The add tile opens the image source popup. A real image opens the viewer with the list
        // stripped of the tile and the position shifted to match.
        if (emrList.get(position).isAddPicFlag) {
                showAddEmrPopup();
        } else {
            Otherdoc otherDoc = photoAdapter.getItem(position);
            // The viewer receives the list without the tile, the shifted index and the condition
            // text, flagged as coming from consultation detail.
            ARouter.getInstance().build("/emr/viewbigpic").withBoolean("isFromConsultDetail", true).withInt("initIndex", adjustPhotoIndex(position))
                    .withString("patientCondition", patientCondition).withSerializable("docList", getEmrListWithoutAddPic()).navigation(getActivity());

        }
    }

    @Override
    public void onCancel(AlertDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(AlertDialog dialog, Bundle args) {
        // The date dialog stores the chosen day under "RecordDate". The date dialog is closed
        // before the time dialog opens, so the two never overlap.
        Date date = (Date) args.getSerializable("RecordDate");
        dialog.dismiss();
        showTimeSelectDialog(date);

    }

    private int adjustPhotoIndex(int position) {
        // Expects a non-empty list, which holds whenever the grid has an item to tap. For example,
        // with the tile at index 0, a tap on position 3 maps to index 2 in the stripped list.
        if (emrList.get(0).isAddPicFlag) {
            position -= 1;
        }
        return position;
    }

    private ArrayList<Otherdoc> getEmrListWithoutAddPic() {
        // Returns null for a null or empty list, which the viewer then receives as docList.
        if (!CollectionUtils.isNotEmpty(emrList)) {
            return null;
        }
        // ArrayList.clone is a shallow copy, so removing the tile from the copy leaves the
        // adapter's list unchanged.
        ArrayList<Otherdoc> list = (ArrayList<Otherdoc>) emrList.clone();

        for (Otherdoc otherdoc : list) {
            if (otherdoc.isAddPicFlag) {
                // Leaving the loop right after the removal avoids the
                // ConcurrentModificationException that the for-each iterator would throw on its
                // next step.
                list.remove(otherdoc);
                break;
            }
        }

        return list;
    }


    /**
     * 弹出时间选择框
     */
    private void showTimeSelectDialog(Date date) {
            // The calendar supplies only the date part; the hour and minute come from the dialog,
            // which opens at the current time in 24-hour mode.
            final Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTime(date);
            CustomTimePickerDialog dialog = new CustomTimePickerDialog(getActivity(),
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // 获取小时
                            hourText = hourOfDay >= 10 ? hourOfDay + "" : "0" + hourOfDay;
                            // 获取分钟
                            minuteText = minute >= 10 ? minute + "" : "0" + minute;
                            // Calendar的月份从0开始
                            String monthStr = (calendar.get(Calendar.MONTH) + 1) >= 10 ? String.valueOf(calendar.get(Calendar.MONTH) + 1) : "0" + String.valueOf(calendar.get(Calendar.MONTH) + 1);
                            // Month and day are zero-padded like the hour and minute; for example,
                            // Calendar month index 2 becomes "03", day 5 becomes "05", hour 9
                            // becomes "09", and the string has the yyyy-MM-dd HH:mm shape.
                            String dayStr = calendar.get(Calendar.DAY_OF_MONTH) >= 10 ? String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) : "0" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                            selectedTimeText = calendar.get(Calendar.YEAR) + "-" + monthStr + "-" + dayStr + " "
                                    + hourText + ":" + minuteText;
                            // Same future-only rule as the wheel picker: a time at or before now
                            // shows a notice and stops.
                            if ((DateUtils.toMillis(selectedTimeText) - System.currentTimeMillis() <= 0)) {
                                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                                builder.setMessage(getActivity().getString(R.string.ngr_consult_consultation_after_current_time_notice));
                                builder.setPositiveButton(getActivity().getString(R.string.ngr_consult_confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                                return;
                            }
                         updateExpectTime(selectedTimeText);
                        }
                    }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                    Calendar.getInstance().get(Calendar.MINUTE), true);
            // The title joins the year, month and day with their localized unit strings and
            // appends the weekday from DateUtils.
            String title = calendar.get(Calendar.YEAR) + getString(R.string.ngr_consult_year) + (calendar.get(Calendar.MONTH)
                    + 1) + getString(R.string.ngr_consult_month) + calendar.get(Calendar.DAY_OF_MONTH)
                    + getString(R.string.ngr_consult_day) + DateUtils.getWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
            dialog.setTitle(title);
            dialog.show();
            // The positive button is recolored only after show, because an AlertDialog creates its
            // buttons when it is shown and getButton returns null before that.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(),
                    R.color.textColorBlue));
    }

   private void updateExpectTime(String expectTimeStr) {
        // An empty string reports failure without sending anything.
        if (StringUtils.isEmpty(expectTimeStr)) {
            ToastUtil.show(getString(R.string.ngr_consult_consulation_modify_expect_time_failed));
            return;
        }
        UpdateMeetPlanTimeForCenterRequest request = new UpdateMeetPlanTimeForCenterRequest();
        request.meetclinicId = payDetail.meetClinic.getMeetClinicId();
        // The doctor id comes from the static AppSession.doctor, whereas bindData reads it through
        // the login info.
        request.doctorId = AppSession.doctor.getDoctorId();
        request.expectTime = DateUtils.parse(expectTimeStr);
       // The loading dialog is dismissed in both the success and the failure callback, so every
       // finished request closes it.
       LoadingDialog.show(getActivity());
        RequestHelper.request(request, new RequestHelper.SuccessCallback() {
            @Override
            public void onSuccess(String s) {

                LoadingDialog.dismiss();

                // Only a response body that is exactly "true" counts as success; any other body
                // shows the failure toast.
                if (!TextUtils.isEmpty(s) && "true".equals(s)) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                    builder.setMessage(getString(R.string.ngr_consult_update_meet_plan_time_success));
                    builder.setNeutralButton(getString(R.string.ngr_consult_roger), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The refresh event is posted only after the user acknowledges the
                            // success dialog, not when the response arrives.
                            EventBus.getDefault().post(new InformRefreshEvent());

                        }
                    });
                    builder.create().show();
                } else {
                    ToastUtil.show(getString(R.string.ngr_consult_consulation_modify_expect_time_failed));

                }

            }
        }, new RequestHelper.FailCallback() {
            @Override
            public void onFail(int errCode, String errMsg) {
                LoadingDialog.dismiss();
                ToastUtil.show(getString(R.string.ngr_consult_consulation_modify_expect_time_failed));
            }
        });


    }
    private void showAddEmrPopup() {
        // Gallery starts multi-select in mode 2 and camera in mode 1, both tagged with this class
        // name so the resulting PhotoEvent can be recognized; every choice closes the popup.
        final PhotoPickPopup popup = new PhotoPickPopup(getActivity(), R.layout.ngr_consult_popwin_add_emr_img);
        popup.setClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                if (v.getId()==R.id.tv_gallery){
                    PhotoMultiSelectActivity.start(getActivity(), 2,ConsultationPayBodyFragment.class.getName(),99);
                    popup.dismiss();
                }else if (v.getId()==R.id.tv_camera){
                    PhotoMultiSelectActivity.start(getActivity(), 1,ConsultationPayBodyFragment.class.getName(),99);
                    popup.dismiss();

                }else if (v.getId()==R.id.tv_cancel){
                    popup.dismiss();
                }
            }
        });
        popup.show();

    }
    public void onEventMainThread(PhotoEvent event) {
        // Events tagged for other screens are ignored. Matching events are handed on under
        // ConsultationBodyFragment's name, which is why the PhotoMarkEditEvent handler filters on
        // that name.
        if (!event.getClassName().equals(ConsultationPayBodyFragment.class.getName())) {
            return;
        }
        AppUtils.handlePhotoEvent(event,getActivity(),ConsultationBodyFragment.class.getName());
    }
    public void onEventMainThread(PhotoMarkEditEvent event) {
        if (!event.getClassName().equals(ConsultationBodyFragment.class.getName())) {
            return;
        }
        if (picDocList == null) {
            picDocList = new ArrayList<UploadableFile>();
        }
        picDocList.clear();
        // The cast assumes the event carries an ArrayList of DocTransferBean. Each bean keeps its
        // own document type and medical date, unlike the PhotoMarkEvent path.
        ArrayList<DocTransferBean> docTransferBeanList = (ArrayList<DocTransferBean>) event.getDocBeanList();
        int size = docTransferBeanList.size();
        for (int i = 0; i < size; i++) {
            String path = docTransferBeanList.get(i).picPath;
            DocDetail detail = new DocDetail();
            detail.setFilePath(path);
            // Both handlers use the same fixed format code for every image.
            detail.docFormat= "13";
            detail.docType = String.valueOf(docTransferBeanList.get(i).otherDoc.getDocType());
            detail.medicalDate= docTransferBeanList.get(i).otherDoc.getMedicalDate();
            picDocList.add(detail);
        }
        uploadEmrAndRefresh();
    }

    public void onEventMainThread(PhotoMarkEvent event){
        if (!event.getClassName().equals(ConsultationPayBodyFragment.class.getName())){
            return;
        }
        if (picDocList == null) {
            picDocList = new ArrayList<UploadableFile>();
        }
        picDocList.clear();
        ArrayList<String> pathList = event.getPathList();
        int size = pathList.size();
        for (int i = 0; i < size; i++) {
            String path = pathList.get(i);
            DocDetail detail = new DocDetail();
            detail.setFilePath(path);
            detail.docFormat="13";
            // A single type for all paths, looked up in Otherdoc.mDocTypeList by the event's type
            // index; no medical date is set on this path.
            detail.docType= Otherdoc.mDocTypeList.get(event.getDoctype());
            picDocList.add(detail);
        }
        uploadEmrAndRefresh();
    }

    private void uploadEmrAndRefresh() {
        // UploadUtil works from picDocList, which holds only the files from the event that just
        // arrived.
        UploadUtil util = new UploadUtil(picDocList, getActivity());
        util.setCallback(new UploadUtil.UploadCallback() {
            @Override
            public void onAllUploaded(ArrayList<UploadableFile> list) {
                ArrayList<DocDetail> details = new ArrayList<>();
                for (int i = 0; i <list.size() ; i++) {
                    // The cast holds because picDocList is filled only with DocDetail. Each
                    // uploaded file's name and id from the server become docName and docContent,
                    // which saveImageInfos then receives.
                    DocDetail  detail1 = (DocDetail) list.get(i);
                    detail1.docName = detail1.getUploadResponse().fileName;
                    detail1.docContent = detail1.getUploadResponse().fileId;
                    detail1.medicalDate = ((DocDetail) list.get(i)).medicalDate;
                    details.add(detail1);

                }
                // Saves the image records against this consultation on the schedulers from
                // RxTransformers. A successful save posts a refresh event, and an error shows its
                // message as a toast.
                HttpClient.getInstance()
                        .create(ConsultationApi.class)
                        .saveImageInfos(details, payDetail.meetClinic.getMeetClinicId())
                        .compose(RxTransformers.applySchedulers())
                        .subscribe(new ResponseObserver() {

                            @Override
                            public void onNext(Object value) {
                                String result = (String) value;
                                EventBus.getDefault().post(new InformRefreshEvent());
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.show(e.getMessage());
                            }
                        });
            }

            // Upload failures and per-item progress produce no action here; only a fully completed
            // batch continues to the save.
            @Override
            public void onUploadFailed() {


            }

            @Override
            public void onItemUploaded(int arg0, UploadableFile arg1, UploadResponse arg2) {


            }
        });
        // Starts the upload queue; nothing below waits for it, and the rest continues in the
        // callbacks.
        util.uploadNext();

    }

    private void bindExpectDoctor() {
        //会诊中心模式下显示期望医生
        if (payDetail.meetClinic.requestMode == 2){
            expectDoctorLayout.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(payDetail.meetClinic.expectDoctorIds)){
                expectDoctorText.setText(getString(R.string.ngr_consult_consultation_no_limit));
                expectDoctorText.setTextColor(getColorBase(R.color.ngr_textColorPrimary));
            }else {
                expectDoctorText.setText(getString(R.string.ngr_consult_consultation_look_over_expect_doctor));
                expectDoctorText.setTextColor(getColorBase(R.color.textColorBlue));
            }
        }else {

            expectDoctorLayout.setVisibility(View.GONE);
        }
    }
}
