/*
 * Shows the logged-in doctor's received remote clinic records under three tabs: all, unfinished
 * and completed. The all tab is filled page by page through RequestHelper into one list that holds
 * an unfinished section followed by a completed section, each headed by a title item whose request
 * is null. The status tabs are filled through the CloudClinicApi Rx call into their own lists. One
 * adapter serves every tab and a tab switch only swaps the list it reads, so currentTab decides
 * which loader pull-to-refresh and load more call. The first load is posted through a Handler one
 * second after the view is created, and an InformRefreshEvent clears the lists and reloads.
 */
package com.syteza.ngaridoctor.remoteclinic;

import com.alibaba.android.arouter.launcher.ARouter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.tabs.SlidingTabStrip;
import com.android.sys.utils.DensityUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.request.FindReceiveClinicRecord;
import com.syteza.ngaridoctor.http.response.FindReceiveClinicRecordResponse;
import com.syteza.ngaridoctor.remoteclinic.data.CloudClinicHistoryReceiveRecordAdapter;
import com.syteza.ngaridoctor.remoteclinic.http.CloudClinicApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 历史接收记录列表
 */
public class CloudClinicHistoryReceiveRecordFragment extends SysFragment {
    private View rootView;
    private PinnedSectionListView listView;
    private PtrClassicFrameLayout ptrFrameLayout;
    private RefreshHandler refreshHandler;
    private CloudClinicHistoryReceiveRecordAdapter adapter;
    /**
     * Offset for the next all-tab page: the number of unfinished and completed records received
     * since the last clear, title items excluded. Example: a page with 4 unfinished and 6
     * completed moves it from 0 to 10.
     */
    private int startIndex = 0;
    private Doctor doctor;
    private SlidingTabStrip tabStrip;
    private ArrayList<CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam> allRecords;//全部接收记录
    private ArrayList<CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam> unfinishedRecords;//未完成的接收记录
    private ArrayList<CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam> completedRecords;//完成的接收记录
    /**
     * Set when a load more starts and cleared in updateEmptyState. It blocks overlapping load-more
     * requests and tells the all-tab callback to append instead of clearing.
     */
    private boolean loadingMore;
    /**
     * Number of completed records added to the all list since the last clear.
     */
    private int completedCount = 0;
    /**
     * Message 0 starts the first all-tab load with the loading hint; onCreateView posts it with a
     * one second delay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0)
                loadRecords(0, true);
        }

        ;
    };
    //Tab Title:0 全部，1 未完成，2 已完成
    private int currentTab = 0;

    @Override
    protected void init(Object params) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ngr_remoteclinic_fragment_history_receive_list, container, false);
        // Without a login the bare layout is returned, with no lists, tabs, first load or event
        // subscription set up.
        if (!AppSession.getInstance().isLoggedIn())
            return rootView;
        allRecords = new ArrayList<>();
        unfinishedRecords = new ArrayList<>();
        completedRecords = new ArrayList<>();
        // The adapter starts on the all list. The status lists start empty and are filled when
        // their tab is first opened.
        initListView(allRecords);
        initTabStrip();
        ArrayList<String> pageTitles = new ArrayList<>();
        pageTitles.add(getResources().getString(R.string.ngr_remoteclinic_cloudclinic_all));
        pageTitles.add(getResources().getString(R.string.ngr_remoteclinic_cloudclinic_unfinished));
        pageTitles.add(getResources().getString(R.string.ngr_remoteclinic_cloudclinic_complete));
        // Title order matches currentTab: 0 all, 1 unfinished, 2 completed. Indexes 1 and 2 are
        // also the status codes sent to the server.
        tabStrip.setTabTitles(pageTitles, 0);
        doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        handler.sendEmptyMessageDelayed(0, 1000);
        // The check keeps a recreated view from registering the same subscriber again; onDestroy
        // unregisters it.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread, matching it by its method name. It empties all three
     * lists and resets the counters, reloads the all tab from 0 with the loading hint, and reloads
     * the open status tab from 0 as well.
     */
    public void onEventMainThread(InformRefreshEvent event) {
        clearRecords();
        loadRecords(0, true);
        if (currentTab != 0)
            loadRecordsByStatus(currentTab, 0);
    }

