/*
 * Lists the doctors of one department passed in through the launching intent and lets the user
 * pick one, with an optional horizontal strip of work dates above the list. onCreate builds the
 * views and hands off to initData, which reads the intent extras, decides whether the date strip
 * is used and starts the first loads. Work dates flow into showDates; both the full department
 * list and a date's doctors flow into showDoctors, which builds the doctor adapter on first use
 * and refills it later. Tapping a date or the "all" label swaps the list's source, while the
 * fields bussType, selectedDatePos and start are shared across these steps.
 */
package com.syteza.ngaridoctor.select;

import com.syteza.ngaridoctor.nnzhys.R;

import android.os.Bundle;
import com.syteza.ngaridoctor.consultation.data.DoctorAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.DoctorEventListener;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.http.model.DoctorEvent;
import com.syteza.ngaridoctor.http.model.EffectiveWorkDate;
import com.syteza.ngaridoctor.http.request.EffectiveSourceDoctorsRequest;
import com.syteza.ngaridoctor.http.request.EffectiveWorkDatesRequest;
import com.syteza.ngaridoctor.http.request.QueryDoctorList;
import com.syteza.ngaridoctor.http.request.QueryDoctorListTransferWithApp;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.http.response.EffectiveWorkDatesResponse;
import com.syteza.ngaridoctor.http.response.QueryDoctorListResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;

import eh.entity.base.Department;
import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择科室跳转医生列表界面
 */
@Route(path = "/select/doctorlistfordepart")
public class DoctorListForDepartActivity extends SysFragmentActivity {
    /**
     * Owns the pull-to-refresh container, the doctor RecyclerView and the hint view that shows
     * loading, empty or hidden states for the list.
     */
    RefreshHandler refreshHandler;
    RecyclerView dateRecyclerView;
    /**
     * Read from the intent in initData; every request takes its dept and organ ids from it, so it
     * must be present before any load runs.
     */
    Department department;
    /**
     * Chooses both the request type in loadDoctors and the listener that receives a picked doctor;
     * when true the date strip is also hidden.
     */
    boolean isReceive;
    boolean hideBadge;
    boolean hideDateList;
    private LinearLayout dateLayout;
    private TextView allTextView;
    private FrameLayout allFrameLayout;
    private EffectiveWorkDatesResponse workDatesResponse;
    /**
     * Index of the date currently marked selected, or -1 when none is; it is used to clear the
     * previous date's flag on the next tap.
     */
    private int selectedDatePos = -1;
    private BaseRecyclerViewAdapter<EffectiveWorkDate> dateAdapter;
    /**
     * Business type taken from the intent, 4 when the extra is absent; only types 1 and 4 use the
     * date strip, and type 2 blocks doctors that are not open.
     */
    private int bussType;
    /**
     * Paging offset sent with the per-date doctor request; it is reset to 0 on refresh and on each
     * date tap.
     */
    private int start;
    DoctorAdapter doctorAdapter;
    private RecyclerView doctorRecyclerView;
    private ArrayList<Doctor> doctors;

