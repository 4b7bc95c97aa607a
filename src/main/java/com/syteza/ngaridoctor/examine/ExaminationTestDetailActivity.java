/*
 * Shows one lab-test appointment record whose id arrives as the "checkRequestId" intent extra.
 * Each onStart fetches the record through ExamService and, on success, fills the patient block,
 * the detail fields, the status line and the action button. The record's status number drives two
 * matching switches: updateAppointButton picks the button's label and visibility, and
 * onAppointClick picks what a press does. A press can open the report, show the call dialog, open
 * the cancel page, or check permission before re-booking. The fetched patient, record and
 * organDocId are kept in fields that the click handlers read later.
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
import com.syteza.ngaridoctor.http.model.CheckTestDetialBean;
import com.syteza.ngaridoctor.http.model.ExaminationTestItem;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.bus.ConsultSet;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Registered with ARouter under this path, so other modules can open the screen by path instead of
 * by class.
 */
@Route(path = "/examine/exametestdetail")
public class ExaminationTestDetailActivity extends SysFragmentActivity {

  private LinearLayout patientInfoLayout;
  private TextView     patientNameView;
  private TextView     sexView;
  private TextView     ageView;
  private TextView     projectNameView;
  private TextView     addressView;
  private TextView     checkTimeView;
  private TextView     attentionView;
  private TextView     diagnosisView;
  private TextView     remarkView;
  /**
   * Stays null until a load succeeds; openPatientInfo checks for this before using it.
   */
  private Patient      patient = null;
  private LinearLayout backLayout;
  private TextView     titleView;
  private Button       appointButton;
  private TextView                 statusTextView;
  /**
   * Record from the last successful load; the status line, the button and the click switch all
   * read it.
   */
  private CheckTestDetialBean      checkTestDetail;
  private int                      checkRequestId;
  private LinearLayout             bodyLayout;
  private TextView                 cancelReasonView;

