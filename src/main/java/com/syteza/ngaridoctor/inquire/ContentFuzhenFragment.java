/*
 * Shows one tab of a doctor's consultation list as a pull-to-refresh RecyclerView that pages
 * through server results ten at a time. The tab is chosen by the "position" argument. A refresh or
 * a bus event calls reloadData, which clears the shared consultModels list and resets pageIndex
 * before loadData sends the paged request; load-more only advances pageIndex and calls loadData
 * again. Each successful response is appended to consultModels, and refreshAdapter either notifies
 * the existing adapter or builds a new one. On the tab at position 3 the adapter carries a search
 * header, so row binding and clicks shift adapter positions down by one to index consultModels.
 */
package com.syteza.ngaridoctor.inquire;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.net.NetworkClient;
import com.android.sys.utils.DateUtil;
import com.android.sys.utils.StringUtil;
import com.android.sys.utils.ViewTextUtil;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.InquireListNeedRefresh;
import com.syteza.ngaridoctor.inquire.data.ConsultList;
import com.syteza.ngaridoctor.inquire.http.request.ConsultService_findRecipeConsultByDoctorIdWithPageRequest;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.hyphenate.easeui.controller.MessageStore;
import com.lidroid.xutils.util.LogUtils;
import de.greenrobot.event.EventBus;

