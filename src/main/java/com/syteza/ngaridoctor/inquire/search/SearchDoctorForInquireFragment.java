/*
 * Lets the user search doctors by name and pick one, and shows the stored search history while the
 * input is empty. onActivityCreated sets up the refresh list first, then the search box in the
 * action bar, then loads the history. A search action or a tap on a history entry calls
 * searchDoctors, which installs refresh and load-more listeners that share the startIndex offset
 * and then runs requestDoctors. Results build doctorAdapter once and afterwards replace or append
 * its data. Tapping a row publishes the Doctor through DoctorSelectListener on AppEventBus.
 * History entries can be deleted one at a time or cleared, and each success reloads the list.
 */
package com.syteza.ngaridoctor.inquire.search;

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
import com.android.sys.component.ToastUtil;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.http.request.ClearSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.DeleteSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.QuerySearchContentRequest;
import com.syteza.ngaridoctor.http.request.SearchDoctorsForClinicRequest;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.http.response.QuerySearchContentResponse;
import com.syteza.ngaridoctor.inquire.R;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索会诊医生 fragment
 */

public class SearchDoctorForInquireFragment extends SysFragment {

    /**
     * Created by the first showSearchHistory call and reused afterwards. addHistoryHeader
     * dereferences it, so it must exist before that call.
     */
    BaseRecyclerViewAdapter<String> historyAdapter;
    /**
     * Null until the first search result arrives. After that, showDoctors only swaps or appends
     * its data.
     */
    BaseRecyclerViewAdapter<Doctor> doctorAdapter;
    /**
     * When true, rows hide the appointment badge even for doctors with haveAppoint 1. It is read
     * each time a row is bound.
     */
    boolean appointBadgeSuppressed;
    private EditText searchInput;
    /**
     * Looked up by id in the root view. Every doctor request hides it, and the history load shows
     * or hides it depending on whether entries came back.
     */
    private RecyclerView historyList;//搜索区域
    private RecyclerView doctorList;//医生列表
    /**
     * Wrapped by refreshHandler, which owns the doctor RecyclerView inside it.
     */
    private PtrClassicFrameLayout refreshFrame;
    private RefreshHandler refreshHandler;
    /**
     * Copy of the first result page, made only when doctorAdapter is first built. Later pages go
     * through the adapter, not this field.
     */
    private ArrayList<Doctor> doctors;
    /**
     * Offset sent as request.start. requestDoctors adds request.limit right after sending, a
     * failed request subtracts it again, and a new search or a pull-to-refresh resets it to 0.
     */
    private int startIndex = 0;
    /**
     * Taken from the "mBussType" argument, default 1. The value 2 blocks selecting doctors whose
     * isOpen is false, and the value is stamped on the chosen Doctor.
     */
    private int bussType;
    /**
     * The hosting Activity, captured in onCreate and cast back to Activity for dialogs and
     * navigation.
     */
    private Context context;
    /**
     * Inflated only once, the first time the history header is added.
     */
    private View historyHeaderView;

    /**
     * Left empty: view setup happens in onActivityCreated.
     */
    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutResource() {
        // Layout that must contain the recyclerview and rotate_header_list_view_frame ids looked
        // up in initRefreshList.
        return R.layout.ngr_inquire_fragment_search_hos_remote_clinic;
    }

    @Override
    public String getTitle() {
        // Empty because setupSearchBar clears the action bar title and puts the search input there
        // instead.
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must return a Bundle, so the fragment has to be created with arguments. A
        // missing key gives the default 1.
        bussType = getArguments().getInt("mBussType", 1);
        context = getActivity();
    }

    /**
     * Swaps the action bar content for a text input and wires the search action and the empty-text
     * check. It needs the fragment's views to exist, so it runs from onActivityCreated.
     */
    private void setupSearchBar() {
        // Existing actions and the title are removed first so that only the inflated input bar
        // shows.
        mRootHintView.getActionBar().removeAllActions();
        mRootHintView.getActionBar().setTitle("");
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_inquire_layout_actionbar_input_remote_clinic, mRootHintView.getActionBar(), false);
        mRootHintView.getActionBar().addView(v);
        // Looks up the input inside the bar inflated just above, so this must follow the addView
        // call.
        searchInput = (EditText) findViewById(R.id.edtsearchcontent);
        searchInput.setHint(getResources().getString(R.string.ngr_inquire_remote_clinic_search_doc_name_hint));

