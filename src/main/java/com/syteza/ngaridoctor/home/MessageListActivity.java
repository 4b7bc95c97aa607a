/*
 * Shows the doctor's message tab as a list of conversations and opens the matching screen when one
 * is tapped. On activity creation it sets up pull-to-refresh and a shared conversation manager.
 * The manager's callbacks push new lists into the adapter and report group ids, which are pruned
 * against server lists. The adapter draws each Conversation according to its type, and its click
 * handler routes by type to a chat, list or detail screen. Follow-up chats first load the patient,
 * then ask the server to join the chat, and either open it or offer an invitation. EventBus events
 * reload the unfinished-task count, and the latest doctor status decides whether that entry is
 * shown.
 */
package com.syteza.ngaridoctor.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.dialog.CustomDialog.AlertDialogBuilder;
import com.android.sys.component.hintview.CornerBitmapTransformation;
import com.android.sys.component.hintview.DividerDecorationWithPadding;
import com.android.sys.component.hintview.LetterAvatarDrawable;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.Analytics;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.PatientRelationLoader;
import com.syteza.ngaridoctor.event.DoctorStatusChange;
import com.syteza.ngaridoctor.http.model.GroupChatBean;
import com.syteza.ngaridoctor.http.request.JoinFollowChat;
import com.syteza.ngaridoctor.http.request.MainGetTaskCount;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.syteza.ngaridoctor.message.PendingBusinessListActivity;
import com.syteza.ngaridoctor.message.SendMessageRecordListActivity;
import com.syteza.ngaridoctor.message.ServicepackMessageListActivity;
import com.syteza.ngaridoctor.message.SysMessageList;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.rx.ResponseCallback;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.message.ConversationListManager;
import com.hyphenate.easeui.model.Conversation;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment (it extends SysFragment) whose view comes from getLayoutResource; mRootView,
 * findViewById, mActivity and bindUntilEvent are used from the base class. All setup happens in
 * onActivityCreated, so the lifecycle methods and event handlers below assume it has already run.
 */
public class MessageListActivity extends SysFragment {

    /**
     * The app-wide conversation manager, obtained in onActivityCreated. onSaveInstanceState,
     * onResume, onDetach, the deletion paths and the event handlers all call it without a null
     * check.
     */
    private ConversationListManager conversationManager;
    RefreshHandler refreshHandler;
    RecyclerView recyclerView;
    /**
     * List handed to the adapter constructor when the adapter is first built. Later lists from the
     * manager go in through adapter.setDataList instead of this list.
     */
    ArrayList<Conversation> conversations;
    BaseRecyclerViewAdapter<Conversation> adapter;
    /**
     * Transform built with 9, recreated on every showConversations call, and used only for avatars
     * that load the default drawable.
     */
    CornerBitmapTransformation circleTransform;
    private PtrFrameLayout ptrFrame;
    /**
     * Holds the session id from the last join response; only whether it is empty is used, to
     * choose between opening the chat and inviting the patient.
     */
    String sessionId;
    private TextView busCountView;
    private CornerBitmapTransformation cornerTransform;
    /**
     * Title passed to the unfinished-task screen on tap; loadTaskCount rewrites it with the
     * fetched count.
     */
    private String unfinishedTasksTitle = "未结束业务（0）";
    /**
     * Time in epoch milliseconds of the last accepted item click. It starts at 0, so the first
     * click always passes the two-second throttle.
     */
    private long lastClickTime = 0;

