/*
 * Runs the doctor's remote clinic workbench: a pull-to-refresh pinned-section list of today's
 * work, grouped into the sections "sharing", "targets", "requests" and "unTimeRequest", plus
 * online toggles, an add menu and a banner for returning to a running video call. loadTodayTodo
 * rebuilds the shared items list from one request and then hands off to loadPatientRecords, which
 * puts the "sharing" block at the top and ends the refresh. Reloads come from a 10-second poll
 * while resumed, pull-to-refresh, EventBus events and video call events. Row buttons are routed by
 * section title and by queue or record state to dialogs that start a video call, join or quit a
 * line-up (an HTTP call, then a socket notice), or accept a shared record. videoCallListener
 * reacts to call state bits and closes the clinic after a call that this screen started.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.bingoogolapple.bgabanner.BGAOnNoDoubleClickListener;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.adapter.BaseListAdapter;
import com.android.sys.component.adapter.MultiLayoutAdapter;
import com.android.sys.component.dialog.CustomDialog.AlertDialogBuilder;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.ScrollNotifyLayout;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.FunctionWebActivity;
import com.syteza.ngaridoctor.events.listener.AppointSourceListener;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.http.model.CloudLineUpRequestObj;
import com.syteza.ngaridoctor.http.request.FindEmploymentListByOther;
import com.syteza.ngaridoctor.http.request.FindToDoToday;
import com.syteza.ngaridoctor.http.request.HasOrderPayRequest;
import com.syteza.ngaridoctor.http.request.LineUp;
import com.syteza.ngaridoctor.http.request.QuitLineupRequest;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;
import com.syteza.ngaridoctor.http.response.FindToDoTodayResponse;
import com.syteza.ngaridoctor.intentextra.MainIndex;
import com.syteza.ngaridoctor.remoteclinic.data.CloudClinicMainAdapter;
import com.syteza.ngaridoctor.remoteclinic.http.CloudClinicApi;
import com.syteza.ngaridoctor.http.request.VirtualAccept;
import com.syteza.ngaridoctor.remoteclinic.http.response.FindPatientRecordsResponse;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.normeno.call.CallListener2;
import com.normeno.call.ConsultSession;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.VideoSocketManager;
import com.normeno.nemo.module.BussnissType;
import com.normeno.nemo.module.CallBean;
import com.normeno.nemo.module.CompleteClinicBean;
import com.normeno.nemo.module.EndPoint;
import com.normeno.nemo.module.InviteRespBean;
import com.normeno.nemo.module.LineupBean;
import com.normeno.videochat.NemoVideoActivity;
import com.normeno.videochat.VideoChatManager;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.dic.ClinicStatus;
import eh.entity.dic.OnlineStatus;
import eh.entity.dic.QueueStatus;
import eh.entity.dic.TelClinicFlag;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.exceptions.WebsocketNotConnectedException;


/**
 * 云门诊主界面
 */
@Route(path = "/remoteclinic/main")
public class CloudClinicMainActivity extends SysFragmentActivity {

    /**
     * Background behind the list header. It is stretched while the list is pulled down. Its
     * resting height is read into headerHeight only after the first layout pass.
     */
    private RelativeLayout headerBgLayout;
    /**
     * Resting height of headerBgLayout. It is captured in a posted runnable in initListView, so it
     * stays 0 until the list has been laid out, and stretching is measured from this value.
     */
    private int headerHeight;
    /**
     * Content view of refreshHandler, cast so that it can report the pull distance used to stretch
     * headerBgLayout.
     */
    private ScrollNotifyLayout hintListView;

    private TextView titleView;
    private RelativeLayout onlineLayout;
    private ToggleButton onlineToggle;
    private View headerView;
    private View newMsgView;
    /**
     * Backing list of the adapter. The same instance is passed to setupAdapter, so it is changed
     * in place and followed by notifyDataSetChanged, never replaced. Its order is the sharing
     * block first, then targets, requests and unTimeRequest. Each section opens with a title item
     * that has a null queue, a null record and index 0.
     */
    private ArrayList<CloudClinicMainAdapter.ItemData> items;
    private PinnedSectionListView listView;
    /**
     * Item of the most recent video call started by startVideoCall. The call listener,
     * sendCompleteClinic and the complete-clinic dialog read it. It is null until the first call.
     */
    private CloudClinicMainAdapter.ItemData currentItem;
    private MultiLayoutAdapter<CloudClinicMainAdapter.ItemData> adapter;

    private PtrClassicFrameLayout refreshFrame;
    private RefreshHandler refreshHandler;
    private View emptyView;
    private ToggleButton onlineEmptyToggle;
    private RelativeLayout onlineEmptyLayout;
    private boolean refreshing;
    /**
     * Session captured once in onCreate. It is used for line-up messages and hang-up, while other
     * code reads VideoChatManager.getInstance().session directly each time.
     */
    private ConsultSession videoClient;
    private Doctor doctor;
    /**
     * Set to true by startVideoCall. It is cleared after call-end handling, on a rejected invite,
     * or on state bit 2. The call-ended branch of videoCallListener returns early while it is
     * false, so the end of a call not started here is ignored.
     */
    private boolean callPending;
    /**
     * Banner that resumes the running video activity. updateResumeVisibility and the 0x800 call
     * state decide whether it shows.
     */
    private View resumeVideoView;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Reset to 0 and recounted on each successful loadTodayTodo. Section title items are not
     * counted.
     */
    private int pendingCount = 0; // 目前待就诊＋排队数量
    private int requestCount = 0; // 目前排队数量

