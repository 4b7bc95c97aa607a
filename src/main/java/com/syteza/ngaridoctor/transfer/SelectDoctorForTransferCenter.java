/*
 * Lists transfer-center doctors for the signed-in doctor's organ in a RecyclerView, fetched ten at
 * a time. The chosen doctor is forwarded to the transfer-center screen together with the patient,
 * transfer and doctor list this screen received in its intent. onCreate wires the refresh and
 * load-more listeners and starts the first load. loadDoctors requests a page and hands it to
 * updateDoctorList, which builds the adapter on the first result and afterwards replaces or
 * appends to the shared doctors list. A row click either opens the doctor's profile (photo) or
 * moves on with that doctor (rest of the row).
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.transfer.http.TransferApi;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.bus.Transfer;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/transfer/selectdocfortfcenter")
public class SelectDoctorForTransferCenter extends SysFragmentActivity {
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter; its size is used as the start offset of the next load-more
     * request.
     */
    private ArrayList<Doctor> doctors = new ArrayList<>();
    private BaseRecyclerViewAdapter<Doctor> adapter;
    /**
     * patient, transfer and otherDoctors are only read from the incoming intent in resloveIntent
     * and sent on as extras when a row is clicked; this screen never changes them.
     */
    private Patient patient;
    private Transfer transfer;
    private ArrayList<Otherdoc> otherDoctors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(AppResources.LayoutRes.ngr_appoint_activity_select_docter_transfer_center);
        mHintView.getActionBar().setTitle(getString(AppResources.Strings.ngr_appoint_select_doctor));
        refreshLayout = (PtrClassicFrameLayout) findViewById(AppResources.IdRes2.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        // Auto-refresh, pull and load-more start disabled; pull and load-more are enabled again
        // further down beside their listeners, and the first page is requested directly at the end
        // of onCreate.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setPullRefreshEnable(false);
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                ContextCompat.getColor(this, AppResources.Colors.horizontalDivider)));
        refreshHandler.setPullRefreshEnable(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doctors.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadDoctors(0, false);
            }
        });
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The current row count is the offset: after two full pages (20 rows) this
                // requests start 20, count 10.
                loadDoctors(doctors.size(), true);
            }
        });

        // First page; the adapter itself is created when this result arrives.
        loadDoctors(0, false);

    }

    /**
     * Requests up to 10 transfer centers from offset start for the session doctor and organ, bound
     * through bindUntilEvent(DESTROY) to the activity lifecycle; append decides whether the result
     * goes after the current rows or replaces them.
     */
    private void loadDoctors(int start, final boolean append) {
        mHintView.showLoading();
        HttpClient.getInstance()
                .create(TransferApi.class)
                .findTransferCenters(AppSession.doctor.doctorId, AppSession.doctor.organ, start, 10)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<ArrayList<Doctor>>() {
            @Override
            public void onNext(@NonNull ArrayList<Doctor> result) {
                updateDoctorList(result, append);
                // Load-more stays on after any non-empty page, even one shorter than 10, and is
                // switched off only when a page comes back empty or null.
                if (CollectionUtils.isNotEmpty(result)) {
                    refreshHandler.setLoadMoreEnabled(true);
                } else {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                // Both completion calls run whichever gesture started the request, so the refresh
                // header and the load-more footer are reset either way.
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                mHintView.hideLoading();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                mHintView.hideLoading();
                // Every failure shows the empty hint, even when earlier pages are already listed.
                refreshHandler.getHintView().showEmpty(
                        AppResources.DrawableRes2.ngr_appoint_nodoctor,
                        "没有搜索到相关医生", null);

            }
        });
    }

    /**
     * The parameter shadows the doctors field, so this.doctors is the field; a null page is
     * treated as an empty one.
     */
    private void updateDoctorList(List<Doctor> doctors, boolean append) {
        if (doctors == null) {
            doctors = new ArrayList<>();
        }
        // Once the adapter exists, rows are changed in place in the same list object that was
        // given to its constructor instead of assigning a new list.
        if (adapter != null) {
            // append=true adds after the existing rows (load-more); false clears first (refresh).
            if (append) {
                this.doctors.addAll(doctors);
            } else {
                this.doctors.clear();
                this.doctors.addAll(doctors);
            }
            adapter.notifyDataSetChanged();
            // Emptiness is checked on the adapter's data, so an empty appended page does not bring
            // the hint back while earlier rows remain.
            if (CollectionUtils.isNotEmpty(adapter.getData())) {
                refreshHandler.getHintView().hide();
            } else {
                refreshHandler.getHintView().showEmpty(
                        AppResources.DrawableRes2.ngr_appoint_nodoctor,
                        "没有搜索到相关医生", null);
            }
        } else {
            // 绑定大的Item或者小的Item的部分点击
            final ArrayList<Integer> viewIds = new ArrayList<>();
            viewIds.add(AppResources.IdRes2.iv_photo);
            viewIds.add(AppResources.IdRes2.list_item);
            // First result: the append flag does not matter because there is nothing to append to;
            // this fresh list is the one handed to the adapter below.
            this.doctors = new ArrayList<>();
            this.doctors.addAll(doctors);
            if (CollectionUtils.isNotEmpty(this.doctors)) {
                refreshHandler.getHintView().hide();
            } else {
                refreshHandler.getHintView().showEmpty(
                        AppResources.DrawableRes2.ngr_appoint_nodoctor,
                        "没有搜索到相关医生", null);
            }
            // bindDataToView returns the same viewIds for every row; those are exactly the two ids
            // onDoctorItemClick tells apart.
            adapter = new BaseRecyclerViewAdapter<Doctor>(this.doctors, AppResources.LayoutRes.ngr_appoint_item_select_doctor) {

                @Override
                public ArrayList<Integer> bindDataToView(VH vh, int position, Doctor obj) {
                    return bindDoctorView(vh, position, obj);
                }

                public ArrayList<Integer> bindDoctorView(VH vh, int position, Doctor doctor) {
                    TextView tv_attending_disease = (TextView) vh.getView(AppResources.IdRes2.tv_attending_disease);
                    TextView tv_department_hospital = (TextView) vh.getView(AppResources.IdRes2.tv_department_hospital);
                    TextView tvMyAppoint = (TextView) vh.getView(AppResources.IdRes2.view_bager);
                    TextView tv_doctor_name = (TextView) vh.getView(AppResources.IdRes2.tv_name);
                    ImageView doctorHead = (ImageView) vh.getView(AppResources.IdRes2.iv_photo);

                    // A missing title becomes empty text, so a doctor named Li with no title shows
                    // "Li" followed by the two-space separator.
                    String title = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;
                    tv_doctor_name.setText(doctor.name + "  " + title);
                    // The badge view of the shared item layout is always hidden on this screen.
                    tvMyAppoint.setVisibility(View.GONE);
                    if (StringUtils.isEmpty(doctor.domain)) {
                        tv_attending_disease.setText("擅长:暂无");
                    } else {
                        tv_attending_disease.setText("擅长:" + doctor.domain);
                    }
                    tv_department_hospital.setText(doctor.organProfessionText + "  " + doctor.organText);
                    DoctorUiHelper.loadDoctorAvatar(doctor, doctorHead);
                    return viewIds;
                }
            };
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position, Object obj) {
                    onDoctorItemClick(v, position, (Doctor) obj);
                }

                public void onDoctorItemClick(View v, int position, Doctor doctor) {
                    // Dispatches on the id of the clicked view: the photo opens the doctor
                    // profile, the row continues the transfer with this doctor.
                    int id = v.getId();
                    if (id == AppResources.IdRes2.iv_photo) {
                        DoctorUiHelper.startDoctorInfoDefault(SelectDoctorForTransferCenter.this, doctor.doctorId);
                    } else if (id == AppResources.IdRes2.list_item) {
                        // The extra keys match the ones read in resloveIntent, so the next screen
                        // gets the same patient, transfer and doctor list plus the selected
                        // doctor.
                        ARouter.getInstance().build("/transfer/transfercenter")
                                .withSerializable("doctor", doctor)
                                .withSerializable("patient", patient)
                                .withSerializable("mTransfer", transfer)
                                .withSerializable("docList", otherDoctors)
                                .navigation();
                    }
                }
            });
            // Animator, layout manager and adapter are attached only once, on the first result.
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        // getSerializableExtra returns null for a missing key, so an absent docList replaces the
        // initial empty list with null.
        patient = (Patient) intent.getSerializableExtra("patient");
        transfer = (Transfer) intent.getSerializableExtra("mTransfer");
        otherDoctors = (ArrayList<Otherdoc>) intent.getSerializableExtra("docList");
    }

}
