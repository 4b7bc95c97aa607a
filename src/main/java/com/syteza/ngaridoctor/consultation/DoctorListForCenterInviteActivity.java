/*
 * Shows the doctors of one department, which is passed in the starting intent, and lets the user
 * pick one for a consultation or open a doctor's profile. onCreate builds the refresh-wrapped
 * list, reads the intent extras in initData and then calls loadDoctors, which queries
 * ConsultationApi and hands the result to showDoctors. showDoctors creates the DoctorAdapter on
 * its first call and after that only replaces or appends data. A row tap reports the chosen doctor
 * through AppEventBus, to DoctorEventListener when isReceive is set and to DoctorSelectListener
 * otherwise. Tapping the "all" text reloads the full list.
 */
package com.syteza.ngaridoctor.consultation;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.data.DoctorAdapter;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.events.listener.DoctorEventListener;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.http.model.DoctorEvent;
import com.syteza.ngaridoctor.http.model.EffectiveWorkDate;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.http.response.EffectiveWorkDatesResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Department;
import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据科室 查询医生列表 点击头像 进入个人信息
 */
@Route(path = "/consult/doctorlistfordepart")
public class DoctorListForCenterInviteActivity extends SysFragmentActivity {

    private RecyclerView doctorRecyclerView;
    RecyclerView dateRecyclerView;
    private LinearLayout linearLayoutRv;
    private TextView allTextView;
    private FrameLayout allFrameLayout;

    /**
     * Cleared of selection by onClick, and only notified there when it is non-null.
     */
    private BaseRecyclerViewAdapter<EffectiveWorkDate> workDateAdapter;
    DoctorAdapter doctorAdapter;

    /**
     * Meet clinic id from the intent, -1 when the extra is absent, sent as the first query
     * argument.
     */
    private int meetClinicId;
    private int consultType;
    private int pageIndex;
    /**
     * Reset to -1 together with pageIndex by the refresh listener.
     */
    private int selectedIndex = -1;


    Department department;
    RefreshHandler refreshHandler;
    //以下会诊新状态下判断传值
    boolean isReceive;
    boolean isHideBadge;
    boolean hideDateList;

    /**
     * Iterated in onClick to clear each work date's isSelected flag, and skipped while null.
     */
    private EffectiveWorkDatesResponse workDatesResponse;
    /**
     * Copy of the list the adapter was first built with.
     */
    private ArrayList<Doctor> doctors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentViewWithHintActionBar(R.layout.ngr_consult_activity_doctorlist_for_center_inivit);

        LinearLayout layoutRoot = (LinearLayout) findViewById(R.id.layout_root);
        // The refresh handler supplies both the doctor RecyclerView and the hint view used for
        // empty states, so it must exist before initData and showDoctors run.
        refreshHandler = new RefreshHandler(this, RefreshHandler.ContentType.RecylerView);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutRoot.addView(refreshHandler.getContentView(), lp);
        // Pull-to-refresh and load-more are both turned off, so the list only reloads through
        // loadDoctors.
        refreshHandler.setPullRefreshEnabled(false);

        doctorRecyclerView = refreshHandler.getRecyclerView();
        dateRecyclerView = (RecyclerView) findView(R.id.list_h_dates);
        linearLayoutRv = (LinearLayout) findView(R.id.linearLayout_rv);
        allTextView = (TextView) findView(R.id.textview_all);
        allFrameLayout = (FrameLayout) findView(R.id.framlayout_all);

        refreshHandler.setLoadMoreEnabled(false);
        doctorRecyclerView.addItemDecoration(new DividerDecoration(this, 1));

