/*
 * Shows the signed-in doctor's patients to choose from, loaded once in onCreate by a BondRequest
 * whose success callback parses the JSON body into Patient objects and binds them to a
 * PatientAdapter. Header buttons open the add-patient, search and my-patients screens, and back
 * finishes the activity. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy; while registered, each PatientEvent opens the patient confirmation screen for that
 * event's patient.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.action.ActionCallbacks.FailCallback;
import com.android.sys.action.ActionCallbacks.RequestSuccessListener;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.BondRequest;
import com.syteza.ngaridoctor.event.PatientEvent;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.transfer.data.PatientAdapter;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import eh.entity.mpi.Patient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/transfer/selectpatient")
public class SelectPatientActivity extends SysFragmentActivity {

    /**
     * 患者列表
     */
    private List<Patient> patients;

    /**
     * 患者列表Adapter
     */
    private PatientAdapter adapter = null;

    /**
     * Read from the intent in onCreate, 1 when the extra is absent.
     */
    private int bussType;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 添加按钮
     */
    private LinearLayout rightLayout;
    /**
     * 返回按钮
     */
    private LinearLayout backLayout;
    /**
     * 搜索框，点击进入搜索页面
     */
    private LinearLayout searchLayout;

    /**
     * 患者列表，使用PatientAdapter绑定数据
     */
    private ListView patientListView;

    /**
     * 网络请求失败
     */
    private FailCallback failCallback = new FailCallback() {

        @Override
        public void processFail(int what, String msg) {

        }

    };
    /**
     * 网络请求成功回调
     */
    private RequestSuccessListener successCallback = new RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> info) {
            // Success is detected by finding the "code":200 substring in the raw text before any
            // parsing; a response without it is ignored and leaves the list and header as they
            // were.
            String result = info.result;
            int index = result.indexOf("\"code\":200");
            if (index != -1) {
                if (patients == null)
                    patients = new ArrayList<Patient>();
                try {
                    JSONObject jobj = new JSONObject(result);
                    JSONArray ja = jobj.getJSONArray("body");

                    TextView lblcenter = (TextView) findViewById(AppResources.IdRes2.lbllable);
                    // The header count is the raw array length, so an entry that parses to null is
                    // still counted: 5 objects with one of them null show (5) but list 4.
                    lblcenter.setText("历史患者 (" + ja.length() + ")");
                    // An empty body swaps the list for the empty view; any entry shows the list
                    // instead.
                    if(ja.length()>0) {
                        findViewById(AppResources.IdRes2.ll_bottom_emptyview).setVisibility(View.GONE);
                        patientListView.setVisibility(View.VISIBLE);
                    }else {
                        findViewById(AppResources.IdRes2.ll_bottom_emptyview).setVisibility(View.VISIBLE);
                        patientListView.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < ja.length(); i++) {

                        // Each element is serialised back to text and mapped to Patient; null
                        // results are skipped.
                        final Patient p = JsonUtils.fromJson(ja.getJSONObject(i).toString(), Patient.class);

                        if (p == null) {
                            continue;
                        }
                        patients.add(p);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is built on the first successful response with the application
                // context; later responses reuse it and hand the list over again.
                if (adapter != null) {
                    adapter.setPatients(patients);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new PatientAdapter(getApplicationContext(), patients);
                    patientListView.setAdapter(adapter);

                }
            }
        }

    };

    @Override
    public void handle(View _view, Object _data) {

    }

    @Override
    public Object getInstanceParam(final Object _data) {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.ngr_appoint_activity_select_patient);
        EventBus.getDefault().register(this);
        bussType = getIntent().getIntExtra("bussType", 1);
        initViews();
        loadBondRequest();

        // Logged only on a fresh start, not when the activity is recreated from saved state.
        if (savedInstanceState == null)
            Analytics.onEvent(this, "NRD_Patient_select");
    }

    private void loadBondRequest() {
        // AppSession.doctorId must parse as an int; parseInt throws NumberFormatException
        // otherwise.
        BondRequest action = new BondRequest(this, Integer.parseInt(AppSession.doctorId));
        action.setFailCallback(failCallback);
        action.setSuccessListener(successCallback);
        action.execute();
    }

    private void initViews() {
       findViewById(AppResources.IdRes2.iv_top_right).setVisibility(View.VISIBLE);
        findViewById(AppResources.IdRes2.lblright).setVisibility(View.VISIBLE);
        ((TextView) findViewById(AppResources.IdRes2.lblright)).setText("新患者");
        // llback is also passed to setClickableItems below and has a goBack branch in onClick;
        // both paths end in finish().
        findViewById(AppResources.IdRes2.llback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPatientActivity.this.finish();
            }
        });
        titleView = (TextView) findViewById(AppResources.IdRes2.lblcenter);
        titleView.setText(getString(AppResources.Strings.ngr_appoint_consultation_xuanzehuanzhe));
        backLayout = (LinearLayout) findViewById(AppResources.IdRes2.llback);
        searchLayout = (LinearLayout) findViewById(AppResources.IdRes2.llsearch);
        patientListView = (ListView) findViewById(AppResources.IdRes2.lv_patient);

        rightLayout = (LinearLayout) findViewById(AppResources.IdRes2.llrigtht);


        // These four ids are the ones onClick branches on.
        setClickableItems(new int[]{AppResources.IdRes2.llrigtht, AppResources.IdRes2.llsearch, AppResources.IdRes2.llback, AppResources.IdRes2.ll_mypatient});
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes2.llrigtht) {
            Intent intent = new Intent(this, AddPatientActivity.class);
            startActivity(intent);
        } else if (id == AppResources.IdRes2.llsearch) {
            ARouter.getInstance().build("/patient/searchpatient")
                    .withInt("type", Integer.valueOf(5))
                    .withBoolean("isGoPatientInfo", Boolean.valueOf(false))
                    .withBoolean("chooseForConfirmpatient", Boolean.valueOf(true))
                    .withBoolean("needFollow", Boolean.valueOf(true))
                    .navigation(getActivity());
        } else if (id == AppResources.IdRes2.llback) {
            goBack();
        } else if (id == AppResources.IdRes2.ll_mypatient) {
            Intent intent = new Intent(this, MyPatientActivityForTransfer.class);
            startActivity(intent);
        }

    }
    private void goBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls finish() and the event is still passed to super, whose result is returned.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With greenrobot EventBus a method named onEventMainThread is delivered on the main thread,
     * so starting an activity here is allowed; it receives events only between register in
     * onCreate and unregister in onDestroy.
     */
    public void onEventMainThread(PatientEvent event) {
        PatientConfirmNewActivity.startWithPatient(this, event.patient);
    }

}
