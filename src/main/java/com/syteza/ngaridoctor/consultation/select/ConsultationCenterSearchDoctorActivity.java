/*
 * Lets the logged-in doctor search doctors by name, pick some into a pending list, and invite that
 * list to the clinic given by meetClinicId. Search history for business type 7 fills the history
 * list while the field is empty, and a search swaps it for a paged result list driven by
 * RefreshHandler. The doctors list backs the result adapter, and zanCunDoctors backs the
 * horizontal strip, the selected count and the confirm button. alreadySelectDoctors only marks
 * rows that cannot be picked. onCreate must build the result adapter through showDoctors before
 * refreshSelectedState runs, because refreshSelectedState notifies that adapter.
 */
package com.syteza.ngaridoctor.consultation.select;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.res.R;
import com.syteza.ngaridoctor.consultation.data.ZanCunAdapter;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.http.model.TargetDoctorDTO;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.InviteDoctorEvent;
import com.syteza.ngaridoctor.http.request.ClearSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.DeleteSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.QuerySearchContentRequest;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.http.response.QuerySearchContentResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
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
 * 会诊中心_添加邀请医生界面 搜索页面
 */
public class ConsultationCenterSearchDoctorActivity extends SysFragmentActivity {

    private RecyclerView historyRecyclerView;
    private RecyclerView zanCunRecyclerView;
    private LinearLayout searchLayout;
    private EditText searchEdit;
    private PtrClassicFrameLayout ptrFrameLayout;
    private RecyclerView doctorRecyclerView;
    /**
     * organId, meetClinicId and dataType hold -1 when their extras are absent; dataType 10 chooses
     * the clinic-scoped search in loadDoctors.
     */
    private int organId;
    private int meetClinicId;
    private int dataType;
    /**
     * Rows shown in the result list; search and pull-to-refresh clear it, and load more appends to
     * it.
     */
    private ArrayList<Doctor> doctors = new ArrayList<>();
    /**
     * Pending picks shown in the strip; its size drives the selected count, the confirm button
     * state and the five-doctor limit.
     */
    private ArrayList<Doctor> zanCunDoctors;
    private boolean isFree;
    /**
     * Read when building the strip adapter and when deciding badge visibility on result rows.
     */
    boolean hideAppoint;
    boolean isHideBadge;
    /**
     * 是否搜索过
     */
    private boolean hasSearched = false;
    BaseRecyclerViewAdapter<Doctor> doctorAdapter;
    BaseRecyclerViewAdapter<String> historyAdapter;
    ZanCunAdapter zanCunAdapter;
    /**
     * Doctors already invited, passed in by the caller; any result with the same doctorId and
     * department is shown checked and cannot be toggled.
     */
    private ArrayList<Doctor> alreadySelectDoctors;
    private TextView selectedCountText;
    private LinearLayout zanCunLayout;

    /**
     * The extra keys written here must match those read in resloveIntent and initViews. The two
     * lists travel as Serializable extras, and no isHideBadge extra is written, so a screen opened
     * through this method reads that flag as false.
     */
    public static void start(Context context, int organId, int meetClinicId, int dataType, boolean isfree, ArrayList<Doctor> alreadySelectDoctors, ArrayList<Doctor> zanCunDoctors) {

        Intent intent = new Intent(context, ConsultationCenterSearchDoctorActivity.class);
        intent.putExtra("organId", organId);
        intent.putExtra("meetClinicId", meetClinicId);
        intent.putExtra("KEY_DATA_INTEGER", dataType);
        intent.putExtra("isfree", isfree);
        intent.putExtra("alreadySelectDoctors", alreadySelectDoctors);
        intent.putExtra("zancun", zanCunDoctors);
        context.startActivity(intent);
    }

