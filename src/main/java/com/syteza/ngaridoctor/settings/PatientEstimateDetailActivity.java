/*
 * Shows one patient evaluation, fetched by the feedbackId passed to start, with its overall and
 * per-dimension stars, text, date, type and tags. When it loads, it posts ReadFlagEvent so the
 * list screen marks the row read. The appeal button is shown only while complainStatus is 0, and
 * opens the complaint screen with the loaded response. A SubmitComplainSuccesss event closes this
 * screen.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ratingbar.SimpleRatingBar;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.TabUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request.EvaluationService_getEvaluationByFeedbackIdRequest;
import com.syteza.ngaridoctor.http.response_legency.GetEvaluationDetailByIdResponse;
import com.lidroid.xutils.view.FlowLayout;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 患者评价界面
 */
@Route(path = "/settings/patientestimatedetail")
public class PatientEstimateDetailActivity extends SysFragmentActivity {

    private TextView contentText;
    private TextView timeText;
    private TextView typeText;
    private TextView titleText;
    private TextView appealButton;
    private TextView nameText;
    private SimpleRatingBar ratingBar;
    private FlowLayout tagLayout;
    private LinearLayout scoreContainer;

    /**
     * Empty marker event posted after a successful detail load; PatientEstimateActivity uses it to
     * set the row's readFlag.
     */
    static class ReadFlagEvent implements Serializable {

    }

    /**
     * Empty marker event that tells PatientEstimateActivity to mark the row as under appeal and
     * tells this screen to close.
     */
    static class SubmitComplainSuccesss implements Serializable {

    }

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private int feedbackId;
    //判断能否跳转全部评价页面的标识
    private boolean showAllEstimate;

    /**
     * showAllEstimate decides whether the title bar offers a link to the full evaluation list; the
     * list screen passes false.
     */
    public static void start(Context context, int feedbackId, boolean showAllEstimate) {
        Intent intent = new Intent();
        intent.putExtra("feedbackId", feedbackId);
        intent.putExtra("showAllEstimate", showAllEstimate);
        intent.setClass(context, PatientEstimateDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_settings_activity_patient_estimate_detail);

        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // Defaults to -1 when no extra is present; the request is still sent with that id.
        feedbackId = intent.getIntExtra("feedbackId", -1);
        showAllEstimate = intent.getBooleanExtra("showAllEstimate", false);
        // Extras are read before bindViews, because bindViews checks showAllEstimate when it sets
        // up the title bar.
        scoreContainer = (LinearLayout) findViewById(R.id.ll_1);
        bindViews();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        loadDetail();
        titleText.setText(getString(R.string.ngr_settings_patient_estimate_detail));
        setClickableItems(new int[]{R.id.llback});
        tagLayout = (FlowLayout) findViewById(R.id.flowlayout);
    }

