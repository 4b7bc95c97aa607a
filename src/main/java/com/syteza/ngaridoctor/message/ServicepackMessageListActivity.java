/*
 * Lists service reminder messages for one session member, passed in through the intent, in a
 * pull-to-refresh list that pages by a page counter. loadSessionDetails requests the current page
 * and appends the reply to the list the adapter is bound to, clearing it first for page 1, then
 * advances the counter. Pull-to-refresh resets the counter to 1, and a reply for a page that is no
 * longer current is discarded. Each row shows the first article of its message. Tapping a row of
 * business type 41 opens either an order detail or a service pack detail through the router.
 */
package com.syteza.ngaridoctor.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.QuerySessionDetail;
import com.syteza.ngaridoctor.http.response.SessionDetailList;
import com.syteza.ngaridoctor.nnzhys.R;

import eh.entity.msg.Article;
import eh.entity.msg.SessionAndMember;
import eh.entity.msg.SessionDetail;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;

public class ServicepackMessageListActivity extends SysFragmentActivity {
    /**
     * Supplies the session and member ids for every request; loadSessionDetails dereferences it,
     * so the extra must be present.
     */
    private SessionAndMember sessionAndMember;
    private PtrClassicFrameLayout refreshFrame;
    private RecyclerView recyclerView;
    private RefreshHandler refreshHandler;
    private BaseRecyclerViewAdapter<SessionDetail> adapter;

    /**
     * Shared with the adapter, which renders it directly; it is cleared and refilled in place,
     * never replaced.
     */
    private ArrayList<SessionDetail> sessionList;
    /**
     * Next page to request, starting at 1; it advances only after a reply for the current page is
     * applied.
     */
    private int page = 1;

    public static void start(Context context, SessionAndMember sessionAndMember) {
        Intent intent = new Intent(context, ServicepackMessageListActivity.class);
        intent.putExtra("sessionMember", sessionAndMember);
        context.startActivity(intent);
    }

    @Override
    public void resloveIntent(Intent intent) {
        // Reads back the object that start stored under the same key.
        sessionAndMember = (SessionAndMember) intent.getSerializableExtra("sessionMember");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_servicepack_message_list);
        // When the login check fails, setup stops here and no list, adapter or request is created.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        mHintView.getActionBar().setTitle("服务提醒");
        // initRefresh must run before initAdapter, which sets the adapter on the RecyclerView
        // taken from the refresh handler.
        initRefresh();
        initAdapter();
        loadSessionDetails();
    }


    private void initRefresh() {
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);

        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset to 1 before loading, so the reply clears the list and any reply still
                // pending for a later page is dropped.
                page = 1;
                loadSessionDetails();
            }
        });

        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loads whatever page the counter holds, which is the one after the last applied
                // page.
                loadSessionDetails();
            }
        });

        refreshHandler.setAutoLoadMore(false);

        refreshHandler.setLoadMoreEnabled(true);

        refreshHandler.setRefreshEnabled(true);

        // The RecyclerView comes from the refresh handler that wraps the pull-to-refresh frame.
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                ContextCompat.getColor(this, com.hyphenate.easeui.R.color.verticalDivider)));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void initAdapter() {
        // Reuses an existing list, so the adapter and the paging code keep working on the same
        // instance.
        if (sessionList == null) {
            sessionList = new ArrayList<>();
        }
        adapter = new BaseRecyclerViewAdapter<SessionDetail>(sessionList, R.layout.item_servicepack_msglist) {

            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, SessionDetail data) {
                return bindSessionDetail(holder, position, data);
            }

            public ArrayList<Integer> bindSessionDetail(VH holder, int position, SessionDetail sessionDetail) {
                // A message without a body or an article list binds nothing.
                if (sessionDetail.sessionMessage == null || sessionDetail.sessionMessage.getArticles() == null) {
                    return null;
                }
                // Only the first article of a message is shown, and only it is used for clicks.
                Article article = sessionDetail.sessionMessage.getArticles().get(0);
                holder.setText(R.id.tv_msg_title, article.getTitle());
                holder.setText(R.id.tv_msg_content, article.getContent());
                holder.setText(R.id.tv_msg_time, DateUtils.format(sessionDetail.getPostTime(), null));
                return null;
            }
        };

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<SessionDetail>() {
            @Override
            public void onItemClick(View view, int position, SessionDetail data) {
                handleItemClick(view, position, data);
            }

            public void handleItemClick(View view, int position, SessionDetail sessionDetail) {
                if (sessionDetail.sessionMessage == null || sessionDetail.sessionMessage.getArticles() == null) {
                    return;
                }
                Article article = sessionDetail.sessionMessage.getArticles().get(0);
                // Only business type 41 is handled. Flag 7 opens the order detail and any other
                // flag opens the service pack detail; both are keyed by the article's orderId.
                if (article.getBussType() == 41) {
                    if (article.flag == 7) {
                        ARouter.getInstance().build("/servicepack/orderDetail")
                                .withSerializable(
                                        "orderId",
                                        article.orderId)
                                .navigation(getActivity());
                    } else {
                        ARouter.getInstance().build("/servicepack/detail")
                                .withSerializable(
                                        "servicepackId",
                                        article.orderId)

                                .navigation(getActivity());
                    }
                } else {
                    return;
                }

            }
        });

        recyclerView.setAdapter(adapter);

    }

    private void loadSessionDetails() {
        QuerySessionDetail request = new QuerySessionDetail();
        request.sessionId = sessionAndMember.getSession().getSessionId();
        request.memberId = sessionAndMember.getSessionMember().getMemberId();
        request.memberType = sessionAndMember.getSessionMember().getMemberType();
        // Captured so the callback can tell whether the counter moved on while this request was in
        // flight.
        final int requestPage = page;
        request.page = requestPage;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                // A response for a page other than the current one was superseded by a refresh.
                if (requestPage != page) {
                    // For example, with page at 3 a load-more request for page 3 goes out, then a
                    // pull-to-refresh sets page to 1; when the page-3 reply arrives it only ends
                    // the load-more indicator and leaves the list and counter untouched.
                    refreshHandler.loadMoreComplete();
                    return;
                }
                SessionDetailList sessionDetailList = (SessionDetailList) response;
                // An empty page turns load-more off; any non-empty page turns it back on.
                if (!CollectionUtils.isNotEmpty(sessionDetailList)) {
                    refreshHandler.setLoadMoreEnabled(false);
                } else {
                    refreshHandler.setLoadMoreEnabled(true);
                }
                // Page 1 replaces the list and later pages append. For example, 10 items on page 1
                // give a list of 10 with page at 2, and 8 items on page 2 give 18 with page at 3.
                if (page == 1) {
                    sessionList.clear();
                }
                sessionList.addAll(sessionDetailList);
                adapter.notifyDataSetChanged();
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                // The counter advances even after an empty page, since the check above only
                // disables load-more.
                page++;

            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int statusCode, String message) {
                // Failure leaves the counter and list unchanged and re-enables load-more, so the
                // next load-more asks for the same page again.
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                refreshHandler.setLoadMoreEnabled(true);
            }
        });
    }

}
