/*
 * Shows one follow-up template's title and plan list, and forwards it to the next step when the
 * bottom button is tapped. The template comes ready in the intent or, without one, is loaded by id
 * and then shown. onClick then chooses among three routes, in this order: post the FollowModule on
 * the EventBus, start a plan for a selection, or start a plan for a single patient.
 */
package com.syteza.ngaridoctor.patient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.patient.data.FollowPlanAdapter;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import de.greenrobot.event.EventBus;
import eh.entity.mpi.ModelMap;
import eh.entity.mpi.Patient;

/**
 * One follow-up template: its plans, and a button that starts a plan from it for the patient or
 * the selection it was opened with. In event mode the button hands the template to the module
 * that asked for it; opened just to show ("isJustForShow", with "templateId"), it has no button
 * and loads the template itself.
 */
@Route(path = "/patient/followtemplatedetail")
public class SelectModelListActivity extends SysFragmentActivity {
    /**
     * Null until the fetch by id returns when no template was passed; onClick ignores the button
     * until then.
     */
    private ModelMap modelMap;
    private Patient patient;
    private SelectPatientsEvent selectEvent;
    /**
     * When true, the bottom button posts the template's FollowModule instead of opening the plan
     * screen.
     */
    private boolean eventMode;

    /**
     * Same as startWithSelection.
     */
    public static void start(Context context, ModelMap modelMap, SelectPatientsEvent event) {
        startWithSelection(context, modelMap, event);
    }

    public static void startWithSelection(Context context, ModelMap modelMap, SelectPatientsEvent event) {
        Intent intent = new Intent(context, SelectModelListActivity.class);
        intent.putExtra("modelMap", modelMap);
        intent.putExtra("selectEvent", event);
        context.startActivity(intent);
    }

    /**
     * Leaves the selection null, so the button opens the plan screen for this patient.
     */
    public static void startWithPatient(Activity activity, ModelMap modelMap, Patient patient) {
        Intent intent = new Intent(activity, SelectModelListActivity.class);
        intent.putExtra("modelMap", modelMap);
        intent.putExtra("patient", patient);
        activity.startActivity(intent);
    }

    /**
     * Carries neither patient nor selection; with eventMode false the button would fall through to
     * the patient route with a null patient.
     */
    public static void startWithEventMode(Activity activity, ModelMap modelMap, boolean eventMode) {
        Intent intent = new Intent(activity, SelectModelListActivity.class);
        intent.putExtra("modelMap", modelMap);
        intent.putExtra("eventMode", eventMode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_simple_list);
        Intent intent = getIntent();
        modelMap = (ModelMap) intent.getSerializableExtra("modelMap");
        patient = (Patient) intent.getSerializableExtra("patient");
        selectEvent = (SelectPatientsEvent) intent.getSerializableExtra("selectEvent");
        eventMode = intent.getBooleanExtra("eventMode", false);
        setClickableItems(PatientResources.IdRes2.llback, PatientResources.IdRes2.tv_bottom);
        if (!intent.getBooleanExtra("isJustForShow", false)) {
            TextView use = (TextView) findViewById(PatientResources.IdRes2.tv_bottom);
            use.setText(PatientResources.StringRes2.ngr_patient_use_template);
            use.setVisibility(View.VISIBLE);
        }
        if (modelMap != null) {
            showModel();
        } else {
            ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(intent.getStringExtra("templateTitle"));
            // A missing "templateId" is sent as 0.
            HttpClient.getInstance().create(PatientHttpApi.class).findModuleInfoById(intent.getIntExtra("templateId", 0))
                    .compose(RxTransformers.bindLifecycle(this.<ModelMap>bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseObserver<ModelMap>() {
                        @Override
                        public void onNext(ModelMap result) {
                            modelMap = result;
                            showModel();
                        }
                    });
        }
    }

    /**
     * Needs modelMap set; both callers only run it after that.
     */
    private void showModel() {
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(modelMap.getFollowModule().getTitle());
        ((ListView) findViewById(PatientResources.IdRes2.listview)).setAdapter(new FollowPlanAdapter(this, modelMap.getFollowModulePlanList()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == PatientResources.IdRes2.llback) {
            finish();
        } else if (id == PatientResources.IdRes2.tv_bottom && modelMap != null) {
            if (eventMode) {
                // Any subscriber for FollowModule gets it, such as RandomModelActivity in
                // event-bus mode, which then closes itself.
                EventBus.getDefault().post(modelMap.getFollowModule());
                finish();
            } else if (selectEvent != null) {
                AddFollowUpNewActivity.startWithSelectEvent(this, modelMap, selectEvent);
            } else {
                AddFollowUpNewActivity.startWithPatient(this, modelMap, patient);
            }
        }
    }
}
