/*
 * Runs a doctor-side group chat screen tied to a consultation: it hosts a ChatFragment, reads the
 * group id and starting consultation id from the launching intent, and keeps a current
 * consultation id that later requests and outgoing messages carry. On create it seeds the group
 * name and consultation id from the conversation's last message, then loads the group name, member
 * count and consultation detail from the server. The detail load calls agreeConsult, whose success
 * reloads the group-enabled state that decides whether a blocking mask or the top hint bar is
 * shown. Outgoing messages get business attributes in onSetMessageAttributes and are reported to
 * the server: text ones there, voice ones when their bus event arrives. Taps and menu items route
 * through ARouter to appointment, transfer, prescription, examination, article and video-meeting
 * flows. Doctor choices come back through subscribed listeners and are dispatched by the
 * actionType field.
 */
package com.syteza.ngaridoctor.consultation.groupchat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.popup.ActionPopupWindow;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.action.AgreeConsultAction;
import com.syteza.ngaridoctor.action.GroupEnableAction;
import com.syteza.ngaridoctor.events.listener.AppointSourceListener;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.http.response.MeetingIsValid;
import com.syteza.ngaridoctor.consultation.talk.InviteDoctorForTalkActivity;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.NewInquieMessageEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.request.FindDoctorByUrtId;
import com.syteza.ngaridoctor.http.request.GetConsultDetailById;
import com.syteza.ngaridoctor.http.request.GetGroupChatMemebersRequest;
import com.syteza.ngaridoctor.http.request.GetGroupNameRequest;
import com.syteza.ngaridoctor.http.request.ReceiveMessageFromDoctor;
import com.syteza.ngaridoctor.http.response.GetConsultDetailByIdResponse;
import com.syteza.ngaridoctor.http.response.GroupMembersListResponse;
import com.syteza.ngaridoctor.http.response.VideoCallMeetingAinemoResponse;
import com.syteza.ngaridoctor.http.response_legency.GroupEnableResponse;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.moduleservice.AddRecipeService;
import com.syteza.ngaridoctor.publicmodule.ChatGuideHelper;
import com.syteza.ngaridoctor.publicmodule.ExamNavPopWindow;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseCallback;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.syteza.ngaridoctor.utils.PermissionHelper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.controller.MessageStore;
import com.hyphenate.easeui.message.ConversationListManager;
import com.hyphenate.easeui.model.MessageExamination;
import com.hyphenate.easeui.ui.ChatFragment;
import com.hyphenate.easeui.ui.PhrasebookActivity;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.module.BusData;
import com.normeno.nemo.module.CommonDataBean;
import com.normeno.nemo.module.EndPoint;
import com.normeno.nemo.module.Session;
import com.normeno.nemo.module.VideoBusinessType;
import com.normeno.videochat.NemoVideoActivity;
import com.normeno.videochat.VideoChatManager;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yanzhenjie.permission.AndPermission;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.base.VoiceBean;
import eh.entity.cdr.Detail;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Serves as the ChatFragment's helper, inspect listener and phrasebook listener. The fragment
 * calls back here for avatar and bubble clicks, extend-menu items, message attributes and the
 * inspect and phrasebook entries.
 */
public class ChatActivityForGroupChat extends SysFragmentActivity implements ChatFragment.ChatFragmentHelper, ChatFragment.InspectListener, ChatFragment.PhrasebookListener {

    /**
     * Group id of this chat, taken from the "userId" extra in initRootFragment. It serves as the
     * conversation key, the id in group requests and the business id of video meetings.
     */
    String sessionId;
    /**
     * Filled by loadConsultDetail and null until its first successful response. Several flows
     * return early, or skip attributes, while it is still null.
     */
    GetConsultDetailByIdResponse consultDetail;
    /**
     * Holds the last message passed to onSetMessageAttributes.
     */
    EMMessage pendingMessage;
    int meetClinicId;
    private ViewGroup popInquireView;
    /**
     * Consultation id attached to outgoing messages and server requests. It starts from
     * initialInquireId or the last message's busId, and can move forward to the detail's
     * newestConsultId.
     */
    private int currentInquireId;
    private ChatFragment chatFragment;
    /**
     * True when the logged-in doctor id equals the consult's executing doctor id. Set in
     * loadConsultDetail.
     */
    private boolean isExeDoctor;
    private ActionbarFrameLayout.Action groupMembersAction;
    /**
     * Starts empty rather than null, so updateMemberCount and the emptiness checks can read it
     * before the server name arrives.
     */
    private String groupName = "";
    /**
     * Starts true, so the hint bar stays hidden until loadGroupEnableState reports the group as
     * enabled.
     */
    private boolean maskShown = true;
    private View maskView;

    private String appId;

    /**
     * Consultation id from the "inquireId" extra. currentInquireId falls back to it, and
     * loadGroupEnableState only forces a normal load while the two ids match or the current one is
     * zero.
     */
    private int initialInquireId;

    /**
     * Request code shared by goToPhrasebook and onActivityResult.
     */
    private static final int REQUEST_CODE_PHRASEBOOK = 4;
    /**
     * Points at the most recently created screen once the login check has passed, and is cleared
     * in onDestroy.
     */
    public static ChatActivityForGroupChat instance;

    /**
     * Opens the group chat for a group id and a starting consultation id; an empty group id opens
     * nothing. initRootFragment reads these extras back. The value "8" is also the business type
     * written onto messages and requests.
     */
    public static void start(Context context, String groupId, int inquireId) {
        LogUtils.e("环信 ================" + groupId);
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        Intent intent = new Intent(context, ChatActivityForGroupChat.class);
        intent.putExtra("userId", groupId);
        intent.putExtra("chatType", 2);
        intent.putExtra("bussType", "8");
        intent.putExtra("inquireId", inquireId);
        context.startActivity(intent);

    }

    /**
     * Tells onDoctorSelected which flow a picked doctor belongs to: 0 sends the doctor to
     * appointment-source selection and 1 to transfer date selection. It is set just before the
     * doctor picker opens.
     */
    private int actionType;

