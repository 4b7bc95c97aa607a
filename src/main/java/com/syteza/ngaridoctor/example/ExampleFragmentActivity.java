/*
 * Template list screen that wraps a RecyclerView in a pull-to-refresh frame and fires three
 * independent requests on each load: a bean submission, a patient get-or-update and the
 * health-card dictionary. Only the submission's callbacks drive screen state. Its result posts a
 * RefreshAppointListEvent, and its completion or error dismisses the loading dialog, hides the
 * loading view and clears loadingMore. Refresh restarts from index 0, load-more uses the current
 * banner count as its index, and loadingMore blocks overlapping load-more calls.
 */
package com.syteza.ngaridoctor.example;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.http.request.GetHealthCardTypeDict;
import com.syteza.ngaridoctor.http.response.GetHealthCardTypeDictResponse;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.mpi.Patient;
import eh.entity.msg.Banner;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;

public class ExampleFragmentActivity extends SysFragmentActivity{
    private ExampleFragment exampleFragment;
    /**
     * Its size is the index passed for load-more, and refresh clears it.
     */
    private ArrayList<Banner> banners = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private PtrClassicFrameLayout ptrFrame;
    RefreshHandler refreshHandler;
    /**
     * Set in onLoadMore and cleared in the submission's onComplete or onError, so a load-more that
     * ends in neither leaves all later load-more triggers ignored.
     */
    private boolean loadingMore;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_example);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.appoint_sign));
        // The OK action starts this same activity class again.
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.Action(getString(com.hyphenate.easeui.R.string.ok)) {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent(ExampleFragmentActivity.this, ExampleFragmentActivity.class);
                ExampleFragmentActivity.this.startActivity(intent);
            }
        });
        // This lookup needs the layout already set by setContentViewWithHintActionBar, so it must
        // stay after that call.
        exampleFragment= (ExampleFragment) mFragmentManager.findFragmentById(R.id.example_fragment);

        setClickableItems(R.id.btn_accept,R.id.btn_accept1);
        // initRefresh must run before loadAppointList, which dereferences refreshHandler in its
        // callbacks and again when showDialog is true.
        initRefresh();
        loadAppointList(0, true);
    }



    @Override
    public void resloveIntent(Intent intent) {
        String content = intent.getStringExtra("content");
        Patient patient = (Patient) intent.getSerializableExtra("patient");
        boolean show = intent.getBooleanExtra("show",false);
    }


    /**
     * Sends the three requests without waiting on one another. The loading view is shown only when
     * showDialog is true, which holds for the first load from onCreate, while refresh and
     * load-more pass false.
     */
    public void loadAppointList(int index,boolean showDialog) {

        ABean bean =new ABean();
        // Integer.parseInt throws NumberFormatException if the session's doctorId string is not a
        // plain integer, and that happens before any request is sent.
        bean.sourceId=Integer.parseInt(AppSession.doctorId);
        bean.message="123123";
        bean.organId=AppSession.doctor.getOrgan();
        bean.amount=11d;
        bean.quantity=11;
        bean.code="1111";
        bean.department="depart";
        HttpClient.getInstance()
                .create(ExampleService.class)
                .submitBean(bean)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String ret) {
                        handleResult(ret);
                    }

                    @Override
                    public void onComplete() {
                        // The same teardown is repeated in onError because a stream ends with
                        // either onComplete or onError, never both.
                        LoadingDialog.dismiss();
                        refreshHandler.getLoadingView().hide();
                        loadingMore = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        String message = e.getMessage();
                        // A null or empty message shows no toast. A message containing "you can"
                        // gets fixed localized text, and any other message is shown as it is.
                        if (!StringUtils.isEmpty(message)) {
                            if (message.contains("you can")) {
                                // 不能接收目标医生为本人的云门诊申请
                                ToastUtil.show("\u4e0d\u80fd\u63a5\u6536\u76ee\u6807\u533b\u751f\u4e3a\u672c\u4eba\u7684\u4e91\u95e8\u8bca\u7533\u8bf7");
                            } else {
                                ToastUtil.show(message);
                            }

                        }
                        LoadingDialog.dismiss();
                        refreshHandler.getLoadingView().hide();
                        loadingMore = false;
                    }

                    public void handleResult(String appointsRecords) {
                        // Posting the event lets other subscribers reload their appointment lists,
                        // and the loading dialog is dismissed here as well as on completion.
                        EventBus.getDefault().post(new RefreshAppointListEvent());
                        LoadingDialog.dismiss();
                    }
                });

        Patient patient = new Patient();
        HttpClient.getInstance()
                .create(ExampleService.class)
                .getOrUpdatePatient(patient,AppSession.doctor.getDoctorId().intValue(),4)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<Patient>() {
                    @Override
                    public void onNext(Patient  patient) {
                        handleResult(patient);
                    }

                    @Override
                    public void onError(Throwable e) {
                       // Failures here are only logged and do not touch the loading view or
                       // loadingMore.
                       LogUtils.e("error");
                    }

                    public void handleResult(Patient  patient) {

                    }
                });
        RequestHelper.request(new GetHealthCardTypeDict(), new RequestHelper.ObjectSuccessCallback<GetHealthCardTypeDictResponse>() {
            @Override
            public void onSuccess(GetHealthCardTypeDictResponse response) {

            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorId, String errorStr) {
                ToastUtil.show(getString(R.string.zhuanzhen_toserverfail), Toast.LENGTH_SHORT);
            }
        }, null);
        if(showDialog){
            refreshHandler.getLoadingView().showLoading();
        }

    }

    private void initRefresh() {

        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.RecylerView);
        // With auto refresh off, the only first load is the one that onCreate starts.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setHasMore(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing banners and resetting hasMore makes the next load-more start again from
                // index 0.
                banners.clear();
                refreshHandler.setHasMore(true);
                loadAppointList(0, false);
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Drops load-more triggers while one is in flight; the flag is set before the
                // request, so a second trigger arriving in the meantime returns here.
                if(loadingMore){
                    return;
                }
                loadingMore=true;
                // Passing banners.size() continues after the items already held; for example, with
                // 20 banners the next call passes 20.
                loadAppointList(banners.size(), false);
            }
        });
        RecyclerView recyclerView = refreshHandler.getRecyclerView();
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        recyclerView.setVerticalScrollBarEnabled(false);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_accept1:
                break;
            case R.id.btn_accept:

                break;
        }
    }

    /**
     * Request body for the submission; loadAppointList fills its public fields directly before
     * each send.
     */
    class ABean implements  Serializable{
        public Integer sourceId;
        public String message;
        public Integer organId;
        public double amount;
        public Integer quantity;
        public String code;
        public String department;
    }
}
