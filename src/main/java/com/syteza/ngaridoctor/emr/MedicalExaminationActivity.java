/*
 * Shows one physical exam report, fetched by the "docId" extra set in launch. onCreate binds the
 * views and then initPage fills six fixed labels before the request starts. successListener
 * supplies the matching six values, the review and suggestion texts, and a list of lab results.
 * The info list and conclusion texts live in a header view that is attached to examineListView
 * only once data arrives, so the page shows a single scrolling list.
 */
package com.syteza.ngaridoctor.emr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.action.ActionCallbacks;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ReportDetailAction;
import com.syteza.ngaridoctor.emr.data.LabListAdapter;
import com.syteza.ngaridoctor.emr.data.RecipeInfoAdapter;
import com.syteza.ngaridoctor.http.response_legency.GetReportDetailByIdResponse;
import com.syteza.ngaridoctor.http.response_legency.GetReportDetailResponse;
import com.syteza.ngaridoctor.patient.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/emr/medicalexamination")
public class MedicalExaminationActivity extends SysFragmentActivity {
    /**
     * 跳转到体检报告界面
     *
     * @param docId  报告单编号
     * @param getAct 上下文对象
     */
    public static void launch(int docId, Activity getAct) {
        Intent intent = new Intent();
        intent.putExtra("docId", docId);
        intent.setClass(getAct, MedicalExaminationActivity.class);
        getAct.startActivity(intent);
    }

    private int docId;
    private LinearLayout backLayout;
    private TextView titleView;
    private ListView examineListView;
    private View headerView;
    private ListView contentListView;
    private ArrayList<String> infoLabels = new ArrayList<>();
    private ArrayList<String> infoValues = new ArrayList<>();
    private RecipeInfoAdapter contentAdapter;
    private TextView conclusionView;
    private TextView conclusionTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_medical_examination);

        Intent intent = getIntent();
        // Defaults to -1 when the extra is absent; the value is sent to the request as is.
        docId = intent.getIntExtra("docId", -1);
        //绑定控件
        findViews();
        initPage();
    }

    private void initPage() {
        LogUtils.e(docId + "111");
        // Labels are filled before the request starts, so the six labels are ready when the
        // callback appends six values in the same order.
        fillInfoLabels();

        loadReport();

        setClickableItems(new View[]{backLayout});
        titleView.setText(getString(R.string.ngr_patient_emr_tijianbaogaodanxiangqin));

    }

    /**
     * 请求体检报告数据
     */
    private void loadReport() {
        String loginId = AppSession.doctor.mobile;
        // Passes 3 as the second argument, where the lab test report screen passes 1, together
        // with the doctor's mobile number as the login id.
        ReportDetailAction reportDetailAction = new ReportDetailAction(this, docId, 3, loginId, "ANDROID");
        reportDetailAction.setSuccessListener(successListener);
        reportDetailAction.setFailCallback(failListener);
        reportDetailAction.execute();
    }

    /**
     * 请求体检单成功监听器
     */
    private ActionCallbacks.RequestSuccessListener successListener = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LogUtils.e("111" + responseInfo.result);

            // Only a response whose raw text contains "code":200 is parsed; any other response
            // leaves the page empty without a message.
            if (responseInfo.result.contains("\"code\":200")) {
                ObjectMapper mapper = Config.jsonMapper;
                try {
                    GetReportDetailResponse reportData = mapper.readValue(responseInfo.result, GetReportDetailResponse.class);
                    GetReportDetailResponse.BodyBean bodyBean = reportData.getBody();
                    if (bodyBean != null) {
                        // Sex and age are appended only when both are non-null, joined by single
                        // spaces. For example, name "A", sex "M" and age "30" give "A M 30"; if
                        // either is null, the row shows the name alone.
                        if (bodyBean.patientSex != null && bodyBean.patientAge != null)
                            infoValues.add(bodyBean.patientName + " " + bodyBean.patientSex + " " + bodyBean.patientAge);
                        else
                            infoValues.add(bodyBean.patientName);
                        // These five values follow the order of fillInfoLabels: exam number,
                        // organization, exam date, summary doctor and summary date.
                        infoValues.add(bodyBean.getExamNo());
                        infoValues.add(bodyBean.organIdText);
                        infoValues.add(bodyBean.getExamDate());
                        infoValues.add(bodyBean.summaryDoctor);
                        infoValues.add(bodyBean.getSummaryDate());
                        contentAdapter = new RecipeInfoAdapter(MedicalExaminationActivity.this, infoLabels, infoValues);
                        contentListView.setAdapter(contentAdapter);
                        conclusionView.setText(bodyBean.getReview());
                        conclusionTipView.setText(bodyBean.getSuggestions());
                        // Each lab entry reuses the lab test report body type, so LabListAdapter
                        // can render the same fields as that screen.
                        List<GetReportDetailByIdResponse.BodyBean> listBean = bodyBean.getLabList();
                        LabListAdapter labListAdapter = new LabListAdapter(MedicalExaminationActivity.this, listBean);
                        // The header holding the info list and conclusions is attached only now,
                        // right before setAdapter, so it stays hidden until data has loaded.
                        examineListView.addHeaderView(headerView);
                        examineListView.setAdapter(labListAdapter);
                    } else
                        ToastHolder.ToastUtil.show(getResources().getString(R.string.ngr_patient_emr_shujuweikong), Toast.LENGTH_SHORT);
                } catch (IOException e) {
                    // Unlike the null-body case, a parse failure shows no toast; only the stack
                    // trace is printed.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 请求体检单失败监听器
     */
    private ActionCallbacks.FailCallback failListener = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int statusCode, String errorMsg) {

        }
    };


    private void findViews() {

        backLayout = (LinearLayout) findViewById(R.id.llback);
        titleView = (TextView) findViewById(R.id.lblcenter);

        examineListView = (ListView) findViewById(R.id.lv_examine);

        // The header is inflated but not attached here. contentListView and both conclusion views
        // are looked up inside it rather than in the activity layout.
        headerView = View.inflate(this, R.layout.ngr_patient_view_header_medical_examine, null);
        View footerView = View.inflate(this, R.layout.ngr_patient_view_footer, null);
        contentListView = (ListView) headerView.findViewById(R.id.lv_content);
        conclusionView = (TextView) headerView.findViewById(R.id.tv_conclusion);
        conclusionTipView = (TextView) headerView.findViewById(R.id.tv_conclusion_tip);
        // The footer is added before any adapter is set, as older ListView versions require.
        examineListView.addFooterView(footerView);
    }


    private void fillInfoLabels() {

        // This first label is a literal string, while the other five come from resources. Its
        // position must stay first to match the patient row added in successListener.
        infoLabels.add("体检人");
        infoLabels.add(getString(R.string.ngr_patient_emr_tijianbianhao));
        infoLabels.add(getString(R.string.ngr_patient_emr_tijianjigou));
        infoLabels.add(getString(R.string.ngr_patient_emr_tijianshijian));
        infoLabels.add(getString(R.string.ngr_patient_emr_zongjianyisheng));
        infoLabels.add(getString(R.string.ngr_patient_emr_zongjianshijian));
    }

    /**
     * Closes the screen after the base handling. Only the back layout is registered in initPage,
     * so only it leads here.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        finish();
    }
}
