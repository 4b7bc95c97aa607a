/*
 * Fetches a doctor list from the backend each time the fragment starts and shows it in a list that
 * holds at most three rows until the user expands it. Each response replaces allDoctors;
 * updateDoctorList then copies either all entries or the first three into visibleDoctors, the list
 * the adapter draws, and updateLoadMoreState shows or hides the root view and the toggle row. The
 * whole fragment stays hidden until a non-empty result arrives. Tapping a row's photo opens that
 * doctor's info page, and tapping the row posts the doctor to the DoctorSelectListener on the app
 * event bus.
 */
package com.syteza.ngaridoctor.transfer.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;

import java.util.ArrayList;

public class CommonUseDocListFragment extends SysFragment {
    private RecyclerView recyclerView;
    private ImageView loadMoreIcon;
    private TextView toggleText;
    private BaseRecyclerViewAdapter<Doctor> adapter;
    private RelativeLayout loadMoreLayout;

    /**
     * The adapter is built on this exact list object, so it must be changed in place with clear
     * and add and never reassigned, or the adapter would keep drawing the old list.
     */
    private ArrayList<Doctor> visibleDoctors = new ArrayList<>();
    /**
     * Holds the full latest server result; visibleDoctors is always derived from it.
     */
    private ArrayList<Doctor> allDoctors = new ArrayList<>();
    /**
     * Starts collapsed and is not reset when new data loads, so a reload keeps the user's expanded
     * or collapsed choice.
     */
    private boolean expanded = false;
    private Doctor doctor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.rv_common_doc);
        toggleText = (TextView) mRootView.findViewById(R.id.tv_togglen);
        loadMoreLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_load_more);
        loadMoreIcon = (ImageView) mRootView.findViewById(R.id.iv_load_more_less);
        // Hidden until updateLoadMoreState sees a non-empty doctor list.
        mRootView.setVisibility(View.GONE);
        // The adapter must exist before setupRecyclerView attaches it to the RecyclerView.
        setupAdapter();
        setupRecyclerView();
        setClickableItems(new int[]{R.id.rl_load_more});
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_load_more) {
            toggleExpanded();
        }
    }

    /**
     * With five doctors, collapsed shows three rows and "查看更多"; one toggle shows all five and
     * switches the label and arrow to the collapse state.
     */
    private void toggleExpanded() {
        expanded = !expanded;
        updateDoctorList();
        updateLoadMoreState();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen fetches the list again.
        loadDoctors();
    }

    private void setupRecyclerView() {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // The cast below holds because DefaultItemAnimator is a SimpleItemAnimator; turning off
        // change animations stops rebound rows from cross-fading.
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setupAdapter() {
        // These two ids are returned from every bind and are the ids the item click listener tells
        // apart.
        final ArrayList<Integer> viewTypes = new ArrayList<>();
        viewTypes.add(R.id.iv_photo);
        viewTypes.add(R.id.list_item);
        adapter = new BaseRecyclerViewAdapter<Doctor>(visibleDoctors, R.layout.ngr_appoint_item_select_doctor) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Doctor doctor) {
                TextView tvAttending = (TextView) holder.getView(R.id.tv_attending_disease);
                TextView tvDepartment = (TextView) holder.getView(R.id.tv_department_hospital);
                TextView tvBager = (TextView) holder.getView(R.id.view_bager);
                TextView tvName = (TextView) holder.getView(R.id.tv_name);
                ImageView ivPhoto = (ImageView) holder.getView(R.id.iv_photo);
                // A null or empty title becomes "", so the name line never shows "null".
                String tittle = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;
                tvName.setText(doctor.name + "  " + tittle);
                tvBager.setVisibility(View.GONE);
                tvAttending.setText("擅长:" + doctor.domain);
                tvDepartment.setText(doctor.departmentText + "  " + doctor.organText);
                DoctorUiHelper.loadDoctorAvatar(doctor, ivPhoto);
                tvBager.setVisibility(View.GONE);
                return viewTypes;
            }

        };

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View v, int pos, Doctor doctor) {

                int vId = v.getId();
                if (vId == R.id.iv_photo) {
                    DoctorUiHelper.startDoctorInfoDefault(getActivity(), doctor.doctorId);
                } else if (vId == R.id.list_item) {
                    // transferCenter is boxed, so it is null-checked before comparing. A value of
                    // 2 shows a toast and blocks selection; any other value, including null,
                    // selects the doctor.
                    if (doctor.transferCenter != null && doctor.transferCenter == 2) {
                        ToastUtil.show("机构不支持点名转诊");
                        return;
                    }
                    AppEventBus.getInstance().get(DoctorSelectListener.class).onDoctorSelected(doctor);
                }
            }
        });

    }


    private void updateDoctorList() {
        // On an empty result this returns without touching visibleDoctors, and updateLoadMoreState
        // then hides the whole fragment.
        if (!CollectionUtils.isNotEmpty(allDoctors)) {
            return;
        }
        // Three or fewer doctors are all shown and need no toggle. For example, two doctors give
        // two rows.
        if (allDoctors.size() <= 3) {
            visibleDoctors.clear();
            visibleDoctors.addAll(allDoctors);
        }
        // With more than three, the expanded flag decides: five doctors show indices 0 to 2 when
        // collapsed and all five when expanded.
        if (allDoctors.size() > 3) {
            loadMoreLayout.setVisibility(View.VISIBLE);
            if (expanded) {
                visibleDoctors.clear();
                visibleDoctors.addAll(allDoctors);
            } else {
                // collapsed: only the first three doctors are shown
                visibleDoctors.clear();
                for (int i = 0; i < 3; i++) {
                    visibleDoctors.add(allDoctors.get(i));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void updateLoadMoreState() {
        if (!CollectionUtils.isNotEmpty(allDoctors)) {
            mRootView.setVisibility(View.GONE);
        } else {
            mRootView.setVisibility(View.VISIBLE);
        }
        // Exactly three doctors fit without the toggle, so the toggle row is hidden at size 3 and
        // shown from size 4.
        if (allDoctors.size() <= 3) {
            loadMoreLayout.setVisibility(View.GONE);
        }
        if (allDoctors.size() > 3) {
            loadMoreLayout.setVisibility(View.VISIBLE);
        }

        // The label and icon follow the flag even while the toggle row is hidden.
        if (expanded) {
            toggleText.setText("收起");

            loadMoreIcon.setImageResource(R.drawable.ngr_appoint_icon_load_less_arrow);
        } else {
            toggleText.setText("查看更多");
            loadMoreIcon.setImageResource(R.drawable.ngr_appoint_icon_loadmore_arrow);
        }
    }

    private void loadDoctors() {
        //向后台查询
        int doctorId = doctor == null ? AppSession.doctor.doctorId : doctor.doctorId;
        // Both ids come from the doctor field when it is set, otherwise from the logged-in
        // AppSession.doctor; doctorId on the line above uses the same choice.
        int organId = doctor == null ? AppSession.doctor.organ : doctor.organ;
        // The request is bound to the fragment lifecycle until DESTROY.
        HttpClient.getInstance().create(DoctorRpcApi.class).findOperationDoctors(doctorId, organId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<Doctor>>() {
                    @Override
                    public void onNext(ArrayList<Doctor> doctorList) {
                        // The list is replaced in place, then the list is rebuilt before the
                        // visibility and toggle state are updated.
                        allDoctors.clear();
                        allDoctors.addAll(doctorList);
                        updateDoctorList();
                        updateLoadMoreState();

                    }

                    // A failed request leaves the current list and visibility as they were.
                    @Override
                    public void onError(Throwable e) {
                    }
                });

    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_appoint_fragment_commonuse_doclist;
    }
}
