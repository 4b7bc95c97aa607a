/*
 * Lists the expected doctors of an existing consultation identified by the "meetclinicId" extra.
 * The list is fetched once from ConsultationApi.findExpectDoctorsByIds together with the logged-in
 * doctor's id. It reuses the selection screen's row layout and relabels its remove button as
 * "invite". That button is visible only when the "canInvite" extra is true. Each tap sends an
 * AddTargetDoctorRequest and, on success, posts InformRefreshEvent; the local list itself is never
 * changed after loading.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.request.AddTargetDoctorRequest;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

@Route(path = "/consult/invite_expect_doctor")
public class ConsultationInviteExpectDoctorListActivity extends SysFragmentActivity {

    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private RecyclerView recyclerView;
    private BaseRecyclerViewAdapter<Doctor> adapter;

    /**
     * Defaults to false when the extra is absent, which keeps the invite button hidden on every
     * row.
     */
    private boolean canInvite;
    /**
     * Stays -1 when the extra is absent; it is sent both in the load request and in every invite
     * request.
     */
    private int meetclinicId;
    /**
     * Shared with the adapter; loadDoctors appends to it and then notifies the adapter.
     */
    private ArrayList<Doctor> doctors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(AppResources.layout.ngr_consult_activity_invite_expect_doctor_list);
        mHintView.getActionBar().setTitle("期望医生");

        initView();
        loadDoctors();
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        canInvite = intent.getBooleanExtra("canInvite", false);
        meetclinicId = intent.getIntExtra("meetclinicId", -1);
    }

    private void initView() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(AppResources.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setAutoLoadEnabled(false);

        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, 1));
        initAdapter();
    }

    private void initAdapter() {
        ArrayList<Integer> viewIds = new ArrayList<>();
        viewIds.add(AppResources.id.list_item);
        viewIds.add(AppResources.id.tv_remove);
        adapter = new BaseRecyclerViewAdapter<Doctor>(doctors, AppResources.layout.ngr_consult_item_select_expect_doctor) {

            @Override
            public ArrayList<Integer> bindDataToView(VH vh, int position, Doctor doctor) {
                ImageView iv_photo = (ImageView) vh.getView(AppResources.id.iv_photo);
                TextView tv_name = (TextView) vh.getView(AppResources.id.tv_name);
                TextView tv_protitle = (TextView) vh.getView(AppResources.id.tv_protitle);
                TextView tv_attending_disease = (TextView) vh.getView(AppResources.id.tv_attending_disease);
                TextView tv_department_hospital = (TextView) vh.getView(AppResources.id.tv_department_hospital);
                // The row's remove button is reused as the invite button, so its id stays
                // tv_remove and the click handler below matches on that id.
                TextView tv_remove = (TextView) vh.getView(AppResources.id.tv_remove);
                tv_name.setText(doctor.name);
                tv_protitle.setText(doctor.proTitleText);
                tv_attending_disease.setText("擅长:" + doctor.domain);
                tv_department_hospital.setText(doctor.organProfessionText + "  " + doctor.organText);
                DoctorUiHelper.loadDoctorAvatar(doctor, iv_photo);

                tv_remove.setText("邀请");
                if (canInvite) {
                    tv_remove.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the button's space, so rows have the same
                    // layout whether or not inviting is allowed.
                    tv_remove.setVisibility(View.INVISIBLE);
                }

                return viewIds;
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View view, int position, Doctor item) {
                int viewId = view.getId();
                // Only the invite button triggers a request; taps elsewhere on the row are
                // ignored.
                if (viewId != AppResources.id.list_item && viewId == AppResources.id.tv_remove) {
                    inviteDoctor(item);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds the request from the consultation id plus the chosen doctor's id, organ and
     * department. Both callbacks dismiss the loading dialog. On success a toast is shown and
     * InformRefreshEvent is posted so other screens can reload. On failure the server's message is
     * shown as a toast.
     */
    private void inviteDoctor(Doctor doctor) {
        LoadingDialog.show(getActivity());
        AddTargetDoctorRequest addTargetDoctorRequest = new AddTargetDoctorRequest();
        addTargetDoctorRequest.meetclinicId = meetclinicId;
        addTargetDoctorRequest.doctorId = doctor.doctorId;
        addTargetDoctorRequest.organId = doctor.getOrgan();
        addTargetDoctorRequest.dptId = doctor.getDepartment();

        LoadingDialog.show(this);
        RequestHelper.request(addTargetDoctorRequest, new RequestHelper.StringCallback() {
                    @Override
                    public void onSuccess(String s) {
                        LoadingDialog.dismiss();
                        ToastHolder.ToastUtil.show(AppResources.string.ngr_consult_consultation_invite_success);
                        EventBus.getDefault().post(new InformRefreshEvent());
                    }
                },
                new RequestHelper.ObjectFailCallback() {

                    @Override
                    public void onFail(int code, String msg) {
                        LoadingDialog.dismiss();
                        ToastHolder.ToastUtil.show(msg);
                    }
                }

        );
    }

    /**
     * Shows the loading dialog until the single response or error arrives.
     */
    private void loadDoctors() {
        LoadingDialog.show(getActivity());

        // Needs AppSession.doctor to be set. Results arriving after DESTROY are dropped by
        // the lifecycle binding.
        HttpClient.getInstance().create(ConsultationApi.class)
                .findExpectDoctorsByIds(meetclinicId, AppSession.doctor.doctorId.intValue())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<Doctor>>() {
                    @Override
                    public void onNext(ArrayList<Doctor> doctors1) {
                        LoadingDialog.dismiss();
                        // Each response is appended to doctors rather than replacing it, and the
                        // adapter is notified of the whole list.
                        doctors.addAll(doctors1);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On error, the dialog is dismissed and the throwable's message is shown
                        // as a toast; the list stays empty.
                        LoadingDialog.dismiss();
                        ToastHolder.ToastUtil.show(t.getMessage());
                    }
                });
    }
}
