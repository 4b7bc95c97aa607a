/*
 * Shows one examination report. onCreate reads the report id from the docId extra, binds views
 * including a list footer, and starts ReportDetailAction. It also lays a watermark over the screen
 * made of the doctor's name and the current time. The success callback builds paired label and
 * value lists, fills the footer with the first detail's result message and stores the cloud image
 * settings. When the reply enables cloud images, a footer button opens an installed app through a
 * custom intent action, or else offers a download page in WebViewActivity.
 */
package com.syteza.ngaridoctor.emr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks.FailCallback;
import com.android.sys.action.ActionCallbacks.RequestSuccessListener;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.WatermarkDrawable;
import com.android.sys.component.dialog.CustomDialog.AlertDialogBuilder;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ReportDetailAction;
import com.syteza.ngaridoctor.emr.data.ReportDetailAdapter;
import com.syteza.ngaridoctor.http.response_legency.GetReportDetailByIdResponse;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Route(path = "/emr/examereportdetail")
public class ExameReportDetailActivity extends SysFragmentActivity  {

    /**
     * Belongs to the footer view inflated in bindViews rather than to the activity layout, so it
     * is found on that view.
     */
    TextView footerContent;
    private ListView listView;
    private TextView titleView;
    /**
     * Kept index-aligned with labels: every label add is paired with exactly one value add.
     */
    private ArrayList<String> values = new ArrayList<String>();
    private ArrayList<String> labels = new ArrayList<String>();
    private LinearLayout backLayout;
    private ReportDetailAdapter reportAdapter;
    private int reportId;
    private Button findButton;

    public static void start(int docId, Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("docId", docId);
        intent.setClass(activity, ExameReportDetailActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_report_detail);
        // Reads the same docId key that start writes, and gives -1 when the extra is absent.
        reportId = getIntent().getIntExtra("docId", -1);
        bindViews();
        setupView();

         //水印
        List<String> test = new ArrayList<>();
        // AppSession.doctor must already be set, because its name becomes the first watermark
        // line.
        test.add(AppSession.doctor.name);
        // Formats to the minute on a 24-hour clock, in the device's default time zone.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        test.add(sf.format(new Date()));
        findViewById(R.id.view_watermark).setBackground(new WatermarkDrawable(this, test, -30, 13));
    }

    private void setupView() {
        setClickableItems(new View[]{backLayout});
        titleView.setText(getResources().getString(R.string.ngr_patient_emr_jianchabaogaodanxiangxin));
        initHook();
        loadReport();
    }

    private void loadReport() {
        // Reads the mobile number from the session each time a load starts. It is sent along with
        // the report id, the fixed value 2 and the ANDROID platform string.
        mobile = AppSession.doctor.mobile;
        ReportDetailAction action = new ReportDetailAction(this, reportId, 2, mobile, platform);
        action.setSuccessListener(successCallback);
        action.setFailCallback(failCallback);
        action.execute();
    }

