/*
 * Lists the gifts a doctor has received, under a header that shows the gift count and the total
 * amount. A pull-to-refresh clears the list and calls loadMindGifts, which fetches the first page
 * together with the totals. Each load-more calls loadPages with the offset held in index and a
 * limit of 10. Both requests append into the shared mindGifts list, and refreshAdapter then either
 * builds the adapter on that list or notifies it. If the first response is empty or the first
 * request fails, a separate total view and hint are shown in place of the list headers, and
 * load-more is switched off.
 */
package com.syteza.ngaridoctor.settings;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.MindGiftService_findMyMindGiftByDoctorIdRequest;
import com.syteza.ngaridoctor.http.request.MindGiftService_findMyMindGiftPagesByDoctorIdRequest;
import com.syteza.ngaridoctor.http.response.MindGiftService_findMyMindGiftByDoctorIdResponse;
import com.syteza.ngaridoctor.http.response.MindGiftService_findMyMindGiftPagesByDoctorIdResponse;
import com.syteza.ngaridoctor.settings.data.MindGiftAdapter;

import eh.entity.bus.MindGift;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的心意列表页面
 */
@Route(path = "/settings/mymindgiftlist")
public class MyMindGiftListActivity extends SysFragmentActivity {
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private ListView listView;
    private MindGiftAdapter adapter;
    private List<MindGift> mindGifts;
    private RelativeLayout totalLayout;//收到的心意金额
    /**
     * Shows the amount in the empty or failed state, outside the list; headerTotalText shows the
     * same figure inside the list header.
     */
    private TextView totalText;
    private TextView headerTotalText;
    /**
     * Inflated once in initViews and added as the first of two list headers by showTotals;
     * headerView is the second.
     */
    private View headerBgView;
    private View headerView;
    private TextView numText;
    private TextView hintText;
    private int pageIndex=0;
    /**
     * Row offset sent with each page request. It is reset to 0 on refresh and raised by 10 before
     * a load-more only while hasMore is true. For example, 0 becomes 10 on the first load-more,
     * then 20.
     */
    private int index=0;
    private int unusedCount=0;
    /**
     * Set to false by a failed request, so the next load-more asks for the same offset again. A
     * refresh or a successful page sets it back to true.
     */
    private boolean hasMore=true;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle, R.layout.ngr_settings_activity_mindgift_list, R.id.topbar_fragment, -1);
        initViews();
    }

    @Override
    public void handle(View view, Object o) {
        if (view != null) {
            if (view.getId() == R.id.left) {
                super.finish();
            }
        }
    }

    @Override
    public Object getInstanceParam(Object instance) {
        Object object = null;
        if (instance.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText("我的礼物");
            object = param;
        }
        return object;
    }

    //初始化view
    private void initViews() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.ListView);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The existing list is cleared in place rather than replaced, so the list object
                // given to the adapter stays the same one that later pages are added to.
                if(mindGifts!=null){
                    mindGifts.clear();
                }else{
                    mindGifts=new ArrayList<>();
                }
                refreshHandler.setLoadMoreEnabled(true);
                index=0;
                hasMore=true;
                loadMindGifts();

            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After a failed page, hasMore is false, so the offset is not advanced and the
                // same page is requested again.
                if(hasMore){
                    index=index+10;
                }
                loadPages();
            }
        });

        listView = refreshHandler.getListView();
        totalLayout = (RelativeLayout) findViewById(R.id.tl_Total);
        totalText = (TextView) findViewById(R.id.tv_Total);
        headerBgView = View.inflate(this, R.layout.ngr_settings_itme_mindgift_bg, null);
        headerTotalText= (TextView) headerBgView.findViewById(R.id.tv_Total);
        headerView = View.inflate(this, R.layout.ngr_settings_item_mindgift_head, null);
        numText = (TextView) headerView.findViewById(R.id.tv_Num);
        hintText = (TextView) findViewById(R.id.tv_Hint);
    }

    // 加载分页
    private void loadPages(){
        MindGiftService_findMyMindGiftPagesByDoctorIdRequest request = new MindGiftService_findMyMindGiftPagesByDoctorIdRequest();
        // AppSession.doctorId is parsed as an int here; a non-numeric value makes parseInt throw
        // before any request is sent.
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.index=index;
        request.limit=10;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                // The response is itself the list of rows, so its size is compared with the limit
                // of 10 and its rows are appended directly.
                refreshHandler.loadMoreComplete();
                hasMore=true;
                MindGiftService_findMyMindGiftPagesByDoctorIdResponse response= (MindGiftService_findMyMindGiftPagesByDoctorIdResponse) serializable;
                refreshHandler.getHintView().hide();
                totalLayout.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                // A short page means no more rows. For example, 7 rows returned against a limit of
                // 10 turns load-more off until the next refresh turns it back on.
                if(response.size()<10){
                    refreshHandler.setLoadMoreEnabled(false);
                }
                mindGifts.addAll(response);
                refreshAdapter();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String s) {
                refreshHandler.loadMoreComplete();
                refreshHandler.refreshComplete();
                hasMore=false;
            }
        });

    }

    //初始化数据（第一页）
    private void loadMindGifts() {
        MindGiftService_findMyMindGiftByDoctorIdRequest request = new MindGiftService_findMyMindGiftByDoctorIdRequest();
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                refreshHandler.refreshComplete();
                MindGiftService_findMyMindGiftByDoctorIdResponse response = (MindGiftService_findMyMindGiftByDoctorIdResponse) serializable;
                // The empty state is chosen only when the list is empty and index is 0, i.e. on a
                // fresh refresh.
                if (response.mindList.size() == 0&&index==0) {
                    SpannableStringBuilder moneyBuilder=new SpannableStringBuilder("收到礼物金额 "+ response.mindAccount +" 纳米");
                    // The label before the amount is 7 characters including its trailing space,
                    // and the unit after it is 3 characters including its leading space. Both get
                    // size 38, leaving the amount at the view's own size. For example, an amount
                    // of 25 gives a 12-character string, with spans 0–7 and 9–12.
                    moneyBuilder.setSpan(new AbsoluteSizeSpan(38),0,7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    moneyBuilder.setSpan(new AbsoluteSizeSpan(38),(""+response.mindAccount).length()+7,(""+response.mindAccount).length()+10,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    totalText.setText(moneyBuilder);
                    totalLayout.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.VISIBLE);
                    refreshHandler.setLoadMoreEnabled(false);
                } else {
                    refreshHandler.getHintView().hide();
                    totalLayout.setVisibility(View.GONE);
                    hintText.setVisibility(View.GONE);
                    showTotals(response);
                }
                // Applies in both branches: a first page with fewer than 10 rows means there is
                // nothing to load more.
                if(response.mindList.size()<10){
                    refreshHandler.setLoadMoreEnabled(false);
                }
                if(mindGifts!=null){
                    mindGifts.addAll(response.mindList);
                }else {
                    // This branch is taken only when no refresh has created the list yet; the
                    // response's own list then becomes the shared list.
                    mindGifts = response.mindList;
                }
                refreshAdapter();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String s) {
                refreshHandler.loadMoreComplete();
                refreshHandler.refreshComplete();
                hasMore=false;
                // On failure the total is shown as 0, with the same 7- and 3-character spans as
                // the success path.
                SpannableStringBuilder moneyBuilder=new SpannableStringBuilder("收到礼物金额 0 纳米");
                moneyBuilder.setSpan(new AbsoluteSizeSpan(38),0,7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                moneyBuilder.setSpan(new AbsoluteSizeSpan(38),("0").length()+7,("0").length()+10,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                totalText.setText(moneyBuilder);
                totalLayout.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.VISIBLE);
                refreshHandler.setLoadMoreEnabled(false);
            }
        });
    }

    //刷新上半部分数据
    private void showTotals(MindGiftService_findMyMindGiftByDoctorIdResponse response) {
        // The headers are added only once. Later refreshes fall into the else branch and only
        // rewrite the texts, so the headers are not stacked again.
        if (listView.getHeaderViewsCount() < 2) {
            numText.setText("您总共收到" + response.mindNum + "个礼物");
            Spannable str = new SpannableString("收到礼物金额 "+ response.mindAccount +" 纳米");
            str.setSpan(new AbsoluteSizeSpan(38),0,7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new AbsoluteSizeSpan(38),(""+response.mindAccount).length()+7,(""+response.mindAccount).length()+10,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            headerTotalText.setText(str);
            listView.addHeaderView(headerBgView);
            listView.addHeaderView(headerView);
        }else {
            numText.setText("您总共收到" + response.mindNum + "个礼物");
            SpannableStringBuilder totalBuilder=new SpannableStringBuilder("收到礼物金额 "+ response.mindAccount +" 纳米");
            totalBuilder.setSpan(new AbsoluteSizeSpan(38),0,7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalBuilder.setSpan(new AbsoluteSizeSpan(38),(""+response.mindAccount).length()+7,(""+response.mindAccount).length()+10,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            headerTotalText.setText(totalBuilder);
        }
    }

    //刷新adapter
    private void refreshAdapter() {
        // The adapter is created on the first load only; afterwards the shared list is changed and
        // the adapter is just notified.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new MindGiftAdapter(mindGifts, this);
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are the two header views added in showTotals, so a row's gift
                // is at position - 2. For example, a tap on position 2 opens mindGifts.get(0).
                if(position==0||position==1){
                }else{
                    ARouter.getInstance().build("/main/mindgiftdialog")
                            .withInt("busid",mindGifts.get(position-2).mindGiftId)
                            .withInt("type",0)
                            .navigation(MyMindGiftListActivity.this);
                    // Hides the unread mark on the tapped row right away, without reloading the
                    // list.
                    ImageView image = (ImageView) view.findViewById(R.id.iv_Read);
                    image.setVisibility(View.GONE);
                }
            }
        });
    }
}
