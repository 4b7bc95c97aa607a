/*
 * Drives the footer action bar of a consultation detail screen. bindData stores the detail
 * response, a numeric foot type and the current doctor's result record, then refreshFootVisibility
 * hides every action view and shows only the group that matches the type. All taps go through one
 * onClick dispatcher, which either opens another screen (through ARouter routes or static start
 * helpers) or sends a request to the server. Most request outcomes end in one of three ways: an
 * InformRefreshEvent posted on the EventBus, the host activity being finished, or the host
 * ConsultationDetailActivity's own result being updated and redrawn. onCreateView must run with a
 * logged-in session before bindData, because the view fields and doctor are set only there.
 */
package com.syteza.ngaridoctor.consultation.yj;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.dialog.CustomDialog;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ConsultResultSubmitAction;
import com.syteza.ngaridoctor.res.R;
import com.syteza.ngaridoctor.consultation.ChatActivity;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.request.CompleteMeetClinicForMeetCenterRequest;
import com.syteza.ngaridoctor.http.request.IgnoreTask;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.FragmentEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.bus.MeetClinicResult;

import java.io.IOException;

/**
 * 会诊的底部布局
 */

public class ConsultationFootFragment extends com.android.sys.component.SysFragment {
    /**
     * Root view handed back by the base class; findViewById below searches inside it.
     */
    private View rootView;

    private Button receiveCompleteButton;

    private Button groupUndersolveButton;

    private Button applyNotsolveButton;

    private Button applyCompleteButton;

    private LinearLayout applyRejectLayout;

    private Button applyCancelButton;
    /**
     * Single-button form of the type-8 footer, shown when detailResponse.count is not above zero.
     * A tap on it is handled by the same branch as applyUndersolveLeftButton.
     */
    private Button applyUndersolveLayout;
    private Button applyUndersolveLeftButton;
    /**
     * Two-button form of the type-8 footer, used when detailResponse.count is greater than zero.
     */
    private LinearLayout applyUndersolveLayout2;

    private LinearLayout receiveUndersolveLayout;
    private Button receiveUndersolveLeftButton;
    private Button receiveUndersolveRightButton;

    private LinearLayout groupUnsolveLayout;
    private Button groupUnsolveLeftButton;
    private Button groupUnsolveRightButton;

    private Button receiveBeInvitedReplyButton;
    private Button completeConsultationCenterButton;
    private LinearLayout receiveConsultationCenterUndersolveLayout;
    private LinearLayout receiveBeinvitedCenterUndersolveLayout;

    /**
     * Set by bindData. Every click branch reads meetClinic, patient or resultId from it, so the
     * footer must be bound before any of its views can be tapped.
     */
    private MeetClinicDetailResponse detailResponse;
    /**
     * Scene code chosen by the caller. refreshFootVisibility handles 0, 1, 2, 5, 6, 7, 8, 9, 10
     * and 11; any other value leaves every action view hidden.
     */
    private int footType;
    /**
     * The signed-in doctor's result record for this consultation. Its id is sent when rejecting,
     * accepting or starting, and the whole object goes to the chat and reply screens.
     */
    private MeetClinicResult meetClinicResult;
    /**
     * Read from the login session in onCreateView; its id and organ fill the executing-doctor
     * fields of a started result.
     */
    private Doctor doctor;//医生对象

