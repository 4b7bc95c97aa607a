/*
 * Drives a doctor's patient home screen: a week or month calendar, an optional banner, shortcut
 * tiles that route to other screens, and a paged list of patients for the chosen day. onStart and
 * pull-to-refresh ask the server for the days to mark in the shown month and for three per-type
 * counts on currentDate. The counts decide which tabs appear and which list loads first. Types 1
 * and 2 fetch module ids and then pages of ten through loadPatientsByType and loadPatientsPage,
 * while type 3 pages directly through loadJiuzhenList. Every loader appends to the shared patients
 * list and shares the offset, loadedCount, moduleId, moduleIds and currentType fields, which
 * load-more reads to request the next page.
 */
package com.syteza.ngaridoctor.home;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.DevelopmentEnvironment;
import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.StickyNavLayout;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.decorator.CalendarEventAdapter;
import com.syteza.ngaridoctor.decorator.DotDecorator;
import com.syteza.ngaridoctor.decorator.HighlightDecorator;
import com.syteza.ngaridoctor.decorator.SelectionDecorator;
import com.syteza.ngaridoctor.home.data.MyPatientHomePatientAdapter;
import com.syteza.ngaridoctor.home.data.MyPatientJiuzhenHomePatientAdapter;
import com.syteza.ngaridoctor.http.request.FindBannerByDoctorIdFollowup;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.patient.FollowUpPlanActivity;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.lidroid.xutils.util.LogUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.DatePatient;
import eh.entity.mpi.Patient;
import eh.entity.msg.Banner;

import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own date and month listener for the calendar view; initCalendar registers this
 * instance for both callbacks.
 */
public class PatientHomeActivity extends SysFragment implements OnDateSelectedListener, OnMonthChangedListener {
    /**
     * Day last picked in the calendar. It starts as today in initCalendar and is handed to each
     * new HighlightDecorator that handleDates builds.
     */
    private CalendarDay selectedDay;
    /**
     * Day key sent with every count and list request, as year, month and day with no leading
     * zeros. onViewCreated sets it to today and onDateSelected replaces it.
     */
    private String currentDate;
    /**
     * Parses the date-time strings returned by the schedule request, so each server entry must
     * match the year-month-day hour:minute:second pattern.
     */
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat dayFormat;
    /**
     * Last state reported by StickyNavLayout. Pull-to-refresh is enabled only while this equals 1.
     */
    private int stickyState = 1;
    private BGABanner banner;

    /**
     * Runs each time the fragment becomes visible, so the month marks and the day counts reload
     * after returning from another screen. moduleId is reset to 0 so that the first page requested
     * afterwards does not continue from an old module.
     */
    @Override
    public void onStart() {
        super.onStart();
        moduleId = 0;
        loadPatientsForDate(selectedDate);
        loadPatientCounts();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
    }

    /**
     * The order of the calls matters. dayFormat must exist before currentDate is set. initViews
     * binds refreshLayout and recyclerView, which initRefresh passes to RefreshHandler. All of
     * this finishes before onStart issues its first requests.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unpadded month and day give the same shape as the keys built by hand in onDateSelected
        // and onMonthChanged, so the server receives one format whichever path set the date.
        dayFormat = new SimpleDateFormat("yyyy-M-d");
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Seeds currentDate with today, because loadPatientCounts in onStart reads it before the
        // user has picked any day.
        currentDate = dayFormat.format(new Date());
        initViews();
        initRefresh();
        initCalendar();
        // The banner loads here once and then again on every pull-to-refresh, but not in onStart.
        loadBanner();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The tab labels and indicator images are reused across count responses. A visible indicator
     * also marks the selected tab: each tab click handler returns early when its own indicator is
     * already showing.
     */
    private TextView followPatientText;
    private TextView jiuzhenPatientText;
    private TextView yuzhenPatientText;

    private ImageView followPatientIndicator;
    private ImageView jiuzhenPatientIndicator;
    private ImageView yuzhenPatientIndicator;

    /**
     * Shared-element pairs for the five shortcut tiles. Every tile click passes all five, so the
     * routed screen can animate from any of them.
     */
    private Pair mypatientPair;
    private Pair followupPair;
    private Pair addPatientPair;
    private Pair createPlanPair;
    private Pair phoneFollowupPair;
    private TextView yearTextView;
    private TextView monthTextView;
    private TextView leftMonthTextView;
    private TextView leftYearTextView;

