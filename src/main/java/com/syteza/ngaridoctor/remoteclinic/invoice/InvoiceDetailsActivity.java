/*
 * Loads one invoice by the id in the invoiceId extra and shows its status, delivery, recipient,
 * title, tax number and amount. requestDetail stores the response in detail and then calls
 * showDetail, which reads only detail.invoiceRecord. The rl_appoint_info row acts only once detail
 * is set. A tap collects the id of each record in detail.caRecordDTOList and opens
 * InvoiceAppointListActivity with them. The action bar also links to the help screen.
 */
package com.syteza.ngaridoctor.remoteclinic.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.remoteclinic.R;
import com.syteza.ngaridoctor.remoteclinic.bean.InvoiceAppointRecord;
import com.syteza.ngaridoctor.remoteclinic.http.CloudClinicApi;
import com.syteza.ngaridoctor.remoteclinic.http.response.InvoiceDetailResponse;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.util.ArrayList;

/**
 * 开票-开票详情
 */
@Route(path = "/remoteclinic/invoice_details")
public class InvoiceDetailsActivity extends SysFragmentActivity{

    //快递单号
    private TextView trackingNumberView;
    //申请日期
    private TextView applyDateView;
    //收件人信息
    private TextView addresseeView;
    //手机号信息
    private TextView phoneView;
    //所在地区信息
    private TextView areaView;
    //详细地址信息
    private TextView detailedAddressView;
    //发票抬头信息
    private TextView invoiceTitleView;
    //发票税号信息
    private TextView taxNumberView;
    //发票税号布局
    private RelativeLayout taxNumberLayout;
    //发票金额信息
    private TextView invoicePriceView;
    //开票状态
    private TextView statusView;

    /**
     * Set in resloveIntent, 0 when the extra is missing, and sent as-is to getInvoiceById.
     */
    private int invoiceId;

    /**
     * Null until the detail request succeeds; onClick checks it, so taps before then do nothing.
     */
    private InvoiceDetailResponse detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_activity_invoice_details);
        mHintView.getActionBar().setTitle("开票详情");
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem("开票帮助") {
            @Override
            public void performAction(View view) {
                ARouter.getInstance().build("/remoteclinic/invoice_help").navigation(getActivity());
            }
        });

        initViews();

        // Sends invoiceId, so it relies on resloveIntent having stored it by this point.
        requestDetail();

        setClickableItems(new int[]{R.id.rl_appoint_info});
    }

    private void initViews() {
        trackingNumberView = (TextView) findViewById(R.id.tv_tracking_number);
        applyDateView = (TextView) findViewById(R.id.tv_apply_date);
        addresseeView = (TextView) findViewById(R.id.tv_addressee_info);
        phoneView = (TextView) findViewById(R.id.tv_phone_info);
        areaView = (TextView) findViewById(R.id.tv_area_info);
        detailedAddressView = (TextView) findViewById(R.id.tv_detailed_address_info);
        invoiceTitleView = (TextView) findViewById(R.id.tv_invoice_title_info);
        taxNumberView = (TextView) findViewById(R.id.tv_tax_number_info);
        invoicePriceView = (TextView) findViewById(R.id.tv_invoice_price_info);
        statusView = (TextView) findViewById(R.id.tv_status);
        taxNumberLayout = (RelativeLayout) findViewById(R.id.rl_tax_number);
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        invoiceId = intent.getIntExtra("invoiceId", 0);
    }

    private void requestDetail() {
        LoadingDialog.show(getActivity());

        HttpClient.getInstance().create(CloudClinicApi.class)
                .getInvoiceById(invoiceId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((InvoiceDetailResponse) o);
                    }

                    public void handleResponse(InvoiceDetailResponse response) {
                        LoadingDialog.dismiss();

                        // Stored before showDetail runs, because showDetail reads every value from
                        // this field rather than from the response parameter.
                        detail = response;

                        showDetail();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(e.getMessage());
                    }
                });
    }

    private void showDetail() {
        // Status 0 reads as pending, and every other value reads as finished.
        if (detail.invoiceRecord.status == 0) {
            statusView.setText("待处理");
        } else {
            statusView.setText("已完成");
        }

        // The tracking line appears only when an express number is present, shown after a label.
        if (StringUtils.isEmpty(detail.invoiceRecord.expressNo)) {
            trackingNumberView.setVisibility(View.GONE);
        } else {
            trackingNumberView.setVisibility(View.VISIBLE);
            trackingNumberView.setText("快递单号：" + detail.invoiceRecord.expressNo);
        }

        // Reformats the creation time from yyyy-MM-dd HH:mm:ss to yyyy.MM.dd HH:mm, dropping the
        // seconds and putting dots between the date parts.
        String applyDate = DateUtils.formatDate(detail.invoiceRecord.createDate, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd HH:mm");
        applyDateView.setText("提交申请时间：" + applyDate);

        addresseeView.setText(detail.invoiceRecord.recipients);
        phoneView.setText(detail.invoiceRecord.mobile);
        addresseeView.setText(detail.invoiceRecord.recipients);
        areaView.setText(detail.invoiceRecord.location);
        detailedAddressView.setText(detail.invoiceRecord.address);
        invoiceTitleView.setText(detail.invoiceRecord.title);
        taxNumberView.setText(detail.invoiceRecord.taxNumber);
        invoicePriceView.setText("¥" + detail.invoiceRecord.amount);

        // Type 1 hides the tax-number row; every other type shows it.
        if (detail.invoiceRecord.type == 1) {
            taxNumberLayout.setVisibility(View.GONE);
        } else {
            taxNumberLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Taps before the detail has loaded are ignored, because the ids come from it.
        if (v.getId() == R.id.rl_appoint_info && detail != null) {
            ArrayList<Integer> ids = new ArrayList<>();
            // Collects the id of each record in list order; an empty caRecordDTOList sends an
            // empty list.
            for (InvoiceAppointRecord record : detail.caRecordDTOList) {
                ids.add(record.id);
            }
            // The ids go out under invoiceIds, the key InvoiceAppointListActivity reads in its
            // resloveIntent.
            ARouter.getInstance().build("/remoteclinic/invoice_appoint").withSerializable("invoiceIds", ids).navigation(getActivity());
        }
    }
}
