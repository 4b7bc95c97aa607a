/*
 * Lists recommended doctors a page at a time with pull-to-refresh and load-more. Row actions lead
 * to appointment, transfer and consultation screens through ARouter. offset and doctorList are
 * shared between the refresh callbacks and the response handler: a refresh resets offset to 0 so
 * the next response replaces the list. A load-more response is appended instead, and every
 * successful response advances offset by pageSize. An event-bus subscription, which ends on
 * destroy, forwards a chosen appointment source to the submit screen.
 */
package com.syteza.ngaridoctor.cqbdisease;

import com.alibaba.android.arouter.launcher.ARouter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.popup.ActionPopupWindow;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.appointment.AppointmentActivity;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.http.ApiService;
import com.syteza.ngaridoctor.http.response.CqbDiseaseDocList;
import com.syteza.ngaridoctor.events.listener.AppointSourceListener;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.RetrofitClient;

import eh.entity.base.Doctor;
import eh.entity.bus.ConsultSet;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

public class CqbDoctorListActivity extends SysFragmentActivity {
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private RecyclerView recyclerView;

    private BaseRecyclerViewAdapter<CqbDiseaseDocList> adapter;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place so the adapter keeps
     * the same reference.
     */
    private ArrayList<CqbDiseaseDocList> doctorList;

    /**
     * Sent to the server as the page size and also used to detect the last page.
     */
    private final int pageSize = 15;
    /**
     * Index of the next item to request, advancing 0, 15, 30 and so on; 0 means the next response
     * starts a fresh list.
     */
    private int offset = 0;