    private ActionCallbacks.RequestSuccessListener finishCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new InformRefreshEvent());
                mActivity.finish();
            } else {
                ToastHolder.ToastUtil.show(mActivity, R.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
            }
        }
    };

    /**
     * Success listener for the start-consultation action fired by group_unsolve_right. It decides
     * by a plain substring search of the raw JSON text, so "\"code\":200" anywhere in the body
     * counts as success. On success it stamps the host's result with this doctor's department, id
     * and organ, sets status 1, and redraws the host. A 609 body is shown as a blocking dialog.
     * Any other body shows the generic failure toast.
     */
    private ActionCallbacks.RequestSuccessListener joinCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {

            // The cast below requires the host activity to be a ConsultationDetailActivity; any
            // other host throws ClassCastException at this point.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new InformRefreshEvent());
                ToastHolder.ToastUtil.show(getText(R.string.ngr_consult_consultation_success_to_join), Config.shortDelay);
                ((ConsultationDetailActivity) mActivity).meetClinicResult.setExeDepart(
                        AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartment());
                ((ConsultationDetailActivity) mActivity).meetClinicResult.setExeDoctor(doctor.getDoctorId());
                ((ConsultationDetailActivity) mActivity).meetClinicResult.setExeOrgan(doctor.getOrgan());
                ((ConsultationDetailActivity) mActivity).meetClinicResult.setExeStatus(1);
                ((ConsultationDetailActivity) mActivity).refreshViews();
            } else if (responseInfo.result.indexOf("\"code\":609") != -1) {
                // The 609 body is parsed with the shared mapper only to read its message. Any
                // parse error is printed, and baseResponseMsg stays null.
                ObjectMapper objectMapper = com.syteza.ngaridoctor.Config.jsonMapper;
                BaseResponseMsg baseResponseMsg = null;
                try {
                    baseResponseMsg = objectMapper.readValue(responseInfo.result, BaseResponseMsg.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If parsing failed there is no message object, so no dialog is shown and the user
                // sees nothing for this response.
                if (baseResponseMsg != null) {
                    CustomDialog.AlertDialogBuilder b = new CustomDialog.AlertDialogBuilder(mActivity);
                    b.setMessage(baseResponseMsg.getMsg());

                    // The dialog cannot be cancelled, so the back key and outside taps do not
                    // close it. Only OK closes it, and OK also finishes the host activity.
                    b.setCancelable(false).setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.finish();
                        }
                    }).create().show();
                }
            } else {
                ToastHolder.ToastUtil.show(getText(R.string.ngr_consult_consultation_operation_failed), Config.shortDelay);
            }
        }
    };
    private ActionCallbacks.RequestSuccessListener closeCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new InformRefreshEvent());
                mActivity.finish();
            } else {
                ToastHolder.ToastUtil.show(getText(R.string.ngr_consult_consultation_operation_failed), Config.shortDelay);
            }
        }
    };

    /**
     * Failure callback paired with joinCallback. It ignores errorNo and errorMsg and always shows
     * the same generic failure toast.
     */
    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int errorNo, String errorMsg) {
            ToastHolder.ToastUtil.show(getText(R.string.ngr_consult_consultation_operation_failed), Config.shortDelay);
        }
    };


    /**
     * 10 会诊申请无接受时的取消申请 9 会诊申请完成，专家说明 7 会诊申请医院无接受，点击取消 8
     * 会诊申请医院无接受，点击重新申请 2 会诊申请对方同意，专家说明 11 会诊申请被拒或无解绑 6
     * 会诊邀请无专家接受，不让专家会诊（会诊中心） 5 会诊邀请未完成，专家无响应（会诊中心 0 会诊邀请未接受，进入开始会诊按钮（会诊中心）1
     * 会诊邀请已接受，点击回复会诊意见按钮（会诊中心）
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // With no login the method returns before any view field or doctor is assigned. bindData
        // must not be called in that state, because refreshFootVisibility would then dereference
        // null views.
        if (!AppSession.getInstance().isLoggedIn()) {
            return rootView;
        }
        // Taken once per view creation; later clicks use this copy rather than reading the session
        // again.
        doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();

        // Several ids named "_layout" are cast to Button and others to LinearLayout. Each cast has
        // to match the view type declared in the layout resource, or it throws at runtime.
        receiveCompleteButton = (Button) findViewById(R.id.receive_complete_layout);
        groupUndersolveButton = (Button) findViewById(R.id.group_undersolve_layout);
        applyNotsolveButton = (Button) findViewById(R.id.apply_notsolve_layout);
        applyCompleteButton = (Button) findViewById(R.id.apply_complete_layout);
        applyRejectLayout = (LinearLayout) findViewById(R.id.apply_reject_layout);
        applyCancelButton = (Button) findViewById(R.id.apply_cancel_layout);
        applyUndersolveLayout = (Button) findViewById(R.id.apply_undersolve_layout);
        applyUndersolveLeftButton = (Button) findViewById(R.id.apply_undersolve_left);

        applyUndersolveLayout2 = (LinearLayout) findViewById(R.id.apply_undersolve_layout2);
        receiveUndersolveLayout = (LinearLayout) findViewById(R.id.receive_undersolve_layout);
        receiveUndersolveLeftButton = (Button) findViewById(R.id.receive_undersolve_left);
        receiveUndersolveRightButton = (Button) findViewById(R.id.receive_undersolve_right);

        groupUnsolveLayout = (LinearLayout) findViewById(R.id.group_unsolve_layout);
        groupUnsolveLeftButton = (Button) findViewById(R.id.group_unsolve_left);
        groupUnsolveRightButton = (Button) findViewById(R.id.group_unsolve_right);

        completeConsultationCenterButton = (Button) findViewById(R.id.complete_consultation_center_layout);

        receiveConsultationCenterUndersolveLayout = (LinearLayout) findViewById(R.id.receive_consultation_center_undersolve_layout);
        receiveBeinvitedCenterUndersolveLayout = (LinearLayout) findViewById(R.id.receive_beinvited_center_undersolve_layout);
        receiveBeInvitedReplyButton = (Button) findViewById(R.id.receive_be_invited_reply_layout);

        // These are the ids onClick dispatches on. apply_reject_left/right, apply_undersolve_right
        // and the two centre-undersolve left/right pairs have no field in this class and are
        // recognised by id only.
        setClickableItems(R.id.receive_be_invited_reply_layout,
                R.id.receive_complete_layout,
                R.id.group_undersolve_layout,
                R.id.apply_notsolve_layout,
                R.id.apply_complete_layout,
                R.id.apply_reject_left,
                R.id.apply_reject_right,
                R.id.apply_cancel_layout,
                R.id.apply_undersolve_layout,
                R.id.receive_undersolve_left,
                R.id.receive_undersolve_right,
                R.id.group_unsolve_left,
                R.id.group_unsolve_right,
                R.id.apply_undersolve_left,
                R.id.apply_undersolve_right,
                R.id.complete_consultation_center_layout,
                R.id.receive_consultation_center_undersolve_left,
                R.id.receive_consultation_center_undersolve_right,
                R.id.receive_beinvited_center_undersolve_left,
                R.id.receive_beinvited_center_undersolve_right
        );

        return rootView;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_consult_fragment_consultation_detail_foot_yj;
    }

    /**
     * Stores all three inputs before redrawing, because refreshFootVisibility reads detailResponse
     * and footType. It can be called again at any time; each call rebuilds the footer from
     * scratch. Example: bindData(resp, 8, r) with resp.count = 2 shows only
     * applyUndersolveLayout2.
     */
    public void bindData(MeetClinicDetailResponse response, int type, MeetClinicResult meetClinicResult) {
        detailResponse = response;
        footType = type;
        this.meetClinicResult = meetClinicResult;
        refreshFootVisibility();
    }


    /**
     * Hides everything first, so a later bind with a different type leaves no view from the
     * earlier type visible. Each case then makes exactly one group visible, or none.
     */
    private void refreshFootVisibility() {
        hideAllButtons();
        switch (footType) {
            case 11:
                //会诊申请被拒或无解绑
                applyRejectLayout.setVisibility(View.VISIBLE);
                break;
            case 10:
                //会诊申请无接受时的取消申请
                applyCancelButton.setVisibility(View.VISIBLE);
                break;
            case 9:
                //会诊申请完成，专家说明
                applyCompleteButton.setVisibility(View.VISIBLE);
                break;
            case 7:
                //会诊申请医院无接受，点击取消
                applyNotsolveButton.setVisibility(View.VISIBLE);
                break;
            case 8:
                //会诊申请医院无接受，点击重新申请
                if (detailResponse.count > 0) {
                    applyUndersolveLayout2.setVisibility(View.VISIBLE);
                } else {
                    applyUndersolveLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                //会诊申请对方同意，专家说明
                receiveCompleteButton.setVisibility(View.VISIBLE);
                break;
            case 6:
                //会诊邀请无专家接受，不让专家会诊（会诊中心）
                groupUndersolveButton.setVisibility(View.VISIBLE);
                break;
            case 5:
                //会诊邀请未完成，专家无响应（会诊中心）
                groupUnsolveLayout.setVisibility(View.VISIBLE);
                break;
            case 0:
                //会诊邀请未接受，进入开始会诊按钮（会诊中心）
                receiveConsultationCenterUndersolveLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                // Type 1 splits on whether the consultation runs through a meet centre; the nested
                // checks then choose among four possible views.
                if (detailResponse.meetCenter) {
                    // Status 0 shows the reject/join pair and status 1 shows the complete button.
                    // Any other status falls out of the switch with everything still hidden.
                    switch (detailResponse.meetCenterStatus) {
                        case 0:
                            receiveConsultationCenterUndersolveLayout.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            completeConsultationCenterButton.setVisibility(View.VISIBLE);
                            // When the consultation cannot yet be ended, the button stays visible
                            // but greyed and is not clickable, so a tap on it does not reach
                            // onClick.
                            if (detailResponse.meetCenterEnd) {//如果可以结束
                                completeConsultationCenterButton.setClickable(true);
                                completeConsultationCenterButton.setTextColor(getResources().getColor(R.color.textColorBlue));
                            } else {//如果不能结束
                                completeConsultationCenterButton.setClickable(false);
                                completeConsultationCenterButton.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
                            }

                            break;
                    }
                } else {//会诊邀请已接受，点击回复会诊意见按钮（会诊中心）
                    // meetStatus is an object that can be null, so the null test must come before
                    // the comparison with 0; otherwise unboxing would throw. requestMode 2 with
                    // meetStatus 0 shows the start/reject pair. Every other combination, including
                    // a null meetStatus or requestMode other than 2, shows the reply button.
                    if (detailResponse.meetClinic.requestMode == 2 && detailResponse.meetStatus != null && detailResponse.meetStatus == 0) {
                        //被邀会诊，未接受，开始会诊
                        receiveBeinvitedCenterUndersolveLayout.setVisibility(View.VISIBLE);
                    } else if (detailResponse.meetClinic.requestMode == 2 && detailResponse.meetStatus != null && detailResponse.meetStatus == 1) {
                        //被邀会诊，已接受
                        receiveBeInvitedReplyButton.setVisibility(View.VISIBLE);
                    } else
                        receiveBeInvitedReplyButton.setVisibility(View.VISIBLE);
                }


                break;
        }
    }


    /**
     * Covers every view that refreshFootVisibility can make visible, which is what lets each bind
     * start from a clean footer.
     */
    private void hideAllButtons() {
        receiveCompleteButton.setVisibility(View.GONE);

        groupUndersolveButton.setVisibility(View.GONE);

        applyNotsolveButton.setVisibility(View.GONE);

        applyCompleteButton.setVisibility(View.GONE);

        applyRejectLayout.setVisibility(View.GONE);

        applyCancelButton.setVisibility(View.GONE);

        applyUndersolveLayout.setVisibility(View.GONE);
        applyUndersolveLayout2.setVisibility(View.GONE);

        receiveUndersolveLayout.setVisibility(View.GONE);
        groupUnsolveLayout.setVisibility(View.GONE);

        receiveConsultationCenterUndersolveLayout.setVisibility(View.GONE);
        completeConsultationCenterButton.setVisibility(View.GONE);
        receiveBeInvitedReplyButton.setVisibility(View.GONE);
        receiveBeinvitedCenterUndersolveLayout.setVisibility(View.GONE);

    }


    /**
     * Dispatches on the tapped view's id. Each branch either opens another screen with ids taken
     * from detailResponse and meetClinicResult, or sends a request whose response decides what
     * happens next.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.receive_complete_layout) {
            // 接受 会诊完成 会诊申请对方同意，专家说明
            ConsultationAdviceActivity.start(getActivity(), detailResponse.patient, false, false, detailResponse.meetClinic.getMeetClinicId(),detailResponse.meetClinicResultIds, false);
        } else if (id == R.id.group_undersolve_layout) {
            // 接受 不能接诊 会诊邀请无专家接受，不让专家会诊（会诊中心）
            openConsultationReply();

        } else if (id == R.id.apply_notsolve_layout) {
            // 申请 不能提供 会诊申请医院无接受，点击取消
            cancelConsultation();

        } else if (id == R.id.apply_complete_layout) {
            // 申请 完成 会诊申请完成，专家说明
            ConsultationAdviceActivity.start(getActivity(), detailResponse.patient, false, true, detailResponse.meetClinic.getMeetClinicId(),detailResponse.meetClinicResultIds, false);

        } else if (id == R.id.apply_reject_left) {
            // 取消会诊申请 重新申请 会诊申请被拒或无解绑
            ARouter.getInstance().build("/consult/request_yj").withInt("meetclinicId", -1).withInt("requestType", 1).navigation();
            // Finishing after the route call takes the stale detail screen off the back stack, so
            // going back from the new request screen skips it.
            mActivity.finish();

        } else if (id == R.id.apply_reject_right) {
            // 查看拒绝理由 会诊申请被拒
            ConsultationAdviceActivity.start(getActivity(), detailResponse.patient, false, true, detailResponse.meetClinic.getMeetClinicId(),detailResponse.meetClinicResultIds, true);

        } else if (id == R.id.apply_cancel_layout) {
            // 取消会诊申请 重新申请 会诊申请无接受时的取消申请
            ARouter.getInstance().build("/consult/request_yj").withInt("meetclinicId", -1).withInt("requestType", 1).navigation();
            // Same as the reject branch: a fresh request screen with meetclinicId -1 and
            // requestType 1, then this screen closes.
            mActivity.finish();

        }
        else if (id == R.id.apply_undersolve_right) {
            // 重新申请 会诊申请医院无接受，点击重新申请
            ConsultationAdviceActivity.start(getActivity(), detailResponse.patient, true, true, detailResponse.meetClinic.getMeetClinicId(),detailResponse.meetClinicResultIds, false);
        }
        /**
         * 删除
         */
        else if (id == R.id.apply_undersolve_layout || id == R.id.apply_undersolve_left) {
            // 删除 会诊申请医院无接受，点击重新申请
            ConsultationCancelOrEndActivity.start(getActivity(), false, true, detailResponse.meetClinic.getMeetClinicId(), "结束会诊");
        } else if (id == R.id.receive_undersolve_left) {
            // 拒绝会诊邀请
            ConsultationRejectActivity.start(getActivity(), detailResponse.meetClinic.getMeetClinicId(), meetClinicResult.getMeetClinicResultId(), detailResponse.meetClinic.getSessionID());
        } else if (id == R.id.receive_undersolve_right) {
            // 回复会诊意见
            openConsultationReply();
        } else if (id == R.id.group_unsolve_left) {
            // 忽略会诊邀请
            IgnoreTask ignore = new IgnoreTask();
            // The ignore request carries the session doctor's id and the result id from
            // detailResponse.resultId.
            ignore.doctorId = AppSession.doctorId;
            ignore.bussId = detailResponse.resultId;
            ignore.bussType = 2;
            RequestHelper.request(ignore, new RequestHelper.StringCallback() {
                @Override
                public void onSuccess(String content) {
                    // Only a body that is exactly the text "true" counts as success and closes the
                    // screen. Any other body, including an empty one, keeps the screen open and
                    // shows the ignore-failed toast.
                    if (!TextUtils.isEmpty(content) && "true".equals(content)) {
                        mActivity.finish();
                    } else {
                        ToastHolder.ToastUtil.show(getString(R.string.ngr_consult_inquire_ignore_failed));
                    }
                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int errorCode, String errorMessage) {
                    // On transport or server failure the same ignore-failed toast appears;
                    // errorCode and errorMessage are not shown.
                    ToastHolder.ToastUtil.show(getString(R.string.ngr_consult_inquire_ignore_failed));
                }
            });
        } else if (id == R.id.group_unsolve_right) {
            // 开始会诊
            MeetClinicResult result = new MeetClinicResult();
            // Builds a fresh result that carries only the two ids and the executing doctor's
            // department, id and organ, rather than changing meetClinicResult in place. The
            // listeners are attached before execute so the response reaches joinCallback or
            // failCallback.
            result.setMeetClinicResultId(meetClinicResult.getMeetClinicResultId());
            result.setMeetClinicId(detailResponse.meetClinic.getMeetClinicId());
            result.setExeDepart(
                    AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartment());
            result.setExeDoctor(doctor.getDoctorId());
            result.setExeOrgan(doctor.getOrgan());
            ConsultResultSubmitAction action = new ConsultResultSubmitAction(mActivity, result);
            action.setSuccessListener(joinCallback);
            action.setFailCallback(failCallback);
            action.execute();
        } else if (id == R.id.complete_consultation_center_layout) {//会诊中心，完成会诊
            // Runs only while the complete button is clickable, which refreshFootVisibility limits
            // to meetCenterEnd being true.
            completeMeetCenterConsultation();

        } else if (id == R.id.receive_consultation_center_undersolve_left) {//拒绝会诊邀请
            // Reject screen gets the meet clinic id, this doctor's result id and the chat session
            // id. The same call is used for the be-invited reject branch below.
            ConsultationRejectActivity.start(getActivity(), detailResponse.meetClinic.getMeetClinicId(), meetClinicResult.getMeetClinicResultId(), detailResponse.meetClinic.getSessionID());
        } else if (id == R.id.receive_consultation_center_undersolve_right) {//加入会诊并回复意见
            joinConsultation();
        } else if (id == R.id.receive_beinvited_center_undersolve_right) {//被邀会诊，未接受，开始会诊
            // Accept flow for a be-invited consultation. The loading dialog opens, markAccepted is
            // sent with this doctor's result id, and the stream is tied to the fragment's DESTROY
            // event so a late response is dropped once the fragment is destroyed.
            LoadingDialog.show(getActivity());
            HttpClient.getInstance().create(ConsultationApi.class).markAccepted(meetClinicResult.getMeetClinicResultId()).compose(RxTransformers.bindLifecycle(ConsultationFootFragment.this.bindUntilEvent(FragmentEvent.DESTROY)))
                    .subscribe(new ResponseObserver<String>() {
                        // The response value is not used; all follow-up work waits for onComplete.
                        @Override
                        public void onNext(String s) {

                        }


                        @Override
                        public void onComplete() {
                            // After a successful accept the chat for this session opens and a
                            // refresh event is posted so other screens reload.
                            LoadingDialog.dismiss();
                            ChatActivity.start(getActivity(), detailResponse.meetClinic.getSessionID(), detailResponse.meetClinic.getMeetClinicId(), meetClinicResult);
                            EventBus.getDefault().post(new InformRefreshEvent());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On error only the dialog closes; the user gets no message and stays
                            // on this screen.
                            LoadingDialog.dismiss();
                        }
                    });

        } else if (id == R.id.receive_beinvited_center_undersolve_left) {//拒绝会诊邀请
            ConsultationRejectActivity.start(getActivity(), detailResponse.meetClinic.getMeetClinicId(), meetClinicResult.getMeetClinicResultId(), detailResponse.meetClinic.getSessionID());
        } else if (id == R.id.receive_be_invited_reply_layout) {//回复会诊意见
            // Same reply screen as the group_undersolve and receive_undersolve_right branches.
            openConsultationReply();
        }
    }

    /**
     * 完成会诊
     */
    private void completeMeetCenterConsultation() {
        // Asks the server to close a meet-centre consultation, identified by the meet clinic id
        // and detailResponse.resultId.
        CompleteMeetClinicForMeetCenterRequest request = new CompleteMeetClinicForMeetCenterRequest();
        request.meetclinicId = detailResponse.meetClinic.getMeetClinicId();
        request.resultId = detailResponse.resultId;
        LoadingDialog.show(getActivity());
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String content) {
                LoadingDialog.dismiss();
                // Only a body of exactly "true" counts as success, which posts a refresh event and
                // leaves this screen open. Any other body shows the complete-failed toast.
                if (!TextUtils.isEmpty(content) && "true".equals(content)) {
                    EventBus.getDefault().post(new InformRefreshEvent());
                } else {
                    ToastHolder.ToastUtil.show(getString(R.string.ngr_consult_consulation_complete_failed));
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String errorMessage) {
                LoadingDialog.dismiss();
                // Here the server's own error message is shown, unlike the ignore flow, which
                // shows a fixed text.
                ToastHolder.ToastUtil.show(errorMessage);
            }
        });
    }


    /**
     * Before opening the cancel screen, fetches a fresh copy of the detail to check that the
     * consultation has not changed since it was displayed.
     */
    private void cancelConsultation() {
        LoadingDialog.show(getActivity());

        LoadingDialog.show(getActivity());

        // The fresh detail is requested with this meet clinic id and the session doctor's id, and
        // the stream is bound to DESTROY like the other Rx calls.
        HttpClient.getInstance().create(ConsultationApi.class).getConsultationDetail(detailResponse.meetClinic.getMeetClinicId(),
                AppSession.doctor.getDoctorId(), 0, 0).compose(RxTransformers.bindLifecycle(this.bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new ResponseObserver<MeetClinicDetailResponse>() {
            @Override
            public void onNext(MeetClinicDetailResponse detailResponse) {
                LoadingDialog.dismiss();
                // Example: a fresh status of 0 opens the cancel screen. Any other status shows a
                // toast asking the user to refresh, and the cancel screen is not opened.
                if (detailResponse.status == 0) {
                    ConsultationCancelOrEndActivity.start(getActivity(), true, true, ConsultationFootFragment.this.detailResponse.meetClinic.getMeetClinicId(), "取消会诊");
                } else {
                    ToastHolder.ToastUtil.show("该会诊单已有其他操作，请刷新", Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
                // A response error with code 609 shows the server's message for the medium delay.
                // Every other error shows the generic detail-fetch-failed toast.
                if (e instanceof ExceptionHandle.ResponeThrowable) {
                    ExceptionHandle.ResponeThrowable responeThrowable = ((ExceptionHandle.ResponeThrowable) e);
                    if (responeThrowable.code == 609) {
                        ToastHolder.ToastUtil.show(responeThrowable.getMessage(), Config.mediumDelay);
                        return;
                    }
                }
                ToastHolder.ToastUtil.show(getText(R.string.ngr_consult_consultation_get_detail_fail), Config.mediumDelay);
            }
        });

    }

    /**
     * 打开会诊意见针对专家咨询
     */
    private void openConsultationReply() {

        // Opens the reply screen with the meet clinic and this doctor's result as serializable
        // extras under the keys mMeetclinic and mMeetclinicResult. The receiving screen must read
        // the same key names.
        ARouter.getInstance()
                .build("/consult/consultationReply_yj")
                .withSerializable("mMeetclinic", detailResponse.meetClinic)
                .withSerializable("mMeetclinicResult", meetClinicResult)
                .navigation();
    }

    /**
     * 加入会诊
     */
    private void joinConsultation() {
        // Same payload as the group_unsolve_right branch (both ids plus the executing doctor's
        // department, id and organ), but sent through the Rx ConsultationApi instead of
        // ConsultResultSubmitAction.
        final MeetClinicResult newResult = new MeetClinicResult();
        newResult.setMeetClinicResultId(meetClinicResult.getMeetClinicResultId());
        newResult.setMeetClinicId(detailResponse.meetClinic.getMeetClinicId());
        newResult.setExeDepart(
                AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartment());
        newResult.setExeDoctor(doctor.getDoctorId());
        newResult.setExeOrgan(doctor.getOrgan());


        LoadingDialog.show(getActivity());
        // The stream is bound to DESTROY, so a response that arrives after the fragment is
        // destroyed is dropped.
        HttpClient.getInstance().create(ConsultationApi.class).startConsultation(newResult).compose(RxTransformers.bindLifecycle(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean haveRelateMeet) {
                        // The Boolean result is not read. Every successful response is handled the
                        // same way: the host's result is stamped with this doctor and status 1,
                        // and the host is redrawn.
                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new InformRefreshEvent());
                        ToastHolder.ToastUtil.show(getText(R.string.ngr_consult_consultation_success_to_join), Config.shortDelay);
                        ((ConsultationDetailActivity) mActivity).meetClinicResult.setExeDepart(
                                AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartment());
                        ((ConsultationDetailActivity) mActivity).meetClinicResult.setExeDoctor(doctor.getDoctorId());
                        ((ConsultationDetailActivity) mActivity).meetClinicResult.setExeOrgan(doctor.getOrgan());
                        ((ConsultationDetailActivity) mActivity).meetClinicResult.setExeStatus(1);
                        ((ConsultationDetailActivity) mActivity).refreshViews();
                    }


                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable responeThrowable = (ExceptionHandle.ResponeThrowable) e;
                            // A 609 error opens a blocking dialog with the server's message, and
                            // its OK closes the host. The return stops the generic toast below
                            // from also showing.
                            if (responeThrowable.code == 609) {
                                CustomDialog.AlertDialogBuilder b = new CustomDialog.AlertDialogBuilder(mActivity);
                                b.setMessage(responeThrowable.getMessage());

                                b.setCancelable(false).setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mActivity.finish();
                                    }
                                }).create().show();
                                return;
                            }
                        }
                        // Any other error, or an error that is not a response error, shows the
                        // generic operation-failed toast.
                        ToastHolder.ToastUtil.show(getText(R.string.ngr_consult_consultation_operation_failed), Config.shortDelay);
                    }
                });

    }

}