    /**
     * 清空所有数据
     */
    private void clearRecords() {
        allRecords.clear();
        unfinishedRecords.clear();
        completedRecords.clear();
        startIndex = 0;
        completedCount = 0;
    }

    private void initListView(ArrayList<CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam> allRecords) {
        ptrFrameLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);

        // 初始化刷新控件
        refreshHandler = new RefreshHandler(ptrFrameLayout, RefreshHandler.ContentType.PinnedSectionListView);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshHandler.setLoadMoreEnabled(true);
                //下拉刷新刚请求最新的，然后重置加载更多字段
                if (currentTab == 0) {
                    // While no load more is running, loadingMore is false, so the success callback
                    // clears the all list before refilling it from offset 0.
                    loadRecords(0, false);
                } else if (currentTab == 1) {
                    // Offset 0 makes handleResponse replace that tab's list rather than append to
                    // it.
                    loadRecordsByStatus(1, 0);
                }else if (currentTab == 2) {
                    loadRecordsByStatus(2, 0);
                }
            }
        });

        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setLoadMoreEnabled(true);

        listView = refreshHandler.getContentView();
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                //标题项没有记录，不跳转
                if (adapter.getRecords().get(position).request == null)
                    return;
                // Positions index the adapter's current list, so the same handler works on every
                // tab. The appointment record id is passed as the target screen's key data.
                ARouter.getInstance().build("/remoteclinic/appointorder")
                        .withSerializable("KEY_DATA_INTEGER", adapter.getRecords().get(position).request.appointrecord.getId())
                        .withBoolean("KEY_DATA_BOOLEN", true)
                        .navigation(CloudClinicHistoryReceiveRecordFragment.this.getActivity());
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Ignores a second load more while one is in flight, until updateEmptyState clears
                // the flag after success or failure.
                if (loadingMore)
                    return;
                loadingMore = true;
                if(currentTab==0){
                    // The all list contains title items, so its offset comes from the record
                    // counter and not the list size. Example: [unfinished title, U1, U2, completed
                    // title, C1] has size 5 but startIndex 3.
                    loadRecords(startIndex, false);
                } else if (currentTab == 1) {
                    // Status lists hold no title items, so their size equals the records already
                    // loaded and serves as the next offset.
                    loadRecordsByStatus(1,adapter.getRecords().size());
                }else if (currentTab == 2) {
                    loadRecordsByStatus(2,adapter.getRecords().size());
                }
            }
        });
        setupAdapter(allRecords);
    }

    private void setupAdapter(
            List<CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam> allRecords
    ) {

        // Layouts handed to the adapter for section title rows and record rows.
        int[] viewTypes = new int[]{R.layout.ngr_remoteclinic_item_pinner_title, R.layout.ngr_remoteclinic_item_cloudclinic_history_applyrecord};
        adapter = new CloudClinicHistoryReceiveRecordAdapter(allRecords, viewTypes, getContext());

        listView.setAdapter(adapter);

    }

    /**
     * 加载成功之后更新列表
     */
    private void loadRecords(int startIndex, boolean resetHeader) {
        FindReceiveClinicRecord findReceiveClinicRecord = new FindReceiveClinicRecord();
        findReceiveClinicRecord.doctorId = AppSession.doctorId;
        findReceiveClinicRecord.start = startIndex;
        // Page size of 10, the same as the status-tab requests.
        findReceiveClinicRecord.pageCount = 10;
        RequestHelper.request(findReceiveClinicRecord,
                new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(Serializable object) {
                        // Drops the response once the fragment can no longer show it.
                        if (!isContextEnable())
                            return;
                        //不是加载更多且在“全部”时清空旧数据
                        if (!loadingMore&&currentTab==0)
                            clearRecords();
                        FindReceiveClinicRecordResponse findReceiveClinicRecordResponse = (FindReceiveClinicRecordResponse) object;
                        ArrayList<FindReceiveClinicRecordResponse.Param1> unfinished = findReceiveClinicRecordResponse.unfinished;
                        ArrayList<FindReceiveClinicRecordResponse.Param1> completed = findReceiveClinicRecordResponse.completed;
                        ArrayList<CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam> paramsUnfinished = new ArrayList<>();
                        ArrayList<CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam> paramsCompleted = new ArrayList<>();
                        //分页加载，只在列表为空时添加“未完成”标题
                        if (unfinished.size() > 0 && allRecords.size() == 0) {
                            // The title item has a null request, and the click handler relies on
                            // that to skip it.
                            paramsUnfinished.add(new CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam(null, "unfinished"));
                        }
                        for (int i = 0; i < unfinished.size(); i++) {
                            paramsUnfinished.add(new CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam(findReceiveClinicRecordResponse.unfinished.get(i), "unfinished"));
                            // Only records advance the offset; title items do not.
                            CloudClinicHistoryReceiveRecordFragment.this.startIndex++;

                        }
                        //新的未完成记录插入到已有的未完成记录之后
                        int count2 = 0;
                        // Counts unfinished titles and records, which this method keeps at the
                        // front of the list.
                        for (int i = 0; i < allRecords.size(); i++) {
                            if ("unfinished".equals(allRecords.get(i).status)) {
                                count2++;
                            }
                        }
                        // Inserting at that count places new unfinished rows after the existing
                        // ones and before the completed section. Example: [U title, U1, U2, C
                        // title, C1] gives 3, so U3 lands before the completed title.
                        allRecords.addAll(count2,paramsUnfinished);
                        // A completed title is added when the list is empty or ends in an
                        // unfinished row, because no completed section exists yet. Otherwise new
                        // completed rows extend the existing section.
                        if (completed.size() > 0 && allRecords.size() == 0) {
                            paramsCompleted.add(new CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam(null, "completed"));
                        } else if (completed.size() > 0 && allRecords.get(allRecords.size() - 1).status.equals("unfinished")) {
                            paramsCompleted.add(new CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam(null, "completed"));
                        }
                        for (int i = 0; i < completed.size(); i++) {
                            paramsCompleted.add(new CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam(findReceiveClinicRecordResponse.completed.get(i), "completed"));
                            CloudClinicHistoryReceiveRecordFragment.this.startIndex++;
                            CloudClinicHistoryReceiveRecordFragment.this.completedCount++;
                        }
                        allRecords.addAll(paramsCompleted);
                        //当服务不再返回数据时，不再加载更多
                        if (findReceiveClinicRecordResponse.completed.size() == 0 && findReceiveClinicRecordResponse.unfinished.size() == 0) {
                            // A page with no records ends paging. A pull-to-refresh or a tab click
                            // turns it back on.
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        // Resets the refresh indicators and loadingMore before the list redraws.
                        updateEmptyState();
                        adapter.notifyDataSetChanged();
                    }
                },
                new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int status, String errorMessage) {
                        if (!isContextEnable())
                            return;
                        // On failure the indicators still complete and loadingMore is cleared, so
                        // load more can be tried again.
                        updateEmptyState();
                    }
                }
        );
        // The loading hint appears after the request is issued, and only for the delayed first
        // load and the event reload. The later callback replaces it through updateEmptyState.
        if (resetHeader) {
            refreshHandler.getHintView().showLoading();
        }

    }

    private void updateEmptyState() {
        // Emptiness is judged by the adapter's current list, so the hint matches whichever tab is
        // shown.
        if (adapter.getRecords().size() == 0) {
            refreshHandler.getHintView().showHint(R.drawable.ngr_remoteclinic_nodetail2,
                    getApplicationContext().getResources().getString(R.string.ngr_remoteclinic_emptymeiyouzhaodao), null, null);
        } else {
            refreshHandler.getHintView().hide();
        }
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        // Clearing the flag here lets the next load more through. All-tab callbacks, status-tab
        // errors and showRecords all end here.
        loadingMore = false;

    }

    private void initTabStrip() {
        tabStrip = (SlidingTabStrip) rootView.findViewById(R.id.tabStrip);
        tabStrip.setShowIndicator(false);
        tabStrip.setAllCaps(false);
        tabStrip.setTextSize(DensityUtils.px2sp(getResources().getDimensionPixelOffset(R.dimen.textsize_30)));
        tabStrip.setTextColor(getColorBase(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getColorBase(R.color.textColorBlue));
        tabStrip.setDividerColor(0);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));
        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        tabStrip.setShouldExpand(true);

        // Tab changes come from the title clicks handled below, not from page changes.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabStrip.setOnTitleClickListner(new SlidingTabStrip.OnTitleClickListener() {

            @Override
            public void onTitleClick(int index, String pageTitle) {
                // currentTab chooses the loader for refresh and load more, and decides whether a
                // status response is displayed.
                currentTab = index;
                // Each tab starts with paging enabled, because an earlier tab may have turned it
                // off.
                refreshHandler.setLoadMoreEnabled(true);

                if (index == 0) {
                    showRecords(allRecords);
                } else if (index == 1) {
                    if (unfinishedRecords.size() == 0) {
                        // Switching to the empty list first removes the previous tab's rows while
                        // this tab's first page loads.
                        adapter.setRecords(unfinishedRecords);
                        adapter.notifyDataSetChanged();
                        loadRecordsByStatus(1,0);
                    }else {
                        // A list loaded earlier is shown from memory without a new request.
                        showRecords(unfinishedRecords);
                    }

                } else if (index == 2) {
                    if (completedRecords.size() == 0) {
                        adapter.setRecords(completedRecords);
                        adapter.notifyDataSetChanged();
                        loadRecordsByStatus(2,0);
                    }else {
                        showRecords(completedRecords);
                    }
                }
            }

            @Override
            public void onTitleSelected(int index, String pageTitle, boolean isRepeat) {
            }
        });
    }
    /**
     * Swaps the adapter's backing list, redraws it, then updates the hint and indicators.
     */
    private void showRecords(List<CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam> records) {
        adapter.setRecords(records);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }
    /**
     * Fetches a page of 10 records for status 1 (unfinished) or 2 (completed) from offset start
     * and files the results in that status's own list.
     */
    private void loadRecordsByStatus(final int status, final int start) {
        HttpClient.getInstance().create(CloudClinicApi.class)
                .findReceiveClinicRecords(AppSession.doctor.doctorId.intValue(), status, start, 10)
                .compose(RxTransformers.<FindReceiveClinicRecordResponse>applySchedulers())
                .subscribe(new ResponseObserver<FindReceiveClinicRecordResponse>() {

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failed request still completes the indicators and clears loadingMore.
                        updateEmptyState();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNext(@NonNull FindReceiveClinicRecordResponse value) {
                        handleResponse(value);
                    }

                    private void handleResponse(@NonNull FindReceiveClinicRecordResponse value) {
                        // A first load or pull-to-refresh replaces the tab's list, while load-more
                        // appends to it. A request from offset 0 is a first load or a refresh.
                        if (start == 0) {
                            if(status==1){
                                unfinishedRecords.clear();
                            }else if(status==2){
                                completedRecords.clear();
                            }

                        }
                        int length = 0;
                        // The response is filed by the requested status. Status 1 reads only its
                        // unfinished list and status 2 only its completed list.
                        if(status==1){
                            length = value.unfinished.size();
                            for (int i = 0; i < length; i++) {
                                unfinishedRecords.add(new CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam(value.unfinished.get(i), "unfinished"));
                            }
                            // The list is filled even if the user has left the tab, but it is
                            // shown only while its tab is current.
                            if (currentTab == status)
                                showRecords(unfinishedRecords);
                        }else if(status==2){
                            length = value.completed.size();
                            for (int i = 0; i < length; i++) {
                                completedRecords.add(new CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam(value.completed.get(i), "completed"));
                            }
                            if (currentTab == status)
                                showRecords(completedRecords);
                        }
                        //当服务不再返回数据时，不再加载更多
                        if (length == 0 && currentTab == status) {
                            // An empty page ends paging only for the tab that is open. A response
                            // for a tab the user has left does not change paging.
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                    }
                });
    }
}