    /**
     * Handles the hint bar buttons and the video resume bar. Appointment, examination,
     * prescription and transfer first need a loaded consultDetail and a patient with a
     * certificate. Otherwise they stop, after any dialog shown by checkPatientIdCard.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.id.iv_close) {
            popInquireView.setVisibility(View.GONE);
            // Stores a flag per consultation, keyed by the pop key plus currentInquireId.
            // updatePopVisibility then keeps the bar hidden for this consultation while other
            // consultations still show it.
            PrefsWriter.put(PrefKeys.PREFS_NAME, PrefKeys.KEY_SHOW_INQUIRE_POP + currentInquireId, Boolean.valueOf(false));
        } else if (id == AppResources.id.tv_chat_appoint) {
            if (consultDetail == null || !checkPatientIdCard(consultDetail.patient, getActivity(), "预约")) {
                return;
            }
            // The picker result arrives later in onDoctorSelected, which reads this value to take
            // the appointment path.
            actionType = 0;
            //选择医生
            ARouter.getInstance()
                    .build("/select/main")
                    .withSerializable("KEY_DATA_INTEGER", Integer.valueOf(4))
                    .navigation(getActivity());
        } else if (id == AppResources.id.tv_chat_examination) {
//            检查
            if (consultDetail == null || !checkPatientIdCard(consultDetail.patient, getActivity(), "检查")) {
                return;
            }
            ARouter.getInstance()
                    .build("/examine/hospitallist")
                    .withSerializable("patient", consultDetail.patient)
                    .withSerializable("checkRequest", (Serializable) null)
                    .navigation(this);
        } else if (id == AppResources.id.tv_recipe) {
//            开处方
            if (consultDetail == null || !checkPatientIdCard(consultDetail.patient, getActivity(), "开处方")) {
                return;
            }
            // The prescription service is looked up through ARouter. When no service is found, the
            // tap does nothing.
            AddRecipeService addRecipeService = ARouter.getInstance().navigation(AddRecipeService.class);
            if (addRecipeService != null)
                addRecipeService.startActivity(getActivity(), consultDetail.patient, false, false);
        } else if (id == AppResources.id.tv_chat_transfert) {
            if (consultDetail == null || !checkPatientIdCard(consultDetail.patient, getActivity(), "转诊")) {
                return;
            }
            // Selecting transfer makes the picked doctor go to transfer date selection in
            // onDoctorSelected.
            actionType = 1;
            ARouter.getInstance().build("/select/main").withSerializable("KEY_DATA_INTEGER", Integer.valueOf(1)).navigation(getActivity());
        } else if (id == AppResources.id.rl_resume_video) {
            // Brings an ongoing video call back to the front. The resume bar carrying this id is
            // only made visible by updateTalkVideoState.
            NemoVideoActivity.resume();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gained or lost, so ChatGuideHelper is asked each time
        // whether to show its guide.
        ChatGuideHelper.showChatGuide(this);
    }

    /**
     * Receives the appointment source chosen after onDoctorSelected. It passes this class name so
     * the submit screen can clear back to this chat.
     */
    public void submitAppoint(AppointSourceEvent event) {
        ARouter.getInstance().build("/appoint/appointsubmit")
                .withString("clearTopAcitivity", ChatActivityForGroupChat.class.getName())
                .withSerializable("KEY_DATA_SERIALIZABLE", event)
                .navigation(getActivity());
    }

    /**
     * Opens the consultation detail with its action buttons hidden. Bubble clicks on detail
     * messages use it.
     */
    private void openConsultDetail(int inquireId) {
        ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(inquireId)).withSerializable("needButtonHide", Boolean.valueOf(true)).navigation(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login, setup stops here: the instance field, views, bus registrations and
        // requests below are never set up.
        if (!AppSession.getInstance().checkLogin(this))
            return;
        // sessionId and initialInquireId are filled by initRootFragment, and the lines below read
        // them, so that method must have run by this point.
        setContentViewWithHintActionBar(AppResources.layout.ngr_consult_activity_group_chat);
        meetClinicId = getIntent().getIntExtra("mMeetClinicId", 0);
        instance = this;
        //从环信会话的最后一条消息的attributes中读取groupName和busId
        EMMessage message = ConversationListManager.getInstance(AppBootstrap.getInstance().getAppContext()).getConversation(sessionId).getLastMessage();
        currentInquireId = initialInquireId;
        if (message != null) {
            groupName = message.getStringAttribute("groupName", "");
            try {
                // A non-numeric busId is swallowed and leaves initialInquireId in place. A busId
                // of "0" is replaced by the check below.
                currentInquireId = Integer.valueOf(message.getStringAttribute("busId", "0"));
            } catch (Exception e) {
            }
        }
        // The request is asynchronous, so the title and member count are set later and may replace
        // the name read from the message.
        loadGroupName();//从服务器端获取组名,并刷新界面
        // Example: a last message with busId "0" gives 0 here, so the id from the intent is used
        // instead.
        if (currentInquireId == 0) {
            currentInquireId = initialInquireId;
        }
        LogUtils.e("sessionId :" + sessionId);
        // Needs currentInquireId to be settled above. It returns at once when the id is still
        // zero.
        loadConsultDetail();
        // The hint bar is inflated into the hint view and placed just under the action bar, using
        // the bar height as its top margin. It starts hidden, and only updatePopVisibility shows
        // it.
        popInquireView = (ViewGroup) getLayoutInflater().inflate(AppResources.layout.ngr_consult_view_pop_inquire_chat, mHintView, false);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) popInquireView.getLayoutParams();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.topMargin = mHintView.getActionBarHeight();
        popInquireView.setLayoutParams(layoutParams);
        mHintView.addView(popInquireView);
        popInquireView.setVisibility(View.GONE);

