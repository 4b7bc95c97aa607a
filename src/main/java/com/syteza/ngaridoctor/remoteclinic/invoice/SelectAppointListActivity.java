/*
 * Lists a patient's appointment records for a doctor, lets the user pick some, and sends the
 * picked ids on to the invoice issuing screen. The records are loaded from the intent's doctorId
 * and patient, and each row is a checkbox. A row tap or the select-all box updates two things that
 * must stay in step: each record's isChecked flag and the selectedRecords list. Every change ends
 * in notifyDataSetChanged, and an adapter observer then recomputes the select-all state, the
 * confirm button and the highlighted count and total. Confirm asks the server whether the picked
 * records can be invoiced, then navigates on or warns.
 */
package com.syteza.ngaridoctor.remoteclinic.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.SpannableUtils;
import com.syteza.ngaridoctor.event.FlagEvent;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.remoteclinic.R;
import com.syteza.ngaridoctor.remoteclinic.bean.InvoiceAppointRecord;
import com.syteza.ngaridoctor.remoteclinic.http.CloudClinicApi;
import com.syteza.ngaridoctor.remoteclinic.http.response.InvoiceAppointListResponse;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.math.BigDecimal;
import java.util.ArrayList;

@Route(path = "/remoteclinic/invoice_select_appoint")
public class SelectAppointListActivity extends SysFragmentActivity implements RefreshHandler.OnRefreshListener {

    private TextView totalPriceView;

    private TextView confirmView;

    private PtrClassicFrameLayout refreshFrame;

    private RefreshHandler refreshHandler;

    private RecyclerView recyclerView;

    /**
     * Row adapter over appointRecords; the adapter receives that list in its constructor, so the
     * list is filled in place and never reassigned.
     */
    private BaseRecyclerViewAdapter<InvoiceAppointRecord> appointAdapter;

    /**
     * Read from the intent, with 0 when the extra is absent.
     */
    private int doctorId;

    private ArrayList<InvoiceAppointRecord> appointRecords = new ArrayList<>();

    private Patient patient;

    /**
     * Picked records in the order they were picked; contains and remove here rely on
     * InvoiceAppointRecord's equality.
     */
    ArrayList<InvoiceAppointRecord> selectedRecords = new ArrayList<>();

    private CheckBox checkAllBox;

    private TextView checkAllTextView;