        // Registers the cancel button so its clicks reach onClick at the end of the class.
        setClickableItems(R.id.btncancel);
        searchInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Acts on the search action, or on IME_NULL when a KeyEvent comes with it. Returning true consumes it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (actionId == EditorInfo.IME_NULL && event != null)) {
                    // The query is trimmed, so "  Li " searches "Li". Text made only of spaces
                    // shows a toast instead of searching.
                    if (!StringUtils.isEmpty(searchInput.getText().toString().trim())) {
                        searchDoctors(searchInput.getText().toString().trim());
                    } else {
                        ToastUtil.show(getString(R.string.ngr_inquire_remote_clinic_search_cannot_be_null_hint));
                    }
                    // Returns true whether it searched or toasted, so the keyboard action is
                    // consumed in both cases.
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reloads the history once the box becomes empty, for example after the last
                // character is deleted. The check uses the untrimmed text, so a lone space does
                // not trigger it.
                if (StringUtils.isEmpty(searchInput.getText().toString())) {
                    loadSearchHistory();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the history callbacks use historyList and searchInput, so both must be
        // set before loadSearchHistory runs.
        initRefreshList();
        setupSearchBar();
        loadSearchHistory();
    }

    private void initRefreshList() {
        // historyList is the plain RecyclerView from the layout. doctorList, by contrast, is the
        // one RefreshHandler supplies from inside refreshFrame.
        historyList = (RecyclerView) mRootView.findViewById(R.id.recyclerview);
        refreshFrame = (PtrClassicFrameLayout) mRootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        // Auto refresh, load-more and pull are all off until searchDoctors installs listeners for
        // a query.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnable(false);
        doctorList = refreshHandler.getRecyclerView();

        doctorList.setBackgroundColor(getContext().getResources().getColor(R.color.ngr_windowBackground));
        doctorList.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }

    /**
     * 搜索医生
     */
    private void searchDoctors(final String doctorName) {
        // Pull-to-refresh is turned on only once there is a query to repeat.
        refreshHandler.setRefreshEnable(true);
        // Resets the offset so the first request asks for start 0.
        startIndex = 0;
        // Both listeners capture doctorName, so refresh and load-more repeat this query. Setting
        // them again replaces the ones from an earlier search.
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starting over at 0 also makes showDoctors replace the list rather than append to
                // it.
                startIndex = 0;
                requestDoctors(doctorName);
            }
        });
        refreshHandler.setLoadMoreEnabled(true);

        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Uses startIndex as already advanced by the previous request, which makes it the
                // next page's offset.
                requestDoctors(doctorName);
            }
        });
        requestDoctors(doctorName);
    }

    /**
     * http 请求医生列表
     */
    private void requestDoctors(final String doctorName) {
        // Hides the history while doctor results load.
        historyList.setVisibility(View.GONE);
        mRootHintView.showLoading();
        final SearchDoctorsForClinicRequest request = new SearchDoctorsForClinicRequest();
        request.doctorName = doctorName;
        // request.limit is not set here, so the request's own default is both the page size and
        // the step used for startIndex.
        request.start = startIndex;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                DoctorListResponse response = (DoctorListResponse) serializable;
                // When this callback runs after the advance at the end of requestDoctors, the
                // first page sees startIndex equal to limit and replaces the list. Later pages see
                // a larger value and append. With limit 10: the first request sends 0, startIndex
                // becomes 10, and 10 > 10 is false, so the list is replaced. Load-more then sends
                // 10, startIndex becomes 20, and 20 > 10 is true, so the page is appended.
                showDoctors(response, startIndex > request.limit);
                // Load-more stays on after any non-empty page and turns off after an empty one.
                if (CollectionUtils.isNotEmpty(response)) {
                    refreshHandler.setLoadMoreEnabled(true);
                } else {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                // Both completions are called because either a pull or a load-more may have
                // started this request.
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                mRootHintView.hideLoading();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int statusCode, String msg) {
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                // Undoes the advance made after sending, so a retry asks for the same offset. For
                // example, a failed request sent at 10 leaves startIndex at 20, and this sets it
                // back to 10.
                startIndex = startIndex - request.limit;
                mRootHintView.hideLoading();
                mRootHintView.showEmpty(R.drawable.ngr_inquire_icon_empty_hospital, getString(R.string.ngr_inquire_remote_hint_nodoctor), null);
            }
        });
        // The offset advances as soon as the request is sent, without waiting for the reply.
        startIndex = startIndex + request.limit;
    }

    /**
     * 显示请求来的数据
     */
    private void showDoctors(List<Doctor> doctors, boolean append) {
        // A null reply is treated as an empty page.
        if (null == doctors) {
            doctors = new ArrayList<>();
        }
        if (null != doctorAdapter) {
            // Appending adds the page to the adapter's existing rows, while replacing discards
            // them.
            if (append) {
                doctorAdapter.addDataList(doctors);
            } else {
                doctorAdapter.setDataList(doctors);
            }
            doctorAdapter.notifyDataSetChanged();
            // The empty hint depends on all rows in the adapter, so an empty appended page leaves
            // the earlier rows visible.
            if (CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getHintView().hide();
            } else {
                refreshHandler.getHintView().showEmpty(R.drawable.ngr_inquire_nodoctor, getString(R.string.ngr_inquire_remote_hint_nodoctor), null);
            }
            // The adapter is already bound to doctorList, so nothing below is repeated.
            return;
        }
        // View ids returned from bindDataToView. onItemClick below tells the photo apart from the
        // row by these ids.
        final ArrayList<Integer> clickable = new ArrayList<>();
        clickable.add(R.id.iv_photo);
        clickable.add(R.id.list_item);
        // The first page is copied into a fresh list, and the adapter is built on that list.
        this.doctors = new ArrayList<>();
        this.doctors.addAll(doctors);
        if (CollectionUtils.isNotEmpty(this.doctors)) {
            refreshHandler.getHintView().hide();
        } else {
            refreshHandler.getHintView().showEmpty(R.drawable.ngr_inquire_nodoctor, getString(R.string.ngr_inquire_remote_hint_nodoctor), null);
        }
        doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(this.doctors, R.layout.ngr_inquire_item_select_doctor) {
            @Override
            public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH holder, int position, Doctor mJsonObject) {
                final TextView attendingDisease = (TextView) holder.getView(R.id.tv_attending_disease);
                final TextView departmentHospital = (TextView) holder.getView(R.id.tv_department_hospital);
                final TextView view_bager = (TextView) holder.getView(R.id.view_bager);
                TextView mname = (TextView) holder.getView(R.id.tv_name);
                ImageView iv_photo = (ImageView) holder.getView(R.id.iv_photo);

                // A null or empty title becomes "" so the name is never followed by "null".
                String proTitle = StringUtils.isEmpty(mJsonObject.proTitleText) ? "" : mJsonObject.proTitleText;
                mname.setText(mJsonObject.name + "  " + proTitle);

                // The badge shows only for haveAppoint equal to 1 while appointBadgeSuppressed is
                // false.
                if (mJsonObject.haveAppoint == 1 && !appointBadgeSuppressed) {
                    view_bager.setVisibility(View.VISIBLE);
                } else {
                    view_bager.setVisibility(View.GONE);
                }

                attendingDisease.setText("擅长:" + mJsonObject.domain);
                departmentHospital.setText(mJsonObject.organProfessionText + "  " + mJsonObject.organText);

                DoctorUiHelper.loadDoctorAvatar(mJsonObject, iv_photo);

                return clickable;
            }
        };
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View v, int position, Doctor data) {
                final int vId = v.getId();
                if (vId == R.id.iv_photo) {
                    // The photo opens the doctor's info page by doctorId rather than selecting the
                    // doctor.
                    DoctorUiHelper.startDoctorInfoDefault((Activity) context, data.doctorId);
                } else if (vId == R.id.list_item) {
                    // With bussType 2, a doctor whose isOpen is false gets a confirm dialog and is
                    // not selected.
                    if (bussType == 2 && !data.isOpen) {
                        CustomDialog.showConfirm((Activity) context, getString(R.string.ngr_inquire_hint_dialog_doctor_notopen), null);
                        return;
                    }
                    // The chosen Doctor is stamped with this screen's bussType and isClinic true
                    // before it is published to the DoctorSelectListener from AppEventBus.
                    data.bussType = bussType;
                    data.isClinic = true;
                    AppEventBus.getInstance().get(DoctorSelectListener.class).onDoctorSelected(data);
                }
            }
        });

        // This setup runs only once, on the path where doctorAdapter is first created.
        doctorList.setItemAnimator(new DefaultItemAnimator());
        doctorList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        doctorList.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();
    }

    /**
     * http 请求搜索历史
     */
    private void loadSearchHistory() {
        // Hides any loading or empty hint left from a doctor search before the history appears.
        mRootHintView.hide();
        QuerySearchContentRequest request = new QuerySearchContentRequest();
        // The doctor id comes from the login session, which must hold a logged-in doctor.
        request.doctorId = AppSession.getInstance().getLoginInfo()
                .getBody().getProperties().getDoctor().doctorId;
        // History calls always use bussType 3, whatever the fragment's own bussType field holds.
        request.bussType = 3;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                QuerySearchContentResponse data = (QuerySearchContentResponse) serializable;
                // showSearchHistory runs first because it creates historyAdapter, which
                // addHistoryHeader dereferences.
                showSearchHistory(data);
                addHistoryHeader();
                // The list is shown only when entries exist, so the header is never shown on its
                // own.
                if (CollectionUtils.isNotEmpty(data)) {
                    historyList.setVisibility(View.VISIBLE);
                } else {
                    historyList.setVisibility(View.GONE);
                }

            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int statusCode, String msg) {
                // On failure the history is hidden without any message.
                historyList.setVisibility(View.GONE);
            }
        });
    }

    private void addHistoryHeader() {
        // History reloads after every delete, clear or emptied input, so the header is added only
        // the first time.
        if (historyAdapter.getHeaderCount() == 0) {
            historyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_inquire_item_search_history_header_view, historyList, false);
            historyAdapter.addHeader(historyHeaderView);
        }

        // The click listener is set again on each load. Setting it replaces the previous one on
        // the same header view.
        historyHeaderView.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchHistory();
            }
        });
    }

    /**
     * Removes one entry, matched by its text, for bussType 3. On success it reloads the list so
     * the row disappears.
     */
    private void deleteSearchHistory(String str) {
        DeleteSearchContentHistoryRequest request = new DeleteSearchContentHistoryRequest();
        request.doctorId = AppSession.getInstance().getLoginInfo()
                .getBody().getProperties().getDoctor().doctorId;
        request.searchContent = str;
        request.bussType = 3;
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String data) {
                // Only the exact string "true" counts as success. A null, empty or any other
                // result shows the failure toast.
                if (!TextUtils.isEmpty(data) && "true".equals(data)) {
                    ToastUtil.show(getString(R.string.ngr_inquire_delete_sucess));
                    loadSearchHistory();
                } else {
                    ToastUtil.show(getString(R.string.ngr_inquire_delete_fail));
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int statusCode, String msg) {
                ToastUtil.show(getString(R.string.ngr_inquire_delete_fail));
            }
        });
    }

    /**
     * Removes every bussType 3 entry for this doctor. On the reply "true" it reloads the list,
     * which then becomes hidden because it is empty.
     */
    private void clearSearchHistory() {
        ClearSearchContentHistoryRequest request = new ClearSearchContentHistoryRequest();
        request.doctorId = AppSession.getInstance().getLoginInfo()
                .getBody().getProperties().getDoctor().doctorId;
        request.bussType = 3;
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String data) {
                if (!TextUtils.isEmpty(data) && "true".equals(data)) {
                    ToastUtil.show(getString(R.string.ngr_inquire_clear_success));
                    loadSearchHistory();
                } else {
                    ToastUtil.show(getString(R.string.ngr_inquire_clear_fail));
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int statusCode, String msg) {
                ToastUtil.show(getString(R.string.ngr_inquire_clear_fail));
            }
        });
    }

    private void showSearchHistory(List<String> data) {
        // A null reply becomes an empty list, so the adapter always gets a list.
        if (null == data) {
            data = new ArrayList<>();
        }
        // Later loads only replace the rows, which keeps the adapter, listener and decoration set
        // up once.
        if (null != historyAdapter) {
            historyAdapter.setDataList(data);
            historyAdapter.notifyDataSetChanged();
            return;
        }
        // The row and the delete icon are the ids whose clicks reach onItemClick.
        final ArrayList<Integer> clickable = new ArrayList<>();
        clickable.add(R.id.list_item);
        clickable.add(R.id.iv_del);
        historyAdapter = new BaseRecyclerViewAdapter<String>(data, R.layout.ngr_inquire_item_search_history) {
            @Override
            public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH holder, int position, String mJsonObject) {
                TextView name = (TextView) holder.getView(R.id.tv_hospital);
                name.setText(mJsonObject);
                return clickable;
            }
        };
        historyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View v, int position, String data) {
                final int vId = v.getId();
                // The delete icon removes the entry. Tapping the row fills the input, moves the
                // cursor to the end and searches that text.
                if (vId == R.id.iv_del) {
                    deleteSearchHistory(data);
                } else if (vId == R.id.list_item) {
                    // setText fires the TextWatcher, but non-empty text does not reload the
                    // history.
                    searchInput.setText(data);
                    if (!StringUtils.isEmpty(data)) {
                        searchInput.setSelection(data.length());
                    }
                    searchDoctors(data);
                }
            }
        });

        historyList.setItemAnimator(new DefaultItemAnimator());
        historyList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The divider is added only here, on the first-build path, so it is never stacked.
        historyList.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        historyList.setAdapter(historyAdapter);
    }

    @Override
    public void onClick(View v) {
        // The cancel button registered in setupSearchBar closes the screen.
        if (v.getId() == R.id.btncancel) {
            finish();
        }
    }
}
