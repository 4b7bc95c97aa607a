/*
 * Shows the details of one feedback record, fetched by the advice id that arrives in the launch
 * intent. onCreate reads the id, initViews builds the views and the empty shared state, then
 * loadDetail requests the record and hands it to showHistory to fill the screen. feedbackHistory
 * and feedbackItems are shared between the response handler, the RecyclerView adapter and the
 * attachment grid's click listener, which rebuilds its photo list from feedbackHistory on every
 * tap. initViews must run before any data arrives, because showHistory writes into the list and
 * adapter it creates.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.patient.data.FeedbackDetialAdapter;
import com.syteza.ngaridoctor.patient.data.FeedbackFileAdapter;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.welveno.http.HttpClient;
import com.welveno.rx.RxRetry;

import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.FeedBackDetailBean;
import eh.entity.mpi.FeedBackHistory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registers the screen with ARouter under this path, so it can be opened by path as well as
 * through start. A route launch that carries no int extra named adviceId ends up querying with id
 * 0.
 */
@Route(path = "/patient/feedbackdetial")
public class PatientFeedbackDetailActivity extends SysFragmentActivity{

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView titleView;
    private FeedbackDetialAdapter adapter;
    /**
     * Backing list handed to FeedbackDetialAdapter in initViews; showHistory adds to this same
     * instance and then notifies the adapter, so it must never be reassigned.
     */
    private ArrayList<FeedBackDetailBean> feedbackItems;
    private int adviceId;

    private GridView fileGrid;
    private FeedbackFileAdapter fileAdapter;

    private TextView infoView;
    private TextView timeView;
    private TextView statusView;
    private TextView contentView;
    private LinearLayout itemLayout;

    /**
     * Starts as an empty object from initViews and is replaced by the server record in
     * showHistory; the grid click listener reads fileIds from whichever object is current.
     */
    private FeedBackHistory feedbackHistory;
    /**
     * Rebuilt on every grid tap and passed as a Serializable extra to the photo screen.
     */
    private ArrayList<DocTransferBean> docList;

    /**
     * Launches the screen directly; the extra key must match the one read in onCreate.
     */
    public static void start(Context context, int adviceId){
        Intent intent = new Intent(context, PatientFeedbackDetailActivity.class);
        intent.putExtra("adviceId", adviceId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_feedbackdetail);

        // Falls back to 0 when the extra is absent.
        adviceId = getIntent().getIntExtra("adviceId", 0);

        // Views and the adapter must exist before the request starts, since the response handler
        // uses them.
        initViews();
        loadDetail();
    }

    public void loadDetail() {
        // Requests the reply history for adviceId; RxRetry.ioMainTransformer is applied before
        // subscribing, so the result is delivered to showHistory from there.
        HttpClient.getInstance().create(PatientHttpApi.class).queryHisReply(adviceId).compose(RxRetry.ioMainTransformer()).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                showHistory((FeedBackHistory) o);
            }