import eh.entity.bus.Consult;
import eh.entity.bus.ConsultModel;
import eh.entity.cdr.Detail;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ContentFuzhenFragment extends SysFragment {
    private RefreshHandler refreshHandler;
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseRecyclerViewAdapter adapter;
    /**
     * Tab index read from the arguments in onCreate. It selects the server status code in
     * loadData, which timestamp a row shows, and whether the search header exists.
     */
    private int position = 0;
    private View headerView;
    /**
     * Rows shown by the adapter, which is built over this same list. It is created on the first
     * reloadData and cleared rather than replaced on later reloads.
     */
    private ArrayList<ConsultModel> consultModels;

    /**
     * Offset of the next page, sent as request.index. It steps by 10 to match request.limit, so
     * the third page asks for index 20.
     */
    private int pageIndex = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered for the fragment's attached lifetime so the two onEventMainThread handlers
        // receive bus events; onDetach unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            // Missing arguments leave position at 0, which loadData sends as status 0.
            position = arg.getInt("position", 0);
        }
    }

    @Override
    protected void init(Object userInfo) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_inquire_fragment_content, container, false);
        initView(view);
        return view;
    }

    /**
     * True while the last request has not failed; loadData sets it back to true on every call.
     */
    private boolean hasMore = true;

    private void initView(View view) {
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setEnabled(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // pageIndex is advanced before the request. If the previous request failed,
                // hasMore is false and the same offset is requested again instead of skipping a
                // page.
                if (hasMore) {
                    pageIndex += 10;
                }
                loadData();
            }
        });

        // Uses the RecyclerView that RefreshHandler exposes for the pull-to-refresh frame rather
        // than looking one up in the layout.
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    private void reloadData() {
        if (consultModels == null) {
            consultModels = new ArrayList<>();
        } else {
            // Clearing the list and notifying the old adapter empties the screen at once, before
            // the new first page arrives.
            consultModels.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // Dropping the adapter makes refreshAdapter build a fresh one, which re-runs the header
        // add or remove for the current tab.
        adapter = null;
        // Re-enables load-more, which a previous short page may have turned off.
        refreshHandler.setLoadMoreEnabled(true);
        pageIndex = 0;
        loadData();
    }

    /**
     * 分页加载咨询列表
     */
    private void loadData() {
        hasMore = true;
        // Without a doctor id nothing is sent and no loading hint is shown.
        if (StringUtil.isEmpty(AppSession.doctorId)) return;
        ConsultService_findRecipeConsultByDoctorIdWithPageRequest request = new ConsultService_findRecipeConsultByDoctorIdWithPageRequest();
        // The session holds the doctor id as a string, and it must be numeric here because
        // parseInt throws otherwise.
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.status = position;
        request.patName = "";
        request.index = pageIndex;
        request.limit = 10;
        // Tab positions map to server status codes: 0 stays 0, 1 sends 3, 2 sends 4 and 3 sends 2;
        // any other value is sent unchanged.
        if (position == 1) {
            request.status = 3;
        } else if (position == 2) {
            request.status = 4;
        } else if (position == 3) {
            request.status = 2;
        }
        NetworkClient.send(request, new NetworkClient.OnSuccessListener() {
            @Override
            public void onSuccess(Serializable serializable) {
                ConsultList obj = (ConsultList) serializable;
                // Both the refresh and the load-more indicators are stopped, since either gesture
                // may have triggered this request.
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                refreshHandler.getHintView().hide();
                // The empty hint appears only when the first page is empty; an empty later page
                // keeps the rows already shown.
                if (obj.size() == 0 && pageIndex == 0) {
                    refreshHandler.getHintView().showHint(R.drawable.icon_empty, "没有找到相关记录!", "", null);
                } else {
                    refreshHandler.getHintView().hide();
                }
                // A page shorter than the limit is taken as the last one. For example, 7 results
                // stop load-more, while exactly 10 leave it on and a following empty page ends it.
                if (obj.size() < 10) {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                // Results are appended, so a reload must have cleared the list first.
                consultModels.addAll(obj);
                refreshAdapter();
            }
        }, new NetworkClient.OnFailListener() {
            @Override
            public void onFail(int i, String s) {
                // Any failure shows the empty state. When the message contains the word for
                // network, a hint replaces it whose button runs a full reload.
                refreshHandler.getHintView().showEmpty(R.drawable.icon_empty, "", null);
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                hasMore = false;
                if (s.contains("网络")) {
                    refreshHandler.getHintView().showHint(R.drawable.icon_empty, "网络不健康，请检查网络", "重新刷新", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reloadData();
                        }
                    });
                }
            }
        });
        // The loading hint is shown once the request is handed to NetworkClient; the success
        // handler hides it again.
        refreshHandler.getHintView().showLoading();
    }

    /**
     * Only bus type 1 reloads; other types posted with this event are ignored here.
     */
    public void onEventMainThread(InquireListNeedRefresh event) {
        if (event.getBusType() == 1) {
            reloadData();
        }
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // Built once per reload over consultModels, so later pages only need
            // notifyDataSetChanged.
            adapter = new BaseRecyclerViewAdapter<ConsultModel>(consultModels, R.layout.ngr_inquire_item_inquire_new) {
                @Override
                public ArrayList bindDataToView(VH holder, int position, ConsultModel data) {
                    return bindConsultModel(holder, position, data);
                }

                public ArrayList<Integer> bindConsultModel(VH holder, int pos, ConsultModel data) {
                    int position = pos;
                    // 第 3 页有头部视图，列表下标需减一
                    if (ContentFuzhenFragment.this.position == 3) {
                        position -= 1;
                    }
                    ImageView imgPatient = holder.getView(R.id.imgPatient);
                    TextView tvName = holder.getView(R.id.tvName);
                    TextView tvGender = holder.getView(R.id.tvGender);
                    TextView tvStatus = holder.getView(R.id.tvStatus);
                    TextView tvAppoint = holder.getView(R.id.tvAppoint);
                    TextView tvContent = holder.getView(R.id.tvContent);
                    TextView lbltime = holder.getView(R.id.lbltime);
                    TextView tvTeams = holder.getView(R.id.tvTeams);
                    ImageView ivFamous = holder.getView(R.id.ivFamous);
                    TextView tv_servicepack = holder.getView(R.id.tv_service_package);
                    // The row is read from consultModels with the shifted index rather than from
                    // the data argument.
                    ConsultModel item = consultModels.get(position);
                    Consult consult = item.getConsult();
                    Patient patient = item.getPatient();

                    PatientAvatarLoader.loadPatientAvatar(getContext(), patient, imgPatient);
                    tvName.setText(patient.getPatientName());
                    // Gender code "1" is shown as male and any other value as female, followed by
                    // the age from the birthday. If this throws, the view keeps whatever text it
                    // had before.
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        tvGender.setText((patient.getPatientSex().equals("1") ? "男  " : "女  ") + DateUtil.getAgeText(patient.getBirthday(), "岁"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String tab = consult.statusText;
                    // The server's in-progress status label is shown as a processing label; other
                    // statuses pass through unchanged.
                    tvStatus.setText(tab.equals("咨询中") ? "处理中" : tab);
                    // Request mode 1 rows also show the appointment window from start to end time;
                    // other modes hide that line.
                    if (consult.getRequestMode().intValue() == 1) {
                        tvAppoint.setText("预约时间：" + DateUtil.formatDateTime(consult.getAppointTime()) + "~" + DateUtil.formatDate(consult.getAppointEndTime(), "yyyy-MM-dd HH:mm:ss"));
                        tvAppoint.setVisibility(View.VISIBLE);
                    } else {
                        tvAppoint.setVisibility(View.GONE);
                    }
                    tvContent.setText(consult.getLeaveMess());
                    String time = "";
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // Tabs 1 and 2 show the request time. Other tabs prefer the cancel time,
                        // then the end date, then the request time, so a consult with no cancel
                        // time but an end date shows the end date.
                        if (ContentFuzhenFragment.this.position == 1 || ContentFuzhenFragment.this.position == 2) {
                            time = DateUtil.formatDateString(consult.getRequestTime(), "yyyy-MM-dd HH:mm");
                        } else {
                            if (!TextUtils.isEmpty(consult.getCancelTime())) {
                                time = DateUtil.formatDateString(consult.getCancelTime(), "yyyy-MM-dd HH:mm");
                            } else {
                                if (!TextUtils.isEmpty(consult.getEndDate())) {
                                    time = DateUtil.formatDateString(consult.getEndDate(), "yyyy-MM-dd HH:mm");
                                } else {
                                    time = DateUtil.formatDateString(consult.getRequestTime(), "yyyy-MM-dd HH:mm");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String requestTye = "";
                    // Modes 1, 2, 4 and 5 append a type label after the time; any other mode
                    // appends nothing.
                    switch (consult.getRequestMode()) {
                        case 1:
                            requestTye = "  电话咨询";
                            break;
                        case 2:
                            requestTye = "  图文咨询";
                            break;
                        case 4:
                            requestTye = "  在线复诊";
                            break;
                        case 5:
                            requestTye = "  专家解读";
                            break;
                    }
                    lbltime.setText(time + requestTye);
                    tvTeams.setVisibility(consult.getTeams() ? View.VISIBLE : View.GONE);
                    //专家图标
                    if (consult.getExpert() == 1) {
                        ivFamous.setVisibility(View.VISIBLE);
                    } else {
                        ivFamous.setVisibility(View.GONE);
                    }
                    //服务包标识
                    if (data.isUseServicepack) {
                        tv_servicepack.setVisibility(View.VISIBLE);
                    } else {
                        tv_servicepack.setVisibility(View.GONE);
                    }

                    // Replaces the default service names anywhere in the item layout with the
                    // names configured in Config.busCustomName.
                    ViewTextUtil.replaceTexts(holder.getView(R.id.layout_item), new String[]{"图文咨询", "电话咨询"}, new String[]{Config.busCustomName.onlineConsultName, Config.busCustomName.appointConsultName});
                    return null;
                }
            };
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<ConsultModel>() {
                @Override
                public void onItemClick(View view, int position, ConsultModel data) {
                    // On tab 3, adapter position 0 is the search header, which opens the search
                    // screen instead of a consult.
                    if (ContentFuzhenFragment.this.position == 3) {
                        if (position == 0) {
                            SearchInuqireActivity.start(getActivity(), 1);
                            return;
                        } else {
                            position -= 1;
                        }
                    }
                    // Stops before indexing when there are no rows behind the clicked position.
                    if (consultModels == null || consultModels.isEmpty()) {
                        return;
                    }
                    //取缓存消息
                    Detail detail = MessageStore.getInquireDetail(consultModels.get(position).getConsult().getConsultId());
                    // When no cached detail exists for the consult, a minimal one is built from
                    // the session start time, consult id and patient name. It is stored before the
                    // consult page opens.
                    if (detail == null) {
                        LogUtils.e("---InquireItemAdapter click: ");
                        detail = new Detail();
                        detail.timestamp = DateUtil.toTimestamp(consultModels.get(position).getConsult().getSessionStartTime());
                        detail.setId(consultModels.get(position).getConsult().getConsultId());
                        detail.groupName = consultModels.get(position).patient.getPatientName() + "的咨询";
                        //保存到缓存中
                        MessageStore.putInquire(detail);
                    }
                    int consultId = consultModels.get(position).getConsult().getConsultId();
                    InquireAcitivity.startConsultPage(getActivity(), consultId, false, true);
                }
            });

            // Here position is the fragment's tab field. The header is added only on tab 3,
            // matching the minus-one shifts in binding and in click handling.
            if (position == 3) {
                if (adapter.getHeaderCount() == 0) {
                    headerView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_inquire_finish_head, recyclerView, false);
                    headerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SearchInuqireActivity.start(getActivity(), 1);
                        }
                    });
                    adapter.addHeader(headerView);
                }
            } else {
                // On other tabs any existing header is removed so that row positions map directly
                // to list indexes.
                if (adapter.getHeaderCount() != 0) {
                    adapter.removeHeader(headerView);
                }
            }
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Any Boolean posted on the bus turns the refresh handler on or off.
     */
    public void onEventMainThread(Boolean event) {
        refreshHandler.setEnabled(event.booleanValue());
    }

}