    private String mobile;
    private String platform = "ANDROID";
    private boolean cloudImageOpen = false;
    private String cloudUrl, cloudBoundId, cloudSkipUrl;
    private RequestSuccessListener successCallback = new RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> response) {

            ObjectMapper mapper = Config.jsonMapper;
            // Replies without the exact substring "code":200 are dropped with no message. Others
            // are mapped whole by Jackson into GetReportDetailByIdResponse.
            if (response.result.indexOf("\"code\":200") != -1) {
                LogUtils.e("111" + response.result);
                try {

                    GetReportDetailByIdResponse responses = mapper.readValue(response.result, GetReportDetailByIdResponse.class);
                    GetReportDetailByIdResponse.BodyBean body = responses.getBody();

                    if (body != null) {
                        // The item name and organ rows are always added first and the summary row
                        // always last. Each of the seven optional rows is added only when its text
                        // is non-empty, so the list holds between three and ten rows.
                        labels.add(getString(R.string.ngr_patient_emr_xiangmumingcheng));
                        labels.add(getString(R.string.ngr_patient_emr_jiuzhenyiyuan));
                        values.add(body.getTestItemName());
                        values.add(body.getRequireOrganText());
                        if (!StringUtils.isEmpty(body.requireDepartName)) {
                            labels.add(getString(R.string.ngr_patient_emr_kaidankeshi));
                            values.add(body.requireDepartName);
                        }
                        if (!StringUtils.isEmpty(body.requireDoctorName)) {
                            labels.add(getString(R.string.ngr_patient_emr_kaidanyisheng));
                            values.add(body.requireDoctorName);
                        }
                        if (!StringUtils.isEmpty(body.requireDate)) {
                            labels.add(getString(R.string.ngr_patient_emr_kaidanshijian));
                            values.add(body.requireDate);
                        }
                        if (!StringUtils.isEmpty( body.getRePortDepartName())) {
                            labels.add(getString(R.string.ngr_patient_emr_jianchakeshi));
                            values.add( body.getRePortDepartName());
                        }
                        if (!StringUtils.isEmpty( body.getRePortDoctorName())) {
                            labels.add(getString(R.string.ngr_patient_emr_jianchayisheng));
                            values.add( body.getRePortDoctorName());
                        }
                        if (!StringUtils.isEmpty( body.getRePortDate())) {
                            labels.add(getString(R.string.ngr_patient_emr_jianchashijian));
                            values.add( body.getRePortDate());
                        }
                        if (!StringUtils.isEmpty( body.getSampleExecuteTime())) {
                            labels.add(getString(R.string.ngr_patient_emr_zongjieshijian));
                            values.add( body.getSampleExecuteTime());
                        }

                        labels.add(getString(R.string.ngr_patient_emr_zhenduanjielun));
                        values.add(body.getExamItemSummary());



                        LogUtils.e(labels.size()+"111");
                        reportAdapter = new ReportDetailAdapter(ExameReportDetailActivity.this, labels, values);
                        // Only the first detail entry's result message is shown. A missing or
                        // empty list, or an empty message, shows the ngr_patient_nothing string
                        // instead.
                        if (body.getDetailList()!=null&&!body.getDetailList().isEmpty()&&!StringUtils.isEmpty(body.getDetailList().get(0).getResultMessage()))
                            footerContent.setText(body.getDetailList().get(0).getResultMessage());
                        else
                            footerContent.setText(R.string.ngr_patient_nothing);

                        // cloudUrl, cloudBoundId and cloudSkipUrl stay null when the config block
                        // is missing, even if cloudImageOpen is true.
                        cloudImageOpen = body.cloudImageOpen;
                        if (body.cloudImageConfig != null) {
                            LogUtils.i("image+++++");
                            cloudUrl = body.cloudImageConfig.url;
                            cloudBoundId = body.cloudImageConfig.boundId;
                            cloudSkipUrl = body.cloudImageConfig.skipUrl;
                        }
                        // The find button is only ever made visible here and never hidden, so its
                        // starting state comes from the footer layout.
                        if (cloudImageOpen) {
                            findButton.setVisibility(View.VISIBLE);
                            setupCloudButton();
                        }
                        // The footer was added in bindViews before this adapter is set, which is
                        // the order ListView required on older Android versions.
                        listView.setAdapter(reportAdapter);
                    } else {
                        ToastHolder.ToastUtil.show(getResources().getString(R.string.ngr_patient_emr_shujuweikong), Toast.LENGTH_SHORT);
                    }
                } catch (IOException e) {
                    // A reply that Jackson cannot map only prints a stack trace, and the list
                    // stays without an adapter.
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * A tap checks whether a package named cloudBoundId is installed. If it is, the viewer opens
     * with cloudUrl; otherwise the download dialog appears.
     */
    private void setupCloudButton() {
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAppInstalled(mContext, cloudBoundId))
                    openCloudImage(mContext, cloudUrl);
                else//未安装APP，直接下载
                    showDownloadDialog();
            }
        });
    }

    /**
     * Cancel only closes the dialog. The positive button opens cloudSkipUrl in WebViewActivity
     * with an empty second argument and then closes the dialog.
     */
    private void showDownloadDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(mContext);
        builder.setTitle(mContext.getString(R.string.ngr_patient_tishi));
        builder.setMessage(mContext.getString(R.string.ngr_patient_downloadapp));
        builder.setNegativeButton(getResources().getString(com.android.syslib.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(mContext.getResources().getString(R.string.ngr_patient_emr_godownload), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WebViewActivity.start(ExameReportDetailActivity.this, cloudSkipUrl,"");
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Every failure, whatever its code, shows the same network-timeout message.
     */
    private FailCallback failCallback = new FailCallback() {
        @Override
        public void processFail(int errorNumber, String errorMsg) {
            ToastHolder.ToastUtil.show(getString(R.string.ngr_patient_network_timeout));
        }
    };


    private void bindViews() {
        listView = (ListView) findViewById(R.id.lv_examine);
        titleView = (TextView) findViewById(R.id.lblcenter);

        backLayout = (LinearLayout) findViewById(R.id.llback);

        // Inflated against listView without being attached, so its layout params suit the list;
        // addFooterView then attaches it.
        View view_foot = LayoutInflater.from(this).inflate(R.layout.ngr_patient_footer_report_detail, listView, false);
        listView.addFooterView(view_foot);
        footerContent = (TextView) view_foot.findViewById(R.id.tv_content);
        findButton = (Button) view_foot.findViewById(R.id.btn_find);
    }

    /**
     * backLayout is the only view registered as clickable in this class, and any click that
     * reaches here finishes the activity.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        finish();
    }

    /**
     * Collects the name of every installed package and tests whether the given name is among them.
     * A null package list yields false.
     */
    private boolean isAppInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> infos = pm.getInstalledPackages(0);
        int i = 0;
        List<String> nameList = new ArrayList<>();
        if (infos != null) {
            for (; i < infos.size(); i++) {
                nameList.add(infos.get(i).packageName);
            }
        }
        return nameList.contains(packagename);
    }

    /**
     * Fires an implicit intent for the custom action, with the cloudUrl field as
     * application.parameters and backWithFinish set to true. If no activity handles the action,
     * startActivity throws and the exception is only printed.
     */
    public void openCloudImage(Context mContext, String mIntent) {
        try {
            Intent intent = new Intent("android.intent.action.ACCURAD_IMAGES");
            intent.putExtra("application.parameters", cloudUrl);
            intent.putExtra("backWithFinish", true);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHook() {
    }

}
