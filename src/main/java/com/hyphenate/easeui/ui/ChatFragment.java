/*
 * Chat screen that shows one conversation and sends text, voice, image, location and file messages
 * through EMClient. onActivityCreated reads the arguments (chatType, userId, bussType, bussID,
 * courseId, patientName), then initView builds the input menu and setUpView registers group or
 * chat-room listeners, opens the conversation and initializes the LoadMessageManager. onResume
 * registers this fragment as the SDK message listener and rebuilds the quick-bar and "more"
 * extend-menu lists for the current bussType, from saved JSON id arrays or from built-in defaults;
 * onStop unregisters the listener. Long-pressing some bubbles opens a small copy/recall popup, and
 * a confirmed recall asks the server first, then replaces the message locally and sends a recall
 * CMD message. EventBus events cover phrase picks, re-edit text, photo picks, guide steps and
 * panel hiding; the fragment registers in onCreate and unregisters in onDestroy.
 */
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.photo.PhotoMultiSelectActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsUtils;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.GetUuidEvent;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.publicmodule.ChatGuideHelper;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.syteza.ngaridoctor.utils.PermissionHelper;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.controller.LoadMessageManager;
import com.hyphenate.easeui.controller.NickAvatarProvider;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.http.EaseUIService;
import com.hyphenate.easeui.http.VoiceRecieverBean;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.model.PhraseviewHideBean;
import com.hyphenate.easeui.model.TopviewHideBean;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatInputOnlyTextMenu3;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.EaseChatPhrasebookView;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.PathUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.cdr.Detail;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Chat screen; can be used directly or extended.
 */
public class ChatFragment extends SysFragment implements EMMessageListener {
    protected static final String TAG = "ChatFragment";
    /**
     * Request codes passed to startActivityForResult; onActivityResult matches them to choose
     * between sending the camera file, a gallery pick or a location.
     */
    protected static final int REQUEST_CODE_MAP = 1;
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;
    public static final int REQUEST_CODE_PHRASEBOOK = 4;
    /**
     * 2 * 60 * 1000 = 120000 ms. The long-press menu uses it to decide whether to offer recall,
     * and the confirm button checks it again because time passes while the dialog is open.
     */
    private final int RECALL_TIME_LIMIT = 2 * 60 * 1000;//2分钟
    public static boolean onlyneedToServer;
    /**
     * Public so the host can set it before onResume. When false, the "2" bussType default "more"
     * list also gets the Yujian item, in both the success and the error callbacks.
     */
    public boolean isTeamConsult = false;
    /**
     * params to fragment
     */
    protected Bundle fragmentArgs;
    /**
     * Comes from the "chatType" argument, with 2 as the default. sendMessage maps 2 to GroupChat
     * and 3 to ChatRoom. setUpView registers neither a group nor a room listener for 1, and
     * initView shows sender nicks for every value but 1.
     */
    protected int chatType;
    /**
     * The peer user id, or the group or room id, from the "userId" argument. Incoming messages are
     * matched against it to decide whether they belong on this screen.
     */
    public String toChatUsername;
    private String mMeetClinicId;
    /**
     * 当前会话List
     */
    protected ListView listView;
    protected EaseVoiceRecorderView voiceRecorderView;
    /**
     * Created in initView but only usable after onMessageListInit calls init on it. SDK callbacks
     * that may arrive earlier check isMessageListInited before refreshing.
     */
    protected LoadMessageManager messageList;
    protected EaseChatInputMenu inputMenu;

    /**
     * Two managers are held: inputMethodManager, set in onActivityCreated, serves
     * hideSoftKeyboard, and inputManager, set in initView, serves hideKeyboard and the list touch
     * listener.
     */
    protected InputMethodManager inputManager;
    protected InputMethodManager inputMethodManager;
    protected ClipboardManager clipboard;

    protected Handler handler = new Handler();
    /**
     * Set by selectPicFromCamera just before the camera intent starts. onActivityResult sends it
     * for REQUEST_CODE_CAMERA only if the capture actually wrote the file.
     */
    protected File cameraFile;
    private File file;

    protected boolean isloading;
    protected boolean haveMoreData = true;
    protected int pagesize = 20;
    protected GroupListener groupListener;
    /**
     * The message whose bubble was long-pressed last. It is overwritten on every long press.
     */
    protected EMMessage contextMenuMessage;

    protected ChatRoomListener chatRoomListener;
    private EMChatRoomChangeListener chatRoomChangeListener;
    protected EMConversation conversation;

    /**
     * Optional host callbacks. Set it with setChatFragmentListener before onActivityCreated, so
     * onMessageListInit can pass its custom row provider and the menu registration methods see a
     * non-null helper.
     */
    public ChatFragmentHelper chatFragmentHelper;
    /**
     * One listener instance is shared by every extend-menu item, on both the quick bar and the
     * more panel. It is created in initView, before onResume registers any items.
     */
    protected MyItemClickListener extendMenuItemClickListener;

    public TextView mTextviewgotoaddrecipe;

    private String patientName;
    private int paymentType;

    /**
     * Starts hidden. For bussType "1", onResume lets the video listener decide whether to show it
     * while online, and hides it again while offline.
     */
    private ImageView mEnlargeView;

    public TextView getTextviewgotoaddrecipe() {
        return mTextviewgotoaddrecipe;
    }

    public void setTextviewgotoaddrecipe(TextView mTextviewgotoaddrecipe) {
        this.mTextviewgotoaddrecipe = mTextviewgotoaddrecipe;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ease_fragment_nagri_chat;
    }

    public RecyclerView mRecyclerView;

    @Override
    public View getLayout() {
        return null;
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wraps the pull-to-refresh list from RefreshHandler and inserts its content view at index
        // 0 of chat_list_content. A RelativeLayout draws children in index order, so the views
        // declared in the layout draw over it.
        final RelativeLayout chatListContainer = (RelativeLayout) findViewById(R.id.chat_list_content);
        mRefreshHandler = new RefreshHandler(this.getActivity(), RefreshHandler.ContentType.ListView);
        // The same mRefreshHandler is later passed to messageList.init, so the list field and the
        // message manager both work on this one ListView.
        listView = mRefreshHandler.getListView();
        LogUtils.e(listView + "");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRefreshHandler.getContentView().setLayoutParams(lp);
        chatListContainer.addView(mRefreshHandler.getContentView(), 0);
    }

    protected void hideSoftKeyboard() {
        // Nothing is done when the window's soft input is already hidden, or when no view holds
        // focus, because then there is no window token to hide from.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister in onDestroy. Any exception, for example
        // from registering twice, is swallowed. mShowPackageService is captured once per creation
        // and later decides whether service-package items appear.
        try {
            mShowPackageService = AppSession.showServicePackage;
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    protected String bussType;

    private String bussID;
    private int courseId;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The nick/avatar provider attached here is detached again in onDestroy through EaseUI's
        // current profile provider.
        inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mProvider = new NickAvatarProvider();
        mProvider.attachToEaseUI();

        // Every argument is read before super.onActivityCreated and before initView, because
        // initView picks the primary input menu from bussType and setUpView needs chatType and
        // toChatUsername. bussID must hold an integer string for the bussType "2" and "3" server
        // checks in getExtendItems.
        fragmentArgs = getArguments();
        // check if single chat or group chat
        chatType = fragmentArgs.getInt("chatType", 2);
        // userId you are chat with or group id
        toChatUsername = fragmentArgs.getString("userId");
        mMeetClinicId = fragmentArgs.getString("meetclinicid");
        patientName = fragmentArgs.getString("patientName");
        bussType = fragmentArgs.getString("bussType");
        bussID = fragmentArgs.getString("bussID");
        boolean isShowButton = fragmentArgs.getBoolean("is_show_button");
        LogUtils.e("---" + bussType);
        courseId = fragmentArgs.getInt("courseId");
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            isInitedItem = true;
        }
        // The order matters: setUpView uses messageList and inputMenu, and both are created in
        // initView.
        initView(isShowButton);
        setUpView();
    }

    /**
     * Sets a message attribute; a null value is ignored, and a uuid is also posted as an event.
     */
    public static void setAttribute(EMMessage message, String key, String value) {
        // Returns before touching the message, so an existing attribute keeps its old value. The
        // uuid event is posted before the attribute is stored, and a null key throws on equals.
        if (value == null) {
            return;
        }
        if (key.equals("uuid")) {
            EventBus.getDefault().post(new GetUuidEvent(value));
        }
        message.setAttribute(key, value);
    }

    private OnTextviewGotoAddrecipeClickListener mOnTextviewGotoAddrecipeClickListener;

