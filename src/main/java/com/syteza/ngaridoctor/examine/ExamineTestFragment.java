/*
 * Shows the logged-in doctor's examination and test records in a pinned-section list with
 * pull-to-refresh and paging in steps of 15, loaded through ExaminatiionListTestRequest.
 * onCreateView reads the "position" argument and builds the refresh handler and list through
 * setupRefresh. It then starts the first load and registers on EventBus. The two refresh events
 * and the pull-down gesture reset offset to 0 and reload, while load-more moves offset forward by
 * 15. loadData's callbacks share offset, loadingMore and firstLoad with those listeners, drop
 * responses made stale by a reset, and pass each page to showItems, which appends to or replaces
 * the items list behind a single adapter.
 */
package com.syteza.ngaridoctor.examine;

import com.syteza.ngaridoctor.nnzhys.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseListAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.http.model.ExaminationTestItem;
import com.syteza.ngaridoctor.http.request.ExaminatiionListTestRequest;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExamineTestFragment extends SysFragment {
    private PinnedSectionListView listView;
    private ExaminationTestAdapter adapter;
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    @Override
    protected void init(Object o) {
    }
    /**
     * Backing list handed to the adapter when it is created; showItems changes it in place, so the
     * adapter sees every page without being rebuilt.
     */
    List<ExaminationTestItem> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated first so a logged-out session still returns a view; the early return then skips
        // list setup, loading and EventBus registration.
        rootView = inflater.inflate(R.layout.ngr_examine_fragment_check_record, container, false);
        if (!AppSession.getInstance().isLoggedIn())
            return rootView;
        cachedItems = new ArrayList<>();
        // Reset so that showItems builds a new adapter and attaches it to the list view of this
        // new rootView.
        adapter = null;
        Bundle bundle = getArguments();
        if (bundle != null)
            position = bundle.getInt("position", 0);
        // Must run before loadData, because it creates refreshHandler and listView, which
        // showItems and the request callbacks use.
        setupRefresh(cachedItems);
        loadData(position);
        // The check prevents a second registration if the view is created again while this
        // instance is still registered.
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
     * Both event handlers reload the first page; offset 0 makes showItems replace the list rather
     * than append to it.
     */
    public void onEventMainThread(RefreshEvent event) {
        offset = 0;
        loadData(position);
    }

    public void onEventMainThread(RefreshAppointListEvent event) {
        offset = 0;
        loadData(position);
    }
    private View rootView;
    private ArrayList<ExaminationTestItem> cachedItems;
    private boolean loadingMore;
    private int offset;
    private int defaultOffset = 0;

    /**
     * Wires the pull-to-refresh frame: pull-down reloads page one and load-more fetches the next
     * page of 15. Row-level item clicks do nothing, because clicks are handled per child view by
     * the adapter's listener in showItems.
     */
    private void setupRefresh(ArrayList<ExaminationTestItem> patientses) {
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.PinnedSectionListView);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                // Re-enabled on refresh because an earlier short or empty page may have switched
                // load-more off.
                refreshHandler.setLoadMoreEnabled(true);
                loadData(position);
            }
        });
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        listView = refreshHandler.getPinnedSectionListView();
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Blocks a second load-more while one is still running; both loadData callbacks
                // clear the flag.
                if (loadingMore)
                    return;
                loadingMore = true;
                // Offset moves forward before the request, so request.start carries the new page
                // start, e.g. from 0 to 15 for the second page; onFail undoes this step.
                offset += 15;
                loadData(position);
            }
        });
        // Showing the empty list creates the adapter up front. The loading hint shown after it
        // replaces the empty hint until the first response, when firstLoad makes the callback hide
        // it.
        showItems(patientses);
        firstLoad = true;
        refreshHandler.getHintView().showLoading();
    }

    private boolean firstLoad;

    private void showItems(List<ExaminationTestItem> patienses) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // Offset 0 means a first page or a refresh, so earlier pages are dropped before the new
        // ones are appended.
        if (offset == 0) {
            items.clear();
        }
        items.addAll(patienses);
        if (CollectionUtils.isNotEmpty(this.items)) {
            refreshHandler.getHintView().hide();
        } else {
            refreshHandler.getHintView().showEmpty(null);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // Two view types: pinned section titles and record rows.
            int[] types = new int[]{R.layout.ngr_examine_item_pinner_title, R.layout.ngr_examine_item_examination_new};
            adapter = new ExaminationTestAdapter(false, this.items, types);
            adapter.setOnItemViewClickListener(new BaseListAdapter.OnItemViewClickListener<ExaminationTestItem>() {

                @Override
                public void onItemViewClick(View v, int position, ExaminationTestItem t) {
                    int id = v.getId();
                    if (id == R.id.layout_item) {
                        //跳转
                        Intent intent = new Intent(getActivity(), ExaminationTestDetailActivity.class);
                        // The detail screen receives labRecordId under the key checkRequestId.
                        intent.putExtra("checkRequestId", t.labRecordInfo.labRecordId);
                        startActivity(intent);
                    } else if (id == R.id.tv_checkReport) {
                        String organDocID = t.labRecordInfo.organDocID;
                        // An empty organDocID means the hospital offers no report for this record,
                        // so only a toast is shown.
                        if (StringUtils.isEmpty(organDocID)) {
                            ToastUtil.show("该医院暂未开通报告服务");

                        } else {
                            Intent intent = new Intent();
                            intent.setClassName(getActivity(), "com.syteza.ngaridoctor.publicmodule.WebViewActivity");
                            // The report address is Config.signType followed by organDocID, opened
                            // with the electronic report title.
                            WebViewActivity.start(getActivity(), Config.signType + organDocID, getString(R.string.ngr_examine_electric_report));
                        }
                    }

                }
            });
            listView.setAdapter(adapter);
        }

    }

    private int position;

    public void loadData(int flag) {
        Integer.parseInt(AppSession.doctorId);
        final ExaminatiionListTestRequest request = new ExaminatiionListTestRequest();
        request.doctorId = AppSession.doctorId;
        request.flag = flag;
        // start records the paging offset at call time; the callbacks compare it with the current
        // offset to detect a reset made while the request was running.
        request.start = offset;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                ArrayList<ExaminationTestItem> patienses = (ArrayList<ExaminationTestItem>) serializable;
                // A later page whose offset was reset to 0 meanwhile is stale. For example, a
                // load-more sent with start 15 that returns after a pull-down refresh would
                // otherwise append page two to the fresh first page.
                if (request.start != 0 && offset == 0)
                    return;
                if (firstLoad) {
                    refreshHandler.getHintView().hideLoading();
                    firstLoad = false;
                }
                if (!CollectionUtils.isNotEmpty(patienses)) {
                    refreshHandler.setLoadMoreEnabled(false);
                } else {
                    if (patienses.size() == 0)
                        refreshHandler.setLoadMoreEnabled(false);
                    refreshHandler.setLoadMoreEnabled(true);
                }
                // A first page shorter than 15 items means no more pages exist, so load-more is
                // turned off; e.g. 9 records disables it, while 15 leaves it on.
                if (offset == 0 && patienses.size() < 15) {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                showItems(patienses);
                // Both completion calls run on every response, so whichever gesture started the
                // load stops its indicator.
                refreshHandler.loadMoreComplete();
                refreshHandler.refreshComplete();
                loadingMore = false;
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                if (request.start != 0 && offset == 0)
                    return;

                if (firstLoad) {
                    refreshHandler.getHintView().hideLoading();
                    firstLoad = false;
                }
                // Full-screen hints are shown only for first-page failures; a failed load-more
                // keeps the records already shown. Error code 1002 gets the network hint and any
                // other code gets the server hint, and both retry buttons reload page one.
                if (errorCode == 1002 && offset == 0) {
                    refreshHandler.getHintView().showHint(R.drawable.net_nothealth, "网络不健康，请检查网络", "重新刷新", new InternalClickListener() {
                        @Override
                        public void onClickInternal(View v) {
                            refreshHandler.getHintView().showLoading();
                            offset = 0;
                            loadData(position);
                        }
                    });
                } else if (offset == 0) {
                    refreshHandler.getHintView().showHint(R.drawable.net_nothealth, "服务器有小情绪了，请再试试", "重新刷新", new InternalClickListener() {
                        @Override
                        public void onClickInternal(View v) {
                            refreshHandler.getHintView().showLoading();
                            offset = 0;
                            loadData(position);
                        }
                    });
                }

                refreshHandler.loadMoreComplete();
                refreshHandler.refreshComplete();
                // Rolls back the load-more step so the next attempt asks for the same page again;
                // e.g. a failed request at start 30 leaves offset at 15, and the next load-more
                // sends 30 again.
                if (request.start != 0)
                    offset -= 15;
                loadingMore = false;
            }
        });
    }

    /**
     * A Boolean posted on the default EventBus turns pull-down refresh on (true) or off (false).
     */
    public void onEventMainThread(Boolean b) {
        refreshHandler.setRefreshEnabled(b);
    }
}
