/*
 * Shows the doctor's finished consultations as a paged, pull-to-refresh list, and opens a
 * consultation when a row is tapped. A pull refresh clears the list and resets the offset to 0. A
 * load-more moves the offset forward by 10 and asks ConsultApi for the next page of 10. Each
 * result is appended to the shared consultModels list and handed to updateAdapter. That method
 * builds the adapter, with a search header at position 0, only after a refresh has dropped it; on
 * later pages it just notifies the existing adapter. Because of the header, every row position is
 * one greater than its index in consultModels.
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.TabUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.inquire.data.ConsultList;
import com.syteza.ngaridoctor.inquire.http.ConsultApi;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.hyphenate.easeui.controller.MessageStore;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.welveno.http.HttpClient;
import de.greenrobot.event.EventBus;

import eh.entity.bus.Consult;
import eh.entity.bus.ConsultModel;
import eh.entity.cdr.Detail;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FinishInquireFragment extends SysFragment {
    private BaseRecyclerViewAdapter adapter;
    /**
     * Offset of the next page to request, always a multiple of 10, since it only ever gets reset
     * to 0 or increased by 10.
     */
    private int pageOffset;// 分页起始位置
    private int mStart = 0;
    private int mCount = 0;
    /**
     * Cleared by a failed request so that the next load-more does not advance the offset, and the
     * same page is asked for again.
     */
    private boolean hasMore = true;
    private ArrayList<ConsultModel> consultModels;
    /**
     * Chooses which time the row shows: 1 means request time, any other value means cancel or end
     * time.
     */
    private int listType = 1;
    private PtrClassicFrameLayout ptrFrame;
    private RefreshHandler refreshHandler;
    private RecyclerView recyclerView;

    public FinishInquireFragment() {
        pageOffset = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.ngr_inquire_fragment_inquire, container, false);
        // Registration here is balanced by the unregister in onDestroyView, so a recreated view
        // does not get events twice.
        EventBus.getDefault().register(this);
        initView(currentView);
        return currentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

    }

    private void initView(View currentView) {
        ptrFrame = (PtrClassicFrameLayout) currentView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setPullRefreshEnabled(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setEnabled(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
        // Example: after the first page, pageOffset is 0; a load-more makes it 10 and requests
        // items 10 to 19. After an error, hasMore is false, so the offset stays put and that page
        // is retried.
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    pageOffset = pageOffset + 10;
                }
                loadConsults();
            }
        });
        recyclerView = refreshHandler.getRecyclerView();
    }

    /**
     * Resets the list and the offset together. The adapter is set to null so updateAdapter builds
     * a fresh one, header included, over the cleared list.
     */
    private void refreshList() {
        if (consultModels == null) {
            consultModels = new ArrayList<>();

        } else {
            consultModels.clear();
        }
        adapter = null;

        refreshHandler.setLoadMoreEnabled(true);
        pageOffset = 0;

        loadConsults();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Without a doctorId no request is sent and no loading hint appears. The subscription is tied
     * to the fragment's DESTROY event, so a reply that arrives late after that point is not
     * delivered.
     */
    private void loadConsults() {
        if (AppSession.doctorId == null) {
            return;
        }
        HttpClient.getInstance().create(ConsultApi.class)
                .findFinishedConsultByDoctorIdAndPatNameWithPage(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().doctorId, "", pageOffset, 10).compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new ResponseObserver<ConsultList>() {
            @Override
            public void onNext(ConsultList consultList) {
                handleConsultList(consultList);
            }

            public void handleConsultList(ConsultList consultList) {
                // Any successful page re-allows offset advancing, including after an earlier
                // error.
                hasMore = true;
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                refreshHandler.getHintView().hide();
                // The empty hint only appears when the first page is empty; an empty later page
                // just leaves the rows already shown.
                if (consultList.size() == 0 && pageOffset == 0) {
                    refreshHandler.getHintView().showEmpty(null);

                } else {
                    refreshHandler.getHintView().hide();
                }
                // A short page marks the end of the list. For example, 7 results with a page size
                // of 10 turn load-more off until the next refresh turns it back on.
                if (consultList.size() < 10) {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                consultModels.addAll(consultList);
                updateAdapter();
            }

            @Override
            public void onError(Throwable e) {
                // Any failure first shows a generic hint. When the message mentions the network,
                // that hint is replaced with one whose button calls refreshList.
                refreshHandler.getHintView().showHint(R.drawable.icon_empty, "", null);
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                hasMore = false;

                if(e.getMessage() != null && e.getMessage().contains("网络")){
                    refreshHandler.getHintView().showHint(R.drawable.icon_empty, "网络不健康，请检查网络", "重新刷新", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshList();
                        }
                    });
                }
            }
        });
        // The loading indicator is shown after the request starts; the success and error paths
        // replace or hide it.
        refreshHandler.getHintView().showLoading();
        return;
    }

    /**
     * Only the first call after a refresh creates the adapter and attaches it to recyclerView.
     * Later pages are shown through notifyDataSetChanged on the same list instance.
     */
    private void updateAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new BaseRecyclerViewAdapter<ConsultModel>(consultModels, R.layout.ngr_inquire_item_inquire_new) {
                @Override
                public ArrayList<Integer> bindDataToView(final BaseRecyclerViewAdapter.VH holder, final int position, final ConsultModel data) {
                    return bindItem(holder, position, data);
                }

                public ArrayList<Integer> bindItem(VH holder, final int position, final ConsultModel data) {
                    ImageView imgPatient = (ImageView) holder.getView(R.id.imgPatient);
                    TextView tvName = (TextView) holder.getView(R.id.tvName);
                    TextView tvGender = (TextView) holder.getView(R.id.tvGender);
                    TextView tvStatus = (TextView) holder.getView(R.id.tvStatus);
                    TextView tvAppoint = (TextView) holder.getView(R.id.tvAppoint);
                    TextView tvContent = (TextView) holder.getView(R.id.tvContent);
                    TextView lbltime = (TextView) holder.getView(R.id.lbltime);
                    TextView tvteam = (TextView) holder.getView(R.id.tvTeams);
                    ImageView ivFamous = (ImageView) holder.getView(R.id.ivFamous);
                    TextView tv_service_package = (TextView) holder.getView(R.id.tv_service_package);
                    // The item is looked up as position - 1 because adapter position 0 is the
                    // search header.
                    ConsultModel model = consultModels.get(position - 1);
                    Consult item = model.getConsult();
                    Patient mpi = model.getPatient();
                    PatientAvatarLoader.loadPatientAvatar(FinishInquireFragment.this.getContext(), mpi, imgPatient);
                    tvName.setText(mpi.getPatientName());
                    // A sex code of "1" is shown as male; every other value is shown as female,
                    // followed by the age.
                    String tvGenderText = mpi.getPatientSex().equals("1") ? "男  " : "女  ";
                    tvGenderText += mpi.getAge() + "岁";
                    tvGender.setText(tvGenderText);

                    String text = item.statusText;
                    tvStatus.setText(text);
                    String type = "";
                    // Only request mode 1 shows the appointment start and end; other modes hide
                    // that line.
                    if (item.getRequestMode() == 1) {
                        tvAppoint.setText("预约时间：" + DateUtils.formatDateTime(item.getAppointTime()) + "~" + DateUtils.format(item.getAppointEndTime(), "yyyy-MM-dd HH:mm:ss"));
                        tvAppoint.setVisibility(View.VISIBLE);
                    } else {
                        tvAppoint.setVisibility(View.GONE);
                    }
                    tvContent.setText(item.getLeaveMess());
                    String time = "";
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // Only the default listType 1 shows the request time. Otherwise a consult
                        // with status 3 shows its cancel time, and any other status shows its end
                        // date. A formatting failure leaves the time empty.
                        if (listType == 1) {
                            time = DateUtils.format(item.getRequestTime(), "yyyy-MM-dd HH:mm");

                        } else {
                            if (item.getConsultStatus() == 3) {//已取消
                                time = DateUtils.format(item.getCancelTime(), "yyyy-MM-dd HH:mm");
                            } else {
                                time = DateUtils.format(item.getEndDate(), "yyyy-MM-dd HH:mm");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Modes 1, 2, 4 and 5 each append a service label after the time; any other
                    // mode leaves only the time.
                    switch (item.getRequestMode()) {
                        case 1:
                            type = "   电话咨询";
                            break;
                        case 2:
                            type = "   图文咨询";
                            break;
                        case 4:
                            type = "   在线复诊";
                            break;
                        case 5:
                            type = "   专家解读";
                            break;

                    }

                    lbltime.setText(time + type);
                    tvteam.setVisibility(item.getTeams() ? View.VISIBLE : View.GONE);
                    if (item.getExpert() == 1) {
                        ivFamous.setVisibility(View.VISIBLE);
                    } else {
                        ivFamous.setVisibility(View.GONE);
                    }
                    if (data.isUseServicepack) {
                        tv_service_package.setVisibility(View.VISIBLE);
                    } else {
                        tv_service_package.setVisibility(View.GONE);
                    }
                    View layout_item = holder.getView(R.id.layout_item);
                    // The two default labels are paired by index with the configured names from
                    // Config.busCustomName and passed to TabUtils.replaceText over the row layout.
                    String[] name = {"图文咨询", "电话咨询"};
                    String[] custom = {Config.busCustomName.onlineConsultName, Config.busCustomName.appointConsultName};
                    TabUtils.replaceText(layout_item, name, custom);
                    return null;
                }
            };
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object item) {
                    // Position 0 is the search header, so a tap there opens the search screen
                    // rather than a consultation.
                    if (position == 0) {
                        SearchInuqireActivity.start(getActivity(), 0);
                        return;
                    }
                    int destPosition = position - 1;
                    // If MessageStore has no detail for this consult yet, one is built from the
                    // session start time, the consult id and the patient's name, and stored before
                    // the consultation page opens.
                    if (MessageStore.getInquireDetail(consultModels.get(destPosition).getConsult().getConsultId()) == null) {
                        LogUtils.e("---InquireItemAdapter click: ");
                        Detail mInquireDetail = new Detail();
                        mInquireDetail.timestamp = DateUtils.toMillis(consultModels.get(destPosition).getConsult().getSessionStartTime());
                        mInquireDetail.setId(consultModels.get(destPosition).getConsult().getConsultId());
                        mInquireDetail.groupName = consultModels.get(destPosition).patient.getPatientName() + "的咨询";
                        MessageStore.putInquire(mInquireDetail);
                    }
                    openInquire(destPosition);
                }
            });
            // Adds the search header once per adapter, which keeps the position - 1 mapping used
            // above valid.
            if (adapter.getHeaderCount() == 0) {
                View search = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_inquire_finish_head, recyclerView, false);
                search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchInuqireActivity.start(getActivity(), 0);
                    }
                });
                adapter.addHeader(search);
            }

            recyclerView.setAdapter(adapter);
        }
    }


    /**
     * Opens the consultation page with only the consult id and the two fixed flags false and true;
     * the request mode and model read here are not passed on.
     */
    private void openInquire(int position) {


        consultModels.get(position).getConsult().getConsultId();
        int consultId = consultModels.get(position).getConsult().getConsultId();
        int status = consultModels.get(position).getConsult().getRequestMode();

        ConsultModel consult = consultModels.get(position);

        InquireAcitivity.startConsultPage(getActivity(), consultId, false, true);

    }

    /**
     * Called by EventBus on the main thread for posted Boolean events; it turns refresh and
     * load-more handling on or off.
     */
    public void onEventMainThread(final Boolean auth) {
        refreshHandler.setEnabled(auth);
    }

    @Override
    protected void init(Object savedInstanceState) {

    }
}
