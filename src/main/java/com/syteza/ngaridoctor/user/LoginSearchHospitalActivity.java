/*
 * Lets a doctor search for a medical institution by name within a region and pick one, keeping a
 * list of recent search keywords. Typing a keyword and pressing the keyboard's search action, or
 * tapping a history entry, calls onSearch, which records the keyword and sends a request filtered
 * by the region address from the intent. Results replace the history list in a RecyclerView.
 * Tapping a real institution posts it on the EventBus and returns to CertificateActivity. Tapping
 * an entry without an id opens HospitalNameActivity. Search history is read from preferences as
 * JSON in initViews and written back only in onDestroy.
 */
package com.syteza.ngaridoctor.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.me.CertificateActivity;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.patient.data.TextDeleteAdapter;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.base.Organ;

import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索选择机构
 */

public class LoginSearchHospitalActivity extends SysFragmentActivity implements TextWatcher, TextView.OnEditorActionListener
{
    /**
     * Built once, by the first showOrgans call; later calls only swap its data list.
     */
    BaseRecyclerViewAdapter<Organ> organAdapter;
    private ListView historyListView;
    private TextDeleteAdapter historyAdapter;                   //历史搜索显示Adapter
    private RecyclerView organRecycler;                         //机构显示列表
    private Button cancelButton;                                //取消按钮
    private LinearLayout emptyLayout;                           //空布局
    private TextView callText;                                  //拨打电话
    private SysEditText searchEdit;                             //输入搜索
    /**
     * Region passed by start(); sent with every keyword as the area filter of the search request.
     */
    private String address;                                     //机构地址
    private InputMethodManager inputMethodManager;
    private Doctor doctor;
    private PtrFrameLayout refreshLayout;
    private RelativeLayout bottomLayout;
    /**
     * Keywords, newest first, capped at 20 by saveHistory; shared with historyAdapter, so changes
     * show after notifyDataSetChanged.
     */
    private ArrayList<String> searchHistory;
    private PrefsWriter cacheStore;
    private String searchKeyword = "";
    private View headerView;
    /**
     * Cleared and refilled by each search response; the same list is then handed to showOrgans,
     * which removes entries from it in place.
     */
    private List<Organ> organList = new ArrayList<>();
    private RefreshHandler refreshHandler;

    /**
     * The address extra becomes the region filter for every search made on this screen.
     */
    public static void start(Context activity, String address) {
        Intent intent = new Intent(activity, LoginSearchHospitalActivity.class);
        intent.putExtra("address", address);
        activity.startActivity(intent);
    }