    public void setOnTextviewGotoAddrecipeClickListener(OnTextviewGotoAddrecipeClickListener mOnTextviewGotoAddrecipeClickListener) {
        this.mOnTextviewGotoAddrecipeClickListener = mOnTextviewGotoAddrecipeClickListener;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    protected void initView(boolean isShowButton) {
        // Views are looked up through getView(), so this only works once the fragment's view
        // exists. That is why onActivityCreated calls it and not onCreate.
        voiceRecorderView = (EaseVoiceRecorderView) this.getView().findViewById(R.id.voice_recorder);
        this.messageList = new LoadMessageManager();

        mTextviewgotoaddrecipe = (TextView) this.getView().findViewById(R.id.textview_goto_addrecipe);
        mRecyclerView = (RecyclerView) this.getView().findViewById(R.id.recyclerView);

        mTextviewgotoaddrecipe.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                if (mOnTextviewGotoAddrecipeClickListener != null) {
                    mOnTextviewGotoAddrecipeClickListener.onTextviewGotoAddrecipeClick((TextView) v);
                }
            }
        });

        // Every chat type other than 1 shows the sender's nick above each bubble.
        if (chatType != 1) {
            messageList.setShowUserNick(true);
        }
        extendMenuItemClickListener = new MyItemClickListener();

        inputMenu = (EaseChatInputMenu) this.getView().findViewById(R.id.input_menu);
        mTalkVideoStateView = (RelativeLayout) this.getView().findViewById(R.id.rl_resume_video);
        // Only bussType "27" swaps the primary menu for the text-only variant. Every other value,
        // null included, keeps the default primary menu.
        if (bussType != null && !bussType.equals("1") && !bussType.equals("2") && !bussType.equals("6") && !bussType.equals("3")) {
            if (bussType.equals("27")) {
                inputMenu.setCustomPrimaryMenu(new EaseChatInputOnlyTextMenu3(getActivity()));
            }
        }
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {

            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);

            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // Voice recording is gated on the video-call state when a video listener is set.
                // Offline, it triggers a login and a toast; during an active call (isOffHook) it
                // shows a toast. Both return false so the touch is not consumed. With no listener
                // set, recording goes ahead.
                if (mVideoCallListener != null) {
                    if (!mVideoCallListener.isOnline()) {// 不在线，点击弹出重新登录
                        mVideoCallListener.login();
                        ToastUtil.show(R.string.toast_videochating_retry_login, Toast.LENGTH_SHORT);
                        return false;
                    } else {
                        if (mVideoCallListener.isOffHook()) {//是否在接通中,true接通中,
                            ToastUtil.show(R.string.toast_videochating_retry, Toast.LENGTH_SHORT);
                            return false;
                        }
                    }
                }
                // The recorder view handles the press/release gesture itself. On completion the
                // file path and duration go to sendVoiceMessage, which sends through sendMessage's
                // VOICE branch.
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {

                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        sendVoiceMessage(voiceFilePath, voiceTimeLength);
                    }
                });
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {
                sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
            }

        });
        mEnlargeView = (ImageView) this.getView().findViewById(R.id.enlarge);
        mEnlargeView.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                // Without the video permissions, the request runs first and enlargeVideo is called
                // only when the callback reports Boolean.TRUE. A null or false result does
                // nothing. mVideoCallListener must be set before this button is tapped.
                if (!com.yanzhenjie.permission.AndPermission.hasPermission(ChatFragment.this.getContext(), PermissionHelper.VIDEO_PERMISSIONS)) {
                    PermissionHelper.request(PermissionHelper.VIDEO_PERMISSIONS)
                            .with(ChatFragment.this.getActivity())
                            .callback(new PermissionHelper.Callback() {
                                @Override
                                public void call(Boolean value) {
                                    if (Boolean.TRUE.equals(value)) {
                                        mVideoCallListener.enlargeVideo();
                                    }
                                }
                            })
                            .start();
                } else {
                    mVideoCallListener.enlargeVideo();
                }
            }
        });
        // Hidden until onResume's bussType "1" branch hands it to checkMeetClinicRoomStatus.
        mEnlargeView.setVisibility(View.GONE);
        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        // Forces the soft keyboard closed when the chat opens. hideKeyboard later compares the
        // window mode against SOFT_INPUT_STATE_HIDDEN.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // registerStationaryExtendMenuItem calls init(null) again after each menu rebuild in
        // onResume.
        inputMenu.init(null);
    }

    public View getEnlargeView() {
        return mEnlargeView;
    }

    protected void setUpView() {
        // For a group, a GroupListener is registered and the getGroup result is discarded. For a
        // chat room, a ChatRoomListener is registered and the room is joined; conversation and
        // list setup then wait for the join callback.
        if (chatType != 1) {
            if (chatType == 2) {
                EMClient.getInstance().groupManager().getGroup(toChatUsername);
                groupListener = new GroupListener();
                EMClient.getInstance().groupManager().addGroupChangeListener(groupListener);
            } else {
                chatRoomListener = new ChatRoomListener();
                EMClient.getInstance().chatroomManager().addChatRoomChangeListener(chatRoomListener);
                onChatRoomViewCreation();
            }
        }
        // Chat rooms (3) are skipped here because onChatRoomViewCreation runs the same three steps
        // once the join succeeds.
        if (chatType != 3) {
            onConversationInit();
            onMessageListInit();
            messageList.setRefresh();
        }
        // 如果你需要转发消息，必须要在UI初始化后
        String forward_msg_id = this.getArguments().getString("forward_msg_id");
        // Forwarding goes through sendTextMessage or sendImageMessage, which need the conversation
        // and the message list set up above.
        if (forward_msg_id != null) {
            forwardMessage(forward_msg_id);
        }
    }

    public void refreshMessageList() {
        // Safe to call before onMessageListInit only in the sense that messageList exists after
        // initView. Calls before initView do nothing.
        if (messageList != null) {
            messageList.setRefresh();
        }
    }
    public void forceLoadNormal(){
        // Switches the list back to normal loading only while it is showing history and after
        // onMessageListInit has run.
        if (messageList != null && messageList.isSeekToHistory && isMessageListInited) {
            messageList.loadNormal();
        }
    }
    // 获取会话
    protected void onConversationInit() {
        // The third argument asks the SDK to create the conversation when none exists yet, so
        // conversation is not null after this call.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
    }

    protected void onMessageListInit() {
        // With no bussType the shorter init is used. Otherwise bussType and courseId are passed
        // too. "msg_detail" is read as a serializable Detail and may be null.
        if (TextUtils.isEmpty(bussType)) {
            messageList.init(mRefreshHandler, toChatUsername, chatType, chatFragmentHelper != null ? chatFragmentHelper.onSetCustomChatRowProvider() : null, (Detail) getArguments().getSerializable("msg_detail"), patientName);
        } else {
            messageList.init(mRefreshHandler, toChatUsername, chatType, chatFragmentHelper != null ? chatFragmentHelper.onSetCustomChatRowProvider() : null, (Detail) getArguments().getSerializable("msg_detail"), bussType, courseId, patientName);
        }
        messageList.setHelper(chatFragmentHelper);
        setListItemClickListener();
        // Touching the list closes the keyboard, the extend-menu container and the host's top
        // view. Returning false lets the list still scroll and handle clicks.
        messageList.getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                inputMenu.hideExtendMenuContainer();
                chatFragmentHelper.hideTopview();
                return false;
            }
        });
        // Set last, so refresh calls guarded by this flag never run against a list whose init is
        // unfinished.
        isMessageListInited = true;
    }

    private boolean isInitedItem;
    private boolean isMessageListInited;

    protected void setListItemClickListener() {
        // Item callbacks forward to chatFragmentHelper when it is set. Resend and some long
        // presses are handled here instead.
        messageList.setItemClickListener(
                new EaseChatMessageList.MessageListItemClickListener() {
                    @Override
                    public void onUserAvatarClick(String username) {
                        if (chatFragmentHelper != null) {
                            chatFragmentHelper.onAvatarClick(username);
                        }
                    }

                    @Override
                    public void onUserAvatarLongClick(String username) {
                        if (chatFragmentHelper != null) {
                            chatFragmentHelper.onAvatarLongClick(username);
                        }
                    }

                    @Override
                    public void onResendClick(final EMMessage message) {
                        // A resend only happens after the user confirms. Cancelling leaves the
                        // failed message as it is.
                        new EaseAlertDialog(getActivity(), R.string.resend, R.string.confirm_resend, null, new EaseAlertDialog.AlertDialogUser() {
                            @Override
                            public void onResult(boolean confirmed,
                                                 Bundle bundle) {
                                if (!confirmed) {
                                    return;
                                }
                                resendMessage(message);
                            }
                        }, true).show();
                    }

                    @Override
                    public void onBubbleLongClick(EMMessage message, View view) {
                        contextMenuMessage = message;
                        // Bubbles whose "busType" attribute is "2", "7" or "3" get this fragment's
                        // own popup. Any other busType, or a missing one (read as ""), falls
                        // through to the helper's long-click handler.
                        if (message.getStringAttribute("busType", "").equals("2") ||
                                message.getStringAttribute("busType", "").equals("7") ||
                                message.getStringAttribute("busType", "").equals("3")) {
                            if (message.getType() == EMMessage.Type.TXT || message.getType() == EMMessage.Type.VOICE) {
                                List<String> itemlist = new ArrayList<>();
                                // Text bubbles get a copy entry unless they are detail messages.
                                // Voice bubbles can only get the recall entry.
                                if (message.getType() == EMMessage.Type.TXT && !MessageTxtImageUtils.isDetailMessage(message)) {
                                    //文本消息多了一个复制
                                    itemlist.add("复制");
                                }
                                // Recall is offered only outside the APP_ZLYS app key, for
                                // non-special messages this device sent successfully, less than
                                // 120000 ms ago. For example, a text sent 90 s ago qualifies
                                // (90000 < 120000); at 130 s it no longer does.
                                if (!AppKey.getKey().equals(AppKey.APP_ZLYS) && !MessageTxtImageUtils.isSpecialMessage(message)
                                        && message.direct() == EMMessage.Direct.SEND && message.status() == EMMessage.Status.SUCCESS
                                        && System.currentTimeMillis() - message.getMsgTime() < RECALL_TIME_LIMIT) {
                                    itemlist.add("撤回");
                                }
                                // With no entries, for example a received voice message, no popup
                                // opens and the helper is not called either.
                                if (itemlist.size() == 0) return;
                                addLongClick(message, view, itemlist);
                            }
                            // For the three busTypes, non-text and non-voice bubbles end here
                            // without any menu.
                            return;
                        }
                        if (chatFragmentHelper != null) {
                            chatFragmentHelper.onMessageBubbleLongClick(message);
                        }
                    }

                    @Override
                    public boolean onBubbleClick(EMMessage message) {
                        if (chatFragmentHelper != null) {
                            return chatFragmentHelper.onMessageBubbleClick(message);
                        }
                        return false;
                    }
                });
    }

    private int[] location;
    private int popupWidth;
    private int popupHeight;
    /**
     * addLongClick replaces these on every long press. The dismiss calls in the recall and copy
     * paths act on the most recently shown popup.
     */
    private PopupWindow popupWindow;

    /**
     * Builds a horizontal row of TextViews, one per entry, and shows it as a focusable popup
     * centred above the pressed bubble.
     */
    private void addLongClick(EMMessage message, View view, List<String> itemlist) {
        //1. 创建线性布局
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        layout.setBackgroundResource(R.drawable.ease_detail_copy);
        layout.setPadding(0, 0, 0, 0);
        for (int i = 0; i < itemlist.size(); i++) {
            //2. 创建TextView 存储在linerLayout中
            final String text = itemlist.get(i);
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            // Only the entry equal to the last list item gets 15 dp right padding, so the row has
            // even margins at both ends. The entries here are distinct, so the equality test finds
            // exactly the last one.
            textView.setPadding(DensityUtils.dp2px(15), DensityUtils.dp2px(10), text.equals(itemlist.get(itemlist.size() - 1))?DensityUtils.dp2px(15):0, DensityUtils.dp2px(20));
            textView.setText(text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recall asks for confirmation in a non-cancelable dialog. Cancel closes both
                    // the dialog and the popup.
                    if (text.equals("撤回")) {
                        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getContext());
                        builder.setCancelable(false)
                                .setMessage("是否撤回该条消息")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        if (popupWindow != null && popupWindow.isShowing()) {
                                            popupWindow.dismiss();
                                        }
                                    }
                                })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // The 120000 ms limit is checked again against the current
                                        // time, because the user may have waited in the dialog
                                        // past the limit.
                                        if (System.currentTimeMillis() - message.getMsgTime() > RECALL_TIME_LIMIT) {
                                            CustomDialog.showAlert(getActivity(), "该消息已超过撤回时间，不能被撤回", null, true, "确定");
                                            if (popupWindow != null && popupWindow.isShowing()) {
                                                popupWindow.dismiss();
                                            }
                                        } else {
                                            // The server withdraw request comes first. busId is
                                            // parsed as an int, with "0" when the attribute is
                                            // missing, and the uuid defaults to "0". The stream is
                                            // bound to the DESTROY event, so a late answer is not
                                            // delivered to a destroyed fragment.
                                            HttpClient.getInstance()
                                                    .create(EaseUIService.class)
                                                    .withdrawConsultMsgByUUID(Integer.parseInt(message.getStringAttribute("busId", "0")),
                                                            message.getStringAttribute("uuid", "0"))
                                                    .compose(RxTransformers.bindLifecycle(ChatFragment.this.bindUntilEvent(FragmentEvent.DESTROY)))
                                                    .subscribe(new ResponseObserver<Boolean>() {

                                                        @Override
                                                        public void onNext(Boolean data) {
                                                            // Only a true result recalls the message locally.
                                                            // False shows a toast and closes the popup.
                                                            if (data) {
                                                                doRecallMessage(message);
                                                            } else {
                                                                ToastUtil.show("撤回失败", Toast.LENGTH_SHORT);
                                                                popupWindow.dismiss();
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Throwable throwable) {
                                                            // Only a ResponeThrowable with code 609 shows its
                                                            // message and closes the popup. Other errors leave
                                                            // the popup on screen.
                                                            if (throwable instanceof ExceptionHandle.ResponeThrowable) {
                                                                ExceptionHandle.ResponeThrowable error = (ExceptionHandle.ResponeThrowable) throwable;
                                                                if (error.code == 609) {
                                                                    ToastUtil.show(error.getMessage());
                                                                    if (popupWindow != null && popupWindow.isShowing()) {
                                                                        popupWindow.dismiss();
                                                                    }
                                                                }

                                                            }
                                                        }
                                                    });
                                        }

                                    }
                                });
                        builder.create().show();
                    } else if (text.equals("复制")) {
                        // Copy assumes a text body. This entry is only added for TXT messages.
                        String clipboardMsg = ((EMTextMessageBody) message.getBody()).getMessage().toString();
                        //此为处理咨询图文消息
                        if (MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody())) {
                            // Image-text messages are copied with the "-&&&-" suffix and their
                            // localUrl is stored in prefs. sendTextMessage recognizes content that
                            // starts with "img:" and ends with "-&&&-": pasting a copied "img:"
                            // body gives "img:-&&&-", and sending that is turned back into an
                            // "img:" message.
                            clipboardMsg += "-&&&-";
                            PrefsUtils.put("RECALL_MESSAGE", "KEY_MSG_ATTR_LOCALURL", (Object) message.getStringAttribute("localUrl", ""));
                        }
                        popupWindow.dismiss();
                        android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The framework ClipboardManager is used here, not the legacy text one
                        // held in the clipboard field.
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, clipboardMsg));
                    }
                }
            });
            textView.setTextSize(15);
            textView.setTextColor(Color.BLACK);
            layout.addView(textView);
        }
        // A new window is created per long press. The width and height are WRAP_CONTENT, so the
        // measured row size decides how large it is.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        location = new int[2];
        //3.测量布局
        layout.measure(0, 0);
        popupWindow.setFocusable(true);
        // The row is measured above with measure(0, 0), that is unspecified in both directions, so
        // the popup size is known before it is placed.
        popupWidth = layout.getMeasuredWidth();
        popupHeight = layout.getMeasuredHeight();
        view.getLocationOnScreen(location);
        if (!popupWindow.isShowing()) {
            // The popup is centred horizontally on the bubble and its bottom edge sits on the
            // bubble's top. For example, a bubble at x=100 with width 400 and a popup width of 200
            // gives x = 100 + 200 - 100 = 200. Gravity 0 makes the coordinates absolute on screen.
            popupWindow.showAtLocation(view, 0, location[0] + view.getWidth() / 2 - popupWidth / 2, location[1] - popupHeight);
        }
    }

    private void doRecallMessage(EMMessage message) {
        //创建一条自定义消息
        EMMessage rMessage = EMMessage.createTxtSendMessage("撤回了一条消息", message.conversationId());
        try {
            rMessage.setMsgTime(message.getMsgTime());
            rMessage.setLocalTime(message.getMsgTime());
            // The single-argument getStringAttribute calls throw HyphenateException when an
            // attribute is missing. The catch below still saves the placeholder with the
            // attributes copied before the failure.
            rMessage.setAttribute("groupName", message.getStringAttribute("groupName"));
            rMessage.setAttribute("avatar", message.getStringAttribute("avatar"));
            rMessage.setAttribute("busType", message.getStringAttribute("busType"));
            rMessage.setAttribute("busId", message.getStringAttribute("busId"));
            // The uuid is copied only when present and non-empty, so the placeholder never carries
            // an empty uuid.
            if (message.ext().containsKey("uuid") && !StringUtils.isEmpty(message.getStringAttribute("uuid"))) {
                rMessage.setAttribute("uuid", message.getStringAttribute("uuid"));
            }
            rMessage.setAttribute("name", message.getStringAttribute("name"));
            // msgType is chosen by the kind of the original: "104" for voice, "103" for image-text
            // and "102" for plain text. Text kinds also keep the original text in "precontent".
            if (message.getType() == EMMessage.Type.VOICE) {
                rMessage.setAttribute("msgType", "104");
            } else if (message.getType() == EMMessage.Type.TXT) {
                if (MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody())) {
                    rMessage.setAttribute("msgType", "103");
                } else {
                    rMessage.setAttribute("msgType", "102");
                }
                rMessage.setAttribute("precontent", ((EMTextMessageBody) message.getBody()).getMessage().toString());
            }
            rMessage.setStatus(EMMessage.Status.SUCCESS);
            // The SDK recall runs before the placeholder is saved, and the list refresh follows
            // both steps.
            EMClient.getInstance().chatManager().recallMessage(message);
            EMClient.getInstance().chatManager().saveMessage(rMessage);

            messageList.refresh();
            popupWindow.dismiss();
        } catch (HyphenateException e) {
            e.printStackTrace();
            rMessage.setStatus(EMMessage.Status.SUCCESS);
            rMessage.setAttribute("msgType", "102");
            try {
                EMClient.getInstance().chatManager().recallMessage(message);
            } catch (HyphenateException e1) {
                e1.printStackTrace();
            }
            EMClient.getInstance().chatManager().saveMessage(rMessage);


            messageList.refresh();
            popupWindow.dismiss();
        }

        EMMessage emMessage = message;
        emMessage.ext();
        //通知群内成员撤回了一条消息
        EMMessage cMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
        // The CMD message tells the other members about the recall. It is always sent as
        // GroupChat, whatever chatType is, and copies the original's to and from.
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("ngari_recall");
        // These attribute reads pass "" as a default, so unlike the placeholder above they cannot
        // throw on a missing attribute.
        cMessage.setChatType(EMMessage.ChatType.GroupChat);

        cMessage.addBody(cmdBody);
        cMessage.setTo(emMessage.getTo());
        cMessage.setFrom(emMessage.getFrom());
        cMessage.setMsgTime(message.getMsgTime());
        cMessage.setLocalTime(message.getMsgTime());

        cMessage.setAttribute("groupName", message.getStringAttribute("groupName", ""));
        cMessage.setAttribute("avatar", message.getStringAttribute("avatar", ""));
        cMessage.setAttribute("busType", message.getStringAttribute("busType", ""));
        cMessage.setAttribute("busId", message.getStringAttribute("busId", ""));
        cMessage.setAttribute("uuid", message.getStringAttribute("uuid", ""));
        cMessage.setAttribute("name", message.getStringAttribute("name", ""));

        // recallTime holds the original message's send time as a long, and sendRecallClient marks
        // the app as the recall's origin.
        cMessage.setAttribute("recallTime", message.getMsgTime());
        cMessage.setAttribute("sendRecallClient", "app_recall");
        if (message.getType() == EMMessage.Type.VOICE) {
            cMessage.setAttribute("msgType", "104");
        } else if (message.getType() == EMMessage.Type.TXT) {
            if (MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody())) {
                cMessage.setAttribute("msgType", "103");
            } else {
                cMessage.setAttribute("msgType", "102");
            }
        }
        // The CMD message is sent on both the normal and the fallback path, after the local
        // placeholder is in place.
        EMClient.getInstance().chatManager().sendMessage(cMessage);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled camera or picker, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // The camera app writes straight to cameraFile through EXTRA_OUTPUT, so the file is
            // checked and no intent data is used.
            if (requestCode == REQUEST_CODE_CAMERA) { // capture new image
                if (cameraFile != null && cameraFile.exists())
                    sendImageMessage(cameraFile.getAbsolutePath());
            } else if (requestCode == REQUEST_CODE_LOCAL) { // send local image
                // A null intent or URI sends nothing. Otherwise sendPicByUri resolves the URI to a
                // file path.
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        sendPicByUri(selectedImage);
                    }
                }
            } else if (requestCode == REQUEST_CODE_MAP) { // location
                double latitude = data.getDoubleExtra("latitude", 0);
                double longitude = data.getDoubleExtra("longitude", 0);
                String locationAddress = data.getStringExtra("address");
                // A null or empty address shows a toast, and the coordinates are not sent.
                if (locationAddress != null && !locationAddress.equals("")) {
                    sendLocationMessage(latitude, longitude, locationAddress);
                } else {
                    Toast.makeText(getActivity(), R.string.unable_to_get_loaction, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public EaseChatInputMenu getInputMenu() {
        return this.inputMenu;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("---onResume");
       // The list is refreshed so messages that arrived while the screen was stopped, with no
       // listener registered, appear.
       if (isMessageListInited){
            messageList.refresh();
            }
        // The activity is pushed onto EaseUI's foreground list here and popped in onStop. The
        // message listener registered next follows the same onResume/onStop pairing.
        EaseUI.getInstance().pushActivity(getActivity());
        // register the event listener when enter the foreground
        EMClient.getInstance().chatManager().addMessageListener(this);

        // Opening a group chat clears this group's "@ me" marker.
        if (chatType == 2) {
            EaseAtMessageHelper.get().removeAtMeGroup(toChatUsername);
        }
        // bussType "1" requires mVideoCallListener to be set. Online, the listener gets the
        // enlarge view to restore room state; offline, the view is hidden.
        if ("1".equals(bussType)) {
            if (mVideoCallListener.isOnline()) {
                mVideoCallListener.checkMeetClinicRoomStatus(mEnlargeView);
            } else {
                mEnlargeView.setVisibility(View.GONE);
            }
        }
        // The quick bar must be built before the more list, because solveServicePacage, called
        // while building the more list, reads mExtentItemFastList. A malformed saved JSON array
        // stops the rebuild at that point.
        try {
            getStationaryExtendItems();
            getExtendItems();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Background delivery is left to the notifier: with the listener removed, this fragment no
        // longer sees incoming messages.
        super.onStop();
        // unregister this event listener when this activity enters the
        // background
        EMClient.getInstance().chatManager().removeMessageListener(this);
        // remove activity from foreground activity list
        EaseUI.getInstance().popActivity(getActivity());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onBackPressed runs during destroy too. When the input menu reports true it finishes the
        // activity and cleans up the group "@" state or the chat room.
        onBackPressed();
        if (groupListener != null) {
            EMClient.getInstance().groupManager().removeGroupChangeListener(groupListener);
        }
        // Leaves a chat room on destroy. Groups are only unsubscribed from, not left.
        if (chatType == 3) {
            EMClient.getInstance().chatroomManager().leaveChatRoom(toChatUsername);
        }
        if (chatRoomChangeListener != null) {
            EMClient.getInstance().chatroomManager().removeChatRoomChangeListener(chatRoomChangeListener);
        }
        if (chatRoomListener != null) {
            EMClient.getInstance().chatroomManager().removeChatRoomChangeListener(chatRoomListener);
        }

        EaseUI.EaseUserProfileProvider userProvider = EaseUI.getInstance().getUserProfileProvider();
        // The registered profile provider is cast to NickAvatarProvider, so this relies on the
        // provider attached in onActivityCreated still being the current one.
        if (userProvider != null) {
            ((NickAvatarProvider) userProvider).detach();

        }
        // This pairs with the register in onCreate; without it the bus would keep delivering
        // events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(String json) {
        if (json.contains("patientName")) {
            String uriString = new Uri.Builder()
                    .scheme("text")
                    .authority("share")
                    .appendQueryParameter("json", json)
                    .build()
                    .toString();
            sendTextMessage(uriString);
            LogUtils.e("---" + uriString);
        }
    }

    /**
     * 通用语选择， 单击填入输入框
     */
    public void onEventMainThread(EaseChatPhrasebookView.PhrasebookBean msgEvent) {
        // A selected phrase is handed to the primary menu, which puts it into the input box.
        inputMenu.getPrimaryMenu().onPhraseSelected((msgEvent.phrase));
    }

    /**
     * 重新编辑的消息内容
     */
    public static class ReEditMessage {
        public String content;

        public ReEditMessage(String content) {
            this.content = content;
        }
    }

    public void onEventMainThread(ReEditMessage msgEvent) {
        View tvFinshHint = getActivity().findViewById(R.id.tvFinshHint);
        // Editing is refused while the activity's finish hint is visible and has been laid out
        // with a non-zero height. Otherwise the content replaces the edit text.
        if (tvFinshHint != null && tvFinshHint.getVisibility() == View.VISIBLE && tvFinshHint.getMeasuredHeight() != 0) {
            ToastUtil.show("咨询单已结束，不可编辑", Toast.LENGTH_SHORT);
        } else {
            getInputMenu().getPrimaryMenu().getEditText().setText(msgEvent.content);
        }
    }

    public void onEventMainThread(ChatGuideHelper.ChatGuideDismissEvent msgEvent) {
        // The last entry of the more list is dropped before the editor opens. getExtendItems
        // appends FUNCTION_EDIT last for most bussTypes, so the editor receives only the real
        // items. ITEM_TFUNCTION_EDIT does the same.
        mExtendItemMoreList.remove(mExtendItemMoreList.size() - 1);
        FunctionEditActivity.startActivity(getActivity(), mExtentItemFastList, mExtendItemMoreList, bussType);
    }

    public void onEventMainThread(ChatGuideHelper.ChatGuideNextEvent msgEvent) {
        inputMenu.showMoreViewClicked();
    }

    // 隐藏
    public void onEventMainThread(TopviewHideBean msgEvent) {
        if (chatFragmentHelper != null) {
            this.chatFragmentHelper.hideTopview();
        }
    }

    // 隐藏
    public void onEventMainThread(PhraseviewHideBean msgEvent) {
        inputMenu.getExtendMenu().hidePhrasebook();
        // Type 2 also collapses the whole extend-menu container. Other types only hide the
        // phrasebook.
        if (msgEvent.type == 2) {
            inputMenu.hideExtendMenuContainer();
        }

    }

    /**
     * 返回事件响应
     */
    public void onBackPressed() {
        // inputMenu.onBackPressed() returning true means the menu had nothing open to close, so
        // the screen finishes. False means the menu consumed the press, and the fragment's own
        // finish() is called instead.
        if (inputMenu != null && inputMenu.onBackPressed()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            if (chatType == 2) {
                EaseAtMessageHelper.get().removeAtMeGroup(toChatUsername);
                EaseAtMessageHelper.get().cleanToAtUserList();
            }
            if (chatType == 3) {
                EMClient.getInstance().chatroomManager().leaveChatRoom(toChatUsername);
            }
        } else {
            finish();
        }
    }

    protected void showChatroomToast(final String toastContent) {
        // Chat-room callbacks can arrive off the main thread, so the toast is posted to the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), toastContent, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Ends the screen when the current room is destroyed or this user is removed from it. Every
     * check compares the room id with toChatUsername, so events for other rooms are ignored.
     */
    class ChatRoomListener extends EaseChatRoomListener {

        @Override
        public void onChatRoomDestroyed(String roomId, String roomName) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The finish is skipped when the activity is gone or already finishing,
                    // because the callback may arrive late.
                    if (roomId.equals(toChatUsername)) {
                        Toast.makeText(getActivity(), R.string.the_current_chat_room_destroyed, Toast.LENGTH_LONG).show();
                        Activity toActivity = getActivity();
                        if (null != toActivity && !toActivity.isFinishing()) {
                            toActivity.finish();
                        }
                    }
                }
            });
        }

        @Override
        public void onRemovedFromChatRoom(final int roomId, final String chatRoomId, String roomName, String participant) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The room id arrives as a string; the int argument is the removal reason.
                    if (chatRoomId.equals(toChatUsername)) {
                        // The toast is shown before the finishing check, so it appears even if the
                        // activity is already closing.
                        Toast.makeText(getActivity(), R.string.quiting_the_chat_room, Toast.LENGTH_LONG).show();
                        Activity toActivity = getActivity();
                        if (null != toActivity && !toActivity.isFinishing()) {
                            toActivity.finish();
                        }
                    }
                }
            });
        }

        @Override
        public void onMemberJoined(final String roomId, String participant) {
            if (roomId.equals(toChatUsername)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }

        @Override
        public void onMemberExited(final String roomId, String roomName, String participant) {
            if (roomId.equals(toChatUsername)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }

        @Override
        public void onAnnouncementChanged(String chatRoomId, String announcement) {}

    }

    class GroupListener extends EaseGroupListener {

        @Override
        public void onUserRemoved(final String groupId, String groupName) {
            // For bussType "1", being removed from the group keeps the screen open. bussType must
            // be non-null here.
            if (bussType.equals("1")) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Removal from any other group is ignored, because the id must match the open
                    // conversation.
                    if (toChatUsername.equals(groupId)) {
                        Activity toActivity = getActivity();
                        if (null != toActivity && !toActivity.isFinishing()) {
                            Toast.makeText(toActivity, R.string.you_are_group, Toast.LENGTH_LONG).show();
                            toActivity.finish();
                        }
                    }
                }
            });
        }

        @Override
        public void onGroupDestroyed(final String groupId, String groupName) {
            // prompt group is dismissed and finish this activity
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (toChatUsername.equals(groupId)) {
                        Activity toActivity = getActivity();
                        if (null != toActivity && !toActivity.isFinishing()) {
                            Toast.makeText(getActivity(), R.string.the_current_group_destroyed, Toast.LENGTH_LONG).show();
                            toActivity.finish();
                        }
                    }
                }
            });
        }

        @Override
        public void onAnnouncementChanged(String groupId, String announcement) {}

        @Override
        public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {}

        @Override
        public void onSharedFileDeleted(String groupId, String fileId) {}

    }

    /**
     * For each message, the conversation key is chosen by chat type: group and room messages use
     * the recipient (the group or room id), single chats use the sender.
     */
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        LogUtils.e("---onMessageReceived:");
        for (EMMessage message : messages) {
            LogUtils.e("---getMessage UUID:" + message.getStringAttribute("uuid", ""));
            LogUtils.e("---getMessage content:" + message.toString());

            LogUtils.e("onMessageReceived message total msg: "+ JsonParse.getInstance().getJsonFromObject(message));

            String username = null;
            if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
                // group or chat room message
                username = message.getTo();
            } else {
                // single chat message
                username = message.getFrom();
            }
            // Recipe messages are posted as MessageEvent before the conversation check, so
            // subscribers get them even when they belong to another chat.
            if (MessageTxtImageUtils.isRecipe(message)) {
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.message = message;
                EventBus.getDefault().post(messageEvent);
            }

            // if the message is for current conversation
            if (username.equals(toChatUsername) || message.getTo().equals(toChatUsername)) {

                // A message for this chat scrolls the list to the last item, plays the tone and is
                // marked read at once. It also matches when its recipient equals toChatUsername,
                // for example a message sent to this id by another device.
                messageList.refreshSelectLast();
                EaseUI.getInstance().getNotifier().vibrateAndPlayTone(message);
                if (conversation != null) {
                    conversation.markMessageAsRead(message.getMsgId());
                }


            } else {
                // Messages for other chats go to the notifier instead of this list.
                EaseUI.getInstance().getNotifier().onNewMsg(message);
            }
        }
        if (conversation != null) {
            conversation.getAllMessages();
        }
    }

    /**
     * Empty marker event, posted when a CMD message carries the "Consult_State_Synchronization"
     * action.
     */
    public static class synchronization {
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        LogUtils.e("---onCmdMessageReceived");
        for (EMMessage message : messages) {
            EMCmdMessageBody body = (EMCmdMessageBody) message.getBody();
            String action = body.action();
            // Only this one action is handled. Other CMD actions, including recall notices, are
            // ignored here.
            if (action.equals("Consult_State_Synchronization")) {
                EventBus.getDefault().post(new synchronization());
            }
        }
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
        LogUtils.e("---onMessageReadAckReceived");
       // Read acknowledgements can arrive before a chat room's list exists, so the refresh is
       // guarded by the init flag.
       if (isMessageListInited){
            messageList.refresh();
        }
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
        LogUtils.e("---onMessageDeliveryAckReceived");
        if (isMessageListInited) {
            messageList.refresh();
        }
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
        if (isMessageListInited) {
            // The refresh runs on a new background thread after a one-second pause, so the
            // recalled message is reloaded after that delay. An interrupt skips the refresh.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        messageList.refresh();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
        LogUtils.e("---onMessageChanged");
      if (isMessageListInited){
            messageList.refresh();
        }
    }

    /**
     * Host hook for the ITEM_TCENT_VIDEO extend item. MyItemClickListener calls this and the
     * sibling listeners below without a null check, so the host must set each one whose item it
     * shows.
     */
    public interface VideoRequestCallListener {
        void goVideoRequestCall();
    }

    private VideoRequestCallListener mVideoRequestCallListener;

    public void setmVideoRequestCallListener(VideoRequestCallListener mVideoRequestCallListener) {
        this.mVideoRequestCallListener = mVideoRequestCallListener;
    }

    public interface ServicePackageListener {
        void goServicePackage();
    }

    private ServicePackageListener mServicePackageListener;

    public void setServicePackageListener(ServicePackageListener mServicePackageListener) {
        this.mServicePackageListener = mServicePackageListener;
    }

    public interface PhrasebookListener {
        void goToPhrasebook();
    }

    private PhrasebookListener mPhrasebookListener;

    public void setPhrasebookListener(PhrasebookListener mPhrasebookListener) {
        this.mPhrasebookListener = mPhrasebookListener;
    }

    public interface DoctorCardListener {
        void goToChooseDoctor();
    }

    private DoctorCardListener mDotorCardListener;

    public void setDoctorCardListener(DoctorCardListener mDotorCardListener) {
        this.mDotorCardListener = mDotorCardListener;
    }

    public interface TransferListener {
        void goToTransfer();
    }

    private TransferListener mTransferListener;

    public void setTransferListener(TransferListener mTransferListener) {
        this.mTransferListener = mTransferListener;
    }

    public interface InspectListener {
        void goToInspect();
    }

    private InspectListener mInspectListener;

    public void setInspectListener(InspectListener mInspectListener) {
        this.mInspectListener = mInspectListener;
    }

    //表单
    public interface FormListCallListener {
        void gotoFormList();
    }

    private FormListCallListener mFormListCallListener;

    public void setFormListCallListener(FormListCallListener mFormListCallListener) {
        this.mFormListCallListener = mFormListCallListener;
    }

    /**
     * Consulted in several places: the voice-button gate, the enlarge button, ITEM_VIDEO, the
     * ITEM_TAKE_PICTURE check for bussType "1", and onResume's room check for bussType "1".
     */
    public interface VideoCallListener {
        void goToVideoCall();

        int login();

        boolean isOnline();

        boolean isOffHook();

        void enlargeVideo();

        /**
         * 检查先前已加入的房间状态
         */
        void checkMeetClinicRoomStatus(View view);

    }

    private VideoCallListener mVideoCallListener;

    public void setVideoCallListener(VideoCallListener mVideoCallListener) {
        this.mVideoCallListener = mVideoCallListener;
    }

    private void showPhrasebook() {
        // Opens the extend container when it is closed, or resets it to its default view when
        // open, and only then toggles the phrasebook panel.
        if (!inputMenu.getDetector().isShownchatExtendMenu()) {
            inputMenu.getDetector().onExtendButtonClick();
        } else {
            inputMenu.resetMoreView();
        }
        // A visible phrasebook is closed together with the extend area. Otherwise the phrasebook
        // is shown.
        if (inputMenu.getExtendMenu().isPhrasebookVisibility()) {
            inputMenu.getExtendMenu().hidePhrasebookAndExtand();
        } else {
            inputMenu.getExtendMenu().showPhrasebook();
        }
    }

    protected void inputAtUsername(String username, boolean autoAddAtSymbol) {
        // Mentions are only inserted in group chats, and never for the current user.
        if (EMClient.getInstance().getCurrentUser().equals(username) || chatType != 2) {
            return;
        }

        // The raw username is recorded in the "@" list before it is swapped for a nick, so the "@"
        // list keeps ids while the text shows names.
        EaseAtMessageHelper.get().addAtUser(username);
        EaseUser user = EaseUserUtils.getUserInfo(username);
        if (user != null) {
            username = user.getNick();
        }
        // For example, user "u7" with nick "Ann" inserts "@Ann " when autoAddAtSymbol is true, or
        // "Ann " when it is false.
        if (autoAddAtSymbol) {
            inputMenu.insertText("@" + username + " ");
        } else {
            inputMenu.insertText(username + " ");
        }

    }

    protected void inputAtUsername(String username) {
        inputAtUsername(username, true);
    }

    /**
     * send text message
     */
    public void sendTextMessage(String content) {
        // Content mentioning a recorded "@" user is sent as an "@" message, which only works in
        // group chats.
        if (EaseAtMessageHelper.get().containsAtUsername(content)) {
            sendAtMessage(content);
        } else {
            // Pasted image-text content (copied as "img:…-&&&-") has its marker removed and is
            // sent straight through the chat manager. For example, "img:-&&&-" becomes the body
            // "img:". This bypasses sendMessage, so it is sent and not only inserted locally.
            if (content.startsWith("img:") && content.endsWith("-&&&-")) {
                EMMessage message = EMMessage.createTxtSendMessage(content.replace("-&&&-", ""), toChatUsername);
                if (chatType == 2) {
                    message.setChatType(EMMessage.ChatType.GroupChat);
                } else if (chatType == 3) {
                    message.setChatType(EMMessage.ChatType.ChatRoom);
                }
                // Host attributes are added before sending. The list then refreshes without
                // jumping to the last item.
                setMessageAttributes(message);
                EMClient.getInstance().chatManager().sendMessage(message);
                messageList.refresh();
            } else {
                EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
                sendMessage(message);
            }
        }
    }

    /**
     * send @ message, only support group chat message
     */
    public void sendAtMessage(String content) {
        // Other chat types only log and drop the message.
        if (chatType != 2) {
            EMLog.e(TAG, "only support group chat message");
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
        // Only the group owner can mention everyone: then em_at_list is "ALL". Otherwise it is the
        // JSON array of the usernames mentioned in the content.
        if (EMClient.getInstance().getCurrentUser().equals(group.getOwner())
                && EaseAtMessageHelper.get().containsAtAll(content)) {
            message.setAttribute("em_at_list", "ALL");
        } else {
            message.setAttribute("em_at_list",
                    EaseAtMessageHelper.get().atListToJsonArray(
                            EaseAtMessageHelper.get().getAtMessageUsernames(content)));
        }
        sendMessage(message);
    }

    /**
     * send big expression message
     */
    protected void sendBigExpressionMessage(String name, String identityCode) {
        EMMessage message = EaseCommonUtils.createExpressionMessage(toChatUsername, name, identityCode);
        sendMessage(message);
    }

    /**
     * send voice message
     */
    protected void sendVoiceMessage(String filePath, int length) {
        sendMessage(EMMessage.createVoiceSendMessage(filePath, length, toChatUsername));

    }

    /**
     * send image
     */
    protected void sendImageMessage(String imagePath) {
        // A missing file shows a centred toast and nothing is sent.
        if (!new File(imagePath).exists()) {
            Toast toast = Toast.makeText(this.getActivity(), R.string.cant_find_pictures, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        // Images travel as text messages with body "img:" and the path in "localUrl". sendMessage
        // then only inserts them into the local conversation.
        EMMessage message = EMMessage.createTxtSendMessage("img:", toChatUsername);
        message.setAttribute("localUrl", imagePath);
        sendMessage(message);
    }

    /**
     * send location message
     */
    protected void sendLocationMessage(double latitude, double longitude, String locationAddress) {
        EMMessage message = EMMessage.createLocationSendMessage(latitude, longitude, locationAddress, toChatUsername);
        sendMessage(message);
    }

    /**
     * send video message
     */
    protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        EMMessage message = EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, toChatUsername);
        sendMessage(message);
    }

    /**
     * send file
     */
    protected void sendFileMessage(String filePath) {
        EMMessage message = EMMessage.createFileSendMessage(filePath, toChatUsername);
        sendMessage(message);
    }

    private void setMessageAttributes(EMMessage emMessage) {
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(emMessage);
        }
    }

    /**
     * send message
     */
    protected void sendMessage(EMMessage message) {
        // A null message, for example from a failed factory call, is ignored.
        if (message == null) {
            return;
        }
        LogUtils.e("---sendMessage" + message.toString());

        // Chat type 1 leaves the SDK's default chat type, set when the message was created.
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }

        else if (chatType == 3) {
                   message.setChatType(EMMessage.ChatType.ChatRoom);
               }
        // For bussType "6", every outgoing message carries the logged-in doctor's userType.
        if ("6".equals(bussType)) {
            message.setAttribute("userType", AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getUserType());
        }

        // The flow splits by message kind. Image-text is stored locally only, other text and every
        // other kind get the host's attributes and are sent. Voice also gets a status callback.
        if (message.getType() == EMMessage.Type.TXT) {
            EMTextMessageBody emTextMessageBody = (EMTextMessageBody) message.getBody();
            if (MessageTxtImageUtils.isImage(emTextMessageBody)) {
                // The avatar and gender attributes are added only when the body's text is exactly
                // "img:", which is the form sendImageMessage creates.
                if (emTextMessageBody.toString().endsWith("txt:\"img:\"")) {
                    message.setAttribute("avatar", AppSession.doctor.photo);
                    message.setAttribute("gender", AppSession.doctor.gender);
                }
                // insertMessage stores the message in the local conversation without sending it.
                conversation.insertMessage(message);
            } else {
                setMessageAttributes(message);
                EMClient.getInstance().chatManager().sendMessage(message);
            }
        } else if (message.getType() == EMMessage.Type.VOICE) {
            setMessageAttributes(message);

            // On a successful voice send the message itself is posted on the EventBus. Errors and
            // progress are not reported.
            message.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    EventBus.getDefault().post(message);
                }

                @Override
                public void onError(int code, String error) {
                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
            EMClient.getInstance().chatManager().sendMessage(message);
        } else {
            setMessageAttributes(message);
            EMClient.getInstance().chatManager().sendMessage(message);
        }
        // A send jumps the list out of history mode and scrolls to the newest message, once the
        // list exists.
        if (isMessageListInited) {
            messageList.setSeekToHistoryfalse();
            messageList.refreshSelectLast();
        }
    }

    /**
     * resend message
     */
    public void resendMessage(EMMessage message) {
        // Resetting the status to CREATE is what lets the SDK send a failed message again.
        message.setStatus(EMMessage.Status.CREATE);
        EMClient.getInstance().chatManager().sendMessage(message);
        messageList.refresh();
    }

    /**
     * 根据图库图片uri发送图片
     */
    protected void sendPicByUri(Uri selectedImage) {
        // The URI is resolved to a file path through the DATA column. The cursor is closed before
        // the image is sent.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = null;
            // A missing column or an empty result leaves the path null, which shows the toast
            // below.
            if (columnIndex >= 0 && cursor.moveToFirst()) {
                picturePath = cursor.getString(columnIndex);
            }
            cursor.close();

            // The literal string "null" is treated like a missing path.
            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(getActivity(), R.string.cant_find_pictures, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendImageMessage(picturePath);
        } else {
            // With no cursor, the URI's path is used directly as a file path.
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(getActivity(), R.string.cant_find_pictures, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;

            }
            sendImageMessage(file.getAbsolutePath());
        }

    }

    /**
     * 根据uri发送文件
     */
    protected void sendFileByUri(Uri uri) {
        String filePath = null;
        // Only content and file URIs are resolved. Any other scheme leaves filePath null and
        // returns without a message.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;

            try {
                cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(column_index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
        // A failed content lookup also ends here silently, because its exception was only printed.
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Toast.makeText(getActivity(), R.string.File_does_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        // The limit is 10 * 1024 * 1024 = 10485760 bytes. A file of exactly that size is sent; one
        // byte more shows the toast.
        if (file.length() > 10 * 1024 * 1024) {
            Toast.makeText(getActivity(), R.string.The_file_is_not_greater_than_10_m, Toast.LENGTH_SHORT).show();
            return;
        }

        // 创建一个文件消息
        sendFileMessage(filePath);
    }

    /**
     * capture new image
     */
    protected void selectPicFromCamera() {
        // Capturing needs external storage. Without it a toast is shown and no file is created.
        if (!EaseCommonUtils.isSdcardExist()) {
            Toast.makeText(getActivity(), R.string.sd_card_does_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        // When the camera permission is missing, the method asks for it and returns. A grant calls
        // this method again, and a denial shows a toast.
        if (!com.yanzhenjie.permission.AndPermission.hasPermission(ChatFragment.this.getActivity(), new String[]{"android.permission.CAMERA"})) {
            PermissionHelper.request("android.permission.CAMERA")
                    .with(this.getActivity())
                    .callback(new PermissionHelper.Callback() {
                        @Override
                        public void call(Boolean value) {
                            if (value) {
                                selectPicFromCamera();
                            } else {
                                ToastUtil.show("拍照权限未获取，拍照功能无法使用");
                            }
                        }
                    }).start();
            return;
        }

        // The file name is the current user id followed by the current milliseconds and ".jpg", so
        // each capture gets a new file. Missing parent directories are created first.
        cameraFile = new File(PathUtil.getInstance().getImagePath(),
                EMClient.getInstance().getCurrentUser() + System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // SDK versions above 21 pass a FileProvider URI with authority "<package>.fileprovider"
        // and grant read access. Older versions pass a plain file URI.
        if (Build.VERSION.SDK_INT > 21) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), getActivity().getPackageName() + ".fileprovider", cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        }

        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 从图库获取图片
     */
    protected void selectPicFromLocal() {
        Intent intent;
        // Before API 19 a generic image picker is used. From 19 onward the media store's image
        // picker is used. Both results go to sendPicByUri.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    /**
     * 清空消息
     */
    protected void emptyHistory() {
        // Messages are cleared only after confirmation. A null conversation skips the clear but
        // still refreshes the list.
        String msg = getResources().getString(R.string.Whether_to_empty_all_chats);

        new EaseAlertDialog(getActivity(), null, msg, null, new EaseAlertDialog.AlertDialogUser() {

            @Override
            public void onResult(boolean confirmed, Bundle bundle) {
                if (confirmed) {
                    if (conversation != null)
                        conversation.clearAllMessages();
                    messageList.refresh();
                }
            }
        }, true).show();
    }

    /**
     * 进入群组详情
     */
    protected void toGroupDetails() {
        // Group details open only when the SDK knows the group. Chat rooms go straight to the
        // helper, and single chats do nothing.
        if (chatType == 2) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
            if (group == null) {
                Toast.makeText(getActivity(), R.string.gorup_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
            if (chatFragmentHelper != null) {
                chatFragmentHelper.onEnterToChatDetails();
            }
        } else if (chatType == 3) {
            if (chatFragmentHelper != null) {
                chatFragmentHelper.onEnterToChatDetails();
            }
        }

    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        // Same checks as hideSoftKeyboard, but through the inputManager set in initView.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 转发消息
     */
    protected void forwardMessage(String forward_msg_id) {
        // The message must exist locally. Its kind then decides how it is sent again into this
        // chat.
        EMMessage forward_msg = EMClient.getInstance().chatManager().getMessage(forward_msg_id);
        EMMessage.Type type = forward_msg.getType();
        switch (type) {
            case TXT:
                // Big-expression texts are sent again as expressions with their stored id, so they
                // keep their sticker form.
                if (forward_msg.getBooleanAttribute("em_is_big_expression", false)) {
                    String name = ((EMTextMessageBody) forward_msg.getBody()).getMessage();
                    sendBigExpressionMessage(name, forward_msg.getStringAttribute("em_expression_id", null));
                } else {
                    // 获取消息内容，发送消息
                    String content = ((EMTextMessageBody) forward_msg.getBody()).getMessage();
                    sendTextMessage(content);
                }
                break;
            case IMAGE:
                // 发送图片
                String filePath = ((EMImageMessageBody) forward_msg.getBody()).getLocalUrl();
                // A null local path sends nothing. A missing full image falls back to the
                // thumbnail path, and sendImageMessage toasts if that is missing too.
                if (filePath != null) {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        // 不存在大图发送缩略图
                        filePath = ((EMImageMessageBody) forward_msg.getBody()).thumbnailLocalPath();
                    }
                    sendImageMessage(filePath);
                }
                break;
            default:
                break;
        }

        // When the forwarded message came from a chat room, that room is left after forwarding.
        if (forward_msg.getChatType() == EMMessage.ChatType.ChatRoom) {
            EMClient.getInstance().chatroomManager().leaveChatRoom(forward_msg.getTo());
        }

    }

    /**
     * Call before onActivityCreated. onMessageListInit reads the custom row provider once, and the
     * menu registration methods do nothing while this is null.
     */
    public void setChatFragmentListener(ChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    /**
     * inputMenu only exists after initView, so this must be called after onActivityCreated.
     */
    public void setOnMoreClick(EaseChatInputMenu.OnMoreClick click) {
        inputMenu.setOnMoreClick(click);
    }

    /**
     * 针对">"符号
     */
    public interface OnTextviewGotoAddrecipeClickListener {
        void onTextviewGotoAddrecipeClick(TextView textview);

    }

    /**
     * chat fragment helper
     * if you don't implement this class, the default action will be used
     */
    public interface ChatFragmentHelper {
        /**
         * submit message attribute before send message
         */
        void onSetMessageAttributes(EMMessage message);

        /**
         * enter to chat detail
         */
        void onEnterToChatDetails();

        /**
         * on avatar clicked
         */
        void onAvatarClick(String username);

        /**
         * on avatar long pressed
         */
        void onAvatarLongClick(String username);

        /**
         * on message bubble clicked
         */
        boolean onMessageBubbleClick(EMMessage message);

        /**
         * on message bubble long pressed
         */
        void onMessageBubbleLongClick(EMMessage message);

        /**
         * on extend menu item clicked, return true if you want to override
         */
        boolean onExtendMenuItemClick(int itemId, View view);

        /**
         * on set custom chat row provider
         */
        EaseCustomChatRowProvider onSetCustomChatRowProvider();

        /**
         * 隐藏topview
         */
        void hideTopview();

        ArrayList<ExtendItem> getExtendItems();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag only makes savedInstanceState non-null on recreation. onActivityCreated checks
        // for non-null and never reads the value.
        outState.putBoolean("isinitedview", true);
    }

    /**
     * 加入聊天室后添加监听，供子类实现
     */
    protected void addChatRoomChangeListenr() {

    }

    protected void onChatRoomViewCreation() {
        // The loading dialog stays up until the join answers. Both callbacks dismiss it on the UI
        // thread.
        LoadingDialog.show(getActivity());
        EMClient.getInstance().chatroomManager().joinChatRoom(toChatUsername, new EMValueCallBack<EMChatRoom>() {

            @Override
            public void onSuccess(final EMChatRoom value) {
                ChatFragment.this.getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Setup runs only while the activity is alive and the joined room is the
                        // one this screen shows. It then runs the same steps setUpView skips for
                        // chat rooms.
                        if (!ChatFragment.this.getActivity().isFinishing() && toChatUsername.equals(value.getId())) {
                            LoadingDialog.dismiss();
                            EMClient.getInstance().chatroomManager().getChatRoom(toChatUsername);
                            addChatRoomChangeListenr();
                            onConversationInit();
                            onMessageListInit();
                            messageList.setRefresh();
                        }
                    }
                });
            }

            @Override
            public void onError(final int error, String errorMsg) {
                EMLog.d(TAG, "join room failure : " + error);
                ChatFragment.this.getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                    }
                });
                // A failed join closes the screen.
                ChatFragment.this.getActivity().finish();
            }
        });
    }

    public RelativeLayout getTalkVideoStateView() {
        return mTalkVideoStateView;
    }

    private RelativeLayout mTalkVideoStateView;

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Created in initView(inflater, …) and shared with messageList.init, which loads into its
     * list.
     */
    RefreshHandler mRefreshHandler;
    /**
     * Attached in onActivityCreated and detached in onDestroy through EaseUI's current profile
     * provider.
     */
    NickAvatarProvider mProvider;

    public void onEventMainThread(PhotoEvent photoEvent) {
        // Only picks tagged with this class's name are handled. ITEM_PICTURE passes that name to
        // the multi-select screen.
        if (!ChatFragment.class.getName().equals(photoEvent.getClassName())) {
            return;
        }
        // Each selected path goes through sendImageMessage in turn, on the io scheduler.
        io.reactivex.Observable.just(photoEvent.getMultiList())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<ArrayList<String>>() {
                    @Override
                    public void accept(ArrayList<String> imagePathList) throws Exception {
                        for (String imagePath : imagePathList) {
                            sendImageMessage(imagePath);
                        }
                    }
                });
    }

    /**
     * extendItems
     */
    ArrayList<ExtendItem> mExtendItemMoreList = new ArrayList<>();
    /**
     * The "more" panel list and the quick-bar list. Both are cleared and rebuilt on every
     * onResume, from saved JSON id arrays or from per-bussType defaults.
     */
    ArrayList<ExtendItem> mExtentItemFastList = new ArrayList<>();
    /**
     * Copied from AppSession in onCreate. When false, service-package items are filtered out at
     * registration time and by solveServicePacage.
     */
    private boolean mShowPackageService;

    /**
     * Used as the key argument to PrefsUtils.getString, with the bussType string as the first
     * argument, to load the saved quick-bar ("1") and more-panel ("2") id arrays.
     */
    public static final String EXTENDITEM_FAST_TYPE = "1";

    public static final String EXTENDITEM_MORE_TYPE = "2";

    /**
     * Item ids are stored in the saved JSON arrays, mapped back by getExtendItem, and dispatched
     * by MyItemClickListener.
     */
    public static final int ITEM_VIDEO = 0;
    public static final int ITEM_TAKE_PICTURE = 1;
    public static final int ITEM_PICTURE = 2;
    public static final int ITEM_PHRASEBOOK = 3;
    public static final int ITEM_APPOINT = 4;
    public static final int ITEM_RECIPE = 5;
    public static final int ITEM_CALL = 6;
    public static final int ITEM_FOLLOWUP = 7;
    public static final int ITEM_DOCTORCARD = 8;
    public static final int ITEM_ARTICLE = 9;
    public static final int ITEM_ASSESS = 10;
    public static final int ITEM_TRANSFER = 11;
    public static final int ITEM_INSPECT = 12;
    public static final int ITEM_CONSULT = 13;
    public static final int ITEM_VIDEO_CHAT = 14;
    public static final int ITEM_QUESTIONNAIRE = 15;
    public static final int ITEM_SERVICE_PACKAGE = 16;
    public static final int ITEM_TCENT_VIDEO = 17;
    public static final int ITEM_SHOW_EMOJI = 18;
    public static final int ITEM_TFUNCTION_EDIT = 19;
    public static final int ITEM_SHOW_MORE = 20;
    public static final int ITEM_YUJIAN = 21;

    /**
     * Each constant carries a title string, a drawable for the more panel, a drawable for the
     * quick bar and the id used in saved arrays and clicks. The constants are shared singletons,
     * so one ExtendItem may sit in both lists at once.
     */
    public enum ExtendItem {
        Video(R.string.attach_conversation_video,
                R.drawable.ease_chat_video_selector,
                R.drawable.ease_chat_video_fast_selector,
                ITEM_VIDEO),
        TakePic(R.string.attach_take_pic,
                R.drawable.ease_chat_takepic_selector,
                R.drawable.ease_chat_takepic_fast_selector,
                ITEM_TAKE_PICTURE), Picture(R.string.attach_picture, R.drawable.ease_chat_image_selector,
                R.drawable.ease_chat_image_fast_selector,
                ITEM_PICTURE),
        Phrasebook(R.string.attach_phrasebook, R.drawable.ease_chat_phrasebook_selector,
                R.drawable.ease_chat_phrasebook_fast_selector,
                ITEM_PHRASEBOOK),
        Appoint(R.string.attach_appoint, R.drawable.ease_chat_appoint_selector,
                R.drawable.ease_chat_appoint_fast_selector,
                ITEM_APPOINT),/* 预约 */
        Recipe(R.string.attach_recipe, R.drawable.ease_chat_recipe_selector, R.drawable.ease_chat_recipe_fast_selector, ITEM_RECIPE),/* 处方 */
        CALL(R.string.attach_call, R.drawable.ease_chat_call_selector,
                R.drawable.ease_chat_call_fast_selector,
                ITEM_CALL),/* 电话沟通 */
        FOLLOWUP(R.string.attach_followup, R.drawable.ease_chat_followup_form_selector,
                R.drawable.ease_chat_followup_form_fast_selector,
                ITEM_FOLLOWUP),/* 表单 */
        DoctorCard(R.string.attach_doctorcard, R.drawable.ease_chat_doctor_selector,
                R.drawable.ease_chat_doctor_fast_selector, ITEM_DOCTORCARD),/* 名片 */
        ARTICLE(R.string.attach_article, R.drawable.ease_chat_article_selector,
                R.drawable.ease_chat_article_fast_selector,
                ITEM_ARTICLE),/* 文章 */
        ASSESS(R.string.attach_assess, R.drawable.ease_chat_assess_selector, R.drawable.ease_chat_assess_fast_selector, ITEM_ASSESS),/* 评估 */
        Transfer(R.string.attach_transfer, R.drawable.ease_chat_transfer_selector,
                R.drawable.ease_chat_transfer_fast_selector,
                ITEM_TRANSFER),/* 转诊 */
        Inspect(R.string.attach_inspect, R.drawable.ease_chat_jiancha_selector, R.drawable.ease_chat_jiancha_fast_selector, ITEM_INSPECT),/* 检验 */
        Consult(R.string.attach_consult, R.drawable.ease_chat_consult_selector,
                R.drawable.ease_chat_consult_fast_selector,
                ITEM_CONSULT),/* 会诊 */
        VideoChat(R.string.ease_attach_video_chat, R.drawable.ease_chat_video_selector,
                R.drawable.ease_chat_video_fast_selector,
                ITEM_VIDEO_CHAT),
        QUESTIONNAIRE(R.string.ease_questionnaire, R.drawable.ease_chat_article_selector,
                R.drawable.ease_chat_article_fast_selector,
                ITEM_QUESTIONNAIRE),/* 问卷 */
        SERVICEPACKAGE(R.string.ease_service_package, R.drawable.ease_chat_service_package_selector, R.drawable.ease_chat_service_package_fast_selector, ITEM_SERVICE_PACKAGE),/* 服务包 */
        ITEMTCENTVIDEO(R.string.attach_video_tx, R.drawable.ease_chat_video_selector,
                R.drawable.ease_chat_video_fast_selector,
                ITEM_TCENT_VIDEO), EMOJI(R.string.ease_attach_emoji, R.drawable.ease_chat_emoji_selector, R.drawable.ease_chat_emoji_fast_selector, ITEM_SHOW_EMOJI),
        FUNCTION_EDIT(R.string.ease_attach_funcition_edit, R.drawable.ease_chat_edit_selector, R.drawable.ease_chat_edit_fast_selector, ITEM_TFUNCTION_EDIT),
        SHOW_MORE(R.string.ease_attach_show_more, R.drawable.ease_chat_show_more_selector, R.drawable.ease_chat_show_more_selector, ITEM_SHOW_MORE),
        Yujian(R.string.attach_yujian, R.drawable.ease_chat_followup_form_selector,
                R.drawable.ease_chat_followup_form_fast_selector,
                ITEM_YUJIAN),
        ;
        /**
         * A public mutable field on a shared enum constant: any change is visible to every list
         * that holds the item.
         */
        public boolean select;
        public int titleId;
        public int drawable;
        public int fastDrawable;
        public int itemId;

        /**
         * The four-argument form starts each item with select false.
         */
        ExtendItem(@StringRes int titleId, @DrawableRes int drawable, @DrawableRes int fastDrawable, int itemId) {
            this(titleId, drawable, fastDrawable, itemId, false);

        }

        ExtendItem(@StringRes int titleId, @DrawableRes int drawable, @DrawableRes int fastDrawable, int itemId, boolean select) {
            this.drawable = drawable;
            this.fastDrawable = fastDrawable;
            this.titleId = titleId;
            this.itemId = itemId;
            this.select = select;
        }
    }

    class MyItemClickListener implements EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {
        @Override
        public void onClick(int id, View view) {
            // The helper gets the first chance at every click. Returning true skips the default
            // handling below.
            if (chatFragmentHelper != null && chatFragmentHelper.onExtendMenuItemClick(id, view)) {
                return;
            }
            switch (id) {
                case ITEM_VIDEO:
                    // Same permission flow as the enlarge button: goToVideoCall runs directly when
                    // granted, or after the request only when the result is Boolean.TRUE.
                    if (!com.yanzhenjie.permission.AndPermission.hasPermission(ChatFragment.this.getContext(), PermissionHelper.VIDEO_PERMISSIONS)) {
                        PermissionHelper.request(PermissionHelper.VIDEO_PERMISSIONS)
                                .with(ChatFragment.this.getActivity())
                                .callback(new PermissionHelper.Callback() {
                                    @Override
                                    public void call(Boolean value) {
                                        if (Boolean.TRUE.equals(value)) {
                                            mVideoCallListener.goToVideoCall();
                                        }
                                    }
                                }).start();
                    } else {
                        mVideoCallListener.goToVideoCall();
                    }
                    break;
                case ITEM_PHRASEBOOK:
                    inputMenu.setModeKeyboard();
                    showPhrasebook();
                    break;
                case ITEM_PICTURE:
                    // The picker is tagged with this class's name so the PhotoEvent handler
                    // accepts its results.
                    PhotoMultiSelectActivity.startWithFlag(getActivity(), 2,
                            ChatFragment.class.getName(), 9, 1);
                    break;
                case ITEM_TAKE_PICTURE:
                    // For bussType "1", the camera is blocked during an active video call.
                    if (bussType.equals("1") && mVideoCallListener.isOffHook()) {
                        ToastUtil.show(R.string.toast_videochating_retry, Toast.LENGTH_SHORT);
                        return;
                    }
                    selectPicFromCamera();
                    break;
                case ITEM_ARTICLE: {
                    String profession = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().profession;
                    com.alibaba.android.arouter.launcher.ARouter.getInstance()
                            .build("/article/selectarticle")
                            .withSerializable("professionCode", profession)
                            .withSerializable("bottomeType", BottomType.SendInChat)
                            .navigation(getActivity());
                    break;
                }
                // Transfer, inspect, doctor card, follow-up, video request and service package
                // hand off to the host listeners set through the setters above.
                case ITEM_TRANSFER: {
                    mTransferListener.goToTransfer();
                    break;
                }
                case ITEM_INSPECT: {
                    mInspectListener.goToInspect();
                    break;
                }
                case ITEM_DOCTORCARD: {
                    mDotorCardListener.goToChooseDoctor();
                    break;
                }
                case ITEM_FOLLOWUP: {
                    mFormListCallListener.gotoFormList();
                    break;
                }
                case ITEM_TCENT_VIDEO:
                    mVideoRequestCallListener.goVideoRequestCall();
                    break;
                case ITEM_SERVICE_PACKAGE:
                    mServicePackageListener.goServicePackage();
                    break;
                // The show-more item opens the more panel and returns the input to keyboard mode.
                case ITEM_SHOW_MORE:
                    inputMenu.showMoreViewClicked();
                    inputMenu.setModeKeyboard();
                    break;
                case ITEM_SHOW_EMOJI:
                    inputMenu.showEmojiViewClicked();
                    break;
                case ITEM_TFUNCTION_EDIT:
                    // Drops the trailing FUNCTION_EDIT entry before opening the editor, as the
                    // guide-dismiss event does.
                    mExtendItemMoreList.remove(mExtendItemMoreList.size() - 1);
                    FunctionEditActivity.startActivity(getActivity(), mExtentItemFastList, mExtendItemMoreList, bussType);
                    break;
                default:
                    break;
            }
        }
    }

    private void getExtendItems() throws JSONException {
        // The list is cleared first, so each onResume rebuilds it instead of appending to the
        // previous one.
        mExtendItemMoreList.clear();
        // Each bussType block follows the same pattern: a saved JSON array of ids if present,
        // otherwise defaults, then FUNCTION_EDIT appended. A bussType with no block leaves the
        // list empty.
        if ("1".equals(bussType)) {
            String extendItems = PrefsUtils.getString("1", EXTENDITEM_MORE_TYPE, "");
            if (StringUtils.isEmpty(extendItems)) {
                if (!AppKey.isZlys()) {
                    mExtendItemMoreList.add(ExtendItem.Appoint);
                }
                mExtendItemMoreList.add(ExtendItem.CALL);
                mExtendItemMoreList.add(ExtendItem.Transfer);
                mExtendItemMoreList.add(ExtendItem.Inspect);
            } else {
                // Saved arrays must hold integers; the (int) cast on array.get fails otherwise.
                // For example, "[2,1,12]" gives Picture, TakePic and Inspect, and FUNCTION_EDIT is
                // then appended.
                JSONArray array = new JSONArray(extendItems);
                for (int i = 0; i < array.length(); i++) {
                    ExtendItem extendItem = getExtendItem((int) array.get(i));
                    mExtendItemMoreList.add(extendItem);
                }
            }
            mExtendItemMoreList.add(ExtendItem.FUNCTION_EDIT);
        }
        if ("6".equals(bussType)) {
            String extendItems = PrefsUtils.getString("6", EXTENDITEM_MORE_TYPE, "");
            if (StringUtils.isEmpty(extendItems)) {
                mExtendItemMoreList.add(ExtendItem.TakePic);
                mExtendItemMoreList.add(ExtendItem.Picture);
                if (!AppKey.isZlys()) {
                    mExtendItemMoreList.add(ExtendItem.Appoint);
                }
                mExtendItemMoreList.add(ExtendItem.Transfer);
                mExtendItemMoreList.add(ExtendItem.Inspect);
                mExtendItemMoreList.add(ExtendItem.Recipe);
                mExtendItemMoreList.add(ExtendItem.Consult);
                if (mShowPackageService) {
                    mExtendItemMoreList.add(ExtendItem.SERVICEPACKAGE);
                }
            } else {
                JSONArray array = new JSONArray(extendItems);
                for (int i = 0; i < array.length(); i++) {
                    ExtendItem extendItem = getExtendItem((int) array.get(i));
                    mExtendItemMoreList.add(extendItem);
                }
            }
            //判断mExtentItemFastList是否包含mExtendItemMoreList中包含的服务包的item
            //如果有选择的服务包不显示
            solveServicePacage(mExtendItemMoreList);
            // FUNCTION_EDIT is appended after solveServicePacage, so it always stays the last
            // entry for this bussType.
            mExtendItemMoreList.add(ExtendItem.FUNCTION_EDIT);
        }
        if ("2".equals(bussType)) {
            String extendItems = PrefsUtils.getString("2", EXTENDITEM_MORE_TYPE, "");
            if (StringUtils.isEmpty(extendItems)) {
                // With no saved list for "2", the defaults depend on a server check of whether
                // video is enabled, so they are filled in asynchronously. The
                // registerMoreExtendMenuItems call at the end of this method registers the list as it
                // is at that moment. The callbacks below register again once the items are in.
                // bussID must parse as an int, or Integer.parseInt throws before the request
                // starts.
                HttpClient.getInstance()
                        .create(ConsultRpcApi.class)
                        .getVideoConsultButtonShowFlag(Integer.parseInt(bussID))
                        .compose(RxTransformers.bindLifecycle(ChatFragment.this.bindUntilEvent(FragmentEvent.DESTROY)))
                        .subscribe(new ResponseObserver<Boolean>() {
                            @Override
                            public void onNext(final Boolean data) {
                                // onNext moves to the UI thread before touching the list, because
                                // the registration calls update views.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The runnable waits 500 ms on the UI thread, then
                                            // adds the defaults. The video item is included only
                                            // when the server answered true.
                                            Thread.sleep(500);
                                            mExtendItemMoreList.add(ExtendItem.TakePic);
                                            mExtendItemMoreList.add(ExtendItem.Picture);
                                            if (data) {
                                                mExtendItemMoreList.add(ExtendItem.ITEMTCENTVIDEO);
                                            }
                                            mExtendItemMoreList.add(ExtendItem.Inspect);
                                            mExtendItemMoreList.add(ExtendItem.Recipe);

                                            // Team consults leave out Yujian, and the error path
                                            // below follows the same rule.
                                            if (!isTeamConsult) {
                                                mExtendItemMoreList.add(ExtendItem.Yujian);
                                            }
                                            if (mShowPackageService) {
                                                mExtendItemMoreList.add(ExtendItem.SERVICEPACKAGE);
                                            }
                                            mExtendItemMoreList.add(ExtendItem.ARTICLE);
                                            mExtendItemMoreList.add(ExtendItem.FUNCTION_EDIT);

                                            // Registering again replaces the menu that the
                                            // method's final registerMoreExtendMenuItems built
                                            // before these items arrived.
                                            registerMoreExtendMenuItems();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // On error the defaults are the same minus the video and article
                                // items.
                                mExtendItemMoreList.add(ExtendItem.TakePic);
                                mExtendItemMoreList.add(ExtendItem.Picture);
                                mExtendItemMoreList.add(ExtendItem.Inspect);
                                mExtendItemMoreList.add(ExtendItem.Recipe);

                                if (!isTeamConsult) {
                                    mExtendItemMoreList.add(ExtendItem.Yujian);
                                }
                                if (mShowPackageService) {
                                    mExtendItemMoreList.add(ExtendItem.SERVICEPACKAGE);
                                }
                                mExtendItemMoreList.add(ExtendItem.FUNCTION_EDIT);

                                registerMoreExtendMenuItems();
                            }

                        });
            } else {

                JSONArray array = new JSONArray(extendItems);
                for (int i = 0; i < array.length(); i++) {
                    ExtendItem extendItem = getExtendItem((int) array.get(i));
                    mExtendItemMoreList.add(extendItem);

                }
                //判断mExtentItemFastList是否包含mExtendItemMoreList中包含的服务包的item
                //如果有选择的服务包不显示
                solveServicePacage(mExtendItemMoreList);
                mExtendItemMoreList.add(ExtendItem.FUNCTION_EDIT);
                // The saved-list path registers here, and again at the end of the method, with the
                // same list.
                registerMoreExtendMenuItems();
            }

        }
        if ("7".equals(bussType)) {
            String extendItems = PrefsUtils.getString("7", EXTENDITEM_MORE_TYPE, "");
            if (StringUtils.isEmpty(extendItems)) {
                mExtendItemMoreList.add(ExtendItem.TakePic);
                mExtendItemMoreList.add(ExtendItem.Picture);
                mExtendItemMoreList.add(ExtendItem.Inspect);
                mExtendItemMoreList.add(ExtendItem.Recipe);

                if (mShowPackageService) {
                    mExtendItemMoreList.add(ExtendItem.SERVICEPACKAGE);
                }
            } else {
                JSONArray array = new JSONArray(extendItems);
                for (int i = 0; i < array.length(); i++) {
                    ExtendItem extendItem = getExtendItem((int) array.get(i));
                    mExtendItemMoreList.add(extendItem);

                }
            }
            //判断mExtentItemFastList是否包含mExtendItemMoreList中包含的服务包的item
            //如果有选择的服务包不显示
            solveServicePacage(mExtendItemMoreList);
            // For "7", ARTICLE and FUNCTION_EDIT are appended on both the saved and the default
            // path.
            mExtendItemMoreList.add(ExtendItem.ARTICLE);
            mExtendItemMoreList.add(ExtendItem.FUNCTION_EDIT);
        }
        if ("3".equals(bussType)) {
            String extendItems = PrefsUtils.getString("3", EXTENDITEM_MORE_TYPE, "");
            if (StringUtils.isEmpty(extendItems)) {
                HttpClient.getInstance()
                        .create(ConsultRpcApi.class)
                        .getVideoConsultButtonShowFlag(Integer.parseInt(bussID))
                        .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                        .subscribe(new ResponseObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean data) {

                                // Here onNext mutates the list directly, without moving to the UI
                                // thread the way the "2" branch does.
                                mExtendItemMoreList.add(ExtendItem.TakePic);
                                mExtendItemMoreList.add(ExtendItem.Picture);
                                if (data) {
                                    mExtendItemMoreList.add(ExtendItem.ITEMTCENTVIDEO);
                                }
                                mExtendItemMoreList.add(ExtendItem.DoctorCard);
                                mExtendItemMoreList.add(ExtendItem.Transfer);
                                if (mShowPackageService) {
                                    mExtendItemMoreList.add(ExtendItem.SERVICEPACKAGE);
                                }
                                mExtendItemMoreList.add(ExtendItem.ARTICLE);
                                mExtendItemMoreList.add(ExtendItem.FUNCTION_EDIT);

                                registerMoreExtendMenuItems();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                mExtendItemMoreList.add(ExtendItem.TakePic);
                                mExtendItemMoreList.add(ExtendItem.Picture);
                                mExtendItemMoreList.add(ExtendItem.DoctorCard);
                                mExtendItemMoreList.add(ExtendItem.Transfer);
                                if (mShowPackageService) {
                                    mExtendItemMoreList.add(ExtendItem.SERVICEPACKAGE);
                                }
                                mExtendItemMoreList.add(ExtendItem.FUNCTION_EDIT);
                                registerMoreExtendMenuItems();
                            }


                        });
            } else {
                JSONArray array = new JSONArray(extendItems);
                for (int i = 0; i < array.length(); i++) {
                    ExtendItem extendItem = getExtendItem((int) array.get(i));
                    mExtendItemMoreList.add(extendItem);

                }
                //判断mExtentItemFastList是否包含mExtendItemMoreList中包含的服务包的item
                //如果有选择的服务包不显示
                solveServicePacage(mExtendItemMoreList);
                mExtendItemMoreList.add(ExtendItem.FUNCTION_EDIT);
                registerMoreExtendMenuItems();
            }

        }
        // "27" is the only bussType whose list gets no FUNCTION_EDIT entry.
        if ("27".equals(bussType)) {
            String extendItems = PrefsUtils.getString("27", EXTENDITEM_MORE_TYPE, "");
            if (StringUtils.isEmpty(extendItems)) {
                mExtendItemMoreList.add(ExtendItem.TakePic);
                mExtendItemMoreList.add(ExtendItem.Picture);
                mExtendItemMoreList.add(ExtendItem.Phrasebook);
            } else {
                JSONArray array = new JSONArray(extendItems);
                for (int i = 0; i < array.length(); i++) {
                    ExtendItem extendItem = getExtendItem((int) array.get(i));
                    mExtendItemMoreList.add(extendItem);
                }
            }
        }
        if ("24".equals(bussType)) {
            String extendItems = PrefsUtils.getString("24", EXTENDITEM_MORE_TYPE, "");
            if (StringUtils.isEmpty(extendItems)) {
                mExtendItemMoreList.add(ExtendItem.TakePic);
                mExtendItemMoreList.add(ExtendItem.Picture);
                mExtendItemMoreList.add(ExtendItem.Inspect);
                mExtendItemMoreList.add(ExtendItem.Recipe);
            } else {
                JSONArray array = new JSONArray(extendItems);
                for (int i = 0; i < array.length(); i++) {
                    ExtendItem extendItem = getExtendItem((int) array.get(i));
                    mExtendItemMoreList.add(extendItem);
                }
            }
            mExtendItemMoreList.add(ExtendItem.FUNCTION_EDIT);
        }
        if ("9".equals(bussType)) {
            String extendItems = PrefsUtils.getString("9", EXTENDITEM_MORE_TYPE, "");
            if (StringUtils.isEmpty(extendItems)) {
                if (!AppKey.isZlys()) {
                    mExtendItemMoreList.add(ExtendItem.Appoint);
                }
                mExtendItemMoreList.add(ExtendItem.Transfer);
                mExtendItemMoreList.add(ExtendItem.Consult);
                mExtendItemMoreList.add(ExtendItem.Inspect);
            } else {
                JSONArray array = new JSONArray(extendItems);
                for (int i = 0; i < array.length(); i++) {
                    ExtendItem extendItem = getExtendItem((int) array.get(i));
                    mExtendItemMoreList.add(extendItem);
                }
            }
            mExtendItemMoreList.add(ExtendItem.FUNCTION_EDIT);
        }
        if ("8".equals(bussType)) {
            String extendItems = PrefsUtils.getString("8", EXTENDITEM_MORE_TYPE, "");
            if (StringUtils.isEmpty(extendItems)) {
                mExtendItemMoreList.add(ExtendItem.Appoint);
                mExtendItemMoreList.add(ExtendItem.Transfer);
                mExtendItemMoreList.add(ExtendItem.Consult);
                mExtendItemMoreList.add(ExtendItem.Inspect);
                mExtendItemMoreList.add(ExtendItem.ARTICLE);
            } else {
                JSONArray array = new JSONArray(extendItems);
                for (int i = 0; i < array.length(); i++) {
                    ExtendItem extendItem = getExtendItem((int) array.get(i));
                    mExtendItemMoreList.add(extendItem);
                }
            }
            mExtendItemMoreList.add(ExtendItem.FUNCTION_EDIT);
        }
        // For "2" and "3" without a saved list, this registers the list before the server answers.
        // The callbacks above register again once their items are in.
        registerMoreExtendMenuItems();
    }

    private void solveServicePacage(ArrayList<ExtendItem> moreItemList) {
        // containServicePackage records that the quick bar holds the service package, and
        // removeServicePackage that the given list does. Either one prevents adding it again.
        boolean containServicePackage = false;
        boolean removeServicePackage = false;
        // The scan stops at the first match. Removing and then breaking straight away keeps the
        // for-each from touching the changed list.
        for (ExtendItem fastItem : mExtentItemFastList) {
            if (fastItem.titleId == R.string.ease_service_package) {
                if (!mShowPackageService) {//设置状态为不存在的时候,需要移除
                    mExtentItemFastList.remove(fastItem);
                }
                containServicePackage = true;
                break;
            }
        }
        // getStationaryExtendItems passes the quick-bar list itself, which always equals itself,
        // so that call only runs the quick-bar cleanup above.
        if (!moreItemList.equals(mExtentItemFastList)) {
            for (ExtendItem item : moreItemList) {
                if (item.titleId == R.string.ease_service_package) {
                    if (!mShowPackageService) {
                        //已经包含了 需要remove
                        moreItemList.remove(item);
                    }
                    removeServicePackage = true;
                    break;
                }
            }
            // For example, with mShowPackageService true, quick bar [Phrasebook, ARTICLE] and more
            // [TakePic], the more list becomes [TakePic, SERVICEPACKAGE]. If the quick bar already
            // held it, nothing is added.
            if (!containServicePackage && !removeServicePackage && mShowPackageService) {
                moreItemList.add(ExtendItem.SERVICEPACKAGE);
            }
        }
    }

    /**
     * 快捷菜单项
     */
    private void getStationaryExtendItems() throws JSONException {
        // Cleared first so each onResume rebuilds the quick bar. It must run before
        // getExtendItems, which reads this list.
        mExtentItemFastList.clear();
        if ("1".equals(bussType)) {
            String extendItems = PrefsUtils.getString("1", EXTENDITEM_FAST_TYPE, "");
            if (StringUtils.isEmpty(extendItems)) {
                mExtentItemFastList.add(ExtendItem.Phrasebook);
                mExtentItemFastList.add(ExtendItem.Video);
                mExtentItemFastList.add(ExtendItem.Picture);
                mExtentItemFastList.add(ExtendItem.TakePic);
            } else {

                JSONArray array = new JSONArray(extendItems);
                for (int i = 0; i < array.length(); i++) {
                    ExtendItem extendItem = getExtendItem((int) array.get(i));
                    mExtentItemFastList.add(extendItem);
                }
            }

        }
        if ("6".equals(bussType)) {
            String extendItems = PrefsUtils.getString("6", EXTENDITEM_FAST_TYPE, "");
            if (StringUtils.isEmpty(extendItems)) {
                mExtentItemFastList.add(ExtendItem.Phrasebook);
                mExtentItemFastList.add(ExtendItem.ARTICLE);
                mExtentItemFastList.add(ExtendItem.FOLLOWUP);
                mExtentItemFastList.add(ExtendItem.CALL);
            } else {

                // Saved quick-bar arrays use the same integer ids as the more list. Unknown ids
                // map to FUNCTION_EDIT.
                JSONArray array = new JSONArray(extendItems);
                for (int i = 0; i < array.length(); i++) {
                    ExtendItem extendItem = getExtendItem((int) array.get(i));
                    mExtentItemFastList.add(extendItem);
                }
                //判断mExtentItemFastList是否包含mExtendItemMoreList中包含的服务包的item
                //如果有选择的服务包不显示
                solveServicePacage(mExtentItemFastList);

            }
        }
        if ("2".equals(bussType)) {
            String extendItems = PrefsUtils.getString("2", EXTENDITEM_FAST_TYPE, "");
            if (StringUtils.isEmpty(extendItems)) {
                if (!AppKey.isZlys()) {
                    mExtentItemFastList.add(ExtendItem.Appoint);
                }
                mExtentItemFastList.add(ExtendItem.Transfer);
                mExtentItemFastList.add(ExtendItem.DoctorCard);
                mExtentItemFastList.add(ExtendItem.Phrasebook);
            } else {

                JSONArray array = new JSONArray(extendItems);
                for (int i = 0; i < array.length(); i++) {
                    ExtendItem extendItem = getExtendItem((int) array.get(i));
                    mExtentItemFastList.add(extendItem);
                }
                //判断mExtentItemFastList是否包含mExtendItemMoreList中包含的服务包的item
                //如果有选择的服务包不显示
                solveServicePacage(mExtentItemFastList);
            }
        }
        if ("7".equals(bussType)) {
            String extendItems = PrefsUtils.getString("7", EXTENDITEM_FAST_TYPE, "");
            if (StringUtils.isEmpty(extendItems)) {
                if (!AppKey.isZlys()) {
                    mExtentItemFastList.add(ExtendItem.Appoint);
                }
                mExtentItemFastList.add(ExtendItem.Transfer);
                mExtentItemFastList.add(ExtendItem.DoctorCard);
                mExtentItemFastList.add(ExtendItem.Phrasebook);
            } else {
                JSONArray array = new JSONArray(extendItems);
                for (int i = 0; i < array.length(); i++) {
                    ExtendItem extendItem = getExtendItem((int) array.get(i));
                    mExtentItemFastList.add(extendItem);
                }
                //判断mExtentItemFastList是否包含mExtendItemMoreList中包含的服务包的item
                //如果有选择的服务包不显示
                solveServicePacage(mExtentItemFastList);
            }
        }
        if ("3".equals(bussType)) {
            String extendItems = PrefsUtils.getString("3", EXTENDITEM_FAST_TYPE, "");
            if (StringUtils.isEmpty(extendItems)) {
                if (!AppKey.isZlys()) {
                    mExtentItemFastList.add(ExtendItem.Appoint);
                }
                mExtentItemFastList.add(ExtendItem.Inspect);
                mExtentItemFastList.add(ExtendItem.Recipe);
                mExtentItemFastList.add(ExtendItem.Phrasebook);
            } else {
                JSONArray array = new JSONArray(extendItems);
                for (int i = 0; i < array.length(); i++) {
                    ExtendItem extendItem = getExtendItem((int) array.get(i));
                    mExtentItemFastList.add(extendItem);
                }
                //判断mExtentItemFastList是否包含mExtendItemMoreList中包含的服务包的item
                //如果有选择的服务包不显示
                solveServicePacage(mExtentItemFastList);
            }
        }
        if ("27".equals(bussType)) {
            // "27" hides the quick bar entirely and leaves the list empty.
            inputMenu.getStationaryExtendMenu().setVisibility(View.GONE);
        }
        if ("24".equals(bussType)) {
            String extendItems = PrefsUtils.getString("24", EXTENDITEM_FAST_TYPE, "");
            if (StringUtils.isEmpty(extendItems)) {
                if (!AppKey.isZlys()) {
                    mExtentItemFastList.add(ExtendItem.Appoint);
                }
                mExtentItemFastList.add(ExtendItem.Transfer);
                mExtentItemFastList.add(ExtendItem.DoctorCard);
                mExtentItemFastList.add(ExtendItem.Phrasebook);
            } else {
                JSONArray array = new JSONArray(extendItems);
                for (int i = 0; i < array.length(); i++) {
                    ExtendItem extendItem = getExtendItem((int) array.get(i));
                    mExtentItemFastList.add(extendItem);
                }
            }
        }
        if ("9".equals(bussType)) {
            String extendItems = PrefsUtils.getString("9", EXTENDITEM_FAST_TYPE, "");
            if (StringUtils.isEmpty(extendItems)) {
                mExtentItemFastList.add(ExtendItem.Phrasebook);
                mExtentItemFastList.add(ExtendItem.VideoChat);
                mExtentItemFastList.add(ExtendItem.Picture);
                mExtentItemFastList.add(ExtendItem.TakePic);
            } else {

                JSONArray array = new JSONArray(extendItems);
                for (int i = 0; i < array.length(); i++) {
                    ExtendItem extendItem = getExtendItem((int) array.get(i));
                    mExtentItemFastList.add(extendItem);

                }
            }
        }
        if ("8".equals(bussType)) {
            String extendItems = PrefsUtils.getString("8", EXTENDITEM_FAST_TYPE, "");
            if (StringUtils.isEmpty(extendItems)) {
                mExtentItemFastList.add(ExtendItem.Phrasebook);
                mExtentItemFastList.add(ExtendItem.VideoChat);
                mExtentItemFastList.add(ExtendItem.Picture);
                mExtentItemFastList.add(ExtendItem.TakePic);
            } else {

                JSONArray array = new JSONArray(extendItems);
                for (int i = 0; i < array.length(); i++) {
                    ExtendItem extendItem = getExtendItem((int) array.get(i));
                    mExtentItemFastList.add(extendItem);
                }
            }
        }
        // Registration runs even when the list is empty; the show-more entry is still added.
        registerStationaryExtendMenuItem();
    }


    /**
     * registers the "more" extend menu items
     */
    protected void registerMoreExtendMenuItems() {
        // Nothing is registered without a host helper, so the more panel keeps its previous items.
        if (chatFragmentHelper != null) {
            List<EaseChatExtendMenu.ChatMenuItemModel> list = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(mExtendItemMoreList)) {
                for (ExtendItem item : mExtendItemMoreList) {
                    //未开通服务包直接不需要显示
                    if (!mShowPackageService && item.titleId == R.string.ease_service_package) {
                        // A disabled service package is filtered here too, so items from saved
                        // arrays never show it while it is off.
                        continue;
                    }
                    // Each item is both registered on the input menu and added to the adapter
                    // list, with the panel drawable.
                    inputMenu.registerExtendMenuItem(item.titleId, item.drawable, item.itemId, extendMenuItemClickListener);
                    EaseChatExtendMenu.ChatMenuItemModel model = new EaseChatExtendMenu.ChatMenuItemModel();
                    model.name = getActivity().getResources().getString(item.titleId);
                    model.image = item.drawable;
                    model.id = item.itemId;
                    model.clickListener = extendMenuItemClickListener;
                    list.add(model);
                }
            }
            // The adapter is replaced with the new list, which may be empty.
            inputMenu.initExtendMenuAdapter(list);
        }
    }

    /**
     * registers the stationary (quick) extend menu items, followed by the "show more" item
     */
    protected void registerStationaryExtendMenuItem() {
        if (chatFragmentHelper != null) {
            List<EaseChatExtendMenu.ChatMenuItemModel> list = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(mExtentItemFastList)) {
                for (ExtendItem item : mExtentItemFastList) {
                    //未开通服务包直接不需要显示
                    if (!mShowPackageService && item.titleId == R.string.ease_service_package) {
                        continue;
                    }
                    inputMenu.registerExtendMenuItem(item.titleId, item.drawable, item.itemId, extendMenuItemClickListener);
                    EaseChatExtendMenu.ChatMenuItemModel model = new EaseChatExtendMenu.ChatMenuItemModel();
                    model.name = getActivity().getResources().getString(item.titleId);
                    // The quick bar uses fastDrawable, while the more panel uses drawable.
                    model.image = item.fastDrawable;
                    model.id = item.itemId;
                    model.clickListener = extendMenuItemClickListener;
                    list.add(model);
                }
            }
            // Show-more is appended last, after any saved or default items, and is not stored in
            // mExtentItemFastList.
            EaseChatExtendMenu.ChatMenuItemModel model = new EaseChatExtendMenu.ChatMenuItemModel();
            model.name = getActivity().getResources().getString(ExtendItem.SHOW_MORE.titleId);
            model.image = ExtendItem.SHOW_MORE.drawable;
            model.id = ExtendItem.SHOW_MORE.itemId;
            model.clickListener = extendMenuItemClickListener;
            list.add(model);
            inputMenu.initStationaryExtendMenuAdapter(list);
        }
        // The input menu is re-initialized even when no helper is set.
        inputMenu.init(null);
    }

    private ExtendItem getExtendItem(int itemId) {
        // Maps a saved id back to its item. ITEM_SHOW_MORE (20) and any unknown id, for example
        // 99, fall to the default and become FUNCTION_EDIT.
        switch (itemId) {
            case ITEM_VIDEO:
                return ExtendItem.Video;
            case ITEM_VIDEO_CHAT:
                return ExtendItem.VideoChat;
            case ITEM_PICTURE:
                return ExtendItem.Picture;
            case ITEM_TAKE_PICTURE:
                return ExtendItem.TakePic;
            case ITEM_APPOINT:
                return ExtendItem.Appoint;
            case ITEM_RECIPE:
                return ExtendItem.Recipe;
            case ITEM_CALL:
                return ExtendItem.CALL;
            case ITEM_FOLLOWUP:
                return ExtendItem.FOLLOWUP;
            case ITEM_DOCTORCARD:
                return ExtendItem.DoctorCard;
            case ITEM_ARTICLE:
                return ExtendItem.ARTICLE;
            case ITEM_ASSESS:
                return ExtendItem.ASSESS;
            case ITEM_TRANSFER:
                return ExtendItem.Transfer;
            case ITEM_INSPECT:
                return ExtendItem.Inspect;
            case ITEM_CONSULT:
                return ExtendItem.Consult;
            case ITEM_PHRASEBOOK:
                return ExtendItem.Phrasebook;
            case ITEM_QUESTIONNAIRE:
                return ExtendItem.QUESTIONNAIRE;
            case ITEM_SERVICE_PACKAGE:
                return ExtendItem.SERVICEPACKAGE;
            case ITEM_TCENT_VIDEO:
                return ExtendItem.ITEMTCENTVIDEO;
            case ITEM_SHOW_EMOJI:
                return ExtendItem.EMOJI;
            case ITEM_TFUNCTION_EDIT:
                return ExtendItem.FUNCTION_EDIT;
            case ITEM_YUJIAN:
                return ExtendItem.Yujian;
            default:
                return ExtendItem.FUNCTION_EDIT;
        }
    }

    /**
     * Carries a received recipe message, posted from onMessageReceived before the
     * current-conversation check.
     */
    public static class MessageEvent {
        public EMMessage message;
    }

    /**
     * xUtils file-download callback that holds a message, a voice bean and the file path the
     * download is saved to.
     */
    public class ManagerCallBack extends RequestCallBack<File> {
        private EMMessage msg;
        private VoiceRecieverBean vb;
        private String saveFileName;

        private ManagerCallBack(String saveFileName, EMMessage msg, VoiceRecieverBean vb) {
            this.saveFileName = saveFileName;
            this.msg = msg;
            this.vb = vb;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            LogUtils.e("---onLoading");
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            LogUtils.e("---onSuccess");


            // On success the held message is inserted into the local conversation, not sent.
            conversation.insertMessage(msg);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            LogUtils.e("---onFailure");
            // On failure the partly written file is deleted.
            AppUtils.deleteFile(saveFileName);
        }

        @Override
        public void onCancelled() {
        }


    }
}
