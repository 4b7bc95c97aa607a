/*
 * Drives the top bar of a consultation detail screen, with a back button, a chat button and a
 * free-call button. onCreateView binds the two buttons and reads the logged-in doctor, but only
 * when a session is logged in. setDetail then supplies the detail response and status, and decides
 * which buttons are visible, so it must come after onCreateView. Tapping the call button opens a
 * dialog of callable people, chosen from the status and the overtime flag. Choosing one sends an
 * SdkCallbackRequest with the doctor's own mobile and the target's mobile. The shared success and
 * fail listeners close the loading dialog and show a toast with the result.
 */
package com.syteza.ngaridoctor.consultation.yj;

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
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SdkCallbackRequest;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.base.Doctor;
import eh.entity.bus.MeetClinicResult;

import java.util.ArrayList;
import java.util.List;

public class ConsultationTopbarFragment extends SysFragment {

    private View rootView;
    private ImageView smsButton;
    private ImageView telButton;

    /**
     * Stays null until setDetail is called. onClick checks it so that tapping chat or call too
     * early only shows a wait toast.
     */
    private MeetClinicDetailResponse meetClinicDetail;
    /**
     * The status number decides both which buttons are visible and which branch of showCallDialog
     * runs.
     */
    private int             status;
    private boolean         isReadOnly;
    private Doctor          currentDoctor;
    private MeetClinicResult meetClinicResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // When no one is logged in, the buttons and currentDoctor are left unbound, and the bare
        // root view is returned.
        if(!AppSession.getInstance().isLoggedIn()){
            return rootView;
        }
        smsButton = (ImageView)findViewById(AppResources.id.sms_button);
        telButton = (ImageView)findViewById(AppResources.id.tel_button);
        // The doctor's own mobile is always the first number in each call request. It also keeps
        // the doctor's own number out of the status-below-7 call list.
        currentDoctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();


        // These three ids are the ones that onClick handles.
        setClickableItems(new int[] { AppResources.id.left, AppResources.id.sms_button, AppResources.id.tel_button });