    /**
     * Registered in onResume and unregistered in onPause. On every connectivity broadcast it logs
     * the video client in again and rechecks whether the resume banner should show.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loginVideoClient();
            updateResumeVisibility();
        }
    };

    /**
     * Drives polling with message 0. Each handling reloads the list, removes any other pending
     * message 0 and schedules the next one 10000 ms later, so at most one poll stays queued. For
     * example, onCreate queues one at 5000 ms and onResume one at 2000 ms. When the 2000 ms
     * message is handled, the 5000 ms message is removed and a single 10000 ms chain continues.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadTodayTodo(0, false);
                pollHandler.removeMessages(0);
                pollHandler.sendEmptyMessageDelayed(0, 10000L);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_remoteclinic_activity_cloudclinic_main);
        titleView = (TextView) findViewById(R.id.tv_center);
        newMsgView = findViewById(R.id.v_new_msg);
        resumeVideoView = findViewById(R.id.rl_resume_video);
        // Tapping the banner brings the running video call screen back. The no-double-click
        // listener keeps a quick second tap from repeating this.
        resumeVideoView.setOnClickListener(new BGAOnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                NemoVideoActivity.resume();
            }
        });
        resumeVideoView.setVisibility(View.GONE);
        // Inflated without a parent. finishRefresh attaches it as the custom empty view only when
        // items is empty, so the empty-state online toggle lives here.
        emptyView = LayoutInflater.from(this).inflate(R.layout.ngr_remoteclinic_layout_custom_empty_view, null);
        initEmptyOnlineToggle();
        items = new ArrayList<>();

        initListView();

        // The logged-in doctor from the session. requestSetOnline uses its doctorId for the
        // permission check.
        doctor = AppSession.getInstance().getLoginInfo().getBody()
                .getProperties().getDoctor();
        videoClient = VideoChatManager.getInstance().session;
        // Registers the listener that handles call state bits. onDestroy removes it, and that
        // matters because it refers to this activity's views.
        VideoChatManager.getInstance().addListener(videoCallListener, 174);

        // The first load shows the loading hint. Later reloads from polls, events and
        // pull-to-refresh do not.
        loadTodayTodo(0, true);
        EventBus.getDefault().register(this);
        if (AppKey.isZlys()) {
            findView(R.id.iv_question).setVisibility(View.GONE);
        }
        // Clicks on these ids are delivered to onClick below.
        setClickableItems(new int[]{
                R.id.ll_back,
                R.id.ll_right,
                R.id.ib_add,
                R.id.ll_center});
        // First poll after 5 seconds. onResume queues another one, and the handler collapses them
        // into one chain.
        pollHandler.sendEmptyMessageDelayed(0, 5000);

        // Both subscriptions are disposed when the activity is destroyed. When a doctor is
        // selected, the appoint-source page opens. When a source is selected, the submit page
        // opens, so the two events chain one page after the other.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                openAppointSource(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
        AppEventBus.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceSelected(AppointSourceEvent appointSourceEvent) {
                openRemoteClinicSubmit(appointSourceEvent);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
        // Listens on a local broadcast action for connection changes and logs the video client in
        // again. The receiver is unregistered in onDestroy, which matches registration in
        // onCreate.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(connectChangeReceiver,
                new IntentFilter("android.intent.action.WRBRTC_CONNECT_CHANGE"));
    }

    @Override
    public void onResume() {
        super.onResume();
        pollHandler.sendEmptyMessageDelayed(0, 2000);

        updateResumeVisibility();
        refreshNewMsgBadge();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Shows the banner only when all four hold: the video activity state is not -1, the network is
     * available, the session is in a call, and the call's business type is TYPE_CLOUD or
     * TYPE_TODAYTODO. Those are the two types startVideoCall uses, so calls of other business
     * types never show the banner here.
     */
    private void updateResumeVisibility() {
        if ((NemoVideoActivity.activityState != -1 &&
                AppUtils.isNetworkAvailable() && VideoChatManager.getInstance().session.isInCall() &&
                (VideoChatManager.getInstance().session.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_CLOUD ||
                VideoChatManager.getInstance().session.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TODAYTODO))) {
            resumeVideoView.setVisibility(View.VISIBLE);
        } else {
            resumeVideoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(connectivityReceiver);
        pollHandler.removeMessages(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VideoChatManager.getInstance().removeListener(videoCallListener);
        EventBus.getDefault().unregister(this);
        pollHandler.removeCallbacksAndMessages(null);
        localBroadcastManager.unregisterReceiver(connectChangeReceiver);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back) {
            finish();
        } else if (id == R.id.ll_right) {
            CloudClinicHistoryRecordActivity.start(this);
        } else if (id == R.id.ib_add) {
            // A new popup is built on each tap and kept in addMenu, so that onBackPressed can
            // dismiss it.
            addMenu = new AddClinicPopup(getActivity());
            addMenu.setOnItemSelectedListener(addMenuListener);
            addMenu.show();
        } else if (id == R.id.tb_online) {
            boolean isChecked = onlineToggle.isChecked();
            // Reverting with setChecked fires each toggle's check listener, so the title and the
            // toggle backgrounds follow the reverted state.
            if ((isChecked ? OnlineStatus.Online : OnlineStatus.Offline) == OnlineStatus.Online) {
                requestSetOnline(isChecked);
            } else {
                if (VideoChatManager.getInstance().session.setOnlineStatus(0) == 0) {
                    showOnlineStatusHint(false);
                } else {
                    // 不可以退出时，还原toggle button状态
                    onlineToggle.setChecked(!isChecked);
                    onlineEmptyToggle.setChecked(!isChecked);
                }
            }
        } else if (id == R.id.tb_online_empty) {
            // Same flow as the header toggle, started from the toggle inside the empty view. Both
            // toggles are always set together, so they never disagree.
            boolean isChecked = onlineEmptyToggle.isChecked();
            if ((isChecked ? OnlineStatus.Online : OnlineStatus.Offline) == OnlineStatus.Online) {
                requestSetOnline(isChecked);
            } else {
                if (VideoChatManager.getInstance().session.setOnlineStatus(0) == 0) {
                    showOnlineStatusHint(false);
                } else {
                    // 不可以退出时，还原toggle button状态
                    onlineToggle.setChecked(!isChecked);
                    onlineEmptyToggle.setChecked(!isChecked);
                }
            }
        } else if (id == R.id.ll_center) {
            // Opens the web introduction page for the service under the meet-clinic index.
            FunctionWebActivity.launch(getActivity(), "https://baseapi.clinic.example/ehealth-base/upload/6338452", "云门诊服务功能介绍", MainIndex.INDEX_MEETCLINIC);
        }
    }

    @Override
    public void resloveIntent(Intent it) {
    }

    private AddClinicPopup addMenu;
    /**
     * Type 0 opens the remote clinic doctor list and type 1 opens the online clinic doctor list.
     * Any other type does nothing.
     */
    private AddClinicPopup.OnItemSelectedListener addMenuListener = new AddClinicPopup.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int type) {
            switch (type) {
                case 0:
                    DoctorListForRemoteClinicActivity.start(CloudClinicMainActivity.this, 4, 0);
                    break;
                case 1:
                    DoctorListForOnlineClinicActivity.start(CloudClinicMainActivity.this, 3);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the appoint-source page for the chosen consultant doctor, passing the doctor and the
     * integer 4 under the route's data keys.
     */
    public void openAppointSource(Doctor consultantDoctor) {
        ARouter.getInstance().build("/remoteclinic/appointsource")
                .withSerializable("KEY_DATA_SERIALIZABLE", consultantDoctor)
                .withSerializable("KEY_DATA_INTEGER", Integer.valueOf(4))
                .navigation(getActivity());
    }

    /**
     * Passes this activity's class name under the key clearTopAcitivity, together with the
     * selected source event, to the submit page.
     */
    public void openRemoteClinicSubmit(AppointSourceEvent event) {
        ARouter.getInstance().build("/remoteclinic/remoteclinicsubmit")
                .withString("clearTopAcitivity", CloudClinicMainActivity.class.getName())
                .withSerializable("KEY_DATA_SERIALIZABLE", event)
                .navigation(CloudClinicMainActivity.this);
    }

    /**
     * EventBus calls methods with this name on the main thread. submitVirtualAccept posts
     * InformRefreshEvent, so an accepted share refreshes this screen through here as well.
     */
    public void onEventMainThread(InformRefreshEvent msg) {
        loadTodayTodo(0, false);
        updateResumeVisibility();
    }

    public void onEventMainThread(RefreshAppointListEvent msg) {
        loadTodayTodo(0, false);
    }

    /**
     * The server answers with a string. Only a value that Boolean.parseBoolean reads as true shows
     * the badge, and anything else hides it. On failure the badge keeps its current state.
     */
    private void refreshNewMsgBadge() {
        HasOrderPayRequest hasOrderPayRequest = new HasOrderPayRequest();
        hasOrderPayRequest.doctorId = Integer.parseInt(AppSession.doctorId);
        RequestHelper.request(hasOrderPayRequest, new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String obj) {
                if (Boolean.parseBoolean(obj)) {
                    newMsgView.setVisibility(View.VISIBLE);
                } else {
                    newMsgView.setVisibility(View.GONE);
                }
            }

        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });
    }

