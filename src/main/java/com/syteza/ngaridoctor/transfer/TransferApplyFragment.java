/*
 * Shows a doctor's transfer-application records in a pull-to-refresh pinned-section list, fetched
 * page by page through TransferListAction. reload resets the paging cursor and picks the tab index
 * sent with the request. loadPage sends one request and advances start by pageSize. Each parsed
 * reply then runs prepareResponse, collectLists, updateStart and mergeAndShow in that order.
 * Unfinished and completed records build up in two separate lists and are copied into allList,
 * unfinished first, which both the adapter and the item-click handler read. EventBus events,
 * received between onAttach and onDetach, trigger reloads or toggle pull-to-refresh.
 */
package com.syteza.ngaridoctor.transfer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.sys.action.ActionCallbacks.FailCallback;
import com.android.sys.action.ActionCallbacks.RequestSuccessListener;
import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.MultiLayoutAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.TransferListAction;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.http.response.TransferListResponse;
import com.syteza.ngaridoctor.transfer.data.TransferPatientAdapter;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import eh.entity.mpi.TransferPatient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 转诊申请记录列表
 */
public class TransferApplyFragment extends SysFragment {

    /**
     * Records from successive pages build up in these two lists. allList is rebuilt from them
     * after every reply and is the same object handed to the adapter, so it is cleared and
     * refilled in place, never reassigned.
     */
    private ArrayList<TransferPatient> unfinishedList = new ArrayList<TransferPatient>();
    private ArrayList<TransferPatient> completedList = new ArrayList<TransferPatient>();
    private ArrayList<TransferPatient> allList = new ArrayList<TransferPatient>();

    private int pageOffset = 0;
    // Here is for pagination
    private int start = 0;
    /**
     * This is added to start after every request, and prepareResponse treats start == 15 as the
     * first page of a reload, so this value and that check have to change together.
     */
    private int pageSize = 15;

    private RefreshHandler refreshHandler;
    private MultiLayoutAdapter<TransferPatient> adapter;

    /**
     * position is the tab this fragment was created for, read from the "position" argument.
     * tabIndex is what actually goes into the request and can differ: reload turns positions 1, 2
     * and 3 into 2, 3 and 4, and updateStart moves 0 to 1.
     */
    private int position;
    private int tabIndex = 0;
    private boolean teams = false;

    private boolean stopped = false;
    private boolean reloadAll = true;//全部重新加载
    private boolean loading = true;

    public HintViewFramelayout hintView;
    private PtrClassicFrameLayout ptrFrame;
    private PinnedSectionListView listView;

    private TransferActivity activity;

    private FailCallback failCallback = new FailCallback() {

        @Override
        public void processFail(int errorCode, String msg) {
        }
    };

    private String mpiId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the lists, cursor and adapter across configuration changes
        // instead of recreating the fragment.
        this.setRetainInstance(true);

