/*
 * Lists the doctors that can be picked for an invoice, ten per request, and opens the patient
 * picker for the chosen one. A pull-to-refresh clears the shared doctors list, resets offset and
 * increments requestGeneration. requestDoctors remembers the generation it started under, and its
 * callbacks drop results from an older one. Each accepted page is appended to doctors, which the
 * adapter renders directly. updateListState then sets load-more, the empty hint and the search row
 * from whether the list has items.
 */
package com.syteza.ngaridoctor.remoteclinic.invoice;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.remoteclinic.R;
import com.syteza.ngaridoctor.remoteclinic.http.CloudClinicApi;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

/**
 * 开票-选择接诊医生列表
 */
@Route(path = "/remoteclinic/invoice_select_doctor")
public class DoctorListForInvoiceActivity extends SysFragmentActivity{


    private RecyclerView recyclerView;

    private BaseRecyclerViewAdapter<Doctor> adapter;

    private PtrClassicFrameLayout refreshFrame;

    private RefreshHandler refreshHandler;

    private LinearLayout searchLayout;

    /**
     * Shared by reference with the adapter, so every change must be followed by
     * notifyDataSetChanged for the rows to match it.
     */
    private ArrayList<Doctor> doctors = new ArrayList<>();

    /**
     * True from a pull-to-refresh until updateListState runs; load-more requests are ignored while
     * it is set.
     */
    private boolean refreshing;

    /**
     * Incremented on each pull-to-refresh. A response whose request was sent under an older
     * value belongs to the previous list and is dropped.
     */
    private int requestGeneration;

