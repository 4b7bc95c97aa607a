/*
 * Shows the logged-in doctor's invoice records in a pull-to-refresh list, fetched page by page
 * from the cloud clinic API, and opens a record's details when it is tapped. onCreate sets up the
 * refresh handler and adapter, then loadInvoices requests ten records starting at offset. Each
 * response is appended to the invoices list that the adapter reads, offset moves forward, and
 * onLoadFinished switches between the list and the empty hint and stops the refresh indicators.
 * reload clears everything and fetches again. It runs on pull-down and when a FlagEvent with a
 * false flag arrives; a true flag closes the screen instead.
 */
package com.syteza.ngaridoctor.remoteclinic.invoice;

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
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.FlagEvent;
import com.syteza.ngaridoctor.remoteclinic.R;
import com.syteza.ngaridoctor.remoteclinic.http.CloudClinicApi;
import com.syteza.ngaridoctor.remoteclinic.http.request.InvoiceRecord;
import com.syteza.ngaridoctor.remoteclinic.http.response.InvoiceListResponse;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

@Route(path = "/remoteclinic/invoice_history")
public class InvoiceHistoryListActivity extends SysFragmentActivity{
    private TextView emptyView;
    private RecyclerView recyclerView;
    /**
     * Number of records fetched so far, sent as the start index of the next page; after two full
     * pages of 10 it is 20.
     */
    private int offset;
    private BaseRecyclerViewAdapter<InvoiceRecord> adapter;
    /**
     * Backing list handed to the adapter by reference, so every change must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<InvoiceRecord> invoices = new ArrayList<>();
    private PtrClassicFrameLayout ptrFrame;
    private RefreshHandler refreshHandler;
    /**
     * Set by reload and cleared in onLoadFinished; while it is true, load-more requests are
     * ignored.
     */
    private boolean isRefreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_fragment_invoice_history_list);
        mHintView.getActionBar().setTitle("开发票");
        emptyView = (TextView) findViewById(R.id.tv_issue_invoice);
        initRefreshHandler();
        // Fetches the first page with offset still 0; auto-refresh is turned off in
        // initRefreshHandler.
        loadInvoices();
        // Subscribes to FlagEvent; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        setClickableItems(new int[]{R.id.tv_issue_invoice});
    }

    private void initRefreshHandler(){
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Ignores load-more while a reload is pending, so no second page request is
                // appended on top of a list that was just cleared.
                if(isRefreshing){
                    return;
                }
                loadInvoices();
            }
        });
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        // Must run after recyclerView is assigned above, because setupAdapter attaches the adapter
        // to it.
        setupAdapter();
    }

    private void reload(){
        isRefreshing = true;
        offset = 0;
        // Clears rows and offset before requesting, so the fresh first page is not appended after
        // stale rows.
        invoices.clear();
        adapter.notifyDataSetChanged();
        loadInvoices();
    }

    private void setupAdapter(){
        adapter = new BaseRecyclerViewAdapter<InvoiceRecord>(invoices, R.layout.ngr_remoteclinic_item_invoice_history) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, InvoiceRecord item) {
                TextView dateView = (TextView) holder.getView(R.id.tv_date);
                TextView statusView = (TextView) holder.getView(R.id.tv_status);
                TextView expressView = (TextView) holder.getView(R.id.tv_expressNo);
                TextView priceView = (TextView) holder.getView(R.id.tv_price);
                // Reparses createDate from the server pattern into the display pattern, keeping
                // only the minutes.
                dateView.setText(DateUtils.formatDate(item.createDate, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日 HH:mm"));
                // Only status 0 is shown as pending; any other value is shown as completed.
                if (item.status == 0){
                    statusView.setText("待处理");
                    statusView.setTextColor(getResources().getColor(R.color.highlight));
                }else {
                    statusView.setText("已完成");
                    statusView.setTextColor(getResources().getColor(R.color.C2C2C2));
                }

                priceView.setText(String.format("发票金额：%s元",item.amount));

                if(StringUtils.isEmpty(item.expressNo)){
                    expressView.setText("快递单号：暂无");
                }else {
                    expressView.setText("快递单号："+item.expressNo);
                }

                return null;
            }
        };

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<InvoiceRecord>() {
            @Override
            public void onItemClick(View view, int position, InvoiceRecord item) {
                // Passes only the invoice id; the details screen works from that id.
                ARouter.getInstance().build("/remoteclinic/invoice_details")
                        .withInt("invoiceId", item.invoiceId)
                        .navigation(getActivity());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void onLoadFinished(){
        // When there are records, the hint is hidden and the issue-invoice text is shown. When the
        // list is empty, the hint's button starts the same doctor-selection flow and the text is
        // hidden.
        if (CollectionUtils.isNotEmpty(invoices)){
            refreshHandler.getHintView().hide();
            emptyView.setVisibility(View.VISIBLE);
        }else {
            refreshHandler.getHintView().showHint(R.drawable.ngr_remoteclinic_no_invoice_hint, "暂无开票记录", "立即开票", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/remoteclinic/invoice_select_doctor").navigation();
                }
            });
            emptyView.setVisibility(View.GONE);
        }
        // Ends both the pull and the load-more indicators, whichever one started this load.
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        isRefreshing = false;
    }

    private void loadInvoices(){
        LoadingDialog.show(getActivity());
        HttpClient.getInstance()
                .create(CloudClinicApi.class)
                .getInvoiceList(AppSession.doctor.doctorId, offset, 10)

                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<InvoiceListResponse>(){
                    @Override
                    public void onNext(InvoiceListResponse response) {
                        LoadingDialog.dismiss();
                        // An empty page leaves offset unchanged, so the next load-more asks for
                        // the same start index again.
                        if (CollectionUtils.isNotEmpty(response)) {
                            invoices.addAll(response);
                            offset += response.size();
                        }

                        adapter.notifyDataSetChanged();
                        onLoadFinished();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(e.getMessage());
                        onLoadFinished();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_issue_invoice){
            ARouter.getInstance().build("/remoteclinic/invoice_select_doctor").navigation();
        }
    }

    /**
     * IssueInvoiceActivity posts this event. After a successful submit it sends a default
     * FlagEvent, which triggers a reload here. On server code 609 it sets flag to true, which
     * finishes this screen.
     */
    public void onEventMainThread(FlagEvent event){
        if (event.flag){
            ActivityNavigator.finishActivity(InvoiceHistoryListActivity.class);
        }else {
            reload();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
