/*
 * Shows the details of one medical-technology check request for the logged-in doctor and lets that
 * doctor act on it. The request id comes from the launching intent, and every onStart fetches the
 * detail model through ExamService. showDetail then stores the patient, check request and organ
 * check item in fields and redraws patient info, detail rows, status text and the action button,
 * in that order. The button's label and visibility depend on the request's numeric status, and
 * onClick routes a press through the same status to one of four actions: a contact dialog, the
 * electronic report, a permission check before re-appointing, or the cancel screen.
 */
package com.syteza.ngaridoctor.examine;

import com.syteza.ngaridoctor.nnzhys.R;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.examine.request.ExamService;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.http.model.OrganCheckItem;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.bus.ConsultSet;
import eh.entity.bus.DetailByCheckRequestModel;
import eh.entity.dic.CheckRequestStatus;
import eh.entity.dic.ExamAppointType;
import eh.entity.mpi.Patient;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@Route(path = "/examine/examedetail")
public class ExaminationDetailActivity extends SysFragmentActivity {
    private TextView centerTitleText;
    private LinearLayout backLayout;
    private LinearLayout patientInfoLayout;
    private TextView patientNameText;
    private TextView sexText;
    private TextView ageText;
    private TextView projectNameText;
    private TextView checkBodyText;
    private TextView addressText;
    private TextView checkTimeText;
    private TextView attentionText;
    private TextView diagnosisText;
    private TextView purposeText;
    private CheckRequest checkRequest;
    private OrganCheckItem organCheckItem;
    private Button appointButton;
    private DetailByCheckRequestModel detailModel;
    /**
     * Read from the "checkRequestId" intent extra, 0 when absent; reused by openCancelExamination
     * after the load.
     */
    private int checkRequestId;
    private TextView statusText;
    /**
     * Copied from the loaded check request; an empty value makes openElectricReport show a toast
     * instead of opening the report page.
     */
    private String organDocId;
    private TextView priceText;
    private LinearLayout priceContainer;
    private TextView cancelReasonText;
    private LinearLayout bodyLayout;
    private TextView complainText;
    private TextView diseaseHistoryText;
    private TextView processMethodText;
    /**
     * Null until the first successful load; fillPatientInfo, openPatientDetail and the re-appoint
     * flow all read it.
     */
    private Patient patient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_examine_activity_examinationdetail);
        // Must be read before onStart, because loadData sends this id in the request.
        checkRequestId = getIntent().getIntExtra("checkRequestId", 0);
        this.initViews();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Releasing only when finishing keeps this activity registered in AppSession across
        // ordinary pauses such as opening the report page or the cancel screen.
        if (isFinishing()) {
            AppSession.getInstance().release(ExaminationDetailActivity.this);
        }
    }

    private void initViews() {
        this.priceContainer = (LinearLayout) this.findViewById(R.id.ll_price_container);
        this.priceText = (TextView) this.findViewById(R.id.tv_price);
        this.diseaseHistoryText = (TextView) this.findViewById(R.id.tv_diseasehistory);
        this.complainText = (TextView) this.findViewById(R.id.tv_complain);
        this.processMethodText = (TextView) this.findViewById(R.id.tv_processmethod);
        this.bodyLayout = (LinearLayout) this.findViewById(R.id.llbody);
        this.patientInfoLayout = (LinearLayout) this.findViewById(R.id.llpatientInfo);
        // The patient row, back area and action button all share mNoDoubleClickListener, which
        // ends up in onClick below, where the view id picks the action.
        this.patientInfoLayout.setOnClickListener(this.mNoDoubleClickListener);
        this.backLayout = (LinearLayout) this.findViewById(R.id.llback);
        this.backLayout.setOnClickListener(this.mNoDoubleClickListener);
        this.centerTitleText = (TextView) this.findViewById(R.id.lblcenter);
        this.centerTitleText.setText("医技检查单详情");
        this.patientNameText = (TextView) this.findViewById(R.id.tv_pi_name);
        this.sexText = (TextView) this.findViewById(R.id.sex);
        this.ageText = (TextView) this.findViewById(R.id.lblage);
        this.projectNameText = (TextView) this.findViewById(R.id.lblprojectname);
        this.checkBodyText = (TextView) this.findViewById(R.id.lblcheckbody);
        this.addressText = (TextView) this.findViewById(R.id.lbladdress);
        this.checkTimeText = (TextView) this.findViewById(R.id.lblchecktime);
        this.attentionText = (TextView) this.findViewById(R.id.lblattentionthing);
        this.diagnosisText = (TextView) this.findViewById(R.id.lblchubuzhenduan);
        this.purposeText = (TextView) this.findViewById(R.id.jianchashuoming);
        this.cancelReasonText = (TextView) this.findViewById(R.id.tv_cancel_reason);
        appointButton = (Button) this.findViewById(R.id.btn_yuyue);
        appointButton.setOnClickListener(this.mNoDoubleClickListener);

        this.statusText = (TextView) this.findViewById(R.id.lblStatusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate refetches the detail each time the screen
        // returns to the foreground, so a status changed on the cancel or selection screen shows
        // up on return.
        this.loadData();
    }

    private void loadData() {

        // doctorId is parsed with Integer.parseInt, so a non-numeric value throws before any
        // request is made. The subscription is bound to DESTROY, so a response that arrives after
        // destruction never reaches the views.
        HttpClient.getInstance().create(ExamService.class).getDetailByCheckRequestId(checkRequestId, Integer.parseInt(AppSession.doctorId)).compose(RxTransformers.bindLifecycle(this.bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object data) {
                showDetail((DetailByCheckRequestModel) data);
            }

            @Override
            public void onError(Throwable e) {
                ToastHolder.ToastUtil.show("加载检查单详情失败，请稍后重试");
            }

            public void showDetail(DetailByCheckRequestModel model) {
                // The body is made visible before the null check, so a null model shows the body
                // with its layout defaults and no data.
                ExaminationDetailActivity.this.bodyLayout.setVisibility(View.VISIBLE);
                ExaminationDetailActivity.this.detailModel = model;
                if (ExaminationDetailActivity.this.detailModel != null) {
                    // The order matters: checkRequest and organCheckItem must be assigned before
                    // the refresh calls, which dereference both without null checks; getOrganDocID
                    // likewise assumes checkRequest is present.
                    ExaminationDetailActivity.this.patient = ExaminationDetailActivity.this.detailModel.patient;
                    ExaminationDetailActivity.this.fillPatientInfo();
                    ExaminationDetailActivity.this.checkRequest = ExaminationDetailActivity.this.detailModel.checkRequest;
                    ExaminationDetailActivity.this.organCheckItem = ExaminationDetailActivity.this.detailModel.organCheckItem;
                    ExaminationDetailActivity.this.organDocId = ExaminationDetailActivity.this.detailModel.checkRequest.getOrganDocID();
                    ExaminationDetailActivity.this.refreshDetailInfo();
                    ExaminationDetailActivity.this.refreshStatus();
                    ExaminationDetailActivity.this.refreshAppointButton();
                }

            }
        });

    }

    /**
     * Sets the label and visibility of the single action button from the request status. The cases
     * here must stay in step with handleAppointClick, which maps the same status values to
     * actions.
     */
    private void refreshAppointButton() {
        // Only the doctor who issued the request gets the action button
        if (checkRequest.getRequestDoctorId() != AppSession.doctor.doctorId.intValue()) {
            // Returning early leaves the button with whatever visibility the layout gives it.
            return;
        }
        // This default carries through to the cases that only change the label, 6 to 9, so they
        // end up visible.
        appointButton.setVisibility(View.VISIBLE);

        switch (checkRequest.getStatus()) {
            case 3:
            case 4:
                appointButton.setVisibility(View.GONE);
                break;
            case 2:
            case 11:
            case 12:
                appointButton.setVisibility(View.VISIBLE);
                appointButton.setText(R.string.ngr_examine_quxiaojiancha);
                try {
                    String startTime = checkRequest.getStartDate();
                    if (!StringUtils.isEmpty(startTime)) {
                        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        final Date dt = df.parse(startTime);
                        // A start time already in the past hides the button. For example, a start
                        // one hour ago gives a diff of about -3,600,000 ms, which is negative. A
                        // start time that fails the yyyy-MM-dd HH:mm:ss pattern is only logged,
                        // and the button stays visible.
                        long diff = dt.getTime() - System.currentTimeMillis();
                        if (diff < 0) {
                            appointButton.setVisibility(View.GONE);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                appointButton.setVisibility(View.GONE);
                break;
            case 0:
                appointButton.setText(R.string.ngr_examine_chakanbaogao);
                appointButton.setVisibility(View.VISIBLE);
                break;
            // The label is set even though the button is hidden, so only the text changes for
            // status 5.
            case 5:
                appointButton.setText(R.string.ngr_examine_chakanbaogao);
                appointButton.setVisibility(View.GONE);
                break;
            case 10:
                appointButton.setVisibility(View.GONE);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                appointButton.setText(R.string.ngr_examine_examinationdetail_chongxinyuyue);
                break;
            default:
                appointButton.setVisibility(View.GONE);
                break;
        }
    }


    private void refreshStatus() {
        if (this.checkRequest != null) {
            this.showStatusText(this.checkRequest.getStatusName());
        }
    }

    /**
     * Fills every detail row from checkRequest and organCheckItem. Optional rows such as
     * complaint, processing method, history, purpose and cancel reason collapse when their text is
     * empty, so no blank rows are left.
     */
    private void refreshDetailInfo() {
        if (!StringUtils.isEmpty(checkRequest.complain)) {
            findViewById(R.id.ll_complain_container).setVisibility(View.VISIBLE);
            complainText.setText(checkRequest.complain);
        } else {
            findViewById(R.id.ll_complain_container).setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(checkRequest.processingMethod)) {
            findViewById(R.id.ll_process_container).setVisibility(View.VISIBLE);
            processMethodText.setText(checkRequest.processingMethod);
        } else {
            findViewById(R.id.ll_process_container).setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(checkRequest.getDiseasesHistory())) {
            findViewById(R.id.ll_disease_container).setVisibility(View.VISIBLE);
            diseaseHistoryText.setText(checkRequest.getDiseasesHistory());
        } else {
            findViewById(R.id.ll_disease_container).setVisibility(View.GONE);
        }

        // Whether the check time is shown depends on the appointment type and status
        if (organCheckItem.appointType == ExamAppointType.OPERATE.value()) {
            if (checkRequest.getStatus() == CheckRequestStatus.WEIFENPEI.value()
                    || checkRequest.getStatus() == CheckRequestStatus.YIYUANQUERENZHONG.value()
                    ) {
                findViewById(R.id.ll_time_container).setVisibility(View.GONE);
            } else {
                showCheckTime();
            }
        } else if (organCheckItem.appointType == ExamAppointType.ONLINESOURCE.value()) {
            showCheckTime();
        } else if (organCheckItem.appointType == ExamAppointType.NOSOURCE.value()) {
            findViewById(R.id.ll_time_container).setVisibility(View.GONE);
        } else {
            showCheckTime();
        }
        // The price row is only ever made visible here; with an empty price it keeps its layout
        // visibility.
        if (!StringUtils.isEmpty(organCheckItem.price)) {
            priceContainer.setVisibility(View.VISIBLE);
            priceText.setText(organCheckItem.price);
        }


        projectNameText.setText(checkRequest.getCheckItemName());
        checkBodyText.setText(checkRequest.getBodyPartName());
        // The two parts are joined with no separator between them.
        addressText.setText(checkRequest.getOrganIdText() + organCheckItem.getCheckAddr());
        attentionText.setText(formatMemo(organCheckItem.getMemo()));
        diagnosisText.setText(checkRequest.getDisease());
        purposeText.setText(checkRequest.getPurpose());
        if (StringUtils.isEmpty(checkRequest.getPurpose())) {
            findViewById(R.id.ll_jianchashuoming).setVisibility(View.GONE);
            purposeText.setVisibility(View.GONE);
        }
        cancelReasonText.setText(checkRequest.getCancelResean());
        if (StringUtils.isEmpty(checkRequest.getCancelResean())) {
            findViewById(R.id.ll_cancel_reason).setVisibility(View.GONE);
            // The attention-notes row swaps its background: ngr_examine_bg_corner_white_bottom
            // when the cancel-reason row below it is hidden, plain white when that row is shown.
            findViewById(R.id.ll_zhuyishixiang).setBackgroundResource(R.drawable.ngr_examine_bg_corner_white_bottom);
        } else {
            findViewById(R.id.ll_zhuyishixiang).setBackgroundResource(R.color.white);
            findViewById(R.id.ll_cancel_reason).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Even for types that show the time, an empty start date still collapses the time row.
     * Otherwise the raw string goes through DateUtils.formatDate.
     */
    private void showCheckTime() {
        if (StringUtils.isEmpty(checkRequest.getStartDate())) {
            findViewById(R.id.ll_time_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_time_container).setVisibility(View.VISIBLE);
            checkTimeText.setText(DateUtils.formatDate(checkRequest.getStartDate()));
        }
    }

    /**
     * Turns HTML line breaks into newlines for a plain TextView, e.g. "A<br>B" becomes "A\nB".
     * Empty or null input gives "", so setText never receives null from here. Only the exact
     * lowercase "<br>" is replaced.
     */
    private String formatMemo(String memo) {
        if (StringUtils.isEmpty(memo)) {
            return "";
        }
        return memo.replace("<br>", "\n");
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llback) {
            this.closeActivity();

        } else if (id == R.id.btn_yuyue) {
            this.handleAppointClick();

        } else if (id == R.id.llpatientInfo) {
            this.openPatientDetail();

        }
    }

    /**
     * Statuses not listed here do nothing, which matches the button being hidden for them in
     * refreshAppointButton. Status 1 opens the contact dialog, although refreshAppointButton hides
     * the button for that status.
     */
    private void handleAppointClick() {
        switch (checkRequest.getStatus()) {
            case 1:
                this.showContactDialog();
                break;
            case 0:
                this.openElectricReport();
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                this.checkConsultPermission();
                break;
            case 5:
                this.openElectricReport();
                break;
            case 2:
            case 11:
            case 12:
                this.openCancelExamination();
                break;
        }
    }

    /**
     * Fetches the doctor's consult settings before letting them choose a hospital for a new
     * appointment. Only an explicit false checkLabPermissions blocks the flow with a toast; if the
     * request itself fails, onError opens the selection screen anyway.
     */
    private void checkConsultPermission() {
        final String err = "您当前没有处置该业务的权限，如有需要请联系客服。";
        checkRequest.getStatus();

        // Bound to DESTROY through getActivity(), like loadData, so the callbacks cannot run after
        // this activity is destroyed.
        HttpClient.getInstance().create(ConsultRpcApi.class).getBeanByDoctorId(AppSession.doctor.doctorId).compose(RxTransformers.bindLifecycle(this.getActivity().bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object data) {
                handleConsultSet((ConsultSet) data);
            }

            @Override
            public void onError(Throwable e) {
                SelectHospistalExaminationActivity.start(ExaminationDetailActivity.this, ExaminationDetailActivity.this.patient, ExaminationDetailActivity.this.checkRequest);
            }


            public void handleConsultSet(ConsultSet consult) {
                if (consult.checkLabPermissions) {

                    // Passes the loaded patient and check request so the selection screen can
                    // start from the current request.
                    SelectHospistalExaminationActivity.start(ExaminationDetailActivity.this, ExaminationDetailActivity.this.patient, ExaminationDetailActivity.this.checkRequest);
                } else {
                    ToastHolder.ToastUtil.show(err);
                }

            }
        });

    }


    private void openElectricReport() {
        if (StringUtils.isEmpty(organDocId)) {
            ToastHolder.ToastUtil.show("该医院暂未开通报告服务", Toast.LENGTH_SHORT);
        } else {
            // The report URL is Config.signType with organDocId appended directly after it.
            WebViewActivity.start(this, Config.signType + organDocId, this.getString(R.string.ngr_examine_electric_report));
        }

    }

    private void openCancelExamination() {
        // The trailing 0 is passed unchanged to ExamineCancleActivity.start. Because onStart
        // reloads, the new status shows once that screen returns.
        ExamineCancleActivity.start(this, checkRequestId, 0);
    }


    /**
     * Both buttons dismiss the dialog first; only the positive button then dials through
     * dialCustomerService.
     */
    private void showContactDialog() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage(ExaminationDetailActivity.this.getString(R.string.ngr_examine_lianxinalikefu));
        builder.setNegativeButton(ExaminationDetailActivity.this.getString(R.string.ngr_examine_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setPositiveButton(ExaminationDetailActivity.this.getString(R.string.ngr_examine_call), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialCustomerService();
            }
        }).create().show();

    }

    private void closeActivity() {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is the value of KeyEvent.KEYCODE_BACK. The event is still passed to super after
        // finish() is called, so the base class also sees the back press.
        if (event.getKeyCode() == 4) {
            this.closeActivity();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sex text is male only for the exact string "1"; any other value, null included, shows the
     * female string. Age is derived from the birthday parsed as yyyy-MM-dd, and a failure in
     * parsing or age calculation only logs, leaving the age text as it was.
     */
    private void fillPatientInfo() {
        try {
            if (this.patient != null) {
                this.patientNameText.setText(this.patient.getPatientName());
                if ("1".equals(this.patient.getPatientSex())) {
                    this.sexText.setText(this.getString(R.string.ngr_examine_male));
                } else {
                    this.sexText.setText(this.getString(R.string.ngr_examine_female));
                }

                if (this.patient.getBirthday() != null) {
                    try {
                        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
                        Date birthDate = dft.parse(this.patient.getBirthday());
                        String birthdayText = DateUtils.calculateAge(birthDate);
                        this.ageText.setText(birthdayText);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void openPatientDetail() {
        // Reads patient, which is set only in showDetail, so this expects a completed load. The
        // false flag is passed through unchanged.
        PatientAvatarLoader.startPatientInfo(this, this.patient.getMpiId(), false);
    }


    private void dialCustomerService() {

        Intent mIntent = new Intent();
        // ACTION_CALL places the call directly rather than opening the dialer. Hyphens are
        // stripped, so a number stored with dashes is dialed as bare digits.
        mIntent.setAction("android.intent.action.CALL");
        mIntent.setData(Uri.parse("tel:" + Config.servicePhone.replace("-", "")));
        this.startActivity(mIntent);
    }


    private void showStatusText(String text) {
        // Builds two colored spans: the fixed status label in grey and the status name in orange.
        // Html.fromHtml parses the name as markup, so any tags in it are interpreted.
        statusText.setText(Html.fromHtml("<font color='#818181'>" + this.getString(R.string.ngr_examine_inquire_status) + "</font><font color='#FFA21C'>" + text + "</font>"));
        statusText.setVisibility(View.VISIBLE);
    }

    @Override
    public void handle(View v, Object arg1) {

    }

    @Override
    public Object getInstanceParam(Object o) {
        return null;
    }

}