    /**
     * Empty marker type for EventBus; posting one makes this fragment reload the task count and
     * the conversation list.
     */
    public static class RefreshEvent {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_messagelist;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDetach. The onEventMainThread handlers below
        // depend on this registration; the doctor status posted before this tab was first opened
        // is delivered at once.
        EventBus.getDefault().registerSticky(this);
        // Shows unfinishedTasksTitle after each successful task-count load.
        busCountView = (TextView) mRootView.findViewById(R.id.tv_buscount);
        // The title passed on tap is whatever loadTaskCount last wrote, or the initial value if no
        // count has loaded yet.
        findViewById(R.id.action_start_buss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //启动业务列表界面
                UnfinishedTasksActivity.start(getActivity(), unfinishedTasksTitle);
            }
        });
        Analytics.onEvent(getActivity(), "NRD_Message_View");
        ptrFrame = (PtrFrameLayout) mRootView.findViewById(com.hyphenate.easeui.R.id.material_style_ptr_frame);
        ptrFrame.setEnabled(true);
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.mRecyclerview);
        // Couples the pull-to-refresh frame with the list; its hint view is also where
        // showConversations shows or hides the empty-list state.
        refreshHandler = new RefreshHandler(getActivity(), ptrFrame, recyclerView);
        //RecyclerView设置分割线
        DividerDecorationWithPadding divider = new DividerDecorationWithPadding(getActivity(), LinearLayoutManager.VERTICAL);
        // Indents the divider by 12 dp, converted to pixels for this device.
        divider.setPadding(DensityUtils.dp2px(12.0f));
        divider.setColor(ContextCompat.getColor(getActivity(), com.hyphenate.easeui.R.color.ngr_windowBackground));
        recyclerView.addItemDecoration(divider);
        // Paging and automatic refresh are off: the list is loaded once by loadListImediately at
        // the end of this method, and after that only a pull refreshes it.
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only asks the manager to reload; the new list arrives through the
                // onGetConversationList callback set below.
                conversationManager.refresh();
            }
        });
        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), net.belrerix.pki.cloudkey.R.color.white));
        // Obtained with the application context rather than the activity, so the shared manager
        // does not hold this screen's activity.
        conversationManager = ConversationListManager.getInstance(AppBootstrap.getInstance().getAppContext());
        // Must be set before loadListImediately at the end of this method so the first list
        // reaches the adapter. onDetach clears it again.
        conversationManager.setOnGetConversationList(new ConversationListManager.OnGetConversationList() {
            @Override
            public void onGetConversationList(List<Conversation> conversationList) {
                // Replaces the adapter's data with the manager's list and redraws every row.
                adapter.setDataList(conversationList);
                adapter.notifyDataSetChanged();
            }
        });
        // Group ids reported here are checked against the server's discussion groups; ids the
        // server no longer returns are deleted.
        conversationManager.setOnTalkMessageGet(new ConversationListManager.OnTalkMessageGet() {
            @Override
            public void onTalkMessageGet(ArrayList<String> groupId) {
                cleanMedicalRecordDiscussions(groupId);
            }
        });
        // Same pruning as above, but against the server's groups-without-MRD list.
        conversationManager.setOnGetGroupChatIdsListener(new ConversationListManager.OnGetGroupChatIdsListener() {
            @Override
            public void onGetGroupChatIds(ArrayList<String> groupIds) {
                cleanNonMrdGroups(groupIds);
            }
        });
        // Builds the adapter with an empty list. This must come before the load on the next line,
        // because the list callback uses adapter without a null check.
        showConversations(true, null);
        conversationManager.loadListImediately();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the manager save its own state alongside the fragment's.
        conversationManager.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("---------------resume");
        // The manager's onResume reloads the list; the deletion paths below call it for the same
        // reason.
        conversationManager.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the registrations made in onActivityCreated: the list callback is cleared and
        // EventBus stops delivering the sticky and normal events.
        conversationManager.clearOnGetConversationList();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Merges result into conversations: isFirst keeps the existing items and appends, false clears
     * them first, and a null result counts as empty. If the adapter already exists it is only
     * notified; otherwise the adapter is built with its item binding, click and long-click
     * handlers and set on the list. Here it is only called as (true, null) to build the adapter.
     */
    private void showConversations(boolean isFirst, List<Conversation> result) {
        // Rebuilt on every call, unlike cornerTransform, which is created once.
        circleTransform = new CornerBitmapTransformation(getActivity(), 9);
        if (result == null)
            result = new ArrayList<>();
        if (conversations == null) {
            conversations = new ArrayList<>();
        }
        if (!isFirst)
            conversations.clear();
        conversations.addAll(result);
        // Later calls stop here, so the click handlers and recyclerView.setAdapter below run only
        // once.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (CollectionUtils.isNotEmpty(conversations)) {
                refreshHandler.getHintView().showEmpty(R.drawable.nomessage, "没有消息哦", null);
            } else {
                refreshHandler.getHintView().hide();
            }
            return;
        }
        if (CollectionUtils.isNotEmpty(conversations)) {
            refreshHandler.getHintView().showEmpty(R.drawable.nomessage, "没有消息哦", null);
        } else {
            refreshHandler.getHintView().hide();
        }
        adapter = new BaseRecyclerViewAdapter<Conversation>(conversations, R.layout.item_main_message) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Conversation itemData) {
                TextView tvTittle = (TextView) holder.getView(com.tortalix.common.doctor.R.id.tv_title);
                TextView format = (TextView) holder.getView(R.id.tv_date);
                TextView tvContent = (TextView) holder.getView(R.id.tv_content);
                ImageView imgHead = (ImageView) holder.getView(R.id.iv_img);
                TextView tv_badgeview = (TextView) holder.getView(R.id.tv_badgerview);
                TextView tv_tip = (TextView) holder.getView(R.id.tv_tip);
                View hintRedDotInChinese = holder.getView(R.id.view_hint_dot);
                ImageView iv_famous = (ImageView) holder.getView(R.id.iv_famous);
                // msgTime is in epoch milliseconds. It is formatted as "yyyy-MM-dd HH:mm" and then
                // turned into a friendlier form by DateUtils.toFriendlyTime.
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.setTimeInMillis(itemData.msgTime);
                format.setText(DateUtils.toFriendlyTime(DateUtils.format(tempCalendar.getTime(), "yyyy-MM-dd HH:mm"), null));
                // A msgTime of 0 means no message time. It would format as the epoch, so the date
                // is blanked instead.
                if (0 == itemData.msgTime) {
                    format.setText("");
                }
                tvTittle.setText(itemData.title);
                // Follow-up chats use a letter avatar made from the first character of patientName
                // as both placeholder and error image, over the URL pushHost + patientAvatarUrl +
                // size suffix.
                if (itemData.type == Conversation.ConversationType.CHATFOLLOWUP) {
                    try {
                        /*首字母头像*/
                        final LetterAvatarDrawable defaultPlaceHolder = LetterAvatarDrawable.create(itemData.patientName.substring(0, 1));
                        Glide.with(getActivity()).load(Config.pushHost + itemData.patientAvatarUrl + SysImageSizeConfig.PatientAvatar).transform(getCornerTransform()).error(defaultPlaceHolder).placeholder(defaultPlaceHolder).into(imgHead);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Cancels any Glide load still pending on this recycled view so it cannot
                        // overwrite the fallback image set next.
                        Glide.clear(imgHead);
                        imgHead.setImageResource(itemData.defaultDrawable);
                    }
                } else if (TextUtils.isEmpty(itemData.avatarUrl) || itemData.type == Conversation.ConversationType.SYS || itemData.type == Conversation.ConversationType.INFORMATION) {

                    Glide.with(getActivity()).load(itemData.defaultDrawable).transform(circleTransform).placeholder(itemData.defaultDrawable).error(itemData.defaultDrawable).into(imgHead);
                } else {
                    // Shows the default drawable at once, so a recycled row does not keep the
                    // previous row's photo while the remote image loads.
                    imgHead.setImageResource(itemData.defaultDrawable);
                    Glide.with(getActivity()).load(Config.pushHost + itemData.avatarUrl + SysImageSizeConfig.PatientAvatar).transform(getCornerTransform()).placeholder(itemData.defaultDrawable).error(itemData.defaultDrawable).into(imgHead);
                }
                // Reset for every row: the tip is hidden and the badge shown, and each case below
                // then sets the indicator it needs.
                tv_tip.setVisibility(View.GONE);
                tv_badgeview.setVisibility(View.VISIBLE);
                // Unread counts use three indicators. A numeric badge shows counts 1–99 and "..."
                // above 99, so 100 shows "..."; INFORMATION uses a red dot and SYS a tip; a count
                // of 0 or less hides each of them.
                switch (itemData.type) {
                    case INQUIRE:
                    case CONSULTATION:

                        // Chat rows always render content, converting emoji codes into image
                        // spans; contentSpan is not used here.
                        tvContent.setText(EaseSmileUtils.getSmiledText(getActivity(), itemData.content), TextView.BufferType.SPANNABLE);
                        hintRedDotInChinese.setVisibility(View.GONE);
                        if (itemData.unReadmsgCount > 0 && itemData.unReadmsgCount < 100) {
                            tv_badgeview.setText(itemData.unReadmsgCount + "");
                            tv_badgeview.setVisibility(View.VISIBLE);
                        }else if(itemData.unReadmsgCount > 99){
                            tv_badgeview.setText("...");
                            tv_badgeview.setVisibility(View.VISIBLE);
                        } else {
                            tv_badgeview.setVisibility(View.GONE);
                        }
                        break;
                    // INFORMATION never shows the numeric badge; any unread count greater than 0
                    // turns on the red dot.
                    case INFORMATION:
                        tv_badgeview.setVisibility(View.GONE);
                        if (itemData.unReadmsgCount > 0) {
                            hintRedDotInChinese.setVisibility(View.VISIBLE);
                        } else {
                            hintRedDotInChinese.setVisibility(View.GONE);
                        }
                        if (itemData.contentSpan != null) {
                            tvContent.setText(itemData.contentSpan);
                        } else {
                            tvContent.setText(itemData.content);
                        }
                        break;

                    // SYS rows show the tip view instead of a badge, and only while the unread
                    // count is above 0.
                    case SYS:
                        hintRedDotInChinese.setVisibility(View.GONE);
                        if (itemData.contentSpan != null) {
                            tvContent.setText(itemData.contentSpan);
                        } else {
                            tvContent.setText(itemData.content);
                        }
                        tv_tip.setVisibility(View.VISIBLE);
                        tv_badgeview.setVisibility(View.GONE);
                        if (itemData.unReadmsgCount <= 0) {
                            tv_tip.setVisibility(View.GONE);
                        }
                        break;

                    // Every other type prefers contentSpan over plain content and uses the same
                    // 1–99 / "..." badge rule as the chat rows.
                    default:
                        if (itemData.contentSpan != null) {
                            tvContent.setText(itemData.contentSpan);
                        } else {
                            tvContent.setText(itemData.content);
                        }
                        hintRedDotInChinese.setVisibility(View.GONE);
                        if (itemData.unReadmsgCount > 0 && itemData.unReadmsgCount < 100) {
                            tv_badgeview.setText(itemData.unReadmsgCount + "");
                            tv_badgeview.setVisibility(View.VISIBLE);
                        }else if(itemData.unReadmsgCount > 99){
                            tv_badgeview.setText("...");
                            tv_badgeview.setVisibility(View.VISIBLE);}
                            else {
                            tv_badgeview.setVisibility(View.GONE);
                        }
                        break;
                }
                // The expert icon appears only on INQUIRE, ERPESCRIB and SYS rows whose expert
                // flag equals 1.
                if ( (itemData.type == Conversation.ConversationType.INQUIRE ||itemData.type == Conversation.ConversationType.ERPESCRIB||itemData.type == Conversation.ConversationType.SYS )&& itemData.expert == 1) {
                    iv_famous.setVisibility(View.VISIBLE);
                } else {
                    iv_famous.setVisibility(View.GONE);
                }
                return null;
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Conversation>() {
            @Override
            public void onItemClick(View view, int position, Conversation conversation) {
                // Ignores taps less than 2000 ms after the last accepted one. For example, taps at
                // 1000, 2500 and 3100 ms: the second is dropped (1500 ms gap) and the third is
                // accepted (2100 ms gap).
                if (System.currentTimeMillis() - lastClickTime < 2 * 1000) {
                    return;
                }
                // Stored before routing, so a tap that ends in a caught parse error still starts a
                // new two-second window.
                lastClickTime = System.currentTimeMillis();
                Analytics.onEvent(getActivity(), "NRD_Message_DetailView");
                switch (conversation.type) {
                    // Information rows are not clickable targets: the tap is accepted but opens
                    // nothing.
                    case INFORMATION:
                        break;
                    case EXPERT:
                        try {
                            // The business id comes from the last message's busId attribute and
                            // defaults to "0". Integer.valueOf throws on a non-numeric value, and
                            // the catch below then opens nothing.
                            String patientTime = conversation.emConversation.getLastMessage().getStringAttribute("busId", "0");
                            int inquireId = Integer.valueOf(patientTime);
                            ARouter
                                    .getInstance()
                                    .build("/inquire/expertchat")
                                    .withSerializable("userId", conversation.emConversation.conversationId())
                                    .withSerializable("inquireId", inquireId)
                                    .navigation(getActivity());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        break;
                    case INQUIRE:
                        try {
                            String patientTime = conversation.emConversation.getLastMessage().getStringAttribute("busId", "0");
                            int inquireId = Integer.valueOf(patientTime);
                            ARouter
                                    .getInstance()
                                    .build("/inquire/inquirechat")
                                    .withSerializable("userId", conversation.emConversation.conversationId())
                                    .withSerializable("inquireId", inquireId)
                                    .navigation(getActivity());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        break;
                    // Sign-up requests open the sign-message screen with no arguments.
                    case SIGNAPPLY:
                        /**签约申请*/
                        ARouter
                                .getInstance()
                                .build("/patient/patientSignMessage")
                                .navigation(getActivity());
                        break;
                    // New-follower rows open the patient business screen with position 2.
                    case PATIENtFOLLOW:
                        /**有新关注患者*/
                        ARouter
                                .getInstance()
                                .build("/patient/mypatientbussactivity")
                                .withInt("position", 2)
                                .navigation(getActivity());
                        break;
                    case CHATFOLLOWUP:
                        // The last message's recipient is passed as the session id, and its
                        // patientMpiID attribute (empty if absent) as the patient id. The screen
                        // opens only after the patient lookup and join in fetchPatientAndJoin
                        // succeed.
                        EMMessage message = conversation.emConversation.getLastMessage();
                        String mpiId = message.getTo();  //群的id
                        String mpiIdStr = message.getStringAttribute("patientMpiID", "");
                        fetchPatientAndJoin(mpiIdStr, mpiId);
                        break;
                    // Routes to the screen that lists mass-sent message records.
                    case MASSSENDRECORD:
                        //群发消息
                        SendMessageRecordListActivity.launch(getActivity());
                        break;
                    case CONSULTATION:
                        try {
                            // Same busId parsing as the other chat cases. In addition, an empty
                            // conversation id stops navigation, because the chat screen is keyed
                            // by that id.
                            String busIdStr = conversation.emConversation.getLastMessage().getStringAttribute("busId", "0");
                            int mMeetClinicId = Integer.valueOf(busIdStr);
                            String userId = conversation.emConversation.conversationId();
                            if (TextUtils.isEmpty(userId)) {
                                LogUtils.i("环信id为空");
                                return;
                            }
                            LogUtils.e("环信 ================" + userId);
                            ARouter
                                    .getInstance()
                                    .build("/consult/chat")
                                    .withString("userId", userId)
                                    .withInt("mMeetClinicId", mMeetClinicId)
                                    .withInt("chatType", 2)
                                    .withString("bussType", "1")
                                    .navigation(getActivity());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        break;
                    // The talk row opens a fixed screen; nothing from the conversation is passed.
                    case TALK:
                        ARouter
                                .getInstance()
                                .build("/consult/talk")
                                .navigation(getActivity());
                        break;
                    case COMMENT:
                        // Reads the session's last talk message as JSON and uses the first element
                        // of its "articles" array. If bussTypeText contains "申诉", the complaint
                        // detail opens with bussId as a string; otherwise the estimate detail
                        // opens with bussId as an int.
                        String json = conversation.sessionAndMember.getSession().getLastTalkMess();
                        try {
                            JSONArray js = new JSONObject(json).getJSONArray("articles");
                            JSONObject jsChild = js.getJSONObject(0);
                            String des = jsChild.getString("bussTypeText");
                            if (des.contains("申诉")) {
                                String bussId = jsChild.getString("bussId");
                                ARouter
                                        .getInstance()
                                        .build("/settings/complaindetail")
                                        .withString("id", bussId)
                                        .navigation(getActivity());
                            } else {
                                int bussId = jsChild.getInt("bussId");
                                ARouter
                                        .getInstance()
                                        .build("/settings/patientestimatedetail")
                                        .withInt("feedbackId", bussId)
                                        .withBoolean("showAllEstimate", true)
                                        .navigation(getActivity());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // The whole sessionAndMember is passed on to the rank message list.
                    case RANK:
                        ARouter
                                .getInstance()
                                .build("/patient/chartsmessagelist")
                                .withSerializable("mSessionAndMember", conversation.sessionAndMember)
                                .navigation(getActivity());
                        break;
                    // SYS, CARDIAC and CRITICAL rows all open the same system message list for
                    // their session.
                    case SYS:
                        SysMessageList.start(getActivity(), conversation.sessionAndMember);
                        break;
                    // Net-clinic chats are keyed by sessionId and clinicId rather than userId and
                    // inquireId.
                    case NETCLINIC:
                        try {
                            String patientTime = conversation.emConversation.getLastMessage().getStringAttribute("busId", "0");
                            int clinicId = Integer.valueOf(patientTime);
                            ARouter
                                    .getInstance()
                                    .build("/inquire/netclinic/chat")
                                    .withSerializable("sessionId", conversation.emConversation.conversationId())
                                    .withSerializable("clinicId", clinicId)
                                    .navigation(getActivity());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        break;
                    // Same as CONSULTATION, with the same checks, but routed to the chat_yj
                    // screen.
                    case CONSULTATIONYJ:
                        try {
                            String busIdStr = conversation.emConversation.getLastMessage().getStringAttribute("busId", "0");
                            int mMeetClinicId = Integer.valueOf(busIdStr);
                            String userId = conversation.emConversation.conversationId();
                            if (TextUtils.isEmpty(userId)) {
                                LogUtils.i("环信id为空");
                                return;
                            }
                            LogUtils.e("环信 ================" + userId);
                            ARouter
                                    .getInstance()
                                    .build("/consult/chat_yj")
                                    .withString("userId", userId)
                                    .withInt("mMeetClinicId", mMeetClinicId)
                                    .withInt("chatType", 2)
                                    .withString("bussType", "1")
                                    .navigation(getActivity());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        break;
                    // Prescription chats send chatType 2 and bussType "3", with the parsed busId
                    // passed as inquireId.
                    case ERPESCRIB:
                        try {
                            String busIdStr = conversation.emConversation.getLastMessage().getStringAttribute("busId", "0");
                            int inquireId = Integer.valueOf(busIdStr);
                            ARouter
                                    .getInstance()
                                    .build("/recipe/chatforrecipe")
                                    .withSerializable("userId", conversation.emConversation.conversationId())
                                    .withInt("chatType", 2)
                                    .withString("bussType", "3")
                                    .withSerializable("inquireId", inquireId)
                                    .navigation(getActivity());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        break;
                    // Today's and tomorrow's visits share one screen, told apart by type 2 and
                    // type 3.
                    case TODAYVISIT:
                        ARouter
                                .getInstance()
                                .build("/transfer/clinicpatientfortransfer")
                                .withInt("type", 2)
                                .navigation(getActivity());
                        break;
                    case TODAYMANGER:
                        ARouter
                                .getInstance()
                                .build("/patient/todaymanagementpatient")
                                .withBoolean("settingFlag", true)
                                .navigation(getActivity());
                        break;
                    case TOMORROWVISIT:
                        ARouter
                                .getInstance()
                                .build("/transfer/clinicpatientfortransfer")
                                .withInt("type", 3)
                                .navigation(getActivity());
                        break;
                    case FOLLOWUPCHANGE:
                        ARouter
                                .getInstance()
                                .build("/patient/followupchanged")
                                .withBoolean("settingFlag", true)
                                .navigation(getActivity());
                        break;
                    case GROUPCHAT:
                        // Opening group chat requires the certificate check to pass; if it does
                        // not, no navigation happens.
                        if (!DoctorUiHelper.checkCertificate(mActivity)) {
                            return;
                        }
                        ARouter
                                .getInstance()
                                .build("/consult/group_chat")
                                .navigation(getActivity());
                        break;
                    case CARDIAC:
                        SysMessageList.start(getActivity(), conversation.sessionAndMember);
                        break;
                    case CRITICAL:
                        SysMessageList.start(getActivity(), conversation.sessionAndMember);
                        break;
                    // Pending-business and service-pack rows open their own list screens with the
                    // session.
                    case PENDINGBUS:
                        PendingBusinessListActivity.start(getActivity(), conversation.sessionAndMember);
                        break;
                    case SERVICEPACK:
                        ServicepackMessageListActivity.start(getActivity(), conversation.sessionAndMember);
                        break;
                    default:
                        break;
                }
            }
        });
        // Only chat-backed types (follow-up, consultation, inquiry, expert, prescription) offer
        // deletion. They all carry an emConversation, which the confirm action needs. Long presses
        // on other rows do nothing.
        adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener<Conversation>() {
            @Override
            public void onLongClick(View view, int position, final Conversation conversation) {
                if (conversation.type == Conversation.ConversationType.CHATFOLLOWUP ||
                        conversation.type == Conversation.ConversationType.CONSULTATION ||
                        conversation.type == Conversation.ConversationType.INQUIRE ||
                        conversation.type == Conversation.ConversationType.EXPERT ||
                        conversation.type == Conversation.ConversationType.ERPESCRIB) {
                    CustomDialog.showConfirm(getActivity(),
                            getString(R.string.message_conversation_delete_hint), new ConfirmListener() {
                                @Override
                                public void confirminterface() {
                                    // Stores false for this conversation under the key
                                    // "conversation" + id in the AllChatComplemented preferences.
                                    // It then deletes the conversation and reloads the list
                                    // through the manager's onResume.
                                    PrefsWriter.put("AllChatComplemented",
                                            "conversation" + conversation.emConversation.conversationId(), Boolean.valueOf(false));
                                    ConversationListManager.deleteConversation(conversation.emConversation.conversationId());
                                    conversationManager.onResume();
                                }
                            },
                            new ConfirmListener() {
                                @Override
                                public void confirminterface() {

                                }
                            });
                }

            }
        });
        // Attached only on the first build; later updates go through the adapter's data.
        recyclerView.setAdapter(adapter);
    }


    /**
     * Asks the server to join the follow-up chat for this patient and session, sent with toOpen
     * set to false. The response's session id decides the outcome: non-empty opens the follow-up
     * chat, and empty offers to invite the patient. Failures are ignored.
     */
    private void joinFollowChat(final String mpiId, final String sessionId, final String patientName, final String patientPhoto) {
        JoinFollowChat rt = new JoinFollowChat();
        rt.doctorId = AppSession.doctorId;
        rt.mpiId = mpiId;
        rt.toOpen = false;
        rt.sessionId = sessionId;
        RequestHelper.request(rt, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                JoinFollowChatResponse response = (JoinFollowChatResponse) serializable;
                boolean hasEnd = response.hasEnd;
                int teamId = response.teamId;
                // Inside the callback, sessionId on its own means the method parameter, which
                // shadows the field; this line sets the field from the response.
                MessageListActivity.this.sessionId = response.sessionId;
                if (!TextUtils.isEmpty(MessageListActivity.this.sessionId)) {
                    String url = "/patient/followupchat";
                    // The chat opens with the session id passed into this method as userId, plus
                    // the response's teamId and tipHasEnd, and bussType "6".
                    ARouter.getInstance()
                            .build(url)
                            .withSerializable("userId", sessionId)
                            .withSerializable("mpiId", mpiId)
                            .withSerializable("patientName", patientName)
                            .withSerializable("patientPhoto", patientPhoto)
                            .withSerializable("teamPatientId", teamId)
                            .withSerializable("tipHasEnd", response.tipHasEnd)
                            .withSerializable("bussType", "6")
                            .navigation(getActivity());
                } else {
                    showInviteDialog(mpiId);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String s) {

            }
        });
    }

    /**
     * Offers to send the patient an invitation; the message text is chosen by AppKey.isZlys.
     * Confirming dismisses the dialog and calls DoctorUiHelper.sendMessage with the patient id.
     */
    private void showInviteDialog(final String mpiId) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        if (AppKey.isZlys()) {
            builder.setMessage(getString(R.string.patientinfo_sendsms_zlys));
        } else {
            builder.setMessage(getString(com.hyphenate.easeui.R.string.patientinfo_sendsms));
        }
        builder.setTitle("给患者发邀请通知");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("发送邀请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DoctorUiHelper.sendMessage(mpiId);
            }
        });
        final CustomDialog dialog = builder.create();
        // Button colours are applied when the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorBlue));
            }
        });
        dialog.show();
    }

    /**
     * Shows a loading dialog and loads the relation between this doctor and the patient. Success
     * and failure both dismiss the dialog. On success, the patient's name and photo are passed
     * into joinFollowChat.
     */
    private void fetchPatientAndJoin(final String mpiId, final String sessionId) {
        LoadingDialog.show(getActivity());
        // AppSession.doctorId is held as a string, and the loader needs it as an int.
        int doctorId = Integer.parseInt(AppSession.doctorId);
        PatientRelationLoader patientInfoLoader = new PatientRelationLoader(getActivity(), doctorId, mpiId);
        patientInfoLoader.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int i, String s) {
                LoadingDialog.dismiss();
            }
        });
        patientInfoLoader.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> stringResponseInfo) {
                LoadingDialog.dismiss();
                String content = stringResponseInfo.result;
                // Continues only if the raw text contains "code":200 exactly as written (no space
                // after the colon); the patient is then read from the "body" object.
                if (content.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject j = new JSONObject(content);
                        content = j.getJSONObject("body").toString();
                        Patient patient = JsonUtils.fromJson(content, Patient.class);
                        // A patient with an empty name stops the flow here, so neither the chat
                        // nor the invite dialog appears.
                        if (!StringUtils.isEmpty(patient.getPatientName())) {
                            joinFollowChat(mpiId, sessionId, patient.getPatientName(), patient.getPhoto());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        patientInfoLoader.load();
    }

    /**
     * Keeps local discussion conversations in step with the server. A null or empty id list
     * returns at once. Otherwise every local id missing from the server's list is deleted, and the
     * list reloads once if anything was removed. For example, local [a, b, c] and server [b]
     * deletes a and c, then reloads. Request errors are ignored.
     */
    private void cleanMedicalRecordDiscussions(final ArrayList<String> groupId) {
        if (!CollectionUtils.isNotEmpty(groupId)) {
            return;
        }
        // The subscription is bound to the fragment lifecycle and ends at DESTROY, so a late
        // response does not touch a destroyed view.
        HttpClient.getInstance().create(MainHttpService.class).getMedicalRecordDiscussionData(AppSession.doctor.doctorId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseCallback<ArrayList<GroupChatBean>>() {
                    @Override
                    public void onSuccess(ArrayList<GroupChatBean> groupChats) {
                        LoadingDialog.dismiss();
                        if (!CollectionUtils.isNotEmpty(groupChats)) {
                            // A null or empty server list counts as no groups, so every local id
                            // is deleted.
                            groupChats = new ArrayList<>();
                        }
                        boolean shouldRefresh = false;
                        for (String groupId1 : groupId) {
                            boolean contains = false;
                            for (GroupChatBean bean : groupChats) {
                                if (groupId1.equals(bean.groupId)) {
                                    contains = true;
                                    break;
                                }
                            }
                            if (!contains) {
                                ConversationListManager.deleteConversation(groupId1);
                                // Becomes true at the first deletion and stays true afterwards.
                                shouldRefresh = !shouldRefresh ? true : shouldRefresh;
                            }
                        }
                        // Reloads once at the end rather than after each deletion.
                        if (shouldRefresh) {
                            conversationManager.onResume();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }
                });
    }

    /**
     * Same pruning as cleanMedicalRecordDiscussions, except the server list comes from
     * getGroupsWithOutMRD. A null or empty server result again deletes every id passed in.
     */
    private void cleanNonMrdGroups(final ArrayList<String> groupId) {
        if (!CollectionUtils.isNotEmpty(groupId)) {
            return;
        }
        HttpClient.getInstance().create(MainHttpService.class).getGroupsWithOutMRD(AppSession.doctor.doctorId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseCallback<ArrayList<GroupChatBean>>() {
                    @Override
                    public void onSuccess(ArrayList<GroupChatBean> groupChats) {
                        LoadingDialog.dismiss();
                        if (!CollectionUtils.isNotEmpty(groupChats)) {
                            groupChats = new ArrayList<>();
                        }
                        boolean shouldRefresh = false;
                        for (String groupId1 : groupId) {
                            boolean contains = false;
                            for (GroupChatBean bean : groupChats) {
                                if (groupId1.equals(bean.groupId)) {
                                    contains = true;
                                    break;
                                }
                            }
                            if (!contains) {
                                ConversationListManager.deleteConversation(groupId1);
                                shouldRefresh = !shouldRefresh ? true : shouldRefresh;
                            }
                        }
                        if (shouldRefresh) {
                            conversationManager.onResume();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }
                });
    }

    /**
     * Created on first use with 7 and then reused for every remote avatar load, so rows share one
     * instance.
     */
    public CornerBitmapTransformation getCornerTransform() {
        if (cornerTransform == null) {
            cornerTransform = new CornerBitmapTransformation(getActivity(), 7);
            return cornerTransform;
        } else {
            return cornerTransform;
        }
    }

    /**
     * 加载未结束任务数
     */
    private void loadTaskCount(boolean finishing) {
        // Shows a loading dialog and requests the count of unfinished tasks. Success and failure
        // both dismiss the dialog.
        LoadingDialog.show(getActivity());
        MainGetTaskCount request = new MainGetTaskCount();
        request.doctorId = AppSession.doctorId;
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String s) {
                LoadingDialog.dismiss();
                // Checked after the dismiss, so the dialog still closes when the fragment's
                // context is no longer usable.
                if (!isContextEnable()) {
                    return;
                }
                try {
                    int count = Integer.parseInt(s);
                    // The entry is hidden when there are no tasks or the doctor status is not 1.
                    // status stays 0 until a DoctorStatusChange event arrives (the home screen's
                    // last one is kept for this tab), so the entry stays hidden until then.
                    if (count == 0 || status != 1) {
                        findViewById(R.id.action_start_buss).setVisibility(View.GONE);
                        findViewById(R.id.img_line).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.action_start_buss).setVisibility(View.VISIBLE);
                        findViewById(R.id.img_line).setVisibility(View.VISIBLE);
                    }
                    // Counts above 99 are capped, so 150 shows "未结束任务(99+)" and 5 shows
                    // "未结束任务(5)".
                    String countStr = String.valueOf(count);
                    countStr = count > 99 ? "99+" : countStr;
                    unfinishedTasksTitle = "未结束任务(" + countStr + ")";
                    busCountView.setText(unfinishedTasksTitle);
                } catch (NumberFormatException e) {

                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String s) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Last doctor status from a DoctorStatusChange event; it defaults to 0, which hides the task
     * entry.
     */
    private int status;

    /**
     * EventBus calls onEventMainThread handlers on the main thread, so these can update views
     * directly.
     */
    public void onEventMainThread(RefreshEvent event) {
        loadTaskCount(false);
        conversationManager.refresh();
    }

    /**
     * The status is stored before loading the count so the visibility check in loadTaskCount sees
     * the new value.
     */
    public void onEventMainThread(DoctorStatusChange event) {
        status = event.status;
        loadTaskCount(false);
    }
}