  private TextView         complainView;
  private TextView         diseaseHistoryView;
  private TextView         processMethodView;
  private LinearLayout     priceContainer;
  private TextView         priceView;
  /**
   * Copied from the record on each load and appended to Config.signType to build the report
   * address; empty means no report is offered.
   */
  private String organDocId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ngr_examine_activity_examinationdetailtest);
    // Falls back to 0 when the extra is missing, and that 0 is sent to the server as the record
    // id.
    checkRequestId = getIntent().getIntExtra("checkRequestId", 0);
    initViews();
  }

  @Override
  public void onPause() {
    super.onPause();
    if(isFinishing()){
      // Releases the session's hold on this screen only when it is really closing, not on every
      // pause such as opening the dialer.
      AppSession.getInstance().release(this);
    }
  }

  private void initViews() {
    priceContainer = (LinearLayout) findViewById(R.id.ll_price_container);

    priceView = (TextView) findViewById(R.id.tv_price);
    complainView = (TextView) findViewById(R.id.tv_complain);
    diseaseHistoryView = (TextView) findViewById(R.id.tv_diseasehistory);
    processMethodView = (TextView) findViewById(R.id.tv_processmethod);

    // The time row is not used for lab records, so it is always hidden here.
    findViewById(R.id.ll_time_container).setVisibility(View.GONE);

    bodyLayout = (LinearLayout) findViewById(R.id.llbody);

    patientInfoLayout = (LinearLayout) findViewById(R.id.llpatientInfo);
    // Back, patient block and action button all use the inherited mNoDoubleClickListener; onClick
    // below branches on these same ids.
    patientInfoLayout.setOnClickListener(mNoDoubleClickListener);
    backLayout = (LinearLayout) findViewById(R.id.llback);
    backLayout.setOnClickListener(mNoDoubleClickListener);

    titleView = (TextView) findViewById(R.id.lblcenter);
    titleView.setText(R.string.ngr_examine_jianyanyuyuedan);


    patientNameView = (TextView) findViewById(R.id.tv_pi_name);
    sexView = (TextView) findViewById(R.id.sex);

    ageView = (TextView) findViewById(R.id.lblage);

    projectNameView = (TextView) findViewById(R.id.lblprojectname);
    addressView = (TextView) findViewById(R.id.lbladdress);
    checkTimeView = (TextView) findViewById(R.id.lblchecktime);
    attentionView = (TextView) findViewById(R.id.lblattentionthing);
    diagnosisView = (TextView) findViewById(R.id.lblchubuzhenduan);
    remarkView = (TextView) findViewById(R.id.jianchashuoming);
    cancelReasonView = (TextView) findViewById(R.id.tv_cancel_reason);


    appointButton = (Button) findViewById(R.id.btn_yuyue);
    appointButton.setOnClickListener(mNoDoubleClickListener);

    statusTextView = (TextView) findViewById(R.id.lblStatusText);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Loading in onStart instead of onCreate re-fetches the record when the user returns from the
    // cancel or re-booking screens, so the status and button are current.
    loadData();
  }

  private void loadData() {

    HttpClient.getInstance().create(ExamService.class).getLabRecordDetailByLabrecordId(checkRequestId).compose(RxTransformers.applySchedulers())
              .subscribe(new ResponseObserver<ExaminationTestItem>() {


                public void handleItem(@NonNull ExaminationTestItem item){
                  // A null item leaves every view as it was.
                  if (item != null) {
                    bodyLayout.setVisibility(View.VISIBLE);
                    patient = item.patient;
                    bindPatientInfo();
                    // The record must be assigned before bindDetails, updateStatus and
                    // updateAppointButton run, because all three read it; labRecordInfo is
                    // dereferenced directly, so it must be present whenever item is.
                    checkTestDetail = item.labRecordInfo;
                    organDocId = item.labRecordInfo.organDocID;
                    bindDetails();
                    updateStatus();
                    updateAppointButton();

                  }
                }

                @Override
                public void onNext(@NonNull ExaminationTestItem item) {
                  handleItem(item);
                }

                @Override
                public void onError(@NonNull Throwable e) {
                  // Only a toast is shown; views already bound from an earlier load are kept.
                  ToastHolder.ToastUtil.show(e.getMessage());
                }
              });
  }

  /**
   * Only the doctor who made the request gets a working button: for anyone else the method returns
   * before the button is touched. For the requester the status number picks the label and
   * visibility, and statuses 6 through 9 all end with the re-book label and a visible button.
   */
  private void updateAppointButton() {
    // 仅申请医生本人可操作
    if (!checkTestDetail.requestDoctorId.equals(AppSession.doctor.doctorId)) {
      return;
    }
    appointButton.setVisibility(View.VISIBLE);
    switch (checkTestDetail.status) {
      case 0:
        appointButton.setText(R.string.ngr_examine_chakanbaogao);
        appointButton.setVisibility(View.VISIBLE);
        break;
      case 1:
        appointButton.setVisibility(View.GONE);
        break;
      case 2:
        appointButton.setVisibility(View.VISIBLE);
        appointButton.setText(R.string.ngr_examine_quxiaojianyan);
        try {
          // 检查日期已过，不能再取消
          String checkDate = DateUtils.format(checkTestDetail.checkDate, "yyyy-MM-dd HH:mm:ss").substring(0, 10) + " 00:00:00";
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

          Date date = sdf.parse(checkDate);
          long checkTime = date.getTime();
          long currTime = System.currentTimeMillis();
          if (checkTime - currTime < 0) {
            appointButton.setVisibility(View.GONE);
          }

        } catch (ParseException e) {
          e.printStackTrace();
        }

        break;
      case 3:
        appointButton.setVisibility(View.GONE);
        break;
      case 4:
        appointButton.setVisibility(View.GONE);
        break;
      case 5:
        appointButton.setText(R.string.ngr_examine_chakanbaogao);
        appointButton.setVisibility(View.VISIBLE);

        break;
      // Cases 6 and 7 have no break and fall into 8 and 9, so all four share one label; visibility
      // stays as set before the switch.
      case 6:
        appointButton.setText(R.string.ngr_examine_examinationdetail_chongxinyuyue);
      case 7:
        appointButton.setText(R.string.ngr_examine_examinationdetail_chongxinyuyue);

      case 8:
      case 9:
        appointButton.setText(R.string.ngr_examine_examinationdetail_chongxinyuyue);

        break;
      case 10:
        appointButton.setVisibility(View.GONE);

        break;

      // Any status not listed, such as a new server value, hides the button.
      default:
        appointButton.setVisibility(View.GONE);

        break;
    }
  }

  private void updateStatus() {
    if (checkTestDetail != null) {
      setStatusText(checkTestDetail.statusName);
    }
  }

  /**
   * Each optional row shows only when its field is non-empty. The price row is only switched on,
   * and the remark row only switched off, so their other state comes from the layout. The
   * complaint, processing and disease rows are set both ways, so they stay right when the record
   * reloads.
   */
  private void bindDetails() {
    if (!StringUtils.isEmpty(checkTestDetail.price)) {
      priceContainer.setVisibility(View.VISIBLE);
      priceView.setText(checkTestDetail.price);
    }

    if (!StringUtils.isEmpty(checkTestDetail.complain)) {
      findViewById(R.id.ll_complain_container).setVisibility(View.VISIBLE);
      complainView.setText(checkTestDetail.complain);
    } else {
      findViewById(R.id.ll_complain_container).setVisibility(View.GONE);
    }
    if (!StringUtils.isEmpty(checkTestDetail.processingMethod)) {
      findViewById(R.id.ll_process_container).setVisibility(View.VISIBLE);
      processMethodView.setText(checkTestDetail.processingMethod);
    } else {
      findViewById(R.id.ll_process_container).setVisibility(View.GONE);
    }
    if (!StringUtils.isEmpty(checkTestDetail.diseasesHistory)) {
      findViewById(R.id.ll_disease_container).setVisibility(View.VISIBLE);
      diseaseHistoryView.setText(checkTestDetail.diseasesHistory);
    } else {
      findViewById(R.id.ll_disease_container).setVisibility(View.GONE);
    }

    projectNameView.setText(checkTestDetail.labItemName);
    addressView.setText(checkTestDetail.labAddress);
    checkTimeView.setText(DateUtils.format(checkTestDetail.checkDate, "yyyy-MM-dd"));
    attentionView.setText(formatMemo(checkTestDetail.memo));
    diagnosisView.setText(checkTestDetail.disease);
    remarkView.setText(checkTestDetail.remark);
    if (StringUtils.isEmpty(checkTestDetail.remark)) {
      findViewById(R.id.ll_jianchashuoming).setVisibility(View.GONE);
      remarkView.setVisibility(View.GONE);
    }

    cancelReasonView.setText(checkTestDetail.cancelResean);
    if (StringUtils.isEmpty(checkTestDetail.cancelResean)) {
      findViewById(R.id.ll_cancel_reason).setVisibility(View.GONE);
      // Swaps the attention section's background: the bottom-corner drawable when the
      // cancel-reason row is hidden, plain white when it is shown.
      findViewById(R.id.ll_zhuyishixiang).setBackgroundResource(R.drawable.ngr_examine_bg_corner_white_bottom);
    } else {
      findViewById(R.id.ll_zhuyishixiang).setBackgroundResource(R.color.white);
      findViewById(R.id.ll_cancel_reason).setVisibility(View.VISIBLE);

    }

  }

  /**
   * Turns HTML line breaks into newlines for a plain TextView; null or empty memo gives "".
   */
  private String formatMemo(String memo) {
    if (StringUtils.isEmpty(memo)) {
      return "";
    }
    return memo.replace("<br>", "\n");
  }

  @Override
  public void handle(View v, Object state) {

  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.llback) {
      goBack();
    } else if (id == R.id.btn_yuyue) {
      onAppointClick();
    } else if (id == R.id.llpatientInfo) {
      openPatientInfo();
    }
  }

  /**
   * Uses the same status numbers as updateAppointButton. 0 and 5 open the report, 1 shows the call
   * dialog, and 2 opens the cancel page. Statuses 6 to 9 check permission before re-booking, and
   * any other status does nothing.
   */
  private void onAppointClick() {
    switch (checkTestDetail.status) {
      case 0:
        openReport();
        break;
      case 1:
        showCallDialog();
        break;
      case 2:
        openCancelPage();
        break;
      case 5:
        openReport();
        break;
      case 6:
      case 7:
      case 8:
      case 9:
        checkConsultPermission();
        break;
    }

  }

  /**
   * Fetches the current doctor's consult settings on every press, so the permission is never
   * cached. The call is bound until DESTROY, so no callback reaches a destroyed activity.
   */
  private void checkConsultPermission() {
    int checkStatus=checkTestDetail.status;

    HttpClient.getInstance().create(ConsultRpcApi.class).getBeanByDoctorId(AppSession.doctor.doctorId)
            .compose(RxTransformers.bindLifecycle(getActivity().bindUntilEvent(ActivityEvent.DESTROY))).subscribe(
            new ResponseObserver<ConsultSet>() {



              public void handleConsultSet(ConsultSet output) {
                // Re-booking starts only when checkLabPermissions is set; the hospital picker gets
                // both the patient and the full record.
                if (output.checkLabPermissions) {
                  SelectHospistalExaminationTestActivity.start(ExaminationTestDetailActivity.this, patient, checkTestDetail);
                } else {
                  ToastHolder.ToastUtil.show("您当前没有处置该业务的权限，如有需要请联系客服。");
                }
              }

              @Override
              public void onNext(ConsultSet output) {
                handleConsultSet(output);
              }

              @Override
              public void onError(Throwable e) {
                ToastHolder.ToastUtil.show(e.getMessage());
              }
            });
  }

  private void openReport() {
    if (StringUtils.isEmpty(organDocId)) {
      ToastHolder.ToastUtil.show("该医院暂未开通报告服务", Toast.LENGTH_SHORT);
    } else {
      // The report page address is the configured prefix joined directly to organDocId.
      WebViewActivity.start(this, Config.signType + organDocId, getString(R.string.ngr_examine_electric_report));
    }
  }

  private void openCancelPage() {
    // Type 1 makes ExamineCancleActivity use the lab-record cancel call instead of the
    // check-request action.
    ExamineCancleActivity.start(this, checkRequestId, 1);
  }

  private void showCallDialog() {
    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
    builder.setMessage(getString(R.string.ngr_examine_lianxinalikefu));
    builder.setNegativeButton(getString(R.string.ngr_examine_cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    builder.setPositiveButton(getString(R.string.ngr_examine_call), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The dialog is dismissed before dialling, so it does not stay over the screen when the
        // user returns from the call.
        dialService();
      }
    }).create().show();
  }

  private void goBack() {
    finish();


  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key finishes the screen, and the event is still passed to the superclass.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      goBack();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public Object getInstanceParam(Object state) {
    return null;
  }

  private void bindPatientInfo() {
    try {

      if (patient != null) {

        patientNameView.setText(patient.getPatientName());

        // Only "1" means male; any other value, null included, shows female.
        if ("1".equals(patient.getPatientSex())) {
          sexView.setText(getString(R.string.ngr_examine_male));
        } else {
          sexView.setText(getString(R.string.ngr_examine_female));
        }
        if (patient.getBirthday() != null) {
          try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The birthday must be in yyyy-MM-dd form; if parsing or the age calculation fails,
            // the age text is left unchanged.
            Date date = sdf.parse(patient.getBirthday());
            String ageText = DateUtils.calculateAge(date);
            ageView.setText(ageText);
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

  private void openPatientInfo() {
    if (patient == null) {
      return;
    }
    PatientAvatarLoader.startPatientInfo(this, patient.getMpiId(), false);
  }

  private void dialService() {
    Intent intent = new Intent();
    intent.setAction("android.intent.action.CALL");
    // Hyphens are stripped so the tel: URI holds only the digits. ACTION_CALL dials at once
    // instead of opening the dialer, so it needs Android's CALL_PHONE permission.
    intent.setData(Uri.parse("tel:" + Config.servicePhone.replace("-", "")));
    startActivity(intent);
  }

  private void setStatusText(String status) {
    // Builds the line from two font spans, the fixed status label and then the server's status
    // name, each with its own colour.
    statusTextView.setText(Html.fromHtml("<font color='#818181'>" + getString(R.string.ngr_examine_inquire_status) + "</font>" + "<font color='#FFA21C'>" +
            status + "</font>"));
    statusTextView.setVisibility(View.VISIBLE);
  }
}