        // Arguments are optional; without them position stays 0, the first tab.
        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("position", 0);
        }
    }

    @Override
    protected void init(Object arg0) {
        layoutId = R.layout.ngr_appoint_fragment_transferlist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (TransferActivity) getActivity();
        // When the activity has no patient, an empty mpiId is stored, and every TransferListAction
        // is built with that value.
        mpiId = activity.getPatient() == null ? "" : activity.getPatient().getMpiId();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This is paired with the unregister in onDetach; the onEventMainThread methods below only
        // receive events in between.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        hintView = (HintViewFramelayout) findViewById(R.id.idhintview);
        this.ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(this.ptrFrame,
                RefreshHandler.ContentType.PinnedSectionListView);

        // The loading state stays up until a reply or a failure hides it.
        hintView.showLoading();

        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-down restarts from the first page of this fragment's own tab.
                reload(position);
            }
        });

        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnable(true);
        listView = refreshHandler.getContentView();
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Clicks made before any records have arrived are ignored.
                    if (null == allList || allList.size() == 0) {
                        return;
                    }
                    // The clicked position indexes allList directly, the same list the adapter
                    // displays.
                    TransferPatient tpatient = allList.get(position);

                    if (tpatient.transfer == null) {
                        return;
                    }

                    teams = allList.get(position).transfer.getTeams();
                    // When there is a requestMpi, the detail screen always gets result 1. Without
                    // one, result takes the transfer result type only when transferResult is 1 and
                    // the type is 2. For example (1, 2) gives 2, while (1, null) or (0, 2) give 1.
                    if (StringUtils.isEmpty(tpatient.transfer.getRequestMpi()) == false) {
                        TransferDetailActivity.launchTransferDetailFromPatientInfo(TransferApplyFragment.this.getActivity(),
                                allList.get(position).transfer.getTransferId(), false, allList.get(position).transfer.getRequestMpi(),
                                tpatient, 1, teams, 1, activity.isFromPatientInfo);
                    } else {
                        Integer reuslt = allList.get(position).transfer.getTransferResult();
                        Integer transresult = allList.get(position).transfer.getTransferResultType();
                        Integer result = 1;
                        if (reuslt != null && reuslt == 1
                                && transresult != null && transresult == 2) {
                            result = transresult;
                        }
                        TransferDetailActivity.launchTransferDetailFromPatientInfo(TransferApplyFragment.this.getActivity(),
                                allList.get(position).transfer.getTransferId(), false, allList.get(position).transfer.getRequestMpi(),
                                tpatient, 1, teams, result, activity.isFromPatientInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        // Load-more continues with the current start and tabIndex and does not reset them.
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadPage();
            }
        });

        // The first page is requested as soon as the list and its listeners are wired up.
        reload(position);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.stopped = true;

    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_appoint_fragment_transferlist;
    }

    private void updateView() {
        // An empty allList is replaced by the empty-record hint; otherwise the hint is hidden so
        // the rows show.
        if (!CollectionUtils.isNotEmpty(allList)) {
            refreshHandler.getHintView().showHint(R.drawable.icon_empty, "没有找到相关记录!", "",
                    null);
        } else {
            refreshHandler.getHintView().hide();
        }

        // The adapter is built only once, around allList. Later updates just notify it, which
        // works because allList is mutated rather than replaced.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // Two row types: a pinned section title and a record row.
            final int[] layouts = new int[]{R.layout.ngr_appoint_item_pinner_title,
                    R.layout.ngr_appoint_item_apply_and_referral_opt};
            adapter = new TransferPatientAdapter(allList, layouts, getActivity(), 2);
            listView.setAdapter(adapter);
        }

    }

    /**
     * 清理掉当前tab页的内容，重新加载
     */
    public void reload(int p) {
        // Any running pull-down animation is ended before paging starts over from 0.
        this.refreshHandler.refreshComplete();
        this.tabIndex = p;// Set tab index.
        this.start = 0;// Set request start number.
        Log.e("TAG", "--->>" + tabIndex + "   mStart" + start);
        // Tab 0 is sent as tabIndex 0 and later moved to 1 by updateStart; tabs 1 to 3 are sent
        // one higher, as 2 to 4. For any other p, tabIndex and start are still set, but no request
        // goes out.
        switch (tabIndex) {
            case 0:
                refreshHandler.setLoadMoreEnabled(true);
                reloadAll = true;
                loadPage();
                break;
            case 1:
                this.tabIndex++;
                refreshHandler.setLoadMoreEnabled(true);
                reloadAll = false;
                loadPage();
                break;
            case 2:
                this.tabIndex++;
                refreshHandler.setLoadMoreEnabled(true);
                reloadAll = false;
                loadPage();
                break;
            case 3:
                this.tabIndex++;
                refreshHandler.setLoadMoreEnabled(true);
                reloadAll = false;
                loadPage();
                break;
        }
    }

    /**
     * Load next page data.
     */
    private void loadPage() {
        loading = true;
        // The request carries the current tabIndex and start; updateStart may change both before
        // the next page is asked for.
        TransferListAction action = new TransferListAction(this.getActivity(), AppSession.doctorId, tabIndex, start, mpiId);
        action.setFailCallback(new FailCallback() {

            @Override
            public void processFail(int errorCode, String msg) {
                try {
                    loading = false;

                    // Both indicators are stopped so the list can be pulled again, then an error
                    // hint is chosen by showLoadError.
                    refreshHandler.refreshComplete();
                    refreshHandler.loadMoreComplete();
                    hintView.hideLoading();
                    showLoadError(errorCode, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        action.setSuccessListener(new RequestSuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                refreshHandler.hintView.hide();
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();

                TransferListResponse response = null;
                try {
                    // The list sits in the reply's "body" field. If parsing fails, response stays
                    // null and the lists and view are left as they were, although the indicators
                    // above have already been stopped.
                    JSONObject jObject = new JSONObject(responseInfo.result);
                    response = JsonUtils.fromJson(jObject.get("body").toString(), TransferListResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Replies that arrive while isContextEnable() is false are dropped.
                if (response != null && isContextEnable()) {

                    // For clear lists when reload or pull down.
                    prepareResponse(response);

                    // Add response list to map when pull up to the bottom of
                    // screen.
                    collectLists(response);

                    // Update start for next request.
                    updateStart(response);

                    // Prepare merged all list data and update view.
                    mergeAndShow();
                }
            }
        });
        // Execute request action to fetch data.
        action.execute();
        // start advances right after execute, so callbacks that run after this see the advanced
        // value; for a request sent from 0, that value is 15.
        start += pageSize;
    }

    /**
     * Reset some data and should go with response data.
     *
     * @param response
     */
    private void prepareResponse(TransferListResponse response) {
        // For clear lists when reload or pull down.
        if (start == 15) {
            // start equals 15 only for the reply to the request sent from 0, which marks a fresh
            // reload. Completed records are then dropped, and unfinished ones only while tabIndex
            // is still 0.
            if (tabIndex == 0) {
                unfinishedList.clear();
            }
            completedList.clear();
        }
        // allList is always emptied here and refilled from the two accumulated lists in
        // mergeAndShow.
        allList.clear();

        int completedListSize = response.completed == null ? 0 : response.completed.size();
        int unfinishedListSize = response.unfinished == null ? 0 : response.unfinished.size();

        if (CollectionUtils.isNotEmpty(response.completed)) {
            for (int i = 0; i < response.completed.size(); i++) {
                // Each record's teams flag is copied onto its transfer, which the click handler
                // reads back through getTeams.
                response.completed.get(i).transfer.setTeams(response.completed.get(i).teams);
            }
        }

        if (CollectionUtils.isNotEmpty(response.unfinished)) {
            for (int i = 0; i < response.unfinished.size(); i++) {
                response.unfinished.get(i).transfer.setTeams(response.unfinished.get(i).teams);
            }
        }

        // A reply with no records in either list turns load-more off; a single record in either
        // turns it back on.
        if ((completedListSize + unfinishedListSize) <= 0) {
            this.refreshHandler.setLoadMoreEnabled(false);
        } else {
            this.refreshHandler.setLoadMoreEnabled(true);
        }
    }

    /**
     * Add response data to lists map.
     *
     * @param response
     */
    private void collectLists(TransferListResponse response) {
        // New pages are appended; null or empty lists in the reply add nothing.
        if (CollectionUtils.isNotEmpty(response.completed)) {
            completedList.addAll(response.completed);
        }
        if (CollectionUtils.isNotEmpty(response.unfinished)) {
            unfinishedList.addAll(response.unfinished);
        }
    }

    /**
     * Update start for next request.
     *
     * @param response
     */
    private void updateStart(TransferListResponse response) {
        // Only the first tab's first request moves on. When its reply has completed records, start
        // becomes their count and tabIndex becomes 1, so the next page asks tabIndex 1 from there.
        // Example: 7 completed records set start to 7; loadPage then sends start 7 and advances it
        // to 22.
        if (position == 0) {// First tab position.
            if (tabIndex == 0) {// First request.
                if (CollectionUtils.isNotEmpty(response.completed)) {// Check whether
                    // hava
                    // completedList data.
                    start = response.completed.size();// Update start for next
                    // request.
                    tabIndex++;
                }
            }

        }
    }

    /**
     * Prepare merged all list data and update view.
     */
    private void mergeAndShow() {
        // Unfinished records are placed before completed ones in the displayed list.
        if (CollectionUtils.isNotEmpty(unfinishedList)) {
            allList.addAll(unfinishedList);
        }
        if (CollectionUtils.isNotEmpty(completedList)) {
            allList.addAll(completedList);
        }
        updateView();
    }

    /**
     * Any TransferActivityParam event reloads this fragment's own tab from the start.
     */
    public void onEventMainThread(TransferActivity.TransferActivityParam mpi) {
        reload(position);
    }

    /**
     * Events are matched by type, so every Boolean posted on the default bus turns pull-to-refresh
     * on or off here.
     */
    public void onEventMainThread(Boolean haveRight) {
        this.refreshHandler.setRefreshEnable(haveRight);
    }

    private void showLoadError(int code, String msg) {
        // Codes 1002 and 0 get the network message, and every other code gets the server message.
        // Either hint appears only while allList is empty, so a failed load-more keeps the rows
        // already shown. Its button shows loading and reloads this tab.
        if (code == 1002 || code == 0) {
            if (allList.size() == 0) {
                refreshHandler.getHintView().showHint(R.drawable.net_nothealth, "网络不健康，请检查网络",
                        "重新刷新", new InternalClickListener() {

                            @Override
                            public void onClickInternal(View v) {
                                refreshHandler.getHintView().showLoading();
                                reload(position);
                            }
                        });
            }
        } else {
            if (allList.size() == 0) {
                refreshHandler.getHintView().showHint(R.drawable.net_nothealth, "服务器有小情绪了，请再试试",
                        "重新刷新", new InternalClickListener() {

                            @Override
                            public void onClickInternal(View v) {
                                refreshHandler.getHintView().showLoading();
                                reload(position);
                            }
                        });
            }
        }
        this.refreshHandler.loadMoreComplete();
        this.refreshHandler.refreshComplete();
    }
}