        // The mask sits at the bottom of the hint view and starts hidden. loadGroupEnableState and
        // loadConsultDetail show it.
        maskView = LayoutInflater.from(this).inflate(AppResources.layout.ngr_consult_layout_inquire_maskview, mHintView, false);
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        layoutParams1.gravity = Gravity.BOTTOM;
        maskView.setLayoutParams(layoutParams1);
        mHintView.addView(maskView);
        maskView.setVisibility(View.GONE);
        // Enables the onEventMainThread handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        mHintView.getActionBar().addAction(buildGroupMembersAction());
        //订阅医生选中事件
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                ChatActivityForGroupChat.this.onDoctorSelected(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

        AppEventBus.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceSelected(AppointSourceEvent appointEvent) {
                submitAppoint(appointEvent);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

        // Routes taps on these hint bar views to onClick.
        setClickableItems(new int[]{AppResources.id.tv_chat_appoint, AppResources.id.tv_chat_examination, AppResources.id.tv_chat_transfert, AppResources.id.iv_close, AppResources.id.tv_recipe});

    }

    /**
     * 医生列表界面选中后回调
     *
     * @param doctor
     */
    private void onDoctorSelected(Doctor doctor) {
        // Reads the actionType set before the picker opened. Values other than 0 and 1 drop the
        // chosen doctor.
        if (actionType == 0) {
            ARouter.getInstance()
                    .build("/select/appointsource")
                    .withSerializable("KEY_DATA_SERIALIZABLE", doctor)
                    .withSerializable("KEY_DATA_INTEGER", Integer.valueOf(4))
                    .navigation(getActivity());
        } else if (actionType == 1) {
            // Passes this class name so the transfer flow can clear back to this chat.
            ARouter.getInstance().build("/transfer/choosetransferdate").withString("clearTopClassName", ChatActivityForGroupChat.class.getName()).withSerializable("doctor", doctor).navigation(this);
        }
    }

    /**
     * Fetches the group name, and only when that succeeds fetches the member list to put the count
     * in the title. Failures of either request are ignored, and the title stays as it was.
     */
    private void loadGroupName() {
        GetGroupNameRequest getGroupNameRequest = new GetGroupNameRequest();
        getGroupNameRequest.groupId = sessionId;
        RequestHelper.request(getGroupNameRequest, new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String result) {
                // A null result keeps the earlier name, so groupName never becomes null here.
                groupName = result != null ? result : groupName;

                GetGroupChatMemebersRequest getGroupChatMemebersRequest = new GetGroupChatMemebersRequest();
                getGroupChatMemebersRequest.groupId = sessionId;
                // Sets the date pattern on the shared mapper before the member list response is
                // parsed.
                Config.jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                RequestHelper.request(getGroupChatMemebersRequest, new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(Serializable serializable) {
                        GroupMembersListResponse result = (GroupMembersListResponse) serializable;
                        // A null or empty list shows a count of 0.
                        if (CollectionUtils.isNotEmpty(result)) {
                            updateMemberCount(result.size());
                        } else {
                            updateMemberCount(0);
                        }
                    }
                }, new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int errorcode, String msg) {

                    }
                });