    private void initListView() {
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Pull-to-refresh only: load-more and auto refresh are turned off. Each pull reloads
        // through loadTodayTodo, and the refresh ends when loadPatientRecords calls finishRefresh.
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.PinnedSectionListView);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTodayTodo(0, false);
            }
        });
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setPullRefreshEnabled(true);
        listView = refreshHandler.getListView();
        headerBgLayout = (RelativeLayout) findViewById(R.id.rl_bg);
        hintListView = (ScrollNotifyLayout) refreshHandler.contentView;
        hintListView.setOnScrollChangeLisetner(new ScrollNotifyLayout.OnScrollChangeListener() {
            @Override
            public void onScrollChange(float dy) {
                // 下拉时按滚动距离拉伸顶部背景
                ViewGroup.LayoutParams params = headerBgLayout.getLayoutParams();
                // Stretches by the pull distance divided by 1.7. For example, with headerHeight
                // 300 and dy 170, the height becomes 300 + 100 = 400.
                params.height = (int) (headerHeight + dy / 1.7);
                headerBgLayout.setLayoutParams(params);
            }
        });
        headerView = LayoutInflater.from(this).inflate(R.layout.ngr_remoteclinic_layout_header_view, null, false);
        listView.addHeaderView(headerView);
        initOnlineToggle(headerView);
        // Posted so that the height is read after layout. Reading it right away would give 0.
        listView.post(new Runnable() {
            @Override
            public void run() {
                headerHeight = headerBgLayout.getHeight();
            }
        });
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header count so that position indexes items. A tap on the header
                // becomes -1 and is rejected by the bounds check.
                position -= listView.getHeaderViewsCount();
                if (position < 0 || position >= items.size()) {
                    return;
                }
                // Appoint queue rows open the order by appointRecordId. Rows with a record and
                // either no queue or a queue that is not Online open the order by the record's id.
                // Online queue rows and section titles, which have no queue and no record, do
                // nothing. Both routes pass KEY_DATA_BOOLEN as true.
                if (items.get(position).queue != null
                        && items.get(position).queue.getClinicType() == TelClinicFlag.Appoint.value()) {
                    ARouter.getInstance().build("/remoteclinic/appointorder").withSerializable("KEY_DATA_INTEGER", items.get(position).queue.appointRecordId).withBoolean("KEY_DATA_BOOLEN", true).navigation(CloudClinicMainActivity.this);
                } else if ((items.get(position).queue == null
                        || items.get(position).queue.getClinicType() != TelClinicFlag.Online.value())
                        && items.get(position).record != null) {
                    ARouter.getInstance().build("/remoteclinic/appointorder").withSerializable("KEY_DATA_INTEGER", items.get(position).record.record.getId()).withBoolean("KEY_DATA_BOOLEN", true).navigation(CloudClinicMainActivity.this);
                }
            }
        });

        setupAdapter(items);
    }

    private void setupAdapter(List<CloudClinicMainAdapter.ItemData> data) {
        int[] itemLayoutIds = new int[]{R.layout.ngr_remoteclinic_item_pinner_title, R.layout.ngr_remoteclinic_item_cloudclinic_today_todo};
        adapter = new CloudClinicMainAdapter(data, itemLayoutIds, this);
        adapter.setOnItemChildClickListener(new BaseListAdapter.OnItemChildClickListener<CloudClinicMainAdapter.ItemData>() {
            @Override
            public void onItemChildClick(View view, int position, final CloudClinicMainAdapter.ItemData item) {
                // Action buttons are routed by the section title of the row.
                if (view.getId() == R.id.btn_action) {
                    if (item.title.equals("sharing")) {
                        // Accepting a shared record first checks that a visit location is set and
                        // whether there is a schedule conflict. See checkEmploymentAddress.
                        checkEmploymentAddress(item);
                    } else if (item.title.equals("targets")) {
                        // A queued target row leads to the meeting-limit dialog, which starts the
                        // video call once it is acknowledged. The Online and Offline branches lead
                        // to the same dialog for Appoint and Online clinic types. A row that is in
                        // visit opens its order instead. Other states do nothing.
                        if (item.queue.online == OnlineStatus.Online.value()
                                && item.queue.getQueueStatus() == QueueStatus.UnderQueue.value()) {
                            if (item.queue.getClinicType() == TelClinicFlag.Appoint.value()) {// 预约转发
                                showMeetingLimitDialog(item);
                            } else if (item.queue.getClinicType() == TelClinicFlag.Online.value()) {// 在线问诊
                                showMeetingLimitDialog(item);
                            }
                        } else if (item.queue.online == OnlineStatus.Offline.value()
                                && item.queue.getQueueStatus() == QueueStatus.UnderQueue.value()) {
                            if (item.queue.getClinicType() == TelClinicFlag.Appoint.value()) {// 预约转发
                                showMeetingLimitDialog(item);
                            } else if (item.queue.getClinicType() == TelClinicFlag.Online.value()) {// 在线问诊
                                showMeetingLimitDialog(item);
                            }
                        } else if (item.queue.getClinicStatus() == ClinicStatus.VISITIN.value()) {
                            // Closes any loading dialog still showing before moving to the order
                            // page.
                            LoadingDialog.dismiss();
                            ARouter.getInstance().build("/remoteclinic/appointorder").withSerializable("KEY_DATA_INTEGER", items.get(position).queue.appointRecordId).navigation(CloudClinicMainActivity.this);
                        }
                    } else if (item.title.equals("requests")) {
                        if (item.queue != null) {
                            // For own requests, a queued row offers to quit the line, and a row in
                            // visit opens its order, as in "targets".
                            if (item.queue.online == OnlineStatus.Online.value()
                                    && item.queue.getQueueStatus() == QueueStatus.UnderQueue.value()) {
                                if (item.queue.getQueueStatus() == QueueStatus.UnderQueue.value()) {
                                    showQuitLineupDialog(item);
                                }
                            } else if (item.queue.online == OnlineStatus.Offline.value()
                                    && item.queue.getQueueStatus() == QueueStatus.UnderQueue.value()) {
                                if (item.queue.getQueueStatus() == QueueStatus.UnderQueue.value()) {
                                    showQuitLineupDialog(item);
                                }
                            } else if (item.queue.getClinicStatus() == ClinicStatus.VISITIN.value()) {
                                ARouter.getInstance().build("/remoteclinic/appointorder").withSerializable("KEY_DATA_INTEGER", item.queue.appointRecordId).navigation(CloudClinicMainActivity.this);
                            }
                        } else {
                            // Record rows in "requests" have no queue yet. An Appoint record that
                            // is WAITING or VISITIN joins the line through requestLineUp, whether
                            // the record is online or not. Other record states do nothing.
                            if (item.record.record.online == true
                                    && item.record.record.getClinicStatus() == ClinicStatus.WAITING.value()
                                    && item.record.record.getTelClinicFlag() == TelClinicFlag.Appoint.value()) {// 预约转发
                                requestLineUp(item);// 排队
                            } else if (item.record.record.online == false
                                    && item.record.record.getClinicStatus() == ClinicStatus.WAITING.value()
                                    && item.record.record.getTelClinicFlag() == TelClinicFlag.Appoint.value()) {
                                requestLineUp(item);// 排队
                            } else if (item.record.record.online == true
                                    && item.record.record.getClinicStatus() == ClinicStatus.VISITIN.value()
                                    && item.record.record.getTelClinicFlag() == TelClinicFlag.Appoint.value()) {// 预约转发
                                requestLineUp(item);// 排队
                            } else if (item.record.record.online == false
                                    && item.record.record.getClinicStatus() == ClinicStatus.VISITIN.value()
                                    && item.record.record.getTelClinicFlag() == TelClinicFlag.Appoint.value()) {
                                requestLineUp(item);// 排队
                            }
                        }

                    } else if (item.title.equals("unTimeRequest")) {
                        // The start time must be longer than three characters and the end time at
                        // least 11 characters long, with the time starting at index 11. Trimming
                        // the last three characters removes the seconds. For a start ending "
                        // 09:00:00" and an end ending " 09:30:00", the toast shows the start date
                        // followed by "09:00~09:30".
                        String startTime = item.record.record.getStartTime();
                        String endTime = item.record.record.getEndTime();
                        ToastUtil.show(String.format("本次预约的时间为%s现在无法排队签到", (startTime.substring(0, startTime.length() - 3) + "~" + endTime.substring(11, endTime.length() - 3))));
                    }
                } else if (view.getId() == R.id.rl_main) {
                    // A tap on the row body routes like a list item click, except that Appoint
                    // queue rows open the order without KEY_DATA_BOOLEN.
                    if (items.get(position).queue != null
                            && items.get(position).queue.getClinicType() == TelClinicFlag.Appoint.value()) {
                        ARouter.getInstance().build("/remoteclinic/appointorder").withSerializable("KEY_DATA_INTEGER", items.get(position).queue.appointRecordId).navigation(CloudClinicMainActivity.this);
                    } else if ((items.get(position).queue == null
                            || items.get(position).queue.getClinicType() != TelClinicFlag.Online.value())
                            && items.get(position).record != null) {
                        ARouter.getInstance().build("/remoteclinic/appointorder").withSerializable("KEY_DATA_INTEGER", items.get(position).record.record.getId()).withBoolean("KEY_DATA_BOOLEN", true).navigation(CloudClinicMainActivity.this);
                    }
                }
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * The last sharing block, kept across loads. loadTodayTodo puts the old block back at the top
     * after rebuilding items, and loadPatientRecords then swaps it for fresh data, so sharing rows
     * stay visible between the two responses.
     */
    ArrayList<CloudClinicMainAdapter.ItemData> sharingItems = new ArrayList<>();

    /**
     * Called only at the end of a successful loadTodayTodo. On that path, this request is the one
     * that calls finishRefresh on success, on empty and on error, so the refresh spinner stops
     * only when this second request ends.
     */
    private void loadPatientRecords() {
        HttpClient.getInstance().create(CloudClinicApi.class)
                .findPatientRecords(AppSession.doctor.getDoctorId(), AppSession.doctor.getOrgan())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object result) {
                        onSuccess((FindPatientRecordsResponse) result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        finishRefresh();
                        adapter.notifyDataSetChanged();
                    }

                    public void onSuccess(FindPatientRecordsResponse records) {
                        // Removes the old block only when every one of its items is still in the
                        // list. After loadTodayTodo re-inserts the block this holds, so the block
                        // is not shown twice.
                        if (items.containsAll(sharingItems)) {
                            items.removeAll(sharingItems);
                        }
                        sharingItems.clear();
                        // No records means no sharing section at all, not even its title.
                        if (records == null || records.size() == 0) {
                            finishRefresh();
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        // Adds a title with index 0, then rows numbered from 1. For example, two
                        // records give the title, then 1 and 2.
                        sharingItems.add(new CloudClinicMainAdapter.ItemData("sharing", null, null, 0));
                        for (int i = 0; i < records.size(); i++) {
                            sharingItems.add(new CloudClinicMainAdapter.ItemData("sharing", null, records.get(i), i + 1));
                        }
                        // Inserted at position 0, so sharing always comes before the other
                        // sections.
                        items.addAll(0, sharingItems);
                        adapter.notifyDataSetChanged();
                        finishRefresh();
                    }
                });
    }

    /**
     * The loading hint is shown only when asked for, after the request has been sent.
     * finishRefresh hides it again.
     */
    private void loadTodayTodo(int page, boolean showLoadingIcon) {

        FindToDoToday req = new FindToDoToday();
        req.doctorId = Integer.parseInt(AppSession.doctorId);
        // Sets a date-only pattern on Config.jsonMapper. This changes state that is shared beyond
        // this call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Config.jsonMapper.setDateFormat(sdf);

        RequestHelper.request(req, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable obj) {
                // A successful response replaces the whole list and resets both counters. A failed
                // one leaves the previous rows in place.
                items.clear();
                pendingCount = 0;
                requestCount = 0;
                FindToDoTodayResponse res = (FindToDoTodayResponse) obj;

                if (res.targets == null) {
                    res.targets = new ArrayList<>();
                }

                int size = res.targets.size();
                // items was just cleared, so this adds the targets title whenever at least one
                // target exists.
                if (size > 0
                        && items.size() == 0) {
                    items.add(new CloudClinicMainAdapter.ItemData("targets", null, null, 0));
                }

                for (int i = 0; i < size; i++) {
                    // Target rows carry their queue and are numbered from 1.
                    items.add(new CloudClinicMainAdapter.ItemData("targets", res.targets.get(i), null, i + 1));

                    pendingCount++;
                }

                if (res.request != null && res.request.queues != null) {
                    size = res.request.queues.size();
                    // The requests title is added when the list is empty or ends in a targets row.
                    // A title is never added after a requests row, so queues and records share one
                    // title.
                    if (size > 0
                            && items.size() == 0) {
                        items.add(new CloudClinicMainAdapter.ItemData("requests", null, null, 0));
                    } else if (size > 0
                            && items.get(items.size() - 1).title.equals("targets")) {
                        items.add(new CloudClinicMainAdapter.ItemData("requests", null, null, 0));
                    }
                    for (int i = 0; i < size; i++) {
                        items.add(new CloudClinicMainAdapter.ItemData("requests", res.request.queues.get(i), null, i + 1));

                        pendingCount++;
                        requestCount++;
                    }
                }

                if (res.request != null && res.request.records != null) {
                    size = res.request.records.size();
                    if (size > 0
                            && items.size() == 0) {
                        items.add(new CloudClinicMainAdapter.ItemData("requests", null, null, 0));
                    } else if (size > 0
                            && items.get(items.size() - 1).title.equals("targets")) {
                        items.add(new CloudClinicMainAdapter.ItemData("requests", null, null, 0));
                    }
                    // Record numbering continues after the queues. For example, with 1 target, 2
                    // queues and 1 record, the list is the targets title, target 1, the requests
                    // title, queues 1 and 2, and record 3.
                    int queueCount = res.request.queues != null ? res.request.queues.size() : 0;
                    for (int i = 0; i < size; i++) {
                        items.add(new CloudClinicMainAdapter.ItemData("requests", null, res.request.records.get(i), queueCount + i + 1));

                        pendingCount++;
                        requestCount++;
                    }
                }

                if (res.unTimeRequest != null) {
                    size = res.unTimeRequest.size();
                    // Before this block the list is empty or ends in a targets or requests row, so
                    // these three branches add the title whenever size is above 0. Numbering
                    // restarts at 1.
                    if (size > 0
                            && items.size() == 0) {
                        items.add(new CloudClinicMainAdapter.ItemData("unTimeRequest", null, null, 0));
                    } else if (size > 0
                            && items.get(items.size() - 1).title.equals("requests")) {
                        items.add(new CloudClinicMainAdapter.ItemData("unTimeRequest", null, null, 0));
                    } else if (size > 0
                            && items.get(items.size() - 1).title.equals("targets")) {
                        items.add(new CloudClinicMainAdapter.ItemData("unTimeRequest", null, null, 0));
                    }
                    for (int i = 0; i < size; i++) {
                        items.add(new CloudClinicMainAdapter.ItemData("unTimeRequest", null, res.unTimeRequest.get(i), i + 1));

                        pendingCount++;
                        requestCount++;
                    }
                }
                // Puts the previous sharing block back at the top until loadPatientRecords
                // replaces it.
                if (CollectionUtils.isNotEmpty(sharingItems)) {
                    items.addAll(0, sharingItems);
                }

                adapter.notifyDataSetChanged();
                // The second step of each load. The sharing block and finishRefresh come from this
                // request.
                loadPatientRecords();
            }

        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                // On failure only the refresh state is reset. The list keeps its old rows and
                // loadPatientRecords is not called.
                finishRefresh();
            }
        });
        if (showLoadingIcon) {
            refreshHandler.getHintView().showLoading();
        }
    }

    private void loginVideoClient() {
        String token = AppSession.doctor.loginId;
        // Asks VideoChatManager to log in again. Both broadcast receivers call this.
        VideoChatManager.getInstance().login();
    }

    private void finishRefresh() {
        // An empty list shows emptyView, with its own online toggle, as the hint. Otherwise the
        // hint is hidden. Both the refresh and the load-more state are completed in every case.
        if (items.size() == 0) {
            refreshHandler.getHintView().setCustomEmptyView(emptyView);
        } else {
            refreshHandler.getHintView().hide();
        }
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        refreshing = false;
    }

    private void showQuitLineupDialog(final CloudClinicMainAdapter.ItemData item) {
        // The negative button leaves the line through quitLineup, and the positive button only
        // closes the dialog, so the patient keeps waiting.
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setMessage(R.string.ngr_remoteclinic_cloudclinic_quit_lineup_hint);
        builder.setNegativeButton(R.string.ngr_remoteclinic_cloudclinic_nolongerwait, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                /**
                 * 放弃排队
                 */
                quitLineup(item);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ngr_remoteclinic_cloudclinic_keep_on_wait, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Builds the line-up request from a "requests" record row. The patient data and requesting
     * organ come from the record, the requesting doctor is the logged-in doctor, the target comes
     * from tarDoc, and the type is always Appoint. getAppointOragn must be a numeric string,
     * because it is parsed as an int.
     */
    private void requestLineUp(final CloudClinicMainAdapter.ItemData item) {
        final CloudLineUpRequestObj obj = new CloudLineUpRequestObj();
        LineUp lineUp = new LineUp();
        obj.mpiId = item.record.record.getMpiid();
        obj.patientName = item.record.record.getPatientName();
        obj.patientMobile = item.record.record.getLinkTel();
        obj.requestOrgan = Integer.parseInt(item.record.record.getAppointOragn());
        obj.requestDoctor = AppSession.doctor.doctorId;
        obj.targetOrgan = item.record.tarDoc.getOrgan();
        obj.targetDoctor = item.record.tarDoc.getDoctorId();
        obj.clinicType = TelClinicFlag.Appoint.value();
        obj.telClinicId = item.record.record.getTelClinicId();
        lineUp.obj = obj;
        LoadingDialog.show(CloudClinicMainActivity.this);
        RequestHelper.request(lineUp, new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String _obj) {
                // retryCount is set to 1 before the call because callLineupSocket reads it to
                // choose the "join" action.
                VideoSocketManager.getInstance().retryCount = 1;
                callLineupSocket(VideoSocketManager.sessionTag, item);
                loadTodayTodo(0, false);
                LoadingDialog.dismiss();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {

                // Shows the server's message when there is one, and otherwise a generic failure
                // text. The loading dialog closes on both paths.
                if (!StringUtils.isEmpty(errorMsg)) {
                    LoadingDialog.dismiss();
                    ToastUtil.show(errorMsg, Config.shortDelay);
                } else {
                    LoadingDialog.dismiss();
                    ToastUtil.show(R.string.ngr_remoteclinic_operation_failed, Config.shortDelay);
                }
            }
        });
    }

    /**
     * Leaves the line for a queued "requests" row by its queue id, with flag 2.
     */
    private void quitLineup(final CloudClinicMainAdapter.ItemData item) {
        QuitLineupRequest request = new QuitLineupRequest();
        request.queueId = item.queue.getId();
        request.flag = 2;
        LoadingDialog.show(CloudClinicMainActivity.this);
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String obj) {
                // retryCount 2 makes callLineupSocket send "quit". A failed request only closes
                // the loading dialog, without any message.
                VideoSocketManager.getInstance().retryCount = 2;
                callLineupSocket(VideoSocketManager.sessionTag, item);
                loadTodayTodo(0, false);
                LoadingDialog.dismiss();

            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                LoadingDialog.dismiss();

            }
        });
    }

    /**
     * 排队相关操作调用socket
     * 1--join 2--quit 3--invalid
     */
    private void callLineupSocket(String sessionTag, CloudClinicMainAdapter.ItemData item) {
        // With no socket session tag, no socket message is sent, even though the HTTP step has
        // already succeeded.
        if (StringUtils.isEmpty(sessionTag)) {
            return;
        }
        String loginId = null;
        String patientName = null;
        String uuid = null;
        // Record data is preferred over queue data. If a row has neither, null values are sent.
        // The uuid is plain string joining, so doctor id 12 with mobiles "555" and "777" gives
        // "12555777".
        if (item.record != null) {
            loginId = item.record.tarDoc.loginId;
            patientName = item.record.patient.getPatientName();
            uuid = AppSession.doctor.doctorId + AppSession.doctor.getMobile() + item.record.patient.getMobile();
        } else if (item.queue != null) {
            loginId = item.queue.tarDoc.loginId;
            patientName = item.queue.getPatientName();
            uuid = AppSession.doctor.doctorId + AppSession.doctor.getMobile() + item.queue.getPatient().getMobile();
        }
        // The action comes from the shared retryCount. Values other than 1, 2 and 3 send nothing.
        // A socket that is not connected is caught and printed, so the caller still reloads the
        // list and closes its dialog.
        switch (VideoSocketManager.getInstance().retryCount) {
            case 1://join
                com.normeno.nemo.module.LineupBean.LineupData data = new LineupBean.LineupData(patientName, uuid);
                try {
                    videoClient.sendLineup(loginId, data, "join");
                } catch (WebsocketNotConnectedException e) {
                    e.printStackTrace();
                }

                break;
            case 2://quit
                com.normeno.nemo.module.LineupBean.LineupData data2 = new LineupBean.LineupData(patientName, uuid);
                try {
                    videoClient.sendLineup(loginId, data2, "quit");
                } catch (WebsocketNotConnectedException e) {
                    e.printStackTrace();
                }

                break;
            case 3://invalid
                com.normeno.nemo.module.LineupBean.LineupData data3 = new LineupBean.LineupData(patientName, uuid);
                try {
                    videoClient.sendLineup(loginId, data3, "invalid");
                } catch (WebsocketNotConnectedException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Stores the item in currentItem for the call listener. Appoint rows send APPOINTMENT with the
     * appoint record id, the queue id and a uuid. Online rows send ONLINE with the logged-in
     * doctor as outDoc and the patient as appRecord. Other clinic types still place the call, but
     * without business parameters.
     */
    private void startVideoCall(CloudClinicMainAdapter.ItemData item) {
        currentItem = item;
        CallBean.CallData param = new CallBean.CallData();
        if (currentItem.queue.getClinicType() == TelClinicFlag.Appoint.value()) {
            param.type = BussnissType.APPOINTMENT.value();
            param.param1 = new CallBean.Param1();
            param.param1.id = item.queue.appointRecordId;
            param.param1.queueId = item.queue.getId();
            // The uuid joins the requesting doctor's id, that doctor's mobile and the patient's
            // mobile.
            param.param1.uuid = item.queue.getReDoc().getDoctorId() + item.queue.getReDoc().getMobile() + item.queue.getPatientMobile();
        } else if (currentItem.queue.getClinicType() == TelClinicFlag.Online.value()) {
            param.type = BussnissType.ONLINE.value();
            param.param2 = new CallBean.Param2();
            param.param2.telClinicId = item.queue.getTelClinicId();
            param.param2.uuid = item.queue.getReDoc().getDoctorId() + item.queue.getReDoc().getMobile() + item.queue.getPatientMobile();
            param.param2.outDoc = new CallBean.OutDoc();
            param.param2.outDoc.doctorId = AppSession.doctor.getDoctorId();
            param.param2.outDoc.topDoctorId = AppSession.doctor.getDoctorId();
            param.param2.outDoc.doctorName = AppSession.doctor.getName();
            param.param2.outDoc.tokenId = AppSession.getInstance().getLoginInfo().getBody().getId();
            param.param2.outDoc.userId = AppSession.doctor.loginId;
            param.param2.outDoc.photo = AppSession.doctor.getPhoto();
            param.param2.queueId = item.queue.getId();
            param.param2.outDoc.proTitle = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getProTitleText();
            param.param2.outDoc.gender = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getGender();
            param.param2.outDoc.organText = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getOrganText();
            param.param2.outDoc.professionText = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().organProfessionText;
            param.param2.appRecord = new CallBean.AppRecord();
            param.param2.appRecord.mpiid = item.queue.getPatient().getMpiId();
            param.param2.appRecord.patientName = item.queue.getPatient().getPatientName();
            param.param2.appRecord.certId = item.queue.getPatient().certificate;
            param.param2.appRecord.linkTel = item.queue.getPatient().getMobile();
            param.param2.appRecord.doctorId = item.queue.getTargetDoctor();
            param.param2.appRecord.appointUser = item.queue.getRequestDoctor();// 申请人
        }
        // The peer is the requesting doctor, addressed by login id and urt. Appoint calls use
        // TYPE_TODAYTODO and all others use TYPE_CLOUD, and those are the types
        // updateResumeVisibility accepts.
        EndPoint reDoc = new EndPoint(item.queue.getReDoc().loginId, String.valueOf(item.queue.getReDoc().getUrt()));
        VideoChatManager.getInstance().session.call(reDoc, param, item.queue.getClinicType() == TelClinicFlag.Appoint.value() ?
                ConnectionInfo.BussType.TYPE_TODAYTODO : ConnectionInfo.BussType.TYPE_CLOUD);
        // Set after the call is placed, so that the call-ended branch of videoCallListener acts on
        // this call.
        callPending = true;
    }

    /**
     * Tells the peer that the clinic is complete. It uses currentItem's telClinicId, which an
     * accepted invite may already have replaced with the server's id.
     */
    private void sendCompleteClinic() {
        EndPoint endPoint = new EndPoint(currentItem.queue.getReDoc().loginId, String.valueOf(currentItem.queue.getReDoc().getUrt()));
        CompleteClinicBean.Param param = new CompleteClinicBean.Param();
        param.telClinicId = currentItem.queue.getTelClinicId();
        VideoChatManager.getInstance().session.completeClinic(endPoint, param);
    }

    /**
     * The button labels are colored through HTML font tags. Confirming sends the completion and
     * then opens the reply summary for the same telClinicId.
     */
    private void showCompleteClinicDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        String completeClinicMessage = getResources().getString(R.string.ngr_remoteclinic_alert_msg_complete_clinic);
        builder.setMessage(completeClinicMessage);

        builder.setNegativeButton(Html.fromHtml("<font color='#7C7C7C'>" + "取消" + "</font>"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(Html.fromHtml("<font color='#26ABFE'>" + "完成就诊" + "</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendCompleteClinic();
                dialog.dismiss();
                ReplySummaryActivity.start(getActivity(), currentItem.queue.getTelClinicId());
            }
        }).create().show();
    }

    @Override
    public void onBackPressed() {
        // Back closes the add menu first, and leaves the screen only when the menu is not showing.
        if (addMenu != null && addMenu.isShowing()) {
            addMenu.dismiss();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Looks up the doctor's employment addresses and picks the first entry, across all lists in
     * order, whose appoint department code is not empty. It breaks out of both loops once one is
     * found. With none, it asks the user to set a visit location and stops. Otherwise it asks
     * hasAppointsForMe: true accepts at once, and false asks the user to confirm despite a
     * schedule conflict.
     */
    private void checkEmploymentAddress(final CloudClinicMainAdapter.ItemData item) {
        FindEmploymentListByOther findEmploymentListByOther = new FindEmploymentListByOther();
        findEmploymentListByOther.doctorId = AppSession.doctor.doctorId;
        findEmploymentListByOther.oganId = AppSession.doctor.organ;
        LoadingDialog.show(getActivity());
        RequestHelper.request(findEmploymentListByOther, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable obj) {
                EmploymentAddressList.AddressListEntity addressListEntity = null;
                boolean isAddress = false;
                // The response must be a list of EmploymentAddressList objects, because each
                // element is cast.
                for (Object addressList : (ArrayList) obj) {
                    for (EmploymentAddressList.AddressListEntity entity : ((EmploymentAddressList) addressList).getAddressList()) {
                        if (entity != null && !StringUtils.isEmpty(entity.getAppointDepartCode())) {
                            isAddress = true;
                            addressListEntity = entity;
                            break;
                        }
                    }
                    if (isAddress) {
                        break;
                    }
                }
                if (!isAddress) {
                    ToastUtil.show("就诊地点为空，请前往设置中心设置");
                    LoadingDialog.dismiss();
                    return;
                }
                // Copied into a final local so that the nested observers can use it.
                final EmploymentAddressList.AddressListEntity addressEntity = addressListEntity;

                HttpClient.getInstance().create(CloudClinicApi.class).hasAppointsForMe(item.record.record.getTelClinicId(), AppSession.doctor.doctorId).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        onSuccess((Boolean) o);
                    }

                    public void onSuccess(@NonNull Boolean o) {
                        LoadingDialog.dismiss();
                        if (o) {
                            submitVirtualAccept(item, addressEntity);
                        } else {
                            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                            builder.setMessage(getString(R.string.ngr_remoteclinic_receive_conflict_hint));
                            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setPositiveButton(getString(R.string.ngr_remoteclinic_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    submitVirtualAccept(item, addressEntity);
                                }
                            });
                            builder.create().show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        LoadingDialog.dismiss();
                        // Error code 609 shows the server's message in a dialog that must be
                        // acknowledged. Other errors show the message as a toast.
                        if (e instanceof ExceptionHandle.ResponeThrowable
                                && 609 == ((ExceptionHandle.ResponeThrowable) e).code) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                            builder.setMessage(e.getMessage());
                            builder.setNeutralButton(getString(R.string.ngr_remoteclinic_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                            return;
                        }
                        ToastUtil.show(e.getMessage());
                    }
                });
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Accepts the shared record for the logged-in doctor. It uses the record's telClinicId and the
     * chosen address's price, source level and department. A success reloads the list from
     * onSuccess and posts InformRefreshEvent from onComplete, and that event reloads it again
     * through onEventMainThread.
     */
    private void submitVirtualAccept(CloudClinicMainAdapter.ItemData item, EmploymentAddressList.AddressListEntity addressEntity) {
        VirtualAccept request = new VirtualAccept();
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.telClinicId = item.record.record.getTelClinicId();
        request.organId = AppSession.doctor.getOrgan();
        request.clinicPrice = addressEntity.getPrice();
        request.sourceLevel = addressEntity.getSourceLevel();
        request.appointDepartId = addressEntity.getAppointDepartCode();
        request.appointDepartName = addressEntity.getAppointDepartName();
        HttpClient.getInstance().create(CloudClinicApi.class).receiveVirtualCloud(request).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {

            @Override
            public void onNext(Object value) {
                onSuccess((String) value);
            }

            @Override
            public void onComplete() {
                LoadingDialog.dismiss();
                EventBus.getDefault().post(new InformRefreshEvent());
            }

            @Override
            public void onError(Throwable e) {
                String err = e.getMessage();
                if (!StringUtils.isEmpty(err)) {
                    // Server errors containing "you can" are replaced with a message saying that a
                    // request whose target doctor is yourself cannot be accepted. An empty message
                    // shows no toast.
                    if (err.contains("you can")) {
                        ToastUtil.show("不能接收目标医生为本人的云门诊申请");
                    } else {
                        ToastUtil.show(err);
                    }
                }
                LoadingDialog.dismiss();
            }

            public void onSuccess(String value) {
                LoadingDialog.dismiss();
                loadTodayTodo(0, false);
            }
        });
    }

    /**
     * The call starts only from the single acknowledge button, after the time limit notice has
     * been shown.
     */
    private void showMeetingLimitDialog(final CloudClinicMainAdapter.ItemData item) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setMessage(getString(R.string.ngr_remoteclinic_meeting_time_max_limit_hint));
        builder.setNeutralButton(getString(R.string.ngr_remoteclinic_roger), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startVideoCall(item);
            }
        });
        builder.create().show();
    }

    private void initOnlineToggle(View view) {
        onlineToggle = (ToggleButton) view.findViewById(R.id.tb_online);
        onlineLayout = (RelativeLayout) view.findViewById(R.id.rl_online);
        // This listener fires on user taps and on setChecked calls alike, so every programmatic
        // revert also updates the title and the toggle backgrounds. Clicks go to
        // mNoDoubleClickListener.
        onlineToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateOnlineStatusUi(isChecked);
            }
        });
        onlineToggle.setOnClickListener(mNoDoubleClickListener);
    }

    private void initEmptyOnlineToggle() {
        onlineEmptyToggle = (ToggleButton) emptyView.findViewById(R.id.tb_online_empty);
        onlineEmptyLayout = (RelativeLayout) emptyView.findViewById(R.id.rl_online_empty);
        // Same wiring for the toggle in the empty view. Either toggle changes the look of both.
        onlineEmptyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateOnlineStatusUi(isChecked);
            }
        });
        onlineEmptyToggle.setOnClickListener(mNoDoubleClickListener);
    }

    /**
     * Updates the title and the backgrounds of both toggles, whichever toggle changed. The callers
     * set the checked state of both toggles themselves.
     */
    private void updateOnlineStatusUi(boolean isOnline) {
        if (isOnline) {
            titleView.setText(getString(R.string.ngr_remoteclinic_working_status_open));
        } else {
            titleView.setText(getString(R.string.ngr_remoteclinic_title));
        }

        if (isOnline) {
            onlineToggle.setBackgroundResource(R.drawable.toggle_button_open_text);
            onlineEmptyToggle.setBackgroundResource(R.drawable.toggle_button_open_text);
        } else {
            onlineToggle.setBackgroundResource(R.drawable.toggle_button_close_text);
            onlineEmptyToggle.setBackgroundResource(R.drawable.toggle_button_close_text);
        }
    }

    private void showOnlineStatusHint(boolean isOnline) {
        if (isOnline) {
            ToastUtil.show(getString(R.string.ngr_remoteclinic_working_status_open_hint));
        } else {
            ToastUtil.show(getString(R.string.ngr_remoteclinic_working_status_close_hint));
        }
    }

    /**
     * Callers pass true only, from the checked branch of onClick, so every revert here unchecks
     * both toggles. If the server allows it, setOnlineStatus(2) goes online and a result of 0
     * shows the success hint. A non-zero result, or a refusal, reverts the toggles, and a refusal
     * also shows a permission message.
     */
    private void requestSetOnline(final boolean setOnline) {
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(CloudClinicApi.class).canOpenRealTimeClinic(doctor.doctorId).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(@NonNull Object o) {
                onSuccess((Boolean) o);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // On error the loading dialog closes and both toggles go back to the state before the tap.
                LoadingDialog.dismiss();
                onlineToggle.setChecked(!setOnline);
                onlineEmptyToggle.setChecked(!setOnline);
                ToastUtil.show(R.string.ngr_remoteclinic_operation_failed, Config.shortDelay);
            }

            public void onSuccess(@NonNull Boolean o) {
                LoadingDialog.dismiss();
                if (o) {
                    // 2 is the status value this class treats as online, both here and in the 0x80
                    // branch of the call listener.
                    if (VideoChatManager.getInstance().session.setOnlineStatus(2) == 0) {
                        showOnlineStatusHint(true);
                    } else {
                        // 不可以退出时，还原toggle button状态
                        onlineToggle.setChecked(!setOnline);
                        onlineEmptyToggle.setChecked(!setOnline);
                    }
                } else {
                    // 不可以退出时，还原toggle button状态
                    onlineToggle.setChecked(!setOnline);
                    onlineEmptyToggle.setChecked(!setOnline);
                    ToastUtil.show(getString(R.string.ngr_remoteclinic_online_permission_denied));
                }
            }
        });
    }

    /**
     * Tests the state bits in order, and only the first bit that matches is handled. For example,
     * a state of 0x0C, which is 8 plus 4, runs only the call-ended branch. The listener always
     * returns true.
     */
    private CallListener2 videoCallListener = new CallListener2() {
        @Override
        public boolean onCallEvent(int state, String data) {
            if ((state & 8) != 0) {
                // 通话结束
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only calls placed by startVideoCall are handled, and only when a current
                        // item exists.
                        if (!callPending) {
                            return;
                        }
                        if (currentItem == null) return;
                        // For an Appoint call where the logged-in doctor is the target and the
                        // clinic has not ended, the completion dialog is shown, unless the peer
                        // ended the call. In that case the flag is only cleared. Online calls send
                        // the completion themselves and reload the list.
                        if (currentItem.queue.getClinicType() == TelClinicFlag.Appoint.value()
                                && currentItem.queue.getTargetDoctor() == Integer.parseInt(AppSession.doctorId)) {
                            if (ClinicStatus.END.value() != currentItem.queue.getClinicStatus()) {
                                if (VideoChatManager.getInstance().session.isFinishedByPeer()) {
                                    VideoChatManager.getInstance().session.setFinishedByPeer(false);
                                } else {
                                    showCompleteClinicDialog();
                                }
                            }
                        }
                        if (currentItem.queue.getClinicType() == TelClinicFlag.Online.value()) {
                            sendCompleteClinic();
                            loadTodayTodo(0, false);
                        }
                        callPending = false;
                    }
                });
            } else if ((state & 0x20) != 0) {
                // This state only reloads the list.
                loadTodayTodo(0, false);
            } else if ((state & 4) != 0) {
                // 邀请回应
                final InviteRespBean inviteResp = JsonParse.getInstance().getObjectFromJson(data, InviteRespBean.class);
                // Status 1 copies the server's telClinicId onto the current queue, which
                // sendCompleteClinic uses later, and opens the video apply page with the peer and
                // patient data. Any other status hangs up, both directly and from the UI thread,
                // shows the server's message and clears callPending.
                if (inviteResp.payload.status == 1) {
                    if (currentItem == null) {
                        // An invite answer with no current item is ignored.
                        return true;
                    }
                    currentItem.queue.setTelClinicId(inviteResp.payload.telClinicId);
                    ARouter.getInstance().build("/videochat/apply")
                            .withInt("oppDoctorDoctorTokenId", currentItem.queue.getReDoc().getUrt().intValue())
                            .withString("oppDoctorMobile", currentItem.queue.getReDoc().loginId).withString("oppDoctorName", currentItem.queue.getReDoc().getName())
                            .withString("source", "CloudClinicMainActivity")
                            .withInt("queueId", currentItem.queue.getId().intValue())
                            .withString("oppDocMobile", currentItem.queue.getReDoc().getMobile()).withString("doctorId", "" + AppSession.doctor.doctorId).withString("doctorMobile", AppSession.doctor.getMobile()).withString("patientMobile", currentItem.queue.getPatient().getMobile()).withString("patientName", currentItem.queue.getPatient().getPatientName()).withString("telClinicId", currentItem.queue.getTelClinicId()).withString("ssId", inviteResp.payload.ssid)
                            .navigation();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoClient.hangUp();
                            ToastUtil.show(inviteResp.payload.message, Config.longDelay);

                        }
                    });
                    videoClient.hangUp();
                    callPending = false;
                }

            } else if ((state & 0x80) != 0) {
                // 在线状态变化
                final int onlineStatus = Integer.parseInt(JsonParse.getInstance().getValue(data, "payload"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onlineStatus == 2) {
                            // 已在线
                            onlineToggle.setChecked(true);
                            onlineEmptyToggle.setChecked(true);
                        } else {
                            // 已失效
                            onlineToggle.setChecked(false);
                            onlineEmptyToggle.setChecked(false);
                        }
                    }
                });
            } else if ((state & 0x800) != 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the resume banner on the UI thread when this state arrives.
                        resumeVideoView.setVisibility(View.GONE);
                    }
                });
            } else if ((state & 2) != 0) {
                // This state only clears callPending, so the next call-ended event is ignored.
                callPending = false;
            }
            return true;
        }
    };

    /**
     * Registered on the local broadcast manager in onCreate and unregistered in onDestroy. Unlike
     * connectivityReceiver, it logs the video client in again without rechecking the resume
     * banner.
     */
    private BroadcastReceiver connectChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loginVideoClient();
        }
    };
}
