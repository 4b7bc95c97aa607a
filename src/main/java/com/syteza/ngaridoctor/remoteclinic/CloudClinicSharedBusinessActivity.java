/*
 * Shows today's to-do list for the centre as a pinned-section list, loaded from CloudClinicApi in
 * pages of ten for the signed-in doctor's organ. refreshData starts a full reload from offset 0,
 * and loadPage appends later pages at pageOffset. Both go through handleList and updateListState,
 * which share todayList, pageOffset, the refreshing flag and loadGeneration. A reload can come
 * from pull-to-refresh, the repeating timer, a RefreshAppointListEvent or a failed receive action.
 * The row action button posts a receive decision and then routes to the receiving-doctor screen,
 * while doctor and appointment-source selections from AppEventBus open the next booking screens.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseListAdapter;
import com.android.sys.component.adapter.SectionListAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.FunctionWebActivity;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.intentextra.MainIndex;
import com.syteza.ngaridoctor.events.listener.AppointSourceListener;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.remoteclinic.data.TodoTodayAdapter;
import com.syteza.ngaridoctor.remoteclinic.http.CloudClinicApi;
import com.syteza.ngaridoctor.remoteclinic.http.response.FindTodoTodayForCenterResponse;
import com.syteza.ngaridoctor.rx.CountdownTimer;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/remoteclinic/shared")
public class CloudClinicSharedBusinessActivity extends SysFragmentActivity {

    private RefreshHandler refreshHandler;
    private PinnedSectionListView listView;
    private SectionListAdapter<FindTodoTodayForCenterResponse> adapter;

    /**
     * Backing list shared with the adapter. After a non-empty full reload, index 0 holds an empty
     * entry used as the title row, followed by the server rows.
     */
    private ArrayList<FindTodoTodayForCenterResponse> todayList = new ArrayList<>();
    private PtrClassicFrameLayout refreshFrame;
    /**
     * Number of server rows loaded so far, not counting the title row. It is used as the index of
     * the next load-more page.
     */
    private int pageOffset;
    /**
     * True from the start of a full reload until updateListState runs; load-more requests are
     * ignored while it is set.
     */
    private boolean refreshing;
    /**
     * Incremented at each full reload; a load-more page started before it is dropped.
     */
    private int loadGeneration;
    /**
     * Repeating timer that triggers full reloads; onDestroy cancels it.
     */
    private CountdownTimer refreshTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_remoteclinic_activity_cloudclinic_shared);

        // The refresh view and adapter must exist before the first load, because updateListState
        // uses both when the reply arrives.
        initRefreshView();
        refreshData();
        refreshTimer = new CountdownTimer();
        // reload the list every three minutes
        refreshTimer.start(3 * 60 * 1000l, new CountdownTimer.TickListener() {
            @Override
            public void onTick(long tick) {
                refreshData();
            }
        });
        // This registration makes onEventMainThread receive RefreshAppointListEvent posts;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        if (AppKey.isZlys()) {
            findView(R.id.iv_question).setVisibility(View.GONE);
        }

        setClickableItems(new int[]{R.id.ll_back, R.id.ll_center, R.id.ll_right});
        // Both subscriptions are bound to DESTROY, so they end with the activity.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                openAppointSource(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

        AppEventBus.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceSelected(AppointSourceEvent event) {
                openRemoteClinicSubmit(event);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        refreshTimer.cancel();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    @Override
    public void onClick(View view) {
        // Handles the three views registered in onCreate. Back closes the screen, the centre view
        // opens an introduction page through FunctionWebActivity, and the right view opens the
        // history records.
        final int viewId = view.getId();
        if (viewId == R.id.ll_back ) {
            finish();
        } else if (viewId == R.id.ll_center) {
            FunctionWebActivity.launch(getActivity(), "https://baseapi.clinic.example/ehealth-base/upload/6338452", "云门诊服务功能介绍", MainIndex.INDEX_MEETCLINIC);
        } else if (viewId == R.id.ll_right) {
            CloudClinicHistoryRecordActivity.start(this);
        }
    }

    /**
     * Wires pull-to-refresh to a full reload and load-more to the next page. Auto refresh is off
     * because onCreate starts the first load itself.
     */
    private void initRefreshView() {
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.PinnedSectionListView);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A load-more during a full reload is skipped, so it cannot append to a list that
                // is about to be cleared.
                if (refreshing)
                    return;
                loadPage(pageOffset, true);
            }
        });
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnable(true);
        listView = refreshHandler.getPinnedSectionListView();
        // The adapter is bound to todayList itself, so later changes to the list appear after
        // notifyDataSetChanged.
        bindAdapter(todayList);
    }

    public void jumpButton(View view) {
        DoctorListForRemoteClinicActivity.start(this, 4, 1);
    }

    /**
     * Marks a reload as running and bumps loadGeneration before requesting offset 0, so a
     * load-more page still in flight is discarded when it returns. Example: with loadGeneration at
     * 2, a load-more captures 2; a reload then makes it 3, and the late page fails the generation
     * check and is dropped.
     */
    private void refreshData() {
        refreshing = true;
        loadGeneration++;
        loadPage(0, false);
    }

    private void bindAdapter(List<FindTodoTodayForCenterResponse> todayList) {

        final int[] itemLayouts = new int[]{
                R.layout.ngr_remoteclinic_item_pinner_title,
                R.layout.ngr_remoteclinic_item_cloudclinic_shared
        };

        adapter = new TodoTodayAdapter(todayList, itemLayouts, getActivity());
        adapter.setOnViewClickListener(new BaseListAdapter.OnViewClickListener<FindTodoTodayForCenterResponse>() {
            @Override
            public void onViewClick(View view, int pos, final FindTodoTodayForCenterResponse response) {
                final int vid = view.getId();
                if (vid == R.id.rl_main) {
                    ARouter.getInstance().build("/remoteclinic/appointorder")
                            .withSerializable("KEY_DATA_INTEGER", response.record.getId())
                            .navigation(getActivity());
                } else if (vid == R.id.btn_action) {
                    handleReceive(response);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Requests ten rows starting at index for the doctor's organ. The request is bound to the
     * activity lifecycle, so its callbacks stop after destroy.
     */
    private void loadPage(final int index, final boolean loadMore) {
        LoadingDialog.show(getActivity());
        // Snapshot of the generation at request time, compared again when the page arrives.
        final int generation = loadGeneration;
        HttpClient.getInstance().create(CloudClinicApi.class).findTodoTodayForCenter(AppSession.doctor.organ, index, 10)
                .compose(RxTransformers.bindLifecycle(this.<Object>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object response) {
                        handleList((ArrayList<FindTodoTodayForCenterResponse>) response);
                    }

                    public void handleList(ArrayList<FindTodoTodayForCenterResponse> list) {
                        LoadingDialog.dismiss();
                        // Only load-more results are checked against the generation; full reload
                        // results always apply.
                        if (loadMore && generation != loadGeneration)
                            return;
                        // When the page is empty, the current rows and pageOffset are kept,
                        // whether this was a reload or a load-more.
                        if (CollectionUtils.isNotEmpty(list)) {
                            if (!loadMore) {
                                todayList.clear();
                                pageOffset = 0;
                                // empty entry shown as the pinned title row
                                FindTodoTodayForCenterResponse response = new FindTodoTodayForCenterResponse();
                                todayList.add(0, response);
                            }
                            todayList.addAll(list);
                            // Example: a reload returning 10 rows gives a todayList of 11 (title
                            // row plus 10) and a pageOffset of 10. A later load-more at offset 10
                            // returning 4 rows makes them 15 and 14.
                            pageOffset += list.size();
                        }
                        updateListState();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list keeps its rows. updateListState still runs, so both
                        // indicators finish and refreshing is cleared.
                        LoadingDialog.dismiss();
                        ToastUtil.show(e.getMessage());
                        updateListState();
                    }
                });
    }

    /**
     * Shows the empty-state hint when todayList has no entries and hides it otherwise, then
     * redraws and ends both the refresh and load-more states. Clearing refreshing here lets
     * load-more run again.
     */
    private void updateListState() {
        if (todayList.size() == 0)
            refreshHandler.getHintView().showHint(R.drawable.ngr_remoteclinic_wusuifang,
                    getStringBase(R.string.ngr_remoteclinic_cloudclinic_no_todo_list_today), null, null);
        else
            refreshHandler.getHintView().hide();
        adapter.notifyDataSetChanged();
        refreshHandler.loadMoreComplete();
        refreshHandler.refreshComplete();
        refreshing = false;
    }

    private void handleReceive(final FindTodoTodayForCenterResponse response) {
        // A receiveStatus of 0 gives type 1 and any other value gives type 2. The same type is
        // sent to cloudClinicCenterJudge and, on success, passed to the receiving-doctor screen
        // together with the clinic id and telClinicId.
        int type = 1;
        if (response.record.receiveStatus == 0) {
            type = 1;
        } else {
            type = 2;
        }
        LoadingDialog.show(getActivity());
        // Copied into a final local so the observer can read it.
        final int receiveType = type;
        HttpClient.getInstance().create(CloudClinicApi.class).cloudClinicCenterJudge(response.record.getId(), AppSession.doctor.doctorId, type)
                .compose(RxTransformers.bindLifecycle(this.<Object>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object body) {
                        handleResult((String) body);
                    }

                    public void handleResult(String result) {
                        LoadingDialog.dismiss();
                        ARouter.getInstance().build("/remote/receiveDoctor")
                                .withSerializable("clinicId", response.record.getId())
                                .withInt("type", receiveType)
                                .withString("telClinicId", response.record.getTelClinicId())
                                .navigation();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list is reloaded and the error message is shown.
                        LoadingDialog.dismiss();
                        refreshData();
                        ToastUtil.show(e.getMessage());
                    }
                });
    }


    /**
     * EventBus calls this on the main thread for each RefreshAppointListEvent posted while the
     * activity is registered.
     */
    public void onEventMainThread(RefreshAppointListEvent event) {
        refreshData();
    }

    public void openAppointSource(Doctor doctor) {
        // Opens the appointment-source screen for the chosen doctor, with the fixed integer 4
        // under KEY_DATA_INTEGER.
        ARouter.getInstance().build("/remoteclinic/appointsource").withSerializable("KEY_DATA_SERIALIZABLE", doctor).withSerializable("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(getActivity());
    }

    public void openRemoteClinicSubmit(com.syteza.ngaridoctor.event.AppointSourceEvent event) {
        // Opens the submit screen with the selected source and passes this class's name under
        // clearTopAcitivity.
        ARouter.getInstance().build("/remoteclinic/remoteclinicsubmit")
                .withString("clearTopAcitivity", CloudClinicSharedBusinessActivity.class.getName()).withSerializable("KEY_DATA_SERIALIZABLE", event).navigation(this);
    }
}
