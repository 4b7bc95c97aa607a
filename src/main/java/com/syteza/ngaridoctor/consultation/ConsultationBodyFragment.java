/*
 * Shows the body of a consultation record to a doctor and lets the doctor change parts of it. The
 * host calls setDetail with the server response, and the fragment fills in the patient, the
 * requesting doctor, the joined doctors, the diagnosis, and either the demands or the plan
 * section. The host calls setOtherDocs to load the record's picture grid. The fragment collects a
 * new plan time in one of two ways: the modify button opens a wheel picker, or the calendar
 * callback opens a time dialog. Either way the time goes through updateMeetPlanTime. Pictures
 * picked through the popup come back as EventBus events, are uploaded one by one, and are then
 * saved to the consultation. After a successful save or time change, the fragment posts
 * InformRefreshEvent.
 */
package com.syteza.ngaridoctor.consultation;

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
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.photo.PhotoMultiSelectActivity;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.picker.CustomTimePickerDialog;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.res.R;
import com.syteza.ngaridoctor.consultation.data.OtherDocGridAdapter;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.http.UploadUtil;
import com.syteza.ngaridoctor.consultation.http.model.DocDetail;
import com.syteza.ngaridoctor.consultation.http.model.UploadableFile;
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
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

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
 * Also acts as the calendar fragment's DateDialogCallback. The date picked there goes through
 * onConfirm into a time dialog, which is the second way to set the plan time.
 */
public class ConsultationBodyFragment extends SysFragment implements ConsultationCalendarFragment.DateDialogCallback {

    private View rootView;
    private RelativeLayout receiveCancelLayout;
    private TextView receiveCancelText;
    private RelativeLayout receiveRejectLayout;
    private TextView receiveRejectText;
    private RelativeLayout applyCancelLayout;
    private TextView applyCancelText;

    private TextView patientName;
    private TextView sexText;
    private TextView ageText;
    private TextView patientSignText;
    private LinearLayout applyDoctorLayout;
    private LinearLayout applyDoctorContainer;
    private LinearLayout joinDoctorContainer;
    private LinearLayout joinDoctorParent;
    private TextView tentativeDiagnosisText;
    private TextView diseaseSummaryText;
    private TextView demandsHintText;
    private TextView expectTimeText;
    private TextView departmentText;
    private TextView departmentDetailText;
    private RelativeLayout departmentLayout;
    private TextView doctorTitleText;
    private TextView modifyExpectTimeText;
    private TextView inviteDoctorText;
    private TextView deleteDoctorText;
    private TextView typeDetailText;
    private TextView modeDetailText;
    private TextView purposeDetailText;
    /**
     * Holds the last plan time the doctor picked, in yyyy-MM-dd HH:mm form, as built by either
     * time picker before it is sent.
     */
    private String selectedTime;

    /**
     * Shared by the wheel picker and parseCalendar. Its pattern matches the one used to print
     * times in expectTimeText, so getExpectCalendar can parse the shown time back.
     */
    private SimpleDateFormat dateFormat;
    private OtherDocGridAdapter emrAdapter;
    /**
     * Backs the picture grid. It may start with a placeholder item flagged isAddPicFlag, which
     * stands for the add-picture tile; toPicIndex and getEmrDocList skip that item.
     */
    private ArrayList<Otherdoc> otherDocs;
    private LinearLayout expectDoctorLayout;
    private TextView expectDoctorText;
    private RelativeLayout typeLayout;
    private RelativeLayout purposeLayout;


    /**
     * True when the signed-in doctor is the meeting's requesting doctor. bindData sets it before
     * building the joined-doctor rows, which read it to decide whether to show each row's status
     * label.
     */
    private boolean isRequestDoctor;
    private String selectedHour;
    private String selectedMinute;

    private MeetClinicResult meetClinicResult;

    private boolean canInviteFlag;

    private MeetClinicDetailResponse detailResponse;


    /**
     * The status passed to setDetail. showCancelState and addPicPlaceholder read it. It stays 0
     * until setDetail runs.
     */
    private int status;
    private SysGridView emrGridView;
    private String patientCondition;
    /**
     * The files queued for the current upload. Each picture event clears and rebuilds this list
     * before uploadDocs starts.
     */
    private ArrayList<UploadableFile> docDetailList;
    private TextView detailButton;
    /**
     * Mirrors the joined doctors shown on screen. Its size decides whether inviting is capped, and
     * the list is passed to the doctor-selection screen.
     */
    private ArrayList<Doctor> inDoctors = new ArrayList<>();
    /**
     * Never changed in this class. It is passed to the doctor-selection screen as its from-center
     * flag.
     */
    private boolean isFromCenter = true;