    /**
     * Sum of the picked prices, rebuilt by the adapter observer on each change and passed on at
     * confirm.
     */
    private double totalPrice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_fragment_invoice_select_appoint_list);
        mHintView.getActionBar().setTitle("选择预约单");
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        // The ids checkbox_all and tv_confirm are the two that onClick handles, and they are
        // registered as clickable at the end of onCreate.
        checkAllBox = (CheckBox) findView(R.id.checkbox_all);
        totalPriceView = (TextView) findView(R.id.tv_total_price);
        checkAllTextView = (TextView) findView(R.id.tv_check_all_text);
        initRefreshList();
        // loadAppointList calls patient.getMpiId(), so patient must already be set by
        // resloveIntent here, or a NullPointerException follows.
        loadAppointList();
        setClickableItems(new int[]{R.id.checkbox_all, R.id.tv_confirm});
    }

    private void initRefreshList() {
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        // Pull-to-refresh, load-more and auto-refresh are all turned off, so the list shows a
        // single fetch.
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setOnRefreshListener(this);
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, ContextCompat.getColor(this, R.color.horizontalDivider), 10));
        initAdapter();
    }

    private void initAdapter() {
        appointAdapter = new BaseRecyclerViewAdapter<InvoiceAppointRecord>(appointRecords, R.layout.ngr_remoteclinic_item_select_appoint) {

            @Override
            public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH holder, int position, InvoiceAppointRecord appointRecord) {
                TextView dateView = (TextView) holder.getView(R.id.tv_date);
                TextView doctorNameView = (TextView) holder.getView(R.id.tv_doctor_name);
                TextView clinicProView = (TextView) holder.getView(R.id.tv_clinic_profession);
                TextView clinicAddrView = (TextView) holder.getView(R.id.tv_clinic_address);
                TextView clinicPriceView = (TextView) holder.getView(R.id.tv_clinic_price);
                CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
                // Both branches are set because row views are recycled, so a reused checkbox could
                // otherwise keep the previous record's state.
                if (appointRecord.isChecked) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                dateView.setText(appointRecord.appointDate);
                // The doctor's name goes through AppUtils.truncate with 4 as the limit and is
                // followed by the title.
                doctorNameView.setText(AppUtils.truncate(appointRecord.doctorName, 4) + " " + appointRecord.proTitle);
                clinicProView.setText(appointRecord.appointDepartName);
                clinicAddrView.setText(appointRecord.confirmClinicAddr);
                clinicPriceView.setText("¥" + appointRecord.clinicPrice);
                return null;
            }
        };
        appointAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<InvoiceAppointRecord>() {
            @Override
            public void onItemClick(final View view, final int position, final InvoiceAppointRecord appointRecord) {
                // Toggles membership in selectedRecords and flips isChecked, keeping the list and
                // the flags in agreement.
                if (!selectedRecords.contains(appointRecord)) {
                    selectedRecords.add(appointRecord);
                } else {
                    selectedRecords.remove(appointRecord);
                }
                appointRecord.isChecked = !appointRecord.isChecked;
                // notifyDataSetChanged also fires the observer below, which restyles confirm and
                // recomputes the total.
                appointAdapter.notifyDataSetChanged();
                if (CollectionUtils.isNotEmpty(selectedRecords)) {
                    confirmView.setEnabled(true);
                } else {
                    confirmView.setEnabled(false);
                }
            }
        });
        recyclerView.setAdapter(appointAdapter);
        // onChanged fires only on whole-set notifications, which is the only kind this class
        // sends.
        appointAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (CollectionUtils.isNotEmpty(appointRecords)) {
                    checkAllBox.setClickable(true);
                    // Select-all shows as checked only when every loaded record is picked, for
                    // example 3 of 3 but not 2 of 3.
                    if (selectedRecords.size() == appointRecords.size()) {
                        checkAllBox.setChecked(true);
                        checkAllTextView.setText(getString(R.string.ngr_remoteclinic_cancel_all));
                    } else {
                        checkAllBox.setChecked(false);
                        checkAllTextView.setText(getString(R.string.ngr_remoteclinic_choose_all));
                    }
                } else {
                    // With no records, select-all cannot be tapped and shows the choose-all text.
                    checkAllBox.setClickable(false);
                    checkAllTextView.setText(getString(R.string.ngr_remoteclinic_choose_all));
                }
                if (CollectionUtils.isNotEmpty(selectedRecords)) {
                    confirmView.setBackground(getResources().getDrawable(R.drawable.corner_label_blue));
                    confirmView.setEnabled(true);
                } else {
                    confirmView.setBackground(getResources().getDrawable(R.drawable.corner_label_c2));
                    confirmView.setEnabled(false);
                }
                totalPrice = 0;
                // Prices are added in BigDecimal and converted once, so decimal prices such as 0.1
                // and 0.2 give 0.3 instead of accumulating double error.
                BigDecimal sum = BigDecimal.ZERO;
                for (InvoiceAppointRecord appointRecord : selectedRecords) {
                    sum = sum.add(BigDecimal.valueOf(appointRecord.clinicPrice));
                }
                totalPrice = sum.doubleValue();
                // 高亮显示个数
                String count = String.valueOf(selectedRecords.size());
                // 高亮显示费用
                String price = String.valueOf(totalPrice);
                // The count and price strings are passed so those substrings get the highlight
                // colour; for two picks of 50 and 100 the text reads 2个预约单，共150.0元.
                ArrayList<String> highLightStrs = new ArrayList<>();
                highLightStrs.add(count);
                highLightStrs.add(price);
                String str = String.format("%s个预约单，共%s元", count, price);
                SpannableString spannableString = SpannableUtils.highlight(getResources().getColor(R.color.highlight), str, highLightStrs);
                totalPriceView.setText(spannableString);
            }
        });
    }

    /**
     * Ends the frame's refresh and the handler's refresh and load-more states, so no indicator is
     * left spinning after a fetch.
     */
    private void stopRefresh() {
        refreshHandler.getRefreshLayout().refreshComplete();
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        doctorId = intent.getIntExtra("doctorId", 0);
        // May be null if the extra is missing, which loadAppointList does not allow.
        patient = (Patient) intent.getSerializableExtra("patient");
    }

    private void loadAppointList() {
        LoadingDialog.show(this.getActivity());
        // The subscription lasts only until DESTROY, so a late response does not touch a destroyed
        // activity.
        HttpClient.getInstance().create(CloudClinicApi.class).getReservationList(doctorId, patient.getMpiId()).compose(RxTransformers.bindLifecycle(this.<InvoiceAppointListResponse>bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<InvoiceAppointListResponse>() {
            @Override
            public void onNext(InvoiceAppointListResponse appointListResponses) {
                LoadingDialog.dismiss();
                // Records are appended, not replacing earlier ones; this fetch runs once, from
                // onCreate.
                if (CollectionUtils.isNotEmpty(appointListResponses)) {
                    appointRecords.addAll(appointListResponses);
                }
                // Notifies even for an empty response, so the observer still disables select-all
                // and greys out confirm.
                appointAdapter.notifyDataSetChanged();
                stopRefresh();
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
                ToastUtil.show(e.getMessage());
                stopRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.checkbox_all) {
            // The checkbox has already toggled by the time onClick runs, so isChecked here is the
            // new state the user asked for.
            if (checkAllBox.isChecked()) {
                // Cleared first so that rows picked one by one are not added a second time.
                selectedRecords.clear();
                for (InvoiceAppointRecord appointRecord : appointRecords) {
                    appointRecord.isChecked = true;
                    selectedRecords.add(appointRecord);
                }
            } else {
                // Unchecking clears every loaded record's flag and drops it from the selection.
                for (InvoiceAppointRecord appointRecord : appointRecords) {
                    appointRecord.isChecked = false;
                    selectedRecords.remove(appointRecord);
                }
            }
            appointAdapter.notifyDataSetChanged();
        } else if (id == R.id.tv_confirm) {
            submitSelectedAppoints();
        }
    }

    private void submitSelectedAppoints() {
        // Final because the success callback reuses these ids as the navigation extra.
        final ArrayList<Integer> clinicIds = new ArrayList<>();
        for (InvoiceAppointRecord appointRecord : selectedRecords) {
            clinicIds.add(appointRecord.id);
        }
        LoadingDialog.show(this.getActivity());
        HttpClient.getInstance().create(CloudClinicApi.class).checkCloudAppointRecord(clinicIds).compose(RxTransformers.bindLifecycle(this.<ResponseWraper<Boolean>>bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<ResponseWraper<Boolean>>() {
            @Override
            public void onNext(ResponseWraper<Boolean> wraper) {
                LoadingDialog.dismiss();
                // When the server answers true, the ids, the patient and the total last computed
                // by the observer go to the invoice issue route.
                if (wraper.body) {
                    ARouter.getInstance().build("/remoteclinic/invoice_issue").withSerializable("clinicIds", clinicIds)
                            .withSerializable("patient", patient)
                            .withDouble("totalPrice", totalPrice).navigation(getActivity());
                } else {
                    // When the server answers false, a toast warns that the pick includes records
                    // already invoiced, and a FlagEvent with flag set to true is posted for any
                    // EventBus subscribers.
                    ToastUtil.show("您选择的预约单中包含了开过发票的记录");
                    FlagEvent flagEvent = new FlagEvent();
                    flagEvent.flag = true;
                    EventBus.getDefault().post(flagEvent);
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure the dialog is closed and the error message is shown, and the
                // selection is left unchanged for a retry.
                LoadingDialog.dismiss();
                ToastUtil.show(e.getMessage());
            }
        });
    }


    @Override
    public void onRefresh() {

    }
}