            // Errors are swallowed, leaving the empty views that initViews set up.
            @Override
            public void onError(Throwable e) {

            }
        });


    }


    /**
     * A null record changes nothing. Otherwise the record replaces feedbackHistory, and its
     * adviceProList items are appended to the existing list, not swapped in for it. Content text
     * and attachment grid are hidden when their strings are empty.
     */
    public void showHistory(FeedBackHistory history){

        if(history != null) {
            feedbackHistory = history;
            feedbackItems.addAll(history.adviceProList);
            adapter.notifyDataSetChanged();

            String time = DateUtils.format(feedbackHistory.createDate,"");
            if(StringUtils.isEmpty(feedbackHistory.adviceContent)){
                contentView.setVisibility(View.GONE);
            }else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(feedbackHistory.adviceContent);
            }

            if(StringUtils.isEmpty(feedbackHistory.fileIds)){
                fileGrid.setVisibility(View.GONE);
            }else {
                fileGrid.setVisibility(View.VISIBLE);
                ArrayList<String> fileList  = new ArrayList<>();
                ArrayList<String> tokenList = new ArrayList<>();
                try {
                    // fileIds and fileIdsToken are parsed as two separate JSON arrays and copied
                    // element by element into two lists. A JSONException stops the copying, so the
                    // lists keep only the entries added before it was thrown.
                    JSONArray array = new JSONArray(feedbackHistory.fileIds);
                    JSONArray tokenArray = new JSONArray(feedbackHistory.fileIdsToken);
                    for (int i = 0; i < array.length(); i++) {
                        fileList.add(array.get(i).toString());
                    }
                    for (int i = 0; i < tokenArray.length(); i++) {
                        tokenList.add(tokenArray.get(i).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A new adapter is built for each record, so the grid only shows the files from
                // the latest response.
                fileAdapter = new FeedbackFileAdapter(fileList,mContext,tokenList);
                fileGrid.setAdapter(fileAdapter);
            }

            infoView.setText(feedbackHistory.adviceBussTypeText);


            // Status defaults to the replied label; only replyStatus 0 switches it to the pending
            // label, and every other value counts as replied.
            String status = "已回复";
            int replyStatus = feedbackHistory.replyStatus;

            if (replyStatus == 0) {
               status = "待回复";
            }
            statusView.setText(status);

            timeView.setText(time);
        }

    }

    private void initViews() {
        feedbackItems = new ArrayList<>();
        feedbackHistory = new FeedBackHistory();

        recyclerView = (RecyclerView) findViewById(PatientResources.IdRes2.rv_list);
        layoutManager  = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);

        titleView = (TextView) findViewById(PatientResources.IdRes2.lblcenter);
        titleView.setText(getString(PatientResources.StringRes2.detail_feedback));

        fileGrid = (GridView) findViewById(PatientResources.IdRes2.module_gv);
        infoView = (TextView) findViewById(PatientResources.IdRes2.tv_info);
        timeView = (TextView) findViewById(PatientResources.IdRes2.tv_time);
        contentView = (TextView) findViewById(PatientResources.IdRes2.tv_content);
        statusView = (TextView) findViewById(PatientResources.IdRes2.tv_status);
        itemLayout = (LinearLayout) findViewById(PatientResources.IdRes2.ll_item);

        adapter = new FeedbackDetialAdapter(getActivity(), feedbackItems, PatientResources.LayoutRes.ngr_patient_item_feeddetial_list);

        recyclerView.setAdapter(adapter);


        fileGrid.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // fileIds is parsed again here rather than reusing fileList from showHistory, so
                // each tap reflects the current feedbackHistory.
                docList = new ArrayList<>();
                ArrayList<String> strings = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(feedbackHistory.fileIds);
                    for (int i = 0; i < array.length(); i++) {
                        strings.add(array.get(i).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Each file id becomes a DocTransferBean with plusFlag false and the id in
                // otherDoc.docContent. For example, ids ["a","b"] give two such beans.
                for (int i = 0; i < strings.size(); i++) {
                    DocTransferBean docTransferBean=new DocTransferBean();
                    docTransferBean.plusFlag=false;
                    docTransferBean.otherDoc = new Otherdoc();
                    docTransferBean.otherDoc.docContent = strings.get(i);
                    docList.add(docTransferBean);
                }
                // A final bean with plusFlag true is always appended, so ids ["a","b"] give a
                // three-entry list whose last entry holds no document.
                DocTransferBean docTransferBean=new DocTransferBean();
                docTransferBean.plusFlag=true;
                docList.add(docTransferBean);
                // The tapped grid position becomes initIndex, so it indexes the same order as the
                // parsed ids; the two boolean flags tell the photo screen it was opened from
                // feedback detail.
                ARouter.getInstance().build("/emr/photoedit")
                        .withInt("initIndex", position)
                        .withSerializable("mDocList", docList)
                        .withBoolean("isFeedback", true)
                        .withBoolean("feedbackDetial", true)
                        .navigation(mContext);
            }

        });

        setClickableItems( new int[]{
                PatientResources.IdRes2.llback});
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == PatientResources.IdRes2.llback) {//关闭界面
            goBack();
        }
    }

    private void goBack() {
        finish();
    }

  

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity here and is then still passed to the superclass
        // handler.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }
}
