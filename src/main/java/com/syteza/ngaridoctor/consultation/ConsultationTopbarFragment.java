/*
 * Drives the top bar of a consultation detail screen: back, chat and free-call buttons.
 * onCreateView finds the buttons, reads the logged-in doctor and registers the clickable ids, but
 * only when a session is logged in. The host then calls setCallDetail with the consultation
 * detail, a numeric call status, a caller flag and a result object; these are stored and the
 * button visibility is recomputed. The phone button opens a picker dialog whose entries depend on
 * callStatus and the overtime flag. Picking an entry sends an SdkCallbackRequest that is answered
 * by the shared success and fail listeners, and until a detail arrives both action buttons only
 * show a waiting toast.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SdkCallbackRequest;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.res.AppResources;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.base.Doctor;
import eh.entity.bus.MeetClinicResult;

import java.util.ArrayList;
import java.util.List;

public class ConsultationTopbarFragment extends SysFragment {

    private View    rootView;
    private ImageView     telButton;
    private ImageView     smsButton;
    /**
     * Read from the login session in onCreateView. Its mobile is the first number of every call
     * request, and in the status-below-7 dialog it also filters the doctor's own number out of the
     * targets.
     */
    private Doctor                 doctor;
    private MeetClinicDetailResponse meetClinicDetail;
    /**
     * Set only by setCallDetail; it decides both which buttons are visible and which call dialog
     * showCallDialog builds.
     */
    private int callStatus;
    private boolean                isCaller;
    /**
     * Passed unchanged to ChatActivity.start when the chat button is tapped.
     */
    private MeetClinicResult       meetClinicResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Without a login this returns before the buttons and doctor are looked up, so those
        // fields stay null and no click ids are registered.
        if (!AppSession.getInstance().isLoggedIn()) {
            return rootView;
        }
        smsButton = (ImageView) findViewById(AppResources.id.sms_button);
        telButton = (ImageView) findViewById(AppResources.id.tel_button);
        doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();

        // These are the ids onClick below dispatches on.
        this.setClickableItems(new int[] {AppResources.id.left, AppResources.id.sms_button, AppResources.id.tel_button});

        return rootView;
    }

    @Override
    public int getLayoutResource() {
        return AppResources.layout.ngr_consult_fragment_consultation_detail_topbar;
    }

    /**
     * Must be called after onCreateView has found the buttons, because updateButtons touches them
     * directly; all four values are stored before the buttons are refreshed.
     */
    public void setCallDetail(MeetClinicDetailResponse meetClinicDetail, int callStatus, boolean isCaller, MeetClinicResult meetClinicResult) {
        this.meetClinicDetail = meetClinicDetail;
        this.callStatus = callStatus;
        this.isCaller = isCaller;
        this.meetClinicResult = meetClinicResult;
        updateButtons();
    }

    /**
     * 更新短信和电话按钮的可见性
     */
    private void updateButtons() {
        // Hiding first means any status not listed below (for example 0, 3, 4, 5 or 10) leaves
        // both buttons gone; statuses 1, 2, 6, 7, 8 and 9 show both.
        this.hideButtons();

        switch (callStatus) {
            case 1 :
                smsButton.setVisibility(View.VISIBLE);
                telButton.setVisibility(View.VISIBLE);
                break;
            case 2 :
                smsButton.setVisibility(View.VISIBLE);
                telButton.setVisibility(View.VISIBLE);
                break;
            case 6 :
                smsButton.setVisibility(View.VISIBLE);
                telButton.setVisibility(View.VISIBLE);
                break;
            case 7 :
                smsButton.setVisibility(View.VISIBLE);
                telButton.setVisibility(View.VISIBLE);
                break;
            case 8 :
                smsButton.setVisibility(View.VISIBLE);
                telButton.setVisibility(View.VISIBLE);
                break;
            case 9 :
                smsButton.setVisibility(View.VISIBLE);
                telButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void hideButtons() {
        smsButton.setVisibility(View.GONE);
        telButton.setVisibility(View.GONE);
    }

    /**
     * 显示拨号菜单
     */
    private void showCallDialog() {

        // By Java precedence this reads (status < 9 and status not in 2..4) or not overtime.
        // Traces: status 5 overtime passes and reaches the below-7 branch; status 3 overtime fails
        // and, being under 7, ends at the timeout message; status 9 overtime fails and gets the
        // patient-only dialog.
        if (this.callStatus < 9
            && (this.callStatus < 2 || this.callStatus > 4)
            || !meetClinicDetail.meetClinic.getIsOverTime()) {

            // Statuses 7, 8 and 9 offer the patient first and then every target doctor that has a
            // phone number.
            if (this.callStatus >= 7 && this.callStatus < 10) {
                List<String> list = new ArrayList<String>();
                int size = meetClinicDetail.targetPhones.size();
                // phones is kept parallel to list: dialog item i calls phones.get(i), so each
                // target is added to both lists or to neither.
                final ArrayList<MeetClinicDetailResponse.TargetPhone> phones = new ArrayList<MeetClinicDetailResponse.TargetPhone>();
                list.add(meetClinicDetail.patient.getPatientName());
                MeetClinicDetailResponse.TargetPhone phone = new MeetClinicDetailResponse.TargetPhone();
                phone.name = meetClinicDetail.patient.getPatientName();
                phone.phone = meetClinicDetail.patient.getMobile();
                phones.add(phone);
                // i runs from 1 to size and reads index i - 1, so every target is visited exactly
                // once; targets with an empty phone are skipped.
                for (int i = 1; i <= size; i++) {
                    if (!StringUtils.isEmpty(meetClinicDetail.targetPhones.get(i - 1).phone)) {
                        if (meetClinicDetail.targetPhones.get(i - 1).busyFlag == 0) {
                            list.add(meetClinicDetail.targetPhones.get(i - 1).name + getString(AppResources.string.ngr_consult_doctor2));
                        } else {
                            // A busy target stays selectable but its label gets the busy string
                            // appended in parentheses after a run of spaces.
                            list.add(meetClinicDetail.targetPhones.get(i - 1).name + getString(AppResources.string.ngr_consult_doctor2) + "     (" + getText(AppResources.string.ngr_consult_consultation_mang) + ")");
                        }

                        phones.add(meetClinicDetail.targetPhones.get(i - 1));
                    }
                }

                final String[] items = list.toArray(new String[list.size()]);

                CustomDialog.AlertDialogBuilder dialogBuilder = new CustomDialog.AlertDialogBuilder(mActivity);
                dialogBuilder.setTitle(AppResources.string.ngr_consult_consultation_mianfeidianhua);
                // When AppKey.isZlys() is true, the resource title set just above is replaced by a
                // fixed literal title.
                if(AppKey.isZlys()){
                    dialogBuilder.setTitle("\u5e73\u53f0\u514d\u8d39\u7535\u8bdd");
                }
                dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request list always holds two numbers: first the logged-in doctor's
                        // mobile, then the chosen entry's phone.
                        List<String> list = new ArrayList<String>();
                        list.add(doctor.getMobile());
                        list.add(phones.get(which).phone);
                        // A busy entry shows a try-later message and returns before the loading
                        // dialog appears or any request is sent, so nothing is left to dismiss.
                        if (phones.get(which).busyFlag != 0) {
                            CustomDialog.AlertDialogBuilder dialogBuilder = new CustomDialog.AlertDialogBuilder(mActivity);
                            dialogBuilder.setMessage(AppResources.string.ngr_consult_consultation_try_later);
                            dialogBuilder.setPositiveButton(AppResources.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();

                            return;
                        }
                        // The loading dialog opens before send; both shared listeners dismiss it,
                        // whichever way the request ends.
                        LoadingDialog.show(ConsultationTopbarFragment.this.mActivity, AppResources.string.ngr_consult_consultation_call_hint);
                        SdkCallbackRequest callbackRequest = new SdkCallbackRequest(ConsultationTopbarFragment.this.mActivity, list);
                        callbackRequest.setSuccessListener(callSuccessListener);
                        callbackRequest.setFailCallback(callFailListener);
                        callbackRequest.send();

                    }
                });
                dialogBuilder.setNegativeButton(AppResources.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

            } else if (this.callStatus < 7) {
                // Reached for statuses below 7 (0, 1, 5 and 6 always, 2 to 4 only when not
                // overtime). The first entry is the requesting doctor, built from meetClinic
                // fields, with busyFlag set to 0 or 1 from the request busy flag.
                final ArrayList<MeetClinicDetailResponse.TargetPhone> phones = new ArrayList<MeetClinicDetailResponse.TargetPhone>();
                List<String> list = new ArrayList<String>();
                MeetClinicDetailResponse.TargetPhone phone = new MeetClinicDetailResponse.TargetPhone();
                phone.name = meetClinicDetail.meetClinic.requestDoctorText + getString(AppResources.string.ngr_consult_doctor2);
                phone.phone = meetClinicDetail.meetClinic.getMobile();
                if (meetClinicDetail.meetClinic.getRequestBusyFlag()== 0) {
                    list.add(meetClinicDetail.meetClinic.requestDoctorText + getString(AppResources.string.ngr_consult_doctor2));
                    phone.busyFlag = 0;
                } else {
                    list.add(meetClinicDetail.meetClinic.requestDoctorText + getString(AppResources.string.ngr_consult_doctor2) + "     (" + getText(AppResources.string.ngr_consult_consultation_mang) + ")");
                    phone.busyFlag = 1;
                }
                phones.add(phone);
                int size = meetClinicDetail.targetPhones.size();
                for (int i = 1; i <= size; i++) {
                    // Targets with an empty phone or with the logged-in doctor's own mobile are
                    // left out of both lists. Example: targets [A without a phone, B equal to the
                    // doctor's mobile, C] give items [requester, C], so which = 1 calls C.
                    if (StringUtils.isEmpty(meetClinicDetail.targetPhones.get(i - 1).phone) || doctor.getMobile().equals(meetClinicDetail.targetPhones.get(i - 1).phone)) {
                        continue;
                    }
                    if (meetClinicDetail.targetPhones.get(i - 1).busyFlag == 0) {
                        list.add(meetClinicDetail.targetPhones.get(i - 1).name + getString(AppResources.string.ngr_consult_doctor2));
                    } else {
                        list.add(meetClinicDetail.targetPhones.get(i - 1).name + getString(AppResources.string.ngr_consult_doctor2) + "     (" + getText(AppResources.string.ngr_consult_consultation_mang) + ")");
                    }

                    phones.add(meetClinicDetail.targetPhones.get(i - 1));
                }
                final String[] items = list.toArray(new String[list.size()]);

                CustomDialog.AlertDialogBuilder dialogBuilder = new CustomDialog.AlertDialogBuilder(mActivity);
                dialogBuilder.setTitle(AppResources.string.ngr_consult_consultation_mianfeidianhua);
                if(AppKey.isZlys()){
                    dialogBuilder.setTitle("\u5e73\u53f0\u514d\u8d39\u7535\u8bdd");
                }
                dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> list = new ArrayList<String>();
                        list.add(doctor.getMobile());
                        list.add(phones.get(which).phone);
                        // Same busy check as the status 7 to 9 dialog; the requesting doctor is
                        // covered too, since its busyFlag was copied above.
                        if (phones.get(which).busyFlag != 0) {
                            CustomDialog.AlertDialogBuilder dialogBuilder = new CustomDialog.AlertDialogBuilder(mActivity);
                            dialogBuilder.setMessage(AppResources.string.ngr_consult_consultation_try_later);
                            dialogBuilder.setPositiveButton(AppResources.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();

                            return;
                        }
                        LoadingDialog.show(ConsultationTopbarFragment.this.mActivity, AppResources.string.ngr_consult_consultation_call_hint);
                        SdkCallbackRequest callbackRequest = new SdkCallbackRequest(ConsultationTopbarFragment.this.mActivity, list);
                        callbackRequest.setSuccessListener(callSuccessListener);
                        callbackRequest.setFailCallback(callFailListener);
                        callbackRequest.send();

                    }
                });
                dialogBuilder.setCancelable(false);
                dialogBuilder.setNegativeButton(AppResources.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

            } else {
                // Reached only when not overtime with status 10 or more; just the patient is
                // offered.
                final ArrayList<MeetClinicDetailResponse.TargetPhone> phones = new ArrayList<MeetClinicDetailResponse.TargetPhone>();
                String[] items = {meetClinicDetail.patient.getPatientName()};
                MeetClinicDetailResponse.TargetPhone phone = new MeetClinicDetailResponse.TargetPhone();
                phone.name = meetClinicDetail.patient.getPatientName();
                phone.phone = meetClinicDetail.patient.getMobile();
                phones.add(phone);

                CustomDialog.AlertDialogBuilder dialogBuilder = new CustomDialog.AlertDialogBuilder(mActivity);
                dialogBuilder.setTitle(AppResources.string.ngr_consult_consultation_mianfeidianhua);
                if(AppKey.isZlys()){
                    dialogBuilder.setTitle("\u5e73\u53f0\u514d\u8d39\u7535\u8bdd");
                }
                dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The single item has index 0. The patient entry goes through no busy
                        // check before the call request is sent.
                        switch (which) {
                            case 0 :
                                List<String> list = new ArrayList<String>();
                                list.add(doctor.getMobile());
                                list.add(phones.get(which).phone);

                                LoadingDialog.show(ConsultationTopbarFragment.this.mActivity, AppResources.string.ngr_consult_consultation_call_hint);
                                SdkCallbackRequest callbackRequest = new SdkCallbackRequest(ConsultationTopbarFragment.this.mActivity, list);
                                callbackRequest.setSuccessListener(callSuccessListener);
                                callbackRequest.setFailCallback(callFailListener);
                                callbackRequest.send();
                                break;
                            default :
                                break;
                        }
                    }
                });
                dialogBuilder.setCancelable(false);
                dialogBuilder.setNegativeButton(AppResources.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        } else if (this.callStatus >= 7) {
            final ArrayList<MeetClinicDetailResponse.TargetPhone> phones = new ArrayList<MeetClinicDetailResponse.TargetPhone>();
            String[] items = {meetClinicDetail.patient.getPatientName()};
            MeetClinicDetailResponse.TargetPhone phone = new MeetClinicDetailResponse.TargetPhone();
            phone.name = meetClinicDetail.patient.getPatientName();
            phone.phone = meetClinicDetail.patient.getMobile();
            phones.add(phone);

            CustomDialog.AlertDialogBuilder dialogBuilder = new CustomDialog.AlertDialogBuilder(mActivity);
            dialogBuilder.setTitle(AppResources.string.ngr_consult_consultation_mianfeidianhua);
            if(AppKey.isZlys()){
                dialogBuilder.setTitle("\u5e73\u53f0\u514d\u8d39\u7535\u8bdd");
            }
            dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0 :
                            List<String> list = new ArrayList<String>();
                            list.add(doctor.getMobile());
                            list.add(phones.get(which).phone);

                            LoadingDialog.show(ConsultationTopbarFragment.this.mActivity, AppResources.string.ngr_consult_consultation_call_hint);
                            SdkCallbackRequest callbackRequest = new SdkCallbackRequest(ConsultationTopbarFragment.this.mActivity, list);
                            callbackRequest.setSuccessListener(callSuccessListener);
                            callbackRequest.setFailCallback(callFailListener);
                            callbackRequest.send();
                            break;
                        default :
                            break;
                    }
                }
            });
            dialogBuilder.setNegativeButton(AppResources.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            // The only remaining case is overtime with status 2, 3 or 4. It shows a timeout
            // message and no call can be placed.
            CustomDialog.AlertDialogBuilder dialogBuilder = new CustomDialog.AlertDialogBuilder(mActivity);
            dialogBuilder.setMessage(AppResources.string.ngr_consult_consultation_call_fail_cause_timeout);
            dialogBuilder.setCancelable(false).setPositiveButton(AppResources.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
        }
    }

    @Override
    public void onClick(View v) {

        // The back button finishes the hosting activity.
        if (v.getId() == AppResources.id.left) {
            mActivity.finish();
        } else if (v.getId() == AppResources.id.sms_button) {
            // meetClinicDetail stays null until setCallDetail is called, so the chat button only
            // shows a waiting toast until then.
            if (meetClinicDetail == null) {
                ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_wait_to_get_detail), Config.shortDelay);
                return;
            }
            LogUtils.d("Chat session Id: " + meetClinicDetail.meetClinic.getSessionID());
            LogUtils.d("Chat meetclinic Id: " + meetClinicDetail.meetClinic.getMeetClinicId());
            ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_entering_room), Config.shortDelay);
            // The meet clinic id is narrowed with intValue() to the int that ChatActivity.start
            // takes.
            ChatActivity.start(mActivity, meetClinicDetail.meetClinic.getSessionID(), meetClinicDetail.meetClinic.getMeetClinicId().intValue(), meetClinicResult);

        } else if (v.getId() == AppResources.id.tel_button) {
            // Same guard as the chat button; showCallDialog reads meetClinicDetail without
            // checking it.
            if (meetClinicDetail == null) {
                ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_wait_to_get_detail), Config.shortDelay);
                return;
            }
            showCallDialog();
        }

    }

    /**
     * Shared by every call dialog: it closes the loading dialog and shows the call-failed toast.
     */
    private ActionCallbacks.FailCallback callFailListener = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int errocode, String msg) {
            LoadingDialog.dismiss();
            ToastUtil.show(mActivity.getText(AppResources.string.ngr_consult_consultation_call_fail), Config.shortDelay);
        }
    };

    private ActionCallbacks.RequestSuccessListener callSuccessListener = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LoadingDialog.dismiss();
            // Success is decided by searching the raw response text for the exact substring
            // "code":200; any body without that substring, including a parse-free non-200 reply,
            // shows the failure toast instead.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                ToastUtil.show(mActivity.getText(AppResources.string.ngr_consult_consultation_call_ok_hint), Config.shortDelay);
            } else {
                ToastUtil.show(mActivity.getText(AppResources.string.ngr_consult_consultation_call_fail), Config.shortDelay);
            }
        }
    };

}
