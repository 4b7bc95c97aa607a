/*
 * Loads follow-up forms for the doctor's organ and hands the tapped one to EventBus subscribers.
 * The "type" extra set by start only changes how leaving without a pick behaves. For type 0, both
 * the toolbar back button and the system back post a String event so the screen that opened this
 * one can close as well.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.FindAssessListWithCustom;
import com.syteza.ngaridoctor.patient.data.FollowupFormAdapter;

import de.greenrobot.event.EventBus;
import eh.entity.mpi.FollowupFormBody;

import java.util.ArrayList;

/**
 * Picks a form to attach to a follow-up plan; the form goes back over the EventBus. Opened
 * straight from an empty attachment list (type 0), leaving without a pick closes that list too.
 */
public class SelectFollowupFormActivity extends SysFragmentActivity {
    private ArrayList<FollowupFormBody> forms = new ArrayList<>();
    private FollowupFormAdapter adapter;

    /**
     * The type is read again on each back press, not stored.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, SelectFollowupFormActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_simple_list);
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(PatientResources.StringRes2.ngr_patient_select_form);
        setClickableItems(PatientResources.IdRes2.llback);
        ListView list = (ListView) findViewById(PatientResources.IdRes2.listview);
        adapter = new FollowupFormAdapter(this, forms);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posting the form is the only result; a pick never posts the String event, so the
                // opener stays open to receive it.
                EventBus.getDefault().post(forms.get(position));
                finish();
            }
        });
        FindAssessListWithCustom request = new FindAssessListWithCustom();
        request.customString = "";
        // Forms are requested for the session doctor's organ, up to 100 of them.
        request.organId = AppSession.doctor.organ;
        request.limit = 100;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<ArrayList<FollowupFormBody>>() {
            @Override
            public void onSuccess(ArrayList<FollowupFormBody> result) {
                // A null result leaves the list empty.
                forms.clear();
                if (result != null) {
                    forms.addAll(result);
                }
                adapter.notifyDataSetChanged();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastUtil.show(msg, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == PatientResources.IdRes2.llback) {
            // The default 1 means a missing extra behaves like any non-zero type: just this screen
            // closes.
            if (getIntent().getIntExtra("type", 1) == 0) {
                // Sent as a plain String event; subscribers for String receive it and must compare
                // its text.
                EventBus.getDefault().post("finishfujianactivity");
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Repeats the toolbar branch because system back does not go through onClick.
        if (getIntent().getIntExtra("type", 1) == 0) {
            EventBus.getDefault().post("finishfujianactivity");
        }
        super.onBackPressed();
    }
}