    /**
     * Builds the layout by adding the refresh container under layout_root, then defers all data
     * work to initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_select_activity_doctorlist);
        LinearLayout root = (LinearLayout) findViewById(R.id.layout_root);
        refreshHandler = new RefreshHandler(this, RefreshHandler.ContentType.RecylerView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(refreshHandler.getRootLayout(), params);
        refreshHandler.setLoadMoreEnabled(false);
        doctorRecyclerView = refreshHandler.getRecyclerView();
        dateRecyclerView = (RecyclerView) findView(R.id.list_h_dates);
        dateLayout = (LinearLayout) findView(R.id.linearLayout_rv);
        allTextView = (TextView) findView(R.id.textview_all);
        allFrameLayout = (FrameLayout) findView(R.id.framlayout_all);
        // Refresh stays off while the views are wired; initData turns it back on once the date
        // strip and listeners are set.
        refreshHandler.setRefreshEnabled(false);
        doctorRecyclerView.addItemDecoration(
                new DividerDecoration(this, 1));
        bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        // Registers only textview_all, so onClick below handles taps on the "all" label.
        setClickableItems(new int[]{R.id.textview_all});
        initData();
    }

    /**
     * Reads the intent flags, sets the title to the department name, sets up the date strip and
     * refresh listeners, then makes the first doctor load.
     */
    private void initData
            () {
        // getName is called on this a few lines later, so the activity needs a Department in this
        // extra to start.
        department = (Department) getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
        refreshHandler.setAutoRefresh(false);
        isReceive = getIntent().getBooleanExtra("isReceive", false);
        hideDateList = getIntent().getBooleanExtra("mHideDateList", false);
        hideBadge = getIntent().getBooleanExtra("isHideBadge", false);
        mHintView.getActionBar().setTitle(department.getName());
        // For types 1 and 4 the date strip is hidden if isReceive or hideDateList is set;
        // otherwise work dates are requested.
        if (bussType == 4 || bussType == 1) {
            //无日期列表时需要隐藏
            if (isReceive || hideDateList) {
                dateLayout.setVisibility(View.GONE);
                dateRecyclerView.setVisibility(View.GONE);
            } else {
                loadWorkDates();
            }
            // Type 1 shows the strip at once; type 4 waits until loadWorkDates gets a non-empty
            // result. For example, bussType 1 with both flags false makes the strip visible before
            // any dates arrive.
            if (bussType == 1 && !isReceive && !hideDateList) {
                dateLayout.setVisibility(View.VISIBLE);
                dateRecyclerView.setVisibility(View.VISIBLE);
            }
        }
        refreshHandler.setRefreshEnabled(true);
        // A pull clears the date selection and offset, then reloads; for types 1 and 4 the spinner
        // is stopped by the work-date callback rather than here.
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                selectedDatePos = -1;
                start = 0;
                if (bussType == 4 || bussType == 1) {
                    loadWorkDates();
                    loadDoctors(true);
                } else {
                    // Without a date request to wait for, the refresh spinner is stopped right
                    // after the doctor request is sent, not when it returns.
                    loadDoctors(true);
                    refreshHandler.refreshComplete();
                }
            }
        });
        // Load-more is disabled in onCreate; if it fires, this only ends the load-more state.
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {


            @Override
            public void onLoadMore() {
                refreshHandler.loadMoreComplete();
            }
        });
        // false makes loadDoctors show the full-screen loading hint for this first load.
        loadDoctors(false);
    }

    /**
     * 获取有效工作日列表
     */

    private void loadWorkDates
            () {
        // Asks for the department's working dates for the current bussType; success shows or hides
        // the date strip, and both outcomes end the refresh spinner.
        EffectiveWorkDatesRequest request = new EffectiveWorkDatesRequest();
        request.department = department.getDeptId();
        request.organId = department.getOrganId();
        request.setSourceType(bussType);
        RequestHelper.request(request,
                new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(Serializable serializable) {
                        workDatesResponse = (EffectiveWorkDatesResponse) serializable;
                        // A non-empty response builds the strip through showDates; an empty one
                        // hides it and removes the first action-bar action.
                        if (CollectionUtils.isNotEmpty(workDatesResponse)) {
                            // Only type 4 needs the strip made visible here, since initData
                            // already showed it for type 1.
                            if (bussType == 4 && !isReceive && !hideDateList) {
                                dateLayout.setVisibility(View.VISIBLE);
                                dateRecyclerView.setVisibility(View.VISIBLE);
                            }
                            showDates(workDatesResponse);
                        } else {
                            dateLayout.setVisibility(View.GONE);
                            dateRecyclerView.setVisibility(View.GONE);
                            mHintView.getActionBar().removeActionAt(0);
                        }
                        refreshHandler.refreshComplete();
                    }
                },
                new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int statuCode, String errMsg) {
                        refreshHandler.refreshComplete();
                    }
                });
    }


    /**
     * 获取可预约医生列表
     */

    private void loadSourceDoctors
    (
            EffectiveWorkDate
                    mEffectiveWorkDate) {
        // Loads the doctors for one chosen date and shows the list's own loading hint until the
        // request returns either way.
        refreshHandler.getHintView().showLoading();
        EffectiveSourceDoctorsRequest sourceDoctorsRequest = new EffectiveSourceDoctorsRequest();
        sourceDoctorsRequest.date = mEffectiveWorkDate.date;
        sourceDoctorsRequest.department = department.getDeptId();
        sourceDoctorsRequest.organId = department.getOrganId();
        sourceDoctorsRequest.start = start;
        RequestHelper.request(sourceDoctorsRequest,
                new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(Serializable
                                                  serializable) {
                        refreshHandler.getHintView().hideLoading();
                        DoctorListResponse response = (DoctorListResponse) serializable;
                        // The list is appended to when start is above zero, otherwise it replaces
                        // the shown doctors.
                        showDoctors(response, start > 0);
                        refreshHandler.loadMoreComplete();
                        refreshHandler.refreshComplete();
                    }
                },
                new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int statuCode, String errMsg) {
                        refreshHandler.getHintView().hideLoading();
                        refreshHandler.loadMoreComplete();
                        refreshHandler.refreshComplete();
                    }
                });
        start += 0;

    }

    /**
     * Builds a fresh horizontal adapter over the given dates each time dates are loaded, and wires
     * date taps to the per-date doctor load.
     */
    private void showDates
    (final List<EffectiveWorkDate> dates) {


        dateRecyclerView.setLayoutManager(new

                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        dateAdapter = new BaseRecyclerViewAdapter<EffectiveWorkDate>(dates, R.layout.ngr_select_item_horizental_date) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, final int position, final EffectiveWorkDate workDate) {
                holder.setText(R.id.tv_week, workDate.week);
                DateUtils.parse(workDate.date);
                // Keeps characters 5 to 9 of the date string; for a value laid out as
                // year-month-day with dashes, that is the month and day with the dash between
                // them.
                String monthDay = workDate.date.substring(5, 10);
                holder.setText(R.id.tv_date, monthDay);
                holder.getView(R.id.line_right);
                holder.getView(R.id.item_layout);
                final TextView tv_date = (TextView) holder.getView(R.id.tv_date);
                final TextView tv_week = (TextView) holder.getView(R.id.tv_week);

                // The isSelected flag on each item drives the colour, so selection changes show
                // only after the adapter is notified.
                if (workDate.isSelected) {
                    tv_date.setTextColor(tv_date.getResources().getColor(R.color.textColorBlue));
                    tv_week.setTextColor(tv_date.getResources().getColor(R.color.textColorBlue));
                } else {
                    tv_date.setTextColor(tv_date.getResources().getColor(R.color.ngr_textColorSecondary));
                    tv_week.setTextColor(tv_date.getResources().getColor(R.color.ngr_textColorSecondary));
                }
                return null;
            }
        };

        dateRecyclerView.setAdapter(dateAdapter);
        dateAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<EffectiveWorkDate>() {
            @Override
            public void onItemClick(View view, int position, EffectiveWorkDate workDate) {
                // The bounds check covers selectedDatePos being -1 or pointing past a shorter
                // list, so only a valid earlier item is cleared.
                if (selectedDatePos >= 0 && selectedDatePos < dates.size()) {
                    dates.get(selectedDatePos).isSelected = false;
                }
                start = 0;
                selectedDatePos = position;
                workDate.isSelected = true;
                // The per-date load replaces the list, and the "all" label is greyed because the
                // list now shows one date's doctors.
                loadSourceDoctors(workDate);
                allTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.ngr_textColorSecondary));
                dateAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取所有医生列表
     */
    private void loadDoctors(boolean isRreshBottom) {
        // true is passed on a pull-to-refresh, where the refresh spinner already shows progress,
        // so the full-screen loading hint is skipped.
        if (!isRreshBottom) {
            mHintView.showLoading();
        }
        // Both branches send the same bussType, dept and organ ids and feed the result to
        // showDoctors as a replacement; they differ in the request class, and the isReceive branch
        // also sets flag to 1.
        if (!isReceive) {
            QueryDoctorListTransferWithApp request = new QueryDoctorListTransferWithApp();
            request.bussType = bussType;
            request.departId = department.getDeptId();
            request.organId = department.getOrganId();

            RequestHelper.request(request,
                    new RequestHelper.ObjectSuccessCallback() {
                        @Override
                        public void onSuccess(Serializable serializable) {
                            mHintView.hideLoading();
                            QueryDoctorListResponse response = (QueryDoctorListResponse) serializable;
                            showDoctors(response, false);
                        }
                    },
                    new RequestHelper.ObjectFailCallback() {
                        @Override
                        public void onFail(int statuCode, String errMsg) {
                            // On failure only the loading hint is hidden, so the list keeps
                            // whatever it showed before.
                            mHintView.hideLoading();
                        }
                    });
        } else {
            QueryDoctorList request = new QueryDoctorList();
            request.bussType = bussType;
            request.departId = department.getDeptId();
            request.organId = department.getOrganId();
            request.flag = 1;

            RequestHelper.request(request,
                    new RequestHelper.ObjectSuccessCallback() {
                        @Override
                        public void onSuccess(Serializable serializable) {
                            mHintView.hideLoading();
                            QueryDoctorListResponse response = (QueryDoctorListResponse) serializable;
                            showDoctors(response, false);
                        }
                    },
                    new RequestHelper.ObjectFailCallback() {
                        @Override
                        public void onFail(int statuCode, String errMsg) {
                            mHintView.hideLoading();
                        }
                    });
        }
    }

    /**
     * A null list is treated as empty. Once the adapter exists, data is appended or replaced; on
     * the first call the adapter is created here from a copy of the list.
     */
    private void showDoctors
    (List<Doctor> list,
     boolean

    isRefreshBottom
    )

    {
        if (list == null) {
            list = new ArrayList<Doctor>();
        }
        if (doctorAdapter != null) {
            if (isRefreshBottom) {
                doctorAdapter.addDataList(list);
            } else {
                doctorAdapter.setDataList(list);
            }
            doctorAdapter.notifyDataSetChanged();
            // The empty hint depends on the adapter's data after the update, so an append of
            // nothing to a filled list still hides the hint.
            if (CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getHintView().hide();
            } else {
                refreshHandler.getHintView().showEmpty(R.drawable.ngr_select_nodoctor, getString(R.string.ngr_select_apppint_hint_nodoctor), null);
            }
        } else {

            // These child ids are collected but never handed to the adapter; the click handler
            // below also tells the photo and the row apart by view id.
            ArrayList<Integer> childClickIds = new ArrayList<>();
            childClickIds.add(R.id.iv_photo);
            childClickIds.add(R.id.list_item);
            doctors = new ArrayList<Doctor>();
            doctors.addAll(list);
            if (CollectionUtils.isNotEmpty(doctors)) {
                refreshHandler.getHintView().hide();
            } else {
                refreshHandler.getHintView().showEmpty(R.drawable.ngr_select_nodoctor, getString(R.string.ngr_select_apppint_hint_nodoctor), null);
            }
            // The second argument is true only when neither hideBadge nor isReceive is set; for
            // example isReceive true gives false.
            doctorAdapter = new DoctorAdapter(doctors, !(hideBadge || isReceive));
            doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {

                @Override
                public void onItemClick(View view, int position, Doctor doctor) {
                    // A photo tap opens the doctor's info page; a row tap selects the doctor,
                    // unless bussType is 2 and the doctor is not open, which shows a dialog and
                    // stops.
                    int viewId = view.getId();
                    if (viewId == R.id.iv_photo) {
                        DoctorUiHelper.startDoctorInfoDefault(getActivity(), doctor.doctorId);
                    } else if (viewId == R.id.list_item) {
                        if (bussType == 2 && !doctor.isOpen) {
                            CustomDialog.showConfirm(getActivity(), getString(R.string.ngr_select_hint_dialog_doctor_notopen), null);
                            return;
                        }
                        // In receive mode the organ and dept ids travel in the DoctorEvent;
                        // otherwise they are written onto the doctor before it is sent to
                        // DoctorSelectListener.
                        if (isReceive) {
                            doctor.bussType = bussType;
                            AppEventBus.getInstance().get(DoctorEventListener.class).onDoctorEvent(new DoctorEvent(department.getOrganId(), department.getDeptId(), doctor));
                        } else {
                            doctor.setOrgan(department.getOrganId());
                            doctor.setDepartment(department.getDeptId());
                            doctor.bussType = bussType;
                            AppEventBus.getInstance().get(DoctorSelectListener.class).onDoctorSelected(doctor);
                        }
                    }
                }
            });


            doctorRecyclerView.setItemAnimator(new DefaultItemAnimator());
            doctorRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            doctorRecyclerView.setAdapter(doctorAdapter);
            doctorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs for the "all" label: marks it blue, reloads the full department list with the
     * full-screen loading hint, and clears every date's selected flag.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        allTextView.setTextColor(ContextCompat.getColor(this, R.color.textColorBlue));
        loadDoctors(false);
        // the date list may not have loaded yet
        if (workDatesResponse != null) {
            for (EffectiveWorkDate date : workDatesResponse) {
                date.isSelected = false;
            }
        }
        if (dateAdapter != null) {
            // Redraws the strip so the cleared flags show; dateAdapter is null until the first
            // non-empty date list arrives.
            dateAdapter.notifyDataSetChanged();
        }
    }
}