    /**
     * Position of the next page's first doctor: reset to 0 on refresh and advanced by the size of
     * each accepted page.
     */
    private int offset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_fragment_doctor_list_for_invoice);

        mHintView.getActionBar().setTitle("选择接诊医生");

        searchLayout = (LinearLayout) findViewById(R.id.ll_search);

        initRefreshList();

        requestDoctors(false);

        setClickableItems(new int[]{R.id.ll_search});

        //选择就诊医生事件
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                // Doctors published on the bus to DoctorSelectListener open the same patient
                // picker as a list tap. bindUntilEvent ends this subscription when the activity is
                // destroyed.
                navigateToPatient(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    /**
     * 跳转至选择就诊人
     */
    private void navigateToPatient(final Doctor doctor) {
        // Passes the doctor id as an int under doctorId and calls navigation() without a context.
        ARouter.getInstance().build("/remoteclinic/invoice_select_patient")
                .withInt("doctorId", doctor.getDoctorId().intValue())
                .navigation();
    }

    private void initRefreshList() {
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        // A refresh only starts when the user pulls. Load-more stays off until updateListState
        // finds a non-empty list.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setPullRefreshEnabled(true);
        refreshHandler.setLoadMoreEnabled(false);

        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared before the new request goes out. requestGeneration is
                // incremented so that a response still in flight is dropped rather than appended
                // to the fresh list: one sent at generation 0 now sees 1 and fails its check.
                offset = 0;
                doctors.clear();
                adapter.notifyDataSetChanged();
                refreshing = true;
                requestGeneration++;

                requestDoctors(false);
            }
        });

        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // offset was just reset to 0, so a load-more now would fetch the first page again.
                // Both results would pass the generation check and the same doctors would be
                // appended twice.
                if (refreshing) {
                    return;
                }

                requestDoctors(true);
            }
        });

        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, OrientationHelper.VERTICAL,
                ContextCompat.getColor(this, R.color.horizontalDivider)));

        // Must run after recyclerView is assigned, because initAdapter attaches the adapter to it.
        initAdapter();
    }

    private void initAdapter() {

        adapter = new BaseRecyclerViewAdapter<Doctor>(doctors, R.layout.ngr_remoteclinic_item_select_doctor) {
            @Override
            public ArrayList bindDataToView(VH holder, int position, Doctor doctor) {
                // 诊疗科目
                TextView tvDiagnosisSubject = (TextView) holder.getView(R.id.tv_attending_disease);
                // 所在科室、医院
                TextView tvDepartmentHospital = (TextView) holder.getView(R.id.tv_department_hospital);
                TextView tvColonPrior = (TextView) holder.getView(R.id.view_bager);
                //名字和职称
                TextView tvNameAndTitle = (TextView) holder.getView(R.id.tv_name);
                // 头像
                ImageView image = (ImageView) holder.getView(R.id.iv_photo);

                // When StringUtils.isEmpty reports the title empty, an empty string is used, so
                // the name is followed only by two spaces.
                String title = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;
                tvNameAndTitle.setText(doctor.name + "  " + title);

                // The badge and subject views are hidden on every row. Only name with title,
                // department with hospital, and the avatar are shown.
                tvColonPrior.setVisibility(View.GONE);
                tvDiagnosisSubject.setVisibility(View.GONE);
                tvDepartmentHospital.setText(doctor.organProfessionText + "  " + doctor.organText);
                DoctorUiHelper.loadDoctorAvatar(doctor, image);
                return null;
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View view, int i, Doctor doctor) {
                onDoctorClick(view, i, doctor);
            }


            // Opens the patient picker with the tapped doctor's id as an int, using this activity
            // as the navigation context.
            public void onDoctorClick(View view, int i, final Doctor doctor) {
                ARouter.getInstance().build("/remoteclinic/invoice_select_patient")
                        .withInt("doctorId", doctor.getDoctorId().intValue())
                        .navigation(getActivity());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Both the success and error paths end here. Load-more, the hint and the search row follow
     * whether doctors has items, the list is redrawn and the refresh and load-more animations end.
     */
    private void updateListState() {
        if (CollectionUtils.isNotEmpty(doctors)) {
            refreshHandler.setLoadMoreEnabled(true);
            refreshHandler.getHintView().hide();
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            refreshHandler.setLoadMoreEnabled(false);
            refreshHandler.getHintView().showEmpty(R.drawable.ngr_remoteclinic_no_invoice_doctor, "暂无可开票医生", null);
            searchLayout.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();

        // Cleared last, so load-more is accepted again only after the refresh has fully finished.
        refreshing = false;
    }

    /**
     * Asks for up to 10 doctors starting at offset, passing an empty string and the logged-in
     * doctor's id. The request is bound to the activity lifecycle and ends on DESTROY.
     */
    private void requestDoctors(boolean isLoadMore) {
        // Snapshot of the generation this request belongs to; any refresh after this point makes
        // the snapshot stale.
        final int generation = requestGeneration;
        HttpClient.getInstance().create(CloudClinicApi.class)
                .getReceivingDoctorList("", AppSession.doctor.doctorId.intValue(), offset, 10)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((DoctorListResponse) o);
                    }

                    public void handleResponse(DoctorListResponse response) {
                        // Stale response from before the last refresh. The list has been cleared
                        // since then, so appending it would mix old and new pages.
                        if (generation != requestGeneration) {
                            return;
                        }
                        if (CollectionUtils.isNotEmpty(response)) {
                            // offset grows by what actually arrived: a short page of 7 after
                            // offset 10 moves it to 17. An empty page leaves offset and the list
                            // unchanged but still runs updateListState.
                            offset += response.size();
                            doctors.addAll(response);
                        }
                        updateListState();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The toast appears for every failed request, stale ones included, but the
                        // list state is updated only for the current generation.
                        LoadingDialog.dismiss();
                        ToastUtil.show(e.getMessage());
                        if (generation != requestGeneration) {
                            return;
                        }

                        updateListState();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the search row is handled here; it opens the search screen with the string
        // searchdoctor and the integer 9 as extras.
        if (v.getId() == R.id.ll_search)
            ARouter.getInstance().build("/remoteclinic/search")
                    .withString("KEY_DATA_STRING", "searchdoctor")
                    .withInt("KEY_DATA_INTEGER", 9)
                    .navigation(getActivity());
    }

}
