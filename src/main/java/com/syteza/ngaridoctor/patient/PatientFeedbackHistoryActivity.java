/*
 * Shows a paged, pull-to-refresh list of the doctor's past feedback records. loadHistory requests
 * 15 records starting at an offset: 0 for the first load and for refresh, or the current list size
 * for load-more. handleResponse clears the list on offset 0, appends the page, and turns off
 * further paging when a page comes back short. updateEmptyState then switches between the empty
 * view and the list, ends both refresh indicators and releases the loadingMore guard. historyList
 * is the one list shared by the adapter and the offset arithmetic.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.patient.data.FeedbackHistoryAdapter;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.mpi.FeedBackHistory;
import eh.entity.mpi.FeedBackHistoryResponse;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class PatientFeedbackHistoryActivity extends SysFragmentActivity{

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView titleView;
    private ArrayList<FeedBackHistory> historyList;
    private FeedbackHistoryAdapter adapter;
    /**
     * Fetched in initViews; the hint view's state is changed through refreshHandler.getHintView
     * instead.
     */
    public HintViewFramelayout hintView;
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    /**
     * Set in onLoadMore and cleared only in updateEmptyState, so overlapping scroll events start
     * at most one load-more request at a time.
     */
    private boolean loadingMore;
    /**
     * Inflated once without a parent and handed to the hint view whenever historyList is empty.
     */
    private View emptyView;

    public static void start(Context context){
        Intent intent = new Intent(context, PatientFeedbackHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_feedbackhistory);

        initViews();
        // Only the first load asks for the loading indicator; refresh and load-more rely on the
        // pull indicators instead.
        loadHistory(0,true);
    }

    /**
     * start is an offset into the full history, not a page number; the page size is fixed at 15,
     * both in this query and in the short-page check below.
     */
    public void loadHistory(final int start,boolean needLoaingView){
        HttpClient.getInstance().create(PatientHttpApi.class).queryHisAdviceApp("doctor",start,15)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe
                (new
                ResponseObserver() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        // Before any data arrives, an empty list shows the empty view and a
                        // non-empty list hides the hint view.
                        if (historyList.size() == 0) {
                            refreshHandler.getHintView().setCustomEmptyView(emptyView);
                        } else {
                            refreshHandler.getHintView().hide();
                        }
                    }

                    @Override
                    public void onNext(Object o) {

                            handleResponse((ResponseWraper<FeedBackHistoryResponse>)o);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both failure and completion go through updateEmptyState, so the
                        // indicators and the loadingMore guard are reset however the request ends.
                        updateEmptyState();
                    }

                    @Override
                    public void onComplete() {
                        updateEmptyState();
                    }

                    void handleResponse(ResponseWraper<FeedBackHistoryResponse> responseWraper){
                        FeedBackHistoryResponse response = responseWraper.body;
                        ArrayList<FeedBackHistory> historys = response.items;
                        Log.i("size", historys.size()+"");
                        // A page shorter than 15 means the end was reached. For example, offsets 0
                        // and 15 each return 15, offset 30 returns 7, and load-more is turned off;
                        // a page of exactly 15 keeps it on.
                        if(historys.size()<15){
                            //没有更多
                            refreshHandler.setHasMore(false);
                        }

                        // Offset 0 comes from the first load or a refresh, so the old list is
                        // dropped before the new page is added.
                        if(start==0){
                            historyList.clear();
                        }
                        historyList.addAll(historys);
                        updateEmptyState();
                        adapter.notifyDataSetChanged();
                    }
                });

        // The loading indicator is requested after subscribe returns, not inside onSubscribe.
        if (needLoaingView) {
            refreshHandler.getHintView().showLoading();
        }
    }

    private void updateEmptyState() {
        if (historyList.size() == 0) {
            refreshHandler.getHintView().setCustomEmptyView(emptyView);
        } else {
            refreshHandler.getHintView().hide();
        }
        // Both indicators are ended, whichever of them started this request.
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        loadingMore = false;
    }

    private void initViews() {
        historyList = new ArrayList<>();

        titleView = (TextView) findViewById(PatientResources.IdRes2.lblcenter);
        titleView.setText(getString(PatientResources.StringRes2.history_feedback));

        emptyView = LayoutInflater.from(this).inflate(PatientResources
                .LayoutRes.layout_emptyview_nofeedback, null, false);
        hintView = (HintViewFramelayout) findViewById(PatientResources.IdRes2.idhintview);
        refreshLayout = (PtrClassicFrameLayout) findViewById(PatientResources.IdRes2
                .rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType
                .RecylerView);
        // Paging starts enabled; only a short page in handleResponse turns it off, and only a
        // refresh turns it back on.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setHasMore(true);
        refreshHandler.setLoadMoreEnabled(true);
        recyclerView = refreshHandler.getRecyclerView();
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // hasMore is re-enabled before reloading from offset 0, so a list that had reached
                // its end can page again after refreshing.
                refreshHandler.setHasMore(true);
                loadHistory(0,false);
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(loadingMore){
                    return ;
                }
                loadingMore = true;
                // The next offset is the number of records already held. For example, after pages
                // of 15 and 15 the request starts at 30.
                loadHistory(historyList.size(),false);
            }
        });

        adapter = new FeedbackHistoryAdapter(getActivity(), historyList, PatientResources.LayoutRes.ngr_patient_item_feedhistory_list);

        recyclerView.setAdapter(adapter);
        layoutManager  = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        recyclerView.setVerticalScrollBarEnabled(false);

        setClickableItems( new int[]{
        PatientResources.IdRes2.llback});
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == PatientResources.IdRes2.llback) {//关闭界面
            goBack();
        }
    }

    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }
}
