/*
 * Shows one lab test report, identified by the "docId" extra that launch puts on the Intent.
 * onCreate finds the views and sets the title, which also starts the request, then lays a
 * watermark of the doctor's name and the current time over the page. ReportDetailAction reports
 * back to successListener. That listener parses the JSON, builds parallel label/value lists for
 * the summary list, shows the total count and binds the detail rows to examineListView. Clicks on
 * the registered back layout close the screen.
 */
package com.syteza.ngaridoctor.emr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListView;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.WatermarkDrawable;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ReportDetailAction;
import com.syteza.ngaridoctor.emr.data.RecipeInfoAdapter;
import com.syteza.ngaridoctor.emr.data.ReportDetailAdapter;
import com.syteza.ngaridoctor.http.response_legency.GetReportDetailByIdResponse;
import com.syteza.ngaridoctor.patient.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Route(path = "/emr/inspection")
public class InspectionActivity extends SysFragmentActivity {

    /**
     * 跳转到检验报告界面
     *
     * @param docId  报告单编号
     * @param getAct 上下文对象
     */
    public static void launch(int docId, Activity getAct) {
        // The id travels as an int extra named "docId", which onCreate reads back with the same
        // key.
        Intent intent = new Intent();
        intent.putExtra("docId", docId);
        intent.setClass(getAct, InspectionActivity.class);
        getAct.startActivity(intent);
    }

