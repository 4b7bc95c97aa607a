/*
 * Lists a patient's previously filled forms in pages, lets the doctor tick up to six, and hands
 * the ticked set back to whoever listens on EventBus. start packs the custom text, the patient and
 * any earlier selection into the intent, and resloveIntent reads them back. Each onResume calls
 * reload, which resets paging and fetches the first page; load-more fetches later pages. Each
 * response is merged into historyList, and entries already in checkedList are ticked.
 * toggleChecked keeps checkedList in step with the tick boxes, and the confirm button posts
 * checkedList in a CheckedFormsEvent before closing.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.http.response.GetHistoryList;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.transfer.http.TransferApi;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

/**
 * 表单历史列表页
 */

public class TransferFormHistoryActivity extends SysFragmentActivity {

    private String customText;
    private Patient patient;
    /**
     * Rows requested per call and the step added to offset after each page; a page shorter than
     * this ends paging.
     */
    private int pageSize = 15;

    private RefreshHandler refreshHandler;
    private RecyclerView recyclerView;
    private BaseRecyclerViewAdapter adapter;
    private ArrayList<GetHistoryList> historyList;
    /**
     * Selection kept across reloads and pages, matched to rows by htmlAddress; it starts from the
     * caller's list and is what gets posted on confirm.
     */
    private ArrayList<GetHistoryList> checkedList;
    /**
     * Position of the next page to request; 0 means the next response replaces the list instead of
     * extending it.
     */
    private int offset;
    private RelativeLayout hintLayout;
    private TextView confirmButton, createFormButton;
    private PtrClassicFrameLayout refreshFrame;

    public static void start(Context context, String customContent, Patient patient, ArrayList<GetHistoryList> checkedList) {
        Intent intent = new Intent(context, TransferFormHistoryActivity.class);
        intent.putExtra("customString", customContent);
        intent.putExtra("patient", patient);
        intent.putExtra("checkedData", checkedList);
        context.startActivity(intent);
    }

