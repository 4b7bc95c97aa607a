/*
 * Lets a logged-in doctor search for doctors by name. While the search box is empty it shows a
 * search history stored on the server, and each row of that history can be searched again or
 * deleted. A keyword typed and confirmed with the search key, or a tapped history row, starts a
 * paged server query. The mode extra picks which of two endpoints answers it. Results fill a list
 * with pull-to-refresh and load-more, and both reuse the keyword of the latest search. Tapping a
 * result row sends the doctor to the registered DoctorSelectListener, and tapping its photo opens
 * that doctor's profile.
 */
package com.syteza.ngaridoctor.consultation.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.http.request.ClearSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.DeleteSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.QuerySearchContentRequest;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.http.response.QuerySearchContentResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one list, doctors, as the backing data of the result adapter. Every load clears, replaces
 * or appends to that list and then notifies the adapter, so the adapter is built only once.
 */
public class SearchDocForCenterClinic extends SysFragmentActivity {

    /**
     * No shown code assigns this, so it stays false unless set elsewhere. When true, the
     * appointment badge is hidden on every result row.
     */
    boolean hideAppointBadge;
    private EditText searchEditText;
    private RecyclerView historyRecyclerView;
    private RecyclerView doctorRecyclerView;
    /**
     * Backing list of the result adapter. Its size is also the start offset for the next load-more
     * page.
     */
    private ArrayList<Doctor> doctors = new ArrayList<>();
    BaseRecyclerViewAdapter<Doctor> doctorAdapter;
    BaseRecyclerViewAdapter<String> historyAdapter;
    private View historyHeaderView;

    private int organId;
    private int meetClinicId;
    /**
     * Holds the mode extra. A value of 10 picks the clinic-scoped endpoint in loadDoctors, and any
     * other value, including the -1 default, picks the history-aware name search.
     */
    private int mode;
    private RefreshHandler refreshHandler;
    private PtrClassicFrameLayout refreshLayout;

    /**
     * Writes the extras under the same keys that resloveIntent reads back. If the keys differ, the
     * fields fall back to -1.
     */
    public static void start(Context context, int organId, int meetClinicId, int mode) {
        Intent intent = new Intent(context, SearchDocForCenterClinic.class);
        intent.putExtra("organId", organId);
        intent.putExtra("meetClinicId", meetClinicId);
        intent.putExtra("KEY_DATA_INTEGER", mode);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any view is set up when the session check fails, so no layout or listener
        // exists in that case.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        setContentViewWithHintActionBar(AppResources.layout.ngr_consult_fragment_search_hos_remote_clinic);
        // Must run before loadSearchHistory, because that method and its callbacks use
        // historyRecyclerView, which is assigned here.
        setupDoctorList();
        setupSearchBar();
        loadSearchHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the search box gets focus and the keyboard is requested again
        // each time the screen returns.
        showKeyboard();
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        // Missing extras become -1. The organId and meetClinicId values are only sent in the mode
        // 10 branch of loadDoctors.
        organId = intent.getIntExtra("organId", -1);
        meetClinicId = intent.getIntExtra("meetClinicId", -1);
        mode = intent.getIntExtra("KEY_DATA_INTEGER", -1);

    }