    //机构搜索关闭事件
    public static class CloseEvent
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_search_hospital);
        // Registration happens before the login check, so onDestroy can always unregister, even
        // when the check fails.
        EventBus.getDefault().register(this);
        // When the check fails, initViews never runs, so the views, history and cacheStore stay
        // unset.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        address = getIntent().getStringExtra("address");
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initViews();
    }

    /**
     * Removes entries whose organizeCode is "ehother", then shows the list. The first call builds
     * the adapter and attaches it to the RecyclerView; later calls reuse it. A null list is shown
     * as empty.
     */
    private void showOrgans(List<Organ> organList) {

        if (organList == null) {
            organList = new ArrayList<>();
        }
        if(CollectionUtils.isNotEmpty(organList)) {
            refreshHandler.getStateView().hide();
            // Stepping i back after a removal re-checks the element that slid into slot i. For
            // example, with [A, ehother, ehother, B], both middle entries are removed and the
            // result is [A, B].
            for (int i = 0; i < organList.size(); i++) {//去掉ehother数据
                if ("ehother".equals(organList.get(i).organizeCode)) {
                    organList.remove(i);
                    i--;
                }
            }
        }
        if(organAdapter != null){
            this.organAdapter.setDataList(organList);
            organAdapter.notifyDataSetChanged();
            return;
        }
        // Child view ids returned by bindOrganView for a real institution; they match the ids
        // handleItemClick switches on.
        final ArrayList<Integer> itemIds = new ArrayList<Integer>();
        itemIds.add(R.id.iv_photo);
        itemIds.add(R.id.list_item);
        final ArrayList<Integer> headerBindIds = new ArrayList<Integer>();
        headerBindIds.add(R.id.list_item);
        // Layouts listed in the order of the view types 0 and 1 returned by organViewType.
        final ArrayList<Integer> viewTypeIds = new ArrayList<Integer>();
        viewTypeIds.add(R.layout.item_hospital_other);
        viewTypeIds.add(R.layout.item_select_hospital);
        this.organAdapter = new BaseRecyclerViewAdapter<Organ>(organList, viewTypeIds) {
            @Override
            public ArrayList bindDataToView(VH holder, int position, Organ item) {
                return bindOrganView(holder, position, item);
            }

            @Override
            public int getMultiDataViewType(int position, Organ organ) {
                return organViewType(position, organ);
            }

            /**
             * 绑定 layout/item_hospital_other 与 layout/item_select_hospital
             */
            public ArrayList<Integer> bindOrganView(VH vh, int position, final Organ organ) {
                // Type 0 rows show only the name, with list_item as their clickable id. Type 1
                // rows also load a photo and show the address and grade.
                switch (organAdapter.getItemViewType(position)) {
                    case 0:
                        ((TextView) vh.getView(R.id.tv_name)).setText(organ.shortName);
                        return headerBindIds;
                    case 1:
                        ((TextView) vh.getView(R.id.tv_name)).setText(organ.shortName);
                        TextView locationView = (TextView) vh.getView(R.id.tv_locatione);
                        TextView tvLevel = (TextView) vh.getView(R.id.tv_level);
                        ImageView imageView = (ImageView) vh.getView(R.id.iv_photo);
                        // The image URL is the push host, the organ's photo path and a size suffix
                        // joined together. The default hospital drawable shows while loading and
                        // on failure.
                        Glide.with(LoginSearchHospitalActivity.this).load(Config.pushHost + organ.getPhoto() + SysImageSizeConfig.OrganImage).placeholder(R.drawable.photo_hospital)
                                .error(R.drawable.photo_hospital).into(
                                imageView);
                       locationView.setText(organ.address);
                        tvLevel.setText(organ.getGradeText());
                        return itemIds;
                }
                return null;
            }

            // An organ id of zero or less marks the entry that is not a real institution.
            public int organViewType(int position, Organ organ) {
                if (organ.getOrganId() <= 0) {
                    return 0;
                } else
                    return 1;
            }
        };

        this.organAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object obj) {
                handleItemClick(itemView, position, (Organ) obj);
            }

            public void handleItemClick(View itemView, int position, Organ organ) {

                switch (itemView.getId()) {
                    case R.id.iv_photo:
                        break;
                    case R.id.list_item:
                        // A real institution goes back to the caller as an EventBus event.
                        // CertificateActivity is brought back, and with it the screens above it
                        // presumably close.
                        if (organ.getOrganId() > 0) {
                            //机构跳转给事件
                            EventBus.getDefault().post(organ);
                            ActivityNavigator.backTo(CertificateActivity.class);
                        } else {
                            // Entries without an id lead to HospitalNameActivity, and this screen
                            // closes.
                            Intent intent = new Intent(getActivity(), HospitalNameActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        }
                        break;
                }
            }
        });
        organRecycler.setItemAnimator(new DefaultItemAnimator());
        organRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        organRecycler.setAdapter(this.organAdapter);

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // The logged-in doctor's status decides below whether the service-phone hint is shown.
        this.doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        refreshLayout = (PtrFrameLayout) findViewById(R.id.material_style_ptr_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        // The results list is one page, so pull-to-refresh, load-more and auto-refresh are turned
        // off.
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setAutoRefresh(false);
        organRecycler = refreshHandler.getRecyclerView();
        historyListView = (ListView) findViewById(R.id.lvhistorycontent);
        // The history list has a header added by showHistory, so list positions are one ahead of
        // searchHistory indexes.
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position 减 1 跳过列表头
                switch (view.getId()) {
                    case R.id.iv_del:
                        // The deletion stays in memory only; the list is written to preferences in
                        // onDestroy.
                        searchHistory.remove(position - 1);
                        historyAdapter.notifyDataSetChanged();
                        break;
                    case R.id.list_item:
                        // Puts the keyword in the box and the cursor at its end, then runs the
                        // same search as the keyboard action. The text is not empty, so
                        // onTextChanged does not switch back to history.
                        searchEdit.setText(searchHistory.get(position - 1));
                        searchEdit.setSelection(searchHistory.get(position - 1).length());
                        onSearch();
                        break;
                }

            }
        });
        TextView numberText = (TextView) findView(R.id.tv_hospital_hint);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_quesheng);
        callText = (TextView) findViewById(R.id.tv_call);

        cancelButton = (Button) findViewById(R.id.btncancel);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        cancelButton.setOnClickListener(this.mNoDoubleClickListener);
        callText.setOnClickListener(this.mNoDoubleClickListener);
        numberText.setOnClickListener(this.mNoDoubleClickListener);
        searchEdit = (SysEditText) findViewById(R.id.edtsearchcontent);
        searchEdit.setDelIconShow(true);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);
        // The phone hint shows for any status other than 1.
        if (doctor.getStatus() != 1) {
            findViewById(R.id.tv_hospital_hint).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_hospital_hint).setVisibility(View.GONE);
        }
        // Renders the label in white and the service number in dark grey in one TextView.
        numberText.setText(Html.fromHtml("<font color='#FFFFFF'>" + getString(R.string.appoint_hospital_tel_hinit) + "</font><font color='#222222'>" + Config.servicePhone + "</font>"));
        initHeader();
    }

    private void initHeader() {
        loadHistory();//加载历史纪录
        // Inflated with the list as parent but not attached, so it gets list layout params.
        // showHistory adds it as a list header.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_header_search, historyListView, false);
        headerView.findViewById(R.id.tv_clear).setOnClickListener(mNoDoubleClickListener);
        showHistory(true);

    }

    private void loadHistory() {
        cacheStore = new PrefsWriter(getActivity(), PrefKeys.SEARCH_HISTORY_FILE);
        // An empty stored value means no history yet. Otherwise the JSON array is parsed back into
        // a list of strings.
        String history = cacheStore.getString(PrefKeys.HOSPITAL_SEARCH_HISTORY, "");
        if (TextUtils.isEmpty(history)) {
            searchHistory = new ArrayList<>();
        } else {
            searchHistory = (ArrayList<String>) JsonParse.getInstance().parseList(history, String.class);
        }
        historyAdapter = new TextDeleteAdapter(getActivity(), searchHistory);
    }

    /**
     * A repeated keyword moves to the front without changing the size. A new keyword at a full
     * list of 20 drops the oldest (last) entry first, so the size stays 20.
     */
    private void saveHistory(String searchKeyword) {
        if (searchHistory.contains(searchKeyword)) {
            searchHistory.remove(searchKeyword);
            searchHistory.add(0, searchKeyword);
            return;
        }
        if (searchHistory.size() >= 20) {
            searchHistory.remove(searchHistory.size() - 1);
        }
        searchHistory.add(0, searchKeyword);
    }

    /**
     * Every call hides the bottom bar. Showing adds the header at most once, but attaches the
     * adapter only when there is history. Hiding removes both.
     */
    public void showHistory(boolean historyVisible) {
        bottomLayout.setVisibility(View.GONE);
        if (historyVisible) {
            if (historyListView.getHeaderViewsCount() == 0) {
                historyListView.addHeaderView(headerView);
            }
            if (!CollectionUtils.isNotEmpty(searchHistory)) {
                return;
            }
            historyListView.setAdapter(historyAdapter);
        } else {
            historyListView.removeHeaderView(headerView);
            historyListView.setAdapter(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void resloveIntent(Intent intent) {
    }

    @Override
    public Object getInstanceParam(Object obj) {
        return null;
    }

    @Override
    public void handle(View view, Object obj) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btncancel) {
            closeActivity();
        } else if (id == R.id.tv_clear) {
            // Empties the in-memory list; preferences are updated only in onDestroy.
            searchHistory.clear();
            showHistory(false);
        } else if (id == R.id.tv_hospital_hint || id == R.id.tv_call) {
           showCallDialog();
        } else if (id == R.id.tv_hospital_hint) {
            showCallDialog();
        }
    }

    /**
     * The dialog can't be dismissed by tapping outside; the positive button dials the service
     * phone.
     */
    private void showCallDialog() {
        CustomDialog.AlertDialogBuilder alertDialogBuilder = new CustomDialog.AlertDialogBuilder(
                getActivity());
        String phone = Config.servicePhone;
        alertDialogBuilder.setMessage(phone);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(R.string.call_phone, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // 联系工作人员
                        AppUtils.callPhone(getActivity(),
                                Config.servicePhone);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Clearing the search box returns the screen to history mode: results, empty view and
        // bottom bar hidden, history and its header shown.
        if (TextUtils.isEmpty(charSequence)) {
            showHistory(true);
            toggleEmptyView(false);
            bottomLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            historyListView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 按地区和名称搜索机构
     */

    private void searchHospitals(String key) {
        // The history header is hidden whether or not a request is made.
        headerView.setVisibility(View.GONE);
        // A blank keyword shows the empty view without contacting the server.
        if (StringUtils.isBlank(key)) {
            toggleEmptyView(true);
        } else {
            LoadingDialog.show(this);
            // Binding to the activity lifecycle ends the subscription at DESTROY, so callbacks do
            // not touch views after the screen is gone.
            HttpClient.getInstance().create(MainHttpService.class).findByAddrAreaAndShortNameLike(address, key)
                    .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseObserver<ArrayList<Organ>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(ArrayList<Organ> result) {
                            LoadingDialog.dismiss();
                            hideKeyboard();
                            organList.clear();
                            organList.addAll(result);
                            // A non-empty result switches to results mode before the list is
                            // bound; an empty one shows the empty layout instead.
                            if (CollectionUtils.isNotEmpty(organList)) {
                                showSearchResult();
                                showOrgans(organList);
                            }
                            if (!CollectionUtils.isNotEmpty(organList)) {
                                bottomLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                                historyListView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            LoadingDialog.dismiss();
                            super.onError(throwable);
                            refreshLayout.setVisibility(View.GONE);
                            toggleEmptyView(true);
                        }

                        @Override
                        public void onComplete() {
                            LoadingDialog.dismiss();
                        }
                    });
        }
    }

    private void showSearchResult() {
        bottomLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        historyListView.setVisibility(View.GONE);
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Showing the empty view also hides the bottom bar; hiding it leaves the other views as they
     * are.
     */
    private void toggleEmptyView(boolean isEmptyViewVisibility) {
        if (isEmptyViewVisibility) {
            bottomLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the keyboard's search action; other actions keep their default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            onSearch();
            return true;
        }
        return false;
    }

    /**
     * The keyword is recorded in history before the request, so it is kept even if the search
     * fails.
     */
    private void onSearch() {
        refreshHandler.setLoadMoreEnabled(false);
        historyListView.setVisibility(View.GONE);
        searchKeyword = searchEdit.getText().toString();
        saveHistory(searchKeyword);
        searchHospitals(searchKeyword);
    }


    /**
     * cacheStore is null when the login check stopped onCreate; then there is nothing to write.
     */
    private void saveHistoryToCache() {
        //存储历史
        if (cacheStore == null) {
            return;
        }
        String json = JsonParse.getInstance().getJsonFromObject(searchHistory);
        cacheStore.putString(PrefKeys.HOSPITAL_SEARCH_HISTORY, json);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The only place the history reaches preferences, so changes made during the visit are
        // kept only when the activity is destroyed.
        saveHistoryToCache();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Uses the decor view's window token, so the keyboard closes whichever view holds focus.
     */
    private void hideKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Runs on the main thread when a CloseEvent is posted.
     */
    public void onEventMainThread(CloseEvent closeEvent) {
        finish();
    }
}
