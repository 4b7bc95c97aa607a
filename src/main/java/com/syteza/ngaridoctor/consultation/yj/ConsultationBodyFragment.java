/*
 * Fills a consultation detail screen from a MeetClinicDetailResponse, and lets the doctor change
 * the planned time and attach record photos. setData stores the response and status, then
 * fillDetailViews and updateCancelLayout rebuild the text, the doctor rows and which buttons are
 * visible. setEmrList separately fills emrList, the list the grid adapter wraps. A new planned
 * time comes from either the wheel picker or the calendar-then-clock dialogs; both reject times
 * not later than now before calling updateMeetPlanTime. Photos pass through the picker, the
 * watermark screen and UploadUtil via EventBus events filtered by this class name, then
 * saveOtherDocs; a successful save or time change posts InformRefreshEvent.
 */
package com.syteza.ngaridoctor.consultation.yj;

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
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.photo.PhotoMultiSelectActivity;
import com.android.sys.component.picker.CustomTimePickerDialog;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.ConsultationAdviceActivity;
import com.syteza.ngaridoctor.consultation.ConsultationCalendarFragment.DateDialogCallback;
import com.syteza.ngaridoctor.consultation.ConsultationDeleteDoctorActivity;
import com.syteza.ngaridoctor.consultation.data.OtherDocGridAdapter;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.http.UploadUtil;
import com.syteza.ngaridoctor.consultation.http.model.DocDetail;
import com.syteza.ngaridoctor.consultation.http.model.UploadableFile;
import com.syteza.ngaridoctor.consultation.http.response.UploadResponse;
import com.syteza.ngaridoctor.consultation.popup.PhotoPickPopup;
import com.syteza.ngaridoctor.consultation.select.ConsultSelectDepartmentActivity;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.PhotoMarkEvent;
import com.syteza.ngaridoctor.http.request.UpdateMeetPlanTimeForCenterRequest;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.FragmentEvent;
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
 * 会诊单据详情内容
 */
public class ConsultationBodyFragment extends SysFragment implements DateDialogCallback {

    private TextView patientName;
    private TextView sexText;
    private TextView ageText;
    private TextView signText;
    /**
     * Section for the single requesting doctor; it is hidden together with divider l0 when the
     * response has no requestDoctor.
     */
    private LinearLayout applyDoctorLayout;
    private LinearLayout applyDoctorContainer;
    /**
     * Cleared and refilled with one row per participating doctor on every fillDetailViews call, so
     * rows never pile up across refreshes.
     */
    private LinearLayout joinDoctorContainer;
    private LinearLayout joinDoctorParent;
    private TextView tentativeDiagnosis;
    private TextView diseaseSummary;
    private TextView receiveCancelText;
    private TextView receiveRejectText;
    private TextView applyCancelText;
    /**
     * At most one of these three reason rows is shown at a time, chosen by status in
     * updateCancelLayout.
     */
    private RelativeLayout receiveCancelLayout;
    private RelativeLayout receiveRejectLayout;
    private RelativeLayout applyCancelLayout;
    private TextView demandsHint;
    private TextView expectTimeText;
    private TextView departmentLabel;
    private TextView departmentDetail;
    private RelativeLayout departmentLayout;
    private TextView doctorTitle;
    /**
     * Besides being a button, its text is read back by getExpectTimeCalendar to seed the wheel
     * picker.
     */
    private TextView modifyExpectTime;
    private TextView inviteDoctor;
    private TextView deleteDoctor;
    private TextView consultationTypeDetail;
    private TextView detailText;
    private TextView bedInfo;
    private TextView clinicPlaceInfo;
    private TextView applyPhoneInfo;
    private TextView clinicIdInfo;
    private TextView clinicId;

    /**
     * Last picked time as yyyy-MM-dd HH:mm, written by both pickers just before it is checked
     * against now and sent.
     */
    private String expectTimeString;
    private MeetClinicResult meetClinicResult;
    private MeetClinicDetailResponse detailResponse;
    private boolean isEditable;
    /**
     * Backing list of the grid adapter. It is changed in place and never reassigned after
     * initEmrGrid, so the adapter always sees current items; index 0 may hold the add-photo
     * placeholder.
     */
    private ArrayList<Otherdoc> emrList;
    private SysGridView emrGrid;
    private OtherDocGridAdapter emrAdapter;