                // Writes the server name onto the conversation's last message, so onCreate can
                // read it on the next visit before this request returns.
                if (!TextUtils.isEmpty(groupName)) {
                    EMMessage message = ConversationListManager.getInstance(AppBootstrap.getInstance().getAppContext()).getConversation(sessionId).getLastMessage();
                    if (message != null) {
                        setAttributeIfNotNull(message, "groupName", groupName);
                    }
                }

            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorcode, String msg) {

            }
        });
    }


    /**
     * The bar shows only when the per-consultation flag, which defaults to true, is still set and
     * the mask is hidden. Closing the bar through iv_close clears the flag.
     */
    private void updatePopVisibility() {
        if (PrefsWriter.getBoolean(PrefKeys.PREFS_NAME, PrefKeys.KEY_SHOW_INQUIRE_POP + currentInquireId, true)) {
            if (maskShown) {
                popInquireView.setVisibility(View.GONE);
            } else {
                popInquireView.setVisibility(View.VISIBLE);
            }
        } else {
            popInquireView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both run on every resume, so coming back from other screens refreshes the mask and the
        // video resume bar.
        loadGroupEnableState();
        updateTalkVideoState();
    }

    /**
     * Creates the group-members action once and returns that same instance afterwards, so every
     * add and remove works on one object.
     */
    private ActionbarFrameLayout.Action buildGroupMembersAction() {
        if (groupMembersAction == null) {
            groupMembersAction = new ActionbarFrameLayout.Action(AppResources.drawable.ngr_consult_icon_groupchat) {
                @Override
                public void performAction(View targetView) {
                    GroupChatMembersActivity.start(ChatActivityForGroupChat.this, sessionId, groupName);
                }
            };
        }
        return groupMembersAction;
    }

    /**
     * Asks the server whether the group is enabled for currentInquireId. Failures are ignored and
     * leave the mask as it was.
     */
    private void loadGroupEnableState() {
        GroupEnableAction groupEnableAction = new GroupEnableAction(this, currentInquireId);
        groupEnableAction.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String msg) {

            }
        });
        groupEnableAction.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                ObjectMapper mapper = Config.jsonMapper;
                String res = responseInfo.result;
                // Only responses whose raw text contains a code of 200 are parsed; all others are
                // ignored.
                if (res.indexOf("\"code\":200") != -1) {
                    try {
                        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                        GroupEnableResponse groupEnableResponse = mapper.readValue(responseInfo.result, GroupEnableResponse.class);
                        // A body of "false" means disabled: the mask shows and every action bar
                        // action is removed. Any other body, empty included, enables the chat.
                        if (!TextUtils.isEmpty(groupEnableResponse.getBody()) && groupEnableResponse.getBody().equals("false")) {
                            maskShown = true;
                            maskView.setVisibility(View.VISIBLE);
                            if (mHintView.getActionBar().getActionCount() > 0)
                                mHintView.getActionBar().removeAllActions();
                        } else {
                            // Adds the members action back only when the bar is empty, so it is
                            // not added twice after a disable removed it.
                            if (mHintView.getActionBar().getActionCount() <= 0)
                                mHintView.getActionBar().addAction(buildGroupMembersAction());
                            maskShown = false;
                            maskView.setVisibility(View.GONE);
                            // Example: a chat started with id 12 and still on 12, or on 0, forces
                            // the fragment to load normally. After moving to a newer id, such as
                            // 15, it does not.
                            if (currentInquireId == initialInquireId || currentInquireId == 0) {
                                chatFragment.forceLoadNormal();
                            }
                        }
                        // Runs after maskShown is updated, because the bar's visibility depends on
                        // it.
                        updatePopVisibility();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        groupEnableAction.execute();
    }

    private void loadConsultDetail() {
        // Zero means no consultation is known, so no request is made.
        if (currentInquireId == 0)
            return;
        GetConsultDetailById request = new GetConsultDetailById();
        request.inquireId = currentInquireId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                GetConsultDetailByIdResponse response = (GetConsultDetailByIdResponse) serializable;
                if (response == null)
                    return;
                consultDetail = response;

                // Moves to the newest consultation when the server reports one, so later messages
                // and requests use it.
                if (consultDetail.newestConsultId > 0) {
                    currentInquireId = consultDetail.newestConsultId;
                }


                // Compares the two ids as strings; appending an empty string turns the executing
                // doctor id into text.
                isExeDoctor = AppSession.doctorId.equals(consultDetail.consult.getExeDoctor() + "");

                // A requestMpiUrt of zero shows the mask at once, before the enable state is
                // known.
                if (response.consult.requestMpiUrt == 0) {
                    maskView.setVisibility(View.VISIBLE);
                }

                appId = consultDetail.consult.appId;
                mHintView.getActionBar().addAction(buildGroupMembersAction());
                // Called only here because it reads consultDetail.consult. Its success then
                // reloads the enable state.
                agreeConsult();
            }

        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorcode, String msg) {

            }
        });
    }


    @Override
    public Fragment initRootFragment() {
        chatFragment = new ChatFragment();
        sessionId = getIntent().getExtras().getString("userId");
        initialInquireId = getIntent().getIntExtra("inquireId", 0);
        Bundle bundle = getIntent().getExtras();
        // Detail cached by MessageStore for the starting consultation. When none is cached, no
        // msg_detail argument is passed.
        Detail inquireDetail = MessageStore.getInquireDetail(initialInquireId);
        // When a detail has already been loaded, the cached entry's timestamp is set from the
        // session start time and stored back.
        if (consultDetail != null) {//刷新详情页面
            inquireDetail.timestamp = DateUtils.toMillis(consultDetail.consult.getSessionStartTime());
            MessageStore.putInquire(inquireDetail);
        }
        if (inquireDetail != null) {
            bundle.putSerializable("msg_detail", inquireDetail);
        }
        bundle.putString("bussType", "8");
        LogUtils.e("---" + bundle.getString("bussType"));
        bundle.putString("userId", sessionId);
        chatFragment.setArguments(bundle);
        // Registers this screen for all three callback sets the fragment uses.
        chatFragment.setChatFragmentListener(this);
        chatFragment.setPhrasebookListener(this);
        chatFragment.setInspectListener(this);
        return chatFragment;
    }

    /**
     * Only events for this group apply. Both ids and the intent extra move to the new
     * consultation, so the enable check treats it as the starting one and a later initRootFragment
     * reads it.
     */
    public void onEventMainThread(NewInquieMessageEvent event) {
        if (event.toChatuserName.equals(sessionId)) {
            currentInquireId = event.mDetail.getId();
            initialInquireId = currentInquireId;
            getIntent().putExtra("inquireId", currentInquireId);
            loadConsultDetail();
        }
    }

    /**
     * 收到语音消息事件时回传给服务器
     *
     * @param emMessage
     */
    public void onEventMainThread(EMMessage emMessage) {
        LogUtils.e(emMessage.toString());
        // Only voice messages are reported here; text messages are reported from
        // onSetMessageAttributes once the consultation detail has loaded.
        if (emMessage.getType() == EMMessage.Type.VOICE) {
            sendMessageToServer(emMessage);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears instance and the event bus registration. The AppEventBus subscriptions end
        // through their DESTROY binding.
        instance = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * 发送消息通知
     *
     * @param message
     */
    public void sendMessageToServer(final EMMessage message) {
        // Turns the message into a type code and a payload. Example: plain text gives type 1 with
        // its text, and an image text gives type 2 with its text. A voice message gives type 3
        // with JSON holding its secret, length and remote URL. Any other message type sends a null
        // msg with type 1.
        String msg = null;
        int msgType = 1;
        if (message.getType() == EMMessage.Type.TXT) {
            EMTextMessageBody textMessageBody = (EMTextMessageBody) message.getBody();
            if (MessageTxtImageUtils.isImage(textMessageBody)) {
                msg = textMessageBody.getMessage();
                msgType = 2;
            } else msg = textMessageBody.getMessage();
        } else if (message.getType() == EMMessage.Type.VOICE) {
            VoiceBean voiceBean = new VoiceBean();
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            Log.e("---voiceMessageBody", "" + voiceMessageBody.toString());
            voiceBean.shareSecret = voiceMessageBody.getSecret();
            voiceBean.voiceSeconds = voiceMessageBody.getLength();
            voiceBean.fileUrl = voiceMessageBody.getRemoteUrl();

            String s = new Gson().toJson(voiceBean);
            Log.e("--------", "---" + s);
            msg = s;
            msgType = 3;
        }
        //     回传消息
        ReceiveMessageFromDoctor postRequest = new ReceiveMessageFromDoctor();
        // The uuid was set in onSetMessageAttributes; when it is missing, an empty string is sent.
        postRequest.uuid = message.getStringAttribute("uuid", "");
        // Uses the current consultation id at send time, so a message sent after the id moves
        // forward is filed under the newer consultation.
        postRequest.inquireId = currentInquireId;
        postRequest.bussType = "8";
        postRequest.msg = msg;
        postRequest.msgType = msgType;
        RequestHelper.request(postRequest, new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String result) {
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorcode, String msg) {
                // A failed report marks the chat message itself as failed; success changes
                // nothing.
                message.setStatus(EMMessage.Status.FAIL);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents flagged for clear-top are dropped here without further handling.
        if (intent.getBooleanExtra("ngr_flag_clear_top", false)) {
            return;
        }
        String newGroupId = intent.getStringExtra("userId");
        // The same group gets normal handling. A different group, or a missing "userId", closes
        // this screen and starts a new one with the intent, because every field here belongs to
        // one group.
        if (sessionId.equals(newGroupId))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // Back handling is left entirely to the fragment.
        chatFragment.onBackPressed();
    }

    @Override
    public void hideTopview() {

    }

    @Override
    public void onEnterToChatDetails() {

    }

    @Override
    public void onAvatarClick(String username) {
        // Usernames containing "patient" are checked first, so a name holding both words opens the
        // patient profile. That only happens once consultDetail has loaded.
        if (username.contains("patient")) {
            if (consultDetail != null) {
                PatientAvatarLoader.startPatientInfo(this, consultDetail.patient.getMpiId(), false);
            }
        } else if (username.contains("doctor")) {
            // Takes the text after "doctor_" as an integer id: "doctor_123" gives 123.
            String id = username.substring(username.indexOf("doctor_") + 7);
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(Integer.parseInt(id));
            FindDoctorByUrtId findDoctorByUrtIds = new FindDoctorByUrtId();
            findDoctorByUrtIds.urtId = Integer.parseInt(id);
            // The doctor who is found opens the introduction screen; failures do nothing.
            RequestHelper.request(findDoctorByUrtIds, new RequestHelper.ObjectSuccessCallback() {
                @Override
                public void onSuccess(Serializable serializable) {
                    openDoctorDetail((Doctor) serializable);
                }

                public void openDoctorDetail(Doctor doctor) {
                    ARouter.getInstance().build("/user/doctorintroduce2").withSerializable("doctor", doctor).navigation();
                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int errorcode, String msg) {
                }
            });
        }
    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {


        // An article bubble opens the article screen. Control then falls through to the checks
        // below, which decide the return value.
        if (MessageTxtImageUtils.isArticle(message)) {
            String str = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
            try {
                String url = JsonParse.getInstance().jsonMapper().readTree(str).path("url").asText();
                String infoId = JsonParse.getInstance().jsonMapper().readTree(str).path("infoId").asText();
                // Uses url when it is not empty, otherwise infoId. The ArticleEntry handler writes
                // the article id into both. A parse error is printed and nothing opens.
                int articleId = StringUtils.isEmpty(url) ? Integer.valueOf(infoId) : Integer.valueOf(url);

                ARouter.getInstance()
                        .build("/article/articleDetaile")
                        .withInt("articleId", articleId)
                        .withSerializable("bottomType", BottomType.None)
                        .navigation(this);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Detail bubbles open the consultation detail for the busId attribute. A non-numeric busId
        // opens nothing, but the click is still reported as handled.
        if (MessageTxtImageUtils.isDetailMessage(message) || MessageTxtImageUtils.isConsultatonDetailMessage(message)) {
            int detailId = 0;
            try {
                detailId = Integer.valueOf(message.getStringAttribute("busId", "0"));
                openConsultDetail(detailId);
            } catch (NumberFormatException e) {
            }
            return true;
        } else if (MessageTxtImageUtils.isExamination(message)) {
            int docid;
            MessageExamination messageExamination;
            try {
                final String str = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
                messageExamination = JsonParse.getInstance().getObjectFromJson(str, MessageExamination.class);
                docid = messageExamination.labReportId;
                // Report types "1", "2" and "3" each open a different report screen with
                // labReportId. Any other type opens nothing, yet the click is still reported as
                // handled.
                switch (messageExamination.rePortType) {
                    case "1":
                        ARouter.getInstance().build("/emr/inspection").withInt("docId", docid).navigation();
                        break;
                    //根据检查单类型，打开不同的查看单子界面
                    case "2":
                        ARouter.getInstance().build("/emr/examereportdetail").withInt("docId", docid).navigation();
                        break;
                    case "3":
                        ARouter.getInstance().build("/emr/medicalexamination").withInt("docId", docid).navigation();
                        break;
                    default:
                        break;
                }
            } catch (NumberFormatException e) {
                //若此处数字过大可捕获到此异常
            }
            return true;
        } else {
            // Returning false tells the fragment that this click was not handled here.
            return false;
        }

    }

    @Override
    public void onAvatarLongClick(String username) {

    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {

    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {

        // Item 4 opens the doctor picker for an appointment, with actionType 0 so that
        // onDoctorSelected sends the doctor on to source selection. This path makes no certificate
        // check.
        if (itemId == 4) {
            actionType = 0;
            //选择医生
            ARouter.getInstance()
                    .build("/select/main")
                    .withSerializable("KEY_DATA_INTEGER", Integer.valueOf(4))
                    .navigation(getActivity());
            return true;
        } else if (itemId == 5) {
//            开处方
            AddRecipeService addRecipeService = ARouter.getInstance().navigation(AddRecipeService.class);
            if (addRecipeService != null)
                addRecipeService.startActivity(getActivity(), consultDetail.patient, false, false);
            return true;
        } else if (itemId == 11) {
            // actionType is set to 1 before the popup opens, but only the first choice goes to the
            // doctor picker. The second choice opens a transfer application with type 2.
            actionType = 1;

            ActionPopupWindow popupWindow = new ActionPopupWindow(getActivity(), 2);
            popupWindow.setFirstListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    popupWindow.dismiss();
                    ARouter.getInstance().build("/select/main").withSerializable("KEY_DATA_INTEGER", Integer.valueOf(1)).navigation(ChatActivityForGroupChat.this.getActivity());
                }
            });
            popupWindow.setSecondListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    popupWindow.dismiss();
                    ARouter.getInstance().build("/transfer/transferapplication").withInt("transferType", 2).navigation(ChatActivityForGroupChat.this.getActivity());
                }
            });
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // The popup is anchored at the bottom centre of the fragment container, and the extend
            // menu is closed behind it.
            popupWindow.showAtLocation((View) getActivity().findViewById(AppResources.id.fragment_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            chatFragment.getInputMenu().hideExtendMenuContainer();
            return true;
        } else if (itemId == 13) {
            // Both choices open the consult request screen, with requestType 1 or 2.
            ActionPopupWindow popupWindow = new ActionPopupWindow(getActivity(), 1);
            popupWindow.setFirstListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    popupWindow.dismiss();
                    ARouter.getInstance().build("/consult/request").withInt("requestType", 1).navigation(ChatActivityForGroupChat.this.getActivity());
                }
            });
            popupWindow.setSecondListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    popupWindow.dismiss();
                    ARouter.getInstance().build("/consult/request").withInt("requestType", 2).navigation(ChatActivityForGroupChat.this.getActivity());
                }
            });
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation((View) getActivity().findViewById(AppResources.id.fragment_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            chatFragment.getInputMenu().hideExtendMenuContainer();
            return true;
        } else if (itemId == 9) {
            // The logged-in doctor's profession code is passed to the article picker, along with
            // the bottom type for sending in chat.
            String subatleName = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().profession;
            ARouter.getInstance().build("/article/selectarticle").withSerializable("professionCode", subatleName).withSerializable("bottomeType", BottomType.SendInChat).navigation(this);
            return true;
        } else if (itemId == 14) {
            //先向服务端检查讨论会议是否存在：不存在则邀请医生；
            //存在时若正在该类视频中则回到视频界面，否则提示加入
            LoadingDialog.show(this);
            // The loading dialog is dismissed in both callbacks, and the request is tied to the
            // screen's DESTROY event.
            HttpClient.getInstance().create(ConsultationApi.class).checkDiscussionMeetingValid(sessionId).
                    compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).
                    subscribe(new ResponseCallback<MeetingIsValid>() {
                        @Override
                        public void onSuccess(final MeetingIsValid valid) {
                            LoadingDialog.dismiss();
                            // A null result means no discussion meeting exists, so the invite
                            // screen opens. When video permissions are missing they are requested
                            // first, and that callback opens the screen without looking at its
                            // result.
                            if (valid == null) {

                                if (!AndPermission.hasPermission(ChatActivityForGroupChat.this.getActivity(), PermissionHelper.VIDEO_PERMISSIONS)) {
                                    PermissionHelper.request(PermissionHelper.VIDEO_PERMISSIONS)
                                            .with(ChatActivityForGroupChat.this.getActivity())
                                            .callback(new PermissionHelper.Callback() {
                                                @Override
                                                public void call(Boolean aBoolean) {
                                                    InviteDoctorForTalkActivity.start(ChatActivityForGroupChat.this.getActivity(), sessionId);
                                                }
                                            })
                                            .start();
                                } else {
                                    InviteDoctorForTalkActivity.start(ChatActivityForGroupChat.this.getActivity(), sessionId);
                                }

                            } else if (VideoChatManager.getInstance().session.isCalling() && VideoChatManager.getInstance().session.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK) {
                                NemoVideoActivity.resume();
                            } else {
                                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ChatActivityForGroupChat.this.getActivity());
                                builder.setMessage(getString(AppResources.string.ngr_consult_join_video_title_hint));
                                builder.setPositiveButton(getString(AppResources.string.ngr_consult_join),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                                // Joins only when permission is already held, or is
                                                // granted in the callback.
                                                if (!AndPermission.hasPermission(ChatActivityForGroupChat.this.getActivity(), PermissionHelper.VIDEO_PERMISSIONS)) {
                                                    PermissionHelper.request(PermissionHelper.VIDEO_PERMISSIONS)
                                                            .with(ChatActivityForGroupChat.this.getActivity())
                                                            .callback(new PermissionHelper.Callback() {
                                                                @Override
                                                                public void call(Boolean aBoolean) {
                                                                    if (Boolean.TRUE.equals(aBoolean)) {
                                                                        startVideoChat(valid.meetingNumber, valid.password);
                                                                    }
                                                                }
                                                            })
                                                            .start();
                                                } else {
                                                    startVideoChat(valid.meetingNumber, valid.password);
                                                }


                                            }
                                        });
                                builder.setNegativeButton(Html.fromHtml("<font color='#7C7C7C'>取消</font>"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            LoadingDialog.dismiss();
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * Returns true when the patient has a non-empty certificate. Otherwise it shows a confirm
     * dialog whose text is the string resource with the action label inserted, and returns false.
     */
    public static boolean checkPatientIdCard(Patient patient, Activity activity, String action) {
        if (StringUtils.isEmpty(patient.certificate)) {
            String msg = String.format(activity.getResources().getString(AppResources.string.ngr_consult_hint_dialog_patient_noidcard_chat), action);
            CustomDialog.showConfirm(activity, msg, null);
            return false;
        }
        return true;
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    @Override
    public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
        // Lists, in this order, the extend-menu entries offered in this chat.
        ArrayList<ChatFragment.ExtendItem> items = new ArrayList<>();
        items.add(ChatFragment.ExtendItem.TakePic);
        items.add(ChatFragment.ExtendItem.Picture);
        items.add(ChatFragment.ExtendItem.Phrasebook);
        items.add(ChatFragment.ExtendItem.Appoint);
        items.add(ChatFragment.ExtendItem.Transfer);
        items.add(ChatFragment.ExtendItem.Consult);
        items.add(ChatFragment.ExtendItem.ARTICLE);
        items.add(ChatFragment.ExtendItem.VideoChat);
        return items;
    }

    @Override
    public void onSetMessageAttributes(EMMessage emMessage) {
        pendingMessage = emMessage;
        Doctor doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        setAttributeIfNotNull(emMessage, "busId", currentInquireId + "");
        setAttributeIfNotNull(emMessage, "busType", "8");
        setAttributeIfNotNull(emMessage, "avatar", doctor.getPhoto() == null ? "" : doctor.getPhoto() + "");
        setAttributeIfNotNull(emMessage, "gender", doctor.getGender());
        setAttributeIfNotNull(emMessage, "name", doctor.getName());
        // A fresh uuid per message; sendMessageToServer reads it back so the report carries the
        // same id as the message.
        setAttributeIfNotNull(emMessage, "uuid", UUID.randomUUID().toString());
        Log.e("---message uuid:", emMessage.getStringAttribute("uuid", ""));

        // The voice length is also copied into an attribute, as text.
        if (emMessage.getType() == EMMessage.Type.VOICE) {
            setAttributeIfNotNull(emMessage, "voiceSeconds", ((EMVoiceMessageBody) emMessage.getBody()).getLength() + "");
        }
        if (!TextUtils.isEmpty(groupName)) {
            setAttributeIfNotNull(emMessage, "groupName", groupName);
        }
        try {
            // Builds a one-field JSON object holding the notifier's ticker text as the push title
            // and stores it as em_apns_ext. A write error is only printed, and the message goes
            // out without it.
            StringWriter sw = new StringWriter();
            JsonGenerator generator =
                    JsonParse.getInstance().getJsonFactory().createGenerator(sw);
            generator.writeStartObject();
            String desc = EaseUI.getInstance().getNotifier().getTickerNotifyText(emMessage);
            generator.writeStringField("em_push_title", desc);
            generator.writeEndObject();
            generator.close();
            setAttributeIfNotNull(emMessage, "em_apns_ext", sw.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Without a loaded detail, the message keeps the attributes above and is not reported from
        // here.
        if (consultDetail == null) {
            return;
        }
        setAttributeIfNotNull(emMessage, "appId", consultDetail.consult.appId);
        setAttributeIfNotNull(emMessage, "openId", consultDetail.consult.openId);
        // Overwrites the groupName set above with the request patient's name plus a fixed suffix.
        setAttributeIfNotNull(emMessage, "groupName", consultDetail.requestPatient.getPatientName() + "的专家解读");
        if (emMessage.getType() == EMMessage.Type.TXT) {
            sendMessageToServer(emMessage);
        }
    }

    /**
     * Null values are skipped so the key stays unset; an empty string is still written.
     */
    public static void setAttributeIfNotNull(EMMessage emMessage, String key, String value) {
        if (value == null) {
            return;
        }
        emMessage.setAttribute(key, value);
    }


    @Override
    public void goToInspect() {
        // Shows the examination navigation popup and closes the extend menu behind it.
        ExamNavPopWindow.newInstance().show();
        chatFragment.getInputMenu().hideExtendMenuContainer();
    }

    @Override
    public void goToPhrasebook() {
        // The phrase comes back in onActivityResult under REQUEST_CODE_PHRASEBOOK and is put into
        // the input bar when it is not empty.
        Intent intent = new Intent(this, PhrasebookActivity.class);
        intent.putExtra("bussType", Integer.valueOf("8"));
        startActivityForResult(intent, REQUEST_CODE_PHRASEBOOK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PHRASEBOOK) {
            String text = data.getStringExtra("phrase");
            if (!StringUtils.isEmpty(text)) {
                chatFragment.getInputMenu().getPrimaryMenu().onPhraseSelected(text);
            }
        }
    }

    public void agreeConsult() {
        // Requires consultDetail, which supplies the department and organ, and a doctor id string
        // that parses as an int. Success logs an analytics event and reloads the enable state, so
        // the mask can lift once the doctor has agreed.
        AgreeConsultAction action = new AgreeConsultAction(this, currentInquireId, Integer.parseInt(AppSession.doctorId), consultDetail.consult.getConsultDepart(), consultDetail.consult.getConsultOrgan());
        action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                Analytics.onEvent(ChatActivityForGroupChat.this, "NRD_Consult_agree");
                loadGroupEnableState();
            }
        });
        action.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String msg) {

            }
        });
        action.execute();
    }

    /**
     * Empty names are ignored. The title set here is replaced once the member count arrives, with
     * the count appended.
     */
    public void onEventMainThread(ModifyGroupNameEvent event) {
        if (!StringUtils.isEmpty(event.groupName)) {
            groupName = event.groupName;
            mHintView.getActionBar().setTitle(groupName);
            GetGroupChatMemebersRequest getGroupChatMemebersRequest = new GetGroupChatMemebersRequest();
            getGroupChatMemebersRequest.groupId = sessionId;
            Config.jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
            RequestHelper.request(getGroupChatMemebersRequest, new RequestHelper.ObjectSuccessCallback() {
                @Override
                public void onSuccess(Serializable serializable) {
                    GroupMembersListResponse result = (GroupMembersListResponse) serializable;
                    if (CollectionUtils.isNotEmpty(result)) {
                        updateMemberCount(result.size());
                    } else {
                        updateMemberCount(0);
                    }
                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int errorcode, String msg) {

                }
            });
        }
    }


    /**
     * Refreshes only the member count in the title, keeping the current groupName.
     */
    public void onEventMainThread(ChangeGroupMembersEvent event) {
        GetGroupChatMemebersRequest getGroupChatMemebersRequest = new GetGroupChatMemebersRequest();
        getGroupChatMemebersRequest.groupId = sessionId;
        Config.jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        RequestHelper.request(getGroupChatMemebersRequest, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                GroupMembersListResponse result = (GroupMembersListResponse) serializable;
                if (CollectionUtils.isNotEmpty(result)) {
                    updateMemberCount(result.size());
                } else {
                    updateMemberCount(0);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorcode, String msg) {

            }
        });
    }

    /**
     * Names longer than 8 characters are cut to 7 plus an ellipsis. Example: "ABCDEFGHIJ" with 3
     * members gives "ABCDEFG...(3)", while "ABCDEFGH" gives "ABCDEFGH(3)".
     */
    private void updateMemberCount(int memberCount) {
        if (groupName.length() > 8) {
            mHintView.getActionBar().setTitle(groupName.substring(0, 7).concat("...(" + memberCount + ")"));
        } else {
            mHintView.getActionBar().setTitle(groupName.concat("(" + memberCount + ")"));
        }
    }

    public void onEventMainThread(ArticleEntry event) {
        JsonObject json = new JsonObject();
        json.addProperty("title", event.title);
        json.addProperty("url", event.id);
        json.addProperty("msgType", "93");
        json.addProperty("desc", event.describe);
        json.addProperty("imgUrl", event.thumb);
        json.addProperty("golink", event.golink);
        json.addProperty("isvideo", event.isvideo);
        json.addProperty("infoId", event.id);

        String str = json.toString();

        Uri.Builder uBuilder = new Uri.Builder();
        Uri uri = uBuilder.scheme("text").authority("article").appendQueryParameter("json", str).build();
        final String uriString = uri.toString();

        // Sending through the fragment runs the usual attribute stamping in
        // onSetMessageAttributes.
        chatFragment.sendTextMessage(uriString);
    }

    private void updateTalkVideoState() {
        // Shows the fragment's video resume bar only when a talk-type call is in progress whose
        // business id equals this group id, and the video screen's activityState is not -1. Every
        // other case hides it.
        if (VideoChatManager.getInstance().session.isCalling() && VideoChatManager.getInstance().session.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK && sessionId.equals(VideoChatManager.getInstance().session.getConnectionInfo().busId)) {
            if (NemoVideoActivity.activityState != -1) {
                //视频聊天显示小窗口
                chatFragment.getTalkVideoStateView().setVisibility(View.VISIBLE);
                chatFragment.getTalkVideoStateView().setOnClickListener(mNoDoubleClickListener);
            } else {
                chatFragment.getTalkVideoStateView().setVisibility(View.GONE);
            }
        } else {
            chatFragment.getTalkVideoStateView().setVisibility(View.GONE);
        }
    }
    private void startVideoChat(final String meetingNumber, final String password) {
        // Refuses with a toast while any call is active. Otherwise it marks the session as calling
        // before the video screen opens, so a second tap is refused, and joins the meeting once
        // the screen reports it is ready.
        if (VideoChatManager.getInstance().session.isCalling()) {
            ToastUtil.show(AppResources.string.ngr_consult_toast_videochating_retry, Toast.LENGTH_SHORT);
            return;
        }
        VideoChatManager.getInstance().session.setCalling(true);
        final CommonDataBean commonDataBean = new CommonDataBean();
        commonDataBean.type = VideoBusinessType.TALK.getType();
        // The group id serves as the business id of the meeting.
        commonDataBean.busId = String.valueOf(sessionId);
        NemoVideoActivity.start(getActivity(), new NemoVideoActivity.OnReadyListener() {

            @Override
            public void onReady() {
                VideoChatManager.getInstance().session.joinMeeting(AppSession.doctor.getName(), meetingNumber, password, commonDataBean, ConnectionInfo.BussType.TYPE_TALK);
            }
        });
    }

    /**
     * 视频邀请信息获取成功,开启视频聊天
     *
     * @param response
     */

    public void onEventMainThread(final VideoCallMeetingAinemoResponse response) {
        // Posted video meeting details are handled by joinVideoMeeting.
        joinVideoMeeting(response);
    }

    private void joinVideoMeeting(final VideoCallMeetingAinemoResponse response) {
        // A new meeting is started with every target as an endpoint and this doctor's details as
        // business data; an existing meeting is joined through startVideoChat. The calling check
        // comes after the data is built, so a busy session drops it with a toast.
        final VideoCallMeetingAinemoResponse.Detail detail = response.detail;

        final String meetingNumber = detail.meetingNumber;
        if (response.isNew) {
            final ArrayList<EndPoint> endPoints = new ArrayList<>();
            // Each target becomes an endpoint from its login id, token id and doctor id, the last
            // two turned into text.
            for (VideoCallMeetingAinemoResponse.Param param : response.targets) {
                endPoints.add(new EndPoint(param.loginId, String.valueOf(param.tokenId), String.valueOf(param.doctorId)));
            }
            final CommonDataBean commonDataBean = new CommonDataBean();
            commonDataBean.type = VideoBusinessType.TALK.getType();
            commonDataBean.busId = String.valueOf(sessionId);
            BusData busData = new BusData();
            busData.doctorName = AppSession.doctor.getName();
            busData.doctorId = AppSession.doctorId;
            busData.avatar = String.valueOf(AppSession.doctor.getPhoto());
            busData.roomNumber = meetingNumber;
            busData.session = new Session();
            busData.session.id = String.valueOf(sessionId);
            busData.roomPwd = detail.password;
            busData.proTitleText = AppSession.doctor.proTitleText;
            commonDataBean.busData = busData;
            if (VideoChatManager.getInstance().session.isCalling()) {
                ToastUtil.show(AppResources.string.ngr_consult_toast_videochating_retry, Toast.LENGTH_SHORT);
                return;
            }
            // Marked as calling before the video screen opens, so a second start is refused until
            // the session clears the flag.
            VideoChatManager.getInstance().session.setCalling(true);
            NemoVideoActivity.start(getActivity(), new NemoVideoActivity.OnReadyListener() {

                @Override
                public void onReady() {
                    VideoChatManager.getInstance().session.startMeeting(AppSession.doctor.getName(), detail.meetingNumber, detail
                            .password, endPoints, commonDataBean, ConnectionInfo.BussType.TYPE_TALK);
                }
            });
        } else {
            //不是新的会诊,仍然加入其中，相当于“我同意加入会诊”
            startVideoChat(detail.meetingNumber, detail.password);
        }

    }
}
