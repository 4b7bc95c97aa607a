/*
 * Shows the logged-in doctor's appointment records as a paged list, with an unfinished section
 * above a completed section, narrowed to the host activity's patient when it has one. Each load
 * sends the current filter flag, mark and offset to the server. A successful reply goes through
 * updatePagingState, appendResponse and buildDisplayList: these gather pages into two section
 * lists and then flatten them, with title rows, into displayList, the same list the adapter was
 * built on. Load-more continues from the stored offset. A filter change, a retry, a refresh or a
 * RefreshAppointListEvent resets paging, so the next reply replaces the gathered records. Tapping
 * a row opens the matching order screen through ARouter.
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
import com.android.sys.component.adapter.CommonAdapter;
import com.android.sys.component.adapter.PinnedSectionAdapter;
import com.android.sys.component.adapter.ViewHolder;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.http.request.QueryAppointRecordList;
import com.syteza.ngaridoctor.http.response.AppointBeanListResponse;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import de.greenrobot.event.EventBus;

import eh.entity.bus.AppointRecord;
import eh.entity.bus.AppointRecordBean;
import eh.entity.dic.TelClinicFlag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppointmentListFragment extends SysFragment {

    PinnedSectionListView listView;
    RefreshHandler refreshHandler;
    /**
     * Offset of the next page sent to the server. loadAppointments moves it 15 forward per request
     * and the failure callback takes those 15 back; the first reply with completed records may
     * overwrite it.
     */
    private int start;
    private String mpid;
    /**
     * Filter sent with each request, first read from the "position" argument; only values 0 and 1
     * take part in the completed-record paging in updatePagingState.
     */
    private int flag;
    /**
     * Records gathered across pages, one list per section; they are cleared on a pending reset, on
     * a filter change, or by the start-15 rule in updatePagingState.
     */
    ArrayList<AppointRecordBean> completedList, unfinishedList;
    /**
     * Flattened rows including section title placeholders; the adapter holds this same list, so it
     * is cleared and refilled in place rather than replaced.
     */
    ArrayList<AppointRecordBean> displayList;
    /**
     * Set by resetPaging so that the next reply, success or failure, discards the gathered records
     * before anything new is shown.
     */
    boolean needReset = false;
    private AppointmentActivity activity;
    PinnedSectionAdapter<AppointRecordBean> adapter;
    /**
     * Mark sent with each request: 0 until a reply with completed records arrives for flag 0 or 1,
     * then 1; resetPaging and any other flag put it back to 0.
     */
    int pageMark;


    /**
     * Switches the filter and reloads from the first page. It uses refreshHandler, so getLayout
     * must already have run; the retry hints in handleLoadError call this with the current flag to
     * start over.
     */
    public void setFlag(int flag) {
        this.flag = flag;
        if (completedList != null) {
            completedList.clear();
        }
        if (unfinishedList != null) {
            unfinishedList.clear();
        }
        resetPaging();
        refreshHandler.loadMoreComplete();
        loadAppointments();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * CancelReasonActivity posts this event after a cancel; paging restarts and the list is
     * replaced when the reply arrives.
     */
    public void onEventMainThread(RefreshAppointListEvent empty) {
        resetPaging();
        loadAppointments();
    }

    /**
     * Only marks the state; the lists are emptied when the next reply comes back, so old rows stay
     * on screen until then.
     */
    private void resetPaging() {
        this.start = 0;
        pageMark = 0;
        needReset = true;
    }

    @Override
    public int getLayoutResource() {
        return 0;
    }

    /**
     * Builds the view in code around a RefreshHandler, since getLayoutResource returns 0. Pull
     * refresh is switched off though a listener is still set; load-more asks for the next page
     * with the stored offset and mark.
     */
    @Override
    public View getLayout() {
        refreshHandler = new RefreshHandler(getActivity(), RefreshHandler.ContentType.PinnedSectionListView);
        refreshHandler.getRootView().setBackgroundResource(AppResources.Colors.ngr_windowBackground);
        refreshHandler.setRefreshEnable(false);
        refreshHandler.setHasMore(true);
        refreshHandler.setLoadEnable(true);
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadAppointments();
            }
        });
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetPaging();
                loadAppointments();
            }
        });
        listView = refreshHandler.getPinnedSectionListView();
        return refreshHandler.getRootView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the filter stays 0.
            flag = getArguments().getInt("position", 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an AppointmentActivity or this cast throws; loadAppointments reads the
        // patient from it, so loading starts only from here. Without a patient, mpid is sent as an
        // empty string.
        activity = (AppointmentActivity) getActivity();
        mpid = activity.getPatient() == null ? "" : activity.getPatient().getMpiId();
        loadAppointments();
        refreshHandler.loadingView.showLoading();
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Runs first on each successful reply. It applies a pending reset, empties displayList for
     * rebuilding and turns load-more off when the reply holds no records of either kind. For flag
     * 0 or 1, the first reply with completed records sets start to their count and pageMark to 1:
     * with 12 completed records the next request asks from offset 12 with mark 1. On later
     * replies, start equal to 15 drops the completed records gathered so far.
     */
    private void updatePagingState(AppointBeanListResponse body) {
        if (needReset) {
            completedList.clear();
            unfinishedList.clear();
            needReset = false;
        }
        displayList.clear();
        int count = (body.completed == null ? 0 : body.completed.size()) + (body.unfinished == null ? 0 : body.unfinished.size());
        if (count <= 0) {
            refreshHandler.setHasMore(false);
        } else {
            refreshHandler.setHasMore(true);
        }
        if (flag == 0 || flag == 1) {
            if (CollectionUtils.isNotEmpty(body.completed)) {
                if (pageMark == 0) {
                    start = body.completed.size();
                    pageMark = 1;
                } else {
                    if (start == 15) {
                        completedList.clear();
                    }
                }
            }
        } else {
            pageMark = 0;
        }
    }

    /**
     * Null or empty parts of the reply are skipped.
     */
    private void appendResponse(AppointBeanListResponse body) {
        if (CollectionUtils.isNotEmpty(body.completed)) {
            completedList.addAll(body.completed);
        }
        if (CollectionUtils.isNotEmpty(body.unfinished)) {
            unfinishedList.addAll(body.unfinished);
        }
    }

    /**
     * Puts unfinished records under a 未就诊 title row, then completed records under a 已完成 title row;
     * a section with no records gets no title. Each title is a bean whose only data is the patient
     * name, used as the heading.
     */
    private void buildDisplayList() {
        if (CollectionUtils.isNotEmpty(unfinishedList)) {
            AppointRecordBean unfinishedPlaceholder = new AppointRecordBean();
            unfinishedPlaceholder.setAppointRecord(new AppointRecord());
            unfinishedPlaceholder.getAppointRecord().setPatientName("未就诊");
            displayList.add(unfinishedPlaceholder);
            displayList.addAll(unfinishedList);

        }
        if (CollectionUtils.isNotEmpty(completedList)) {
            AppointRecordBean completedPlaceholder = new AppointRecordBean();
            completedPlaceholder.setAppointRecord(new AppointRecord());
            completedPlaceholder.getAppointRecord().setPatientName("已完成");
            displayList.add(completedPlaceholder);
            displayList.addAll(completedList);
        }
        showList(displayList);
    }

    /**
     * Creates the lists on first use, sends the query and moves the offset one page of 15 forward.
     * Organ id and job number come from the login info, so a logged-in session is needed; the
     * patient's id card is sent only when the host has a patient.
     */
    public void loadAppointments() {
        if (completedList == null) {
            completedList = new ArrayList<>();
        }
        if (unfinishedList == null) {
            unfinishedList = new ArrayList<>();
        }
        if (displayList == null) {
            displayList = new ArrayList<>();
        }
        QueryAppointRecordList request = new QueryAppointRecordList();
        request.doctorId = AppSession.doctorId;
        request.flag = flag;
        request.mark = pageMark;
        request.start = start;
        request.mpid = mpid;
        request.organId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getOrganId() + "";
        request.jobNumber = AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getJobNumber();
        if (activity.getPatient() != null) {
            request.patientIdCard = activity.getPatient().certificate;
        }
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable object) {
                // Loading indicators stop before the null and context checks, so they stop even
                // when the reply is dropped.
                refreshHandler.loadMoreComplete();
                refreshHandler.refreshComplete();
                refreshHandler.loadingView.hide();
                AppointBeanListResponse body = (AppointBeanListResponse) object;
                // A null body or a fragment whose context is gone ends here without touching the
                // lists.
                if (body == null || !isContextEnable()) {
                    return;
                }
                updatePagingState(body);
                appendResponse(body);
                buildDisplayList();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int status, String message) {
                refreshHandler.loadingView.hide();
                refreshHandler.loadMoreComplete();
                refreshHandler.refreshComplete();
                // A failed reset load still clears the old rows, so records from the previous
                // filter are not left showing.
                if (needReset) {
                    displayList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    unfinishedList.clear();
                    completedList.clear();
                }
                // Takes back the page advance made when the request was sent, so load-more asks
                // for the same offset again.
                start -= 15;
                handleLoadError(status, message);
            }
        });
        start += 15;
    }

    /**
     * Shows the empty hint when displayList has no rows. The adapter is made once on displayList;
     * later calls only notify it, because that list was refilled in place.
     */
    private void showList(List<AppointRecordBean> mAppointList) {
        if (!CollectionUtils.isNotEmpty(displayList)) {
            refreshHandler.getHintView().showHint(AppResources.DrawableRes2.icon_empty, "没有找到相关记录!", "", null);
        } else {
            refreshHandler.getHintView().hide();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // Layout type 0 is the section title row and 1 the appointment row, matching
            // getItemViewType.
            int[] views = new int[]{AppResources.LayoutRes.ngr_appoint_item_pinner_title, AppResources.LayoutRes.ngr_appoint_item_apply_and_appointment_opt};
            adapter = new PinnedSectionAdapter<AppointRecordBean>(mAppointList, views) {
                @Override
                public ArrayList<Integer> bindItem(int pos, View convertView, ViewGroup parent, int layoutType) {
                    ArrayList<Integer> ids = new ArrayList<Integer>();
                    final AppointRecordBean bean = displayList.get(pos);
                    switch (layoutType) {
                        case 0: {
                            TextView tv_title = (TextView) ViewHolder.get(convertView, AppResources.IdRes2.tv_title);
                            tv_title.setText(bean.getAppointRecord().getPatientName());
                        }
                        break;
                        case 1: {
                            TextView tv_type = (TextView) ViewHolder.get(convertView, AppResources.IdRes2.tv_type);
                            TextView tv_age = (TextView) ViewHolder.get(convertView, AppResources.IdRes2.tv_age);
                            TextView tv_sex = (TextView) ViewHolder.get(convertView, AppResources.IdRes2.tv_sex);
                            TextView tv_work_date = (TextView) ViewHolder.get(convertView, AppResources.IdRes2.tv_work_date);
                            TextView tv_clinicStatus = (TextView) ViewHolder.get(convertView, AppResources.IdRes2.tv_clinicStatus);
                            TextView tv_date = (TextView) ViewHolder.get(convertView, AppResources.IdRes2.tv_date);
                            TextView tv_patientrname = (TextView) ViewHolder.get(convertView, AppResources.IdRes2.tv_patientrname);
                            ImageView iv_photo = (ImageView) ViewHolder.get(convertView, AppResources.IdRes2.iv_photo);

                            // Names longer than four characters are shortened by
                            // AppUtils.truncate.
                            tv_patientrname.setText(AppUtils.truncate(bean.getAppointRecord().getPatientName(), 4));
                            tv_clinicStatus.setText(bean.getAppointRecord().getAppointStatusText());
                            PatientAvatarLoader.loadPatientAvatar(getActivity(), bean.getPatient(), iv_photo);

                            // The label checks run in order and a later match overwrites an
                            // earlier one: a non-empty hisFlag shows 线下 over everything, and the
                            // remote flags show 远程 over the transfer labels. Example: a
                            // transferred record with the Appoint flag ends up showing 远程.
                            if (bean.getAppointRecord().getTelClinicFlag() == TelClinicFlag.Offline.value() && bean.getAppointRecord().getTransferId() == 0) {
                                tv_type.setVisibility(View.GONE);
                            }
                            if (bean.getAppointRecord().getTransferId() > 0) {
                                tv_type.setVisibility(View.VISIBLE);
                                // An appointUser shorter than 32 characters gives 转诊, otherwise
                                // 个性化门诊; appointUser must be non-null for transferred records.
                                if (bean.getAppointRecord().getAppointUser().length() < 32) {
                                    tv_type.setText("转诊");
                                } else {
                                    tv_type.setText("个性化门诊");
                                }
                            }
                            if (bean.getAppointRecord().getTelClinicFlag() == TelClinicFlag.Appoint.value() || bean.getAppointRecord().getTelClinicFlag() == TelClinicFlag.Online.value()) {
                                tv_type.setVisibility(View.VISIBLE);
                                tv_type.setText("远程");
                            }
                            if (!StringUtils.isEmpty(bean.hisFlag)) {
                                tv_type.setVisibility(View.VISIBLE);
                                tv_type.setText("线下");
                            }

                            tv_work_date.setText("就诊时间 : " + DateUtils.formatTime(bean.getAppointRecord().getStartTime()));
                            tv_date.setText(DateUtils.format(bean.getAppointRecord().getAppointDate(), "yyyy-MM-dd HH:mm:ss"));
                            // If the birthday fails to parse, the age text is cleared.
                            try {
                                // An empty birthday falls back to the stored age; otherwise the
                                // age is computed from a yyyy-MM-dd birthday.
                                if (StringUtils.isEmpty(bean.getPatient().getBirthday())) {
                                    tv_age.setText(bean.getPatient().getAge() + "岁");
                                } else {
                                    tv_age.setText(DateUtils.calculateAge(DateUtils.parse(bean.getPatient().getBirthday(), "yyyy-MM-dd")) + "岁");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                tv_age.setText("");
                            }
                            // Only the value "1" shows 男; any other value, null included, shows 女.
                            if ("1".equals(bean.getPatient().getPatientSex())) {
                                tv_sex.setText("男");
                            } else {
                                tv_sex.setText("女");
                            }
                            // The returned ids are the photo and the row layout; the click
                            // listener below acts only on layout_item.
                            ids.add(AppResources.IdRes2.iv_photo);
                            ids.add(AppResources.IdRes2.layout_item);
                        }
                        break;
                        default:
                    }
                    return ids;
                }

                @Override
                public int getItemViewType(int position) {
                    // Type 1 (appointment row) when the record has a positive id or a non-empty
                    // organ appointment id, else type 0 (title). && binds tighter than ||, so the
                    // organ id check runs whenever the id check fails.
                    return mAppointList.get(position).getAppointRecord() != null && mAppointList.get(position).getAppointRecord().getAppointRecordId() != null && mAppointList.get(position).getAppointRecord().getAppointRecordId() > 0 || !StringUtils.isEmpty(mAppointList.get(position).getAppointRecord().getOrganAppointId()) ? 1 : 0;


                }

                @Override
                public boolean isItemViewTypePinned(int position) {
                    // Only the row at position 0 is pinned, whatever its type.
                    return position == 0;
                }
            };
            adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener<AppointRecordBean>() {
                @Override
                public void onItemClick(View v, int position, AppointRecordBean item) {
                    int id = v.getId();
                    if (id != AppResources.IdRes2.iv_photo && id == AppResources.IdRes2.layout_item) {
                        // Records without hisFlag open by appointRecordId. Records with hisFlag
                        // open by organAppointId, which must be numeric or parseInt throws, and
                        // are flagged isOffLineAppoint. In both cases telClinicFlag 1 picks the
                        // remote clinic order screen.
                        if (StringUtils.isEmpty(item.hisFlag)) {
                            if (item.getAppointRecord().getTelClinicFlag() == 1) {
                                ARouter.getInstance().build("/remoteclinic/appointorder").withSerializable("KEY_DATA_INTEGER", item.getAppointRecord().getAppointRecordId()).withBoolean("KEY_DATA_BOOLEN", false).withInt("type", 2).navigation(getContext());
                            } else {
                                ARouter.getInstance().build("/appoint/appointorder").withSerializable("KEY_DATA_INTEGER", item.getAppointRecord().getAppointRecordId()).withBoolean("KEY_DATA_BOOLEN", false).withInt("type", 2).navigation(getContext());
                            }
                        } else {
                            if (item.getAppointRecord().getTelClinicFlag() == 1) {
                                ARouter.getInstance().build("/remoteclinic/appointorder").withInt("KEY_DATA_INTEGER", Integer.parseInt(item.getAppointRecord().getOrganAppointId())).withBoolean("KEY_DATA_BOOLEN", false).withInt("type", 2).withBoolean("isOffLineAppoint", true).navigation(getContext());
                            } else {
                                ARouter.getInstance().build("/appoint/appointorder").withInt("KEY_DATA_INTEGER", Integer.parseInt(item.getAppointRecord().getOrganAppointId())).withBoolean("KEY_DATA_BOOLEN", false).withInt("type", 2).withBoolean("isOffLineAppoint", true).navigation(getContext());
                            }
                        }
                    }
                }
            });
            listView.setAdapter(adapter);
        }
    }

    /**
     * Any Boolean posted on the default EventBus while attached turns load-more on or off here.
     */
    public void onEventMainThread(Boolean loadEnable) {
        refreshHandler.setLoadEnable(loadEnable);
    }

    /**
     * Status 0 and 1002 get the network hint and any other status gets the server hint. Either
     * hint shows only when no rows are on screen, so a failed load-more keeps the loaded list.
     * Retry calls setFlag with the current flag to reload from the first page.
     */
    private void handleLoadError(int status, String message) {
        switch (status) {
            case 0:
            case 1002:
                if (!CollectionUtils.isNotEmpty(displayList)) {
                    refreshHandler.getHintView().showHint(AppResources.DrawableRes2.net_nothealth, "网络不健康，请检查网络", "重新刷新", new InternalClickListener() {
                        @Override
                        public void onClickInternal(View view) {
                            refreshHandler.getHintView().showLoading();
                            setFlag(flag);
                        }
                    });
                }
                break;
            default:
                if (!CollectionUtils.isNotEmpty(displayList)) {
                    refreshHandler.getHintView().showHint(AppResources.DrawableRes2.net_nothealth, "服务器有小情绪了，请再试试", "重新刷新", new InternalClickListener() {
                        @Override
                        public void onClickInternal(View view) {
                            refreshHandler.getHintView().showLoading();
                            setFlag(flag);
                        }
                    });
                }
                break;
        }
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
    }

}
