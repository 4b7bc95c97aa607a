/*
 * Displays a paged list of feed entries fetched for the logged-in doctor, with pull-to-refresh and
 * load-more driven by RefreshHandler. feedList is shared state: the adapter renders it, the
 * success callback appends each page to it, refresh clears it, and load-more uses its size as the
 * next start offset. Every request path (success, parse failure, or fail callback) ends in
 * refreshComplete. refreshComplete shows the empty hint or hides the hint, stops both progress
 * indicators, and clears the loadingMore flag. A page with a non-null but empty body turns hasMore
 * off, and a pull-to-refresh turns it back on.
 */
package com.syteza.ngaridoctor.me;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.RefreshHandler.ContentType;
import com.android.sys.component.hintview.RefreshHandler.LoadMoreListener;
import com.android.sys.component.hintview.RefreshHandler.RefreshListener;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.FeedListAction;
import com.syteza.ngaridoctor.http.response_legency.FindFeedInfoAndPhotoByDoctorIdResponse;
import com.syteza.ngaridoctor.http.response_legency.FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody;
import com.syteza.ngaridoctor.me.data.FensiByDoctorListAdapter;
import com.syteza.ngaridoctor.nnzhys.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FensiByDoctorListFragment extends SysFragment {
    /**
     * Filled from the AppSession login info on the first onCreateView; because of the null check,
     * later view recreations keep the same doctor.
     */
    private Doctor doctor;// 当前登录医生
    private LinearLayoutManager layoutManager;
    /**
     * Prevents overlapping load-more requests: it is set in onLoadMore and cleared only in
     * refreshComplete, so a request that never calls back would keep it set.
     */
    private boolean loadingMore;

    private List<FindFeedInfoAndPhotoByDoctorIdBody> feedList;// 存储资讯列表
    private FensiByDoctorListAdapter adapter;

    private View rootView;

    RefreshHandler refreshHandler;

    private PtrClassicFrameLayout frameLayout;// 下拉刷新控件

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_list, container, false);
        // A new list is created for each view creation; initView must follow, since the adapter
        // and listeners capture this list.
        feedList = new ArrayList<>();
        initView(feedList);
        if (doctor == null) {
            doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        }
        feedList.clear();
        // The first load starts at offset 0, and isRefresh true also shows the full-screen loading
        // hint.
        loadData(0, true);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void init(Object params) {
    }

    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int type, String message) {
            // Failure leaves the list unchanged but still calls refreshComplete, so the spinners
            // stop and loadingMore resets; if nothing was loaded yet, the empty hint appears.
            refreshComplete();
        }
    };

    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            String value = null;
            try {
                value = responseInfo.result;

                // Only a raw body containing exactly "code":200 is parsed; otherwise nothing is
                // appended, but refreshComplete and the adapter refresh still run.
                if (value.indexOf("\"code\":200") != -1) {
                    // This sets the date format on the shared Config.jsonMapper itself, so the
                    // format stays in effect for every later use of that mapper.
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindFeedInfoAndPhotoByDoctorIdResponse response = objectMapper.readValue(value, FindFeedInfoAndPhotoByDoctorIdResponse.class);
                    // A non-empty body is appended and a non-empty body with zero items disables
                    // further paging; for example, with 20 entries loaded, an empty next page
                    // leaves 20 shown and hasMore false. A null body changes neither.
                    if (response.getBody() != null && response.getBody().size() > 0) {
                        feedList.addAll(response.getBody());
                    }
                    if (response.getBody() != null && response.getBody().size() == 0) {
                        refreshHandler.setHasMore(false);
                    }
                }
                // refreshComplete decides between the empty and hidden hint from feedList's size,
                // so it must run after the append above.
                refreshComplete();
                adapter.notifyDataSetChanged();
            } catch (JsonParseException e) {
                e.printStackTrace();
                refreshComplete();
            } catch (JsonMappingException e) {
                e.printStackTrace();
                refreshComplete();
            } catch (IOException e) {
                e.printStackTrace();
                refreshComplete();
            }
        }
    };

    /**
     * 根据医生ID,请求资讯及图片列表
     */
    protected void loadData(int start, boolean isRefresh) {
        // Requests entries for the current doctor, starting at the given offset, with the fixed
        // type string "doctor".
        FeedListAction action = new FeedListAction(mActivity, doctor.getDoctorId(), "doctor", start);
        action.setSuccessListener(successCallback);
        action.setFailCallback(failCallback);
        action.execute();
        // Only the initial load shows the full loading hint; pull-to-refresh and load-more rely on
        // their own indicators instead.
        if (isRefresh) {
            refreshHandler.getHintView().showLoading();
        }
    }

    /**
     * 初始化下拉刷新控件
     */
    private void initView(List<FindFeedInfoAndPhotoByDoctorIdBody> feedList) {
        frameLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);
        // With ContentType.RecylerView the handler provides the RecyclerView that is fetched and
        // configured further down.
        refreshHandler = new RefreshHandler(frameLayout, ContentType.RecylerView);
        // The fragment's root becomes the handler's root view, which wraps the pull-to-refresh
        // frame.
        setRootView(refreshHandler.getRootView());
        refreshHandler.setOnRefreshListener(new RefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh empties the list and redraws before reloading from offset 0, so old
                // entries are not shown next to the new first page.
                feedList.clear();
                adapter.notifyDataSetChanged();
                refreshHandler.setHasMore(true);
                loadData(0, false);
            }

        });

        // Automatic refresh is off; the first load comes from onCreateView instead.
        refreshHandler.setAutoRefresh(false);

        refreshHandler.setHasMore(true);

        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setOnLoadMoreListener(new LoadMoreListener() {

            @Override
            public void onLoadMore() {
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                // The next offset is the count already loaded; for example, with 20 entries shown,
                // the request starts at 20.
                loadData(feedList.size(), false);
            }
        });
        RecyclerView recyclerView = refreshHandler.getRecyclerView();
        // The adapter renders the shared feedList with the item_dianzan_member row layout.
        adapter = new FensiByDoctorListAdapter<FindFeedInfoAndPhotoByDoctorIdBody>(feedList, R.layout.item_dianzan_member);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // 是否要适应变化头部，会损失一点点性能
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1,
                getResources().getColor(com.hyphenate.easeui.R.color.horizontalDivider)));
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, Object item) {
                handleItemClick(view, position, (FindFeedInfoAndPhotoByDoctorIdBody) item);
            }

            public void handleItemClick(View view, int position, FindFeedInfoAndPhotoByDoctorIdBody item) {

            }
        });

    }

    /**
     * 数据加载完成
     */
    private void refreshComplete() {
        if (feedList.size() == 0) {
            // The empty hint is shown with no click listener, so tapping it does nothing.
            refreshHandler.getHintView().showEmpty((View.OnClickListener) null);
        } else {
            refreshHandler.getHintView().hide();
        }
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        // Clearing the flag here lets the next load-more request go out.
        loadingMore = false;
    }

}