    private LinearLayout backLayout;
    private Button findButton;
    private TextView titleView;
    private ArrayList<String> values = new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();
    private RecipeInfoAdapter contentAdapter;
    private SysListView contentListView;
    private SysListView examineListView;
    private TextView examineCountView;
    private TextView errorCountView;
    private int docId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_inspection);
        Intent intent = getIntent();
        // A missing extra yields -1, which is still passed unchanged to the report request.
        docId = intent.getIntExtra("docId", -1);
        // Views must be looked up before initTitleBar, because it uses titleView and backLayout
        // and starts the request whose callback fills the lists.
        findTopViews();
        initTitleBar();


        //水印相关
        List<String> waterStrings = new ArrayList<>();
        waterStrings.add(AppSession.doctor.name);
        // The time is formatted at creation, so the watermark shows when the page was opened, for
        // example "2020-01-01 09:05", and it does not refresh afterwards.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date();
        waterStrings.add(sdf.format(curDate));

        WatermarkDrawable watermarkDrawable = new WatermarkDrawable(this, waterStrings, -30, 13);
        findViewById(R.id.view_watermark).setBackground(watermarkDrawable);
    }


    /**
     * 初始化头标题栏
     */
    private void initTitleBar() {

        // Registers the back layout as the only clickable item, so onClick below is reached only
        // from it.
        setClickableItems(new View[]{backLayout});
        titleView.setText(getResources().getString(R.string.ngr_patient_emr_jianyanbaogaodanxiangxin));
        loadReport();
    }

    /**
     * 请求检验单数据
     */
    private void loadReport() {
        String loginId = AppSession.doctor.mobile;
        // The second argument is 1 here, while the physical exam report screen passes 3 for the
        // same action; the doctor's mobile number serves as the login id.
        ReportDetailAction reportDetailAction = new ReportDetailAction(this, docId, 1, loginId, "ANDROID");
        reportDetailAction.setSuccessListener(successListener);
        reportDetailAction.setFailCallback(failListener);
        reportDetailAction.execute();

    }

    /**
     * 请求检验单成功监听器
     */
    private ActionCallbacks.RequestSuccessListener successListener = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            String result = responseInfo.result;
            // Success is decided by a raw substring match on the JSON text before parsing. A body
            // without the exact "code":200 text is silently ignored, with no toast and no list
            // shown.
            if (result.indexOf("\"code\":200") != -1) {
                LogUtils.e("111" + responseInfo.result);
                try {
                    GetReportDetailByIdResponse reportData = mapper.readValue(result, GetReportDetailByIdResponse.class);
                    GetReportDetailByIdResponse.BodyBean bodyBean = reportData.getBody();
                    if (bodyBean != null) {
                        // labels and values are always appended in pairs, so index i of one
                        // matches index i of the other for RecipeInfoAdapter. Item name, hospital
                        // and the final summary rows are always present; the rest appear only when
                        // non-empty. For example, with only the report date among the optional
                        // fields, the list has 4 rows: name, hospital, report date, summary.
                        labels.add(getString(R.string.ngr_patient_emr_xiangmumingcheng));
                        values.add(bodyBean.getTestItemName());
                        labels.add(getString(R.string.ngr_patient_emr_jiuzhenyiyuan));
                        values.add(bodyBean.getRequireOrganText());
                        if (!StringUtils.isEmpty(bodyBean.requireDepartName)) {
                            labels.add(getString(R.string.ngr_patient_emr_kaidankeshi));
                            values.add(bodyBean.requireDepartName);
                        }
                        if (!StringUtils.isEmpty(bodyBean.requireDoctorName)) {
                            labels.add(getString(R.string.ngr_patient_emr_kaidanyisheng));
                            values.add(bodyBean.requireDoctorName);
                        }

                        if (!StringUtils.isEmpty(bodyBean.requireDate)) {
                            labels.add(getString(R.string.ngr_patient_emr_kaidanshijian));
                            values.add(bodyBean.requireDate);
                        }

                        if (!StringUtils.isEmpty(bodyBean.getRePortDepartName())) {
                            labels.add(getString(R.string.ngr_patient_emr_jianchakeshi));
                            values.add(bodyBean.getRePortDepartName());
                        }
                        if (!StringUtils.isEmpty(bodyBean.getRePortDoctorName())) {
                            labels.add(getString(R.string.ngr_patient_emr_jianchayisheng));
                            values.add(bodyBean.getRePortDoctorName());
                        }
                        if (!StringUtils.isEmpty(bodyBean.getRePortDate())) {
                            labels.add(getString(R.string.ngr_patient_emr_jianchashijian));
                            values.add(bodyBean.getRePortDate());
                        }
                        if (!StringUtils.isEmpty(bodyBean.getSampleExecuteTime())) {
                            labels.add(getString(R.string.ngr_patient_emr_zongjieshijian));
                            values.add(bodyBean.getSampleExecuteTime());
                        }
                        if (!StringUtils.isEmpty(bodyBean.sampleTypeName)) {
                            labels.add("标本类型");
                            values.add(bodyBean.sampleTypeName);
                        }
                        // The summary row is added last, so it always ends the list whatever
                        // optional rows came before it.
                        labels.add(getString(R.string.ngr_patient_emr_zhenduanjielun));
                        values.add(bodyBean.getExamItemSummary());
                        LogUtils.e(labels.size() + "111");
                        // The adapter is built only after both lists are complete, so it sees
                        // every row.
                        contentAdapter = new RecipeInfoAdapter(InspectionActivity.this, labels, values);
                        refreshContentAdapter();
                        // The count text is the resource string followed directly by the total,
                        // with no separator added.
                        examineCountView.setText(getResources().getString(R.string.ngr_patient_emr_zongshu) + bodyBean.getTotal());
                        List<GetReportDetailByIdResponse.BodyBean.DetailListBean> detailListBeen = bodyBean.getDetailList();

                        // When there are no detail rows, the rl_line view is hidden. The adapter
                        // is still created and set below, even when the list is null.
                        if (detailListBeen == null || detailListBeen.size() == 0) {
                            findViewById(R.id.rl_line).setVisibility(View.GONE);
                        }
                        ReportDetailAdapter examineAdapter = new ReportDetailAdapter(InspectionActivity.this, detailListBeen);
                        examineListView.setAdapter(examineAdapter);
                    } else
                        ToastHolder.ToastUtil.show(getResources().getString(R.string.ngr_patient_emr_shujuweikong), Toast.LENGTH_SHORT);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A JSON parse failure shows the same toast as an empty body, so the user sees
                    // one message for both cases.
                    ToastHolder.ToastUtil.show(getResources().getString(R.string.ngr_patient_emr_shujuweikong), Toast.LENGTH_SHORT);
                }
            }

        }
    };

    /**
     * 请求检验单失败监听器
     */
    private ActionCallbacks.FailCallback failListener = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int statusCode, String errorMsg) {

        }
    };

    /**
     * 初始化控件
     */
    private void findTopViews() {
        // examineListView must be assigned before bindContentViews runs, because that method adds
        // a footer to it.
        examineListView = (SysListView) findViewById(R.id.lv_examine);
        titleView = (TextView) findViewById(R.id.lblcenter);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        bindContentViews();

    }


    /**
     * Calls the base handler first and then closes the activity for every click that reaches here.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        finish();
    }


    /**
     * 绑定内容控件并添加列表尾部
     */
    private void bindContentViews() {
        contentListView = (SysListView) findViewById(R.id.lv_content);
        examineCountView = (TextView) findViewById(R.id.tv_examinecount);
        errorCountView = (TextView) findViewById(R.id.tv_errcount);

        // The footer is added here, before the response sets the adapter. On older Android
        // versions, ListView accepts footers only before setAdapter.
        View footerView = View.inflate(this, R.layout.ngr_patient_view_footer, null);
        examineListView.addFooterView(footerView);
        findButton = (Button) footerView.findViewById(R.id.btn_find);
    }

    /**
     * 给病人信息列表设置适配器
     */
    private void refreshContentAdapter() {
        contentListView.setAdapter(contentAdapter);
    }

}