    /**
     * Binds every view this fragment uses and installs the scroll and touch rules that tie the
     * list, the sticky header and the calendar mode together. The listeners it installs read
     * refreshHandler, which initRefresh creates right after this method returns.
     */
    private void initViews() {
        followPatientText = (TextView) mRootView.findViewById(R.id.tv1);
        jiuzhenPatientText = (TextView) mRootView.findViewById(R.id.tv2);
        yuzhenPatientText = (TextView) mRootView.findViewById(R.id.tv3);

        followPatientIndicator = (ImageView) mRootView.findViewById(R.id.img1);
        jiuzhenPatientIndicator = (ImageView) mRootView.findViewById(R.id.img2);
        yuzhenPatientIndicator = (ImageView) mRootView.findViewById(R.id.img3);

        followPatientLayout = (LinearLayout) mRootView.findViewById(R.id.ll_followuppatient);
        jiuzhenPatientLayout = (LinearLayout) mRootView.findViewById(R.id.ll_jiuzhenpatient);
        yuzhenPatientLayout = (LinearLayout) mRootView.findViewById(R.id.ll_yuzhenpatient);

        monthTextView = (TextView) mRootView.findViewById(R.id.tv_top_month);
        yearTextView = (TextView) mRootView.findViewById(R.id.tv_top_year);
        leftMonthTextView = (TextView) mRootView.findViewById(R.id.tv_left_month);
        leftYearTextView = (TextView) mRootView.findViewById(R.id.tv_left_year);
        // Calendar.MONTH is zero-based, so 1 is added before the fixed suffix. Both header pairs
        // start with the current year and month.
        Calendar cal = Calendar.getInstance();
        String year = "" + cal.get(Calendar.YEAR);
        String month = (cal.get(Calendar.MONTH) + 1) + "月";
        yearTextView.setText(year);
        monthTextView.setText(month);
        leftMonthTextView.setText(month);
        leftYearTextView.setText(year);
        banner = (BGABanner) findView(R.id.banner_layout);
        mypatientLayout = (LinearLayout) mRootView.findViewById(R.id.ll_mypatient);
        followupLayout = (LinearLayout) mRootView.findViewById(R.id.ll_followup);
        addpatientLayout = (LinearLayout) mRootView.findViewById(R.id.ll_addpatient);
        createPlanLayout = (LinearLayout) mRootView.findViewById(R.id.ll_create_plan);
        phoneFollowupLayout = (LinearLayout) mRootView.findViewById(R.id.ll_phone_followup);
        // The transition names come from the layout. They are read once here and reused on every
        // tile click.
        mypatientPair = new Pair<>(mypatientLayout, ViewCompat.getTransitionName(mypatientLayout));
        followupPair = new Pair<>(followupLayout, ViewCompat.getTransitionName(followupLayout));
        addPatientPair = new Pair<>(addpatientLayout, ViewCompat.getTransitionName(addpatientLayout));
        createPlanPair = new Pair<>(createPlanLayout, ViewCompat.getTransitionName(createPlanLayout));
        phoneFollowupPair = new Pair<>(phoneFollowupLayout, ViewCompat.getTransitionName(phoneFollowupLayout));


        stickyNavLayout = (StickyNavLayout) mRootView.findViewById(R.id.mStickyNavLayout);
        // Ties pull-to-refresh to the sticky layout. The refresh frame is enabled only at scrollY
        // 0, so a downward drag halfway through the header scrolls the page rather than starting a
        // refresh.
        stickyNavLayout.setOnScollListener(new StickyNavLayout.OnScrollListener() {
            @Override
            public void onScroll(float percentOfCollapsing, int scrollY, int maxScrollY) {
                if (scrollY == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onStateChanged(int state) {
                stickyState = state;
                if (stickyState == 1) {
                    refreshHandler.setRefreshEnabled(true);
                } else {
                    refreshHandler.setRefreshEnabled(false);
                }
                LogUtils.e(state + "  onStateChanged " + state);

            }
        });

        stickyNavLayout.setMaxTopTranslationYRate(0);
        // Although this field is assigned after the scroll listener is registered, the listener
        // runs only on later scrolls, when the field is already set.
        refreshLayout = (PtrFrameLayout) mRootView.findViewById(com.hyphenate.easeui.R.id.material_style_ptr_frame);
        refreshLayout.setEnabled(true);
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.mRecyclerview1);
        // Any touch on the list while the calendar is in month mode collapses it to week mode and
        // swaps the top header for the left one. Returning false lets the same touch go on to
        // scroll the list and to reach item clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (calendarMode == CalendarMode.WEEKS) {
                } else {
                    leftCalendarLayout.setVisibility(View.VISIBLE);
                    topCalendarLayout.setVisibility(View.GONE);
                    topCalendarImage.setVisibility(View.GONE);
                    switchToWeekMode();

                }
                return false;
            }
        });
        // canScrollVertically(-1) is false only when the list cannot move further up. Combined
        // with the idle state, this re-enables the sticky layout once the list has come to rest at
        // its top.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(-1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //到顶
                    stickyNavLayout.setEnabled(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    //down
                }

                if (dy < 0) {
                    //up
                    LogUtils.w("down");
                }

            }
        });
        // The left header belongs to week mode, and the top header and its image belong to month
        // mode. They start hidden here to match the week mode that initCalendar sets.
        leftCalendarLayout = (LinearLayout) mRootView.findViewById(R.id.ll_left_calendar);
        topCalendarLayout = (LinearLayout) mRootView.findViewById(R.id.ll_top_calendar);

        topCalendarImage = (ImageView) mRootView.findViewById(R.id.img_top_calendar);
        topCalendarLayout.setVisibility(View.GONE);
        topCalendarImage.setVisibility(View.GONE);
        // The listed ids are the ones onClick below tests, apart from the three tab layouts, whose
        // clicks applyCounts assigns directly.
        setClickableItems(new int[]{R.id.ll_left_calendar, R.id.ll_top_calendar, R.id.ll_mypatient
                , com.hyphenate.easeui.R.id.llrigtht, R.id.ll_followup, R.id.ll_addpatient,
                R.id.ll_create_plan, R.id.ll_phone_followup, R.id.ll_followuppatient,
                R.id.ll_jiuzhenpatient, R.id.ll_yuzhenpatient, R.id.tv_followup_guanli});

        // Touching the empty-day placeholder also collapses the calendar to week mode. Unlike the
        // list's touch listener, it does not swap the header views.
        findViewById(R.id.ll_bottom_emptyview).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switchToWeekMode();
                return false;
            }
        });

    }
    /**
     * Left header shown in week mode; tapping it expands the calendar to month mode.
     */
    private LinearLayout leftCalendarLayout;
    /**
     * Top header and the image below, shown in month mode; tapping the header collapses back to
     * week mode.
     */
    private LinearLayout topCalendarLayout;
    private ImageView topCalendarImage;

    RefreshHandler refreshHandler;

    /**
     * Auto refresh stays off because onStart already issues the first loads. Load more starts
     * enabled, and each loader turns it off when a page returns fewer than ten rows.
     */
    public void initRefresh() {
        refreshHandler = new RefreshHandler(getActivity(), refreshLayout, recyclerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner and the load-more footer are finished at once instead of when the
                // requests end, so a failed request cannot leave them running.
                refreshHandler.getLoadMoreView().reset();
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();

                loadBanner();
                // Refresh repeats the onStart loads and adds the banner. The counts response then
                // restarts the selected list at offset 0 through loadFollowupPatients,
                // loadJiuzhenPatients or loadYuzhenPatients.
                moduleId = 0;
                loadPatientsForDate(selectedDate);
                loadPatientCounts();
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //请求分页数据
                offset = offset + loadedCount;
                // Cleared so that the next page response counts from zero. For type 3,
                // loadJiuzhenList sets it back to 10 right away.
                loadedCount = 0;
                LoadingDialog.show(getActivity());
                // currentType is whatever the last loader stored: 3 means the direct list, and any
                // other value goes back through loadPatientsPage with the stored moduleId.
                if (currentType == 3) {
                    loadJiuzhenList();
                } else {
                    loadPatientsPage(currentType);
                }
            }
        });
        recyclerView.setBackgroundColor(ActivityCompat.getColor(getActivity(), com.hyphenate.easeui.R.color.ngr_windowBackground));

    }


    private MaterialCalendarView calendarView;

    /**
     * Marks selectedDay. It is created once and re-pointed at each picked day through setDay.
     */
    private SelectionDecorator selectionDecorator;
    /**
     * Built by handleDates from the marked days and selectedDay. It stays null until the first
     * schedule response arrives, which is why onDateSelected checks it.
     */
    private HighlightDecorator highlightDecorator;
    private DotDecorator dotDecorator;
    /**
     * Decorator for the marked days of the current month. It is rebuilt on each schedule response,
     * and the previous one is removed first.
     */
    private CalendarEventAdapter eventAdapter;


    /**
     * Sets up the calendar widget: listeners, today as the selected day, the selection and dot
     * decorators, and week mode as the starting layout.
     */
    private void initCalendar() {

        calendarView = (MaterialCalendarView) mRootView.findViewById(R.id.month_calendar);
        calendarView.setTileHeightDp(30);
        calendarView.setOnMonthChangedListener(this);
        Calendar today = Calendar.getInstance();
        calendarView.setSelectedDate(today);
        calendarView.setDateTextAppearance(com.hyphenate.easeui.R.style.text);
        calendarView.setSelectionMode(1);
        Calendar yearStart = Calendar.getInstance();
        yearStart.set(yearStart.get(Calendar.YEAR), 0, 1);
        Calendar yearEnd = Calendar.getInstance();
        yearEnd.set(yearEnd.get(Calendar.YEAR), 11, 31);

        calendarView.setOnDateChangedListener(this);

        selectionDecorator = new SelectionDecorator(getActivity());
        dotDecorator = new DotDecorator(getActivity());
        calendarView.addDecorators(selectionDecorator, dotDecorator);
        // Assigning calendarMode inside the call keeps the field equal to the widget's mode. The
        // list touch listener and onMonthChanged rely on that to choose what to do.
        calendarView.state().edit().setCalendarDisplayMode(calendarMode = CalendarMode.WEEKS).commit();
        selectedDay = CalendarDay.today();
        selectionDecorator.setDay(selectedDay);
        calendarView.addDecorators(selectionDecorator);
        calendarView.invalidateDecorators();

    }


    /**
     * Makes the picked day current. Both header pairs show its month and year, currentDate is
     * rebuilt in the same unpadded shape as dayFormat, the visible list is emptied, and the counts
     * request then chooses a tab and loads its first page. The month marks are not reloaded here;
     * they change only through onMonthChanged, onStart and refresh.
     */
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        selectedDay = date;
        // Re-enabled because the previous day's list may have turned load more off after a short
        // final page.
        refreshHandler.setLoadMoreEnabled(true);
        // The calendar day's month is used zero-based, as in initViews, so 1 is added before
        // display.
        monthTextView.setText(date.getMonth() + 1 + "月");
        yearTextView.setText(date.getYear() + "");
        leftMonthTextView.setText(date.getMonth() + 1 + "月");
        leftYearTextView.setText(date.getYear() + "");
        moduleId = 0;
        String day = date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDay();
        currentDate = day;
        selectionDecorator.setDay(date);
        if (highlightDecorator != null) {
            highlightDecorator.setDay(date);
            widget.addDecorators(highlightDecorator);
        }
        widget.addDecorators(selectionDecorator);
        // Emptying the shared list and notifying whichever adapter exists blanks the screen at
        // once, before the counts and the first page arrive.
        patients.clear();
        if (followupAdapter != null) {
            followupAdapter.notifyDataSetChanged();
        }
        if (jiuzhenAdapter != null) {
            jiuzhenAdapter.notifyDataSetChanged();
        }
        loadPatientCounts();
        widget.invalidateDecorators();
    }


    private LinearLayout followPatientLayout;
    private LinearLayout jiuzhenPatientLayout;
    private LinearLayout yuzhenPatientLayout;
    private LinearLayout mypatientLayout;
    private LinearLayout followupLayout;
    private LinearLayout addpatientLayout;
    private LinearLayout createPlanLayout;
    private LinearLayout phoneFollowupLayout;


    private StickyNavLayout stickyNavLayout;


    private RecyclerView recyclerView;
    private PtrFrameLayout refreshLayout;
    /**
     * Not read by any method shown.
     */
    private int defaultPage = 1;

    /**
     * Rows from the last page that count toward the next offset. loadPatientsPage fills it from
     * the trailing run of rows in one module; loadJiuzhenList fixes it at 10.
     */
    private int loadedCount;
    /**
     * Set true or false as the banner is shown or hidden.
     */
    private boolean hasBanner = false;


    /**
     * The only ways the mode changes are this method and switchToMonthMode, so calendarMode always
     * matches the last mode that was committed.
     */
    public void switchToWeekMode() {
        calendarView.state().edit().setCalendarDisplayMode(calendarMode = CalendarMode.WEEKS).commit();
    }

    public void switchToMonthMode() {
        calendarView.state().edit().setCalendarDisplayMode(calendarMode = CalendarMode.MONTHS).commit();
    }

    /**
     * Key for the month of the calendar page now shown, built in onMonthChanged in the same
     * unpadded year-month-day shape. It is the argument of every schedule request.
     */
    private String selectedDate;
    private CalendarMode calendarMode = CalendarMode.MONTHS; // the served calendar view (1.4.3) has no getCalendarMode()

    /**
     * Called by the calendar view when its page changes. Only one header pair is visible in each
     * mode, so only that pair is updated. The schedule marks are then fetched for the date of the
     * new page.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        selectedDate = date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDay();
        calendarView.setVisibility(View.VISIBLE);
        if (calendarMode == CalendarMode.MONTHS) {
            monthTextView.setText(date.getMonth() + 1 + "月");
            yearTextView.setText(date.getYear() + "");
        } else {
            leftMonthTextView.setText(date.getMonth() + 1 + "月");
            leftYearTextView.setText(date.getYear() + "");
        }
        loadPatientsForDate(selectedDate);
    }

    /**
     * Single click handler for the ids registered in initViews. Each branch tests a different id,
     * so at most one branch does any work for a given click.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_left_calendar) {
            leftCalendarLayout.setVisibility(View.GONE);
            topCalendarLayout.setVisibility(View.VISIBLE);
            topCalendarImage.setVisibility(View.VISIBLE);
            // Records the expand-to-month action before the mode changes.
            Analytics.onEvent(getActivity(), "NRD_Patient_ChangeMouthAndDay");
            switchToMonthMode();
        }
        if (view.getId() == R.id.ll_top_calendar) {
            leftCalendarLayout.setVisibility(View.VISIBLE);
            topCalendarLayout.setVisibility(View.GONE);
            topCalendarImage.setVisibility(View.GONE);
            switchToWeekMode();
        }
        // Each of the five tiles first checks the doctor's certificate and does nothing if the
        // check fails. Each then opens the same routed screen with all five shared elements and a
        // position extra from 0 to 4 that identifies the tile tapped.
        if (view.getId() == R.id.ll_mypatient) {
            if (!DoctorUiHelper.checkCertificate(getActivity())) {
                return;
            }
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickMyPatient");
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    mypatientPair, followupPair, addPatientPair, createPlanPair, phoneFollowupPair);
            ARouter.getInstance().build("/patient/mypatientbussactivity").withOptionsCompat(options).withInt("position", 0).navigation(getActivity());
        }
        if (view.getId() == R.id.ll_followup) {
            if (!DoctorUiHelper.checkCertificate(getActivity())) {
                return;
            }
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickFollowUp");
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    mypatientPair, followupPair, addPatientPair, createPlanPair, phoneFollowupPair);
            ARouter.getInstance().build("/patient/mypatientbussactivity").withOptionsCompat(options).withInt("position", 1).navigation(getActivity());
        }
        if (view.getId() == R.id.ll_addpatient) {
            if (!DoctorUiHelper.checkCertificate(getActivity())) {
                return;
            }
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickAddPatient");
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    mypatientPair, followupPair, addPatientPair, createPlanPair, phoneFollowupPair);
            ARouter.getInstance().build("/patient/mypatientbussactivity").withOptionsCompat(options).withInt("position", 2).navigation(getActivity());
        }
        if (view.getId() == R.id.ll_create_plan) {
            if (!DoctorUiHelper.checkCertificate(getActivity())) {
                return;
            }
            Analytics.onEvent(getActivity(), "NRD_Patient_AddPlan");
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    mypatientPair, followupPair, addPatientPair, createPlanPair, phoneFollowupPair);
            ARouter.getInstance().build("/patient/mypatientbussactivity").withOptionsCompat(options).withInt("position", 3).navigation(getActivity());
        }
        if (view.getId() == R.id.ll_phone_followup) {
            if (!DoctorUiHelper.checkCertificate(getActivity())) {
                return;
            }
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickPhoneFollowUp");
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    mypatientPair, followupPair, addPatientPair, createPlanPair, phoneFollowupPair);
            ARouter.getInstance().build("/patient/mypatientbussactivity").withOptionsCompat(options).withInt("position", 4).navigation(getActivity());
        }
        // Opens the settings screen with no certificate check and no transition.
        if (view.getId() == com.hyphenate.easeui.R.id.llrigtht) {
            ARouter.getInstance().build("/patient/patientmannagesettingsactivity").navigation(getActivity());

        }
        // Opens a web page built on Config.certPath. If that path is null, the buffer stays null
        // and nothing opens. If the mobile number or the doctor id is empty, the method returns
        // early. The query carries un, an optional psd, accessToken and doctorId, followed by
        // report and clinical codes that depend on the build environment.
        if (view.getId() == R.id.tv_followup_guanli) {
            StringBuffer stringBuffer = null;
            String certPath = Config.certPath;
            if (certPath != null) {
                String password = null;
                if (LoginManager.getInstance().getPassword() != null) {
                    password = LoginManager.getInstance().getPassword();
                }
                String userName = LoginManager.getInstance().getMobile();
                String accessToken2 = AppSession.doctorId;
                if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(accessToken2))
                    return;
                stringBuffer = new StringBuffer(Config.certPath);
                stringBuffer.append("patientflow.html?");
                stringBuffer.append("un=");
                // The user name, the password and the access token pass through Uri.encode; the
                // doctor id is appended as it is.
                stringBuffer.append(Uri.encode(userName));
                if (password != null) {
                    stringBuffer.append("&");
                    stringBuffer.append("psd=");
                    stringBuffer.append(Uri.encode(password));
                }
                stringBuffer.append("&");
                stringBuffer.append("accessToken=");
                stringBuffer.append(Uri.encode(LoginManager.getInstance().getAccessToken2()));
                stringBuffer.append("&");
                stringBuffer.append("doctorId=");
                stringBuffer.append(accessToken2);

                // Only these four environments append codes. Any other environment opens the page
                // without reportCode or clinicalCode.
                if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Release)) {
                    stringBuffer.append("&");
                    stringBuffer.append("reportCode=");
                    stringBuffer.append("0001");//报告报表
                    stringBuffer.append("&");
                    stringBuffer.append("clinicalCode=");
                    stringBuffer.append("0002");//临床报表

                } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Test)) {
                    stringBuffer.append("&");
                    stringBuffer.append("reportCode=");
                    stringBuffer.append("00015");//报告报表
                    stringBuffer.append("&");
                    stringBuffer.append("clinicalCode=");
                    stringBuffer.append("00016");//临床报表

                } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.PreRelease)) {
                    stringBuffer.append("&");
                    stringBuffer.append("reportCode=");
                    stringBuffer.append("0001");//报告报表
                    stringBuffer.append("&");
                    stringBuffer.append("clinicalCode=");
                    stringBuffer.append("0002");//临床报表

                } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                    stringBuffer.append("&");
                    stringBuffer.append("reportCode=");
                    stringBuffer.append("0001");//报告报表
                    stringBuffer.append("&");
                    stringBuffer.append("clinicalCode=");
                    stringBuffer.append("0002");//临床报表

                }
            }
            if (stringBuffer != null) {
                WebViewActivity.start(getActivity(), stringBuffer.toString(), "关于全流程管理");
            }

        }

    }

    //切换到预诊列表
    private void loadYuzhenPatients() {
        LoadingDialog.show(getActivity());
        refreshHandler.setLoadMoreEnabled(true);
        offset = 0;
        loadPatientsByType(2);
    }

    //切换到就诊列表
    private void loadJiuzhenPatients() {
        LoadingDialog.show(getActivity());
        offset = 0;
        loadJiuzhenList();
        refreshHandler.setLoadMoreEnabled(true);
    }

    // 查询随访列表
    private void loadFollowupPatients() {
        LoadingDialog.show(getActivity());
        offset = 0;
        moduleId = 0;
        followupAdapter = null;
        refreshHandler.setLoadMoreEnabled(true);
        loadPatientsByType(1);
    }

    // 查询就诊患者列表
    private void loadJiuzhenList() {
        moduleIds.clear();
        // A fixed step of ten, which onLoadMore adds to offset before calling this method for the
        // next page.
        loadedCount = 10;
        currentType = 3;
        HttpClient.getInstance().create(PatientHttpApi.class).findDatePatientWithType(AppSession.doctorId, currentDate, 0, moduleIds, 3, offset, 10).compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                handleJiuzhenResult((ArrayList) o);
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                // After a load more, this takes back the ten rows that onLoadMore added, so the
                // next attempt asks for the same page again.
                offset = offset - loadedCount;
            }

            @Override
            public void onComplete() {
                LoadingDialog.dismiss();
                refreshHandler.refreshComplete();

            }

            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                // Ends any refresh spinner as soon as the request is subscribed, before any data
                // arrives.
                refreshHandler.refreshComplete();

            }

            // On the first page, offset 0, the shared list is emptied and both adapters are
            // dropped. A page shorter than ten turns load more off. A new adapter is created and
            // attached over patients on every page, including pages added by load more.
            public void handleJiuzhenResult(ArrayList<DatePatient> datePatients) {
                LoadingDialog.dismiss();
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                if (offset == 0) {
                    patients.clear();
                    if (followupAdapter != null) {
                        followupAdapter.notifyDataSetChanged();
                    }
                    if (jiuzhenAdapter != null) {
                        jiuzhenAdapter.notifyDataSetChanged();
                    }
                    followupAdapter = null;
                    jiuzhenAdapter = null;
                }
                if (datePatients.size() < 10) {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                patients.addAll(datePatients);
                jiuzhenAdapter = new MyPatientJiuzhenHomePatientAdapter(getActivity(), patients, R.layout.item_patient_jiuzhen);
                recyclerView.setAdapter(jiuzhenAdapter);
                jiuzhenAdapter.notifyDataSetChanged();
                jiuzhenAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, Object item) {
                        onPatientClick(view, position, (DatePatient) item);
                    }

                    public void onPatientClick(View v, int position, DatePatient patient) {
                        // Opens the patient screen with the row's mpiId; the false flag is passed
                        // through unchanged.
                        PatientAvatarLoader.startPatientInfo(getActivity(), patient.mpiId, false);
                    }
                });

            }
        });

    }

    /**
     * Highlights one of the three tab slots, 1 to 3, and dims the other two; any other value
     * changes nothing. The numbers refer to slot positions, not list types: in the two-tab layouts
     * the second slot can hold another list's count, so loading that list still calls position 2.
     */
    private void updateTabs(int position) {
        switch (position) {
            case 1:
                followPatientIndicator.setVisibility(View.VISIBLE);
                followPatientText.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
                jiuzhenPatientIndicator.setVisibility(View.INVISIBLE);
                jiuzhenPatientText.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                yuzhenPatientIndicator.setVisibility(View.INVISIBLE);
                yuzhenPatientText.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                break;
            case 2:
                followPatientIndicator.setVisibility(View.INVISIBLE);
                followPatientText.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                jiuzhenPatientIndicator.setVisibility(View.VISIBLE);
                jiuzhenPatientText.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
                yuzhenPatientIndicator.setVisibility(View.INVISIBLE);
                yuzhenPatientText.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                break;
            case 3:
                followPatientIndicator.setVisibility(View.INVISIBLE);
                followPatientText.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                jiuzhenPatientIndicator.setVisibility(View.INVISIBLE);
                jiuzhenPatientText.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                yuzhenPatientIndicator.setVisibility(View.VISIBLE);
                yuzhenPatientText.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so returning from a routed screen counts as another page view.
        Analytics.onEvent(getActivity(), "NRD_Patient_PageView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Asks for the doctor's banners. A null result hides both the banner and its container and
     * redraws the sticky layout without them. The error callback is empty, so a failed request
     * leaves the banner in whatever state it was in before.
     */
    private void loadBanner() {
        FindBannerByDoctorIdFollowup search = new FindBannerByDoctorIdFollowup();
        search.doctorId = AppSession.doctorId;
        RequestHelper.request(search, regionBanner -> {
            if (regionBanner == null) {
                banner.setVisibility(View.GONE);
                findViewById(R.id.fl_banner).setVisibility(View.GONE);
                hasBanner = false;
                stickyNavLayout.invalidate();
                return;
            }
            // The raw result is cast to a list of Banner; showBanner then decides whether anything
            // is shown.
            showBanner((List) regionBanner);
        }, (code, msg) -> {

        });
    }

    /**
     * An empty or null list hides the banner exactly as a null response does. Otherwise the banner
     * and its container are shown, the image adapter and click delegate are replaced, and the data
     * is set last so the new adapter fills the items.
     */
    private void showBanner(List<Banner> patientBannerList) {

        if (!CollectionUtils.isNotEmpty(patientBannerList)) {
            banner.setVisibility(View.GONE);
            findViewById(R.id.fl_banner).setVisibility(View.GONE);
            hasBanner = false;
            stickyNavLayout.invalidate();
            return;
        }
        hasBanner = true;
        banner.setVisibility(View.VISIBLE);
        findViewById(R.id.fl_banner).setVisibility(View.VISIBLE);
        stickyNavLayout.invalidate();
        banner.setAdapter(new BGABanner.Adapter<ImageView, Banner>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, Banner model, int position) {

                // Each image URL is Config.pushHost followed by the photo path of the model. The
                // same drawable stands in while loading and after a failure.
                Glide.with(getActivity())
                        .load(Config.pushHost + model.getPhoto())
                        .placeholder(R.drawable.ngr_patient_back_main_banner_empty)
                        .error(R.drawable.ngr_patient_back_main_banner_empty)
                        .centerCrop()
                        .dontAnimate()
                        .into(itemView);
            }
        });
        banner.setDelegate(new BGABanner.Delegate<ImageView, Banner>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, Banner model, int position) {
                // Banners with an empty link do nothing when tapped. Otherwise the login query is
                // appended with ? or &, depending on whether the link already has a query, and the
                // page opens titled with the banner name.
                String link = model.getLink();
                if (!StringUtils.isEmpty(link)) {
                    String password = null;
                    if (LoginManager.getInstance().getPassword() != null) {
                        password = LoginManager.getInstance().getPassword();
                    }
                    String userName = LoginManager.getInstance().getMobile();
                    String accessToken2 = AppSession.doctorId;
                    StringBuffer stringBuffer = new StringBuffer(link);
                    if (link.contains("?")) {
                        stringBuffer.append("&");
                        stringBuffer.append("un=");
                        stringBuffer.append(userName);
                        if (password != null) {
                            stringBuffer.append("&");
                            stringBuffer.append("psd=");
                            stringBuffer.append(Uri.encode(password));
                        }
                        stringBuffer.append("&");
                        stringBuffer.append("accessToken=");
                        stringBuffer.append(Uri.encode(LoginManager.getInstance().getAccessToken2()));
                        stringBuffer.append("&");
                        stringBuffer.append("doctorId=");
                        stringBuffer.append(accessToken2);

                    } else {
                        stringBuffer.append("?");
                        stringBuffer.append("un=");
                        stringBuffer.append(userName);
                        if (password != null) {
                            stringBuffer.append("&");
                            stringBuffer.append("psd=");
                            stringBuffer.append(Uri.encode(password));
                        }
                        stringBuffer.append("&");
                        stringBuffer.append("accessToken=");
                        stringBuffer.append(Uri.encode(LoginManager.getInstance().getAccessToken2()));
                        stringBuffer.append("&");
                        stringBuffer.append("doctorId=");
                        stringBuffer.append(accessToken2);
                    }

                    WebViewActivity.start(getActivity(), stringBuffer.toString(), model.getBannerName());
                }
            }
        });
        // The tip list passed is null.
        banner.setData(patientBannerList, null);

    }


    /**
     * Shows the list area before asking for the three counts, so a day that was empty before does
     * not keep its placeholder while the request runs. The response then decides which tabs exist
     * and triggers the first page load. An error is ignored, which leaves the previous tabs and
     * list in place.
     */
    private void loadPatientCounts() {
        recyclerView.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_bottom_emptyview).setVisibility(View.GONE);
        findViewById(R.id.ll_patientlist).setVisibility(View.VISIBLE);
        HttpClient.getInstance().create(PatientHttpApi.class).getTypeCount(AppSession.doctorId, currentDate).compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        applyCounts((String) o);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                    }

                    // Hides every tab and indicator, then reads the three counts. If a key is
                    // missing, getInt throws, and the catch below leaves every tab hidden. With
                    // three counts that are each either positive or not, there are eight
                    // combinations, and each one matches exactly one of the blocks below. The
                    // slots fill in the order follow, jiuzhen, yuzhen, skipping any count that is
                    // zero or less, and the first filled slot is selected and loaded.
                    public void applyCounts(String string) {
                        try {
                            followPatientLayout.setVisibility(View.INVISIBLE);
                            jiuzhenPatientLayout.setVisibility(View.INVISIBLE);
                            yuzhenPatientLayout.setVisibility(View.INVISIBLE);
                            followPatientIndicator.setVisibility(View.INVISIBLE);
                            jiuzhenPatientIndicator.setVisibility(View.INVISIBLE);
                            yuzhenPatientIndicator.setVisibility(View.INVISIBLE);
                            int followCount;
                            int jiuzhenCount;
                            int yuzhenCount;
                            JSONObject jo = new JSONObject(string);
                            followCount = jo.getInt("followPatient");
                            jiuzhenCount = jo.getInt("visitPatient");
                            yuzhenCount = jo.getInt("preVisitPatient");

                            // With no patients of any type, the list area and the RecyclerView
                            // give way to the empty placeholder, and no list request is sent.
                            if (followCount <= 0 && jiuzhenCount <= 0 && yuzhenCount <= 0) {
                                findViewById(R.id.ll_patientlist).setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                findViewById(R.id.ll_bottom_emptyview).setVisibility(View.VISIBLE);
                                return;
                            } else if (followCount > 0 && jiuzhenCount > 0 && yuzhenCount > 0) {

                                followPatientLayout.setVisibility(View.VISIBLE);
                                jiuzhenPatientLayout.setVisibility(View.VISIBLE);
                                yuzhenPatientLayout.setVisibility(View.VISIBLE);
                                // Each tab handler returns if its indicator is already visible, so
                                // tapping the selected tab does not reload it. Otherwise the
                                // handler resets offset, empties the shared list, drops both
                                // adapters, loads its type and moves the highlight.
                                followPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (followPatientIndicator.getVisibility() == View.VISIBLE) {
                                            return;
                                        }
                                        offset = 0;
                                        patients.clear();
                                        if (followupAdapter != null) {
                                            followupAdapter.notifyDataSetChanged();
                                        }
                                        if (jiuzhenAdapter != null) {
                                            jiuzhenAdapter.notifyDataSetChanged();
                                        }
                                        refreshHandler.setLoadMoreEnabled(true);
                                        followupAdapter = null;
                                        jiuzhenAdapter = null;
                                        loadFollowupPatients();
                                        updateTabs(1);
                                    }
                                });
                                jiuzhenPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (jiuzhenPatientIndicator.getVisibility() == View.VISIBLE) {
                                            return;
                                        }
                                        offset = 0;
                                        patients.clear();
                                        if (followupAdapter != null) {
                                            followupAdapter.notifyDataSetChanged();
                                        }
                                        if (jiuzhenAdapter != null) {
                                            jiuzhenAdapter.notifyDataSetChanged();
                                        }

                                        refreshHandler.setLoadMoreEnabled(true);
                                        followupAdapter = null;
                                        jiuzhenAdapter = null;
                                        loadJiuzhenPatients();
                                        updateTabs(2);
                                    }
                                });

                                yuzhenPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (yuzhenPatientIndicator.getVisibility() == View.VISIBLE) {
                                            return;
                                        }
                                        offset = 0;
                                        // Only the yuzhen handlers reset moduleId, because
                                        // loadYuzhenPatients does not do it itself, unlike
                                        // loadFollowupPatients.
                                        moduleId = 0;
                                        patients.clear();
                                        if (followupAdapter != null) {
                                            followupAdapter.notifyDataSetChanged();
                                        }
                                        if (jiuzhenAdapter != null) {
                                            jiuzhenAdapter.notifyDataSetChanged();
                                        }

                                        refreshHandler.setLoadMoreEnabled(true);
                                        followupAdapter = null;
                                        jiuzhenAdapter = null;
                                        loadYuzhenPatients();
                                        updateTabs(3);
                                    }
                                });

                                followPatientText.setText("随访患者" + "(" + followCount + ")");
                                followPatientText.setTextColor(getActivity().getResources().getColor(R.color.ngr_colorPrimary));
                                followPatientIndicator.setVisibility(View.VISIBLE);

                                jiuzhenPatientText.setText("就诊患者" + "(" + jiuzhenCount + ")");
                                jiuzhenPatientText.setTextColor(getActivity().getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                                jiuzhenPatientIndicator.setVisibility(View.INVISIBLE);

                                yuzhenPatientText.setText("预诊患者" + "(" + yuzhenCount + ")");
                                yuzhenPatientText.setTextColor(getActivity().getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                                yuzhenPatientIndicator.setVisibility(View.INVISIBLE);

                                // When all three types have patients, the follow slot starts
                                // selected and its list loads.
                                loadFollowupPatients();
                            }
                            //随访
                            if (followCount > 0 && jiuzhenCount <= 0 && yuzhenCount <= 0) {
                                followPatientLayout.setVisibility(View.VISIBLE);
                                jiuzhenPatientLayout.setVisibility(View.INVISIBLE);
                                yuzhenPatientLayout.setVisibility(View.INVISIBLE);
                                followPatientIndicator.setVisibility(View.VISIBLE);
                                followPatientText.setText("随访患者" + "(" + followCount + ")");
                                followPatientText.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
                                // With a single type, only the first slot is visible. Its listener
                                // is replaced with a no-op so that a handler left from an earlier
                                // day's response cannot reload a tab that is already shown. The
                                // hidden slots are INVISIBLE, so they receive no taps.
                                followPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {


                                    }
                                });
                                loadFollowupPatients();
                            }

                            //就诊
                            if (followCount <= 0 && jiuzhenCount > 0 && yuzhenCount <= 0) {
                                followPatientLayout.setVisibility(View.VISIBLE);
                                jiuzhenPatientLayout.setVisibility(View.INVISIBLE);
                                yuzhenPatientLayout.setVisibility(View.INVISIBLE);
                                followPatientIndicator.setVisibility(View.VISIBLE);
                                followPatientText.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));

                                // The first slot shows the jiuzhen count here even though its
                                // fields are named for follow.
                                followPatientText.setText("就诊患者" + "(" + jiuzhenCount + ")");

                                followPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                });
                                loadJiuzhenPatients();
                            }

                            //预诊
                            if (followCount <= 0 && jiuzhenCount <= 0 && yuzhenCount > 0) {
                                followPatientLayout.setVisibility(View.VISIBLE);
                                jiuzhenPatientLayout.setVisibility(View.INVISIBLE);
                                yuzhenPatientLayout.setVisibility(View.INVISIBLE);
                                followPatientIndicator.setVisibility(View.VISIBLE);
                                followPatientText.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));

                                followPatientText.setText("预诊患者" + "(" + yuzhenCount + ")");
                                followPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {


                                    }
                                });
                                loadYuzhenPatients();

                            }
                            //随访、就诊
                            if (followCount > 0 && jiuzhenCount > 0 && yuzhenCount <= 0) {
                                followPatientLayout.setVisibility(View.VISIBLE);
                                jiuzhenPatientLayout.setVisibility(View.VISIBLE);
                                yuzhenPatientLayout.setVisibility(View.INVISIBLE);
                                followPatientText.setText("随访患者" + "(" + followCount + ")");
                                followPatientIndicator.setVisibility(View.VISIBLE);
                                jiuzhenPatientText.setText("就诊患者" + "(" + jiuzhenCount + ")");
                                jiuzhenPatientIndicator.setVisibility(View.INVISIBLE);
                                followPatientText.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
                                jiuzhenPatientText.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));

                                followPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (followPatientIndicator.getVisibility() == View.VISIBLE) {
                                            return;
                                        }
                                        offset = 0;
                                        patients.clear();
                                        if (followupAdapter != null) {
                                            followupAdapter.notifyDataSetChanged();
                                        }
                                        if (jiuzhenAdapter != null) {
                                            jiuzhenAdapter.notifyDataSetChanged();
                                        }

                                        refreshHandler.setLoadMoreEnabled(true);
                                        followupAdapter = null;
                                        jiuzhenAdapter = null;
                                        loadFollowupPatients();
                                        updateTabs(1);
                                    }
                                });
                                jiuzhenPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (jiuzhenPatientIndicator.getVisibility() == View.VISIBLE) {
                                            return;
                                        }
                                        offset = 0;
                                        patients.clear();
                                        if (followupAdapter != null) {
                                            followupAdapter.notifyDataSetChanged();
                                        }
                                        if (jiuzhenAdapter != null) {
                                            jiuzhenAdapter.notifyDataSetChanged();
                                        }

                                        refreshHandler.setLoadMoreEnabled(true);
                                        followupAdapter = null;
                                        jiuzhenAdapter = null;
                                        loadJiuzhenPatients();
                                        updateTabs(2);

                                    }
                                });
                                loadFollowupPatients();
                            }
                            //随访、预诊
                            if (followCount > 0 && jiuzhenCount <= 0 && yuzhenCount > 0) {
                                followPatientLayout.setVisibility(View.VISIBLE);
                                jiuzhenPatientLayout.setVisibility(View.VISIBLE);
                                yuzhenPatientLayout.setVisibility(View.INVISIBLE);
                                followPatientText.setText("随访患者" + "(" + followCount + ")");

                                followPatientIndicator.setVisibility(View.VISIBLE);

                                jiuzhenPatientText.setText("预诊患者" + "(" + yuzhenCount + ")");

                                followPatientText.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
                                jiuzhenPatientText.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                                jiuzhenPatientIndicator.setVisibility(View.INVISIBLE);
                                followPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (followPatientIndicator.getVisibility() == View.VISIBLE) {
                                            return;
                                        }
                                        offset = 0;
                                        patients.clear();
                                        if (followupAdapter != null) {
                                            followupAdapter.notifyDataSetChanged();
                                        }
                                        if (jiuzhenAdapter != null) {
                                            jiuzhenAdapter.notifyDataSetChanged();
                                        }
                                        refreshHandler.setLoadMoreEnabled(true);
                                        followupAdapter = null;
                                        jiuzhenAdapter = null;
                                        loadFollowupPatients();
                                        updateTabs(1);
                                    }
                                });
                                jiuzhenPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (jiuzhenPatientIndicator.getVisibility() == View.VISIBLE) {
                                            return;
                                        }
                                        offset = 0;
                                        patients.clear();
                                        if (followupAdapter != null) {
                                            followupAdapter.notifyDataSetChanged();
                                        }
                                        if (jiuzhenAdapter != null) {
                                            jiuzhenAdapter.notifyDataSetChanged();
                                        }
                                        refreshHandler.setLoadMoreEnabled(true);
                                        followupAdapter = null;
                                        jiuzhenAdapter = null;
                                        loadYuzhenPatients();
                                        updateTabs(2);
                                    }
                                });

                                loadFollowupPatients();
                            }

                            //就诊、预诊
                            if (followCount <= 0 && jiuzhenCount > 0 && yuzhenCount > 0) {
                                followPatientLayout.setVisibility(View.VISIBLE);
                                jiuzhenPatientLayout.setVisibility(View.VISIBLE);
                                yuzhenPatientLayout.setVisibility(View.INVISIBLE);
                                followPatientText.setText("就诊患者" + "(" + jiuzhenCount + ")");

                                followPatientText.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
                                followPatientIndicator.setVisibility(View.VISIBLE);

                                jiuzhenPatientText.setText("预诊患者" + "(" + yuzhenCount + ")");
                                jiuzhenPatientText.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                                jiuzhenPatientIndicator.setVisibility(View.INVISIBLE);
                                followPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (followPatientIndicator.getVisibility() == View.VISIBLE) {
                                            return;
                                        }
                                        offset = 0;
                                        patients.clear();
                                        if (followupAdapter != null) {
                                            followupAdapter.notifyDataSetChanged();
                                        }
                                        if (jiuzhenAdapter != null) {
                                            jiuzhenAdapter.notifyDataSetChanged();
                                        }

                                        refreshHandler.setLoadMoreEnabled(true);
                                        followupAdapter = null;
                                        jiuzhenAdapter = null;
                                        loadJiuzhenPatients();
                                        updateTabs(1);
                                    }
                                });
                                jiuzhenPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (jiuzhenPatientIndicator.getVisibility() == View.VISIBLE) {
                                            return;
                                        }
                                        offset = 0;
                                        patients.clear();
                                        if (followupAdapter != null) {
                                            followupAdapter.notifyDataSetChanged();
                                        }
                                        if (jiuzhenAdapter != null) {
                                            jiuzhenAdapter.notifyDataSetChanged();
                                        }

                                        refreshHandler.setLoadMoreEnabled(true);
                                        followupAdapter = null;
                                        jiuzhenAdapter = null;
                                        loadYuzhenPatients();
                                        updateTabs(2);
                                    }
                                });

                                loadJiuzhenPatients();
                            }
                        } catch (JSONException e) {
                            // After a parse failure, the tabs stay hidden and the previous list is
                            // still shown.
                            e.printStackTrace();
                        }

                    }
                });

    }


    /**
     * Start row of the next request. For the module lists it counts rows inside the current
     * moduleId and restarts at 0 when a page ends in another module; for type 3 it counts rows in
     * the whole list.
     */
    private int offset = 0;
    /**
     * Module of the last row loaded, sent with the next page request. It is seeded from the first
     * entry of moduleIds and set to 0 whenever a list restarts from its beginning.
     */
    private Integer moduleId = 0;
    /**
     * List type of the last loader, used by onLoadMore to pick loadJiuzhenList or
     * loadPatientsPage.
     */
    private int currentType = 1;

    /**
     * 根据类型加载患者moduleIDs列表
     *
     * @param doctorpatientstypeForSearch
     */
    private void loadPatientsByType(int doctorpatientstypeForSearch) {
        currentType = doctorpatientstypeForSearch;
        HttpClient.getInstance().create(PatientHttpApi.class).queryModuleList(AppSession.doctorId, currentDate, doctorpatientstypeForSearch)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                handleModuleResult((ArrayList) o);
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
            }

            @Override
            public void onComplete() {
                LoadingDialog.dismiss();
            }

            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
            }

            public void handleModuleResult(ArrayList<Integer> strings) {
                // The ids replace the whole list and are sent with every later page request of
                // this type.
                moduleIds = strings;
                if (doctorpatientstypeForSearch != 3) {
                    // For a non-empty list, the first id becomes the start module. An empty list
                    // leaves moduleId at its previous value.
                    if (CollectionUtils.isNotEmpty(moduleIds)) {
                        moduleId = moduleIds.get(0);
                    }

                }
                loadPatientsPage(doctorpatientstypeForSearch);

            }
        });
    }

    /**
     * Module ids of the current list, replaced by each module query and cleared by
     * loadJiuzhenList.
     */
    private List<Integer> moduleIds = new ArrayList<>();

    /**
     * Rows behind whichever adapter is showing. Both adapters are constructed with this list, and
     * it is cleared whenever the day, the tab or the first page changes.
     */
    private List<DatePatient> patients = new ArrayList<>();

    /**
     * Requests ten rows of the given type, starting at offset within moduleId and sending the full
     * moduleIds list with the request.
     */
    private void loadPatientsPage(int doctorpatientsForSearch) {
        currentType = doctorpatientsForSearch;
        HttpClient.getInstance().create(PatientHttpApi.class).findDatePatientWithType(AppSession.doctorId, currentDate, moduleId, moduleIds, doctorpatientsForSearch, offset, 10).compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent
                .DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                handlePageResult((ArrayList) o);
            }

            @Override
            public void onError(Throwable e) {
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                LoadingDialog.dismiss();
                offset = offset - loadedCount;

            }

            @Override
            public void onComplete() {
                refreshHandler.refreshComplete();
                LoadingDialog.dismiss();
            }

            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                // Ends any refresh spinner once the request is subscribed.
                refreshHandler.refreshComplete();
            }

            // Merges one page into the shared list. The first page at offset 0 clears the list and
            // drops both adapters. If the last row belongs to a module other than moduleId, offset
            // restarts at 0. A full page of ten adds its trailing run of rows that share the last
            // row's module to loadedCount. Group headers are then marked, moduleId moves to the
            // last row's module, and the rows are appended and shown through the follow adapter.
            public void handlePageResult(ArrayList<DatePatient> datePatients) {
                LoadingDialog.dismiss();
                if (offset == 0) {
                    loadedCount = 0;
                    patients.clear();
                    if (followupAdapter != null) {
                        followupAdapter.notifyDataSetChanged();
                    }
                    if (jiuzhenAdapter != null) {
                        jiuzhenAdapter.notifyDataSetChanged();
                    }
                    followupAdapter = null;
                    jiuzhenAdapter = null;
                }
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();

                if (CollectionUtils.isNotEmpty(datePatients)) {
                    // Compares the last row rather than the first because the next request
                    // continues from the last row's module. With moduleId A and a last row in
                    // module B, offset becomes 0, and the trailing count of B rows becomes the
                    // next step.
                    if (!datePatients.get(datePatients.size() - 1).moduleId.equals(moduleId)) {
                        offset = 0;
                    }
                }
                // A short page is taken to be the end of the data, so load more turns off and
                // loadedCount keeps its previous value.
                if (datePatients.size() < 10) {
                    refreshHandler.setLoadMoreEnabled(false);
                } else {
                    // 统计末尾与最后一项同一模块的条数
                    for (int index = datePatients.size() - 1; index >= 0; index--) {
                        DatePatient patient = datePatients.get(index);
                        if (index == datePatients.size() - 1) {
                            loadedCount = loadedCount + 1;

                        } else {
                            if (!patient.moduleId.equals(datePatients.get(datePatients.size() - 1).moduleId)) {
                                break;
                            } else {
                                loadedCount = loadedCount + 1;
                            }
                        }
                    }

                }
                for (int index = 0; index < datePatients.size(); index++) {
                    // Every iteration stores the same value, the module of the page's last row,
                    // which the next request uses.
                    moduleId = datePatients.get(datePatients.size() - 1).moduleId;
                    DatePatient patient = datePatients.get(index);
                    // The first row of a later page opens a header only if its module differs from
                    // the last row already held. On a page at offset 0 this branch is skipped, so
                    // that row keeps the flag it arrived with.
                    if (index == 0 && offset > 0 && !patients.isEmpty()) {
                        if (!datePatients.get(0).moduleId.equals(patients.get(patients.size() - 1).moduleId)) {
                            patient.showTopView = true;
                        } else {
                            patient.showTopView = false;
                        }
                    }
                    // Inside a page, a row opens a header exactly when its module differs from the
                    // row before it.
                    if (index >= 1) {
                        if (patient.moduleId.equals(datePatients.get(index - 1).moduleId)) {
                            patient.showTopView = false;
                        } else {
                            patient.showTopView = true;
                        }

                    }

                    // Rows with module 0 always show a header, whatever the neighbouring rows are.
                    if (patient.moduleId == 0) {
                        patient.showTopView = true;
                    }

                    datePatients.set(index, patient);
                }


                patients.addAll(datePatients);

                refreshFollowupAdapter();
            }

        });

    }

    /**
     * Adapter for type 3 rows. After a load finishes, at most one of the two adapters is attached
     * to the list.
     */
    private MyPatientJiuzhenHomePatientAdapter jiuzhenAdapter;

    /**
     * Adapter for the module-grouped lists; set to null whenever a list restarts so the next page
     * builds and attaches a new one.
     */
    MyPatientHomePatientAdapter followupAdapter;


    /**
     * Reuses the adapter already attached and just notifies it, returning early. Otherwise it
     * builds one over patients, wires row clicks to the follow-up plan screen and attaches it with
     * the default animator.
     */
    private void refreshFollowupAdapter() {
        if (followupAdapter != null) {
            followupAdapter.notifyDataSetChanged();
            return;
        } else {
            followupAdapter = new MyPatientHomePatientAdapter(getActivity(), patients, R.layout.item_patient_followup);
            followupAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<DatePatient>() {
                public void onItemClick(View view, int position, DatePatient item) {
                    openFollowUpPlan(view, position, item);
                }

                // doctorId stays 0 when the row belongs to the signed-in doctor or carries no
                // doctor id. An empty id is first overwritten on the row with the session id,
                // which makes the comparison equal. Any other id is parsed with Integer.parseInt,
                // which throws NumberFormatException if the text is not a decimal integer.
                private void openFollowUpPlan(View v, int position, DatePatient patient) {
                    int doctorId = 0;
                    if (TextUtils.isEmpty(patient.doctorId)) {
                        patient.doctorId = AppSession.doctorId;
                    }
                    if (!TextUtils.equals(patient.doctorId, AppSession.doctorId)) {
                        doctorId = Integer.parseInt(patient.doctorId);
                    }

                    Analytics.onEvent(getActivity(), "NRD_Patient_ClickSchedule");
                    // A new Patient is built from the row's name and mpiId; isFromDate tells the
                    // plan screen that the launch came from this date view.
                    Patient p = new Patient();
                    p.setPatientName(patient.name);
                    p.setMpiId(patient.mpiId);
                    p.isFromDate = true;
                    FollowUpPlanActivity.launchWithTeam(getActivity(), p, patient.planId, patient.planEditable, patient.teamPlanId, patient.progressStatus, doctorId);
                }
            });


            recyclerView.setAdapter(followupAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
        followupAdapter.notifyDataSetChanged();

    }

    /**
     * Days parsed from the last schedule response. The same list instance is shared by the event
     * adapter and the highlight decorator, and it is cleared before each refill.
     */
    private ArrayList<CalendarDay> markedDays = new ArrayList<>();

    /**
     * Fetches the schedule date-time strings returned for the given date and marks those days on
     * the calendar. Each response rebuilds the event adapter and the highlight decorator, which
     * takes the current selectedDay.
     */
    private void loadPatientsForDate(String date) {

        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(PatientHttpApi.class).findMyScheduleWithMonth(AppSession.doctorId, date).compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                handleDates((ArrayList) o);
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
            }

            @Override
            public void onComplete() {
                LoadingDialog.dismiss();
            }

            public void handleDates(ArrayList<String> dates) {
                LoadingDialog.dismiss();
                markedDays.clear();
                // The previous event adapter is removed before the new one is built, so repeated
                // month loads do not stack several adapters on the calendar.
                calendarView.removeDecorator(eventAdapter);
                try {
                    for (int i = 0; i < dates.size(); ++i) {
                        // An entry that does not match dateTimeFormat throws ParseException. The
                        // catch then skips building and adding the new decorators, while the days
                        // parsed before it stay in markedDays.
                        CalendarDay day = CalendarDay.from(dateTimeFormat.parse(dates.get(i)));
                        markedDays.add(day);
                    }
                    calendarView.invalidateDecorators();
                    eventAdapter = new CalendarEventAdapter(getActivity(), markedDays, null);

                    // The new highlight decorator takes the marked days and the current
                    // selectedDay; onDateSelected later moves it with setDay.
                    highlightDecorator = new HighlightDecorator(markedDays, selectedDay);
                    calendarView.addDecorators(eventAdapter);
                    calendarView.addDecorators(highlightDecorator);
                    calendarView.invalidateDecorators();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getLayoutResource() {
        // Layout inflated by the base fragment, containing every view id that initViews and
        // initCalendar look up.
        return R.layout.activity_patient_home;
    }

}
