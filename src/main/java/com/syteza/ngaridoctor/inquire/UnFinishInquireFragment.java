/*
 * Shows the logged-in doctor's unfinished consultations in a pull-to-refresh RecyclerView, loading
 * them ten at a time from ConsultApi. A refresh clears the shared list, resets the offset to zero
 * and drops the adapter. Each page response is appended to that list and then either builds a new
 * adapter or notifies the existing one. The fragment listens on EventBus between attach and
 * detach: it reloads on an InquireListNeedRefresh event and toggles pull-to-refresh when a Boolean
 * is posted. Tapping a row makes sure a chat detail record exists for that consultation and then
 * opens the consultation page.
 */
package com.syteza.ngaridoctor.inquire;

import android.app.Activity;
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
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.TabUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.InquireListNeedRefresh;
import com.syteza.ngaridoctor.inquire.data.ConsultList;
import com.syteza.ngaridoctor.inquire.http.ConsultApi;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.hyphenate.easeui.controller.MessageStore;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.bus.Consult;
import eh.entity.bus.ConsultModel;
import eh.entity.cdr.Detail;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class UnFinishInquireFragment extends SysFragment {
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private BaseRecyclerViewAdapter adapter;
    /**
     * refreshList creates or clears this list, each page response appends to it, and the adapter
     * reads it directly.
     */
    private ArrayList<ConsultModel> consultModels;
    private RecyclerView recyclerView;
    private int totalCount = 0;
    /**
     * Offset of the next page to request, which steps by the page size of ten.
     */
    private int pageOffset = 0;
    private int selectedPosition = 0;
    /**
     * Each request sets this to true when it starts, and a failure sets it to false. A load-more
     * after a failed request at offset 10 therefore asks for 10 again rather than 20.
     */
    private boolean canLoadMore = true;
    /**
     * Chooses which timestamp each row shows; 1 means the request time.
     */
    private int listType = 1;

    @Override
    protected void init(Object o) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ngr_inquire_fragment_inquire, container, false);
        initRefreshView(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Pairs with the unregister call in onDetach, so events arrive only while the fragment is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initRefreshView(View mRootView) {
        refreshLayout = (PtrClassicFrameLayout) mRootView
                .findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setRefreshEnable(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setPullEnable(true);

        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // only advance the page when the previous request did not fail
                if (canLoadMore) {
                    pageOffset = pageOffset + 10;
                }
                loadConsults();
            }
        });
        recyclerView = refreshHandler.getRecyclerView();
    }

    private void refreshList() {
        if (consultModels == null) {
            consultModels = new ArrayList<>();
        } else {
            consultModels.clear();
        }
        // With the adapter dropped, updateAdapter builds and attaches a fresh one over the cleared
        // list once the first page arrives.
        adapter = null;
        // Load-more is turned back on because an earlier short page may have turned it off.
        refreshHandler.setLoadMoreEnabled(true);
        pageOffset = 0;
        loadConsults();
    }

    private void loadConsults() {
        canLoadMore = true;
        // Without a doctor id, no request is sent and the loading hint is not shown.
        if (StringUtils.isEmpty(AppSession.doctorId)){
            return;
        }
        // Asks for up to ten consultations starting at pageOffset. The subscription is bound to
        // the fragment lifecycle and ends when the fragment is destroyed.
        HttpClient.getInstance().create(ConsultApi.class).findUnfinishedConsult(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().doctorId, pageOffset, 10)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                handleList((ConsultList) o);
            }

            public void handleList(ConsultList o) {
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                refreshHandler.getHintView().hide();
                // Only an empty first page shows the empty hint; an empty later page just ends
                // paging.
                if (o.size() == 0 && pageOffset == 0) {
                    refreshHandler.getHintView().showEmpty((View.OnClickListener) null);
                } else {
                    refreshHandler.getHintView().hide();
                }
                // A page shorter than the ten requested is taken as the last one. For example, 7
                // rows at offset 20 turn load-more off, so offset 30 is never requested.
                if (o.size() < 10) {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                consultModels.addAll(o);
                updateAdapter();
            }

            @Override
            public void onError(Throwable e) {
                // Every failure shows an empty-state message. Only an error whose message contains
                // the network keyword replaces it with a hint whose button runs a full refresh.
                refreshHandler.getHintView().showEmptyMessage(R.drawable.icon_empty, "", null);
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                canLoadMore = false;
                if (e.getMessage() != null && e.getMessage().contains("网络")) {
                    refreshHandler.getHintView().showHint(R.drawable.icon_empty, "网络不健康，请检查网络", "重新刷新", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshList();
                        }
                    });
                }
            }
        });
        // Shown right after subscribing; the response handler hides it when the page arrives.
        refreshHandler.getHintView().showLoading();
    }

    /**
     * EventBus delivers this on the main thread, so other screens can make the list reset and
     * reload.
     */
    public void onEventMainThread(InquireListNeedRefresh event){
        refreshList();
    }


    private void updateAdapter() {
        // Later pages reuse the existing adapter, because their rows were appended to the same
        // list it reads.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new BaseRecyclerViewAdapter<ConsultModel>(consultModels,
                    R.layout.ngr_inquire_item_inquire_new) {

                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int position, ConsultModel consultModel) {
                    ImageView imgPatient = (ImageView) holder.getView(R.id.imgPatient);
                    TextView tvName = (TextView) holder.getView(R.id.tvName);
                    TextView tvGender = (TextView) holder.getView(R.id.tvGender);
                    TextView tvStatus = (TextView) holder.getView(R.id.tvStatus);
                    TextView tvAppoint = (TextView) holder.getView(R.id.tvAppoint);
                    TextView tvContent = (TextView) holder.getView(R.id.tvContent);
                    TextView lbltime = (TextView) holder.getView(R.id.lbltime);
                    TextView lblTeams = (TextView) holder.getView(R.id.tvTeams);
                    ImageView ivFamous= (ImageView) holder.getView(R.id.ivFamous);
                    TextView tvServicePackage = (TextView) holder.getView(R.id.tv_service_package);
                    ConsultModel model = consultModels.get(position);
                    Consult consult = model.getConsult();
                    Patient patient = model.getPatient();

                    PatientAvatarLoader.loadPatientAvatar(UnFinishInquireFragment.this.getContext(), patient, imgPatient);
                    tvName.setText(patient.getPatientName());
                    // Sex code "1" gives the male label and any other value the female one,
                    // followed by the age.
                    tvGender.setText((patient.getPatientSex().equals("1") ? "男  " : "女  ") + patient.getAge() + "岁");
                    tvStatus.setText(consult.statusText);
                    // Only request mode 1, which the switch below labels as a phone consultation,
                    // shows the appointment window from start time to end time.
                    if (consult.getRequestMode() == 1) {
                        tvAppoint.setText("预约时间：" + DateUtils.formatDateTime(consult.getAppointTime()) + "~" + DateUtils.format(consult.getAppointEndTime(), "yyyy-MM-dd HH:mm:ss"));
                        tvAppoint.setVisibility(View.VISIBLE);
                    } else {
                        tvAppoint.setVisibility(View.GONE);
                    }
                    tvContent.setText(consult.getLeaveMess());
                    String modeStr = "";
                    String timestr = "";

                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // With listType 1 the row shows the request time. Otherwise a consultation
                        // with status 3 shows its cancel time, and any other status shows its end
                        // date.
                        timestr = listType == 1 ? DateUtils.format(consult.getRequestTime(), "yyyy-MM-dd HH:mm") : consult.getConsultStatus() == 3 ?
                                DateUtils.format(consult.getCancelTime(), "yyyy-MM-dd HH:mm") :
                                DateUtils.format(consult.getEndDate(), "yyyy-MM-dd HH:mm");
                    } catch (Exception e) {
                        // A formatting failure is only logged. The time text stays empty while the
                        // mode label is still appended.
                        e.printStackTrace();
                    }

                    // A mode with no case here, such as 3, leaves the label empty, so the row
                    // shows only the time.
                    switch (consult.getRequestMode()) {
                        case 1:
                            modeStr = "  电话咨询";
                            break;
                        case 2:
                            modeStr = "  图文咨询";
                            break;
                        case 4:
                            modeStr = "  在线复诊";
                            break;
                        case 5:
                            modeStr = "  专家解读";
                            break;
                    }
                    lbltime.setText(timestr + modeStr);
                    lblTeams.setVisibility(consult.getTeams() ? View.VISIBLE : View.GONE);
                    // Expert flag 1 shows the badge; any other value hides it.
                    if (consult.getExpert()==1) {
                        ivFamous.setVisibility(View.VISIBLE);
                    } else {
                        ivFamous.setVisibility(View.GONE);
                    }

                    if (consultModel.isUseServicepack) {
                        tvServicePackage.setVisibility(View.VISIBLE);
                    } else {
                        tvServicePackage.setVisibility(View.GONE);
                    }

                    // swaps the default consult type labels for the configured names
                    TabUtils.replaceText(holder.getView(R.id.layout_item), new String[]{"图文咨询", "电话咨询"}, new String[]{Config.busCustomName.onlineConsultName, Config.busCustomName.appointConsultName});

                    return null;
                }
            };
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object item) {
                    // A detail record is built only when none is stored for this consultation id,
                    // so an existing record is left as it is. The new record holds the session
                    // start time in milliseconds, the id, and a group name made from the patient's
                    // name.
                    if (MessageStore.getInquireDetail(consultModels.get(position).getConsult().getConsultId()) == null) {
                        LogUtils.e("---InquireItemAdapter click: ");
                        Detail detail = new Detail();
                        detail.timestamp = DateUtils.toMillis(consultModels.get(position).getConsult()
                                .getSessionStartTime());
                        detail.setId(consultModels.get(position).getConsult().getConsultId());
                        detail.groupName = consultModels.get(position).patient.getPatientName() + "的咨询";
                        MessageStore.putInquire(detail);
                    }
                    openDetail(position);
                }
            });
            // The adapter is attached once per instance, which means once after each refresh.
            recyclerView.setAdapter(adapter);
        }
    }

    private void openDetail(final int position) {

        consultModels.get(position).getConsult().getConsultId();
        int consultId = consultModels.get(position).getConsult().getConsultId();
        int requestMode = consultModels.get(position).getConsult().getRequestMode();
        ConsultModel model = consultModels.get(position);
        // Opens the page with only the consultation id from the row, while both boolean flags are
        // fixed values.
        InquireAcitivity.startConsultPage(getActivity(), consultId, false, true);
    }

    /**
     * Receives every Boolean posted on the default bus while the fragment is attached, and uses it
     * to turn pull-to-refresh on or off.
     */
    public void onEventMainThread(Boolean enable) {
        refreshHandler.setPullEnable(enable);
    }
}
