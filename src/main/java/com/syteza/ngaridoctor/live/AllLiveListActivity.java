/*
 * Screen at route /live/all that shows live entries in a pull-to-refresh RecyclerView, loaded from
 * LiveInfoService with the doctor's id and organ. onCreate stops early when the login check fails;
 * otherwise it sets up the refresh header, action bar, list and create button. Every onResume and
 * every pull reloads the list, and a reply either installs a new adapter over the stored list or
 * shows an empty view. Tapping a row's ll_item opens LiveShowActivity with that row's viewUrl, and
 * the create button opens LiveEditActivity in create mode.
 */
package com.syteza.ngaridoctor.live;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.PageHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.response.MyLiveListResponse;
import com.syteza.ngaridoctor.live.adapter.AllLiveListAdapter;
import com.syteza.ngaridoctor.live.http.request.LiveInfoService;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.ViewUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

@Route(path = "/live/all")
public class AllLiveListActivity extends SysFragmentActivity implements RefreshHandler.OnRefreshListener {
    private MyLiveListResponse liveList;
    private RefreshHandler refreshHandler;
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView createLiveButton;
    private AllLiveListAdapter adapter;
    private PageHelper pageHelper;
    private LoadingHelper loadingHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.ngr_live_activity_all_live_list);
        // assign has to run first, because it creates refreshHandler and recyclerView, which the
        // load callbacks use.
        assign();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the activity comes to the foreground, including the first time right
        // after onCreate.
        loadLiveList();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingHelper = null;
        liveList = null;
    }

    private void assign() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshLayout.setDurationToClose(200);//回弹延时
        // The header stays up for 1000 ms before closing, and the pull itself springs back in 200
        // ms.
        refreshLayout.setDurationToCloseHeader(1000);
        // Keeps the header visible while the request runs, until refreshComplete is called in
        // either callback.
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // A refresh fires when the finger is released, not as soon as the pull passes the
        // threshold.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);//  修改头部刷新时的拉动偏移
        refreshLayout.setResistance(1.7f);//  修改阻尼
        createLiveButton = (TextView) findViewById(R.id.tv_create_new_live);

        pageHelper = new PageHelper(this);
        // The three flags are set before init so that init reads them.
        pageHelper.needInit = true;
        pageHelper.needRequestAll = true;
        pageHelper.needRequest = true;
        pageHelper.init();
        // Runs xUtils injection on this activity before the action bar is configured.
        ViewUtils.inject(this);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_live_all_live_title_list));
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction(getString(R.string.ngr_live_my_live_title)) {
                @Override
                public void performAction(View view) {
                    // The action bar button leads to the doctor's own live list at /live/main.
                    ARouter.getInstance().build("/live/main").navigation(AllLiveListActivity.this.getActivity());
                }
            });

        // Depends on refreshLayout, which is assigned at the top of this method.
        setupRefresh();
    }

    private void init() {
        // Registers the create button so that its clicks reach onClick below.
        setClickableItems(new int[]{R.id.tv_create_new_live});
    }

    private void loadLiveList() {
        // Every path dismisses this dialog, either inside showLiveList or in onError, together
        // with the refresh header.
        LoadingDialog.show(this);
        Integer id = AppSession.doctor.doctorId;
        Integer org = AppSession.doctor.getOrgan();
        // Binding to the DESTROY event drops the subscription when the activity is destroyed, so
        // these callbacks never touch a destroyed screen.
        HttpClient.getInstance().create(LiveInfoService.class).findLiveInfos(id, 1, org)
                .compose(RxTransformers.bindLifecycle(AllLiveListActivity.this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object value) {
                        showLiveList((MyLiveListResponse) value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure only stops the spinner and the pull header; whatever list and
                        // adapter were shown before stay on screen.
                        LoadingDialog.dismiss();
                        refreshHandler.refreshComplete();
                    }

                    public void showLiveList(MyLiveListResponse liveList) {
                        LoadingDialog.dismiss();
                        refreshHandler.refreshComplete();
                        // The stored list is replaced, so row clicks look up positions in the
                        // latest reply.
                        AllLiveListActivity.this.liveList = liveList;

                        // An empty reply shows the empty view, and the previous adapter is left
                        // attached to the list.
                        if (!CollectionUtils.isNotEmpty(AllLiveListActivity.this.liveList)) {
                            refreshHandler.emptyView.showEmpty(R.drawable.ngr_live_list_empty, "当前没有人发布直播", null);
                        } else {
                            refreshHandler.emptyView.hide();
                            // A new adapter is built on every non-empty reply instead of the old
                            // one being updated.
                            adapter = new AllLiveListAdapter(AllLiveListActivity.this.liveList, R.layout.ngr_live_item_all_live_list);
                            recyclerView.setAdapter(adapter);
                            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {

                                @Override
                                public void onItemClick(View v, int position, Object data) {
                                    handleItemClick(v, position, (MyLiveListResponse.Param) data);
                                }

                                public void handleItemClick(View view, int position, MyLiveListResponse.Param data) {
                                    if (view.getId() == R.id.ll_item) {

                                        // The row is read again from the stored list by position,
                                        // rather than taken from the data argument.
                                        LiveShowActivity.start(AllLiveListActivity.this, ((MyLiveListResponse.Param) AllLiveListActivity.this.liveList.get(position)).viewUrl);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    private void setupRefresh() {
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setHintEnabled(false);
        refreshHandler.setShowNoMoreHint(true);
        // With loading more turned off, each request fetches the whole list at once.
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setOnRefreshListener(this);
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this,1));

    }
    @Override
    public void onRefresh() {
        // A pull does the same full reload that onResume does.
        loadLiveList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_create_new_live) {//创建直播
            // Create mode is passed with null as the third argument.
            LiveEditActivity.start(this, LiveEditActivity.EditType.CREATE_LIVE, null);
        }
    }

}
