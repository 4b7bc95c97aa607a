/*
 * Shows one tab of a doctor's consultation list in a pull-to-refresh RecyclerView, ten rows per
 * page. The tab index comes from the "position" argument and decides three things: the request
 * type sent to ConsultApi, which time each row shows, and, on tab 3, a header row that opens the
 * search page. reload empties consultModels, drops the adapter, resets startIndex and calls
 * loadConsults. Load-more moves the offset forward and calls loadConsults again. Each response is
 * appended to consultModels, and setupAdapter then either builds the adapter or notifies it.
 * EventBus registration in onCreateView is paired with unregistration in onDestroyView, and an
 * InquireListNeedRefresh event with bus type 0 triggers reload.
 */
package com.syteza.ngaridoctor.inquire;

import android.app.Activity;
import android.os.Bundle;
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
import com.welveno.http.HttpClient;
import de.greenrobot.event.EventBus;

import eh.entity.bus.Consult;
import eh.entity.bus.ConsultModel;
import eh.entity.cdr.Detail;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ContentInquireFragment extends SysFragment {
    private ArrayList<ConsultModel> consultModels;
    private BaseRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    private PtrClassicFrameLayout ptrFrame;
    /**
     * Tab index read from the arguments, 0 when absent; it picks the request type, the time column
     * and whether the search header exists.
     */
    private int position = 0;

    private int pageIndex = 0;
    /**
     * Offset sent with each request: 0 after reload, then raised by 10 on each load-more while
     * hasMore is true.
     */
    private int startIndex = 0;
    private RefreshHandler refreshHandler;
    private int lastCount = 0;
    /**
     * Set to true at the start of every loadConsults and cleared by onError; while it is false,
     * load-more requests the same offset again.
     */
    private boolean hasMore = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void init(Object bundle) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            position = bundle.getInt("position", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ngr_inquire_fragment_content, container, false);
        // Unregistered in onDestroyView, so a view that is recreated registers again without a
        // second subscription.
        EventBus.getDefault().register(this);
        initRefreshView(root);
        // reload calls refreshHandler, so initRefreshView must run before it.
        reload();
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void initRefreshView(View rootView) {
        ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.RecylerView);
        // The first page is loaded by the reload call in onCreateView, not by the refresh header.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnable(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reload();
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: the first page uses offset 0, and two load-mores use 10 and then 20;
                // after a failed request the offset stays put and that page is retried.
                if (hasMore) {
                    startIndex = startIndex + 10;
                }
                loadConsults();
            }
        });

        recyclerView = refreshHandler.getRecyclerView();


    }

    private void loadConsults() {
        hasMore = true;
        // The request is skipped when this static id is empty, and then neither the loading hint
        // nor the completion calls happen; the id actually sent is read from the login info.
        if (StringUtils.isEmpty(AppSession.doctorId)) return;
        ResponseObserver<ConsultList> observer = new ResponseObserver<ConsultList>() {

            @Override
            public void onNext(ConsultList list) {
                handleConsults(list);
            }


            public void handleConsults(ConsultList list) {

                // Both completions are called because one callback serves both pull-to-refresh and
                // load-more.
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                refreshHandler.getHintView().hide();

                // The empty-state hint appears only when the first page is empty; an empty later
                // page keeps the rows already shown.
                if (list.size() == 0 && startIndex == 0) {
                    refreshHandler.getHintView().showHint(R.drawable.icon_empty, "没有找到相关记录!", "", null);
                } else {
                    refreshHandler.getHintView().hide();
                }

                // A page with fewer than 10 rows is treated as the last one, e.g. 7 rows turns
                // load-more off until reload turns it back on.
                if (list.size() < 10) {
                    refreshHandler.setLoadMoreEnabled(false);
                }

                // On the first page after reload the adapter is null, so setupAdapter builds a new
                // one over consultModels; later pages only notify it.
                consultModels.addAll(list);
                setupAdapter();


            }

            @Override
            public void onError(Throwable e) {
                // A generic hint is shown first; if the message contains the network keyword, it
                // is replaced by a hint whose button calls reload.
                refreshHandler.getHintView().showHint(R.drawable.icon_empty, "", null);
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                hasMore=false;
                if (e.getMessage() != null && e.getMessage().contains("网络")) {
                    refreshHandler.getHintView().showHint(R.drawable.icon_empty, "网络不健康，请检查网络", "重新刷新", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reload();
                        }
                    });

                }

            }

        };

        // Maps the tab to the request type: tab 1 sends 3, tab 2 sends 4, tab 3 sends 2, and tab 0
        // or any other value sends 0.
        int requestType = 0;
        if (position == 1) {
            requestType = 3;
        } else if (position == 2) {
            requestType = 4;
        } else if (position == 3) {
            requestType = 2;
        }

        // Page size 10 matches the load-more step; the subscription is bound to the fragment
        // lifecycle until DESTROY, so results stop arriving after that.
        HttpClient.getInstance().create(ConsultApi.class).findConsultByDocIdWithPage(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().doctorId, requestType, startIndex, 10).compose(RxTransformers.<ConsultList>bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(observer);
        // The loading hint stays until handleConsults hides it or onError replaces it.
        refreshHandler.getHintView().showLoading();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread by EventBus's onEventMainThread convention; only bus type 0
     * reloads, and other types are ignored.
     */
    public void onEventMainThread(InquireListNeedRefresh refresh) {
        if (refresh.getBusType() == 0) {
            reload();
        }
    }

    /**
     * Kept so the same view can be passed to removeHeader.
     */
    private View headerView;

    /**
     * Builds the adapter on the first call after reload; later calls only notify, because the
     * adapter already reads consultModels.
     */
    private void setupAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new BaseRecyclerViewAdapter<ConsultModel>(consultModels, R.layout.ngr_inquire_item_inquire_new) {

                @Override
                public ArrayList bindDataToView(final VH holder, final int position, final ConsultModel model) {
                    return bindItem(holder, position, model);
                }

                public ArrayList<Integer> bindItem(VH helper, final int position, final ConsultModel model) {
                    // 历史列表带头部，数据下标需减一
                    final int inquirePosition = ContentInquireFragment.this.position == 3 ? position - 1 : position;

                    ImageView imgPatient = (ImageView) helper.getView(R.id.imgPatient);
                    TextView tvName = (TextView) helper.getView(R.id.tvName);
                    TextView tvGender = (TextView) helper.getView(R.id.tvGender);
                    TextView tvStatus = (TextView) helper.getView(R.id.tvStatus);
                    TextView tvAppoint = (TextView) helper.getView(R.id.tvAppoint);
                    TextView tvContent = (TextView) helper.getView(R.id.tvContent);
                    TextView tvTime = (TextView) helper.getView(R.id.lbltime);
                    TextView tvTeams = (TextView) helper.getView(R.id.tvTeams);
                    ImageView ivFamous = (ImageView) helper.getView(R.id.ivFamous);
                    TextView tvServicePack = (TextView) helper.getView(R.id.tv_service_package);

                    // The row is read from consultModels through the shifted index rather than
                    // from the model argument.
                    final ConsultModel rowModel = consultModels.get(inquirePosition);
                    Consult consult = rowModel.getConsult();
                    Patient patient = rowModel.getPatient();

                    /** 设置病人头像 */
                    PatientAvatarLoader.loadPatientAvatar(ContentInquireFragment.this.getContext(), patient, imgPatient);

                    tvName.setText(patient.getPatientName());

                    // Any sex other than "1" gets the second label. A null sex or birthday throws
                    // inside this block; the exception is only printed and tvGender is cleared.
                    try {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        String genderStr = "";
                        if (patient.getPatientSex().equals("1")) {
                            genderStr = "男  ";
                        } else {
                            genderStr = "女  ";
                        }
                        tvGender.setText(genderStr + DateUtils.getAge(patient.getBirthday(), "岁"));
                    } catch (Exception e) {
                        tvGender.setText("");
                        e.printStackTrace();
                    }

                    tvStatus.setText(consult.statusText);

                    // Request mode 1 shows the appointment range: the start goes through
                    // formatDateTime and the end through the full date-time pattern.
                    if (consult.getRequestMode() == 1) {
                        tvAppoint.setText("预约时间：" + DateUtils.formatDateTime(consult.getAppointTime()) + "~" + DateUtils.format(consult.getAppointEndTime(), "yyyy-MM-dd HH:mm:ss"));
                        tvAppoint.setVisibility(View.VISIBLE);
                    } else {
                        tvAppoint.setVisibility(View.GONE);
                    }

                    tvContent.setText(consult.getLeaveMess());

                    String timeStr = "";
                    try {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                        // Tabs 1 and 2 show the request time; other tabs prefer the cancel time,
                        // then the end date, then the request time, and a formatting error leaves
                        // the text empty.
                        if (ContentInquireFragment.this.position == 1 || ContentInquireFragment.this.position == 2) {
                            timeStr = DateUtils.format(consult.getRequestTime(), "yyyy-MM-dd HH:mm");
                        } else {
                            if (!TextUtils.isEmpty(consult.getCancelTime())) {
                                timeStr = DateUtils.format(consult.getCancelTime(), "yyyy-MM-dd HH:mm");
                            } else if (!TextUtils.isEmpty(consult.getEndDate())) {
                                timeStr = DateUtils.format(consult.getEndDate(), "yyyy-MM-dd HH:mm");
                            } else {
                                timeStr = DateUtils.format(consult.getRequestTime(), "yyyy-MM-dd HH:mm");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String type = "";
                    // Modes not listed, such as 3, add no type label.
                    switch (consult.getRequestMode()) {
                        case 1:
                            type = "  电话咨询";
                            break;
                        case 2:
                            type = "  图文咨询";
                            break;
                        case 4:
                            type = "  在线复诊";
                            break;
                        case 5:
                            type = "  专家解读";
                            break;
                    }

                    tvTime.setText(timeStr + type);
                    tvTeams.setVisibility(consult.getTeams() ? View.VISIBLE : View.GONE);
                    // Only an expert value of 1 shows the badge.
                    if (consult.getExpert() == 1) {
                        ivFamous.setVisibility(View.VISIBLE);
                    } else {
                        ivFamous.setVisibility(View.GONE);
                    }

                    if (model.isUseServicepack) {
                        tvServicePack.setVisibility(View.VISIBLE);
                    } else {
                        tvServicePack.setVisibility(View.GONE);
                    }

                    final View layoutItem = helper.getView(R.id.layout_item);
                    // Swaps the two default service labels in the item for the configured names,
                    // matching them by index.
                    TabUtils.replaceText(layoutItem, new String[]{"图文咨询",
                            "电话咨询"}, new String[]{
                            Config.busCustomName.onlineConsultName,
                            Config.busCustomName.appointConsultName,});
                    return null;
                }

            };
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position, Object data) {

                    //点击历史的头部都唤起搜索页面。
                    if (ContentInquireFragment.this.position == 3) {
                        if (position == 0) {
                            SearchInuqireActivity.start(getActivity(), 0);
                            return;
                        }
                        position--;
                    }
                    if (consultModels == null || consultModels.isEmpty()) {
                        return;
                    }
                    // When MessageStore has no detail for this consult, one is stored first, built
                    // from the session start time, the consult id and the patient's name.
                    if (MessageStore.getInquireDetail(consultModels.get(position).getConsult().getConsultId()) == null) {
                        LogUtils.e("---InquireItemAdapter click: ");
                        Detail detail = new Detail();
                        detail.timestamp = DateUtils.toMillis(consultModels.get(position).getConsult().getSessionStartTime());
                        detail.setId(consultModels.get(position).getConsult().getConsultId());
                        detail.groupName = consultModels.get(position).patient.getPatientName() + "的咨询";
                        MessageStore.putInquire(detail);
                    }
                    openConsult(position);
                }
            });
            // Only a newly built adapter reaches this point; tab 3 adds the header once, and other
            // tabs remove the header if the adapter reports one.
            if (position == 3) {
                if ((adapter.getHeaderCount() == 0)) {
                    headerView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_inquire_finish_head, recyclerView, false);
                    headerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SearchInuqireActivity.start(getActivity(), 0);
                        }
                    });
                    adapter.addHeader(headerView);
                }

            } else {
                if ((adapter.getHeaderCount() != 0)) {
                    adapter.removeHeader(headerView);
                }
            }
            // Runs only when a new adapter is built; later pages reuse the attached adapter.
            recyclerView.setAdapter(adapter);


        }

    }


    /**
     * 点击跳转
     *
     * @param position
     */
    private void openConsult(int position) {
        // Only the consult id is passed on to startConsultPage.
        int consultId = consultModels.get(position).getConsult().getConsultId();

        consultId = consultModels.get(position).getConsult().getConsultId();
        int requestMode = consultModels.get(position).getConsult().getRequestMode();
        ConsultModel model = consultModels.get(position);
        InquireAcitivity.startConsultPage(getActivity(), consultId, false, true);
    }

    private void reload() {

        // The first call creates the list; later calls clear it and notify the old adapter so
        // stale rows vanish before the new request.
        if (consultModels == null) {
            consultModels = new ArrayList<ConsultModel>();
        } else {

            consultModels.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        }

        // Nulling the adapter makes the next response build a fresh one, which also re-applies the
        // tab 3 header.
        adapter = null;
        // Undoes a load-more shutdown caused by an earlier short page.
        refreshHandler.setLoadMoreEnabled(true);
        startIndex = 0;
        loadConsults();
    }


}
