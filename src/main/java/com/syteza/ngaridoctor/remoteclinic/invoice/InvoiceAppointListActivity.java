/*
 * Shows the InvoiceAppointRecord items whose ids arrive in the invoiceIds extra, fetched in one
 * request when the screen opens. resloveIntent stores the ids. requestAppointRecords sends them
 * and appends each returned record to appointRecords, which the adapter renders directly.
 * finishRefresh then hides the hint and ends the refresh animations. Load-more is never enabled
 * here, so the whole list is a single response.
 */
package com.syteza.ngaridoctor.remoteclinic.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.remoteclinic.R;
import com.syteza.ngaridoctor.remoteclinic.bean.InvoiceAppointRecord;
import com.syteza.ngaridoctor.remoteclinic.http.CloudClinicApi;
import com.syteza.ngaridoctor.remoteclinic.http.response.InvoiceAppointListResponse;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

/**
 * 开票-预约单列表
 */
@Route(path = "/remoteclinic/invoice_appoint")
public class InvoiceAppointListActivity extends SysFragmentActivity implements RefreshHandler.OnRefreshListener {


    private RecyclerView recyclerView;

    private BaseRecyclerViewAdapter<InvoiceAppointRecord> adapter;

    private PtrClassicFrameLayout refreshFrame;

    private RefreshHandler refreshHandler;

    /**
     * Shared by reference with the adapter; records are only ever appended to it, never cleared.
     */
    private ArrayList<InvoiceAppointRecord> appointRecords = new ArrayList<>();

    /**
     * Ids sent by InvoiceDetailsActivity, one per InvoiceAppointRecord of the invoice; null when
     * the extra is absent.
     */
    private ArrayList<Integer> invoiceIds;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_fragment_invoice_appoint_list);

        mHintView.getActionBar().setTitle("查看预约单");

        initRefreshList();

        // Reads invoiceIds, so it relies on resloveIntent having stored them by this point.
        requestAppointRecords();
    }

    private void initRefreshList() {
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setPullRefreshEnabled(true);
        // Load-more stays off for the life of this screen; only pull-to-refresh is wired, with
        // this activity as its listener.
        refreshHandler.setLoadMoreEnabled(false);

        refreshHandler.setOnRefreshListener(this);

        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, OrientationHelper.VERTICAL,
                ContextCompat.getColor(this, R.color.horizontalDivider), 10));

        initAdapter();
    }

    private void initAdapter() {

        // Each row shows the date, the doctor name passed through AppUtils.truncate with a limit
        // of 4 followed by the title, and the price after a ¥ sign.
        adapter = new BaseRecyclerViewAdapter<InvoiceAppointRecord>(appointRecords, R.layout.ngr_remoteclinic_item_invoice_appoint) {
            @Override
            public ArrayList bindDataToView(VH holder, int position, InvoiceAppointRecord record) {
                //预约单日期
                TextView tvDate = (TextView) holder.getView(R.id.tv_date);
                //医生姓名
                TextView tvDoctorName = (TextView) holder.getView(R.id.tv_doctor_name);
                //预约费用
                TextView tvClinicPrice = (TextView) holder.getView(R.id.tv_clinic_price);

                tvDate.setText(record.appointDate);
                tvDoctorName.setText(AppUtils.truncate(record.doctorName, 4) + " " + record.proTitle);
                tvClinicPrice.setText("¥" + record.clinicPrice);
                return null;
            }
        };

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Hides the hint view and ends both the refresh and load-more animations. It runs after
     * success and failure alike, so zero records show no empty-state hint.
     */
    private void finishRefresh() {
        refreshHandler.getHintView().hide();
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        invoiceIds = (ArrayList<Integer>) intent.getSerializableExtra("invoiceIds");
    }

    private void requestAppointRecords() {
        // The dialog stays up until one of the two callbacks dismisses it.
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(CloudClinicApi.class)
                .getInvoiceDetailsByIds(invoiceIds)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((InvoiceAppointListResponse) o);
                    }

                    public void handleResponse(InvoiceAppointListResponse response) {
                        LoadingDialog.dismiss();

                        // An empty response leaves the list as it is, but the adapter is still
                        // redrawn and the refresh still ends.
                        if (CollectionUtils.isNotEmpty(response)) {
                            appointRecords.addAll(response);
                        }
                        adapter.notifyDataSetChanged();

                        finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure keeps any rows already shown and reports the error message in
                        // a toast.
                        LoadingDialog.dismiss();
                        finishRefresh();
                        ToastUtil.show(e.getMessage());
                    }
                });
    }
}
