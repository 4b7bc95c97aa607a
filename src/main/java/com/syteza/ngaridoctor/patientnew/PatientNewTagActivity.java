/*
 * Lets the user name a new patient label, pick its members and save it. Typing a name colours the
 * confirm label white, or grey when empty. The "add" row opens SelectPatientForAddLableActivity
 * with the current members, and that screen posts the chosen list back over EventBus to
 * onEventMainThread, which shows it. Confirm first calls createLabelGroup; only from that call's
 * onNext does it call batchSaveLabelFullSupport to attach the label to the members' mpiIds, then
 * it finishes. Leaving with a non-empty name asks for confirmation first.
 */
package com.syteza.ngaridoctor.patientnew;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.http.model.DoctorLabel;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientNewTagActivity extends SysFragmentActivity {
    private RecyclerView recyclerView;
    private com.syteza.ngaridoctor.patientnew.adapter.PatientlistFornewTagAdapter adapter;
    private LinearLayout backLayout;
    private TextView rightLabel;
    private LinearLayout addNumberLayout;
    /**
     * Members of the new label. This field is replaced by the list that arrives in
     * onEventMainThread and shrunk by long-press removals. submitLabel reads it, and it is handed
     * to the picker so current members show as already chosen.
     */
    private List<Patient> patients = new ArrayList<>();
    private TextView countText;
    private TextView nameEdit;
    /**
     * Holds 0 when the intent has no "teamId" extra; onCreate then uses AppSession.doctorId for
     * teamIdStr, otherwise the number as text (42 becomes "42"), and teamIdStr is the owner id
     * sent with both requests.
     */
    private int teamId;
    private String teamIdStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_patientnewtag);
        // Registered here and unregistered in onDestroy; without it the list posted by the picker
        // would never reach onEventMainThread.
        EventBus.getDefault().register(this);
        teamId = getIntent().getIntExtra("teamId", 0);
        if (teamId != 0) {
            teamIdStr = String.valueOf(teamId);
        }
        else {
            teamIdStr = AppSession.doctorId;
        }
        initViews();
    }

    private void initViews() {
        rightLabel = (TextView) findViewById(PatientResources.IdRes2.lblright);
        backLayout = (LinearLayout) findViewById(PatientResources.IdRes2.llback);
        nameEdit = (TextView) findViewById(PatientResources.IdRes2.edt_name);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Only onTextChanged does work: after every edit it recolours the confirm label to match
        // whether the name is empty.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmColor(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        rightLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name makes confirm do nothing; the grey colour set by
                // updateConfirmColor is the only sign of this.
                if (!StringUtils.isEmpty(nameEdit.getText().toString())) {
                    submitLabel();
                }
            }
        });
        countText = (TextView) findViewById(PatientResources.IdRes2.tv_count);
        addNumberLayout = (LinearLayout) findViewById(PatientResources.IdRes2.ll_addnumber);
        addNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current members and the raw teamId, so the picker resolves the same
                // owner id this screen uses.
                SelectPatientForAddLableActivity.start(PatientNewTagActivity.this, patients, teamId);
            }
        });
        recyclerView = (RecyclerView) findViewById(PatientResources.IdRes2.recyclerview);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goBack so that a typed name triggers the prompt; returning
        // true consumes the key, so the default handling does not also close the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void goBack() {
        // With no name typed there is nothing to lose, so the screen closes at once. Otherwise the
        // "取消" listener is empty and leaves the user here, and only "退出" finishes.
        if (StringUtils.isEmpty(nameEdit.getText().toString())) {
            finish();
        }else{
            CustomDialog.showConfirmDialog(getActivity(),
                    getString(PatientResources.StringRes2.ngr_back_shouldback),
                    "取消", "退出", new ConfirmListener() {
                        @Override
                        public void confirminterface() {

                        }
                    }, new ConfirmListener() {
                        @Override
                        public void confirminterface() {
                            finish();
                        }
                    });
        }
    }

    private void updateConfirmColor(CharSequence s) {
        if (!StringUtils.isEmpty(String.valueOf(s))) {
            rightLabel.setTextColor(Color.WHITE);
        }
        else {
            rightLabel.setTextColor(Color.GRAY);
        }
    }

    /**
     * Runs in two steps: it creates the label group and then assigns members. The assignment
     * request is started inside the first request's onNext, so members are only labelled after
     * creation has returned a result.
     */
    private void submitLabel() {
        // A one-element list holding the typed name, which is the form the batch call takes for
        // the labels to assign.
        List<String> labelNames = new ArrayList<>();
        labelNames.add(nameEdit.getText().toString());
        final List<String> patientids = new ArrayList<>();
        // Collects member ids in list order; three members give three mpiIds.
        for (int i = 0; i < patients.size(); i++) {
            patientids.add(patients.get(i).getMpiId());
        }

        DoctorLabel doctorLabel = new DoctorLabel();
        doctorLabel.doctorId = teamIdStr;
        doctorLabel.name = nameEdit.getText().toString();
        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so a late
        // response cannot call finish or show toasts for a screen that is gone.
        HttpClient.getInstance().create(PatientHttpApi.class).createLabelGroup(doctorLabel)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((String) o);
                    }

                    public void handleResult(String result) {
                        LoadingDialog.dismiss();
                        // With no members the label is created empty and the screen closes without
                        // the second request.
                        if (!CollectionUtils.isNotEmpty(patients)) {
                            finish();
                            return;
                        }
                        HttpClient.getInstance().create(PatientHttpApi.class)
                                .batchSaveLabelFullSupport(false, teamIdStr, 3, labelNames, patientids)
                                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                                .subscribe(new ResponseObserver() {
                                    @Override
                                    public void onNext(Object o) {
                                        handleResult((String) o);
                                    }

                                    public void handleResult(String result) {
                                        LoadingDialog.dismiss();
                                        try {
                                            // A JSON "code" of "success" closes the screen. Any
                                            // other code shows the server's "msg" and stays open.
                                            // A body that is not valid JSON is only logged,
                                            // leaving the screen open with no message.
                                            JSONObject json = new JSONObject(result);
                                            if (json.getString("code").equals("success")) {
                                                finish();
                                            }
                                            else {
                                                ToastUtil.show(json.getString("msg"), Toast.LENGTH_SHORT);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        LoadingDialog.dismiss();
                                        ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                                        // The label already exists, so the screen closes rather
                                        // than let confirm create it a second time.
                                        finish();
                                    }

                                    @Override
                                    public void onComplete() {
                                        LoadingDialog.dismiss();
                                    }

                                    @Override
                                    public void onSubscribe(@NonNull Disposable d) {
                                        LoadingDialog.dismiss();
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures of label creation reach the user as a toast; the screen stays
                        // open so confirm can be pressed again.
                        LoadingDialog.dismiss();
                        ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        LoadingDialog.dismiss();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Subscriber for the List posted by the picker, run on the main thread by EventBus's
     * onEventMainThread convention. It adopts the delivered list as the members, rechecks the
     * confirm colour and rebuilds the list view.
     */
    public void onEventMainThread(List<Patient> patients) {
        this.patients = patients;
        updateConfirmColor(nameEdit.getText().toString());
        showPatientList();
    }

    private void showPatientList() {
        // The header shows the member count; three members give "分组成员 (3)".
        countText.setText("分组成员 (" + patients.size() + ")");
        // A new adapter is built on each delivery around the list just received, so the view
        // always shows the latest selection.
        adapter = new com.syteza.ngaridoctor.patientnew.adapter.PatientlistFornewTagAdapter(
                this, patients, PatientResources.LayoutRes.ngr_patient_item_addnewlable_patient);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                Patient patient = (Patient) data;

                openPatientInfo(view, position, patient);
            }

            public void openPatientInfo(View view, int position, Patient patient) {
                PatientAvatarLoader.startPatientInfo(PatientNewTagActivity.this.getActivity(), patient.getMpiId(), false);
            }
        });
        // A long press asks before removing. "移除" deletes the row at the pressed position from the
        // same list the adapter shows, then updates the count and the view; "取消" only closes the
        // dialog.
        adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void onLongClick(View view, int position, Object data) {
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(PatientNewTagActivity.this);
                builder.setMessage("确定将患者从该标签组移除吗？");
                builder.setPositiveButton("移除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        patients.remove(position);
                        countText.setText("分组成员 (" + patients.size() + ")");
                        adapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });
    }
}
