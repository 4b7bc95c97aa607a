/*
 * Shows one treatment plan passed in the intent: start and end dates, method name and description,
 * all read-only. The top-right icon opens a popup with delete and edit. Delete asks for
 * confirmation, sends the plan id to the server and closes the page on success, and the list page
 * then reloads in its onResume. Edit opens the add page with this plan and a title.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.popup.MorePopWindow;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.mpi.Plantreatment;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

@Route(path = "/patient/treatmentdetail")
public class TreatmentProjectDetailActivity extends SysFragmentActivity {
    private TextView titleText;
    private ImageView moreIcon;
    private MorePopWindow popupWindow;
    private Plantreatment treatment;
    private String startDate;
    private String endDate;
    private String treatmentName;
    private String description;

    /**
     * The plan travels under the key "plantreatment", which onCreate reads back with
     * getSerializableExtra.
     */
    public static void start(Context context, Plantreatment treatment) {
        Intent starter = new Intent(context, TreatmentProjectDetailActivity.class);
        starter.putExtra("plantreatment", treatment);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_treatmentprojectdetail);
        // Assumes the page was opened through start, because the fields below are read from this
        // plan without a check.
        treatment = (Plantreatment) getIntent().getSerializableExtra("plantreatment");
        titleText = (TextView) findViewById(PatientResources.IdRes2.lblcenter);
        moreIcon = (ImageView) findViewById(PatientResources.IdRes2.iv_top_right);
        moreIcon.setVisibility(View.VISIBLE);
        titleText.setText("治疗方案");
        moreIcon.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_patientlistmore);
        findViewById(PatientResources.IdRes2.llrigtht).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConsultationOptions(moreIcon);
            }
        });
        findViewById(PatientResources.IdRes2.llback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tvStartTime = (TextView) findViewById(PatientResources.IdRes2.tv_starttime);
        TextView tvEndTime = (TextView) findViewById(PatientResources.IdRes2.tv_endtime);
        TextView tvTreatmentName = (TextView) findViewById(PatientResources.IdRes2.tv_treatmentname);
        TextView tvContent = (TextView) findViewById(PatientResources.IdRes2.tv_content);

        // The date strings and text are shown exactly as the plan holds them, with no formatting.
        startDate = treatment.startDateStr;
        endDate = treatment.endDateStr;
        treatmentName = treatment.methodName;
        description = treatment.methodDescribe;

        tvStartTime.setText(startDate);
        tvEndTime.setText(endDate);
        tvTreatmentName.setText(treatmentName);
        tvContent.setText(description);

    }

    /**
     * Builds a new popup on each tap, shown against the given view with the space_20 offset.
     */
    public void showConsultationOptions(final View view) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(PatientResources.LayoutRes.ngr_patient_view_pop_treatment_options_layout, null);
        popupWindow = new MorePopWindow(this, contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.show(view, PatientResources.DimenRes.space_20);

        contentView.findViewById(PatientResources.IdRes2.ll_delete).setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                // The popup closes before the confirmation dialog opens.
                popupWindow.dismiss();

                final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(TreatmentProjectDetailActivity.this);
                builder.setTitle("删除方案");
                builder.setMessage("确定删除该治疗方案吗？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the delete request is sent.
                        dialog.dismiss();
                        deleteTreatment();
                    }
                });
                final CustomDialog dialog = builder.create();
                // Button colors are set in the show listener, after the dialog has created its
                // buttons.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(TreatmentProjectDetailActivity.this, AppResources.ThemeResources.ngr_textColorSecondary));
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(TreatmentProjectDetailActivity.this, AppResources.ThemeResources.red));
                    }
                });
                dialog.show();
            }

            // The plan id is sent as a string made by concatenation. The subscription is bound to
            // DESTROY.
            private void deleteTreatment() {
                HttpClient.getInstance().create(PatientHttpApi.class).deleteIndicatorPlan(treatment.id + "").compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }
                    @Override
                    public void onNext(Object body) {
                        // On success the page closes, and the list page reloads on its return to
                        // the foreground.
                        onDeleteSuccess((String) body);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the page stays open and a short delete-failed toast is shown.
                        LoadingDialog.dismiss();
                        Toast.makeText(TreatmentProjectDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }

            public void onDeleteSuccess(String data) {
                LoadingDialog.dismiss();
                finish();
            }

        });

        contentView.findViewById(PatientResources.IdRes2.ll_edit).setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                // Opens the add page with an edit title and this plan; the popup is closed after
                // launching.
                AddTreatmentProjectActivity.start(TreatmentProjectDetailActivity.this, "治疗方案", treatment);
                popupWindow.dismiss();
            }
        });
    }
}
