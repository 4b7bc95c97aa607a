/*
 * Shows the doctors of the department passed in the intent, optionally narrowed by a horizontal
 * strip of work dates, and publishes the doctor the user picks. initData reads the intent flags,
 * decides whether the date strip is loaded, wires pull-to-refresh and fetches the full list.
 * loadWorkDates fills the strip through showDateList, and a tap on a date calls
 * loadDoctorsForDate; the "all" text calls loadDoctorList again. Every result ends in showDoctors,
 * which builds the doctor adapter on its first call and later only replaces or appends its data.
 * selectedDateIndex and each date's isSelected flag together mark the highlighted date.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.http.model.EffectiveWorkDate;
import com.syteza.ngaridoctor.http.request.EffectiveSourceDoctorsRequest;
import com.syteza.ngaridoctor.http.request.EffectiveWorkDatesRequest;
import com.syteza.ngaridoctor.http.request.QueryDoctorListForYj;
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
 * 按日期显示科室医生列表
 */
@Route(path = "/select/doctorlistfordepart_yj")
public class DoctorListForDepartForYjActivity extends SysFragmentActivity {
    private RecyclerView doctorRecyclerView;

    /**
     * Last dates response, kept so onClick can clear every item's isSelected flag; stays null
     * until loadWorkDates succeeds.
     */
    private EffectiveWorkDatesResponse workDatesResponse;
    RecyclerView dateRecyclerView;
    private LinearLayout dateContainer;
    private TextView allTextView;
    private FrameLayout allFrameLayout;
    private BaseRecyclerViewAdapter<EffectiveWorkDate> dateAdapter;
    /**
     * Business type sent as bussType in the doctor list requests, as the source type in the dates
     * request, and stamped on the chosen doctor.
     */
    private int sourceType;
    /**
     * Start offset for the per-date request; item clicks and refreshes reset it to 0, so
     * showDoctors replaces rather than appends.
     */
    private int pageStart;
    private ArrayList<Doctor> doctors;
    /**
     * Position of the highlighted date in the current strip, or -1 for none; onItemClick uses it
     * to clear the previous highlight.
     */
    private int selectedDateIndex = -1;
    /**
     * When true, the strip is never loaded, the QueryDoctorListForYj request is used and the
     * doctor badge is turned off.
     */
    boolean isReceive;
    /**
     * Caller flag that hides the date strip without changing which doctor request is used.
     */
    boolean isHideDateList;
    Department department;
    DoctorAdapter doctorAdapter;
    /**
     * Together with isReceive, decides the second DoctorAdapter argument in showDoctors: badges
     * only when both are false.
     */
    boolean isHideBadge;
    RefreshHandler refreshHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_select_activity_doctorlist_yj);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.layout_root);
        refreshHandler = new RefreshHandler(this, RefreshHandler.ContentType.RecylerView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The refresh handler's view fills the root layout, and its RecyclerView becomes the
        // doctor list.
        rootLayout.addView(refreshHandler.getRootView(), layoutParams);
        refreshHandler.setLoadMoreEnabled(false);
        doctorRecyclerView = refreshHandler.getRecyclerView();
        dateRecyclerView = (RecyclerView) findView(R.id.list_h_dates);
        dateContainer = (LinearLayout) findView(R.id.linearLayout_rv);
        allTextView = (TextView) findView(R.id.textview_all);
        allFrameLayout = (FrameLayout) findView(R.id.framlayout_all);
        refreshHandler.setRefreshEnable(false);
        doctorRecyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        // Defaults to 4 when the caller passes no KEY_DATA_INTEGER. Only types 1 and 4 get a date
        // strip.
        sourceType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        setClickableItems(new int[]{R.id.textview_all});// 设置查看全部点击事件
        // sourceType must be read before this call, because initData branches on it.
        initData();
    }


    private void initData() {
        // The department extra is required: getName below throws if it is missing, and every
        // request reads its dept and organ ids.
        department = (Department) getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
        refreshHandler.setLoadMoreEnabled(false);
        isReceive = getIntent().getBooleanExtra("isReceive", false);
        isHideDateList = getIntent().getBooleanExtra("mHideDateList", false);
        isHideBadge = getIntent().getBooleanExtra("isHideBadge", false);
        String showTitle = department.getName();
        mHintView.getActionBar().setTitle(showTitle);
        // Strip rule by example: type 1 with both flags false shows the strip at once and then
        // loads dates; type 4 loads dates and shows the strip only if some come back; any other
        // type leaves it untouched.
        if (sourceType == 4 || sourceType == 1) {  //仅这两种类型显示日期列表
            if (isReceive || isHideDateList) {
                dateContainer.setVisibility(View.GONE);
                dateRecyclerView.setVisibility(View.GONE);
            } else {
                loadWorkDates();
            }
            if (sourceType == 1) {
                if (!isReceive && !isHideDateList) {
                    dateContainer.setVisibility(View.VISIBLE);
                    dateRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        }


        // Refresh was turned off in onCreate and is enabled only here, once the flags it depends
        // on are known.
        refreshHandler.setRefreshEnable(true);
        // A pull clears the chosen date (-1 means none) and resets paging, so the full list is
        // shown again and the date strip, when it is not hidden, is rebuilt.
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                selectedDateIndex = -1;
                pageStart = 0;
                if (sourceType == 4 || sourceType == 1) {
                    // With the strip hidden there is no dates request to finish the spinner, so it
                    // is stopped directly; otherwise the loadWorkDates callbacks stop it.
                    if (isReceive || isHideDateList) {
                        refreshHandler.refreshComplete();
                    } else {
                        loadWorkDates();
                    }
                    loadDoctorList(true);
                } else {
                    loadDoctorList(true);
                    refreshHandler.refreshComplete();
                }
            }
        });

        // Load-more is disabled above, so this listener only ends the indicator if it ever fires.
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                refreshHandler.loadMoreComplete();
            }
        });
        // First full-list load, with the loading hint shown because isRefresh is false.
        loadDoctorList(false);
    }

    /**
     * Fetches the dates for the department and organ. On a non-empty result it builds the strip;
     * on an empty one it hides the strip and clears the action bar's right action. Both outcomes
     * and a failure end the pull-to-refresh indicator.
     */
    private void loadWorkDates() {
        EffectiveWorkDatesRequest request = new EffectiveWorkDatesRequest();
        request.department = department.getDeptId();
        request.organId = department.getOrganId();
        request.setSourceType(sourceType);
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(Serializable ret) {
                        workDatesResponse = (EffectiveWorkDatesResponse) ret;
                        if (CollectionUtils.isNotEmpty(workDatesResponse)) {
                            // Type 1 has already been made visible in initData; isReceive is
                            // rechecked here because a refresh can also get here.
                            if (sourceType == 4 && !isReceive) {
                                dateContainer.setVisibility(View.VISIBLE);
                                dateRecyclerView.setVisibility(View.VISIBLE);
                            }
                            showDateList(workDatesResponse);
                        } else {
                            dateContainer.setVisibility(View.GONE);
                            dateRecyclerView.setVisibility(View.GONE);
                            mHintView.getActionBar().setRightAction(0);
                        }
                        refreshHandler.refreshComplete();
                    }
                }
                , new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int rel, String msg) {
                        refreshHandler.refreshComplete();
                    }
                });
    }

    /**
     * Loads the doctors who work on the given date. It uses the refresh handler's own hint view
     * rather than mHintView. Both callbacks end the load-more and refresh indicators, and a
     * failure leaves the current list as it was.
     */
    private void loadDoctorsForDate(final EffectiveWorkDate date) {
        refreshHandler.getHintView().showLoading();
        final EffectiveSourceDoctorsRequest request = new EffectiveSourceDoctorsRequest();
        request.date = date.date;
        request.department = department.getDeptId();
        request.organId = department.getOrganId();
        request.start = pageStart;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable ret) {
                refreshHandler.getHintView().hideLoading();
                DoctorListResponse response = (DoctorListResponse) ret;
                // pageStart > 0 selects append mode; after a date tap it is 0, so the list is
                // replaced by that date's doctors.
                showDoctors(response, pageStart > 0);
                refreshHandler.loadMoreComplete();
                refreshHandler.refreshComplete();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int rel, String msg) {
                refreshHandler.getHintView().hideLoading();
                refreshHandler.loadMoreComplete();
                refreshHandler.refreshComplete();
            }
        });
        pageStart += 0;
    }


    /**
     * Rebuilds the strip with a new adapter over the given list on every call. The click listener
     * holds that same list, so the isSelected flags set here are the ones the adapter draws.
     */
    private void showDateList(final List<EffectiveWorkDate> dates) {
        dateRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        dateAdapter = new BaseRecyclerViewAdapter<EffectiveWorkDate>(dates, R.layout.ngr_select_item_horizental_date) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, final EffectiveWorkDate date) {
                holder.setText(R.id.tv_week, date.week);

                DateUtils.parse(date.date);
                // Needs a date string of at least 10 characters, otherwise substring throws; for a
                // value laid out as yyyy-MM-dd this keeps the MM-dd part.
                String subDate = date.date.substring(5, 10);
                holder.setText(R.id.tv_date, subDate);
                holder.getView(R.id.line_right);
                holder.getView(R.id.item_layout);
                TextView dateText = holder.getView(R.id.tv_date);
                TextView weekText = holder.getView(R.id.tv_week);
                // Blue marks the selected date and the secondary color marks all others; both
                // branches set the color, because recycled views keep their old one.
                if (date.isSelected) {
                    dateText.setTextColor(dateText.getResources().getColor(R.color.textColorBlue));
                    weekText.setTextColor(dateText.getResources().getColor(R.color.textColorBlue));
                } else {
                    dateText.setTextColor(dateText.getResources().getColor(R.color.ngr_textColorSecondary));
                    weekText.setTextColor(dateText.getResources().getColor(R.color.ngr_textColorSecondary));
                }

                return null;
            }
        };
        dateRecyclerView.setAdapter(dateAdapter);
        dateAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<EffectiveWorkDate>() {
            @Override
            public void onItemClick(View v, int position, final EffectiveWorkDate date) {
                // The bounds check keeps an index from an older, longer list from going past the
                // end of this one.
                if (selectedDateIndex >= 0 && selectedDateIndex < dates.size()) {
                    dates.get(selectedDateIndex).isSelected = false;
                }
                pageStart = 0;
                selectedDateIndex = position;
                date.isSelected = true;
                loadDoctorsForDate(date);
                // A date selection turns the "all" text back to the secondary color; onClick makes
                // it blue again.
                allTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.ngr_textColorSecondary));
                dateAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reloads the department's full doctor list, not filtered by date. isRefresh suppresses
     * mHintView's loading view while the pull indicator is already showing. Success always
     * replaces the adapter data, and failure only hides the loading view.
     */
    private void loadDoctorList(boolean isRefresh) {
        if (!isRefresh)
            mHintView.showLoading();
        // isReceive picks the request type; both carry sourceType and the department's ids, and
        // the Yj request also sends flag 1.
        if (!isReceive) {
            QueryDoctorListTransferWithApp request = new QueryDoctorListTransferWithApp();
            request.bussType = sourceType;
            request.departId = department.getDeptId();
            request.organId = department.getOrganId();

            RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
                        @Override
                        public void onSuccess(Serializable ret) {
                            mHintView.hideLoading();
                            QueryDoctorListResponse response = (QueryDoctorListResponse) ret;
                            showDoctors(response, false);
                        }
                    }
                    , new RequestHelper.ObjectFailCallback() {
                        @Override
                        public void onFail(int rel, String msg) {
                            mHintView.hideLoading();
                        }
                    });
        } else {
            QueryDoctorListForYj request = new QueryDoctorListForYj();
            request.bussType = sourceType;
            request.departId = department.getDeptId();
            request.organId = department.getOrganId();
            request.flag = 1;

            RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
                        @Override
                        public void onSuccess(Serializable ret) {
                            mHintView.hideLoading();
                            QueryDoctorListResponse response = (QueryDoctorListResponse) ret;
                            showDoctors(response, false);
                        }
                    }
                    , new RequestHelper.ObjectFailCallback() {
                        @Override
                        public void onFail(int rel, String msg) {
                            mHintView.hideLoading();
                        }
                    });
        }

    }

    /**
     * A null list becomes empty, so the empty-state hint appears instead of a crash. The first
     * call creates the adapter and wires clicks; later calls reuse it, replacing data or appending
     * it when isLoadMore is true, then show the empty hint or hide the hint based on the adapter's
     * whole data set.
     */
    private void showDoctors(List<Doctor> doctorList, boolean isLoadMore) {
        if (doctorList == null)
            doctorList = new ArrayList<>();
        if (doctorAdapter != null) {
            if (isLoadMore) {
                doctorAdapter.addDataList(doctorList);
            } else {
                doctorAdapter.setDataList(doctorList);
            }
            doctorAdapter.notifyDataSetChanged();

            if (CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getHintView().hide();
            } else {
                refreshHandler.getHintView().showEmpty(R.drawable.ngr_select_nodoctor, getString(R.string.ngr_select_apppint_hint_nodoctor), null);
            }

            return;
        }
        ArrayList<Integer> clickIds = new ArrayList<Integer>();
        clickIds.add(R.id.iv_photo);
        clickIds.add(R.id.list_item);
        // Copies the response into a new list, so the adapter does not hold the response object
        // itself.
        doctors = new ArrayList<>();
        doctors.addAll(doctorList);
        if (CollectionUtils.isNotEmpty(doctors)) {
            refreshHandler.getHintView().hide();
        } else {
            refreshHandler.getHintView().showEmpty(R.drawable.ngr_select_nodoctor, getString(R.string.ngr_select_apppint_hint_nodoctor), null);
        }
        doctorAdapter = new DoctorAdapter(doctors, !isHideBadge && !isReceive);
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View v, int position, final Doctor doctor) {
                int vID = v.getId();
                if (vID == R.id.iv_photo) {
                    DoctorUiHelper.startDoctorInfoDefault(getActivity(), doctor.doctorId);
                } else if (vID == R.id.list_item) {
                    // Team doctors are refused with a toast and are not published.
                    if (doctor.teams) {
                        ToastUtil.show("院际会诊不支持邀请团队医生");
                        return;
                    }
                    //选择医生
                    doctor.setOrgan(department.getOrganId());
                    // Before publishing, the doctor is stamped with this department's organ and
                    // dept ids and the current business type, so the listener receives them on the
                    // Doctor object.
                    doctor.setDepartment(department.getDeptId());
                    doctor.bussType = sourceType;
                    // Hands the choice to whichever DoctorSelectListener the event bus returns;
                    // the activity does not finish itself here.
                    AppEventBus.getInstance().get(DoctorSelectListener.class).onDoctorSelected(doctor);
                }

            }
        });
        doctorRecyclerView.setItemAnimator(new DefaultItemAnimator());
        doctorRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        doctorRecyclerView.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();
    }

    /**
     * Runs for the "all" text set as clickable in onCreate. It highlights "all", reloads the
     * unfiltered list with the loading view, and unflags every date. selectedDateIndex keeps its
     * old value, and the next date tap clears that already unflagged entry.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        allTextView.setTextColor(ContextCompat.getColor(this, R.color.textColorBlue));
        loadDoctorList(false);
        if (workDatesResponse != null) {
            for (EffectiveWorkDate date : workDatesResponse) {
                date.isSelected = false;
            }
        }
        if (dateAdapter != null) {
            dateAdapter.notifyDataSetChanged();
        }
    }

}