    private void setupSearchBar() {
        // Replaces the default action bar content with an inflated input layout. The EditText and
        // the cancel button therefore live inside the action bar.
        mHintView.getActionBar().clearActions();
        mHintView.getActionBar().setTitle("");
        final View actionBarView = LayoutInflater.from(getActivity()).inflate(AppResources.layout.ngr_consult_layout_actionbar_input_remote_clinic, mHintView.getActionBar(), false);
        mHintView.getActionBar().addView(actionBarView);
        searchEditText = (EditText) findViewById(AppResources.id.edtsearchcontent);
        // Registers the cancel button so its clicks reach onClick, which closes the screen.
        this.setClickableItems(new int[]{AppResources.id.btncancel});
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Acts only on a non-null key-down event. An IME action that arrives with a
                    // null event falls through to return false and starts no search. Returning
                    // true consumes the key-down so the action is not handled twice.
                    if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // The keyword is trimmed before both the check and the search. For example
                        // "  Li " searches for "Li", and a box holding only spaces shows the
                        // cannot-be-empty toast.
                        if (!StringUtils.isEmpty(searchEditText.getText().toString().trim())) {
                            startSearch(searchEditText.getText().toString().trim());
                        } else {
                            ToastUtil.show(getString(AppResources.string.ngr_consult_remote_clinic_search_cannot_be_null_hint));
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied search box falls back to the search history
                if (StringUtils.isEmpty(searchEditText.getText().toString())) {
                    loadSearchHistory();
                    actionBarView.findViewById(AppResources.id.iv_search).setVisibility(View.VISIBLE);
                } else {
                    // The search icon is shown only while the box is empty. Any text hides it.
                    actionBarView.findViewById(AppResources.id.iv_search).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupDoctorList() {
        // The history list is a plain RecyclerView. The result list, by contrast, is the one owned
        // by the refresh handler and sits inside the pull-to-refresh frame.
        historyRecyclerView = (RecyclerView)  findViewById(AppResources.id.recyclerview);
        refreshLayout = (PtrClassicFrameLayout) findViewById(AppResources.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        // Auto refresh, pull-to-refresh and load-more all start off, since there is no keyword to
        // query until the first search.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        doctorRecyclerView = refreshHandler.getRecyclerView();
        // The divider is added here, once, and not in showDoctors. Rebuilding the list therefore
        // never stacks extra dividers.
        doctorRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), 1));
    }


    /**
     * Empties the visible result list at once, then installs refresh and load-more listeners that
     * capture this keyword. Each new search replaces both listeners, so later pulls or page loads
     * reuse the latest keyword even if the box has been edited since.
     */
    private void startSearch(final String keyword) {
        doctors.clear();
        if (doctorAdapter != null) {
            doctorAdapter.notifyDataSetChanged();
        }
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doctors.clear();
                if (doctorAdapter != null) {
                    doctorAdapter.notifyDataSetChanged();
                }
                loadDoctors(keyword, 0, false);

            }
        });
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Pages by offset. For example, after a first page of 10 doctors the next request
                // uses start 10, then 20 after a second page of 10.
                loadDoctors(keyword, doctors.size(), true);
            }
        });
        loadDoctors(keyword, 0, false);
    }

    private void loadDoctors(String keyword, int start, final boolean loadMore) {
        // Hides the history list and shows the loading hint before each request. Both result
        // handlers and both error handlers hide the loading hint again.
        historyRecyclerView.setVisibility(View.GONE);
        mHintView.showLoading();
        if (mode == 10) {
            // The subscription is bound to the activity's DESTROY event, so its callbacks are tied
            // to the activity lifecycle.
            HttpClient.getInstance().create(ConsultationApi.class).findPayCenterDoctorsByName(meetClinicId, organId, keyword, start)
                    .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseObserver() {
                        @Override
                        public void onNext(Object response) {
                            handleDoctorResponse((DoctorListResponse) response);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            refreshHandler.refreshComplete();
                            refreshHandler.loadMoreComplete();
                            mHintView.hideLoading();
                            // A failed request shows the same no-doctor empty view as an empty
                            // result. It also ends any pending refresh or load-more state, so the
                            // indicators do not spin.
                            refreshHandler.getHintView().showEmpty(AppResources.drawable.ngr_consult_nodoctor, getString(AppResources.string.ngr_consult_remote_hint_nodoctor), null);
                            hideKeyboard();
                        }

                        public void handleDoctorResponse(DoctorListResponse response) {
                            showDoctors(response, loadMore);
                            // Load-more stays on only while a page returns at least one doctor. An
                            // empty page turns it off, which ends paging for this keyword.
                            if (CollectionUtils.isNotEmpty(response)) {
                                refreshHandler.setLoadMoreEnabled(true);
                            } else {
                                refreshHandler.setLoadMoreEnabled(false);
                            }
                            // Both completions are called whether the request came from a refresh
                            // or a load-more, so whichever indicator is active stops.
                            refreshHandler.refreshComplete();
                            refreshHandler.loadMoreComplete();
                            mHintView.hideLoading();
                            hideKeyboard();
                        }
                    });
        } else {
            // Outside mode 10, the query uses the session doctor's own id and organ in place of
            // the intent's organId and meetClinicId.
            HttpClient.getInstance().create(ConsultationApi.class).findDoctorsByNameWithHistory(AppSession.doctor.doctorId, AppSession.doctor.organ, keyword, start)
                    .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseObserver() {
                        @Override
                        public void onNext(Object response) {
                            // Unlike the mode 10 branch, this endpoint's response is cast straight
                            // to a list of Doctor objects.
                            handleDoctorList((ArrayList<Doctor>) response);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            refreshHandler.refreshComplete();
                            refreshHandler.loadMoreComplete();
                            mHintView.hideLoading();
                            refreshHandler.getHintView().showEmpty(AppResources.drawable.ngr_consult_nodoctor, getString(AppResources.string.ngr_consult_remote_hint_nodoctor), null);
                            hideKeyboard();
                        }

                        public void handleDoctorList(ArrayList<Doctor> response) {
                            showDoctors(response, loadMore);
                            if (CollectionUtils.isNotEmpty(response)) {
                                refreshHandler.setLoadMoreEnabled(true);
                            } else {
                                refreshHandler.setLoadMoreEnabled(false);
                            }
                            refreshHandler.refreshComplete();
                            refreshHandler.loadMoreComplete();
                            mHintView.hideLoading();
                            hideKeyboard();
                        }
                    });
        }
    }

    private void showDoctors(List<Doctor> doctors, boolean loadMore) {
        // A null response is treated as an empty page, so the empty view is shown rather than
        // failing.
        if (doctors == null) {
            doctors = new ArrayList<>();
        }
        if (doctorAdapter != null) {
            // A load-more appends the page to the list. A first load or a refresh replaces the
            // list with the page.
            if (loadMore) {
                this.doctors.addAll(doctors);
            } else {
                this.doctors.clear();
                this.doctors.addAll(doctors);
            }
            doctorAdapter.notifyDataSetChanged();
            // Chooses the hint from the adapter's data after the update, not from this page alone.
            // A load-more that returns nothing still hides the hint while earlier rows remain.
            if (CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getHintView().hide();
            } else {
                refreshHandler.getHintView().showEmpty(AppResources.drawable.ngr_consult_nodoctor, getString(AppResources.string.ngr_consult_remote_hint_nodoctor), null);
            }
            return;
        }

        // These ids are returned from every bind, and they are the same two ids the item click
        // handler tells apart.
        ArrayList<Integer> viewIds = new ArrayList<>();
        viewIds.add(AppResources.id.iv_photo);
        viewIds.add(AppResources.id.list_item);
        // First-time path: the page is appended to the list that startSearch has just cleared, and
        // that list then becomes the adapter's data.
        this.doctors.addAll(doctors);
        if (CollectionUtils.isNotEmpty(this.doctors)) {
            refreshHandler.getHintView().hide();
        } else {
            refreshHandler.getHintView().showEmpty(AppResources.drawable.ngr_consult_nodoctor, getString(AppResources.string.ngr_consult_remote_hint_nodoctor), null);
        }
        this.doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(this.doctors, AppResources.layout.ngr_consult_item_select_doctor) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Doctor doctor) {
                return bindDoctorView(holder, position, doctor);
            }

            public ArrayList<Integer> bindDoctorView(VH holder, int position, Doctor doctor) {
                final TextView attendingDiseaseTV = (TextView) holder.getView(AppResources.id.tv_attending_disease);
                final TextView departmentHospitalTV = (TextView) holder.getView(AppResources.id.tv_department_hospital);
                final TextView viewBagerTV = (TextView) holder.getView(AppResources.id.view_bager);
                final TextView nameTV = (TextView) holder.getView(AppResources.id.tv_name);
                final ImageView photoIV = (ImageView) holder.getView(AppResources.id.iv_photo);
                final TextView tvDoctorClinicPrice = (TextView) holder.getView(AppResources.id.tv_doctor_clinic_price);
                String title;
                // A missing professional title becomes an empty string. For example name "Li" with
                // no title shows "Li" followed by two spaces.
                if (StringUtils.isEmpty(doctor.proTitleText)) {
                    title = "";
                } else {
                    title = doctor.proTitleText;
                }

                nameTV.setText(doctor.name + "  " + title);
                // The badge shows only when haveAppoint is exactly 1 and the hide flag is off. Any
                // other value hides it, which also resets recycled rows.
                if (doctor.haveAppoint == 1 && !hideAppointBadge) {
                    viewBagerTV.setVisibility(View.VISIBLE);
                } else {
                    viewBagerTV.setVisibility(View.GONE);
                }

                // Prefixes the doctor's domain with a fixed label.
                attendingDiseaseTV.setText("擅长:" + doctor.domain);
                departmentHospitalTV.setText(doctor.departmentText + "  " + doctor.organText);
                // A null price hides the price view. Otherwise it shows with a "¥" prefix, so a
                // price of 50 reads "¥50".
                if (null == doctor.meetClinicPrice) {
                    tvDoctorClinicPrice.setVisibility(View.GONE);
                } else {
                    tvDoctorClinicPrice.setVisibility(View.VISIBLE);
                    tvDoctorClinicPrice.setText("¥" + doctor.meetClinicPrice);
                }

                DoctorUiHelper.loadDoctorAvatar(doctor, photoIV);
                if (hideAppointBadge) {
                    viewBagerTV.setVisibility(View.GONE);
                }
                return viewIds;
            }
        };
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View view, int position, Doctor data) {
                onDoctorItemClick(view, position, data);
            }

            public void onDoctorItemClick(View view, int position, Doctor data) {
                int id = view.getId();
                if (id == AppResources.id.iv_photo) {
                    // A photo tap opens the profile. It casts mContext to Activity.
                    DoctorUiHelper.startDoctorInfoDefault((Activity) mContext, data.doctorId);
                } else if (id == AppResources.id.list_item) {
                    // A row tap posts the chosen doctor to the DoctorSelectListener held by the
                    // app event bus. This screen itself stays open.
                    AppEventBus.getInstance().get(DoctorSelectListener.class).onDoctorSelected(data);
                }
            }
        });
        doctorRecyclerView.setItemAnimator(new DefaultItemAnimator());
        doctorRecyclerView.setLayoutManager(new LinearLayoutManager(this.mContext, OrientationHelper.VERTICAL, false));
        doctorRecyclerView.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();
    }

    private void loadSearchHistory() {
        // Clears any loading or empty hint left by a search, so the history list is not covered.
        mHintView.hide();
        QuerySearchContentRequest request = new QuerySearchContentRequest();
        request.doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().doctorId;
        // The same business type value is sent with the query, delete and clear requests, so all
        // three act on the same history set.
        request.bussType = 7;
        RequestHelper.request(request,new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                QuerySearchContentResponse contentResponse = (QuerySearchContentResponse) result;
                // Must run before setupHistoryHeader, which reads historyAdapter. On the first
                // success that adapter is created here.
                showSearchHistory(contentResponse);
                setupHistoryHeader();
                // The response is used as a list of search strings. The history list is visible
                // only when it holds at least one entry, and a failed request hides it.
                if (CollectionUtils.isNotEmpty(contentResponse)) {
                    historyRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    historyRecyclerView.setVisibility(View.GONE);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorcode, String errormsg) {
                historyRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    private void setupHistoryHeader() {
        // Adds the header only once, judged by the adapter's header count. Later calls reuse the
        // stored header view.
        if (historyAdapter.getHeaderCount() == 0) {
            historyHeaderView = LayoutInflater.from(getActivity()).inflate(AppResources.layout.ngr_consult_item_search_history_header_view, historyRecyclerView, false);
            historyAdapter.addHeader(historyHeaderView);
        }
        // The clear listener is set again on every history reload. Each call replaces the previous
        // listener on the same view.
        historyHeaderView.findViewById(AppResources.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchHistory();
            }
        });
    }

    private void deleteSearchHistory(final String searchContent) {
        DeleteSearchContentHistoryRequest request = new DeleteSearchContentHistoryRequest();
        request.doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().doctorId;
        request.searchContent = searchContent;
        request.bussType = 7;
        RequestHelper.request(request,new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String result) {
                // Counts as success only when the server returns exactly the string "true". Only
                // then is the history reloaded to drop the deleted entry.
                if (!TextUtils.isEmpty(result) && "true".equals(result)) {
                    ToastUtil.show(getString(AppResources.string.ngr_consult_delete_sucess));
                    loadSearchHistory();
                } else {
                    ToastUtil.show(getString(AppResources.string.ngr_consult_delete_fail));
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorcode, String errormsg) {
                ToastUtil.show(getString(AppResources.string.ngr_consult_delete_fail));
            }
        });
    }

    /**
     * Removes every history entry of the logged-in doctor for this business type. On success it
     * reloads, which hides the list once it is empty.
     */
    private void clearSearchHistory() {
        ClearSearchContentHistoryRequest request = new ClearSearchContentHistoryRequest();
        request.doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().doctorId;
        request.bussType = 7;
        RequestHelper.request(request,new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String result) {
                // Same success rule as delete: only the exact string "true" counts, and any other
                // reply shows the failure toast.
                if (!TextUtils.isEmpty(result) && "true".equals(result)) {
                    ToastUtil.show(getString(AppResources.string.ngr_consult_clear_success));
                    loadSearchHistory();
                } else {
                    ToastUtil.show(getString(AppResources.string.ngr_consult_clear_fail));
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorcode, String errormsg) {
                ToastUtil.show(getString(AppResources.string.ngr_consult_clear_fail));
            }
        });
    }

    private void showSearchHistory(List<String> data) {
        // A null history is shown as an empty list.
        if (data == null) {
            data = new ArrayList<>();
        }
        // Later reloads only swap the data list. The adapter, click handler and divider are set up
        // once, on the first call.
        if (historyAdapter != null) {
            historyAdapter.setDataList(data);
            historyAdapter.notifyDataSetChanged();
            return;
        }

        ArrayList<Integer> viewIds = new ArrayList<>();
        viewIds.add(AppResources.id.list_item);
        viewIds.add(AppResources.id.iv_del);
        historyAdapter = new BaseRecyclerViewAdapter<String>(data, AppResources.layout.ngr_consult_item_search_history) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, String searchContent) {
                return bindHistoryView(holder, position, searchContent);
            }

            public ArrayList<Integer> bindHistoryView(VH holder, int position, String searchContent) {
                final TextView hospitalTV = (TextView) holder.getView(AppResources.id.tv_hospital);
                // Each history row shows only the stored search text.
                hospitalTV.setText(searchContent);
                return viewIds;
            }
        };
        historyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, int position, String data) {
                onHistoryItemClick(view, position, data);
            }

            public void onHistoryItemClick(View view, int position, String data) {
                int id = view.getId();
                if (id == AppResources.id.iv_del) {
                    deleteSearchHistory(data);
                } else if (id == AppResources.id.list_item) {
                    // Filling the box triggers the text watcher, so for non-empty text the search
                    // icon hides. The cursor is moved to the end, and then the same text is
                    // searched as if typed.
                    searchEditText.setText(data);
                    if (!StringUtils.isEmpty(data)) {
                        searchEditText.setSelection(data.length());
                    }
                    startSearch(data);
                }
            }
        });
        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this.mContext, OrientationHelper.VERTICAL, false));
        // This divider is added inside the one-time setup path, so reloads do not add more
        // dividers.
        historyRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), 1));
        historyRecyclerView.setAdapter(historyAdapter);

    }


    @Override
    public void onClick(View v) {
        if(v.getId()==AppResources.id.btncancel){
            finish();
        }
    }

    private void showKeyboard() {
        // Focus is requested at once, but the keyboard is asked for only after a 300 ms timer. The
        // window needs time to take focus before the request is made.
        searchEditText.requestFocus();
        // Wait briefly so the window can take focus before the keyboard is requested
        Observable.timer(300, TimeUnit.MILLISECONDS).compose(RxTransformers.<Long>applySchedulers()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {

                InputMethodManager inputMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMM.showSoftInput(searchEditText, 0);
            }
        });

    }

    /**
     * Called after every result and every error, so the keyboard closes once results or the empty
     * view appear.
     */
    private void hideKeyboard() {
        InputMethodManager inputMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMM.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

}
