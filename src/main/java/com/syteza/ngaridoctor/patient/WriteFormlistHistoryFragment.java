/*
 * Shows one tab page of a patient's form history as a list filled 15 rows at a time from
 * GetHistoryFormAllRequest. The page's assessType comes from a sticky HistoryFormList event
 * matched to the fragment's position argument. The doctor or team id and the patient id come from
 * the host activity's intent. Pull-to-refresh and an "updateform" string event restart from offset
 * 0, while load-more moves the offset forward; loading and hasMore gate load-more, and
 * finishRefresh ends every response. Tapping a row opens either a sendable form detail or a
 * read-only web form, depending on canSendToPatient.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.SendFollowupEvent;
import com.syteza.ngaridoctor.http.request.GetHistoryFormAllRequest;
import com.syteza.ngaridoctor.http.response.GetHistoryList;
import com.syteza.ngaridoctor.patient.data.HistoryListAdapter;
import de.greenrobot.event.EventBus;

import eh.entity.mpi.HistoryFormList;
import eh.entity.mpi.HistoryFormResponse;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 随访表单填写历史列表
 */
public class WriteFormlistHistoryFragment extends SysFragment {

    RefreshHandler refreshHandler;
    /**
     * Set by load-more and cleared in finishRefresh, so a second load-more is ignored while a page
     * is in flight.
     */
    private boolean loading;
    private ListView listView;
    private ArrayList<GetHistoryList> historyList;
    private HistoryListAdapter adapter;
    private String doctorId;
    private int teamId;
    private String assessId;
    private String assessHisId;
    private String mpiId;
    private String patientName;
    /**
     * Starts true and becomes false only when a response has no types and the list is still empty.
     */
    private boolean hasMore = true;
    private String htmlAddress = "";
    /**
     * Tab index taken from the arguments. It selects the assessType entry and decides whether an
     * empty result hides the tabs.
     */
    private int position;
    boolean canSendToPatient;
    /**
     * Stays 0 until the sticky HistoryFormList event sets it. A value of 3 gives the send label
     * "91", and anything else gives "92".
     */
    private int assessType;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * 每页的记录条数
     */
    public static int pageSize = 15;

    public static int pageIndex;

    public static int pageStep = 2;

    public static int defaultTab;

    public static int unusedCount;

    /**
     * 每页从第几条开始
     */
    public int startOffset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Registered here and unregistered in onDestroy. Both onEventMainThread handlers only
        // receive events while registered; the sticky HistoryFormList that the activity posted
        // before creating the pages is delivered at once, before the first loadHistory.
        View view = inflater.inflate(PatientResources.LayoutRes.ngr_patient_activity_followup_writeform,
                null);