        return rootView;
    }

    @Override
    public int getLayoutResource() {
        return AppResources.layout.ngr_consult_fragment_consultation_detail_topbar_yj;
    }

    /**
     * Stores every value before updateButtons runs, because the button visibility depends on the
     * new status.
     */
    public void setDetail(MeetClinicDetailResponse Detail, int status, boolean isReadOnly, MeetClinicResult meetClinicResult) {
        this.meetClinicDetail = Detail;
        this.status = status;
        this.isReadOnly = isReadOnly;
        this.meetClinicResult = meetClinicResult;
        this.updateButtons();
    }

    /**
     * Hides both buttons first, then shows both again only for statuses 1, 2, 6, 7, 8, 9, 10 and
     * 11. Any other value, for example 3 or 12, leaves both hidden.
     */
    private void updateButtons() {
        this.hideButtons();
        switch (this.status) {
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
            case 10 :
                smsButton.setVisibility(View.VISIBLE);
                telButton.setVisibility(View.VISIBLE);
                break;
            case 11 :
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
     * The outer test passes for statuses below 2, for statuses 5 to 8, or whenever the
     * consultation is not overtime. Inside it, statuses 7 to 9 list the patient and the targets,
     * statuses below 7 list the requester and the other targets, and the rest list only the
     * patient. When the outer test fails, statuses 9 and up list only the patient, while statuses
     * 2 to 4 show a timeout message. For example, status 3 with overtime gives the timeout
     * message, and status 3 without overtime gives the requester list.
     */
    private void showCallDialog() {
        if((this.status < 9 && (this.status < 2 || this.status > 4)) || !meetClinicDetail.meetClinic.getIsOverTime()){
            if(this.status>=7 && this.status<10){
                // 患者及各目标医生
                int len = meetClinicDetail.targetPhones.size();
                final List<MeetClinicDetailResponse.TargetPhone> phones = new ArrayList<>();
                List<String> names = new ArrayList<>();
                // names and phones are filled in the same order, so the dialog's which index picks
                // the matching phone. The patient is always at index 0.
                names.add(meetClinicDetail.patient.getPatientName());

                MeetClinicDetailResponse.TargetPhone patientPhone=new MeetClinicDetailResponse.TargetPhone();
                patientPhone.name=meetClinicDetail.patient.getPatientName();
                patientPhone.phone=meetClinicDetail.patient.getMobile();
                phones.add(patientPhone);
                // Counts from 1 but reads index i-1, so every target is visited once. Targets with
                // an empty phone are added to neither list, which keeps the two lists aligned.
                for(int i=1;i<=len;i++){
                    if(!StringUtils.isEmpty(meetClinicDetail.targetPhones.get(i-1).phone)){
                        //只有手机号不为空的才加进去
                        if(meetClinicDetail.targetPhones.get(i-1).busyFlag==0){
                            // A busy flag of 0 shows the plain name with the doctor suffix. Any
                            // other value adds the busy label in brackets.
                            names.add(meetClinicDetail.targetPhones.get(i-1).name + getString(AppResources.string.ngr_consult_doctor2));
                        }else{
                            names.add(meetClinicDetail.targetPhones.get(i-1).name + getString(AppResources.string.ngr_consult_doctor2) + "     ("+getText(AppResources.string.ngr_consult_consultation_mang)+")");
                        }
                        phones.add(meetClinicDetail.targetPhones.get(i-1));
                    }
                }
                String[] target = names.toArray(new String[names.size()]);

                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(mActivity);
                builder.setTitle(AppResources.string.ngr_consult_consultation_mianfeidianhua);
                builder.setItems(target, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The request's number list is always two entries long: the caller's own
                        // mobile first, then the chosen target's.
                        List<String> mobile = new ArrayList<>();
                        mobile.add(currentDoctor.getMobile());
                        mobile.add(phones.get(which).phone);
                        // A busy target only gets a try-later message. The return comes before the
                        // loading dialog and the request, so nothing is sent.
                        if(phones.get(which).busyFlag!=0){
                            // 对方忙
                            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(mActivity);
                            builder.setMessage(AppResources.string.ngr_consult_consultation_try_later);
                            builder.setPositiveButton(AppResources.string.ngr_consult_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                            return;
                        }

                        // The loading dialog is shown before sending, and both callFailListener
                        // and callSuccessListener dismiss it.
                        LoadingDialog.showDeprecated(mActivity, AppResources.string.ngr_consult_consultation_call_hint);
                        SdkCallbackRequest request = new SdkCallbackRequest(mActivity, mobile);
                        request.setSuccessListener(callSuccessListener);
                        request.setFailCallback(callFailListener);
                        request.send();

                    }
                });
                builder.setNegativeButton(AppResources.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }else if(this.status <7) {
                    // 申请医生及各目标医生（不含自己）
                    final List<MeetClinicDetailResponse.TargetPhone> phones = new ArrayList<>();
                    List<String> names = new ArrayList<>();

                    // The requester is turned into a TargetPhone with busyFlag set to 0 or 1, so
                    // the shared click handler can treat it the same as any target entry.
                    MeetClinicDetailResponse.TargetPhone requestPhone=new MeetClinicDetailResponse.TargetPhone();
                    requestPhone.name=meetClinicDetail.meetClinic.requestDoctorText + getString(AppResources.string.ngr_consult_doctor2);
                    requestPhone.phone=meetClinicDetail.meetClinic.getMobile();
                    if(meetClinicDetail.meetClinic.getRequestBusyFlag()==0){
                        names.add(meetClinicDetail.meetClinic.requestDoctorText + getString(AppResources.string.ngr_consult_doctor2));
                        requestPhone.busyFlag=0;
                    }else{
                        names.add(meetClinicDetail.meetClinic.requestDoctorText + getString(AppResources.string.ngr_consult_doctor2) + "     ("+getText(AppResources.string.ngr_consult_consultation_mang)+")");
                        requestPhone.busyFlag=1;
                    }
                    phones.add(requestPhone);
                    int len = meetClinicDetail.targetPhones.size();
                    for(int i=1;i<=len;i++){
                        if(!StringUtils.isEmpty(meetClinicDetail.targetPhones.get(i-1).phone))
                        {
                           // Leaves out the entry whose phone matches the logged-in doctor's
                           // mobile exactly, so the doctor is never offered a call to themselves.
                           if(currentDoctor.getMobile().equals(meetClinicDetail.targetPhones.get(i-1).phone)){
                                continue;
                           }
                           if(meetClinicDetail.targetPhones.get(i-1).busyFlag==0){
                                names.add(meetClinicDetail.targetPhones.get(i-1).name + getString(AppResources.string.ngr_consult_doctor2));
                            }else{
                                names.add(meetClinicDetail.targetPhones.get(i-1).name + getString(AppResources.string.ngr_consult_doctor2) + "     ("+getText(AppResources.string.ngr_consult_consultation_mang)+")");
                            }
                            phones.add(meetClinicDetail.targetPhones.get(i-1));
                        }
                    }
                    // The requester is at index 0 and the remaining targets follow in list order,
                    // matching phones one for one.
                    String[] target = names.toArray(new String[names.size()]);

                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(mActivity);
                    builder.setTitle(AppResources.string.ngr_consult_consultation_mianfeidianhua);
                    builder.setItems(target, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<String> mobile = new ArrayList<>();
                            mobile.add(currentDoctor.getMobile());
                            mobile.add(phones.get(which).phone);
                            if(phones.get(which).busyFlag!=0){
                                // 对方忙
                                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(mActivity);
                                builder.setMessage(AppResources.string.ngr_consult_consultation_try_later);
                                builder.setPositiveButton(AppResources.string.ngr_consult_ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                                return;
                            }

                            LoadingDialog.showDeprecated(mActivity, AppResources.string.ngr_consult_consultation_call_hint);
                            SdkCallbackRequest request = new SdkCallbackRequest(mActivity, mobile);
                            request.setSuccessListener(callSuccessListener);
                            request.setFailCallback(callFailListener);
                            request.send();

                        }
                    });
                    // This list, unlike the one for statuses 7 to 9, cannot be closed by back or
                    // an outside tap, only by its cancel button.
                    builder.setCancelable(false);
                    builder.setNegativeButton(AppResources.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
            }else{
                //给患者打电话的
                final List<MeetClinicDetailResponse.TargetPhone> phones = new ArrayList<>();
                MeetClinicDetailResponse.TargetPhone patientPhone=new MeetClinicDetailResponse.TargetPhone();
                patientPhone.name=meetClinicDetail.patient.getPatientName();
                patientPhone.phone=meetClinicDetail.patient.getMobile();
                phones.add(patientPhone);

                // With a single entry, which can only be 0, so the which == 0 check always passes
                // for a real selection.
                String[] target = new String[]{meetClinicDetail.patient.getPatientName()};
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(mActivity);
                builder.setTitle(AppResources.string.ngr_consult_consultation_mianfeidianhua);
                builder.setItems(target, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            List<String> mobile = new ArrayList<>();
                            mobile.add(currentDoctor.getMobile());
                            mobile.add(phones.get(which).phone);
                            LoadingDialog.showDeprecated(mActivity, AppResources.string.ngr_consult_consultation_call_hint);
                            SdkCallbackRequest request = new SdkCallbackRequest(mActivity, mobile);
                            request.setSuccessListener(callSuccessListener);
                            request.setFailCallback(callFailListener);
                            request.send();
                        }
                    }
                });
                builder.setCancelable(false);
                builder.setNegativeButton(AppResources.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }


        }else if(this.status>=7){
            //给患者打电话的
            final List<MeetClinicDetailResponse.TargetPhone> phones = new ArrayList<>();
            String[] target = new String[]{meetClinicDetail.patient.getPatientName()};
            MeetClinicDetailResponse.TargetPhone patientPhone=new MeetClinicDetailResponse.TargetPhone();
            patientPhone.name=meetClinicDetail.patient.getPatientName();
            patientPhone.phone=meetClinicDetail.patient.getMobile();
            phones.add(patientPhone);

            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(mActivity);
            builder.setTitle(AppResources.string.ngr_consult_consultation_mianfeidianhua);
            builder.setItems(target, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        List<String> mobile = new ArrayList<>();
                        mobile.add(currentDoctor.getMobile());
                        mobile.add(phones.get(which).phone);
                        LoadingDialog.showDeprecated(mActivity, AppResources.string.ngr_consult_consultation_call_hint);
                        SdkCallbackRequest request = new SdkCallbackRequest(mActivity, mobile);
                        request.setSuccessListener(callSuccessListener);
                        request.setFailCallback(callFailListener);
                        request.send();
                    }
                }
            });
            builder.setNegativeButton(AppResources.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }else{
             // The remaining case is overtime with status 2, 3 or 4. No call is offered, and the
             // dialog only shows the timeout reason.
             final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(mActivity);
            builder.setMessage(AppResources.string.ngr_consult_consultation_call_fail_cause_timeout);
            builder.setCancelable(false).setPositiveButton(AppResources.string.ngr_consult_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return;

                }
            }).create().show();
        }
    }



    /**
     * Any failed call request closes the loading dialog and shows the call-failed toast. The error
     * code and text are not used.
     */
    private ActionCallbacks.FailCallback callFailListener = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int errorCode, String error) {

            LoadingDialog.dismiss();
            ToastUtil.show(mActivity.getText(AppResources.string.ngr_consult_consultation_call_fail), Config.shortDelay);
        }
    };

    /**
     * A call counts as placed only if the raw response text contains "code":200 with no space
     * after the colon. For example, {"code":500} or "code": 200 both lead to the call-failed
     * toast.
     */
    private ActionCallbacks.RequestSuccessListener callSuccessListener = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LoadingDialog.dismiss();
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                ToastUtil.show(mActivity.getText(AppResources.string.ngr_consult_consultation_call_ok_hint), Config.shortDelay);
            } else {
                ToastUtil.show(mActivity.getText(AppResources.string.ngr_consult_consultation_call_fail), Config.shortDelay);
            }
        }
    };

    /**
     * The back id finishes the host activity. The chat and call ids both need meetClinicDetail,
     * and without it they only show the wait toast.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == AppResources.id.left) {
            this.mActivity.finish();
        }
        else if (viewId == AppResources.id.sms_button) {
            if (this.meetClinicDetail == null) {
                ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_wait_to_get_detail), Config.shortDelay);
            }
            else {
                // Logs the session id and meeting clinic id that are about to be passed to
                // ChatActivity.
                LogUtils.d("Chat session Id: " + this.meetClinicDetail.meetClinic.getSessionID());
                LogUtils.d("Chat meetclinic Id: " + this.meetClinicDetail.meetClinic.getMeetClinicId());
                ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_entering_room), Config.shortDelay);
                // Opens the chat room with the session id, the meeting clinic id and the result
                // object passed to setDetail, which may be null if setDetail received null.
                ChatActivity.launch(this.mActivity, this.meetClinicDetail.meetClinic.getSessionID(), this.meetClinicDetail.meetClinic.getMeetClinicId(),this.meetClinicResult);
            }
        }
        else if (viewId == AppResources.id.tel_button) {
            if (this.meetClinicDetail == null) {
                ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_wait_to_get_detail), Config.shortDelay);
            }
            else {
                showCallDialog();
            }
        }
    }
}