    private String hourText;
    private String minuteText;
    /**
     * Status passed to setData: 7 or 8 enable the add-photo placeholder, while 3, 4, 10 and 11 are
     * the cases updateCancelLayout handles.
     */
    private int status;
    /**
     * True when the logged-in doctor is the requester. fillDetailViews sets it before building
     * participant rows, because createInDoctorItem reads it.
     */
    private boolean isRequestDoctor;
    /**
     * Shared yyyy-MM-dd HH:mm format used to write the wheel picker's choice and to parse label
     * text back; it is created in onCreateView, so both uses need the view to exist.
     */
    private SimpleDateFormat dateFormat;
    private View rootView;
    /**
     * 拍/选好的照片的地址的集合
     */
    private ArrayList<UploadableFile> photoDocs;
    /**
     * Set from the response in fillDetailViews and replaced by setEmrList; forwarded to the
     * large-image viewer.
     */
    private String patientCondition;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here and unregistering in onDetach keeps both onEventMainThread handlers
        // live for the whole attachment, including while the photo and watermark screens are on
        // top.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Without a session only the inflated root is kept and every view field stays null, so
        // setData and setEmrList must not be called in that case.
        if (!AppSession.getInstance().isLoggedIn())
            return rootView;
        patientName = (TextView) findViewById(R.id.patientname);
        sexText = (TextView) findViewById(R.id.tv_sex);
        ageText = (TextView) findViewById(R.id.tv_age);
        signText = (TextView) findViewById(R.id.patientsign);