    @Override
    public void resloveIntent(Intent intent) {
        customText = intent.getStringExtra("customString");
        patient = (Patient)intent.getSerializableExtra("patient");
        checkedList = (ArrayList<GetHistoryList>)intent.getSerializableExtra("checkedData");
        // A missing or empty extra is replaced with a fresh list, so the matching loops and the
        // posted event never hit null.
        if(!CollectionUtils.isNotEmpty(checkedList)) {
            checkedList = new ArrayList<>();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_transfer_form_history);
        mHintView.getActionBar().setTitle("添加表单");
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(mNoDoubleClickListener);
        createFormButton = (TextView) findViewById(R.id.tv_create_new_form);
        createFormButton.setOnClickListener(mNoDoubleClickListener);
        hintLayout = (RelativeLayout) findViewById(R.id.rl_hintview);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setPullRefreshEnabled(false);
        recyclerView = refreshHandler.getRecyclerView();
        refreshHandler.setPullRefreshEnabled(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadHistory();
            }
        });
        historyList = new ArrayList<>();
        setupAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mHintView.showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume makes forms written on the write-form page show up when the
        // user returns here.
        reload();
    }

    private void reload(){
        offset = 0;
        // A short page earlier may have switched load-more off, so a fresh start turns it back on.
        refreshHandler.setLoadMoreEnabled(true);
        loadHistory();
    }

    //创建表单按钮
    private void showCreateFormAction() {
        // The action needs at least one history row, and the action-count check stops a second
        // copy being added on each later page load.
        if(!CollectionUtils.isNotEmpty(historyList)) {
            return;
        }
        if(mHintView.getActionBar().getActionCount() >= 1) {
            return;
        }
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction("填写表单") {

            @Override
            public void performAction(View view) {
                openWriteForm();
            }

        });
    }

    //进入写表单页面
    private void openWriteForm(){
        ARouter.getInstance().build("/patient/writeform")
                .withSerializable("bussType", Integer.valueOf(1))
                .withSerializable("customString", customText)
                .withSerializable("mPatientName", patient.getPatientName())
                .withSerializable("mpiId", patient.getMpiId())
                .withSerializable("mobile", patient.getMobile())
                .navigation(getActivity());
    }


    private void loadHistory() {
        // Captured so the response can tell whether a reload has moved offset since this request
        // was sent; if so the data is dropped and only the load-more spinner is stopped.
        final int requestOffset = offset;

        HttpClient.getInstance().create(TransferApi.class).findHistoryListWithCustom(AppSession.doctor.doctorId, patient.getMpiId(), customText, offset, pageSize)
                .compose(RxTransformers.bindLifecycle(getActivity()
                        .bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<GetHistoryList>>() {
                    @Override
                    public void onNext(ArrayList<GetHistoryList> result) {
                        if (requestOffset != offset) {
                            refreshHandler.loadMoreComplete();
                            return;
                        }
                        refreshHandler.refreshComplete();
                        refreshHandler.loadMoreComplete();
                        // The empty hint shows only when a first page comes back empty. A later
                        // empty page still hides it, because earlier rows are on screen.
                        if (CollectionUtils.isNotEmpty(result) || (offset != 0 && CollectionUtils.isNotEmpty(historyList))) {
                            hintLayout.setVisibility(View.GONE);
                        } else {
                            hintLayout.setVisibility(View.VISIBLE);
                        }
                        // For example, 9 rows with a page size of 15 means there is nothing more
                        // to load.
                        if (result.size() < pageSize) {
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        if (offset == 0) {
                            historyList.clear();
                        }
                        historyList.addAll(markCheckedItems(result));
                        adapter.notifyDataSetChanged();
                        // Advances by the page size, not by the rows received: after the first
                        // page offset is 15, after the second 30.
                        offset += pageSize;

                        showCreateFormAction();
                        mHintView.hideLoading();
                        mHintView.hide();
                    }

                    @Override
                    public void onError(Throwable exception) {
                        refreshHandler.refreshComplete();
                        refreshHandler.loadMoreComplete();
                        mHintView.hideLoading();
                    }
                });
    }

    //标记曾经选择过的表单
    private ArrayList<GetHistoryList> markCheckedItems(ArrayList<GetHistoryList> result) {
        if(CollectionUtils.isNotEmpty(result)) {
            for(int i = 0; i < result.size(); i++) {
                for(int j = 0; j < checkedList.size(); j++){
                    if(result.get(i).htmlAddress.equals(checkedList.get(j).htmlAddress))
                    result.get(i).isChecked = true;
                }
            }
        }
        return result;
    }

    private void setupAdapter() {
        // Shared by every row and returned from each bind call.
        final ArrayList<Integer> visibleIds = new ArrayList<>();
        visibleIds.add(R.id.rl_go_form_detail);
        visibleIds.add(R.id.ll_container);


        adapter = new BaseRecyclerViewAdapter<GetHistoryList>(historyList, R.layout.ngr_appoint_item_form) {
            @Override
            public ArrayList<Integer> bindDataToView(VH vh, int position, GetHistoryList historyEntity) {
                return bindItem(vh, position, historyEntity);
            }

            public ArrayList<Integer> bindItem(VH vh, int position, GetHistoryList item) {

                // Any failure while binding a row is swallowed, for example a createTime shorter
                // than ten characters or a fillType that is not a number. Views after the failing
                // step keep whatever they showed before.
                try {
                    CheckBox checkBox = (CheckBox) vh.getView(R.id.cb);
                    vh.setText(R.id.tv_form_name, item.assessName);
                    String str = "填写时间: " + item.createTime.substring(0, 10);
                    int type = Integer.valueOf(item.fillType);
                    // A fillType of 1 adds the patient as filler and 2 adds the doctor; any other
                    // value leaves only the date and an ideographic space.
                    str = str + "\u3000" + (type == 1 ? "填写人: 患者" : type == 2 ? "填写人: 医生" : "");
                    vh.setText(R.id.tv_form_info, str);
                    checkBox.setChecked(item.isChecked);
                } catch (Exception e) {
                }
                return visibleIds;
            }

        };
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, Object entity) {

                handleItemClick(v, pos, (GetHistoryList) entity);
            }

            public void handleItemClick(View v, int pos, final GetHistoryList item) {
                int id = v.getId();
                if (id == R.id.rl_go_form_detail) {     // 表单详情
                    ARouter.getInstance().build("/patient/followupformdetail")
                            .withBoolean("transfer", true)
                            .withSerializable("url", item.htmlAddress)
                            .navigation(getActivity());

                } else if (id == R.id.ll_container || id == R.id.cb) {  // 选中
                    // A tap on the row or on the check box both toggle the selection.
                    toggleChecked(pos);
                }
            }
        });
    }

    /**
     * Counts the ticked rows among those loaded, refuses to tick a seventh, and then, for every
     * loaded row, brings checkedList into line with that row's tick state. Unticked rows have
     * their first matching entry removed, and ticked rows are added if no entry with the same
     * htmlAddress exists.
     */
    private void toggleChecked(int pos) {
        int count = 0;
        for(int j = 0; j < historyList.size(); j++) {
            if(historyList.get(j).isChecked) {
                count++;
            }
        }
        // Unticking is always allowed: with 6 ticked, tapping a ticked row proceeds, while tapping
        // an unticked one only shows the toast.
        if(count >= 6 && !historyList.get(pos).isChecked){
            ToastHolder.ToastUtil.show("最多可选择6个表单");
            return;
        }
        for(int i = 0; i < historyList.size(); i++) {
            if(pos == i) {
                historyList.get(i).isChecked = !historyList.get(i).isChecked;
            }
            if(!historyList.get(i).isChecked) {
                for(int k = 0; k < checkedList.size(); k++) {
                    if(checkedList.get(k).htmlAddress.equals(historyList.get(i).htmlAddress)){
                        checkedList.remove(k);
                        break;
                    }
                }
            } else {
                boolean isExist = false;
                for(int k = 0; k < checkedList.size(); k++) {
                    if(checkedList.get(k).htmlAddress.equals(historyList.get(i).htmlAddress)){
                        isExist = true;
                    }
                }
                if(!isExist) {
                    checkedList.add(historyList.get(i));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_confirm) {
            // The activity's own checkedList is posted, including entries carried in from the
            // caller that never appeared in the loaded pages.
            EventBus.getDefault().post(new CheckedFormsEvent(checkedList));
            finish();

        } else if (id == R.id.tv_create_new_form) {
            openWriteForm();
        }
    }

    /**
     * Event carrying the ticked forms from this screen to its EventBus subscribers.
     */
    public static class CheckedFormsEvent {
        public ArrayList<GetHistoryList> forms;

        public CheckedFormsEvent(ArrayList<GetHistoryList> forms) {
            this.forms = forms;
        }
    }

}