    private void loadDetail() {
        // The dialog is dismissed in both callbacks, so it closes whether the request succeeds or
        // fails.
        LoadingDialog.show(this);
        EvaluationService_getEvaluationByFeedbackIdRequest request = new EvaluationService_getEvaluationByFeedbackIdRequest();
        request.bussId = feedbackId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                LoadingDialog.dismiss();

                // Stored in a field so the appeal button can pass it on later; until then it is
                // null.
                detailResponse = (GetEvaluationDetailByIdResponse) result;

                nameText.setText(detailResponse.evaluation.disPlayName);
                ReadFlagEvent e = new ReadFlagEvent();

                // Posted on every successful load, not just the first time a row is opened, so the
                // list row is marked read again each time.
                EventBus.getDefault().post(e);

                // Cleared first so that only the returned dimensions are shown, one inflated row
                // each with its name and stars.
                scoreContainer.removeAllViews();
                List<GetEvaluationDetailByIdResponse.EvaluationScore> scores = detailResponse.evaluationScore;
                for (int i = 0; i < scores.size(); i++) {
                    GetEvaluationDetailByIdResponse.FirstDimension score = scores.get(i).firstDimension;
                    View typeView = LayoutInflater.from(PatientEstimateDetailActivity.this).inflate(R.layout.ngr_settings_activity_patient_estimatetype, null);
                    SimpleRatingBar star = (SimpleRatingBar) typeView.findViewById(R.id.star);
                    TextView text = (TextView) typeView.findViewById(R.id.tv_typename);
                    text.setText(score.dimensionText);
                    star.setStar(score.dimensionStar);
                    scoreContainer.addView(typeView);
                }

                // The bottom bar with the appeal button is shown only for status 0, so an
                // evaluation already under appeal cannot be appealed again.
                if(detailResponse.evaluation.complainStatus==0){
                    findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
                }else {
                    findViewById(R.id.ll_bottom).setVisibility(View.GONE);
                }
                ratingBar.setStar(detailResponse.evaluation.virtualStar);
                contentText.setText(detailResponse.evaluation.filtText);
                // Converts the timestamp to a date-only string; for example, an evaDate of
                // 2020-01-02 10:11:12 becomes 2020-01-02.
                String time = DateUtils.formatDate(detailResponse.evaluation.evaDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                timeText.setText(time);
                typeText.setText(detailResponse.evaluation.evaluationTypeText);
                // Replaces each of the three fixed service names with the configured name at the
                // same index in the second array, so the two arrays must stay in the same order.
                TabUtils.replaceText(typeText,
                        new String[]{"图文咨询", "电话咨询", "在线复诊"}
                        , new String[]{Config.busCustomName.onlineConsultName, Config.busCustomName.appointConsultName, Config.busCustomName.recipeConsultName}
                );
                // The tag layout is made visible only when tags are present.
                if (detailResponse.evaluationTab != null && detailResponse.evaluationTab.size() != 0) {
                    for (int i = 0; i < detailResponse.evaluationTab.size(); i++) {
                        View v = LayoutInflater.from(PatientEstimateDetailActivity.this).inflate(R.layout.ngr_settings_item_4estiemate, null);
                        TextView tView = (TextView) v.findViewById(R.id.lbltag);
                        tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_30));
                        tView.setText(detailResponse.evaluationTab.get(i).tabTotemText);
                        tagLayout.addView(v);
                    }
                    tagLayout.setVisibility(View.VISIBLE);
                }

            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });
    }

    private void bindViews() {

        TextView tv_edit2 = (TextView) findViewById(R.id.lblright);
        tv_edit2.setText("全部评价");
        // The link is hidden by default; when shown, it opens the full list through the router.
        if (showAllEstimate) {
            tv_edit2.setVisibility(View.VISIBLE);
            findViewById(R.id.llrigtht).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/settings/patientestimate").navigation();
                }
            });
        }
        titleText = (TextView) findViewById(R.id.lblcenter);
        appealButton = (TextView) findViewById(R.id.tv_appeal);
        appealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a tap before the detail has loaded, or after it failed, when
                // there is no response to pass on.
                if (detailResponse == null) {

                    ToastUtil.show("页面加载异常请退出重新打开页面", Toast.LENGTH_SHORT);
                } else {
                    ComplainActivity.start(PatientEstimateDetailActivity.this, detailResponse);

                }

            }
        });
        contentText = (TextView) findViewById(R.id.tv_content);
        timeText = (TextView) findViewById(R.id.tv_time);
        typeText = (TextView) findViewById(R.id.tv_type);
        nameText = (TextView) findViewById(R.id.tv_name);
        ratingBar = (SimpleRatingBar) findViewById(R.id.rb_mark);
    }

    @Override
    public void onClick(View v) {
        // llback is the only view registered for clicks, so any click that reaches here closes the
        // screen.
        super.onClick(v);
        finish();
    }

    private GetEvaluationDetailByIdResponse detailResponse;

    public void onEventMainThread(SubmitComplainSuccesss e) {
        // Closes this screen once the complaint is submitted; the list screen receives the same
        // event and updates its row.
        finish();
    }
}
