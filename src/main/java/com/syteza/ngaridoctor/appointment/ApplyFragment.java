/*
 * Loads a doctor's appointment records page by page and shows them in a pinned-section list, with
 * "unfinished" records grouped ahead of "completed" ones. loadAppointList builds a query from the
 * doctor id, the tab position, the paging fields and the patient's mpiId. On success the steps run
 * in a fixed order: applyLoadResult, then collectResults, then updatePagingState, then
 * rebuildRecordList, which calls bindListView. The two record lists accumulate across pages, while
 * recordList is emptied and refilled on every success, with one header row for each non-empty
 * group. Pull-to-refresh, RefreshAppointListEvent, InformRefreshEvent and the retry button on the
 * error hint all reset paging and reload from the start.
 */
package com.syteza.ngaridoctor.appointment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseTypeAdapter;
import com.android.sys.component.adapter.PinnedSectionAdapter;
import com.android.sys.component.adapter.ViewHolder;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.http.request.QueryRequestAppointList;
import com.syteza.ngaridoctor.http.response.AppointBeanListResponse;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.res.AppResources;
import de.greenrobot.event.EventBus;

import eh.entity.bus.AppointRecord;
import eh.entity.bus.AppointRecordBean;
import eh.entity.dic.TelClinicFlag;

import java.io.Serializable;
import java.util.ArrayList;

public class ApplyFragment extends SysFragment {

    /**
     * Page size: pageStart grows by this much for every request issued, and goes back by the same
     * amount when a request fails.
     */
    private static final int LOAD_LIMIT = 15;
    RefreshHandler refreshHandler;
    PinnedSectionListView listView;
    /**
     * Tab index read from the "position" argument, 0 if the argument is absent. It is sent as the
     * query's flag, and only position 0 has the special paging handled in updatePagingState.
     */
    public int position;
    PinnedSectionAdapter<AppointRecordBean> listAdapter;

    /**
     * Backing list of the adapter, holding header rows and record rows. It is cleared and refilled
     * in place and never replaced, so the adapter built once in bindListView keeps seeing the
     * current rows.
     */
    ArrayList<AppointRecordBean> recordList;
    /**
     * Records gathered over every page loaded so far; they are cleared only when the first page of
     * a fresh load succeeds.
     */
    ArrayList<AppointRecordBean> unfinishedRecords;
    ArrayList<AppointRecordBean> completedRecords;
    /**
     * Offset sent as the request's start. It is advanced right after each request is issued and
     * reduced again in the fail callback.
     */
    private int pageStart;
    /**
     * Either 0 or 1. It is sent as the request's mark and becomes 1 once tab 0 gets a first page
     * that has completed records.
     */
    int firstPageLoaded;
    private String mpiId;
    private AppointmentActivity appointmentActivity;

    @Override
    public View getLayout() {
        // The root view is built by RefreshHandler in code, with a pinned-section list as its
        // content, and is returned below as this fragment's layout.
        refreshHandler = new RefreshHandler(getActivity(), RefreshHandler.ContentType.PinnedSectionListView);
        refreshHandler.getRootView().setBackgroundResource(AppResources.Colors.ngr_windowBackground);
        setRootContentView(refreshHandler.getRootView(), refreshHandler.getHintView());
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);