    /**
     * Registration here and unregistration in onDetach are paired, so the fragment receives
     * picture events only while it is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If no one is logged in, the view is returned with none of the fields bound. Every later
        // method that touches views then depends on a login having existed at creation.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (!AppSession.getInstance().isLoggedIn()) {
            return rootView;
        }
        patientName = (TextView) findViewById(R.id.patientname);
        sexText = (TextView) findViewById(R.id.tv_sex);
        ageText = (TextView) findViewById(R.id.tv_age);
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
        demandsHintText = (TextView) findViewById(R.id.tv_consultation_demands_hint);
        expectTimeText = (TextView) findViewById(R.id.tv_consultation_expect_time);
        departmentText = (TextView) findViewById(R.id.tv_consultation_department);
        departmentDetailText = (TextView) findViewById(R.id.tv_consultation_department_detail);
        departmentLayout = (RelativeLayout) findViewById(R.id.rv_consultation_department);
        doctorTitleText = (TextView) findViewById(R.id.tv_consultation_doctor_title);
        modifyExpectTimeText = (TextView) findViewById(R.id.tv_modify_expect_time);
        inviteDoctorText = (TextView) findViewById(R.id.tv_invite_doctor);
        deleteDoctorText = (TextView) findViewById(R.id.tv_delete_doctor);
        typeDetailText = (TextView) findViewById(R.id.tv_consultation_type_detail);
        modeDetailText = (TextView) findViewById(R.id.tv_consultation_mode_detail);
        purposeDetailText = (TextView) findViewById(R.id.tv_consultation_purpose_detail);
        detailButton = (TextView) findViewById(R.id.tv_detail);
        expectDoctorLayout = (LinearLayout) findViewById(R.id.layout_expect_doctor);
        expectDoctorText = (TextView) findViewById(R.id.tv_expect_doctor);
        typeLayout = (RelativeLayout) findViewById(R.id.rv_consultation_type);
        purposeLayout = (RelativeLayout) findViewById(R.id.rv_consultation_purpose);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Runs after the views are found because it looks up the grid view. It also creates
        // otherDocs, which setOtherDocs later clears and refills.
        initEmrGrid();

        // onClick branches on these ids.
        setClickableItems(new int[]{R.id.tv_delete_doctor, R.id.patient_layout, R.id.tv_view_more, R.id.ll_join_doctor, R.id.tv_modify_expect_time, R.id.tv_detail,
                R.id.tv_invite_doctor, R.id.tv_expect_doctor});
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_consult_fragment_consultation_detail_body;
    }


    /**
     * Entry point for the host; it relies on onCreateView having bound the views. The status field
     * is stored before showCancelState reads it. Calling setOtherDocs after this lets
     * addPicPlaceholder see the real status; called earlier, it sees 0 and adds no tile.
     */
    public void setDetail(MeetClinicDetailResponse detailResponse, MeetClinicResult meetClinicResult, boolean canInviteFlag, int status) {
        this.detailResponse = detailResponse;
        this.status = status;
        this.meetClinicResult = meetClinicResult;
        this.canInviteFlag = canInviteFlag;

        bindData();
        showCancelState();
    }

    /**
     * Adds the add-picture tile only for status 7 or 8. The tile goes in at index 0 so it shows
     * first, and toPicIndex relies on that position. The grid is made visible even when there are
     * no real pictures, so the tile can be tapped.
     */
    private void addPicPlaceholder() {
        if (status == 7 || status == 8) {
            Otherdoc doc = new Otherdoc();
            doc.isAddPicFlag = true;
            otherDocs.add(0, doc);
            emrGridView.setVisibility(View.VISIBLE);
            emrAdapter.notifyDataSetChanged();
        }
    }