        applyDoctorLayout = (LinearLayout) findViewById(R.id.ll_apply_doctor_layout);
        applyDoctorContainer = (LinearLayout) findViewById(R.id.ll_apply_doctor);
        joinDoctorContainer = (LinearLayout) findViewById(R.id.ll_join_doctor);
        joinDoctorParent = (LinearLayout) findViewById(R.id.ll_join_doctor_parent);
        tentativeDiagnosis = (TextView) findViewById(R.id.tv_tentative_diagnosis);
        diseaseSummary = (TextView) findViewById(R.id.tv_disease_summary);
        receiveCancelLayout = (RelativeLayout) findViewById(R.id.rr_receive_cancel_layout);
        receiveRejectLayout = (RelativeLayout) findViewById(R.id.rr_receive_reject_layout);
        applyCancelLayout = (RelativeLayout) findViewById(R.id.rr_apply_cancel_layout);
        receiveCancelText = (TextView) findViewById(R.id.tv_receive_cancel_layout_text);
        receiveRejectText = (TextView) findViewById(R.id.tv_receive_reject_layout_text);
        applyCancelText = (TextView) findViewById(R.id.tv_apply_cancel_layout_text);
        demandsHint = (TextView) findViewById(R.id.tv_consultation_demands_hint);
        expectTimeText = (TextView) findViewById(R.id.tv_consultation_expect_time);
        departmentLabel = (TextView) findViewById(R.id.tv_consultation_department);
        departmentDetail = (TextView) findViewById(R.id.tv_consultation_department_detail);
        departmentLayout = (RelativeLayout) findViewById(R.id.rv_consultation_department);
        doctorTitle = (TextView) findViewById(R.id.tv_consultation_doctor_title);
        modifyExpectTime = (TextView) findViewById(R.id.tv_modify_expect_time);
        inviteDoctor = (TextView) findViewById(R.id.tv_invite_doctor);
        deleteDoctor = (TextView) findViewById(R.id.tv_delete_doctor);
        consultationTypeDetail = (TextView) findViewById(R.id.tv_consultation_type_detail);
        detailText = (TextView) findViewById(R.id.tv_detail);
        bedInfo = (TextView) findViewById(R.id.tv_patient_bed_info);
        clinicPlaceInfo = (TextView) findViewById(R.id.tv_clinic_place_info);
        applyPhoneInfo = (TextView) findViewById(R.id.tv_apply_phone_info);
        clinicIdInfo = (TextView) findViewById(R.id.tv_consult_clinic_id_info);
        clinicId = (TextView) findViewById(R.id.tv_consult_clinic_id);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // The grid and its adapter are set up before any data arrives, so setEmrList can later
        // fill the list the adapter already holds.
        initEmrGrid();
        setClickableItems(R.id.tv_delete_doctor, R.id.patient_layout, R.id.tv_view_more, R.id.ll_join_doctor, R.id.tv_modify_expect_time, R.id.tv_detail, R.id.tv_invite_doctor);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_consult_fragment_consultation_detail_body_yj;
    }

    /**
     * 把相关的数据设置给相应的控件
     */
    public void setData(MeetClinicDetailResponse detailRes, MeetClinicResult result, boolean isEditable, int status) {
        this.detailResponse = detailRes;
        this.status = status;
        this.meetClinicResult = result;
        this.isEditable = isEditable;
        // Order matters: fillDetailViews works out isRequestDoctor and button states from the
        // response, then updateCancelLayout uses status to show at most one reason row.
        fillDetailViews();
        updateCancelLayout();
    }

    //状态为7或8时在首位添加拍照入口
    private void addPicPlaceholder() {
        // The placeholder goes in at index 0, which toDataIndex and getEmrListWithoutAdd rely on;
        // setEmrList clears the list first, so repeated calls leave only one placeholder.
        if (status == 7 || status == 8) {
            Otherdoc newDoc = new Otherdoc();
            newDoc.isAddPicFlag = true;
            emrList.add(0, newDoc);
            // Forces the grid visible even with no real photos, so the placeholder alone can still
            // be tapped.
            emrGrid.setVisibility(View.VISIBLE);
            emrAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 把相关的数据设置给相应的控件
     */
    private void fillDetailViews() {
        int requestDoctorId = detailResponse.meetClinic.getRequestDoctor();
        int currentDoctorId = AppSession.doctor.doctorId;
        // A plain id comparison; the result also decides below whether the advice link and the
        // invite/delete buttons may appear.
        if (requestDoctorId == currentDoctorId)
            isRequestDoctor = true;
        else
            isRequestDoctor = false;

        //基本信息
        patientName.setText(detailResponse.patient.getPatientName());
        String sex = detailResponse.patient.getPatientSex();
        //根据生日计算年龄
        try {
            // A birthday that is null or not in yyyy-MM-dd format throws inside this block; the
            // exception is printed and the age text keeps its previous value.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = DateUtils.calculateAge(simpleDateFormat.parse(detailResponse.patient.getBirthday()));
            ageText.setText(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the exact string "1" counts as male; null, empty or any other code shows female.
        if ("1".equals(sex)) {
            sexText.setText(R.string.ngr_consult_male);
        } else {
            sexText.setText(R.string.ngr_consult_female);
        }
        if (detailResponse.patient.getSignFlag()) {
            signText.setVisibility(View.VISIBLE);
        } else {
            signText.setVisibility(View.GONE);
        }
        //申请医生
        if (detailResponse.requestDoctor != null) {
            applyDoctorLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.l0).setVisibility(View.VISIBLE);
            // Clearing first keeps a single requester row when setData is called again.
            applyDoctorContainer.removeAllViews();
            applyDoctorContainer.addView(createDoctorItem(detailResponse.requestDoctor));
        } else {
            applyDoctorLayout.setVisibility(View.GONE);
            findViewById(R.id.l0).setVisibility(View.GONE);
        }

        //参与会诊医生们
        joinDoctorContainer.removeAllViews();
        // An empty list hides the whole participant section and its divider l1.
        int inDoctors = detailResponse.inDoctors.size();
        if (inDoctors == 0) {
            joinDoctorParent.setVisibility(View.GONE);
            findViewById(R.id.l1).setVisibility(View.GONE);
        } else {
            joinDoctorParent.setVisibility(View.VISIBLE);
            findViewById(R.id.l1).setVisibility(View.VISIBLE);
            for (int k = 0; k < inDoctors; k++) {
                joinDoctorContainer.addView(createInDoctorItem(detailResponse.inDoctors.get(k)));
            }
        }
        tentativeDiagnosis.setText(detailResponse.meetClinic.getDiagianName());
        patientCondition = detailResponse.meetClinic.getPatientCondition();
        diseaseSummary.setText(patientCondition);
        // Every optional row and button is reset to hidden, so the mode checks below only switch
        // on what applies and nothing stays visible from an earlier response.
        departmentLayout.setVisibility(View.GONE);
        doctorTitle.setVisibility(View.GONE);
        modifyExpectTime.setVisibility(View.GONE);
        inviteDoctor.setVisibility(View.GONE);
        deleteDoctor.setVisibility(View.GONE);

        // Modes 1 and 3 always show the plan, while mode 2 chooses between demands and plan by
        // centerStatus.
        if (detailResponse.meetClinic.requestMode.intValue() == 1
                || detailResponse.meetClinic.requestMode.intValue() == 3) {
            showPlanView();
        } else if (detailResponse.meetClinic.requestMode.intValue() == 2) {
            //centerStatus为0或2时显示会诊需求内容，否则显示会诊计划内容
            int centerStatus = detailResponse.meetClinic.centerStatus;
            if (centerStatus == 0 || centerStatus == 2) {
                showDemandsView();
            } else {
                showPlanView();
            }

            //显示邀请/删除按钮
            if (!isRequestDoctor) {
                // Invite and delete need all of these: the viewer is not the requester, meetCenter
                // is true, and status and meetCenterStatus are both 1. The mode check repeats the
                // enclosing branch.
                if (detailResponse.meetCenter && detailResponse.status == 1 && detailResponse.meetCenterStatus == 1 && detailResponse.meetClinic.requestMode.intValue() == 2) {
                    inviteDoctor.setVisibility(View.VISIBLE);
                    deleteDoctor.setVisibility(View.VISIBLE);
                }
            }
        }
        // A mode other than 1, 2 or 3 leaves the type text as it was.
        if (detailResponse.meetClinic.requestMode.intValue() == 1) {
            consultationTypeDetail.setText(getString(R.string.ngr_consult_roll_call_consultation));
        } else if (detailResponse.meetClinic.requestMode.intValue() == 2) {
            consultationTypeDetail.setText(getString(R.string.ngr_consult_consulation_center));
        } else if (detailResponse.meetClinic.requestMode.intValue() == 3) {
            consultationTypeDetail.setText(getString(R.string.ngr_consult_remote_rounds));
        }
        // The advice link appears only for the requester, and only while meetClinicStatus is 1.
        if (currentDoctorId == requestDoctorId && detailResponse.meetClinic.getMeetClinicStatus() == 1) {
            detailText.setVisibility(View.VISIBLE);
        } else {
            detailText.setVisibility(View.GONE);
        }
        bedInfo.setText(detailResponse.meetClinic.patientBedNum);
        clinicPlaceInfo.setText(detailResponse.meetClinic.meetPlace);
        applyPhoneInfo.setText(detailResponse.meetClinic.requestMobile);
        // An empty or null patientNumber shows a fixed placeholder text instead of a blank.
        if (StringUtils.isEmpty(detailResponse.meetClinic.patientNumber)) {
            clinicIdInfo.setText("暂无");
        } else {
            clinicIdInfo.setText(detailResponse.meetClinic.patientNumber);
        }
    }


    /**
     * 显示预期科室内容
     */
    private void showExpectDepartment() {
        // Empty or null names fall back to the no-limit string.
        if (!StringUtils.isEmpty(detailResponse.meetClinic.expectDepartNames)) {
            departmentDetail.setText(detailResponse.meetClinic.expectDepartNames);
        } else {
            departmentDetail.setText(getString(R.string.ngr_consult_consultation_no_limit));
        }
    }

    /**
     * 显示会诊需求内容
     */
    private void showDemandsView() {
        demandsHint.setText(getResources().getString(R.string.ngr_consult_consultation_demands));
        departmentLayout.setVisibility(View.VISIBLE);
        doctorTitle.setVisibility(View.VISIBLE);
        showExpectDepartment();
        // Label and value are joined with two full-width spaces (U+3000) and styled by
        // buildColoredText, with the value part in 0xFF323232.
        if (!StringUtils.isEmpty(detailResponse.meetClinic.expectProtitleText)) {
            doctorTitle.setText(buildColoredText(getString(R.string.ngr_consult_consultation_protitle).concat("\u3000\u3000")
                    .concat(detailResponse.meetClinic.expectProtitleText), 0xFF323232));
        } else {
            doctorTitle.setText(buildColoredText(getString(R.string.ngr_consult_consultation_protitle).concat("\u3000\u3000")
                    .concat(getString(R.string.ngr_consult_consultation_no_limit)), 0xFF323232));
        }
        // Time priority: planTime, then expectTime, then the no-limit string; dates are formatted
        // as yyyy-MM-dd HH:mm.
        if (detailResponse.meetClinic.planTime != null) {
            expectTimeText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_time).concat("\u3000\u3000").concat(DateUtils.format(detailResponse.meetClinic.planTime, "yyyy-MM-dd HH:mm")), 0xFFFF950C));
        } else if (detailResponse.meetClinic.expectTime != null) {
            expectTimeText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_time).concat("\u3000\u3000").concat(DateUtils.format(detailResponse.meetClinic.expectTime, "yyyy-MM-dd HH:mm")), 0xFFFF950C));
        } else {
            expectTimeText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_time).concat("\u3000\u3000").concat(getString(R.string.ngr_consult_consultation_no_limit)), 0xFFFF950C));
        }
    }

    /**
     * 显示会诊计划内容
     */
    private void showPlanView() {
        // The modify-time button shows only in mode 2 with status 1 and meetCenterStatus 1;
        // fillDetailViews hid it beforehand.
        if (detailResponse.status == 1 && detailResponse.meetCenterStatus == 1 && detailResponse.meetClinic.requestMode.intValue() == 2) {
            modifyExpectTime.setVisibility(View.VISIBLE);
        }
        demandsHint.setText(getResources().getString(R.string.ngr_consult_consultation_plans));
        departmentLayout.setVisibility(View.VISIBLE);
        showExpectDepartment();
        // The title row belongs to the demands view, so it is hidden again here in case it was
        // shown.
        doctorTitle.setVisibility(View.GONE);
        // Same time fallback as showDemandsView, so both views show identical time text for the
        // same data.
        if (detailResponse.meetClinic.planTime != null) {
            expectTimeText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_time).concat("\u3000\u3000").concat(DateUtils.format(detailResponse.meetClinic.planTime, "yyyy-MM-dd HH:mm")), 0xFFFF950C));
        } else if (detailResponse.meetClinic.expectTime != null) {
            expectTimeText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_time).concat("\u3000\u3000").concat(DateUtils.format(detailResponse.meetClinic.expectTime, "yyyy-MM-dd HH:mm")), 0xFFFF950C));
        } else {
            expectTimeText.setText(buildColoredText(getString(R.string.ngr_consult_consultation_time).concat("\u3000\u3000").concat(getString(R.string.ngr_consult_consultation_no_limit)), 0xFFFF950C));
        }
    }

    //生成带颜色的text
    private SpannableStringBuilder buildColoredText(String text, int otherColor) {
        // The first four characters get 0xFF818181 and the rest get otherColor; text shorter than
        // four characters makes setSpan throw. With SPAN_EXCLUSIVE_INCLUSIVE, text appended at the
        // end would take the second color.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.setSpan(new ForegroundColorSpan(0xFF818181), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(otherColor), 4, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return ssb;
    }


    @Override
    public void onClick(View v) {
        // Taps on the patient and on more details are ignored until setData has supplied a
        // response.
        int id = v.getId();
        if (id == R.id.patient_layout) {//点击患者详情
            if (detailResponse != null)
                PatientAvatarLoader.startPatientInfo(mActivity, detailResponse.patient.getMpiId(), false);
        } else if (id == R.id.tv_view_more) {//查看更多详情
            if (detailResponse != null)
                ARouter.getInstance().build("/emr/main").withSerializable("patient", detailResponse.patient).navigation(getActivity());
        } else if (id == R.id.tv_modify_expect_time) {   // 修改期望时间
            showExpectTimePicker();
        } else if (id == R.id.tv_invite_doctor) { // 邀请会诊医生
            // The department search starts from the organ of the first participating doctor, and
            // the button is visible only when fillDetailViews turned it on.
            ConsultSelectDepartmentActivity.start(getActivity(),
                    detailResponse.inDoctors.get(0).doc.getOrgan(),
                    2,
                    ConsultSelectDepartmentActivity.SearchFrom.CLINICONSULT,
                    false,
                    getString(R.string.ngr_consult_consultation_select_docter)
            );
        } else if (id == R.id.tv_delete_doctor) {   //删除会诊医生
            ConsultationDeleteDoctorActivity.start(getContext(), detailResponse.meetClinic.getMeetClinicId());
        } else if (id == R.id.tv_detail) {//查看详情
            // Opens the advice screen for this consultation, passing the patient and the stored
            // result ids.
            ConsultationAdviceActivity.start(getActivity(), detailResponse.patient, true, true, detailResponse.meetClinic.getMeetClinicId(), detailResponse.meetClinicResultIds, true);
        }
    }

    //显示修改预期时间日期控件
    private void showExpectTimePicker() {
        // setType shows year, month, day, hour and minute but not seconds; the wheel starts at
        // getExpectTimeCalendar.
        new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                expectTimeString = dateFormat.format(date);
                long dateTime = date.getTime();
                // A time equal to or earlier than now only shows a notice: no request is sent and
                // the choice is dropped, although expectTimeString already holds it.
                long currentTime = System.currentTimeMillis();
                //比当前时间早
                if (dateTime - currentTime <= 0) {
                    CustomDialog.AlertDialogBuilder alertDialogBuilder = new CustomDialog.AlertDialogBuilder(getActivity());
                    alertDialogBuilder.setMessage(getActivity().getString(R.string.ngr_consult_consultation_after_current_time_notice));
                    alertDialogBuilder.setPositiveButton(getActivity().getString(R.string.ngr_consult_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                    return;
                }
                // Passes the formatted string, which updateMeetPlanTime parses back into a Date.
                updateMeetPlanTime(expectTimeString);
            }
        }).setType(new boolean[]{true, true, true, true, true, false}) // 显示年月日时分
                .setDate(getExpectTimeCalendar())
                .build()
                .show();
    }

    /**
     * Falls back to now when the label is empty; otherwise parseExpectTime reads the label text.
     */
    private Calendar getExpectTimeCalendar() {
        if (StringUtils.isEmpty(modifyExpectTime.getText().toString())) {
            return Calendar.getInstance();
        }
        return parseExpectTime(modifyExpectTime.getText().toString());
    }

    /**
     * If the text does not match yyyy-MM-dd HH:mm, the exception is printed and the calendar stays
     * at the current time.
     */
    private Calendar parseExpectTime(String expectTime) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(expectTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * 加入医生的头像和职称信息还有机构
     */
    private View createDoctorItem(Doctor doc) {
        // Inflated without a parent; the caller adds the row to its container.
        View inflaterView = LayoutInflater
                .from(mActivity)
                .inflate(R.layout.ngr_consult_item_join_doctor, null);
        ImageView photo = (ImageView) inflaterView.findViewById(R.id.photo);
        TextView name = (TextView) inflaterView.findViewById(R.id.group_name);
        TextView title = (TextView) inflaterView.findViewById(R.id.title);
        TextView dep = (TextView) inflaterView.findViewById(R.id.dep);
        TextView hos = (TextView) inflaterView.findViewById(R.id.hospital);

        name.setText(doc.getName());
        title.setText(doc.getProTitleText());
        dep.setText(doc.organProfessionText);
        hos.setText(doc.getOrganText());

        DoctorUiHelper.loadDoctorAvatar(doc, photo);
        return inflaterView;
    }

    /**
     * 加入医生的头像和职称信息还有机构
     */
    private View createInDoctorItem(MeetClinicDetailResponse.InDoctor doc) {
        View inflaterView = LayoutInflater
                .from(mActivity)
                .inflate(R.layout.ngr_consult_item_join_doctor, null);
        ImageView photo = (ImageView) inflaterView.findViewById(R.id.photo);
        TextView name = (TextView) inflaterView.findViewById(R.id.group_name);
        TextView title = (TextView) inflaterView.findViewById(R.id.title);
        TextView dep = (TextView) inflaterView.findViewById(R.id.dep);
        TextView hos = (TextView) inflaterView.findViewById(R.id.hospital);
        TextView tv_status = (TextView) inflaterView.findViewById(R.id.tv_status);

        // Progress tags are for the requester only. exeStatus 0, 1 and 2 map to pending, in
        // progress and done, and any other value leaves the tag's inflated text.
        if (isRequestDoctor) {
            tv_status.setVisibility(View.VISIBLE);
            if (doc.exeStatus == 0) {
                tv_status.setText("待处理");
            } else if (doc.exeStatus == 1) {
                tv_status.setText("处理中");
            } else if (doc.exeStatus == 2) {
                tv_status.setText("已会诊");
            }
        } else {
            tv_status.setVisibility(View.GONE);
        }
        name.setText(doc.doc.getName());
        title.setText(doc.doc.getProTitleText());
        dep.setText(doc.doc.organProfessionText);
        hos.setText(doc.doc.getOrganText());

        DoctorUiHelper.loadDoctorAvatar(doc.doc, photo);
        return inflaterView;
    }

    private void initEmrGrid() {
        emrGrid = (SysGridView) findViewById(R.id.gv_emr);
        emrGrid.setScrollEnabled(false);
        // An existing list is reused when the view is re-created, so its items survive and the new
        // adapter wraps the same instance.
        if (emrList == null) {
            emrList = new ArrayList<>();
        }

        emrAdapter = new OtherDocGridAdapter(emrList, emrGrid);
        emrGrid.setAdapter(emrAdapter);
        emrGrid.setOnItemClickListener(mNoDoubleItemClickListener);

        // 触发刷新图片
        emrAdapter.notifyDataSetChanged();
        updateEmrGridVisibility();
    }

    private void updateEmrGridVisibility() {
        // Skipped once the fragment has no usable context.
        if (!isContextEnable())
            return;
        // Hidden when empty; in setEmrList the placeholder is added before this check, so the grid
        // stays visible then.
        if (emrList == null || emrList.size() == 0) {
            emrGrid.setVisibility(View.GONE);
        } else {
            emrGrid.setVisibility(View.VISIBLE);
            if (emrList.size() == 0) {
                rootView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * 为单据清单赋值并添加增加按钮
     */
    public void setEmrList(ArrayList<Otherdoc> emrList, String patientCondition) {
        this.patientCondition = patientCondition;
        // Copies into the existing list instead of keeping the caller's list, because the adapter
        // holds this instance; then the placeholder is added and visibility recomputed.
        this.emrList.clear();
        this.emrList.addAll(emrList);
        addPicPlaceholder();
        updateEmrGridVisibility();
        emrAdapter.notifyDataSetChanged();
    }

    /**
     * 更新拒绝或取消原因或不显示
     */
    private void updateCancelLayout() {
        // Everything is hidden first, so a reason from an earlier status never stays on screen;
        // each case returns early, leaving all rows hidden, when it has no text.
        hideCancelLayouts();
        switch (status) {
            case 3:  //会诊拒绝
                if (StringUtils.isEmpty(detailResponse.refuseCause)) {
                    return;
                }
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                receiveRejectLayout.setVisibility(View.VISIBLE);
                receiveRejectText.setText(detailResponse.refuseCause);
                break;
            case 4: //会诊取消
                // Shown if either cause is present, and the response's own cancelCause wins.
                // Example: an empty cancelCause with a set meetClinic cause shows the meetClinic
                // cause.
                if (StringUtils.isEmpty(detailResponse.cancelCause) && StringUtils.isEmpty(detailResponse.meetClinic.getCancelCause())) {
                    return;
                }
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                receiveCancelLayout.setVisibility(View.VISIBLE);
                receiveCancelText.setText(StringUtils.isEmpty(detailResponse.cancelCause) ? detailResponse.meetClinic.getCancelCause() : detailResponse.cancelCause);
                break;
            case 10: //申请取消
                if (StringUtils.isEmpty(detailResponse.cancelCause)) {
                    return;
                }
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                applyCancelLayout.setVisibility(View.VISIBLE);
                applyCancelText.setText(detailResponse.cancelCause);
                break;

            // Status 11 keeps the divider hidden, the same result as any status not listed.
            case 11:
                findViewById(R.id.l2).setVisibility(View.GONE);
                break;
        }
    }

    //隐藏带取消和拒绝文字的布局
    private void hideCancelLayouts() {
        receiveCancelLayout.setVisibility(View.GONE);
        receiveRejectLayout.setVisibility(View.GONE);
        applyCancelLayout.setVisibility(View.GONE);
        findViewById(R.id.l2).setVisibility(View.GONE);
    }

    /**
     * Position 0 may be the placeholder, which opens the photo source popup instead of the viewer.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 先判断是否是添加项
        if (emrList.get(position).isAddPicFlag) {
            showAddEmrPopup();
        } else {
            Otherdoc doc = emrAdapter.getItem(position);
            // The viewer gets the list without the placeholder, so toDataIndex shifts the tapped
            // position to match.
            ARouter.getInstance().build("/emr/viewbigpic")
                    .withBoolean("isFromConsultDetail", true).withInt("initIndex", toDataIndex(position)).withString("patientCondition", patientCondition).withSerializable("docList", getEmrListWithoutAdd()).navigation(getActivity());
        }
    }

    @Override
    public void onCancel(AlertDialog dialog) {
        dialog.dismiss();
    }

    //获取时间请求
    @Override
    public void onConfirm(AlertDialog dialog, Bundle bundle) {
        // The date chosen in the calendar dialog arrives under the key RecordDate; the clock
        // dialog then adds hour and minute.
        Date time = (Date) bundle.getSerializable("RecordDate");
        dialog.dismiss();
        //开启时间选择器
        showTimePickerDialog(time);
    }

    /**
     * Example: with the placeholder at 0, tapping position 3 opens item 2 of the list the viewer
     * gets; without a placeholder, positions match.
     */
    private int toDataIndex(int position) {
        if (emrList.get(0).isAddPicFlag) {
            return position - 1;
        }
        return position;
    }

    private ArrayList<Otherdoc> getEmrListWithoutAdd() {
        // Returns null when the list is null or empty.
        if (!CollectionUtils.isNotEmpty(emrList))
            return null;
        // ArrayList.clone is a shallow copy, so removing the placeholder here leaves the adapter's
        // list untouched; the break right after remove stops the for-each before it iterates a
        // modified list.
        ArrayList<Otherdoc> list = (ArrayList<Otherdoc>) emrList.clone();
        for (Otherdoc doc : list) {
            if (doc.isAddPicFlag) {
                list.remove(doc);
                break;
            }//一定位于第一项
        }
        return list;
    }

    private void showTimePickerDialog(Date date) {
        // This calendar carries only the date from the calendar dialog; the hour and minute come
        // from the clock listener.
        final Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);
        CustomTimePickerDialog dialog;
        dialog = new CustomTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Zero-pads each part: hour 9 and minute 5 become 09 and 05. Calendar.MONTH is
                // zero-based, so month index 2 is written as 03, giving the yyyy-MM-dd HH:mm
                // shape.
                hourText = (hourOfDay >= 10 ? "" : "0") + hourOfDay;
                minuteText = (minute >= 10 ? "" : "0") + minute;

                String monthStr = (calendar.get(Calendar.MONTH) + 1) >= 10 ? String.valueOf(calendar.get(Calendar.MONTH) + 1) :
                        "0" + String.valueOf(calendar.get(Calendar.MONTH) + 1);
                String dayStr = calendar.get(Calendar.DAY_OF_MONTH) >= 10 ? String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) :
                        "0" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                expectTimeString = (calendar.get(Calendar.YEAR) + "-" + monthStr + "-"
                        + dayStr + " " + hourText + ":" + minuteText);
                // The rebuilt string is turned back into millis so it can be compared with now,
                // using the same rule as the wheel picker.
                long dateTime = DateUtils.toMillis(expectTimeString);
                long currentTime = System.currentTimeMillis();
                //比当前时间早
                if (dateTime - currentTime <= 0) {
                    CustomDialog.AlertDialogBuilder alertDialogBuilder = new CustomDialog.AlertDialogBuilder(getActivity());
                    alertDialogBuilder.setMessage(getActivity().getString(R.string.ngr_consult_consultation_after_current_time_notice));
                    alertDialogBuilder.setPositiveButton(getActivity().getString(R.string.ngr_consult_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                    return;
                }
                updateMeetPlanTime(expectTimeString);
            }
        }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
        // The title shows the chosen date and its weekday, using localized year, month and day
        // suffixes.
        dialog.setTitle(
                calendar.get(Calendar.YEAR) + getString(R.string.ngr_consult_year) +
                        (calendar.get(Calendar.MONTH) + 1) + getString(R.string.ngr_consult_month) +
                        calendar.get(Calendar.DAY_OF_MONTH) + getString(R.string.ngr_consult_day) +
                        DateUtils.getWeekDay((calendar.get(Calendar.DAY_OF_WEEK)))
        );
        dialog.show();
        // -1 is DialogInterface.BUTTON_POSITIVE; the button exists only after show(), so its color
        // is set afterward.
        dialog.getButton(-1).setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorBlue));
    }

    private void updateMeetPlanTime(String time) {
        // An empty time shows the failure toast and sends nothing.
        if (StringUtils.isEmpty(time)) {
            ToastUtil.show(getString(R.string.ngr_consult_consulation_modify_expect_time_failed));
            return;
        }
        UpdateMeetPlanTimeForCenterRequest request = new UpdateMeetPlanTimeForCenterRequest();
        request.meetclinicId = detailResponse.meetClinic.getMeetClinicId();
        request.doctorId = AppSession.doctor.getDoctorId();
        // DateUtils.parse turns the yyyy-MM-dd HH:mm string into the Date sent as expectTime.
        request.expectTime = DateUtils.parse(time);
        // The loading dialog is dismissed in both the success and the failure callbacks.
        LoadingDialog.show(getActivity());
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                // Only a literal "true" body counts as success; any other string, including an
                // empty one, shows the failure toast.
                if (!TextUtils.isEmpty(response) && "true".equals(response)) {
                    CustomDialog.AlertDialogBuilder dialogBuilder = new CustomDialog.AlertDialogBuilder(getActivity());
                    dialogBuilder.setMessage(getString(R.string.ngr_consult_update_meet_plan_time_success));
                    dialogBuilder.setNeutralButton(getString(R.string.ngr_consult_roger), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The refresh is posted only after the user dismisses the success
                            // dialog, so listeners then reload the detail with the new time.
                            EventBus.getDefault().post(new InformRefreshEvent());
                        }
                    });
                    dialogBuilder.create().show();
                } else {
                    ToastUtil.show(getString(R.string.ngr_consult_consulation_modify_expect_time_failed));
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                LoadingDialog.dismiss();
                ToastUtil.show(getString(R.string.ngr_consult_consulation_modify_expect_time_failed));
            }
        });
    }

    /**
     * 显示单据清单增加图片的对话框
     */
    private void showAddEmrPopup() {
        final PhotoPickPopup popupWindow = new PhotoPickPopup(getActivity(), R.layout.ngr_consult_popwin_add_emr_img);
        popupWindow.setClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                // Both options open the same multi-select screen, with 2 in the gallery branch and
                // 1 in the camera branch. The class name is passed as a tag so the resulting
                // PhotoEvent can be matched back here.
                if (v.getId() == R.id.tv_gallery) {
                    // 选择多张图片
                    PhotoMultiSelectActivity.start(getActivity(), 2, ConsultationBodyFragment.class.getName(), 99);
                    popupWindow.dismiss();
                } else if (v.getId() == R.id.tv_camera) {
                    PhotoMultiSelectActivity.start(getActivity(), 1, ConsultationBodyFragment.class.getName(), 99);
                    popupWindow.dismiss();
                } else if (v.getId() == R.id.tv_cancel) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.show();
    }

    //相机照片获取完毕进入传图水印页面
    public void onEventMainThread(PhotoEvent event) {
        // Events carrying another class name belong to other screens and are ignored.
        if (!event.getClassName().equals(ConsultationBodyFragment.class.getName()))
            return;
        ArrayList<String> pathList = event.getMultiList();
        // A null or empty selection stops here. Otherwise the paths go to the watermark screen,
        // tagged with this class name so its PhotoMarkEvent comes back here.
        if (pathList != null && pathList.size() > 0) {
            ARouter.getInstance().build("/emr/photomark")
                    .withSerializable("pathList", pathList)
                    .withString("className", ConsultationBodyFragment.class.getName()).navigation(getActivity());
        }
    }

    //水印处理页面返回后开始上传并添加照片
    public void onEventMainThread(PhotoMarkEvent event) {
        if (!event.getClassName().equals(ConsultationBodyFragment.class.getName()))
            return;
        if (photoDocs == null) {
            photoDocs = new ArrayList<>();
        }
        // Cleared so each watermark result uploads only its own batch.
        photoDocs.clear();
        ArrayList<String> pathList = event.getPathList();
        int size = pathList.size();
        for (int i = 0; i < size; i++) {
            String path = pathList.get(i);
            // Each path becomes a DocDetail whose docType is looked up in Otherdoc.mDocTypeList by
            // the event's doc type index.
            DocDetail docDetail = new DocDetail();
            docDetail.setFilePath(path);
            docDetail.docFormat = "13";
            docDetail.docType = Otherdoc.mDocTypeList.get(event.getDoctype());
            photoDocs.add(docDetail);
        }
        //上传
        uploadEmrImages();
    }

    private void uploadEmrImages() {
        // UploadUtil works on photoDocs and starts only when uploadNext is called below.
        UploadUtil uploadUtil = new UploadUtil(photoDocs, getActivity());
        uploadUtil.setCallback(new UploadUtil.UploadCallback() {
            @Override
            public void onItemUploaded(int index, UploadableFile file, UploadResponse res) {

            }

            // After all files upload, the docs are saved to this consultation through
            // saveOtherDocs. The lifecycle binding stops delivery once the fragment is destroyed,
            // a successful save posts InformRefreshEvent, and an error shows its message.
            @Override
            public void onAllUploaded(ArrayList<UploadableFile> fileList) {
                ArrayList<DocDetail> docs = new ArrayList<DocDetail>();
                for (int i = 0; i < fileList.size(); i++) {
                    // The cast holds because the PhotoMarkEvent handler fills photoDocs only with
                    // DocDetail; each doc takes the fileName and fileId the server returned.
                    DocDetail doc = (DocDetail) fileList.get(i);
                    doc.docName = doc.getUploadResponse().fileName;
                    doc.docContent = doc.getUploadResponse().fileId;
                    docs.add(doc);
                }
                //保存单据图片
                HttpClient.getInstance().create(ConsultationApi.class).saveOtherDocs(12, detailResponse.meetClinic.getMeetClinicId(), docs).compose(RxTransformers.bindLifecycle(ConsultationBodyFragment.this.bindUntilEvent(FragmentEvent.DESTROY)))
                        .subscribe(new ResponseObserver<String>() {
                            @Override
                            public void onNext(String response) {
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
        // Starts the upload chain; nothing is sent before this call.
        uploadUtil.uploadNext();
    }
}
