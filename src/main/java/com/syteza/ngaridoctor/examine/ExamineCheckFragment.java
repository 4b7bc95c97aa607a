/*
 * Shows a paged, pull-to-refresh list of examination records for the logged-in doctor, using the
 * position argument as the request flag. onCreateView builds the refresh handler and list, then
 * calls loadExaminations, whose success callback passes each page to showItems; showItems merges
 * pages into examinationItems and creates the adapter only once. The shared start offset moves in
 * steps of 15: pull-to-refresh, the retry hints and the posted refresh events reset it to 0, while
 * load-more advances it under the loadingMore guard. Boolean events posted on EventBus switch
 * pull-to-refresh on or off.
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
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.http.model.ExaminationItem;
import com.syteza.ngaridoctor.http.request.ExaminatiionListRequest;
import com.syteza.ngaridoctor.http.response.ExaminationList;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExamineCheckFragment extends SysFragment {
    private View rootView;

    /** listview */
    private PinnedSectionListView listView;
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private ArrayList<ExaminationItem> initialItems;
    List<ExaminationItem> examinationItems;
    /**
     * Offset of the page being requested, a multiple of 15; 0 means first page and makes showItems
     * replace the list instead of appending to it.
     */
    private int start;
    /**
     * True while a load-more request is in flight, so a repeated trigger cannot advance start
     * twice; both callbacks clear it.
     */
    private boolean loadingMore;
    /**
     * Set while the initial loading hint is shown; whichever callback runs first hides that hint
     * and clears the flag.
     */
    private boolean firstLoad;
    private ExaminationAdapter adapter;
    /**
     * Read from the fragment arguments and sent as the request flag on every load, including
     * refreshes and retries.
     */
    private int position;

    @Override
    protected void init(Object initParam) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ngr_examine_fragment_check_record, container, false);
        // Without a login only the bare layout is returned: no handler, adapter or data load is
        // set up, and the fragment is not registered for events.
        if (!AppSession.getInstance().isLoggedIn()) {
            return rootView;
        }
        initialItems = new ArrayList<>();
        adapter = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position", 0);
        }
        // initRefresh must run before loadExaminations, because the callbacks use refreshHandler
        // and firstLoad, which it sets.
        initRefresh(initialItems);
        loadExaminations(position);
        // The isRegistered check stops a repeated onCreateView from registering the same
        // subscriber twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A posted appointment-list refresh reloads from the first page; resetting start makes
     * showItems replace the list rather than append.
     */
    public void onEventMainThread(RefreshAppointListEvent param) {
        start = 0;
        loadExaminations(position);
    }

    public void onEventMainThread(RefreshEvent event) {
        start = 0;
        loadExaminations(position);
    }

    private int offset = 0;

    private void initRefresh(ArrayList<ExaminationItem> mItems) {
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.PinnedSectionListView);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Reset to the first page and turn load-more back on, since a short earlier page
                // may have switched it off.
                start = 0;
                refreshHandler.setLoadMoreEnabled(true);
                loadExaminations(position);
            }

        });

        refreshHandler.setAutoLoadMore(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setPullRefreshEnabled(true);
        listView = refreshHandler.getListView();
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Ignore the trigger while the previous page is still loading, so start is not
                // advanced past a page that has not arrived.
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                // Example: after the first page start is 0, the first load-more asks for 15 and
                // the next for 30; onFail steps back by 15 if that page fails.
                start = start + 15;
                loadExaminations(position);
            }

        });
        // Binds the adapter before any data arrives; start is still 0, so the list is cleared, and
        // the loading hint shown next covers the empty hint.
        showItems(mItems);
        firstLoad = true;
        refreshHandler.getHintView().showLoading();
    }

    private void showItems(List<ExaminationItem> mItems) {
        if (examinationItems == null) {
            examinationItems = new ArrayList<>();
        }
        // A first-page reply replaces the contents; later pages append, so the same list object
        // stays bound to the adapter.
        if (start == 0) {
            examinationItems.clear();
        }
        examinationItems.addAll(mItems);
        if (CollectionUtils.isNotEmpty(examinationItems)) {
            refreshHandler.getHintView().hide();
        } else {
            refreshHandler.getHintView().showEmpty((View.OnClickListener) null);
        }

        // The adapter wraps examinationItems, which is changed in place, so after the first call
        // only a change notification is needed.
        if (adapter != null) {

            adapter.notifyDataSetChanged();
        } else {
            // Layouts handed to the adapter as its two view types.
            int[] types = {R.layout.ngr_examine_item_pinner_title, R.layout.ngr_examine_item_examination_new};
            adapter = new ExaminationAdapter(false, examinationItems, types);
            adapter.setOnItemViewClickListener(new BaseListAdapter.OnItemViewClickListener<ExaminationItem>() {

                @Override
                public void onItemViewClick(View ctrl, int position, ExaminationItem item) {
                    int id = ctrl.getId();
                    if (id == R.id.iv_photo) {
                        // clicks on the photo are ignored
                    } else if (id == R.id.layout_item) {
                        Intent intent = new Intent(getActivity(), ExaminationDetailActivity.class);
                        intent.putExtra("checkRequestId", item.checkRequest.getCheckRequestId());
                        startActivity(intent);

                    } else if (id == R.id.tv_checkReport) {
                        String organDocID = item.checkRequest.getOrganDocID();
                        // Reports need the organization document id; without it a toast says the
                        // hospital has not opened the report service yet.
                        if (StringUtils.isEmpty(organDocID)) {
                            ToastUtil.show("该医院暂未开通报告服务");
                        } else {
                            Intent webIntent = new Intent();
                            webIntent.setClassName(getActivity(), "com.syteza.ngaridoctor.publicmodule.WebViewActivity");
                            // The page address is Config.signType followed directly by the
                            // document id.
                            WebViewActivity.start(getActivity(), Config.signType + organDocID, getString(R.string.ngr_examine_electric_report));
                        }
                    }
                }
            });

            listView.setAdapter(adapter);
        }
    }


    /**
     * Sends one page request with the current start and the given flag. The request keeps the
     * start it was sent with, so the callbacks can compare it with the field and spot replies made
     * stale by a later reset.
     */
    public void loadExaminations(int flag) {
        final ExaminatiionListRequest request = new ExaminatiionListRequest();
        request.doctorId = AppSession.doctorId;
        request.flag = flag;
        request.start = start;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                // A later-page reply arriving after a reset is dropped so it cannot append onto
                // the new first page. Example: load-more sends 15, the user pulls to refresh,
                // start becomes 0, and the reply for 15 is ignored.
                if (request.start != 0 && start == 0) {
                    return;
                }
                if (firstLoad) {
                    refreshHandler.getHintView().hideLoading();
                    firstLoad = false;
                }

                ExaminationList items = (ExaminationList) response;
                if (!CollectionUtils.isNotEmpty(items)) {
                    refreshHandler.setLoadMoreEnabled(false);
                } else {
                    if (items.size() == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                    refreshHandler.setLoadMoreEnabled(true);
                }
                // A first page shorter than 15 means there is nothing more to fetch; for example 9
                // records on page one turn load-more off.
                if (start == 0 && items.size() < 15) {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                showItems(items);
                // Both completions are signalled because the reply may answer either a
                // pull-to-refresh or a load-more.
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                loadingMore = false;
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String errMsg) {
                if (firstLoad) {
                    refreshHandler.getHintView().hideLoading();
                    firstLoad = false;
                }
                // 1002: network error
                if (code == 1002) {
                    // The full-page hint with a retry button is shown only for first-page
                    // failures; a failed later page keeps the rows already loaded.
                    if (start == 0) {
                        refreshHandler.getHintView().showHint(R.drawable.net_nothealth, "网络不健康，请检查网络", "重新刷新", new InternalClickListener() {
                            @Override
                            public void onClickInternal(View arg0) {
                                refreshHandler.getHintView().showLoading();
                                start = 0;
                                loadExaminations(position);

                            }

                        });
                    }

                } else {
                    if (start == 0) {
                        refreshHandler.getHintView().showHint(R.drawable.net_nothealth, "服务器有小情绪了，请再试试", "重新刷新", new InternalClickListener() {
                            @Override
                            public void onClickInternal(View arg0) {
                                refreshHandler.getHintView().showLoading();
                                start = 0;
                                loadExaminations(position);
                            }

                        });
                    }
                }
                // Undo the advance made in onLoadMore so the next load-more asks for the same
                // page; e.g. a failed request for 30 sets start back to 15. Comparing with
                // request.start skips this when start was reset or moved after sending.
                if (loadingMore && start > 0 && start == request.start) {
                    start = start - 15;
                }
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                loadingMore = false;
            }
        });
    }

    /**
     * Receives Boolean events, such as those posted by the record activity's app-bar listener, and
     * enables pull-to-refresh only when the value is true.
     */
    public void onEventMainThread(Boolean isAllowRefresh) {
        refreshHandler.setPullRefreshEnabled(isAllowRefresh);

    }
}