    private void bindData() {
        // Compares the meeting's requesting doctor id with the signed-in doctor's id. The result
        // drives the status labels on joined-doctor rows and the visibility of the detail button.
        int doctorId = detailResponse.meetClinic.getRequestDoctor();
        int myDoctorId = AppSession.doctor.doctorId;
        if (doctorId == myDoctorId) {
            isRequestDoctor = true;
        } else {
            isRequestDoctor = false;
        }
        patientName.setText(detailResponse.patient.getPatientName());
        String sex = detailResponse.patient.getPatientSex();
        // The birthday is parsed inside a try block. A missing or badly formatted birthday throws,
        // is caught and printed, and leaves the age text as it was instead of stopping the bind.
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(detailResponse.patient.getBirthday());
            String age = DateUtils.calculateAge(date);
            ageText.setText(age);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the string "1" shows the male label. Any other value, including null, shows the
        // female label.
        if ("1".equals(sex)) {
            sexText.setText(R.string.ngr_consult_male);
        } else {
            sexText.setText(R.string.ngr_consult_female);
        }

        if (detailResponse.patient.getSignFlag()) {
            patientSignText.setVisibility(View.VISIBLE);
        } else {
            patientSignText.setVisibility(View.GONE);
        }

        // The requesting doctor's row and its divider l0 are rebuilt on each bind. removeAllViews
        // first keeps repeated setDetail calls from stacking rows.
        if (detailResponse.requestDoctor != null) {
            applyDoctorLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.l0).setVisibility(View.VISIBLE);
            applyDoctorContainer.removeAllViews();
            applyDoctorContainer.addView(createDoctorView(detailResponse.requestDoctor));
        } else {
            applyDoctorLayout.setVisibility(View.GONE);
            findViewById(R.id.l0).setVisibility(View.GONE);

        }
        // Cleared before the size check, so an empty joined-doctor list removes the rows left from
        // a previous bind.
        joinDoctorContainer.removeAllViews();
        final int doctorSize = detailResponse.inDoctors.size();
        if (doctorSize == 0) {
            joinDoctorParent.setVisibility(View.GONE);
            findViewById(R.id.l1).setVisibility(View.GONE);

        } else {
            joinDoctorParent.setVisibility(View.VISIBLE);
            findViewById(R.id.l1).setVisibility(View.VISIBLE);
            inDoctors.clear();
            for (int i = 0; i < doctorSize; i++) {
                joinDoctorContainer.addView(createInDoctorView(detailResponse.inDoctors.get(i)));
                inDoctors.add(detailResponse.inDoctors.get(i).doc);
            }
            // Five joined doctors is the cap. At exactly five, the invite text turns the secondary
            // color with the no-invite icon, and onClick blocks inviting with a toast.
            if (inDoctors.size() == 5) {
                inviteDoctorText.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
                inviteDoctorText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ngr_consult_icon_no_invite_doctor), null, null, null);
            } else {
                inviteDoctorText.setTextColor(getResources().getColor(R.color.textColorBlue));
                inviteDoctorText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ngr_consult_icon_invite_doctor), null, null, null);
            }
        }

        tentativeDiagnosisText.setText(detailResponse.meetClinic.getDiagianName());
        patientCondition = detailResponse.meetClinic.getPatientCondition();
        diseaseSummaryText.setText(patientCondition);


        //会诊安排
        departmentLayout.setVisibility(View.GONE);
        doctorTitleText.setVisibility(View.GONE);
        modifyExpectTimeText.setVisibility(View.GONE);
        inviteDoctorText.setVisibility(View.GONE);
        deleteDoctorText.setVisibility(View.GONE);
        expectDoctorLayout.setVisibility(View.GONE);

        // Modes 1 and 3 always show the plan section. In mode 2 the section depends on the center
        // status.
        if (detailResponse.meetClinic.requestMode == 1 || detailResponse.meetClinic.requestMode == 3) {
            showPlanLayout();
        } else if (detailResponse.meetClinic.requestMode == 2) {
            // This local status is the meeting's center status, not the status field set in
            // setDetail. A center status of 0 or 2 shows the demands section; any other value
            // shows the plan section.
            int status = detailResponse.meetClinic.centerStatus;
            if (status == 0 || status == 2) {
                //显示会诊需求
                showDemandsLayout();
            } else {
                //其他都是显示会诊安排
                showPlanLayout();
            }
            // Invite and delete are offered only to a doctor who is not the requester, when
            // meetCenter is true and both status and meetCenterStatus equal 1.
            if (!isRequestDoctor && detailResponse.meetCenter && detailResponse.status == 1 && detailResponse.meetCenterStatus == 1 && detailResponse.meetClinic.requestMode == 2) {
                inviteDoctorText.setVisibility(View.VISIBLE);
                deleteDoctorText.setVisibility(View.VISIBLE);
            }
        }

        if (detailResponse.meetClinic.requestMode == 1) {
            modeDetailText.setText(getString(R.string.ngr_consult_roll_call_consultation));
        } else if (detailResponse.meetClinic.requestMode == 2) {
            modeDetailText.setText(getString(R.string.ngr_consult_consulation_center));

        } else if (detailResponse.meetClinic.requestMode == 3) {
            modeDetailText.setText(getString(R.string.ngr_consult_remote_rounds));
            // In mode 3 the type and purpose rows are hidden.
            typeLayout.setVisibility(View.GONE);
            purposeLayout.setVisibility(View.GONE);
        }


        // The advice detail button is shown only to the requesting doctor, and only while the
        // meeting's status is 1.
        if (doctorId == myDoctorId && detailResponse.meetClinic.getMeetClinicStatus() == 1) {
            detailButton.setVisibility(View.VISIBLE);
        } else {
            detailButton.setVisibility(View.GONE);
        }

        // An empty types string or aims string shows the shared no-limit text instead.
        if (StringUtils.isEmpty(detailResponse.meetClinic.meetclinicTypes)) {
            typeDetailText.setText(getString(R.string.ngr_consult_consultation_no_limit));
        } else {
            typeDetailText.setText(detailResponse.meetClinic.meetclinicTypes);
        }

        if (StringUtils.isEmpty(detailResponse.meetClinic.meetclinicAims)) {
            purposeDetailText.setText(getString(R.string.ngr_consult_consultation_no_limit));
        } else {
            purposeDetailText.setText(detailResponse.meetClinic.meetclinicAims);
        }

    }

    /**
     * Fills the department value, or the no-limit text when expectDepartNames is empty. Both
     * section layouts call this.
     */
    private void bindExpectDepartment() {
        if (!StringUtils.isEmpty(detailResponse.meetClinic.expectDepartNames)) {
            departmentDetailText.setText(detailResponse.meetClinic.expectDepartNames);

        } else {
            departmentDetailText.setText(getString(R.string.ngr_consult_consultation_no_limit));
        }
    }

    /**
     * The demands section always shows the department and title rows. Each line is built as label
     * + two separator characters + value, so buildColoredText can color the first four characters
     * as the label.
     */
    private void showDemandsLayout() {
        demandsHintText.setText(getResources().getString(R.string.ngr_consult_consultation_demands));
        departmentLayout.setVisibility(View.VISIBLE);
        doctorTitleText.setVisibility(View.VISIBLE);
        bindExpectDepartment();
        updateExpectDoctor();
        if (!StringUtils.isEmpty(detailResponse.meetClinic.expectProtitleText)) {
            doctorTitleText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_protitle).concat("\u3000\u3000").concat(detailResponse.meetClinic.expectProtitleText), 0xFF323232));
        } else {
            doctorTitleText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_protitle)
                    .concat("\u3000\u3000").concat(getString(R.string.ngr_consult_consultation_no_limit)), 0xFF323232));
        }

        // The plan time wins over the expected time. When neither is set, the no-limit text
        // follows the label. getExpectCalendar later reads this view back, so the time must keep
        // the yyyy-MM-dd HH:mm pattern that dateFormat uses.
        if (detailResponse.meetClinic.planTime != null) {
            expectTimeText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_time).concat("\u3000\u3000").concat(DateUtils.format(detailResponse.meetClinic.planTime, "yyyy-MM-dd HH:mm")), 0xFFFF950C));
        } else if (detailResponse.meetClinic.expectTime != null) {
            expectTimeText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_time).concat("\u3000\u3000").concat(DateUtils.format(detailResponse.meetClinic.expectTime, "yyyy-MM-dd HH:mm")), 0xFFFF950C));
        } else {
            expectTimeText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_time).concat("\u3000\u3000").concat(getString(R.string.ngr_consult_consultation_no_limit)), 0xFFFF950C));

        }
    }


    /**
     * The modify-time button appears only in mode 2, when status and meetCenterStatus are both 1
     * and meetCenter is true. It is not hidden again here; bindData's reset above does that.
     */
    private void showPlanLayout() {

        if (detailResponse.status == 1 && detailResponse.meetCenterStatus == 1 && detailResponse.meetClinic.requestMode == 2 && detailResponse.meetCenter) {
            modifyExpectTimeText.setVisibility(View.VISIBLE);
        }
        demandsHintText.setText(getResources().getString(R.string.ngr_consult_consultation_plans));

        // The department row shows for any mode other than 1 and 3. The title row shows only for
        // mode 2.
        if (detailResponse.meetClinic.requestMode == 1 || detailResponse.meetClinic.requestMode == 3) {
            departmentLayout.setVisibility(View.GONE);
        } else {
            departmentLayout.setVisibility(View.VISIBLE);
        }
        bindExpectDepartment();
        updateExpectDoctor();
        if (detailResponse.meetClinic.requestMode == 2) {
            doctorTitleText.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(detailResponse.meetClinic.expectProtitleText)) {
                doctorTitleText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_protitle).concat("\u3000\u3000").concat(detailResponse.meetClinic.expectProtitleText), 0xFF323232));
            } else {
                doctorTitleText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_protitle)
                        .concat("\u3000\u3000").concat(getString(R.string.ngr_consult_consultation_no_limit)), 0xFF323232));
            }
        } else {
            doctorTitleText.setVisibility(View.GONE);
        }


        // Uses the same time order as the demands section: plan time first, then expected time,
        // then no limit.
        if (detailResponse.meetClinic.planTime != null) {
            expectTimeText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_time).concat("\u3000\u3000").concat(DateUtils.format(detailResponse.meetClinic.planTime, "yyyy-MM-dd HH:mm")), 0xFFFF950C));
        } else if (detailResponse.meetClinic.expectTime != null) {
            expectTimeText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_time).concat("\u3000\u3000").concat(DateUtils.format(detailResponse.meetClinic.expectTime, "yyyy-MM-dd HH:mm")), 0xFFFF950C));
        } else {
            expectTimeText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_time).concat("\u3000\u3000").concat(getString(R.string.ngr_consult_consultation_no_limit)), 0xFFFF950C));
        }
    }

    // 前四个字符为标签，使用灰色，其余部分使用指定颜色
    private SpannableStringBuilder buildColoredText(String text, int color) {
        // The text must have at least four characters, or setSpan throws. Each caller meets this
        // because the label plus the two separators come first.
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);

        spannable.setSpan(new ForegroundColorSpan(0xFF818181), 0, 4,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The second span starts where the label span ends, so the two colors never overlap. For a
        // 20-character line, characters 0 to 3 are grey and 4 to 19 take the given color.
        spannable.setSpan(new ForegroundColorSpan(color), 4, spannable.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return spannable;
    }


    @Override
    public void onClick(View v) {
        // The patient and record branches check detailResponse, so taps before setDetail do
        // nothing. The other branches read it directly.
        if (v.getId() == R.id.patient_layout) {
            if (detailResponse != null) {
                PatientAvatarLoader.startPatientInfo(mActivity, detailResponse.patient.getMpiId(), false);
            }
        } else if (v.getId() == R.id.tv_view_more) {
            if (detailResponse != null) {
                ARouter.getInstance().build("/emr/main").withSerializable("patient", detailResponse.patient).navigation(getActivity());
            }
        } else if (v.getId() == R.id.tv_modify_expect_time) {
            showTimePicker();
        } else if (v.getId() == R.id.tv_invite_doctor) {
            // Blocks inviting once five doctors have joined, to match the greyed-out look set in
            // bindData.
            if (inDoctors.size() == 5) {
                ToastUtil.show("\u9080\u8bf7\u533b\u751f\u5df2\u8fbe\u4e0a\u9650");
                return;
            }
            // Passes the meeting id, the organ of the first joined doctor, and the current joined
            // list, so the selection screen knows who is already in.
            ConsultationCenterSelectDoctorActivity.start(getActivity(), detailResponse.meetClinic.getMeetClinicId().intValue(), detailResponse.inDoctors.get(0).doc.getOrgan().intValue(), 0, isFromCenter, inDoctors);
        } else if (v.getId() == R.id.tv_delete_doctor) {
            ConsultationDeleteDoctorActivity.start(getContext(), detailResponse.meetClinic.getMeetClinicId());
        } else if (v.getId() == R.id.tv_detail) {
            ConsultationAdviceActivity.start(getActivity(), detailResponse.patient, true, true, detailResponse.meetClinic.getMeetClinicId().intValue(), detailResponse.meetClinicResultIds, true);
        } else if (v.getId() == R.id.tv_expect_doctor) {
            // The expect-doctor screen gets invite rights only when meetCenter is true,
            // centerStatus is not 0 and status is 1.
            boolean canInvite = detailResponse.meetCenter && detailResponse.meetClinic.centerStatus != 0 && detailResponse.status == 1;
            ARouter.getInstance().build("/consult/invite_expect_doctor").withBoolean("canInvite", canInvite).withInt("meetclinicId", detailResponse.meetClinic.getMeetClinicId().intValue()).navigation(getActivity());
        }
    }

    private void showTimePicker() {
        // The wheel picker starts from the time currently shown (see getExpectCalendar). The
        // setType flags turn on the first five fields and leave the last one off.
        new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                selectedTime = dateFormat.format(date);
                // A time equal to or before now is rejected with a notice and nothing is sent.
                // Only a strictly future time reaches updateMeetPlanTime.
                if (date.getTime() - System.currentTimeMillis() <= 0) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                    builder.setMessage(getActivity().getString(R.string.ngr_consult_consultation_after_current_time_notice));
                    builder.setPositiveButton(getActivity().getString(R.string.ngr_consult_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    updateMeetPlanTime(selectedTime);
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, false}).setDate(getExpectCalendar()).build().show();
    }

    private Calendar getExpectCalendar() {
        // The picker starts from the time shown after the label in the expected-time view when it
        // parses with dateFormat; otherwise it starts at the current time.
        String shown = expectTimeText.getText().toString();
        // Keeps the text after the last separator, which is where the label ends. If no separator
        // is present, lastIndexOf gives -1 and the whole text is kept. When the value is the
        // no-limit text, parseCalendar fails and falls back to now.
        shown = shown.substring(shown.lastIndexOf('\u3000') + 1);
        if (StringUtils.isEmpty(shown)) {
            return Calendar.getInstance();
        }
        return parseCalendar(shown);
    }

    /**
     * Returns the parsed time on success. If the text does not match dateFormat, the exception is
     * printed and a calendar set to the current moment is returned, so callers always get a usable
     * value.
     */
    private Calendar parseCalendar(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = dateFormat.parse(time);
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Inflates a doctor row without a parent, so the caller decides where it goes. This builds the
     * requesting doctor's row, which has no status label.
     */
    private View createDoctorView(Doctor doctor) {
        View layoutView = LayoutInflater.from(mActivity).inflate(R.layout.ngr_consult_item_join_doctor, null);
        ImageView photoView = (ImageView) layoutView.findViewById(R.id.photo);
        TextView nameView = (TextView) layoutView.findViewById(R.id.group_name);
        TextView titleView = (TextView) layoutView.findViewById(R.id.title);
        TextView depView = (TextView) layoutView.findViewById(R.id.dep);
        TextView hospitalView = (TextView) layoutView.findViewById(R.id.hospital);

        nameView.setText(doctor.getName());
        titleView.setText(doctor.getProTitleText());
        depView.setText(doctor.organProfessionText);
        hospitalView.setText(doctor.getOrganText());
        DoctorUiHelper.loadDoctorAvatar(doctor, photoView);
        return layoutView;
    }

    private View createInDoctorView(MeetClinicDetailResponse.InDoctor doctor) {
        View layoutView = LayoutInflater.from(mActivity).inflate(R.layout.ngr_consult_item_join_doctor, null);
        ImageView photoView = (ImageView) layoutView.findViewById(R.id.photo);
        TextView nameView = (TextView) layoutView.findViewById(R.id.group_name);
        TextView titleView = (TextView) layoutView.findViewById(R.id.title);
        TextView depView = (TextView) layoutView.findViewById(R.id.dep);
        TextView hospitalView = (TextView) layoutView.findViewById(R.id.hospital);
        TextView statusView = (TextView) layoutView.findViewById(R.id.tv_status);
        // The progress label is shown only to the requesting doctor. Values 0, 1 and 2 each set
        // their own text. Any other value leaves whatever text the layout holds.
        if (isRequestDoctor) {
            statusView.setVisibility(View.VISIBLE);
            if (doctor.exeStatus == 0) {
                statusView.setText("\u5f85\u5904\u7406");
            } else if (doctor.exeStatus == 1) {
                statusView.setText("\u5904\u7406\u4e2d");
            } else if (doctor.exeStatus == 2) {
                statusView.setText("\u5df2\u4f1a\u8bca");
            }
        } else {
            statusView.setVisibility(View.GONE);
        }

        nameView.setText(doctor.doc.getName());
        titleView.setText(doctor.doc.getProTitleText());
        depView.setText(doctor.doc.organProfessionText);
        hospitalView.setText(doctor.doc.getOrganText());
        DoctorUiHelper.loadDoctorAvatar(doctor.doc, photoView);
        return layoutView;
    }


    /**
     * The same list object passed to the adapter here is the one setOtherDocs and
     * addPicPlaceholder later change in place, each followed by notifyDataSetChanged. Replacing
     * otherDocs with a new list would leave the adapter on the old one.
     */
    private void initEmrGrid() {
        emrGridView = (SysGridView) findViewById(R.id.gv_emr);
        emrGridView.setScrollEnabled(false);
        if (otherDocs == null) {
            otherDocs = new ArrayList<>();
        }
        emrAdapter = new OtherDocGridAdapter(otherDocs, emrGridView);
        emrGridView.setAdapter(emrAdapter);
        // Taps go through mNoDoubleItemClickListener and reach onItemClick.
        emrGridView.setOnItemClickListener(mNoDoubleItemClickListener);
        emrAdapter.notifyDataSetChanged();
        refreshEmrGrid();
    }

    private void refreshEmrGrid() {
        // Does nothing when isContextEnable reports false, so a late call after detaching does not
        // touch views.
        if (!isContextEnable()) {
            return;
        }
        // The grid is visible only when the list has at least one item, and that item may be the
        // add tile.
        if (otherDocs != null && otherDocs.size() != 0) {
            emrGridView.setVisibility(View.VISIBLE);
            if (otherDocs.size() == 0) {
                rootView.setPadding(0, 0, 0, 0);
            }
        } else {
            emrGridView.setVisibility(View.GONE);
        }
    }

    /**
     * Requires onCreateView to have run, because it clears the list that initEmrGrid created. It
     * refills the list, adds the tile at index 0 if status allows, and then refreshes visibility
     * and the adapter. The condition text is kept for the picture viewer.
     */
    public void setOtherDocs(ArrayList<Otherdoc> otherDocs, String patientContidion) {
        this.patientCondition = patientContidion;
        this.otherDocs.clear();
        this.otherDocs.addAll(otherDocs);
        addPicPlaceholder();
        refreshEmrGrid();
        emrAdapter.notifyDataSetChanged();
    }

    private void showCancelState() {
        // All cancel and reject layouts and the l2 divider are hidden first. Each case then shows
        // at most one of them, and an early return leaves them all hidden.
        hideCancelLayouts();
        switch (status) {
            // Status 3 shows the refusal cause in the reject layout, but only if refuseCause is
            // not empty.
            case 3:
                if (StringUtils.isEmpty(detailResponse.refuseCause)) {
                    return;
                }
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                receiveRejectLayout.setVisibility(View.VISIBLE);
                receiveRejectText.setText(detailResponse.refuseCause);
                break;
            // Status 4 prefers the response's cancelCause and falls back to the meeting's own
            // cancel cause. It returns early only when both are empty.
            case 4:
                if (StringUtils.isEmpty(detailResponse.cancelCause) && StringUtils.isEmpty(detailResponse.meetClinic.getCancelCause())) {
                    return;
                }
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                receiveCancelLayout.setVisibility(View.VISIBLE);
                receiveCancelText.setText(StringUtils.isEmpty(detailResponse.cancelCause) ? detailResponse.meetClinic.getCancelCause() : detailResponse.cancelCause);
                break;
            // Status 10 shows cancelCause in the apply-cancel layout. Status 11 and all other
            // values show no cause.
            case 10:
                if (StringUtils.isEmpty(detailResponse.cancelCause)) {
                    return;
                }
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                applyCancelLayout.setVisibility(View.VISIBLE);
                applyCancelText.setText(detailResponse.cancelCause);
                break;
            case 11:
                findViewById(R.id.l2).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void hideCancelLayouts() {
        receiveCancelLayout.setVisibility(View.GONE);
        receiveRejectLayout.setVisibility(View.GONE);
        applyCancelLayout.setVisibility(View.GONE);
        findViewById(R.id.l2).setVisibility(View.GONE);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The add tile opens the picture-source popup. Any other item opens the viewer. The tap
        // position is shifted past the tile, and the viewer gets the list without the tile, so
        // both line up.
        if (otherDocs.get(position).isAddPicFlag) {
            showAddPicPopup();
        } else {
            Otherdoc otherdoc = emrAdapter.getItem(position);
            ARouter.getInstance().build("/emr/viewbigpic").withBoolean("isFromConsultDetail", true).withInt("initIndex", toPicIndex(position)).withString("patientCondition", patientCondition).withSerializable("docList", getEmrDocList()).navigation(getActivity());
        }
    }

    @Override
    public void onCancel(AlertDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(AlertDialog dialog, Bundle bundle) {
        // Called by the calendar fragment with the picked day under the key RecordDate. The dialog
        // is dismissed first, and then the time-of-day dialog opens for that day.
        Date date = (Date) bundle.getSerializable("RecordDate");
        dialog.dismiss();
        showTimeSetDialog(date);
    }

    /**
     * With the tile at index 0, grid position 3 maps to picture index 2. Without the tile, the
     * position is used as is. The list must not be empty when this is called.
     */
    private int toPicIndex(int viewPos) {
        return otherDocs.get(0).isAddPicFlag ? viewPos - 1 : viewPos;
    }

    /**
     * Returns null for an empty list. Otherwise it works on a shallow clone, so removing the tile
     * does not change the list the grid shows.
     */
    private ArrayList<Otherdoc> getEmrDocList() {
        if (!CollectionUtils.isNotEmpty(otherDocs)) {
            return null;
        }
        ArrayList<Otherdoc> list = (ArrayList<Otherdoc>) otherDocs.clone();
        for (Otherdoc doc : list) {
            if (doc.isAddPicFlag) {
                // Breaks straight after removing, because continuing a for-each loop after
                // list.remove would throw ConcurrentModificationException. Only the first tile is
                // removed.
                list.remove(doc);

                break;
            }
        }
        return list;
    }


    private void showTimeSetDialog(Date date) {
        // The day comes from the calendar pick. The dialog's initial hour and minute are the
        // current time, not the picked day's time.
        final Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);
        CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Hour, minute, month and day are zero-padded to two digits so the string matches
                // yyyy-MM-dd HH:mm. For example, 9:05 on the first month's 3rd gives 09:05, month
                // 01 and day 03.
                selectedHour = hourOfDay >= 10 ? "" + hourOfDay : "0" + hourOfDay;
                selectedMinute = minute >= 10 ? "" + minute : "0" + minute;
                String month = (calendar.get(Calendar.MONTH) + 1) >= 10 ? String.valueOf(calendar.get(Calendar.MONTH) + 1) : "0" + String.valueOf(calendar.get(Calendar.MONTH) + 1);
                String day = calendar.get(Calendar.DAY_OF_MONTH) >= 10 ? String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) : "0" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                selectedTime = calendar.get(Calendar.YEAR) + "-" + month + "-" + day + " " + selectedHour + ":" + selectedMinute;
                // Same rule as the wheel picker: a time at or before now only shows a notice, and
                // a future time is sent.
                if (DateUtils.toMillis(selectedTime) - System.currentTimeMillis() <= 0) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                    builder.setMessage(getActivity().getString(R.string.ngr_consult_consultation_after_current_time_notice));
                    builder.setPositiveButton(getActivity().getString(R.string.ngr_consult_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    updateMeetPlanTime(selectedTime);
                }
            }
        }, Calendar.getInstance().get(
                Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
        // The title shows the picked day's year, month, day and weekday, so the doctor can see
        // which day the time applies to.
        timePickerDialog.setTitle(calendar.get(Calendar.YEAR) + getString(R.string.ngr_consult_year) + (calendar.get(Calendar.MONTH) + 1) + getString(R.string.ngr_consult_month) + calendar.get(Calendar.DAY_OF_MONTH) + getString(R.string.ngr_consult_day) + DateUtils.getWeekDay(calendar.get(Calendar.DAY_OF_WEEK)));
        timePickerDialog.show();
        // Styled after show, because an AlertDialog's buttons exist only once it has been shown.
        timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorBlue));
    }

    /**
     * An empty time shows the failure toast without sending anything. The request carries the
     * meeting id, the signed-in doctor's id and the parsed time.
     */
    private void updateMeetPlanTime(String selectedTime) {
        if (StringUtils.isEmpty(selectedTime)) {
            ToastUtil.show(getString(R.string.ngr_consult_consulation_modify_expect_time_failed));
            return;
        }
        UpdateMeetPlanTimeForCenterRequest request = new UpdateMeetPlanTimeForCenterRequest();
        request.meetclinicId = detailResponse.meetClinic.getMeetClinicId();
        request.doctorId = AppSession.doctor.getDoctorId();
        request.expectTime = DateUtils.parse(selectedTime);
        // The loading dialog is dismissed in both the success and the failure callback, so it
        // never stays up after the request ends.
        LoadingDialog.show(getActivity());
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();

                // Only a response of exactly "true" counts as success. Any other text, including
                // an empty one, shows the failure toast.
                if (!TextUtils.isEmpty(response) && "true".equals(response)) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                    builder.setMessage(getString(R.string.ngr_consult_update_meet_plan_time_success));
                    builder.setNeutralButton(getString(R.string.ngr_consult_roger), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The refresh event is posted only after the doctor acknowledges the
                            // success dialog, so listeners reload after that dialog closes.
                            EventBus.getDefault().post(new InformRefreshEvent());
                        }
                    });
                    builder.create().show();


                } else {
                    ToastUtil.show(getString(R.string.ngr_consult_consulation_modify_expect_time_failed));
                }
            }
        }, new RequestHelper.ObjectFailCallback() {

            @Override
            public void onFail(int code, String error) {
                LoadingDialog.dismiss();
                ToastUtil.show(getString(R.string.ngr_consult_consulation_modify_expect_time_failed));
            }
        });

    }

    /**
     * Gallery passes 2 and camera passes 1. Both pass this class's name and 99, so the resulting
     * photo events can be matched back to this fragment.
     */
    private void showAddPicPopup() {
        final PhotoPickPopup popup = new PhotoPickPopup(getActivity(), R.layout.ngr_consult_popwin_add_emr_img);
        popup.setClickListener(new InternalClickListener() {

            @Override
            public void onClickInternal(View view) {
                if (view.getId() == R.id.tv_gallery) {
                    PhotoMultiSelectActivity.start(getActivity(), 2, ConsultationBodyFragment.class.getName(), 99);
                    popup.dismiss();
                } else if (view.getId() == R.id.tv_camera) {
                    PhotoMultiSelectActivity.start(getActivity(), 1, ConsultationBodyFragment.class.getName(), 99);
                    popup.dismiss();
                } else if (view.getId() == R.id.tv_cancel) {
                    popup.dismiss();
                }
            }
        });
        popup.show();
    }


    /**
     * EventBus delivers this to every registered subscriber. The class-name check keeps this
     * fragment from handling photos picked for other screens.
     */
    public void onEventMainThread(PhotoEvent event) {
        if (!event.getClassName().equals(ConsultationBodyFragment.class.getName())) {
            return;
        }
        AppUtils.handlePhotoEvent(event, getActivity(), ConsultationBodyFragment.class.getName());
    }

    /**
     * Edited pictures keep the doc type and medical date from each bean's record. The list is
     * rebuilt from scratch so a previous batch is not uploaded again.
     */
    public void onEventMainThread(PhotoMarkEditEvent event) {
        if (!event.getClassName().equals(ConsultationBodyFragment.class.getName())) {
            return;
        }
        if (docDetailList == null) {
            docDetailList = new ArrayList<>();
        }
        docDetailList.clear();
        ArrayList<DocTransferBean> docBeanList = (ArrayList) event.getDocBeanList();
        int size = docBeanList.size();
        for (int i = 0; i < size; i++) {
            String item = docBeanList.get(i).picPath;
            DocDetail docDetail = new DocDetail();
            docDetail.setFilePath(item);
            docDetail.docFormat = "13";
            docDetail.docType = String.valueOf(docBeanList.get(i).otherDoc.getDocType());
            docDetail.medicalDate = docBeanList.get(i).otherDoc.getMedicalDate();
            docDetailList.add(docDetail);
        }
        uploadDocs();

    }

    /**
     * Every path in this batch shares one doc type, looked up in Otherdoc.mDocTypeList by the
     * event's doctype. No medical date is set for these files.
     */
    public void onEventMainThread(PhotoMarkEvent event) {
        if (!event.getClassName().equals(ConsultationBodyFragment.class.getName())) {
            return;
        }
        if (docDetailList == null) {
            docDetailList = new ArrayList<>();
        }
        docDetailList.clear();
        ArrayList<String> pathList = event.getPathList();
        int size = pathList.size();
        for (int i = 0; i < size; i++) {
            String item = pathList.get(i);
            DocDetail docDetail = new DocDetail();
            docDetail.setFilePath(item);
            docDetail.docFormat = "13";
            docDetail.docType = Otherdoc.mDocTypeList.get(event.getDoctype());
            docDetailList.add(docDetail);
        }

        uploadDocs();
    }

    private void uploadDocs() {
        // 上传图片文件，全部上传完成后保存到会诊单
        UploadUtil uploadUtil = new UploadUtil(docDetailList, getActivity());
        uploadUtil.setCallback(new UploadUtil.UploadCallback() {
            @Override
            public void onItemUploaded(int index, UploadableFile file, UploadResponse resp) {

            }

            @Override
            public void onAllUploaded(ArrayList<UploadableFile> files) {
                final ArrayList<DocDetail> list = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    // The cast holds because the list given to UploadUtil was filled only with
                    // DocDetail objects. The upload response supplies each file's stored name and
                    // id.
                    DocDetail docDetail = (DocDetail) files.get(i);
                    docDetail.docName = docDetail.getUploadResponse().fileName;
                    docDetail.docContent = docDetail.getUploadResponse().fileId;
                    docDetail.medicalDate = ((DocDetail) files.get(i)).medicalDate;
                    list.add(docDetail);
                }

                // Saves the uploaded files to this meeting. The network call runs through the
                // shared scheduler transformer. Success posts a refresh event, and an error shows
                // the throwable's message.
                HttpClient.getInstance().create(ConsultationApi.class).saveImageInfos(list, detailResponse.meetClinic.getMeetClinicId().intValue()).compose(RxTransformers.applySchedulers())
                        .subscribe(new ResponseObserver() {
                            @Override
                            public void onNext(Object response) {
                                onSaved((String) response);
                            }

                            public void onSaved(String response) {
                                EventBus.getDefault().post(new InformRefreshEvent());
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.show(e.getMessage());
                            }
                        });

            }

            @Override
            public void onUploadFailed() {

            }

        });
        uploadUtil.uploadNext();
    }

    /**
     * Only mode 2 shows the expect-doctor row. Empty expectDoctorIds shows no-limit text in the
     * primary color. Otherwise blue text invites a tap, which onClick sends to the expect-doctor
     * screen.
     */
    private void updateExpectDoctor() {
        if (detailResponse.meetClinic.requestMode == 2) {
            expectDoctorLayout.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(detailResponse.meetClinic.expectDoctorIds)) {
                expectDoctorText.setText(getString(R.string.ngr_consult_consultation_no_limit));
                expectDoctorText.setTextColor(getColorBase(R.color.ngr_textColorPrimary));
            } else {
                expectDoctorText.setText(getString(R.string.ngr_consult_consultation_look_over_expect_doctor));
                expectDoctorText.setTextColor(getColorBase(R.color.textColorBlue));
            }
        } else {
            expectDoctorLayout.setVisibility(View.GONE);
        }
    }
}