        // Business type stamped on the chosen doctor. It defaults to 4 when the caller passes
        // none, and type 2 only allows doctors whose isOpen is true.
        consultType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        // Registers only textview_all, so onClick handles just the "all" tap.
        setClickableItems(new int[]{R.id.textview_all});
        initData();

    }

    private void initData() {
        // department must be present, because its name becomes the title and its organ and dept
        // ids feed both the query and the selection.
        department = (Department) getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
        refreshHandler.setRefreshing(false);
        isReceive = getIntent().getBooleanExtra("isReceive", false);
        hideDateList = getIntent().getBooleanExtra("mHideDateList", false);
        isHideBadge = getIntent().getBooleanExtra("isHideBadge", false);
        meetClinicId = getIntent().getIntExtra("meetClinicId", -1);

        mHintView.getActionBar().setTitle(department.getName());
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only resets the paging state and does not start a request.
                selectedIndex = -1;
                pageIndex = 0;
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Ends the load-more state at once, since no further page is fetched.
                refreshHandler.loadMoreComplete();
            }
        });
        loadDoctors(false);
    }

    //默认加载所有医生
    private void loadDoctors(boolean append) {

        // The full loading view is shown only for a fresh load, so an append keeps the current
        // list visible.
        if (!append) {
            mHintView.showLoading();
        }

        // Sent as the last query argument.
        final int size = 0;

        // Bound to the activity lifecycle so the request's callbacks stop once the activity
        // reaches DESTROY.
        HttpClient.getInstance().create(ConsultationApi.class)
                .queryDoctorList(meetClinicId, department.getDeptId(), department.getOrganId(), size)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<DoctorListResponse>() {
                    @Override
                    public void onNext(DoctorListResponse response) {
                        onResponse(response);
                    }

                    public void onResponse(DoctorListResponse response) {
                        mHintView.hideLoading();
                        // The response is used directly as the doctor list and always replaces the
                        // current rows.
                        showDoctors(response, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hides the loading view before showing the error message, otherwise it
                        // would stay on screen.
                        mHintView.hideLoading();
                        ToastUtil.show(e.getMessage());
                    }


                });
    }

    private void showDoctors(List<Doctor> doctors, boolean append) {
        // A null list is treated as empty, so the empty-state hint is shown instead of failing.
        if (doctors == null) {
            doctors = new ArrayList<>();
        }
        // After the first call the adapter already exists, so only its data is replaced or
        // extended, and the empty hint is checked again against all of the adapter's data.
        if (doctorAdapter != null) {
            if (append) {
                doctorAdapter.addDataList(doctors);
            } else {
                doctorAdapter.setDataList(doctors);
            }
            doctorAdapter.notifyDataSetChanged();
            if (CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getHintView().hide();
            } else {
                refreshHandler.getHintView().showEmpty(R.mipmap.ngr_consult_nodoctor,
                        getString(R.string.ngr_consult_apppint_hint_nodoctor), null);
            }
            return;
        }

        List<Integer> ids = new ArrayList<>();
        ids.add(R.id.iv_photo);
        ids.add(R.id.list_item);

        // The adapter is built over this copy rather than over the caller's list.
        this.doctors = new ArrayList<>();
        this.doctors.addAll(doctors);
        if (CollectionUtils.isNotEmpty(this.doctors)) {
            refreshHandler.getHintView().hide();
        } else {
            refreshHandler.getHintView().showEmpty(R.mipmap.ngr_consult_nodoctor,
                    getString(R.string.ngr_consult_apppint_hint_nodoctor), null);
        }
        // The flag is true only when neither isHideBadge nor isReceive is set. For example,
        // isReceive true gives false.
        doctorAdapter = new DoctorAdapter(this.doctors, !isHideBadge && !isReceive);
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View view, int position, Doctor data) {
                handleItemClick(view, position, data);
            }

            public void handleItemClick(View v, int position, Doctor data) {
                int viewId = v.getId();
                // Tapping the photo opens the doctor's profile and never selects the doctor.
                if (viewId == R.id.iv_photo) {
                    DoctorUiHelper.startDoctorInfoDefault(getActivity(), data.doctorId);
                } else if (viewId == R.id.list_item) {//点击整个医生信息栏，选择当前医生
                    // For consult type 2, a doctor whose isOpen is false cannot be chosen. A
                    // confirm dialog explains why and nothing is sent.
                    if (consultType == 2 && !data.isOpen) {
                        CustomDialog.showConfirm(getActivity(),
                                getString(R.string.ngr_consult_hint_dialog_doctor_notopen), null);
                        return;
                    }
                    // In receive mode the organ and dept ids travel in the DoctorEvent beside the
                    // doctor. Otherwise they are written onto the doctor itself before it is
                    // reported.
                    if (isReceive) {
                        data.bussType = consultType;
                        AppEventBus.getInstance().get(DoctorEventListener.class).onDoctorEvent(new DoctorEvent(department.getOrganId(), department.getDeptId(), data));
                    } else {
                        data.setOrgan(department.getOrganId());
                        data.setDepartment(department.getDeptId());
                        data.bussType = consultType;
                        AppEventBus.getInstance().get(DoctorSelectListener.class).onDoctorSelected(data);
                    }
                }
            }
        });
        // The layout manager and adapter are set only here, on the first showDoctors call.
        doctorRecyclerView.setItemAnimator(new DefaultItemAnimator());
        doctorRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        doctorRecyclerView.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();

    }

    /**
     * Handles the "all" tap: it highlights the label in blue, reloads every doctor and clears any
     * selected work date.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        allTextView.setTextColor(ContextCompat.getColor(this, R.color.textColorBlue));
        // The reload replaces the list rather than appending to it.
        loadDoctors(false);

        if (workDatesResponse != null) {
            for (EffectiveWorkDate date : workDatesResponse) {
                date.isSelected = false;
            }
        }
        if (workDateAdapter != null) {
            workDateAdapter.notifyDataSetChanged();
        }

    }

}
