/*
 * Shows a pull-to-refresh list of one doctor's patients; picking a patient opens the invoice
 * appointment-selection route with that patient and the doctor id. Pages of up to 10 patients come
 * from CloudClinicApi.getPatientList and are appended to the patients list that backs the adapter,
 * while pageOffset counts how many have arrived. Each response or error ends in updateListState,
 * which switches between list and empty hint, turns load-more on or off and clears the refreshing
 * flag. A tapped row and a Patient posted on EventBus lead to the same route, and the search bar
 * opens a patient search screen.
 */
package com.syteza.ngaridoctor.remoteclinic.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.http.response.PatientListResponse;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.syteza.ngaridoctor.remoteclinic.R;
import com.syteza.ngaridoctor.remoteclinic.http.CloudClinicApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/*******************************
 * 选择开发票患者的界面
 *
 */
@Route(path = "/remoteclinic/invoice_select_patient")
public class SelectPatientListForInvoiceActivity extends SysFragmentActivity {
    private RecyclerView recyclerView;
    private BaseRecyclerViewAdapter<Patient> adapter;
    /**
     * Backing list shared by reference with the adapter, so it is changed in place and never
     * replaced.
     */
    private ArrayList<Patient> patients =new ArrayList<>();
    /**
     * Offset of the next page, i.e. the number of patients received since the last refresh; for
     * example two pages of 10 leave it at 20.
     */
    private int pageOffset;
    private PtrClassicFrameLayout ptrFrame;
    private RefreshHandler refreshHandler;
    /**
     * True from a pull-to-refresh until updateListState runs; load-more requests are ignored
     * meanwhile so they cannot append to a list being rebuilt.
     */
    private boolean refreshing;
    /**
     * Sent with the list request and every navigation; 0 when the launching intent has no
     * "doctorId" extra.
     */
    private int doctorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_fragment_select_patient_for_invoice);
        mHintView.getActionBar().setTitle("选择开票患者");
        initRefresh();
        loadPatients(false);
        EventBus.getDefault().register(this);
        setClickableItems(new int[]{R.id.ll_search});

    }


    /**
     * The adapter is created at the end of this method, after the RecyclerView is taken from the
     * refresh handler, because the listeners here and updateListState use both.
     */
    private void initRefresh() {
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setPullRefreshEnabled(true);
        // Load-more stays off until updateListState sees a non-empty list, so an empty first load
        // cannot trigger paging.
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                // The list is cleared and the adapter told at once, so no stale row is bound while
                // the reload is in flight; the offset goes back to 0 so the first page is fetched
                // again.
                patients.clear();
                adapter.notifyDataSetChanged();
                pageOffset = 0;
                loadPatients(false);
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (refreshing) {
                    return;
                }
                loadPatients(true);

            }
        });
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, ContextCompat.getColor(this, R.color.horizontalDivider)));

        initAdapter();
    }

    private void initAdapter() {
        adapter = new BaseRecyclerViewAdapter<Patient>(patients, R.layout.ngr_remoteclinic_item_allpatient) {

            @Override
            public ArrayList bindDataToView(VH holder, int position, Patient item) {
                return bindPatientView(holder, position, item);
            }

            public ArrayList<Integer> bindPatientView(VH holder, int position, Patient patient) {
                TextView patientname = holder.getView(R.id.lblpatientname);
                TextView patientType = holder.getView(R.id.lblpatientType);
                TextView remainday = holder.getView(R.id.lblremaintime);
                TextView lblage = holder.getView(R.id.lblage);
                TextView lblsign = holder.getView(R.id.lblsign);
                TextView tvSelf=holder.getView(R.id.tv_self);
                ImageView imgPatient = holder.getView(R.id.imgPatient);
                ImageView imgsex = holder.getView(R.id.imgsex);
                LinearLayout llsexbackground = holder.getView(R.id.llsexbackground);
                LinearLayout llitem = holder.getView(R.id.llitem);
                TagFlowLayout llTag = holder.getView(R.id.lltag);
                String patientName = patient.getPatientName();
                String remainDates = patient.getRemainDates();//剩余天数
                String patientSex = patient.getPatientSex();
                // Rows bind from scratch because views are recycled: each visibility is set in
                // both branches.
                if (patient.isOwn) {
                    tvSelf.setVisibility(View.VISIBLE);
                } else {
                    tvSelf.setVisibility(View.GONE);
                }
                if (patient.getSignFlag()) {
                    lblsign.setVisibility(View.VISIBLE);
                    remainday.setText(patient.getRemainDates());
                    remainday.setVisibility(View.VISIBLE);
                    if (remainDates != null) {
                        // Days remaining are shown in red when the text contains the
                        // ngr_remoteclinic_tian string, otherwise in the primary text colour; a
                        // null value keeps the colour from the last binding.
                        if (remainDates.contains(SelectPatientListForInvoiceActivity.this.mContext.getString(R.string.ngr_remoteclinic_tian))) {
                            remainday.setTextColor(SelectPatientListForInvoiceActivity.this.mContext.getResources().getColor(R.color.red));
                        } else {
                            remainday.setTextColor(SelectPatientListForInvoiceActivity.this.mContext.getResources().getColor(R.color.ngr_textColorPrimary));
                        }
                    }
                } else {
                    lblsign.setVisibility(View.GONE);
                    remainday.setVisibility(View.GONE);
                }
                String formatDate;
                try {
                    // The birthday must be "yyyy-MM-dd"; a null or unparseable value lands in the
                    // catch and leaves formatDate empty, which hides the label below.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    formatDate = DateUtils.format(sdf.parse(patient.getBirthday()));
                } catch (Exception e) {
                    e.printStackTrace();
                    formatDate = "";
                }
                if (StringUtils.isEmpty(formatDate)) {
                    // INVISIBLE rather than GONE, so the label keeps its space in the row.
                    lblage.setVisibility(View.INVISIBLE);
                } else {
                    lblage.setVisibility(View.VISIBLE);
                    lblage.setText(formatDate);
                }
                String patientTypeString = patient.getPatientTypeString();


                // Name and patient type are cut by AppUtils.truncate with a limit of 4 to fit the
                // row.
                patientname.setText(AppUtils.truncate(patientName, 4));
                patientType.setText(AppUtils.truncate(patientTypeString, 4));


                if (StringUtils.isEmpty(patientSex)) {
                    imgsex.setVisibility(View.GONE);
                    llsexbackground.setBackgroundResource(R.drawable.ngr_entrysource_tagbackgrogray_age);
                } else {
                    imgsex.setVisibility(View.VISIBLE);
                    // Only "1" selects the boy icon and background; any other non-empty value gets
                    // the girl ones.
                    if ("1".equals(patientSex)) {
                        imgsex.setBackgroundResource(R.drawable.ngr_entrysource_genderboy);
                        llsexbackground.setBackgroundResource(R.drawable.ngr_entrysource_tagbackgrosex);
                    } else {
                        imgsex.setBackgroundResource(R.drawable.ngr_entrysource_gendergirl);
                        llsexbackground.setBackgroundResource(R.drawable.ngr_entrysource_tagbackgrofemale);
                    }
                }
                // The sex/age badge is hidden only when both the date and the sex are empty, and
                // the tag row then loses its left margin.
                if (StringUtils.isEmpty(formatDate) && StringUtils.isEmpty(patientSex)) {
                    llsexbackground.setVisibility(View.GONE);
                    llTag.setMarginLeftDistance(0);
                } else {
                    llsexbackground.setVisibility(View.VISIBLE);
                }
                List<RelationLabel> labels = patient.getLabels();
                // With no relation labels and no label names the tag row is emptied; otherwise
                // each non-empty source adds its own tags.
                if (!CollectionUtils.isNotEmpty(labels) && !CollectionUtils.isNotEmpty(patient.getLabelNames())) {
                    llTag.removeAllViews();
                } else {
                    if (CollectionUtils.isNotEmpty(labels)) {
                        PublicTagHelper.showRelationLabels(llTag, labels);
                    }
                    if (CollectionUtils.isNotEmpty(patient.getLabelNames())) {
                        PublicTagHelper.showStringTags(llTag, patient.getLabelNames());
                    }
                }
                PatientAvatarLoader.loadPatientAvatar(SelectPatientListForInvoiceActivity.this.mContext, patient, imgPatient);
                return null;
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object obj) {
                // The adapter hands the item back as Object, so it is cast to Patient before
                // routing.
                openInvoiceAppoint(view, position, (Patient) obj);
            }

            public void openInvoiceAppoint(View view, int position, Patient patient) {
                ARouter.getInstance().build("/remoteclinic/invoice_select_appoint")
                        .withInt("doctorId", doctorId)
                        .withSerializable("patient", patient)
                        .navigation(getActivity());
            }

        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        // Read from getIntent() rather than the intent argument; missing extra gives 0.
        doctorId = getIntent().getIntExtra("doctorId", 0);

    }

    /**
     * Runs after every load, successful or failed, so the refresh spinner, the load-more footer
     * and the refreshing flag are always reset.
     */
    private void updateListState() {
        if (CollectionUtils.isNotEmpty(patients)) {
            refreshHandler.getHintView().hide();
            // Load-more is enabled only while at least one patient is listed.
            refreshHandler.setLoadMoreEnabled(true);

        } else {
            // With an empty list the hint view replaces the list and paging is switched off.
            refreshHandler.getHintView().showEmpty(R.drawable.ngr_remoteclinic_no_invoice_doctor, "未找到该患者的可开发票预约记录", null);
            refreshHandler.setLoadMoreEnabled(false);

        }
        adapter.notifyDataSetChanged();
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        refreshing = false;

    }

    /**
     * EventBus calls this on the main thread for each Patient posted while the activity is
     * registered, from onCreate to onDestroy, and routes the same way a row tap does.
     */
    public void onEventMainThread(Patient patient) {
        ARouter.getInstance().build("/remoteclinic/invoice_select_appoint")
                .withInt("doctorId", doctorId)
                .withSerializable("patient", patient)
                .navigation(getActivity());
    }

    private void loadPatients(boolean isLoadMore) {
        // The empty first argument, the doctor id, the current offset and a page size of 10 form
        // the request; the lifecycle binding drops the response once the activity is destroyed.
        HttpClient.getInstance().create(CloudClinicApi.class).getPatientList("",doctorId,pageOffset,10)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<PatientListResponse>() {
                    @Override
                    public void onNext(PatientListResponse response) {
                        handleResponse(response);
                    }

                    public void handleResponse(PatientListResponse response) {
                        if (CollectionUtils.isNotEmpty(response)) {
                            // The offset grows by the number of items actually returned, so a
                            // short page of 3 after 10 gives 13; an empty or null response leaves
                            // both offset and list unchanged.
                            pageOffset += response.size();
                            patients.addAll(response);
                        }
                        updateListState();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Dismisses any loading dialog, shows the error text, then resets list
                        // state so a failed refresh does not leave refreshing set.
                        LoadingDialog.dismiss();
                        ToastUtil.show(e.getMessage());
                        updateListState();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so no events are delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ll_search) {
            // Opens patient search with type 6, the doctor id and both flags off.
            ARouter.getInstance().build("/patient/searchpatient")
                    .withSerializable("type", 6)
                    .withInt("doctorId",doctorId)
                    .withSerializable("isGoPatientInfo",false)
                    .withSerializable("chooseForConfirmpatient", false)
                    .navigation(getActivity());
        }
    }
}
