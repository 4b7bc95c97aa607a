/*
 * Shows a screen where a doctor accepts a service-pack write-off request and confirms the
 * appointment doctor, time and clinic address. The audit detail arrives in the launch intent, and
 * writeOffList is the draft that showAuditInfo, both pickers, the address event handler and
 * applyDoctor all fill in. submit checks that draft and sends it to acceptWriteOffList. The
 * address comes back later as an EventBus event from the address screen, so the activity registers
 * in onCreate and unregisters in onDestroy. Every edit entry point sets the modified flag, and
 * back navigation then asks for confirmation before closing.
 */
package com.syteza.ngaridoctor.servicepack;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;
import com.syteza.ngaridoctor.http.response.ServicepackAuditDetail;
import com.syteza.ngaridoctor.http.response_legency.FindMembersAndDoctorResponse;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.servicepack.event.ServicepackAuditListRefresh;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;

import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.bus.WriteOffList;

import io.reactivex.annotations.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ServicepackVerityAcceptActivity extends SysFragmentActivity {

    private TextView doctorNameView;
    private TextView appointTimeView;
    private TextView addressView;
    private SysEditText reasonEditText;
    private TextView textLimitView;
    private TextView noteView;
    /**
     * Draft that is sent on accept. Only writeOffListId is copied from the audit detail, and every
     * other field is set as the user makes choices.
     */
    private WriteOffList writeOffList;
    /**
     * Currently chosen appointment doctor. A null value makes submit stop with a "choose doctor"
     * toast.
     */
    private Doctor doctor;
    /**
     * Set only for team packs, and read only inside showAuditInfo.
     */
    private boolean hasExpectantDoctor;

    private ServicepackAuditDetail auditDetail;
    /**
     * Set to true by the time, doctor and address rows and by touching the reason field. Nothing
     * resets it, and onBackPressed reads it.
     */
    private boolean modified;

    /**
     * Stores the audit detail under the same extra key that resloveIntent reads back.
     */
    public static void launch(Context context, ServicepackAuditDetail auditDetail) {
        Intent intent = new Intent(context, ServicepackVerityAcceptActivity.class);
        intent.putExtra("servicepackAuditDetail", auditDetail);
        context.startActivity(intent);
    }

    @Override
    public void resloveIntent(Intent intent) {
        auditDetail = (ServicepackAuditDetail) intent.getSerializableExtra("servicepackAuditDetail");
        if (auditDetail == null) {
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(AppResources.LayoutRes.ngr_appoint_activity_servicepack_verity_accept);
        // A fresh WriteOffList is built rather than reusing the one in auditDetail, so only the id
        // and fields set on this screen are sent. The id is copied before the login check, so
        // auditDetail must already be set by resloveIntent.
        writeOffList = new WriteOffList();
        writeOffList.writeOffListId = auditDetail.writeOffList.writeOffListId;
        // When the login check fails, setup stops here: no views are bound and no EventBus
        // registration happens.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        mHintView.getActionBar().setTitle("处理申请");
        mHintView.getActionBar().setOnNavigationClick(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                onBackPressed();
            }
        });
        // bindViews must run before showAuditInfo, which writes into the views it looks up.
        bindViews();
        showAuditInfo();
        setClickableItems(new int[]{AppResources.IdRes.rl_appointtime, AppResources.IdRes.rl_appoint_doctor,
                AppResources.IdRes.rl_address, AppResources.IdRes.tv_accept, AppResources.IdRes.tv_contact_patient});
        // Registration lets onEventMainThread receive the address chosen on the clinic address
        // screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // The guard is needed because registration is skipped when onCreate returns early after
        // the login check.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Seeds both the draft and the labels from auditDetail. For a team pack, the doctor is either
     * the expected doctor (id only) or null, shown as "不限". Otherwise the doctor is the logged-in
     * doctor and the doctor row is locked.
     */
    private void showAuditInfo() {
        //显示原先的信息
        if (auditDetail.writeOffList.expectedTime == null) {
            appointTimeView.setText("不限");
        } else {
            appointTimeView.setText(DateUtils.format(auditDetail.writeOffList.expectedTime, "yyyy-MM-dd HH:mm"));
            // The expected time is copied only when present. If it is null, appointmentTime stays
            // null and submit rejects the draft until a time is picked.
            writeOffList.appointmentTime = auditDetail.writeOffList.expectedTime;
        }
        if (auditDetail.teamFlag) {
            hasExpectantDoctor = !StringUtils.isEmpty(auditDetail.writeOffList.expectantDoctorText);
            doctorNameView.setText(hasExpectantDoctor ? auditDetail.writeOffList.expectantDoctorText : "不限");
            if (!hasExpectantDoctor) {
                doctor = null;
            } else {
                // Only doctorId is filled on this Doctor. That is the only field applyDoctor, the
                // address route and the picker's match read from it.
                doctor = new Doctor();
                doctor.doctorId = auditDetail.writeOffList.expectantDoctor;
            }
        } else {
            doctor = AppSession.doctor;
            doctorNameView.setText(doctor.getName());
        }
        // applyDoctor also stamps the operator fields and clears appointmentAddress.
        applyDoctor(doctor);
        if (!auditDetail.teamFlag) {
            findViewById(AppResources.IdRes.iv_doctor_name_arrow).setVisibility(View.INVISIBLE);
            // Removing the listener means a non-team pack never reaches the doctor branch of
            // onClick. The teamFlag check in that branch is a second guard.
            findViewById(AppResources.IdRes.rl_appoint_doctor).setOnClickListener(null);
        } else {
            findViewById(AppResources.IdRes.iv_doctor_name_arrow).setVisibility(View.VISIBLE);
        }
        if (auditDetail.teamFlag) {
            noteView.setText("① 如果【预约医生】或【预约时间】不合适，您可以和患者沟通后变更；");
        } else {
            noteView.setText("① 如果【预约时间】不合适，您可以和患者沟通后变更；");
        }
    }

    /**
     * Builds a year-to-minute picker with seconds hidden. Its range starts at the moment it is
     * built and has no upper bound, and it is preset from the draft time.
     */
    private void showAppointTimePicker() {
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // A confirmed date can still lie in the past, so it is re-checked here. A rejected
                // date leaves both the draft and the label unchanged and only shows an alert.
                if (isBeforeNow(date)) {
                    CustomDialog.AlertDialogBuilder alertDialogBuilder = new CustomDialog.AlertDialogBuilder(getActivity());
                    alertDialogBuilder.setMessage("预约时间不得小于当前时间");
                    alertDialogBuilder.setPositiveButton(getActivity().getString(AppResources.StringRes.ngr_appoint_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                } else {
                    writeOffList.appointmentTime = date;
                    appointTimeView.setText(DateUtils.format(date, "yyyy-MM-dd HH:mm"));
                }

            }
        })
                //年月日时分 的显示与否，不设置则默认全部显示
                .setType(new boolean[]{true, true, true, true, true, false})
                .setTitleText("预约时间")
                .setRangDate(Calendar.getInstance(), null)
                .setTitleBgColor(getResources().getColor(AppResources.ColorRes.ngr_colorPrimary))//头的背景颜色
                .setCancelColor(getResources().getColor(AppResources.ColorRes.ngr_textColorPrimary))//取消按钮文字颜色
                .setSubmitColor(getResources().getColor(AppResources.ColorRes.ngr_textColorPrimary))//确定按钮的文字颜色
                .setSubmitText("完成")//确认按钮文字
                .build();
        // Presets the wheels from the draft time, or from now when no time has been chosen yet.
        pvTime.setDate(getAppointCalendar());
        pvTime.show();
    }

    /**
     * Returns now when no time is set. Otherwise it round-trips the time through a
     * minute-precision string, which drops seconds: 14:05:37 becomes 14:05:00.
     */
    private Calendar getAppointCalendar() {
        if (writeOffList.appointmentTime == null) {
            return Calendar.getInstance();
        } else {
            String time = DateUtils.format(writeOffList.appointmentTime, "yyyy-MM-dd HH:mm");
            return parseCalendar(time);
        }
    }

    /**
     * If parsing fails, the trace is printed and the calendar keeps the current time, so the
     * picker still opens.
     */
    private Calendar parseCalendar(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * The comparison is strict, so a date exactly equal to now in milliseconds does not count as
     * before now.
     */
    private boolean isBeforeNow(Date date) {
        return date.getTime() < System.currentTimeMillis();
    }

    /**
     * The "取消" listener is empty, so choosing it only closes the dialog and the screen stays open.
     * Only "退出" finishes the screen.
     */
    @Override
    public void onBackPressed() {
        if (modified) {
            CustomDialog.showConfirmDialog(getActivity(), "当前内容没保存，确定退出吗？", "取消", "退出", new ConfirmListener() {
                @Override
                public void confirminterface() {
                }
            }, new ConfirmListener() {
                @Override
                public void confirminterface() {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The check reads the label, not the doctor field. The label is "不限" only when
        // showAuditInfo found no expected doctor on a team pack, and picking a doctor replaces it
        // with that doctor's name.
        if (id == AppResources.IdRes.rl_address) {
            modified = true;
            if (doctorNameView.getText().toString().equals("不限")) {
                ToastHolder.ToastUtil.show("请选择预约医生");
            } else {
                // Passes the doctor id and a true flag to the address screen. The chosen address
                // comes back through onEventMainThread, not as an activity result.
                ARouter.getInstance().build("/select/clinicaddress").withSerializable("KEY_DATA_INTEGER", doctor.doctorId).withBoolean("KEY_DATA_BOOLEN", true).navigation(getActivity());
            }
        } else if (id == AppResources.IdRes.rl_appointtime) {
            modified = true;
            // The time row does not open the picker directly. The dialog offers either contacting
            // the patient or going on to the picker, and since it is not cancelable one of the two
            // must be chosen.
            new CustomDialog.AlertDialogBuilder(getActivity())
                    .setMessage("期望时间不合适？\n" + "您可以和患者沟通换个时间。")
                    .setPositiveButton("联系患者", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ServicepackHelper.startFollowupChat(auditDetail.patient, getActivity(), auditDetail.writeOffList.servicepackDoctorId);
                        }
                    }).setNegativeButton("继续修改", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showAppointTimePicker();
                        }
                    }).setCancelable(false).create().show();

        } else if (id == AppResources.IdRes.rl_appoint_doctor) {
            modified = true;
            // Unreachable through the row for non-team packs, because showAuditInfo removes the
            // row's listener. It still marks the screen as modified before returning.
            if (!auditDetail.teamFlag) {
                return;
            }
            showDoctorPicker();
        } else if (id == AppResources.IdRes.tv_accept) {
            submit();
        } else if (id == AppResources.IdRes.tv_contact_patient) {
            // Opens the follow-up chat with the patient on behalf of the service-pack doctor,
            // without changing the draft.
            ServicepackHelper.startFollowupChat(auditDetail.patient, getActivity(), auditDetail.writeOffList.servicepackDoctorId);
        }
    }

    /**
     * Validates in this order: doctor, time present, time not in the past, address label
     * non-empty. The first failure shows a toast and nothing is sent. The time is checked again
     * because a time copied from expectedTime or picked earlier may have passed since.
     */
    private void submit() {
        if (doctor == null) {
            ToastHolder.ToastUtil.show("请选择预约医生");
            return;
        }
        if (writeOffList.appointmentTime == null) {
            ToastHolder.ToastUtil.show("请选择预约时间");
            return;
        }
        if (writeOffList.appointmentTime.getTime() < new Date().getTime()) {
            ToastHolder.ToastUtil.show("预约时间不得小于当前时间");
            return;
        }
        // This reads the label. Choosing another doctor clears the label, so a new address must be
        // picked after any doctor change.
        if (StringUtils.isEmpty(addressView.getText().toString())) {
            ToastHolder.ToastUtil.show("请选择就诊地点");
            return;
        }
        // The reason is at most 100 characters, because the text watcher set up in bindViews
        // truncates longer input.
        writeOffList.cause = reasonEditText.getText().toString();
        LoadingDialog.show(getActivity());
        // The request is bound to the DESTROY event so its callbacks do not run on a destroyed
        // activity.
        HttpClient.getInstance().create(DoctorRpcApi.class).acceptWriteOffList(writeOffList)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object res) {
                        // The response is cast to Boolean, but handleResult ignores the value, so
                        // any successful response is treated as accepted.
                        handleResult((Boolean) res);
                    }

                    public void handleResult(Boolean res) {
                        LoadingDialog.dismiss();
                        // The refresh event lets audit list screens reload after the acceptance.
                        EventBus.getDefault().post(new ServicepackAuditListRefresh());
                        ToastHolder.ToastUtil.show("已接收");
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // The error dialog's confirm also finishes the screen, so it closes on
                        // both success and failure.
                        CustomDialog.initMessageDialog(getActivity(), e.getMessage(), new ConfirmListener() {
                            @Override
                            public void confirminterface() {
                                finish();
                            }
                        }, false);
                    }
                });

    }

    private void bindViews() {
        noteView = (TextView) findViewById(AppResources.IdRes.tv_note);
        doctorNameView = (TextView) findViewById(AppResources.IdRes.tv_doctor_name);
        appointTimeView = (TextView) findViewById(AppResources.IdRes.tv_appoint_time);
        addressView = (TextView) findViewById(AppResources.IdRes.tv_confirm_address);
        reasonEditText = (SysEditText) findViewById(AppResources.IdRes.ed_reson);
        textLimitView = (TextView) findViewById(AppResources.IdRes.tv_text_limit);
        // Any touch marks the form modified. Returning false lets the edit text still handle the
        // touch for focus and cursor placement.
        reasonEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                modified = true;
                return false;
            }
        });
        // Caps the reason at 100 characters. Pasting 120 characters keeps the first 100, moves the
        // cursor to the end and shows a red "100". The setText call fires this watcher again with
        // length 100, which lands in the equal-length branch.
        reasonEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 100) {
                    CharSequence newCharSequence = s.subSequence(0, 100);
                    reasonEditText.setText(newCharSequence);
                    reasonEditText.setSelection(newCharSequence.length());
                    textLimitView.setTextColor(0xffff0000);
                    textLimitView.setText("100");
                } else if (s.length() == 100) {
                    reasonEditText.setSelection(s.length());
                    textLimitView.setTextColor(0xffff0000);
                    textLimitView.setText("100");
                } else {
                    textLimitView.setTextColor(getActivity().getResources().getColor(AppResources.ColorRes.ngr_textColorSecondary));
                    // Below the limit, the counter shows the current length in the secondary text
                    // colour.
                    textLimitView.setText(s.length() + "");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * EventBus delivers the chosen address here on the main thread. The label joins the clinic
     * room address and the department text, and the draft receives the organ, department, operator
     * and room address. appointmentDoctor is set only by applyDoctor.
     */
    public void onEventMainThread(EmploymentAddressList.AddressListEntity addr) {
        EmploymentAddressList addressList = addr.employmentAddressList;
        addressView.setText(addr.getClinicRoomAddr() + " " + addressList.getDepartText());
        writeOffList.appointmentOrgan = addressList.getOrganId();
        writeOffList.appointmentDepartId = addressList.getDepartId();
        writeOffList.operationDoctor = AppSession.doctor.doctorId;
        writeOffList.operationOrgan = AppSession.doctor.organ;
        writeOffList.appointmentAddress = addr.getClinicRoomAddr();
    }

    /**
     * Fetches the team of the service-pack doctor and shows the member names in a single-column
     * picker. Requests still in flight do not stop new ones, so each tap on the doctor row sends
     * its own request.
     */
    private void showDoctorPicker() {
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(ConsultRpcApi.class)
                .getDoctorGroupAndDoctorAndTotalByDoctorId(
                        auditDetail.writeOffList.servicepackDoctorId, 0)
                .compose(RxTransformers.applySchedulers())
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(@NonNull Object res) {
                        // The body is cast to the members-and-doctor type. Its group list drives
                        // both the names and the selection mapping.
                        showMembers((FindMembersAndDoctorResponse.FindMembersAndDoctorBody) res);
                    }

                    public void showMembers(@NonNull final FindMembersAndDoctorResponse.FindMembersAndDoctorBody body) {
                        LoadingDialog.dismiss();
                        ArrayList<String> doctors = new ArrayList<String>();
                        int defaultIndex = 0;
                        int toDocPosition = -1;
                        // Names are added in server order, so picker index i maps back to
                        // body.group entry i when a selection is made.
                        for (int i = 0; i < body.group.size(); i++) {
                            doctors.add(body.group.get(i).getMemberDoctor().getName());
                            // Matches the current doctor by doctorId. Without a match, the picker
                            // opens at index 0.
                            if (doctor != null && body.group.get(i).getMemberDoctor().doctorId.equals(doctor.doctorId)) {
                                toDocPosition = i;
                            }
                        }
                        OptionsPickerView pvOptions = new OptionsPickerView(new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3, View view) {
                                //返回的分别是三个级别的选中位置
                                doctor = body.group.get(options1).getMemberDoctor();
                                // A new doctor invalidates the address: the label is cleared here
                                // and applyDoctor clears appointmentAddress, so submit then
                                // requires a new address.
                                doctorNameView.setText(doctor.getName());
                                addressView.setText("");
                                applyDoctor(doctor);
                            }
                        }).setTitleText("预约医生")
                                .setTitleBgColor(getResources().getColor(AppResources.ColorRes.ngr_colorPrimary))//头的背景颜色
                                .setCancelColor(getResources().getColor(AppResources.ColorRes.ngr_textColorPrimary))//取消按钮文字颜色
                                .setSubmitColor(getResources().getColor(AppResources.ColorRes.ngr_textColorPrimary))//确定按钮的文字颜色
                                .setSubmitText("完成")//确认按钮文字
                                .setSelectOptions(toDocPosition != -1 ? toDocPosition : defaultIndex));
                        pvOptions.setPicker(doctors);
                        pvOptions.show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // On failure, the server message is shown as a toast and the current
                        // doctor is kept.
                        ToastHolder.ToastUtil.show(e.getMessage());
                    }
                });


    }

    /**
     * A null doctor leaves any earlier appointmentDoctor in place. The operator fields always come
     * from the session doctor. appointmentAddress is cleared on every call, so the address has to
     * be chosen after the doctor.
     */
    private void applyDoctor(Doctor doctor) {
        if (doctor != null) {
            writeOffList.appointmentDoctor = doctor.doctorId;
        }
        writeOffList.operationDoctor = AppSession.doctor.doctorId;
        writeOffList.operationOrgan = AppSession.doctor.organ;
        writeOffList.appointmentAddress = null;
    }
}
