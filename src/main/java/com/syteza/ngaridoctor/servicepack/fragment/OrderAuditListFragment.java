/*
 * Shows a doctor's service-pack write-off orders as a paged list for one of three tabs (all,
 * pending, finished), and opens an order's detail when a row is tapped. Pull-to-refresh and a
 * ServicepackAuditListRefresh event both go through onEventMainThread, which resets the query
 * status and the offset and then calls loadAuditList; load-more calls loadAuditList directly. Each
 * parsed response raises loadedCount by pageSize. updateAuditLists then merges the page into the
 * unfinished and finished lists and rebuilds displayList, the adapter's backing list, with
 * unfinished rows first. The all tab asks with status 0 and moves to status 3 once a page has
 * fewer than pageSize unfinished rows and some finished ones.
 */
package com.syteza.ngaridoctor.servicepack.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.FindWriteOffListsByDoctor;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.http.response.ServicepackAudit;
import com.syteza.ngaridoctor.http.response.ServicepackAuditList;
import com.syteza.ngaridoctor.http.response.ServicepackAuditListResp;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.servicepack.ServicepackVerityActivity;
import com.syteza.ngaridoctor.servicepack.event.ServicepackAuditListRefresh;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OrderAuditListFragment extends SysFragment {
    private RecyclerView recyclerView;
    private RefreshHandler refreshHandler;
    /**
     * Which tab this instance serves; set from the arguments in onCreate and used to pick
     * queryStatus on every reset.
     */
    private FragmentType fragmentType = FragmentType.ALL;

    /**
     * Offset sent with the next request. It is reset to 0 on refresh and raised by pageSize after
     * each parsed page. When the all tab switches to status 3, it becomes the count of finished
     * rows already received.
     */
    private int loadedCount;

    private BaseRecyclerViewAdapter<ServicepackAudit> auditAdapter;
    /**
     * The adapter draws displayList; after every page it is rebuilt from unfinishedList followed
     * by finishedList.
     */
    private ArrayList<ServicepackAudit> displayList;
    private ArrayList<ServicepackAudit> unfinishedList, finishedList;

    /**
     * Value sent to the server: 0 for the all tab, 2 for pending, 1 for finished, and 3 for the
     * all tab after the switch in updateAuditLists.
     */
    private int queryStatus;    //查询状态
    private int pageSize = 15;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered from attach to detach so refresh events reach onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (null != b) {
            // The "position" argument is the tab index; tabs 1 and 2 send the swapped statuses 2
            // and 1, the same mapping onEventMainThread restores. Without arguments the tab stays
            // ALL with status 0.
            queryStatus = b.getInt("position", 0);
            if (queryStatus == 0)
                fragmentType = FragmentType.ALL;
            else if (queryStatus == 1) {
                fragmentType = FragmentType.UNFINISH;
                queryStatus = 2;
            } else if (queryStatus == 2) {
                fragmentType = FragmentType.FINISHED;
                queryStatus = 1;
            }
        }
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        //总列表数据
        displayList = new ArrayList<>();
        //已完成列表数据
        finishedList = new ArrayList<>();
        //未完成列表数据
        unfinishedList = new ArrayList<>();

        PtrFrameLayout frameLayout = (PtrFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(frameLayout, RefreshHandler.ContentType.RecylerView);

        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reuses the event handler's reset path; the handler never reads
                // its event argument.
                onEventMainThread(null);
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more keeps the current offset and status, so it continues where the last
                // page ended.
                loadAuditList();
            }
        });
        // The adapter is set up before auto-refresh because the refresh path calls
        // auditAdapter.notifyDataSetChanged.
        setupAdapter();
        refreshHandler.setAutoRefresh(true);
    }

    /**
     * 更新核销列表
     */
    private void updateAuditLists(ServicepackAuditList audit) {
        // loadAuditList has already added pageSize, so loadedCount equal to pageSize marks the
        // first page after a reset (0 + 15), and only then are old rows dropped. After a status-3
        // switch with 4 finished rows, the next page gives 4 + 15 = 19, which no longer matches.
        if (loadedCount == pageSize) {
            finishedList.clear();
            unfinishedList.clear();
            displayList.clear();
        }

        // A missing half of the response counts as empty.
        ArrayList<ServicepackAudit> pageUnfinished = audit.unfinished == null ? new ArrayList<ServicepackAudit>() : audit.unfinished;
        ArrayList<ServicepackAudit> pageFinished = audit.finished == null ? new ArrayList<ServicepackAudit>() : audit.finished;
        // A page with no rows of either kind turns load-more off; any row turns it back on.
        if (pageUnfinished.size() + pageFinished.size() <= 0) {
            refreshHandler.setLoadMoreEnabled(false);

        } else {
            refreshHandler.setLoadMoreEnabled(true);
        }

        //全部列表中未完成数据不足一页且已有已完成数据时,切换成状态3继续请求
        if (fragmentType == FragmentType.ALL && queryStatus == 0 && pageUnfinished.size() < pageSize && pageFinished.size() > 0) {
            // Example: the first all-tab page holds 10 unfinished and 4 finished orders, so status
            // becomes 3 and loadedCount 4. The next load-more then asks with status 3 from offset
            // 4.
            queryStatus = 3;
            loadedCount = pageFinished.size();
        }
        unfinishedList.addAll(pageUnfinished);
        finishedList.addAll(pageFinished);

        // Rebuilt rather than appended so that unfinished rows from later pages still sort ahead
        // of finished ones.
        displayList.clear();
        displayList.addAll(unfinishedList);
        displayList.addAll(finishedList);
    }

    private void loadAuditList() {
        // Sends the logged-in doctor's id from AppSession with the current offset, page size and
        // status; results come back through the callbacks below.
        FindWriteOffListsByDoctor findWriteOffListsByDoctor = new FindWriteOffListsByDoctor(getActivity(), AppSession.doctor.doctorId, loadedCount, pageSize, queryStatus);
        findWriteOffListsByDoctor.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String errorName) {
                // A failed request only stops the indicators; loadedCount is unchanged, so the
                // next load-more asks for the same offset.
                stopRefreshing();
            }
        });
        findWriteOffListsByDoctor.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ObjectMapper mapper = Config.jsonMapper;
                    // The date pattern is set on the shared Config.jsonMapper, so it stays in
                    // effect for its other users.
                    mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
                    ServicepackAuditListResp jsonNode = mapper.readValue(responseInfo.result, ServicepackAuditListResp.class);
                    ServicepackAuditList audit = jsonNode.body;
                    // The offset moves only once parsing has succeeded; a parse exception skips
                    // it, just like a failed request.
                    loadedCount += pageSize;
                    updateAuditLists(audit);
                    stopRefreshing();
                    auditAdapter.notifyDataSetChanged();
                    // The empty hint depends on all rows collected so far, not on this page alone.
                    if (!CollectionUtils.isNotEmpty(displayList)) {
                        refreshHandler.getHintView().showEmpty(R.drawable.empty_new_bitmap, "没有找到相关记录!", null);
                    } else {
                        refreshHandler.getHintView().hide();
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    stopRefreshing();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                    stopRefreshing();
                } catch (IOException e) {
                    e.printStackTrace();
                    stopRefreshing();
                }
            }
        });
        findWriteOffListsByDoctor.send();
    }

    private void setupAdapter() {
        auditAdapter = new BaseRecyclerViewAdapter<ServicepackAudit>(displayList, R.layout.ngr_appoint_item_servicepack_audit) {
            @Override
            public ArrayList bindDataToView(final VH viewHolder, final int position, final ServicepackAudit object) {
                return bindView(viewHolder, position, object);
            }

            public ArrayList<Integer> bindView(VH viewHolder, int position, ServicepackAudit object) {
                TextView tvPatentinfo = (TextView) viewHolder.getView(R.id.tv_patient_info);
                TextView tvStatus = (TextView) viewHolder.getView(R.id.tv_status);
                TextView tvNote = (TextView) viewHolder.getView(R.id.tv_servicepack_note);
                TextView tvTime = (TextView) viewHolder.getView(R.id.tv_order_time);
                TextView tvTeam = (TextView) viewHolder.getView(R.id.tv_team);

                // Joins name, sex text and the age from PatientAvatarLoader.formatBirthday with
                // the age suffix.
                String patientInfo = object.patient.getPatientName() + "  " + object.patient.patientSexText + "  " + PatientAvatarLoader.formatBirthday(object.patient) + "岁";
                String orderTime = "提交时间: " + DateUtils.format(object.writeOffList.createTime, "yyyy-MM-dd HH:mm");

                // The team label shows only for orders with teamFlag set.
                if (object.teamFlag) {
                    tvTeam.setVisibility(View.VISIBLE);
                } else {
                    tvTeam.setVisibility(View.GONE);
                }
                tvPatentinfo.setText(patientInfo);
                // Status 0 is drawn in the yellow accent color and any other status in grey; the
                // text itself comes from writeOffListStatusText.
                if (object.writeOffList.writeOffListStatus == 0) {
                    tvStatus.setTextColor(getResources().getColor(R.color.textColorYellow));
                } else {
                    tvStatus.setTextColor(Color.parseColor("#C2C2C2"));
                }
                tvStatus.setText(object.writeOffList.writeOffListStatusText);
                tvNote.setText(object.writeOffList.alias);
                tvTime.setText(orderTime);
                return null;
            }
        };
        auditAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object object) {
                handleClick(view, position, (ServicepackAudit) object);
            }

            public void handleClick(View view, int position, ServicepackAudit object) {
                // Opens the verification screen for the tapped order's writeOffListId.
                ServicepackVerityActivity.start(getActivity(), object.writeOffList.writeOffListId);
            }
        });
        recyclerView.setAdapter(auditAdapter);
    }

    private void stopRefreshing() {
        // Shared by the success, failure and parse-error paths to end the loading dialog and both
        // the pull and load-more indicators.
        LoadingDialog.dismiss();
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_appoint_fragment_servicepack_order_audit_list;
    }

    public void onEventMainThread(ServicepackAuditListRefresh event) {
        // Restores this tab's server status, which undoes a switch to status 3 in the all tab.
        if (fragmentType == FragmentType.ALL) {
            queryStatus = 0;
        } else if (fragmentType == FragmentType.UNFINISH) {
            queryStatus = 2;
        } else if (fragmentType == FragmentType.FINISHED) {
            queryStatus = 1;
        }

        // Clearing displayList empties the screen at once; unfinishedList and finishedList are
        // only cleared when the first page arrives, in updateAuditLists.
        displayList.clear();
        auditAdapter.notifyDataSetChanged();
        // A zero offset makes the next parsed page count as the first one, because loadedCount
        // then equals pageSize.
        loadedCount = 0;
        loadAuditList();
    }

    //全部/待受理/已完成枚举
    enum FragmentType {
        /**
         * UNFINISH maps to server status 2 and FINISHED to 1; ALL starts at 0.
         */
        ALL, UNFINISH, FINISHED
    }

}