        // A pull-to-refresh reload starts again from offset 0, while the load-more listener below
        // keeps the current pageStart and fetches the next page.
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetPaging();
                loadAppointList();
            }
        });

        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadAppointList();
            }
        });
        listView = refreshHandler.getListView();

        return refreshHandler.getRootView();
    }

    @Override
    public int getLayoutResource() {
        // Returns 0 because the view comes from getLayout and not from a layout resource.
        return 0;
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDetach, so the onEventMainThread handlers only
        // receive events while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("position", 0);
        }
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity has to be an AppointmentActivity, or this cast throws. When the host
        // has no patient, mpiId is set to "", which leaves the query without a patient filter
        // value.
        appointmentActivity = (AppointmentActivity)getActivity();
        this.mpiId = this.appointmentActivity.getPatient() == null ? "" : this.appointmentActivity.getPatient()
                .getMpiId();
        resetPaging();
        refreshHandler.loadingView.showLoading();
        loadAppointList();
    }

    /**
     * Both refresh events throw away the paging state and reload from the first page. The record
     * lists are cleared once that first page comes back.
     */
    public void onEventMainThread(RefreshAppointListEvent event) {
        resetPaging();
        loadAppointList();
    }

    public void onEventMainThread(InformRefreshEvent event) {
        resetPaging();
        loadAppointList();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Called to switch this page to another tab index. It finishes any pull-to-refresh still
     * showing and then reloads from offset 0. The retry buttons in handleLoadError also call it
     * with the current position.
     */
    public void setPosition(int position) {
        refreshHandler.refreshComplete();
        this.position = position;
        resetPaging();
        loadAppointList();
    }

    private void resetPaging() {
        pageStart = 0;
        firstPageLoaded = 0;
    }

    /**
     * Example: on tab 0, a fresh load that returns 8 completed records sets pageStart to 8 and
     * firstPageLoaded to 1, so the next load-more sends start 8 and mark 1. Nothing changes on
     * other tabs, once firstPageLoaded is already 1, or when completed is empty.
     */
    private void updatePagingState(AppointBeanListResponse response) {
        if ((position == 0) && (firstPageLoaded == 0) && (CollectionUtils.isNotEmpty(response.completed))) {
            pageStart = response.completed.size();
            firstPageLoaded = 1;
        }
    }

    private void rebuildRecordList() {
        if (CollectionUtils.isNotEmpty(unfinishedRecords)) {
            // A header row is an AppointRecord with no id and with the section title stored as its
            // patient name. getItemViewType reports it as type 0, and bindView shows that name as
            // the title.
            AppointRecordBean tempAppointRecordBean = new AppointRecordBean();
            tempAppointRecordBean.setAppointRecord(new AppointRecord());
            tempAppointRecordBean.getAppointRecord()
                    .setPatientName(getResources().getString(AppResources.Strings.ngr_appoint_appoint_unfinished));
            recordList.add(tempAppointRecordBean);
            recordList.addAll(unfinishedRecords);
        }
        if (CollectionUtils.isNotEmpty(completedRecords)) {
            AppointRecordBean tempAppointRecordBean = new AppointRecordBean();
            tempAppointRecordBean.setAppointRecord(new AppointRecord());
            tempAppointRecordBean.getAppointRecord()
                    .setPatientName(getResources().getString(AppResources.Strings.ngr_appoint_appoint_completed));
            recordList.add(tempAppointRecordBean);
            recordList.addAll(completedRecords);
        }

        bindListView();
    }

    /**
     * This runs after loadAppointList has already added LOAD_LIMIT, so pageStart equals LOAD_LIMIT
     * only when the request that just finished was sent with start 0.
     */
    private void applyLoadResult(AppointBeanListResponse response) {
        // first page of a fresh load: drop the records loaded before
        if (pageStart == LOAD_LIMIT) {
            // The unfinished records are kept on a first page that is sent with mark 1; only the
            // completed records are replaced.
            if (firstPageLoaded == 0) {
                unfinishedRecords.clear();
            }
            completedRecords.clear();
        }
        recordList.clear();
        int count = 0;
        count += response.completed == null ? 0 : response.completed.size();
        count += response.unfinished == null ? 0 : response.unfinished.size();
        // Load-more stays enabled while a page returns at least one record, and is switched off
        // after an empty page, which ends paging until the next reset.
        if (count > 0) {
            refreshHandler.setLoadMoreEnabled(true);
        } else {
            refreshHandler.setLoadMoreEnabled(false);
        }
    }

    /**
     * Creates the three lists lazily before the first request, because the callbacks add to them
     * and clear them without checking for null.
     */
    private void ensureLists() {
        if (recordList == null) {
            recordList = new ArrayList<AppointRecordBean>();
        }
        if (completedRecords == null) {
            completedRecords = new ArrayList<AppointRecordBean>();
        }
        if (unfinishedRecords == null) {
            unfinishedRecords = new ArrayList<AppointRecordBean>();
        }
    }

    private void collectResults(AppointBeanListResponse response) {
        if (CollectionUtils.isNotEmpty(response.completed)) {
            completedRecords.addAll(response.completed);
        }
        if (CollectionUtils.isNotEmpty(response.unfinished)) {
            unfinishedRecords.addAll(response.unfinished);
        }
    }

    /**
     * pageStart is sent first and increased afterwards. For example, a fresh load sends start 0,
     * leaving pageStart at 15; the next load-more sends 15 and leaves 30.
     */
    public void loadAppointList() {

        ensureLists();

        QueryRequestAppointList r = new QueryRequestAppointList();
        r.doctorId = AppSession.doctorId;
        r.flag = position;
        r.mark = firstPageLoaded;
        r.start = pageStart;
        r.mpid = mpiId;


        RequestHelper.request(r, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                // The loading view and both refresh indicators are dismissed before the checks
                // below, so a null response or a lost context still clears the spinners.
                refreshHandler.loadingView.hide();
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();

                AppointBeanListResponse data = (AppointBeanListResponse)response;

                if (data == null || !isContextEnable()) {
                    return;
                }

                applyLoadResult(data);
                collectResults(data);
                updatePagingState(data);

                rebuildRecordList();

            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                // Takes back the increase made when the request was issued, so the next attempt
                // asks for the same offset again.
                pageStart -= LOAD_LIMIT;
                refreshHandler.loadingView.hide();
                handleLoadError(errorCode, errorMsg);
            }
        });

        // This runs when the request is issued, not when it completes, which is why the callbacks
        // above see the advanced value.
        pageStart += LOAD_LIMIT;

    }

    /**
     * The empty-state hint ("no matching records found") is shown whenever recordList is empty
     * after a rebuild, and hidden otherwise.
     */
    private void bindListView() {
        if (!CollectionUtils.isNotEmpty(recordList)) {
            refreshHandler.getHintView()
                    .showHint(AppResources.DrawableRes.icon_empty, "没有找到相关记录!", "", null);
        } else {
            refreshHandler.getHintView().hide();
        }
        // The adapter is created only once, on the first bind; every later rebuild only notifies
        // it, which works because recordList is always the same list object.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        } else {

            int[] layout = {AppResources.LayoutRes.ngr_appoint_item_pinner_title,
                    AppResources.LayoutRes.ngr_appoint_item_apply_and_appointment_opt};
            listAdapter = new PinnedSectionAdapter<AppointRecordBean>(recordList, layout) {
                @Override
                public ArrayList<Integer> bindView(int position, View convertView, ViewGroup parent, int type) {
                    ArrayList<Integer> ids = new ArrayList<Integer>();

                    AppointRecordBean entity = recordList.get(position);
                    // Type 0 is a section header, which sets only the title; type 1 is an
                    // appointment record row.
                    switch (type) {
                        case 0:
                            TextView tvTitle = (TextView)ViewHolder.get(convertView, AppResources.IdRes.tv_title);
                            tvTitle.setText(entity.getAppointRecord().getPatientName());
                            break;
                        case 1:
                            TextView tvType = (TextView)ViewHolder.get(convertView, AppResources.IdRes.tv_type);
                            TextView tvAge = (TextView)ViewHolder.get(convertView, AppResources.IdRes.tv_age);
                            TextView tvSex = (TextView)ViewHolder.get(convertView, AppResources.IdRes.tv_sex);
                            TextView tvDate = (TextView)ViewHolder.get(convertView, AppResources.IdRes.tv_work_date);
                            TextView tvStatus = (TextView)ViewHolder.get(convertView, AppResources.IdRes.tv_clinicStatus);
                            TextView tvApplyDate = (TextView)ViewHolder.get(convertView, AppResources.IdRes.tv_date);
                            TextView tvPatientName = (TextView)ViewHolder.get(convertView, AppResources.IdRes.tv_patientrname);

                            ImageView ivHead = (ImageView)ViewHolder.get(convertView, AppResources.IdRes.iv_photo);
                            // The patient name is passed through AppUtils.truncate with a limit of
                            // 4 before it is shown.
                            tvPatientName.setText(AppUtils.truncate(entity.getAppointRecord().getPatientName(), 4));
                            tvStatus.setText(entity.getAppointRecord().getAppointStatusText());

                            PatientAvatarLoader.loadPatientAvatar(getActivity(), entity.getPatient(), ivHead);
                            // The type label is decided by checks in order, and each later one
                            // overrides the earlier ones. Offline with no transfer hides it; a
                            // transfer shows "转诊" or "个性化门诊"; a remote flag shows "远程"; and a
                            // non-empty hisFlag shows "线下", taking precedence over all of them.
                            if (entity.getAppointRecord().getTelClinicFlag() == TelClinicFlag.Offline.value() &&
                                    entity.getAppointRecord().getTransferId() == 0) {
                                tvType.setVisibility(View.GONE);
                            }
                            if (entity.getAppointRecord().getTransferId() > 0) {
                                tvType.setVisibility(View.VISIBLE);
                                // The label depends only on whether the appointUser string is
                                // shorter than 32 characters.
                                if (entity.getAppointRecord().getAppointUser().length() < 32) {
                                    tvType.setText("转诊");
                                } else {
                                    tvType.setText("个性化门诊");
                                }
                            }
                            if (entity.getAppointRecord().getTelClinicFlag() == TelClinicFlag.Appoint.value() ||
                                    entity.getAppointRecord().getTelClinicFlag() == TelClinicFlag.Online.value()) {
                                tvType.setVisibility(View.VISIBLE);
                                tvType.setText("远程");
                            }

                            if (!StringUtils.isEmpty(entity.hisFlag))
                            {
                                tvType.setVisibility(View.VISIBLE);
                                tvType.setText("线下");
                            }

                            tvDate.setText("就诊时间 : " + DateUtils.formatTime(entity.getAppointRecord()
                                    .getStartTime()));
                            tvApplyDate.setText(DateUtils.format(entity.getAppointRecord().getAppointDate(),
                                    "yyyy-MM-dd HH:mm:ss"));

                            // Age is computed from a yyyy-MM-dd birthday, falling back to the
                            // stored age when the birthday is empty. A parse failure is printed
                            // and clears the age text.
                            try {
                                if (!StringUtils.isEmpty(entity.getPatient().getBirthday()))
                                    tvAge.setText(DateUtils.calculateAge(DateUtils.parse(entity.getPatient()
                                            .getBirthday(), "yyyy-MM-dd")) + "岁");
                                else tvAge.setText(entity.getPatient().getAge() + "岁");
                            } catch (Exception e) {
                                e.printStackTrace();
                                tvAge.setText("");
                            }

                            // Only "1" shows "男" (male); any other value, null included, shows "女"
                            // (female).
                            if ("1".equals(entity.getPatient().getPatientSex()))
                                tvSex.setText("男");
                            else
                                tvSex.setText("女");

                            // These ids are returned from bindView. The item click listener below
                            // acts only on layout_item.
                            ids.add(AppResources.IdRes.iv_photo);
                            ids.add(AppResources.IdRes.layout_item);
                            break;
                    }

                    return ids;
                }

                @Override
                public int getItemViewType(int position) {
                    // A row counts as a record (type 1) only when its AppointRecord has a non-null
                    // id greater than 0; header rows have no id, so they come out as type 0.
                    return recordList.get(position).getAppointRecord() != null &&
                            recordList.get(position).getAppointRecord().getAppointRecordId() != null &&
                            recordList.get(position).getAppointRecord().getAppointRecordId() > 0 ? 1 : 0;
                }

                @Override
                public boolean isItemViewTypePinned(int position) {
                    return position == 0;
                }
            };

            listAdapter.setOnItemViewClickListener(new BaseTypeAdapter.OnItemViewClickListener<AppointRecordBean>() {
                @Override
                public void onItemViewClick(View view, int position, AppointRecordBean item) {
                    if (view.getId() == AppResources.IdRes.layout_item) {
                        // A telClinicFlag of 1 opens the remote-clinic order screen, and any other
                        // value opens "/appoint/appointorder". Both routes receive the record id,
                        // true, and the host's fromPatientInfo value.
                        if (item.getAppointRecord().getTelClinicFlag() == 1) {
                            ARouter.getInstance()
                                    .build("/remoteclinic/appointorder")
                                    .withSerializable("KEY_DATA_INTEGER", item.getAppointRecord().getAppointRecordId())
                                    .withBoolean("KEY_DATA_BOOLEN", true)
                                    .withSerializable("isFromPatientInfoActivity", appointmentActivity.fromPatientInfo)
                                    .navigation(getActivity());
                        } else {
                            ARouter.getInstance()
                                    .build("/appoint/appointorder")
                                    .withSerializable("KEY_DATA_INTEGER", item.getAppointRecord().getAppointRecordId())
                                    .withBoolean("KEY_DATA_BOOLEN", true)
                                    .withSerializable("isFromPatientInfoActivity", appointmentActivity.fromPatientInfo)
                                    .navigation(getActivity());
                        }
                    }
                }
            });

            listView.setAdapter(listAdapter);
        }
    }

    /**
     * A Boolean event posted on the bus turns pull-to-refresh on or off for this page.
     */
    public void onEventMainThread(Boolean refreshEnable) {
        refreshHandler.setRefreshEnabled(refreshEnable);
    }

    private void handleLoadError(int errorCode, String errorMsg) {
        // Codes 1002 and 0 get the network hint ("network unhealthy, check the network"), and any
        // other code gets the server hint. Either hint appears only when no records are shown yet,
        // so a failed load-more leaves the existing list visible.
        if (errorCode == 1002 || errorCode == 0) {
            if (!CollectionUtils.isNotEmpty(recordList)) {
                refreshHandler.getHintView()
                        .showHint(AppResources.DrawableRes.net_nothealth, "网络不健康，请检查网络", "重新刷新", new InternalClickListener() {
                            @Override
                            public void onClickInternal(View v) {
                                refreshHandler.getHintView().hide();
                                // Retrying goes through setPosition, so it reloads the current tab
                                // from offset 0.
                                setPosition(position);
                            }
                        });
            }
        } else {
            if (!CollectionUtils.isNotEmpty(recordList)) {
                refreshHandler.getHintView()
                        .showHint(AppResources.DrawableRes.net_nothealth, "服务器有小情绪了，请再试试", "重新刷新", new InternalClickListener() {
                            @Override
                            public void onClickInternal(View v) {
                                refreshHandler.getHintView().hide();
                                setPosition(position);
                            }
                        });
            }
        }
        refreshHandler.loadMoreComplete();
        refreshHandler.refreshComplete();
    }
}
