/*
 * Lets the user search doctors by keyword, showing the saved search keywords until a search runs
 * and again whenever the search box is emptied. Submitting text or tapping a history row goes
 * through searchDoctor, which binds refresh and load-more listeners to that keyword and calls
 * requestDoctors. requestDoctors picks one of three CloudClinicApi endpoints by bussType and pages
 * 20 rows at a time through the shared pageOffset counter, and showDoctors either replaces or
 * appends adapter data. Tapping a doctor row publishes the doctor on AppEventBus to
 * DoctorSelectListener. History rows can be deleted singly or all at once, and each successful
 * delete reloads the history.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.http.request.QuerySearchContentRequest;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.http.response.QuerySearchContentResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.remoteclinic.http.CloudClinicApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//tv_attending_disease 擅长疾病
public class SearchDoctorForRemoteClinicFragment extends SysFragment {
    /**
     * 搜索历史布局
     */
    private RecyclerView historyRecyclerView;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Wraps refreshLayout and supplies the doctor RecyclerView plus the pull-to-refresh, load-more
     * and empty-hint views it hosts.
     */
    private RefreshHandler refreshHandler;
    private RecyclerView doctorRecyclerView;
    private EditText searchEdit;
    private View historyHeaderView;
    /**
     * Backing list for doctorAdapter, created once in showDoctors when the adapter is first built.
     */
    private ArrayList<Doctor> doctorList;
    /**
     * The host Activity; the click handlers cast it to Activity for dialogs and for opening doctor
     * details.
     */
    private Context context;
    /**
     * Offset of the next doctor page to request; it grows by 20 on every request and drops back by
     * 20 when a request fails.
     */
    private int pageOffset;
    /**
     * Read from the "mBussType" argument (default 1); it chooses the doctor endpoint, the history
     * category sent to the server and whether closed doctors are blocked.
     */
    private int bussType;
    /**
     * Created lazily by showSearchHistory and reused afterwards; initHistoryHeader assumes it
     * already exists.
     */
    BaseRecyclerViewAdapter<String> historyAdapter;
    BaseRecyclerViewAdapter<Doctor> doctorAdapter;
    /**
     * Never assigned here, so it keeps the default false and the appointment badge depends only on
     * haveAppoint.
     */
    boolean appointOnly;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // Bundle.
        bussType = getArguments().getInt("mBussType", 1);
        context = getActivity();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_remoteclinic_fragment_search_hos_remote_clinic;
    }

    /**
     * Replaces the action bar contents with an inflated search input, then wires keyboard
     * submission and the cancel button.
     */
    private void initActionBar() {
        mRootHintView.getActionBar().clearActions();
        mRootHintView.getActionBar().setTitle("");
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_remoteclinic_layout_actionbar_input_remote_clinic, mRootHintView.getActionBar(), false);
        mRootHintView.getActionBar().addView(v);
        searchEdit = (EditText) findViewById(R.id.edtsearchcontent);
        searchEdit.setHint(getResources().getString(R.string.ngr_remoteclinic_remote_clinic_search_doc_name_hint));
        // Routes clicks on the cancel button to onClick below, which closes the page.
        setClickableItems(new int[]{R.id.btncancel});
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search runs only when a key event comes with the action; with a null event
                // the method returns false and the editor falls back to its default handling.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (event != null) {
                        // Blank or whitespace-only text shows a toast instead of searching, yet
                        // the action still counts as handled.
                        if (!StringUtils.isEmpty(searchEdit.getText().toString().trim())) {
                            searchDoctor(searchEdit.getText().toString().trim());
                        } else {
                            ToastUtil.show(getString(R.string.ngr_remoteclinic_remote_clinic_search_cannot_be_null_hint));
                        }
                        return true;
                    }
                }

                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box brings the history list back; because this listener fires on
                // every edit, history is reloaded each time the text becomes empty.
                if (StringUtils.isEmpty(searchEdit.getText().toString())) {
                    loadSearchHistory();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initRecyclerView must assign historyRecyclerView and refreshHandler
        // before the action bar listeners or loadSearchHistory can touch them.
        initRecyclerView();
        initActionBar();
        loadSearchHistory();
    }

    private void initRecyclerView() {

        // The history list and the doctor list share the same root view; requestDoctors hides this
        // one while results load.
        historyRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerview);

        refreshLayout = (PtrClassicFrameLayout) mRootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        // Refresh and load-more stay off until the first search, so an empty page cannot be pulled
        // to request doctors with no keyword.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnable(false);
        // The doctor list is the RecyclerView owned by refreshHandler, not a view looked up from
        // the layout.
        doctorRecyclerView = refreshHandler.getRecyclerView();
        doctorRecyclerView.setBackgroundColor(getContext().getResources().getColor(R.color.ngr_windowBackground));
        doctorRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), 1));
    }

    /**
     * Each call resets paging to 0 and replaces both listeners, so later pulls and load-more
     * requests reuse the newest keyword instead of an older one.
     */
    private void searchDoctor(final String keyword) {
        refreshHandler.setRefreshEnable(true);
        pageOffset = 0;
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts from offset 0 so the first page replaces the list;
                // load-more below keeps the current offset so the next page is appended.
                pageOffset = 0;
                requestDoctors(keyword);
            }
        });
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                requestDoctors(keyword);
            }
        });
        requestDoctors(keyword);
    }

    /**
     * Hides history, shows the loading hint and sends one page request of 20 rows; the three
     * branches differ only in endpoint and parameters.
     */
    private void requestDoctors(String keyword) {
        historyRecyclerView.setVisibility(View.GONE);
        mRootHintView.showLoading();
        // bussType 8 searches by the logged-in doctor's organ id and the keyword.
        if (bussType == 8) {
            HttpClient.getInstance().create(CloudClinicApi.class)
                    .searchRecDoctorsForCenter(AppSession.doctor.organ.intValue(), pageOffset, 20, keyword)
                    .compose(RxTransformers.<DoctorListResponse>bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                    .subscribe(new ResponseObserver() {
                        @Override
                        public void onNext(Object o) {
                            handleDoctors((DoctorListResponse) o);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            refreshHandler.refreshComplete();
                            refreshHandler.loadMoreComplete();
                            pageOffset = pageOffset - 20;
                            mRootHintView.hideLoading();
                            mRootHintView.showEmpty(R.drawable.ngr_remoteclinic_icon_empty_hospital, getString(R.string.ngr_remoteclinic_remote_hint_nodoctor), null);
                        }

                        public void handleDoctors(DoctorListResponse doctorList) {
                            // isAdd depends on the pageOffset increment below having already run
                            // by the time the response is handled: the first page is sent with 0
                            // and the counter becomes 20, and 20 > 20 is false, so the list is
                            // replaced; the next page is sent with 20, the counter becomes 40 and
                            // the rows are appended.
                            showDoctors(doctorList, pageOffset > 20);
                            // Load-more stays enabled while a page comes back non-empty and is
                            // switched off at the first empty page.
                            if (CollectionUtils.isNotEmpty(doctorList)) {
                                refreshHandler.setLoadMoreEnabled(true);
                            } else {
                                refreshHandler.setLoadMoreEnabled(false);
                            }
                            refreshHandler.refreshComplete();
                            refreshHandler.loadMoreComplete();
                            mRootHintView.hideLoading();
                        }
                    });
            // Advances the offset as soon as the request is subscribed, before any response
            // arrives; onError takes the 20 back.
            pageOffset += 20;
        } else if (bussType == 9) {
            HttpClient.getInstance().create(CloudClinicApi.class)
                    .getReceivingDoctorList(keyword, AppSession.doctor.doctorId.intValue(), pageOffset, 20)
                    .compose(RxTransformers.<DoctorListResponse>bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                    .subscribe(new ResponseObserver() {
                        @Override
                        public void onNext(Object o) {
                            handleDoctors((DoctorListResponse) o);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            refreshHandler.refreshComplete();
                            refreshHandler.loadMoreComplete();
                            pageOffset = pageOffset - 20;
                            mRootHintView.hideLoading();
                            mRootHintView.showEmpty(R.drawable.ngr_remoteclinic_icon_empty_hospital, getString(R.string.ngr_remoteclinic_remote_hint_nodoctor), null);
                        }

                        public void handleDoctors(DoctorListResponse doctorList) {
                            showDoctors(doctorList, pageOffset > 20);
                            if (CollectionUtils.isNotEmpty(doctorList)) {
                                refreshHandler.setLoadMoreEnabled(true);
                            } else {
                                refreshHandler.setLoadMoreEnabled(false);
                            }
                            refreshHandler.refreshComplete();
                            refreshHandler.loadMoreComplete();
                            mRootHintView.hideLoading();
                        }
                    });
            pageOffset += 20;
        } else {
            // Any other bussType uses the general clinic search with the fixed arguments 0, 0 and
            // null.
            HttpClient.getInstance().create(CloudClinicApi.class)
                    .searchDoctorsForClinic(keyword, 0, 0, null, pageOffset, 20)
                    .compose(RxTransformers.<DoctorListResponse>bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                    .subscribe(new ResponseObserver() {
                        @Override
                        public void onNext(Object o) {
                            handleDoctors((DoctorListResponse) o);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            refreshHandler.refreshComplete();
                            refreshHandler.loadMoreComplete();
                            // Undoes the advance made after subscribing, so the next pull or
                            // load-more asks for the offset that failed.
                            pageOffset = pageOffset - 20;
                            mRootHintView.hideLoading();
                            mRootHintView.showEmpty(R.drawable.ngr_remoteclinic_icon_empty_hospital, getString(R.string.ngr_remoteclinic_remote_hint_nodoctor), null);
                        }

                        public void handleDoctors(DoctorListResponse body) {
                            showDoctors(body, pageOffset > 20);
                            if (CollectionUtils.isNotEmpty(body)) {
                                refreshHandler.setLoadMoreEnabled(true);
                            } else {
                                refreshHandler.setLoadMoreEnabled(false);
                            }
                            refreshHandler.refreshComplete();
                            refreshHandler.loadMoreComplete();
                            mRootHintView.hideLoading();
                        }
                    });
            pageOffset += 20;
        }
    }

    /**
     * A null list counts as empty. The first call builds the adapter, the click handling and the
     * layout manager, and later calls only replace or append data on that adapter.
     */
    private void showDoctors(List<Doctor> doctors, final boolean isAdd) {
        if (doctors == null) {
            doctors = new ArrayList<>();
        }
        if (doctorAdapter != null) {
            if (isAdd) {
                doctorAdapter.addDataList(doctors);
            } else {
                doctorAdapter.setDataList(doctors);
            }
            doctorAdapter.notifyDataSetChanged();
            // The empty hint reflects the adapter's whole data set, so an empty appended page
            // leaves the earlier rows showing.
            if (!CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getHintView().showEmpty(R.drawable.ngr_remoteclinic_nodoctor, getString(R.string.ngr_remoteclinic_remote_hint_nodoctor), null);
            } else {
                refreshHandler.getHintView().hide();
            }
            return;
        }
        // The view ids returned from bindDataToView; they match the two ids that onItemClick
        // distinguishes below.
        final ArrayList<Integer> ids = new ArrayList<>();
        ids.add(R.id.iv_photo);
        ids.add(R.id.list_item);
        // The first page is copied into a new list, which becomes the adapter's backing list.
        doctorList = new ArrayList<>();
        doctorList.addAll(doctors);
        if (CollectionUtils.isNotEmpty(doctorList)) {
            refreshHandler.getHintView().hide();
        } else {
            refreshHandler.getHintView().showEmpty(R.drawable.ngr_remoteclinic_nodoctor, getString(R.string.ngr_remoteclinic_remote_hint_nodoctor), null);
        }
        doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(doctorList, R.layout.ngr_remoteclinic_item_select_doctor) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Doctor data) {
                TextView tvAttendingDisease = (TextView) holder.getView(R.id.tv_attending_disease);
                TextView hospital = (TextView) holder.getView(R.id.tv_department_hospital);
                TextView tvBager = (TextView) holder.getView(R.id.view_bager);
                TextView tvName = (TextView) holder.getView(R.id.tv_name);
                ImageView imageView = (ImageView) holder.getView(R.id.iv_photo);
                String protitle = data.proTitleText;
                // A missing title becomes "" so the name line never shows "null".
                protitle = StringUtils.isEmpty(protitle) ? "" : protitle;
                tvName.setText(data.name + "  " + protitle);
                // The badge view shows only when haveAppoint equals 1 and appointOnly is false.
                if (data.haveAppoint == 1 && !appointOnly) {
                    tvBager.setVisibility(View.VISIBLE);
                } else {
                    tvBager.setVisibility(View.GONE);
                }
                tvAttendingDisease.setText("擅长:" + data.domain);
                // The leading "" forces string concatenation, so null fields print as "null"
                // instead of throwing.
                hospital.setText("" + data.organProfessionText + "  " + data.organText);
                DoctorUiHelper.loadDoctorAvatar(data, imageView);
                return ids;
            }
        };
        // A tap on the photo opens the doctor's details, while a tap on the row selects the
        // doctor.
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View v, int position, Doctor doctor) {
                int id = v.getId();
                if (id == R.id.iv_photo) {
                    DoctorUiHelper.startDoctorInfoDefault((Activity) context, doctor.doctorId);

                } else if (id == R.id.list_item) {
                    // With bussType 2 a doctor whose isOpen is false only gets a confirmation
                    // dialog and is not selected.
                    if (bussType == 2) {
                        if (!doctor.isOpen) {
                            CustomDialog.showConfirm((Activity) context, getString(R.string.ngr_remoteclinic_hint_dialog_doctor_notopen), null);
                            return;
                        }
                    }
                    // Marks the chosen doctor with this page's bussType and isClinic = true before
                    // passing it to the DoctorSelectListener registered on AppEventBus.
                    doctor.bussType = bussType;
                    doctor.isClinic = true;
                    AppEventBus.getInstance().get(DoctorSelectListener.class).onDoctorSelected(doctor);
                }
            }
        });

        doctorRecyclerView.setItemAnimator(new DefaultItemAnimator());
        doctorRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        doctorRecyclerView.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the saved keywords for the logged-in doctor and shows them in the history list, with
     * a header that offers a clear-all action.
     */
    private void loadSearchHistory() {
        // Hides any loading or empty hint left over from an earlier doctor search.
        mRootHintView.hide();
        QuerySearchContentRequest request = new QuerySearchContentRequest();
        request.doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().doctorId;
        // History category 14 goes with bussType 9 and category 3 with every other value; the
        // delete methods below use the same mapping.
        if (bussType == 9) {
            request.bussType = 14;
        } else {
            request.bussType = 3;
        }

        RequestHelper.request(request, new RequestHelper.OnSuccessListener() {

            @Override
            public void onSuccess(Serializable result) {
                QuerySearchContentResponse response = (QuerySearchContentResponse) result;
                // showSearchHistory must run first because it creates historyAdapter, and
                // initHistoryHeader dereferences it.
                showSearchHistory(response);
                initHistoryHeader();
                // The list is shown only when there are saved keywords; a failed request also
                // hides it.
                if (CollectionUtils.isNotEmpty(response)) {
                    historyRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    historyRecyclerView.setVisibility(View.GONE);
                }
            }
        }, new RequestHelper.OnFailListener() {

            @Override
            public void onFail(int errorCode, String errorMessage) {
                historyRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds the header only once, checked through the adapter's header count, but re-binds the
     * clear click on every history load.
     */
    private void initHistoryHeader() {
        if (historyAdapter.getHeaderCount() == 0) {
            historyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_remoteclinic_item_search_history_header_view, historyRecyclerView, false);
            historyAdapter.addHeader(historyHeaderView);
        }
        historyHeaderView.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchHistory();
            }
        });
    }

    /**
     * 删除单条搜索历史
     */
    private void deleteSearchHistory(final String content) {
        // The local variable shadows the field and holds the history category derived from
        // this.bussType.
        int bussType = 0;
        if (this.bussType == 9) {
            bussType = 14;
        } else {
            bussType = 3;
        }
        HttpClient.getInstance().create(CloudClinicApi.class)
                .deleteOneSearchContent(AppSession.doctor.getDoctorId(), content, bussType)
                .compose(RxTransformers.<String>bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleClearResult((String) o);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtil.show(getString(R.string.ngr_remoteclinic_clear_fail));
                    }

                    public void handleClearResult(String clearResult) {
                        String flag = clearResult;
                        // Only the exact string "true" counts as success; an empty, null or any
                        // other reply shows the failure toast.
                        if (TextUtils.isEmpty(flag) || !"true".equals(flag)) {
                            ToastUtil.show(getString(R.string.ngr_remoteclinic_clear_fail));
                        } else {
                            ToastUtil.show(getString(R.string.ngr_remoteclinic_clear_success));
                            loadSearchHistory();
                        }
                    }
                });
    }

    /**
     * Deletes every saved keyword in this page's history category and, on a "true" reply, reloads
     * the list.
     */
    private void clearSearchHistory() {
        int bussType = 0;
        if (this.bussType == 9) {
            bussType = 14;
        } else {
            bussType = 3;
        }

        HttpClient.getInstance().create(CloudClinicApi.class)
                .deleteAllSearchContents(AppSession.doctor.getDoctorId(), bussType)
                .compose(RxTransformers.<String>bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleClearResult((String) o);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtil.show(getString(R.string.ngr_remoteclinic_clear_fail));
                    }

                    public void handleClearResult(String searchResult) {
                        String flag = searchResult;
                        // The two checks are exclusive: a reply that is not exactly "true" shows
                        // failure, while "true" shows success and reloads.
                        if (TextUtils.isEmpty(flag) || !"true".equals(flag)) {
                            ToastUtil.show(getString(R.string.ngr_remoteclinic_clear_fail));
                        }
                        if ("true".equals(flag)) {
                            ToastUtil.show(getString(R.string.ngr_remoteclinic_clear_success));
                            loadSearchHistory();
                        }
                    }
                });
    }

    /**
     * A null list counts as empty; after the first call only the adapter data is swapped, so the
     * decoration and layout manager below are added once.
     */
    private void showSearchHistory(List<String> historys) {
        if (historys == null) {
            historys = new ArrayList<>();
        }
        if (historyAdapter != null) {
            historyAdapter.setDataList(historys);
            historyAdapter.notifyDataSetChanged();
            return;
        }
        // Both row ids returned from bindDataToView are handled in onItemClick: iv_del deletes the
        // entry and list_item searches it.
        final ArrayList<Integer> ids = new ArrayList<>();
        ids.add(R.id.list_item);
        ids.add(R.id.iv_del);

        historyAdapter = new BaseRecyclerViewAdapter<String>(historys, R.layout.ngr_remoteclinic_item_search_history) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, String data) {
                TextView content = (TextView) holder.getView(R.id.tv_hospital);
                content.setText(data);
                return ids;
            }
        };
        historyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View v, int position, String data) {
                int id = v.getId();
                if (id == R.id.iv_del) {
                    deleteSearchHistory(data);
                } else if (id == R.id.list_item) {
                    // Setting the text does not trigger a search by itself, since the text watcher
                    // only reacts to empty text; searchDoctor is called below.
                    searchEdit.setText(data);
                    if (!StringUtils.isEmpty(data)) {
                        // Puts the cursor at the end of the inserted keyword.
                        searchEdit.setSelection(data.length());
                    }
                    searchDoctor(data);
                }
            }
        });
        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        historyRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), 1));
        historyRecyclerView.setAdapter(historyAdapter);
    }

    @Override
    public String getTitle() {
        // Returns an empty title because initActionBar puts its own search input in the action
        // bar.
        return "";
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        // R.id.btncancel is the only id registered through setClickableItems, and it closes the
        // page.
        if (v.getId() == R.id.btncancel) {
            finish();
        }
    }

}