        EventBus.getDefault().registerSticky(this);
        // Intent extras must be read before loadHistory, which parses doctorId and sends mpiId.
        this.loadIntentExtras();
        historyList = new ArrayList<GetHistoryList>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position", 0);
        }
        initViews(view);

        /**
         * 加载历史接口
         */
        loadHistory(true, position);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadIntentExtras() {

        Intent intent = getActivity().getIntent();
        mpiId = intent.getStringExtra("mpiId");
        patientName = intent.getStringExtra("mPatientName");
        canSendToPatient = intent.getBooleanExtra("canSendToPatient", false);
        teamId = intent.getIntExtra("teamId", 0);
        // A non-zero teamId replaces the doctor id, so the history is requested for the team. The
        // value is later parsed with Integer.valueOf, so it must be numeric.
        if (teamId != 0) {
            doctorId = String.valueOf(teamId);
        } else {
            doctorId = AppSession.doctorId;
        }
    }

    private void initViews(View view) {
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(PatientResources.IdRes2.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.ListView);
        refreshHandler.setAutoRefresh(false);
        // Load-more starts off and is turned on by a pull refresh. A short page later turns it off
        // again.
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setPullRefreshEnable(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh drops all rows and restarts at offset 0. Load-more is re-enabled
                // because an earlier short page may have turned it off.
                startOffset = 0;
                historyList.clear();
                adapter.notifyDataSetChanged();
                refreshHandler.setLoadMoreEnabled(true);
                loadHistory(false, position);
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (loading) {
                    return;
                }

                if (!hasMore) {
                    return;
                }
                loading = true;
                // The offset moves by the page size of 15. For example, after the first page it
                // goes from 0 to 15.
                startOffset += 15;

                loadHistory(false, position);
            }
        });
        listView = refreshHandler.getListView();

        adapter = new HistoryListAdapter(getActivity(), historyList);
        listView.setAdapter(adapter);
        listView.setScrollbarFadingEnabled(true);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the clicked row, which shadows the tab position field.
                assessId = historyList.get(position).assessId;
                htmlAddress = historyList.get(position).htmlAddress;
                assessHisId = historyList.get(position).assessHisId;
                String name = historyList.get(position).assessName;
                GetHistoryList getHistoryList = historyList.get(position);
                if (canSendToPatient) {
                    String label = "";
                    if (assessType == 3) {
                        label = "91";
                    } else {
                        label = "92";
                    }

                    // The send event carries the form address, assess id, name and label to the
                    // detail screen.
                    FollowupFormDetail.start(getActivity(), htmlAddress, new SendFollowupEvent(htmlAddress, assessId, name, label));

                } else {
                    // Without send permission, the record opens read-only by its history id.
                    WebViewFormActivity.start(getActivity(), htmlAddress, "", assessHisId);
                }
            }
        });

    }

    /**
     * 历史列表
     *
     * @param progress
     */
    public void loadHistory(boolean progress, final int position) {


        GetHistoryFormAllRequest request = new GetHistoryFormAllRequest();
        request.appId = "0";
        request.doctId = Integer.valueOf(doctorId);
        request.userId = mpiId;
        request.assessType = String.valueOf(assessType);
        request.writeType = "0";
        request.mDate = null;
        //每页多少条记录

        request.start = startOffset;
        // The page size matches the 15-row steps applied to startOffset.
        request.limit = 15;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                HistoryFormResponse response = (HistoryFormResponse) serializable;
                // A response missing either list only ends the refresh state, leaving the rows and
                // load-more unchanged.
                if (response.assessType == null || response.assessList == null) {
                    finishRefresh();
                    return;
                }

                refreshHandler.getHintView().hide();
                // Every response that carries both lists asks the host to show the tabs. An empty
                // first tab may then ask for them to be hidden.
                EventBus.getDefault().post("showtabsfromfragment");
                // Whether a page has data is judged by assessType having entries, not by the size
                // of assessList.
                if (response.assessType.size() > 0) {
                    historyList.addAll(response.assessList);
                    // The count is this page's size. A page of 12 rows, or an empty page, turns
                    // load-more off.
                    if (response.assessList.size() < 15) {
                        refreshHandler.setLoadMoreEnabled(false);
                    } else {
                        hasMore = true;
                    }
                } else {
                    refreshHandler.setLoadMoreEnabled(false);
                    if (historyList.size() == 0) {
                        // Uses the fragment's tab field rather than the parameter, so only the
                        // first tab hides the tabs when it has no records.
                        if (WriteFormlistHistoryFragment.this.position == 0) {
                            EventBus.getDefault().post("hidetabsfromfragment");
                        }
                        refreshHandler.setLoadMoreEnabled(false);
                        hasMore = false;
                        refreshHandler.getHintView().showEmpty(PatientResources.DrawableRes2.empty_new_bitmap, "没有找到相关记录！", null);
                    }
                }
                adapter.notifyDataSetChanged();
                finishRefresh();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String errorMessage) {
                refreshHandler.getHintView().showError((View.OnClickListener) null);
                // On failure the offset steps back one page, floored at 0. For example, a failed
                // load-more at 30 leaves 15, so the next load-more asks for 30 again.
                startOffset = Math.max(0, startOffset - 15);
                finishRefresh();
            }
        });


        // The request runs asynchronously, so this hides the hint view right after sending, before
        // any result arrives.
        if (progress) {
            refreshHandler.getHintView().hide();
        }
    }

    private void finishRefresh() {
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        loading = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onEventMainThread(String msg) {
        // Only "updateform" triggers a reload from the start with the progress flag set; other
        // strings are ignored.
        if (msg.equals("updateform")) {
            historyList.clear();
            adapter.notifyDataSetChanged();
            startOffset = 0;
            loadHistory(true, position);
        }
    }

    /**
     * 响应表单类型设置
     *
     * @param formList
     */
    public void onEventMainThread(HistoryFormList formList) {
        if (formList != null) {
            int pos = getArguments().getInt("position", 0);
            // Takes the type of the first entry in the inner list at this tab's index. For
            // example, position 1 reads assessTypelist.get(1).get(0).type. The arguments must be
            // set by this point.
            assessType = formList.assessTypelist.get(pos).get(0).type;
        }
    }

}