    public static void start(Context cxt) {
        cxt.startActivity(new Intent(cxt, CqbDoctorListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_cqbdoclist);
        bindViews();
        setupAdapter();
        setupRefresh();
        // Bound to DESTROY so the listener is dropped with the activity; the selected source goes
        // to the submit screen, with AppointmentActivity's class name under clearTopAcitivity.
        AppEventBus.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {

            @Override
            public void onAppointSourceSelected(AppointSourceEvent event) {
                ARouter.getInstance().build("/appoint/appointsubmit").withString("clearTopAcitivity", AppointmentActivity.class.getName()).withSerializable("KEY_DATA_SERIALIZABLE", event).navigation(getActivity());
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    private void setupRefresh() {
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setPullRefreshEnable(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting offset makes the response handler clear the list, and load-more is
                // re-enabled in case an earlier short page turned it off.
                offset = 0;
                refreshHandler.setLoadMoreEnabled(true);
                loadData();
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        // Starts the refresh, so the first page is requested as soon as the screen opens.
        refreshHandler.getRefreshView().autoRefresh();
    }

    private void loadData() {

        // Requests doctors for the current doctor's organ at the current offset and pageSize,
        // passing 1 as the first argument; the call is bound to DESTROY.
        RetrofitClient.getInstance().create(ApiService.class)
                .findRecommendDoctors(1, AppSession.doctor.getOrgan().intValue(), offset, pageSize)
                .compose(RxTransformers.bindLifecycle(getActivity().bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object t) {
                        handleList((ArrayList<CqbDiseaseDocList>) t);
                    }

                    public void handleList(ArrayList<CqbDiseaseDocList> list) {
                        // offset is still 0 only after a refresh, so this replaces the list rather
                        // than appending to it.
                        if (offset == 0) {
                            doctorList.clear();
                        }
                        // A page shorter than pageSize is taken as the last one: a first page of
                        // 15 and a second of 7 turns load-more off after the second response.
                        if (list.size() < pageSize) {
                            refreshHandler.setLoadMoreEnabled(false);
                        }

                        doctorList.addAll(list);
                        adapter.notifyDataSetChanged();
                        // offset advances by a full pageSize even when fewer items came back;
                        // load-more is already off in that case.
                        offset = offset + pageSize;
                        finishRefresh();
                    }


                    @Override
                    public void onError(Throwable throwable) {
                        // offset is unchanged on failure, so the next load asks for the same page;
                        // the indicators are still stopped.
                        ToastUtil.show(throwable.getMessage());
                        finishRefresh();
                    }
                });
    }

    /**
     * Stops both the pull indicator and the load-more indicator, whichever one started the
     * request.
     */
    private void finishRefresh() {
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
    }

    private void bindViews() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // RefreshHandler wraps the pull layout and supplies the RecyclerView, so recyclerView is
        // usable only after this call.
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        recyclerView = refreshHandler.getRecyclerView();
    }

    private void setupAdapter() {
        doctorList = new ArrayList<CqbDiseaseDocList>();
        // Child ids returned from every bind; handleItemClick compares the clicked view's id
        // against these same ids.
        final ArrayList<Integer> ids = new ArrayList<>();
        ids.add(R.id.rl_appoint);
        ids.add(R.id.rl_transfer);
        ids.add(R.id.rl_consult);
        adapter = new BaseRecyclerViewAdapter<CqbDiseaseDocList>(doctorList, R.layout.ngr_appoint_item_cqb_doc_list) {

            @Override
            public ArrayList bindDataToView(VH holder, int position, CqbDiseaseDocList item) {
                return bindItem(holder, position, item);
            }

            public ArrayList<Integer> bindItem(VH holder, int position, CqbDiseaseDocList item) {
                // Each row reads its doctor from doctorDTO and its availability flags from
                // consultSetDTO.
                Doctor doc = item.doctorDTO;
                TextView tvAttendingDisease = (TextView) holder.getView(R.id.tv_attending_disease);
                TextView tvDepartmentHospital = (TextView) holder.getView(R.id.tv_department_hospital);
                TextView viewBager = (TextView) holder.getView(R.id.view_bager);
                TextView tvName = (TextView) holder.getView(R.id.tv_name);
                ImageView ivPhoto = (ImageView) holder.getView(R.id.iv_photo_doc);



                // A missing title becomes an empty string, so the title part is never printed as
                // null.
                String tit = StringUtils.isEmpty(doc.proTitleText) ? "" : doc.proTitleText;

                tvName.setText(doc.name + "  " + tit);
                viewBager.setVisibility(View.GONE);
                tvAttendingDisease.setText("擅长:" + doc.domain);
                tvDepartmentHospital.setText(doc.departmentText + "  " + doc.organText);
                DoctorUiHelper.loadDoctorAvatar(doc, ivPhoto);
                /***
                 * 医生列表可约操作
                 * rl_transfer
                 * rl_appoint
                 * view_bager
                 * rl_consult
                 *
                 */
                viewBager.setVisibility(View.GONE);
                RelativeLayout rl_appoint = (RelativeLayout) holder.getView(R.id.rl_appoint);
                RelativeLayout rl_transfer= (RelativeLayout) holder.getView(R.id.rl_transfer);
                RelativeLayout rl_consult= (RelativeLayout) holder.getView(R.id.rl_consult);

                ConsultSet consultSet = item.consultSetDTO;
                // Appointment is always shown, while transfer and consult are shown only for
                // non-zero statuses. Both branches set visibility because recycled rows keep old
                // values; for example, transfer 1 with meet-clinic 0 shows appoint and transfer.
                rl_appoint.setVisibility(View.VISIBLE);
                if(consultSet.getTransferStatus()==0){
                    rl_transfer.setVisibility(View.GONE);
                }else{
                    rl_transfer.setVisibility(View.VISIBLE);
                }
                if(consultSet.getMeetClinicStatus()==0){
                    rl_consult.setVisibility(View.GONE);
                }else{
                    rl_consult.setVisibility(View.VISIBLE);
                }
                return ids;
            }
        };

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object item) {
                handleItemClick(itemView, position, (CqbDiseaseDocList) item);
            }

            public void handleItemClick(View itemView, int position, final CqbDiseaseDocList item) {
                int id = itemView.getId();
                if(id== R.id.rl_appoint){
                    // Opens appointment source selection for this doctor, with 4 under
                    // KEY_DATA_INTEGER.
                    ARouter.getInstance().build("/select/appointsource").withSerializable("KEY_DATA_SERIALIZABLE", item.doctorDTO).withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(getActivity());
                }else if(id== R.id.rl_transfer){
                    // The popup's first action picks a transfer date and passes this class name as
                    // clearTopClassName; the second opens a transfer application with transferType
                    // 2.
                    final ActionPopupWindow popup = new ActionPopupWindow(getActivity(), 2);

                    popup.setFirstListener(new com.android.sys.component.listener.InternalClickListener() {
                        @Override
                        public void onClickInternal(View v) {
                            popup.dismiss();
                            ARouter.getInstance().build("/transfer/choosetransferdate").withSerializable("doctor", item.doctorDTO).withString("clearTopClassName", CqbDoctorListActivity.class.getName()).navigation(getActivity());
                        }
                    });
                    popup.setSecondListener(new com.android.sys.component.listener.InternalClickListener() {
                        @Override
                        public void onClickInternal(View v) {
                            popup.dismiss();
                            ARouter.getInstance().build("/transfer/transferapplication").withInt("transferType", 2).withSerializable("doctor", item.doctorDTO).navigation(getActivity());
                        }
                    });

                    popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    // Anchored to the bottom centre of the activity's fl_parent view.
                    popup.showAtLocation((View) getActivity().findViewById(R.id.fl_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }else if(id== R.id.rl_consult){
                    // Both consult actions open the same request screen, with requestType 1 for
                    // the first and 2 for the second.
                    final ActionPopupWindow popup = new ActionPopupWindow(getActivity(), 1);
                    popup.setFirstListener(new com.android.sys.component.listener.InternalClickListener() {
                        @Override
                        public void onClickInternal(View v) {
                            popup.dismiss();
                            ARouter.getInstance().build("/consult/request").withInt("requestType", Integer.valueOf(1)).withSerializable("doctor", item.doctorDTO).navigation(getActivity());
                        }
                    });
                    popup.setSecondListener(new com.android.sys.component.listener.InternalClickListener() {
                        @Override
                        public void onClickInternal(View v) {
                            popup.dismiss();
                            ARouter.getInstance().build("/consult/request").withInt("requestType", Integer.valueOf(2)).withSerializable("doctor", item.doctorDTO).navigation(getActivity());
                        }
                    });
                    popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    popup.showAtLocation((View) getActivity().findViewById(R.id.fl_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });

        // A vertical list; the adapter shares the doctorList instance that handleList mutates.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }
}