    private RefreshHandler refreshHandler;
    private View historyHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_consult_search_doctor_consultation_center);
        initViews();
        initActionBar();
        initSearch();
        // Creates the result adapter with an empty list; hasSearched is still false, so the blank
        // placeholder appears instead of the no-result one.
        showDoctors(new ArrayList<Doctor>(), false);
        loadSearchHistory();
        setupZanCunClick();
        // Hides the strip or shows the count for any pending doctors passed in, and sets the
        // confirm button's colour and enabled state.
        refreshSelectedState();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the keyboard comes back each time the user returns to this
        // screen.
        showKeyboard();
    }

    /**
     * 通过intent,获取上个页面传递过来的参数
     */
    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        // Missing extras fall back to -1, and a missing isfree extra falls back to false.
        organId = intent.getIntExtra("organId", -1);
        meetClinicId = intent.getIntExtra("meetClinicId", -1);
        dataType = intent.getIntExtra("KEY_DATA_INTEGER", -1);
        isFree = intent.getBooleanExtra("isfree", false);
    }

    /**
     * 初始化布局控件，下拉刷新控件，赞存医生列表滚动控件
     */
    private void initViews() {

        historyRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        zanCunRecyclerView = (RecyclerView) findViewById(R.id.zancun);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        selectedCountText = (TextView) findView(R.id.number);
        ptrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrameLayout, RefreshHandler.ContentType.RecylerView);
        // Read here rather than in resloveIntent, right before the strip adapter that needs it is
        // built.
        isHideBadge = getIntent().getBooleanExtra("isHideBadge", false);
        zanCunDoctors = (ArrayList<Doctor>) getIntent().getSerializableExtra("zancun");
        // A missing extra becomes an empty list, so size() calls and loops elsewhere need no null
        // check.
        zanCunDoctors = zanCunDoctors == null ? new ArrayList<Doctor>() : zanCunDoctors;
        zanCunLayout = (LinearLayout) findView(R.id.zancunlan);
        //设置下拉刷新控件属性
        refreshHandler.setPinHeader(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        doctorRecyclerView = refreshHandler.getRecyclerView(); //获取医生列表
        doctorRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), 1));
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        // The strip scrolls sideways.
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        zanCunRecyclerView.setLayoutManager(mLinearLayoutManager); //赞存列表滚动控件
        ArrayList<Integer> zanCunIds = new ArrayList<>();

        zanCunIds.add(R.id.iv_photo);

        // The badge flag is worked out once here; later changes to hideAppoint or isHideBadge do
        // not reach this adapter.
        zanCunAdapter = new ZanCunAdapter(zanCunDoctors, !isHideBadge && !hideAppoint);
        zanCunRecyclerView.setAdapter(zanCunAdapter);
        alreadySelectDoctors = (ArrayList<Doctor>) getIntent().getSerializableExtra("alreadySelectDoctors");
        // Same null-to-empty guard as for the pending list.
        alreadySelectDoctors = alreadySelectDoctors == null ? new ArrayList<Doctor>() : alreadySelectDoctors;
    }

    /**
     * 初始化actionbar
     */
    private void initActionBar() {
        mHintView.getActionBar().setTitle("邀请医生");
        // updateConfirmButton later finds this action as the last action view and greys it out
        // while nothing is pending.
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction("确认选择") {
            @Override
            public void performAction(View view) {
                // Confirming with no pending doctor only shows a toast; the dialog opens only when
                // at least one doctor is pending.
                if (zanCunDoctors.size() == 0) {
                    ToastUtil.show("您还未选择医生");
                    return;
                }
                showConfirmDialog();
            }
        });
    }

    /**
     * 搜索，回车点击搜索、非空、搜索历史刷新、搜索图标显示
     */
    private void initSearch() {
        searchEdit = (EditText) findViewById(R.id.edtsearchcontent);
        setClickableItems(R.id.btncancel);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action id 0 is EditorInfo.IME_NULL, sent for a hardware Enter, and 3 is
                // IME_ACTION_SEARCH. Only the ACTION_DOWN event counts, so one key press searches
                // once. A call with a null event returns false and leaves the action unhandled.
                if ((actionId == 0 || actionId == 3) && event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN) {

                    // The keyword is trimmed, so "  Li " searches "Li"; text made only of spaces
                    // shows the cannot-be-empty toast instead.
                    if (!StringUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        search(searchEdit.getText().toString().trim());
                        // The request is asynchronous, so this flag is true before results arrive;
                        // an empty answer then shows the no-doctor placeholder rather than the
                        // blank one.
                        hasSearched = true;
                    } else {
                        ToastUtil.show(getString(R.string.ngr_consult_remote_clinic_search_cannot_be_null_hint));
                    }
                    return true;
                }
                return false;
            }

        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Each time the field becomes empty, including after cancel, history is fetched
                // again and the search icon comes back.
                if (StringUtils.isEmpty(searchEdit.getText().toString())) {
                    loadSearchHistory();
                    searchLayout.findViewById(R.id.iv_search).setVisibility(View.VISIBLE);
                } else {
                    searchLayout.findViewById(R.id.iv_search).setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * 查询搜索历史
     */
    private void loadSearchHistory() {
        // Clears any loading or hint state from a previous search before history is shown.
        mHintView.hide();
        QuerySearchContentRequest request = new QuerySearchContentRequest();
        request.doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().doctorId;
        // Type 7 is used for the query, single delete and clear requests in this class, so all
        // three work on the same history set.
        request.bussType = 7;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                QuerySearchContentResponse historys = (QuerySearchContentResponse) serializable;
                // showHistory must run first because setupHistoryHeader reads historyAdapter,
                // which the first showHistory call creates.
                showHistory(historys);
                setupHistoryHeader();
                if (CollectionUtils.isNotEmpty(historys)) {
                    historyRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    historyRecyclerView.setVisibility(View.GONE);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String s) {
                // On failure the history list is hidden with no message.
                historyRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 进行查询
     *
     * @param keyWord
     */

    private void search(final String keyWord) {

        // Each new search clears old rows and replaces both listeners, so refresh and load more
        // always reuse the latest keyword.
        doctors.clear();
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again from offset 0 and replaces the rows.
                doctors.clear();
                loadDoctors(keyWord, 0, false);
            }
        });
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset is the number of rows already held; with 20 rows loaded, the next
                // request starts at 20 and its rows are appended.
                loadDoctors(keyWord, doctors.size(), true);
            }
        });
        loadDoctors(keyWord, 0, false);

    }


    /**
     * 显示搜索到的医生列表
     *
     * @param keyWord
     * @param append
     */
    private void loadDoctors(String keyWord, int start, final boolean append) {
        // Results and history share the screen, so history is hidden whenever doctors load.
        historyRecyclerView.setVisibility(View.GONE);
        mHintView.showLoading();
        // For dataType 10 the search is scoped by meetClinicId and organId and passes start as
        // its offset. Every other dataType searches from the current doctor's organ, starting at
        // start.
        if (dataType == 10) {
            HttpClient.getInstance().create(ConsultationApi.class)
                    .findPayCenterDoctorsByName(meetClinicId, organId, keyWord, start)
                    .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseObserver<DoctorListResponse>() {

                        @Override
                        public void onNext(DoctorListResponse res) {
                            showDoctors(res, append);
                            // Load more stays on only while a page returns rows; the first empty
                            // page turns it off until another search or refresh.
                            if (CollectionUtils.isNotEmpty(res)) {
                                refreshHandler.setLoadMoreEnabled(true);
                            } else {
                                refreshHandler.setLoadMoreEnabled(false);
                            }
                            refreshHandler.refreshComplete();
                            // Both completion calls run whichever action started the load, so the
                            // refresh header and the load-more footer are always closed.
                            refreshHandler.loadMoreComplete();
                            mHintView.hideLoading();//隐藏加载控件
                            hideKeyboard();

                        }

                        @Override
                        public void onError(Throwable e) {

                            refreshHandler.refreshComplete();//关闭刷新事件
                            refreshHandler.loadMoreComplete();//关闭加载更多事件
                            mHintView.hideLoading();//隐藏加载控件
                            // Any request error shows the no-doctor image and text, whatever rows
                            // were on screen before.
                            refreshHandler.getEmptyView().showEmpty(R.drawable.ngr_consult_nodoctor, getString(R.string.ngr_consult_remote_hint_nodoctor), null);
                            hideKeyboard();
                        }
                    });
        } else {
            HttpClient.getInstance().create(ConsultationApi.class)
                    .findDoctorsByNameWithHistory(AppSession.doctor.doctorId, AppSession.doctor.organ, keyWord, start)
                    .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseObserver<ArrayList<Doctor>>() {
                        @Override
                        public void onNext(ArrayList<Doctor> doctoreList) {
                            showDoctors(doctoreList, append);
                            if (CollectionUtils.isNotEmpty(doctoreList)) {
                                refreshHandler.setLoadMoreEnabled(true);
                            } else {
                                refreshHandler.setLoadMoreEnabled(false);
                            }
                            refreshHandler.refreshComplete();//关闭刷新事件
                            refreshHandler.loadMoreComplete();//关闭加载更多事件
                            mHintView.hideLoading();//隐藏加载控件
                            hideKeyboard();
                        }

                        @Override
                        public void onError(Throwable e) {

                            refreshHandler.refreshComplete();//关闭刷新事件
                            refreshHandler.loadMoreComplete();//关闭加载更多事件
                            mHintView.hideLoading();//隐藏加载控件
                            // Same error handling as the dataType 10 branch.
                            refreshHandler.getEmptyView().showEmpty(R.drawable.ngr_consult_nodoctor, getString(R.string.ngr_consult_remote_hint_nodoctor), null);
                            hideKeyboard();
                        }
                    });
        }
    }

    /**
     * 显示医生列表
     *
     * @param docs
     * @param append
     */
    private void showDoctors(List<Doctor> docs, final boolean append) {
        // A null page is treated as empty, so callers may pass the raw response.
        if (docs == null) {
            docs = new ArrayList<>();
        }
        // After the first call the adapter is reused, and only the rows and flags are updated; the
        // code after this block builds the adapter once.
        if (doctorAdapter != null) {

            if (append) {
                doctors.addAll(docs);
            } else {
                doctors.clear();
                doctors.addAll(docs);
            }

            doctorAdapter.notifyDataSetChanged();

            // With no rows, hasSearched chooses between the no-result placeholder and the blank
            // start placeholder.
            if (CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getEmptyView().hide();
            } else {
                if (hasSearched) {//已经搜索过了，但没有搜索到医生
                    refreshHandler.getEmptyView().showEmpty(R.drawable.ngr_consult_search_nodoctor, getString(R.string.ngr_consult_search_no_nodoctor), null);
                } else {//还没搜索过
                    refreshHandler.getEmptyView().showEmpty(R.drawable.ngr_consult_blank, getString(R.string.ngr_consult_search_blank), null);
                }
            }

            // Doctors match on both doctorId and department, so one doctor listed under two
            // departments counts as two entries. An already invited match is flagged
            // unDischeckable and checked. The pending-list loop then sets isChecked true on a
            // match and stops, and sets it false after each non-match. When the pending list is
            // empty that loop never runs, and isChecked keeps the value set above.
            for (Doctor doctor : doctors) {//已邀请的不能选
                for (int i = 0; i < alreadySelectDoctors.size(); i++) {
                    if (alreadySelectDoctors.get(i).doctorId.equals(doctor.doctorId) && alreadySelectDoctors.get(i).department.equals(doctor.department)) {
                        doctor.unDischeckable = true;
                        doctor.isChecked = true;
                    }
                }
                for (int i = 0; i < zanCunDoctors.size(); i++) {//赞存的选中
                    if (zanCunDoctors.get(i).doctorId.equals(doctor.doctorId) && zanCunDoctors.get(i).department.equals(doctor.department)) {
                        doctor.isChecked = true;
                        break;
                    } else {
                        doctor.isChecked = false;
                    }

                }
            }
            // Notified again so the flags set in the loop reach the bound rows.
            doctorAdapter.notifyDataSetChanged();

            return;
        }


        // These ids are returned for every bound row; the item click handler below branches on the
        // same two ids, photo and whole row.
        ArrayList<Integer> doctorIds = new ArrayList<>();
        doctorIds.add(R.id.iv_photo);
        doctorIds.add(R.id.list_item);
        // On the first call the rows go in before the adapter is built, with the same empty-state
        // and flag rules as the reuse branch.
        doctors.addAll(docs);
        if (CollectionUtils.isNotEmpty(doctors)) {
            refreshHandler.getEmptyView().hide();
        } else {
            if (hasSearched) {//已经搜索过了，但没有搜索到医生
                refreshHandler.getEmptyView().showEmpty(R.drawable.ngr_consult_search_nodoctor, getString(R.string.ngr_consult_search_no_nodoctor), null);
            } else {//还没搜索过
                refreshHandler.getEmptyView().showEmpty(R.drawable.ngr_consult_blank, getString(R.string.ngr_consult_search_blank), null);
            }
        }
        for (Doctor doctor : doctors) {//已邀请的不能选
            for (int i = 0; i < alreadySelectDoctors.size(); i++) {
                if (alreadySelectDoctors.get(i).doctorId.equals(doctor.doctorId) && alreadySelectDoctors.get(i).department.equals(doctor.department)) {
                    doctor.unDischeckable = true;
                    doctor.isChecked = true;
                }
            }
            for (int i = 0; i < zanCunDoctors.size(); i++) {//赞存的选中
                if (zanCunDoctors.get(i).doctorId.equals(doctor.doctorId) && zanCunDoctors.get(i).department.equals(doctor.department)) {
                    doctor.isChecked = true;
                    break;
                } else {
                    doctor.isChecked = false;
                }

            }
        }
        doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(doctors, R.layout.ngr_consult_item_select_doctor_center) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Doctor item) {

                return bindDoctorView(holder, position, item);
            }

            public ArrayList<Integer> bindDoctorView(VH holder, int position, final Doctor doctor) {
                TextView tvDisease = holder.getView(R.id.tv_attending_disease);
                TextView tvDepartment = holder.getView(R.id.tv_department_hospital);
                TextView tvBadge = holder.getView(R.id.view_bager);
                TextView tvName = holder.getView(R.id.tv_name);
                ImageView ivPhoto = holder.getView(R.id.iv_photo);
                CheckBox checkbox = holder.getView(R.id.chbox);
                TextView yaoqin = holder.getView(R.id.yaoqin);
                TextView tv_doctor_clinic_price = holder.getView(R.id.tv_doctor_clinic_price);
                String title = "";
                if (!StringUtils.isEmpty(doctor.proTitleText)) {
                    title = doctor.proTitleText;
                }
                // Name and title are joined by two spaces; a missing title leaves only the name
                // followed by those spaces.
                String doctorTitle = doctor.name + "  " + title;

                tvName.setText(doctorTitle);//显示医生姓名和职称
                if (doctor.haveAppoint == 1 && !hideAppoint) {
                    tvBadge.setVisibility(View.VISIBLE);
                } else {
                    tvBadge.setVisibility(View.GONE);

                }
                tvDisease.setText("擅长:" + doctor.domain);//医生擅长
                tvDepartment.setText(doctor.departmentText);//医生所在科室

                // A null clinic price hides the price view; any other value is shown after a yen
                // sign.
                if (doctor.meetClinicPrice == null) {
                    tv_doctor_clinic_price.setVisibility(View.GONE);
                } else {
                    tv_doctor_clinic_price.setVisibility(View.VISIBLE);
                    tv_doctor_clinic_price.setText("¥" + doctor.meetClinicPrice);
                }
                // The logged-in doctor is flagged unDischeckable whenever bound, so their own row
                // shows as already selected.
                if (doctor.getDoctorId().equals(AppSession.doctor.getDoctorId())) {
                    doctor.unDischeckable = true;
                }
                // Rows that cannot be toggled get the already_select drawable and the invited
                // label; only the other rows get their checked state set from isChecked.
                if (doctor.unDischeckable) {
                    checkbox.setButtonDrawable(R.drawable.already_select);
                    yaoqin.setVisibility(View.VISIBLE);
                } else {
                    yaoqin.setVisibility(View.GONE);
                    checkbox.setButtonDrawable(R.drawable.checkbox);
                    if (doctor.isIschecked()) {
                        checkbox.setChecked(true);

                    } else {
                        checkbox.setChecked(false);
                    }

                }

                DoctorUiHelper.loadDoctorAvatar(doctor, ivPhoto);

                tvBadge.setVisibility(View.GONE);
                return doctorIds;
            }


        };


        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View view, int postition, Doctor doctor) {
                handleItemClick(view, postition, doctor);
            }

            private void handleItemClick(View view, int position, Doctor doctor) {
                int viewId = view.getId();

                // Tapping the photo opens the doctor's profile instead of toggling selection.
                if (viewId == R.id.iv_photo) {
                    DoctorUiHelper.startDoctorInfoDefault((Activity) mContext, doctor.doctorId);


                } else if (viewId == R.id.list_item) {
                    // The checks run in order: locked rows, the logged-in doctor, then doctors
                    // whose getTeams() is true are all refused before the limit is tested.
                    if (doctor.unDischeckable) {
                        return;
                    }
                    if (AppSession.doctor.doctorId.intValue() == doctor.doctorId.intValue()) {
                        return;
                    }
                    if (doctor.getTeams()) {
                        ToastUtil.show(getString(R.string.ngr_consult_message_doctor_teams_cannot_add));
                        return;
                    }

                    // The limit counts pending and already invited doctors together. With 3
                    // pending and 2 invited the count is 5, so a new pick is refused, while
                    // unchecking a picked doctor is always allowed.
                    int count = zanCunDoctors.size() + alreadySelectDoctors.size();
                    if (!doctor.isChecked && count >= 5) {
                        ToastUtil.show("会诊中心最多能邀请4位医生");
                        return;
                    }
                    // The flag is flipped first. Membership in the pending list, not the new flag
                    // value, then decides add or remove, and either way an InviteDoctorEvent
                    // carrying the doctor and the direction is posted on the default EventBus.
                    doctor.isChecked = !doctor.isChecked;
                    if (zanCunDoctors.contains(doctor)) {
                        zanCunDoctors.remove(doctor);
                        InviteDoctorEvent event = new InviteDoctorEvent();
                        event.isAdd = false;
                        event.doctor = doctor;
                        EventBus.getDefault().post(event);
                    } else {
                        zanCunDoctors.add(doctor);
                        InviteDoctorEvent event = new InviteDoctorEvent();
                        event.isAdd = true;
                        event.doctor = doctor;
                        EventBus.getDefault().post(event);
                    }
                    // Updates the strip, the count, both adapters and the confirm button after
                    // each toggle.
                    refreshSelectedState();

                }
            }
        });
        doctorRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Results scroll vertically, unlike the horizontal strip.
        doctorRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        doctorRecyclerView.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();

    }


    //显示历史头部
    private void setupHistoryHeader() {
        // The header is inflated and added only once; later reloads reuse historyHeaderView and
        // just attach the clear listener again.
        if (historyAdapter.getHeaderCount() == 0) {
            historyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_consult_item_search_history_header_view, historyRecyclerView, false);
            historyAdapter.addHeader(historyHeaderView);
        }
        final View headerView = historyHeaderView.findViewById(R.id.tv_clear);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearHistory();
            }
        });
    }

    /**
     * 删除单条历史记录
     *
     * @param searchContent
     */
    private void deleteHistory(final String searchContent) {
        // Success needs the response to be exactly "true"; any other text, or a request failure,
        // shows the delete-failed toast. Success reloads the history.
        DeleteSearchContentHistoryRequest request = new DeleteSearchContentHistoryRequest();
        request.doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().doctorId;
        request.searchContent = searchContent;
        request.bussType = 7;
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String str) {
                if (!TextUtils.isEmpty(str) && "true".equals(str)) {
                    ToastUtil.show(getString(R.string.ngr_consult_delete_sucess));
                    loadSearchHistory();
                } else {
                    ToastUtil.show(getString(R.string.ngr_consult_delete_fail));
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String s) {
                ToastUtil.show(getString(R.string.ngr_consult_delete_fail));
            }
        });


    }

    /**
     * Removes every type 7 history entry for the logged-in doctor, then reloads history when the
     * server returns exactly "true".
     */
    private void clearHistory() {
        ClearSearchContentHistoryRequest request = new ClearSearchContentHistoryRequest();
        request.doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().doctorId;
        request.bussType = 7;
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String str) {

                if (!TextUtils.isEmpty(str) && "true".equals(str)) {
                    ToastUtil.show(getString(R.string.ngr_consult_clear_success));
                    loadSearchHistory();
                } else {
                    ToastUtil.show(getString(R.string.ngr_consult_clear_fail));
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String s) {
                ToastUtil.show(getString(R.string.ngr_consult_clear_fail));
            }
        });

    }

    /**
     * 显示搜索历史
     *
     * @param historys
     */
    private void showHistory(List<String> historys) {
        // A null list is treated as empty, so the adapter always has data to show.
        if (historys == null) {
            historys = new ArrayList<>();
        }
        // After the first call only the data is swapped; layout, decoration and click handling are
        // set up once below.
        if (historyAdapter != null) {
            historyAdapter.setDataList(historys);
            historyAdapter.notifyDataSetChanged();
            return;
        }
        // Ids returned for every history row; the click handler branches on the same two ids,
        // whole row and delete icon.
        ArrayList<Integer> histroyIds = new ArrayList<>();
        histroyIds.add(R.id.list_item);
        histroyIds.add(R.id.iv_del);
        historyAdapter = new BaseRecyclerViewAdapter<String>(historys, R.layout.ngr_consult_item_search_history) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, String item) {

                return bindHistoryView(holder, position, item);
            }

            public ArrayList<Integer> bindHistoryView(VH holder, int position, final String chatRoom) {
                TextView tvTitle = holder.getView(R.id.tv_hospital);
                tvTitle.setText(chatRoom);

                return histroyIds;

            }
        };
        historyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, int postition, String text) {
                handleItemClick(view, postition, text);
            }

            private void handleItemClick(View view, int position, String text) {

                int viewId = view.getId();
                // The delete icon removes just this entry; tapping the row reruns that search.
                if (viewId == R.id.iv_del) {
                    deleteHistory(text);

                } else if (viewId == R.id.list_item) {
                    // setText fires the TextWatcher, which hides the search icon for non-empty
                    // text; the cursor is then moved to the end of the text.
                    searchEdit.setText(text);
                    if (!StringUtils.isEmpty(text)) {
                        searchEdit.setSelection(text.length());
                    }
                    search(text);
                    hasSearched = true;


                }
            }
        });
        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Added only when the adapter is first built, so the dividers are not stacked on later
        // reloads.
        historyRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), 1));
        historyRecyclerView.setAdapter(historyAdapter);
    }

    @Override
    public void onClick(View v) {
        // Cancel empties the field, which makes the TextWatcher reload history. hasSearched is
        // reset before showDoctors, so the emptied result list shows the blank placeholder.
        int i = v.getId();
        if (i == R.id.btncancel) {
            searchEdit.setText("");
            hasSearched = false;
            showDoctors(new ArrayList<Doctor>(), false);

        }
    }

    /**
     * 弹出键盘
     */
    private void showKeyboard() {
        // Focus is requested at once, and the soft keyboard is asked for 300 ms later through an
        // Rx timer.
        searchEdit.requestFocus();
        Observable.timer(300, TimeUnit.MILLISECONDS).compose(RxTransformers.applySchedulers()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // Observable.timer emits a single Long, 0, once the delay passes.
                onDelayed((Long) o);

            }

            public void onDelayed(Long tick) {
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(searchEdit, 0);
            }
        });
    }

    /**
     * 收起键盘
     */
    private void hideKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search field's window token, so this closes the keyboard opened for that field.
        inputMgr.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Needs doctorAdapter to exist, which onCreate ensures by calling showDoctors first. An empty
     * pending list hides the strip; otherwise the count reads, for example, "已选3人" for three
     * doctors.
     */
    private void refreshSelectedState() {
        if (zanCunDoctors.size() == 0) {
            zanCunLayout.setVisibility(View.GONE);

        } else {
            zanCunLayout.setVisibility(View.VISIBLE);
            selectedCountText.setText("已选" + zanCunDoctors.size() + "人");
        }
        doctorAdapter.notifyDataSetChanged();
        zanCunAdapter.notifyDataSetChanged();
        updateConfirmButton();
    }

    private void showConfirmDialog() {
        CustomDialog.AlertDialogBuilder mDialogBuilder = new CustomDialog.AlertDialogBuilder(
                getActivity());
        mDialogBuilder.setTitle("确认选择");
        // The pending count is put into the message, for example 2 gives "确认邀请所选的2位医生吗？".
        mDialogBuilder.setMessage(String.format("确认邀请所选的%d位医生吗？", zanCunDoctors.size()));
        mDialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        dialog.dismiss();
                    }
                });
        mDialogBuilder.setPositiveButton(R.string.sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        dialog.dismiss();
                        // The dialog closes before the request starts, and the loading dialog
                        // covers the wait.
                        inviteDoctors();
                    }
                });
        mDialogBuilder.create().show();
    }

    /**
     * 邀请医生添加会诊医生
     */
    private void inviteDoctors() {
        // Each pending doctor becomes an organ, department and doctorId entry, and all of them are
        // sent in one request for meetClinicId. Success posts InformRefreshEvent, finishes the
        // selection screen through its static instance when it is set, and then finishes this
        // screen. An error only dismisses the loading dialog and keeps the pending list, so the
        // user can try again.
        LoadingDialog.show(getActivity());
        ArrayList<TargetDoctorDTO> list = new ArrayList<>();
        for (Doctor doctor : zanCunDoctors) {
            list.add(new TargetDoctorDTO(doctor.getOrgan(), doctor.getDepartment(), doctor.getDoctorId()));

        }
        HttpClient.getInstance().create(ConsultationApi.class).addTargetDoctors(meetClinicId, list).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<Boolean>() {

            @Override
            public void onNext(Boolean ret) {
                LoadingDialog.dismiss();
                EventBus.getDefault().post(new InformRefreshEvent());
                if (ConsultationCenterSelectDoctorActivity.instance != null) {
                    ConsultationCenterSelectDoctorActivity.instance.finish();
                }
                finish();
            }

            @Override
            public void onError(Throwable error) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * The strip's delete icon removes the doctor from the pending list and posts a removal event.
     * It then unchecks every result row with the same doctorId and department, so the result list
     * stays in step with the strip.
     */
    private void setupZanCunClick() {
        zanCunAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View view, int postition, Doctor doctor) {
                handleItemClick(view, postition, doctor);
            }

            private void handleItemClick(View view, int position, Doctor doctor) {
                int viewId = view.getId();
                if (viewId == R.id.iv_delete_select) {
                    zanCunDoctors.remove(doctor);
                    InviteDoctorEvent event = new InviteDoctorEvent();
                    event.isAdd = false;
                    event.doctor = doctor;
                    EventBus.getDefault().post(event);
                    for (Doctor doc : doctorAdapter.getData()) {
                        if (doc.getDoctorId().equals(doctor.getDoctorId()) && doc.getDepartment().equals(doctor.getDepartment())) {
                            doc.isChecked = false;

                        }
                    }
                    refreshSelectedState();
                }
            }
        });
    }

    /**
     * Styles whichever action view is last in the action bar, which is the confirm action added in
     * initActionBar. With nothing pending it turns grey and disabled; otherwise it is white and
     * enabled.
     */
    private void updateConfirmButton() {
        int count = mHintView.getActionBar().getActionCount();
        View view = mHintView.getActionBar().getActionView(count - 1);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (zanCunDoctors.size() == 0) {
                textView.setTextColor(getResources().getColor(R.color.gray));
                textView.setEnabled(false);
            } else {
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setEnabled(true);
            }
        }

    }

}
