/*
 * Lists the forms linked to one transfer and opens a form's detail page when a row is tapped.
 * start passes a TransferDetailModel in the intent, resloveIntent reads it back, and onCreate sets
 * up a recycler view that loads only once, then calls loadHistory. The reply is appended to
 * historyList, and the adapter renders each entry as the form name plus its fill time and filler.
 * A click routes to the detail page with the form's address and id.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.http.response.GetHistoryList;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.transfer.http.TransferApi;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

public class TransferRelatedFromActivity extends SysFragmentActivity {
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private RecyclerView recyclerView;
    private BaseRecyclerViewAdapter adapter;
    private ArrayList<GetHistoryList> historyList;
    private TransferDetailModel detailModel;

    /**
     * Launch helper; the model travels as a Serializable extra under the key that resloveIntent
     * reads.
     */
    public static void start(Context activity,TransferDetailModel detailModel){
        Intent intent=new Intent(activity,TransferRelatedFromActivity.class);
        intent.putExtra("transferDetailModel",detailModel);
        activity.startActivity(intent);
    }

    @Override
    public void resloveIntent(Intent intent) {
        // detailModel must be non-null before loadHistory, which reads its transfer id, and before
        // any row click, which reads its patient name.
        detailModel= (TransferDetailModel) intent.getSerializableExtra("transferDetailModel");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(AppResources.LayoutRes.ngr_appoint_activity_transfer_related_form_);
        refreshLayout = (PtrClassicFrameLayout) findViewById(AppResources.IdRes2.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        // Auto refresh, pull-to-refresh and load-more are all off, so the list is loaded once in
        // onCreate.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setPullRefreshEnable(false);
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(),LinearLayoutManager.VERTICAL));

        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));

        mHintView.getActionBar().setTitle("表单信息");
        // The adapter is built over this list, so it must exist before initAdapter; loaded records
        // are appended to it in place.
        historyList=new ArrayList<GetHistoryList>();
        initAdapter();
        recyclerView.setAdapter(adapter);
        // Shows the loading state until a reply or error hides it.
        refreshHandler.getHintView().showLoading();
        loadHistory();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void loadHistory(){
        // Requests the form history for this transfer; the subscription is bound until the DESTROY
        // event, so callbacks stop once the activity is destroyed.
        HttpClient.getInstance().create(TransferApi.class).findByTransferId(detailModel.transfer.getTransferId())
                .compose(RxTransformers.bindLifecycle(this.getActivity().bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver(){

                        @Override
                        public void onNext(Object obj) {
                            // The observer hands back an untyped object, cast here to the history
                            // list.
                            onHistoryLoaded((ArrayList<GetHistoryList>)obj);
                        }

                        public void onHistoryLoaded(ArrayList<GetHistoryList> list) {
                            refreshHandler.refreshComplete();
                            refreshHandler.loadMoreComplete();
                            refreshHandler.getHintView().hide();
                            // Appends rather than replaces; with the single load from onCreate,
                            // the list starts empty.
                            historyList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    @Override
                    public void onError(Throwable e) {
                        // After the base handling, the spinner stops and the hint is hidden,
                        // leaving the list empty.
                        super.onError(e);
                        refreshHandler.refreshComplete();
                        refreshHandler.loadMoreComplete();
                        refreshHandler.getHintView().hide();
                    }
                });
    }

    private void initAdapter() {
        ArrayList<Integer> itemIds = new ArrayList<Integer>();
        itemIds.add(AppResources.IdRes2.rl_go_form_detail);//跳转到表单详情
        itemIds.add(AppResources.IdRes2.ll_container);
        // Every row uses the form item layout; bindDataToView fills it and returns null.
        adapter = new BaseRecyclerViewAdapter(historyList, AppResources.LayoutRes.ngr_appoint_item_form){

            @Override
            public ArrayList bindDataToView(VH holder, int position, Object t) {

                return fillForm(holder,position,(GetHistoryList)t);
            }

            public ArrayList<Integer> fillForm(VH holder, int position, GetHistoryList t) {

                try {
                    holder.setText(AppResources.IdRes2.tv_form_name, t.assessName);
                    // The checkbox and detail views of the shared row layout are hidden in this
                    // list.
                    holder.getView(AppResources.IdRes2.cb).setVisibility(View.GONE);
                    holder.getView(AppResources.IdRes2.tv_xq).setVisibility(View.GONE);
                    StringBuilder sb = new StringBuilder();
                    sb.append("填写时间: ");

                    // Keeps the first 10 characters of the creation time; a shorter or null value
                    // throws and is caught below, leaving the row with only its name set.
                    sb.append(t.assessCreateTime.substring(0, 10));
                    //填写人
                    int type = Integer.valueOf(t.fillType);

                    sb.append("　");
                    // fillType is parsed as an integer: 1 reads as filled by the patient, 2 as
                    // filled by the doctor, and anything else adds nothing after the full-width
                    // space; a non-numeric value throws and is caught.
                    sb.append(type == 1 ? "填写人: 患者" : (type == 2) ? "填写人: 医生" : "");
                    holder.setText(AppResources.IdRes2.tv_form_info, sb.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener(){

            @Override
            public void onItemClick(View view, int position, Object t) {
                openFormDetail(view,position,(com.syteza.ngaridoctor.http.response.GetHistoryList)t);
            }

            public void openFormDetail(View view, int position, com.syteza.ngaridoctor.http.response.GetHistoryList t) {
                // Opens the form detail page by route path, passing its html address, a transfer
                // flag, the form id and the patient name from detailModel.
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/patient/followupformdetail")
                        .withSerializable("url", t.htmlAddress)
                        .withBoolean("transfer",true)
                        .withSerializable("transferFormId", t.id)
                        .withString("patientName",detailModel.patient.getPatientName())
                        .navigation(getActivity());
            }
        });

    }
}
