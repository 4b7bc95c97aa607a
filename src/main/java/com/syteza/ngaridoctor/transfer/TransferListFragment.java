/*
 * Shows one tab of a doctor's transfer records in a pinned-section list with pull-to-refresh and
 * load-more, taking its tab index from the "position" argument. switchTab maps that index to a
 * request type and resets paging. loadPatients then sends a TransferListAction and advances offset
 * by pageSize. The success handler refills the unfinished and completed buffers and rebuilds
 * patients from them before refreshing the adapter. Because the fragment is retained, these lists,
 * the paging state and the adapter outlive its views, and EventBus events received while attached
 * either reload the current tab or toggle pull-to-refresh.
 */
package com.syteza.ngaridoctor.transfer;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.sys.action.ActionCallbacks.FailCallback;
import com.android.sys.action.ActionCallbacks.RequestSuccessListener;
import com.android.sys.component.SysFragment;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.ViewUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.TransferListAction;
import com.syteza.ngaridoctor.http.response.TransferListResponse;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.transfer.data.TransferPatientAdapter;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import eh.entity.mpi.TransferPatient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class TransferListFragment extends SysFragment {

    private RefreshHandler refreshHandler;
    private PinnedSectionListView listView;
    private PtrClassicFrameLayout refreshLayout;
    com.android.sys.component.adapter.BaseListViewAdapter<TransferPatient> adapter;
    /**
     * Tab index read from the arguments; switchTab turns it into tabType, and every reload (pull,
     * retry, event) goes back through switchTab(position).
     */
    public int position;

    /**
     * Per-category buffers that grow page by page; patients is their concatenation, unfinished
     * first, and is both the adapter's list and the list indexed by item clicks.
     */
    private ArrayList<TransferPatient> unfinishedPatients = new ArrayList<>();
    private ArrayList<TransferPatient> completedPatients = new ArrayList<>();
    private ArrayList<TransferPatient> patients = new ArrayList<>();
    private int index = 0;
    /**
     * Paging cursor sent with each request. loadPatients adds pageSize right after sending and the
     * fail path subtracts it, so while a reply is pending it already points one page ahead.
     */
    private int offset = 0;
    private int pageSize = 15;
    /**
     * Request type sent to the server, not the tab index; switchTab maps tabs to types, and on tab
     * 0 updateOffset may switch it to 1 once completed records arrive.
     */
    private int tabType = 0;
    private boolean teams = false;// 当前点击条目的 teams
    public HintViewFramelayout hintView;
    AnimationDrawable loadingAnimation;
    private Dialog loadingDialog;

    private TransferActivity transferActivity;
    private String mpiId;
    private boolean firstLoad = true;
    private boolean loading = true;
    private FailCallback emptyFailCallback = new FailCallback() {
        @Override
        public void processFail(int what, String msg) {
        }
    };

    @Override
    protected void init(Object data) {
        // Same layout that getLayoutResource returns.
        layoutId = AppResources.LayoutRes.ngr_appoint_fragment_transferlist;
    }


    /**
     * Builds a dialog whose only content is an ImageView playing the wave animation, centered in a
     * vertical LinearLayout that fills the dialog; neither the back key nor an outside touch
     * dismisses it.
     */
    private void initLoadingDialog() {
        loadingAnimation = (AnimationDrawable) AppBootstrap.getInstance().getAppContext().getResources()
                .getDrawable(AppResources.DrawableRes2.wave_animlist);

        loadingDialog = new Dialog(getActivity(), AppResources.StyleRes.loading_dialog);
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams anim = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        loadingParams.setMargins(10, 5, 10, 15);
        anim.setMargins(35, 25, 35, 0);
        ImageView loadingView = new ImageView(getActivity());
        ViewUtils.setDrawable(loadingView, loadingAnimation);
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(false);
        layout.addView(loadingView, anim);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (loadingAnimation != null) {
            loadingView.clearAnimation();
            loadingAnimation.start();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the lists, paging state and adapter survive activity recreation;
        // onViewCreated reattaches the existing adapter to the new list view.
        this.setRetainInstance(true);
        Bundle b = getArguments();
        if (b != null) {
            // A missing argument, or no arguments at all, leaves position at 0, the all tab.
            position = b.getInt("position", 0);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a TransferActivity or this cast throws; when it has a patient, that
        // patient's mpiId narrows the query, otherwise an empty string is sent.
        transferActivity = (TransferActivity) getActivity();
        mpiId = transferActivity.getPatient() == null ? "" : transferActivity.getPatient().getMpiId();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutResource() {
        return AppResources.LayoutRes.ngr_appoint_fragment_transferlist;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with EventBus.getDefault().unregister(this) in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        initLoadingDialog();
        hintView = (HintViewFramelayout) this.findViewById(AppResources.IdRes2.idhintview);
        refreshLayout = (PtrClassicFrameLayout) findViewById(AppResources.IdRes2.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.PinnedSectionListView);
        hintView.showLoading();
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts the current tab from offset 0 instead of fetching only
                // newer items.
                switchTab(position);
            }
        });
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setPullRefreshEnable(true);

        listView = refreshHandler.getPinnedSectionListView();
        // A retained instance already has an adapter; updateListView only creates and sets one
        // once, so the fresh list view needs it attached here.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The click position indexes patients directly; an empty list or a record
                    // without transfer data ignores the click.
                    if (patients == null || patients.size() == 0) {
                        return;
                    }
                    TransferPatient item = patients.get(position);
                    if (item.transfer == null) {
                        return;
                    }

                    // processResponse copied teams onto each transfer, so it is read from there.
                    teams = patients.get(position).transfer.getTeams();//取出teams
                    // A non-empty requestMpi opens the detail with type 1.
                    if (!StringUtils.isEmpty(item.transfer.getRequestMpi())) {// 判断 requestMpi 是否为空
                        TransferDetailActivity.launchTransferDetailFromPatientInfo(getActivity(),
                                patients.get(position).transfer.getTransferId(), false,
                                patients.get(position).transfer.getRequestMpi(),
                                item, 2, teams, 1, transferActivity.isFromPatientInfo);

                    } else {
                        Integer transferResult = patients.get(position).transfer.getTransferResult();
                        Integer transferResultType = patients.get(position).transfer.getTransferResultType();
                        // Otherwise type stays 1 unless transferResult is 1 and transferResultType
                        // is 2: result 1 with type 2 gives 2, result 1 with type 3 gives 1, and
                        // null fields give 1.
                        int type = 1;
                        if (transferResult != null && transferResult == 1 && transferResultType != null && transferResultType == 2) {
                            type = transferResultType;
                        }
                        TransferDetailActivity.launchTransferDetailFromPatientInfo(getActivity(),
                                patients.get(position).transfer.getTransferId(), false,
                                patients.get(position).transfer.getRequestMpi(),
                                item, 2, teams, type, transferActivity.isFromPatientInfo);
                    }
                } catch (Exception e) {
                    // Any exception while reading the record or launching the detail is printed
                    // and the click is dropped.
                    e.printStackTrace();
                }
            }
        });

        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Fetches the next page with the current tabType and offset.
                loadPatients();
            }
        });
        // First load for this tab.
        switchTab(position);
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
        onVisible();
    }

    public void onVisible() {
    }

    private void processResponse(TransferListResponse response) {
        // offset equals pageSize only for the reply to the first request after switchTab, so a
        // fresh load replaces old records instead of appending. unfinishedPatients is cleared
        // unless tabType is 1; completedPatients is always cleared.
        if (offset == pageSize) {
            if (tabType != 1) {
                unfinishedPatients.clear();
            }
            completedPatients.clear();
        }


        // patients is rebuilt in mergeLists after the buffers are updated, so it is emptied for
        // every page, not only the first.
        patients.clear();
        // Null lists count as 0 records.
        int completed = response.completed == null ? 0 : response.completed.size(), //已结束的条目
                unfinish = response.unfinished == null ? 0 : response.unfinished.size();// 未完成的条目
        // 把 teams 存到 transfer 上
        if (CollectionUtils.isNotEmpty(response.completed)) {
            for (int i = 0; i < response.completed.size(); i++) {
                response.completed.get(i).transfer.setTeams(response.completed.get(i).teams);
            }
        }
        if (CollectionUtils.isNotEmpty(response.unfinished)) {
            for (int i = 0; i < response.unfinished.size(); i++) {
                response.unfinished.get(i).transfer.setTeams(response.unfinished.get(i).teams);
            }
        }


        // An empty page turns load-more off and any record turns it back on; for example, 0
        // completed and 0 unfinished disables it.
        if (completed + unfinish <= 0) {
            refreshHandler.setLoadMoreEnabled(false);
        } else {
            refreshHandler.setLoadMoreEnabled(true);
        }
    }

    /**
     * Appends this page to the buffers; it runs after processResponse so that a first page lands
     * in buffers that were just cleared.
     */
    private void addResponseItems(TransferListResponse response) {
        if (CollectionUtils.isNotEmpty(response.completed)) {
            completedPatients.addAll(response.completed);
        }
        if (CollectionUtils.isNotEmpty(response.unfinished)) {
            unfinishedPatients.addAll(response.unfinished);
        }
    }

    /**
     * Only on the all tab while still on request type 0: once a reply has completed records, later
     * pages are requested as type 1, starting after them. For example, 3 unfinished and 5
     * completed set offset to 5 and tabType to 1, and the next load-more sends offset 5 and moves
     * offset to 20.
     */
    private void updateOffset(TransferListResponse response) {
        if (position == 0 && tabType == 0) {
            if (CollectionUtils.isNotEmpty(response.completed)) {
                this.offset = response.completed.size();
                this.tabType = 1;
            }
        }
    }

    /**
     * Concatenates unfinished then completed into patients, which processResponse emptied, then
     * refreshes the view.
     */
    private void mergeLists() {
        if (CollectionUtils.isNotEmpty(unfinishedPatients)) {
            patients.addAll(unfinishedPatients);
        }
        if (CollectionUtils.isNotEmpty(completedPatients)) {
            patients.addAll(completedPatients);
        }
        updateListView();
    }

    /**
     * Each call sends one request. The success listener drops replies it cannot parse and replies
     * that arrive when isContextEnable is false.
     */
    private synchronized void loadPatients() {
        loading = true;
        TransferListAction t = new TransferListAction(getActivity(), AppSession.doctorId,
                tabType,
                offset, mpiId);
        t.setFailCallback(new FailCallback() {
            @Override
            public void processFail(int what, String msg) {
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                // Undoes the advance made after execute so that a retry asks for the same page.
                offset -= pageSize;
                refreshHandler.loadMoreView.reset();
                handleLoadError(what, msg);
            }
        });
        t.setSuccessListener(new RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                refreshHandler.loadMoreView.reset();
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                TransferListResponse response = null;
                try {
                    // The records sit under the "body" key of the JSON reply; any parse failure
                    // leaves response null and the reply is dropped after the spinners stop.
                    response = JsonUtils.fromJson(new JSONObject(responseInfo.result).get("body").toString(), TransferListResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response == null) {
                    return;
                }
                if (!isContextEnable()) {
                    return;
                }

                // Order matters: processResponse clears buffers for a first page and reads offset
                // before updateOffset changes it, addResponseItems fills the buffers, and
                // mergeLists rebuilds patients.
                processResponse(response);
                addResponseItems(response);
                updateOffset(response);
                mergeLists();
            }
        });
        t.execute();
        // The reply handlers compare against this advanced value, which is what processResponse's
        // first-page check relies on.
        offset += pageSize;
    }


    private void updateListView() {
        // An empty list shows the no-records hint; otherwise the hint is hidden.
        if (!CollectionUtils.isNotEmpty(patients)) {
            refreshHandler.getHintView().showHint(AppResources.DrawableRes2.icon_empty, "没有找到相关记录!", "", null);
        } else {
            refreshHandler.getHintView().hide();

        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // Two row layouts: a pinned section title and a transfer item.
            int[] layoutId = new int[]{AppResources.LayoutRes.ngr_appoint_item_pinner_title,
                    AppResources.LayoutRes.ngr_appoint_item_apply_and_referral_opt};
            adapter = new TransferPatientAdapter(patients, layoutId, getActivity(), 2);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Maps the tab index to a request type: 0 stays 0, while 1, 2 and 3 become 2, 3 and 4. Each
     * case resets offset to 0, re-enables load-more and sends the first page. An index outside 0
     * to 3 only resets tabType and offset and loads nothing.
     */
    public void switchTab(int type) {
        refreshHandler.refreshComplete();
        this.tabType = type;
        offset = 0;
        switch (tabType) {
            case 0: // 全部
                refreshHandler.setLoadMoreEnabled(true);
                firstLoad = true;
                loadPatients();
                break;
            case 1:
                tabType += 1;
                refreshHandler.setLoadMoreEnabled(true);
                firstLoad = false;
                loadPatients();
                break;
            case 2:
                tabType += 1;
                refreshHandler.setLoadMoreEnabled(true);
                firstLoad = false;
                loadPatients();
                break;
            case 3: // 已结束
                tabType += 1;
                refreshHandler.setLoadMoreEnabled(true);
                firstLoad = false;
                loadPatients();
                break;

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread; each such event reloads the current tab from the
     * start.
     */
    public void onEventMainThread(TransferActivity.TransferActivityParam param) {
        switchTab(this.position); //重新刷新页面
    }

    /**
     * 是否进行刷新
     */
    public void onEventMainThread(Boolean isRefresh) {
        // Any Boolean posted on the default bus reaches this handler and enables or disables
        // pull-to-refresh.
        refreshHandler.setPullRefreshEnable(isRefresh);
    }


    /**
     * Codes 0 and 1002 show the network hint and any other code shows the server hint. Either hint
     * appears only when nothing is listed yet, so a failed load-more keeps the current rows; the
     * retry button shows loading and reloads the tab.
     */
    private void handleLoadError(int code, String msg) {
        if (code == 1002 || code == 0) {
            if (patients.size() == 0) {
                refreshHandler.getHintView().showHint(AppResources.DrawableRes2.net_nothealth, "网络不健康，请检查网络", "重新刷新", new InternalClickListener() {
                    @Override
                    public void onClickInternal(View view) {
                        refreshHandler.getHintView().showLoading();
                        switchTab(position);
                    }
                });

            }
        } else {
            if (patients.size() == 0) {
                refreshHandler.getHintView().showHint(AppResources.DrawableRes2.net_nothealth, "服务器有小情绪了，请再试试", "重新刷新", new InternalClickListener() {

                    @Override
                    public void onClickInternal(View view) {
                        refreshHandler.getHintView().showLoading();

                        switchTab(position);
                    }
                });
            }
        }
        refreshHandler.loadMoreComplete();
        refreshHandler.refreshComplete();
    }

}
