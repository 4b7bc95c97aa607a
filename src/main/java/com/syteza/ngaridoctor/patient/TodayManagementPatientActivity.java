/*
 * Shows the follow-up patients for one day as a sectioned list that loads ten rows per request,
 * with the manual, pre and visit groups in that order. onResume calls onRefresh, which resets the
 * paging cursor; onLoadMore reuses the cursor. Both go through loadByDate to
 * requestTodayManagement. Each response appends a header row the first time a group appears, then
 * that group's rows, to listData, which the adapter shares. It then turns the number of patient
 * rows loaded so far into the next cursor (groupType, groupIndex). The show*Title flags and the
 * cursor persist across pages and are reset only by a refresh.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.response_legency.QueryCalendarResponse;
import com.syteza.ngaridoctor.patient.data.TodayManagementAdapter;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.http.request.FollowUpdateService_UpdateTodayManageSysMsgRead;
import com.syteza.ngaridoctor.patient.http.response.QueryTodayManagementResponse;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Route(path = "/patient/todaymanagementpatient")
public class TodayManagementPatientActivity extends SysFragmentActivity implements RefreshHandler.OnRefreshListener, RefreshHandler.OnLoadMoreListener {
    /**
     * These two views show the device's current date, set once in initViews, not the date sent
     * with requests.
     */
    private TextView weekText;
    private TextView dateText;

    private ListView listView;
    private PtrClassicFrameLayout refreshFrame;
    private TodayManagementAdapter adapter;
    private TextView centerTitle;
    private ImageView centerIcon;

    /**
     * Holds the latest response. It is still null when the adapter is built in initViews, and each
     * loaded page hands it to the adapter through setResponse.
     */
    private QueryTodayManagementResponse todayResponse;
    /**
     * Set by onRefresh or onLoadMore and copied into each request, so a response is handled by the
     * mode that was active when it was sent.
     */
    private boolean isRefresh;
    private SimpleDateFormat dateFormat;
    /**
     * Group totals from the latest response, used in the header text and to map the loaded row
     * count onto a group and offset.
     */
    private int manualCount;
    private int preCount;
    private int visitCount;
    private RefreshHandler refreshHandler;
    /**
     * Page slices from the latest response; each response replaces them rather than adding to
     * them.
     */
    private List<QueryTodayManagementResponse.CompletedBean> manualData = new ArrayList<>();
    private List<QueryTodayManagementResponse.CompletedBean> preData = new ArrayList<>();
    private List<QueryTodayManagementResponse.CompletedBean> visitData = new ArrayList<>();
    /**
     * The list the adapter displays, shared by reference. Header beans carrying only tagText sit
     * between patient beans, so it must be changed in place and followed by notifyDataSetChanged.
     */
    private List<QueryTodayManagementResponse.CompletedBean> listData = new ArrayList<>();
    /**
     * A flag stays true until its group's header row has been added. This stops a header repeating
     * on later pages, and the flags also count how many header rows to subtract when locating the
     * cursor.
     */
    private boolean showPreTitle = true;
    private boolean showVisitTitle = true;
    private boolean showManualTitle = true;
    private List<QueryCalendarResponse.BodyBean.CompletedBean> calendarData = new ArrayList<>();
    /**
     * Paging cursor: groupType 1, 2 or 3 picks the manual, pre or visit group, and groupIndex is
     * the offset inside it. A refresh resets it to 1 and 0; each non-empty response moves it
     * forward.
     */
    private int groupType = 1;
    private int groupIndex = 0;
    /**
     * Never changed here, so every request is for today.
     */
    private CalendarDay selectedDay = CalendarDay.today();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_today_management);

        // initViews must run first, because the refresh from onResume uses dateFormat, the adapter
        // and refreshHandler, which it creates.
        initViews();
        initData();

    }

    private void initViews() {
        boolean settingFlag = getIntent().getBooleanExtra("settingFlag", false);
        // Requests send the selected day as a full timestamp string in this pattern.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        weekText = (TextView) findViewById(PatientResources.IdRes2.tv_time_week);
        dateText = (TextView) findViewById(PatientResources.IdRes2.tv_time_date);

        Date date = new Date();
        String week = DateUtils.getWeekDay(date);
        String dateStr = DateUtils.format(date);
        // An empty result from DateUtils leaves the layout's default text in place.
        if (!StringUtils.isEmpty(week)) {
            weekText.setText(week);
        }
        if (!StringUtils.isEmpty(dateStr)) {
            dateText.setText(dateStr);
        }
        // Only when the caller passes settingFlag does the page show the settings icon and send
        // the request that marks the today-management system message as read.
        if (settingFlag) {
            ImageView right = (ImageView) findViewById(PatientResources.IdRes2.iv_top_right);
            LinearLayout llRight = (LinearLayout) findViewById(PatientResources.IdRes2.llrigtht);
            right.setBackground(null);
            right.setVisibility(View.VISIBLE);
            right.setImageResource(PatientResources.DrawableRes2.ngr_patient_setting);
            llRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsRemindSettingActivity.start(TodayManagementPatientActivity.this);
                }
            });
            // Both callbacks are empty, so neither success nor failure changes the screen.
            RequestHelper.request(new FollowUpdateService_UpdateTodayManageSysMsgRead(), new RequestHelper.ObjectSuccessCallback() {
                @Override
                public void onSuccess(Serializable serializable) {

                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int code, String msg) {

                }
            });
        }

        refreshFrame = (PtrClassicFrameLayout) findViewById(PatientResources.IdRes2.rotate_header_list_view_frame);
        // Pull-to-refresh is off; reloading from the top happens through onResume, and paging only
        // through load-more. The hint view shows the empty and error states.
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.PinnedSectionListView);
        refreshHandler.setPullRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setHintEnabled(true);
        refreshHandler.setOnLoadMoreListener((RefreshHandler.OnLoadMoreListener) this);
        refreshHandler.setOnRefreshListener((RefreshHandler.OnRefreshListener) this);
        listView = refreshHandler.getListView();
        // The adapter receives two item layouts along with the shared listData.
        int[] itemLayoutId = {PatientResources.LayoutRes.ngr_patient_item_pinner_title, PatientResources.LayoutRes.ngr_patient_item_calendar};
        adapter = new TodayManagementAdapter(listData, todayResponse, itemLayoutId, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows with no patient do not open a patient page.
                if (listData.get(position).patient == null) {
                    return;
                }
                PatientAvatarLoader.startPatientInfo(TodayManagementPatientActivity.this, listData.get(position).patient.getMpiId());
            }
        });
        centerTitle = (TextView) findViewById(PatientResources.IdRes2.tv_center_title);
        centerTitle.setText(getString(PatientResources.StringRes2.ngr_patient_today_management_patient));
        centerIcon = (ImageView) findViewById(PatientResources.IdRes2.iv_center);
        centerIcon.setImageResource(PatientResources.DrawableRes2.ngr_patient_question);

        // Routes taps on back, the center title and the all-schedule area to onClick.
        setClickableItems(new int[]{PatientResources.IdRes2.llback, PatientResources.IdRes2.ll_center, PatientResources.IdRes2.ll_all_schedule});

    }


    @Override
    public void onRefresh() {
        isRefresh = true;
        loadByDate(selectedDay.getDate(), 0);
    }


    @Override
    public void onLoadMore() {
        isRefresh = false;
        loadByDate(selectedDay.getDate(), 1);
    }

    /**
     * @param date  选择时间
     * @param state 0代表从头开始加载  1代表从groupindex开始加载
     */
    private void loadByDate(Date date, int state) {
        // State 0 restarts at group 1, offset 0; state 1 continues from the cursor left by the
        // last response. Any other value sends nothing. Both request ten rows.
        if (state == 0) {
            String format = dateFormat.format(date);
            groupIndex = 0;
            groupType = 1;
            requestTodayManagement(groupType, groupIndex, 10);
        } else if (state == 1) {
            String format = dateFormat.format(date);
            requestTodayManagement(groupType, groupIndex, 10);
        }

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == PatientResources.IdRes2.llback) {
            finish();
        } else if (id == PatientResources.IdRes2.ll_center) {
            // The center title area opens the introduction page.
            TodayManagementIntroduceActivity.start(getActivity());
        } else if (id == PatientResources.IdRes2.ll_all_schedule) {
            // 全部排班
            ARouter.getInstance().build("/main/home").withInt("index",2).navigation(getActivity());
        }
    }

    /**
     * @param groupType 随访类型
     * @param groupIndex 位置
     * @param pageSize 加载多少
     */
    private void requestTodayManagement(final int groupType,final int groupIndex,final int pageSize) {
        // The day sent is always selectedDay, whatever the cursor says.
        String date = dateFormat.format(selectedDay.getDate());
        // Copied into a final local so the callback sees the mode of this request, not a later
        // one.
        final boolean refresh = isRefresh;
        // The subscription is bound to DESTROY, so no callback reaches the views after the
        // activity is destroyed. The arguments are the doctor id, the date, the cursor, a fixed 2
        // and the page size.
        HttpClient.getInstance().create(PatientHttpApi.class).findFollowPatientByDate(AppSession.doctor.doctorId, date, groupType, 2, groupIndex, pageSize).compose(RxTransformers.bindLifecycle(this.bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new Observer<QueryTodayManagementResponse>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(QueryTodayManagementResponse response) {
                // The counts and page slices are overwritten on every response, including
                // load-more pages.
                todayResponse = response;
                manualCount = todayResponse.manualCount;
                preCount = todayResponse.preCount;
                visitCount = todayResponse.visitCount;
                manualData = todayResponse.manualData;
                preData = todayResponse.preData;
                visitData = todayResponse.visitData;
                // A refresh empties the list and re-arms all three headers before appending, so
                // the first page rebuilds the screen from nothing.
                if (refresh) {
                    listData.clear();
                    showPreTitle = true;
                    showVisitTitle = true;
                    showManualTitle = true;
                }
                // When all three totals are zero nothing is appended. After a refresh the list is
                // then empty, so the empty hint shows and load-more turns off.
                if ((manualCount + preCount + visitCount) == 0) {
                    //没有数据 不显示底部加载更多转圈
                    adapter.notifyDataSetChanged();
                    if (adapter.getCount() == 0) {
                        refreshHandler.getHintView().showEmpty(PatientResources.DrawableRes2.ngr_patient_empty_followup, getResources().getString(PatientResources.StringRes2.ngr_patient_patient_nofollowday), null);
                    }
                    refreshHandler.setLoadMoreEnabled(false);
                } else {
                    //展示到第几组数据
                    refreshHandler.setLoadMoreEnabled(true);//有数据 显示加载更多
                    // Counts the header rows added by this response.
                    int prePos = 0;
                    // A group is appended only when its total is non-zero and this page actually
                    // carries rows for it. Its header goes in once, ahead of its first rows.
                    if (manualCount != 0 && manualData.size() > 0) {
                        if (showManualTitle) {
                            QueryTodayManagementResponse.CompletedBean completed = new QueryTodayManagementResponse.CompletedBean();
                            // Header text is a label, then the group total, then a person unit,
                            // e.g. a total of 3 gives label + "3" + unit.
                            completed.tagText = getResources().getString(PatientResources.StringRes2.ngr_patient_today_manual) + manualCount + getResources().getString(PatientResources.StringRes2.ngr_patient_person);
                            listData.add(completed);
                            showManualTitle = false;
                            prePos += 1;
                        }
                        listData.addAll(manualData);
                    }

                    if (preCount != 0 && preData.size() > 0) {
                        if (showPreTitle) {
                            QueryTodayManagementResponse.CompletedBean completed = new QueryTodayManagementResponse.CompletedBean();
                            completed.tagText = getResources().getString(PatientResources.StringRes2.ngr_patient_today_pre) + preCount + getResources().getString(PatientResources.StringRes2.ngr_patient_person);
                            listData.add(completed);
                            prePos += 1;
                            showPreTitle = false;
                        }
                        listData.addAll(preData);
                    }
                    if (visitCount != 0 && visitData.size() > 0) {
                        if (showVisitTitle) {
                            QueryTodayManagementResponse.CompletedBean completed = new QueryTodayManagementResponse.CompletedBean();
                            completed.tagText = getResources().getString(PatientResources.StringRes2.ngr_patient_today_visit) + visitCount + getResources().getString(PatientResources.StringRes2.ngr_patient_person);
                            listData.add(completed);
                            prePos += 1;
                            showVisitTitle = false;
                        }
                        listData.addAll(visitData);
                    }
                    // Example: totals manual 3, pre 5, visit 4; a first page of 3 + 5 + 2 rows
                    // plus 3 headers gives size 13 less the 3 headers shown so far, so 10. 10 is at
                    // least 8 and below 12, so the next page is groupType 3 at groupIndex 10 - 3 - 5 = 2.
                    final int firstItemPosition = listData.size() - (showManualTitle ? 0 : 1) - (showPreTitle ? 0 : 1) - (showVisitTitle ? 0 : 1);
                    // Walks the groups in their fixed order: the first group whose running total
                    // exceeds the loaded count is where the next page starts, at loaded count
                    // minus the totals of the groups before it.
                    if (firstItemPosition < manualCount) {
                        TodayManagementPatientActivity.this.groupType = 1;
                        TodayManagementPatientActivity.this.groupIndex = firstItemPosition;
                    } else if (firstItemPosition < (manualCount + preCount)) {
                        TodayManagementPatientActivity.this.groupType = 2;
                        TodayManagementPatientActivity.this.groupIndex = firstItemPosition - manualCount;
                    } else if (firstItemPosition < (manualCount + preCount + visitCount)) {
                        TodayManagementPatientActivity.this.groupType = 3;
                        TodayManagementPatientActivity.this.groupIndex = firstItemPosition - manualCount - preCount;
                    } else {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                    // The adapter gets the newest response before redrawing.
                    adapter.setResponse(todayResponse);
                    adapter.notifyDataSetChanged();
                    // Both indicators are ended, since either a refresh or a load-more may have
                    // sent this request.
                    refreshHandler.getHintView().hide();
                    refreshHandler.refreshComplete();
                    refreshHandler.loadMoreComplete();
                }

            }

            @Override
            public void onError(Throwable e) {
                // On failure the indicators stop. The error hint replaces the list only when
                // nothing is shown, so rows already loaded stay visible.
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                if (adapter.getCount() == 0) {
                    refreshHandler.getHintView().showError((View.OnClickListener) null);
                }
            }

            @Override
            public void onComplete() {

            }
        });


    }
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list from the first page each time the page returns to the foreground; it
        // is also the first load, since onCreate sends no request.
        onRefresh();
    }
    private void initData() {


    }
}
