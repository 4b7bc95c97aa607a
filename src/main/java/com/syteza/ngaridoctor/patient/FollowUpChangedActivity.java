/*
 * Lists the follow-up forms that patients changed in the 30 days up to now, loaded once when the
 * screen is created. onCreate wires a ListView adapter and a row-click listener to the same
 * `changes` list. It then sends a ChangedFormsRequest for the signed-in doctor. On success the
 * list is refilled in place and the adapter notified; on failure the server's message is shown as
 * a toast. Tapping a row hands that row's body, plan id and status to
 * FollowUpPlanActivity.launchWithFormChanged.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.adapter.BaseListAdapter;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.DateUtils;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.BaseRequest;

import eh.entity.mpi.FollowupFormChangedBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

/**
 * The follow-up forms that patients changed in the last 30 days; a row opens its plan with the
 * change.
 */
@Route(path = "/patient/followupchanged")
public class FollowUpChangedActivity extends SysFragmentActivity {
    /**
     * 30 × 24 × 3600 × 1000 = 2,592,000,000 ms. The L suffix makes the whole product long
     * arithmetic; as int it would pass 2,147,483,647 and wrap to a negative value, moving the
     * start time into the future.
     */
    private static final long DAYS_30 = 30L * 24 * 3600 * 1000;
    /**
     * The adapter is built on this list and the click listener indexes it by position, so it is
     * never replaced. The success callback clears and refills this same object, which keeps row
     * positions and list indexes in step.
     */
    private ArrayList<FollowupFormChangedBody> changes = new ArrayList<>();
    /**
     * Kept as a field so the request callback, which runs after onCreate returns, can call
     * notifyDataSetChanged on it.
     */
    private BaseListAdapter<FollowupFormChangedBody> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared simple-list layout supplies the title bar, the ListView used here and a
        // RecyclerView this screen leaves alone.
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_simple_list);
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(PatientResources.StringRes2.ngr_patient_followup_changed);
        // Registers the back control so that its clicks reach onClick below.
        setClickableItems(PatientResources.IdRes2.llback);
        ListView list = (ListView) findViewById(PatientResources.IdRes2.listview);
        // Each row is inflated from ngr_patient_item_text_row, which must contain tv_name and
        // tv_desc; getView calls setText on both without a null check.
        adapter = new BaseListAdapter<FollowupFormChangedBody>(changes, PatientResources.LayoutRes.ngr_patient_item_text_row) {
            @Override
            public ArrayList<Integer> getView(int position, View convertView, ViewGroup parent, int viewType) {
                // Line one joins patient name and form title with one space, e.g. "Li" and "Diet
                // form" give "Li Diet form". A null field prints as the text "null", by Java
                // string concatenation.
                FollowupFormChangedBody body = getItem(position);
                ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_name)).setText(body.patientName + " " + body.formTitle);
                ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_desc)).setText(body.planName);
                return null;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the same list the adapter draws from, so position maps straight to the
                // tapped body.
                FollowupFormChangedBody body = changes.get(position);
                // Passes the whole changed-form body plus its planId and status; the literal true
                // is forwarded unchanged.
                FollowUpPlanActivity.launchWithFormChanged(FollowUpChangedActivity.this, body, body.planId, true, body.status);
            }
        });
        ChangedFormsRequest request = new ChangedFormsRequest();
        // Both window ends come from this single instant, so endTime minus startTime is exactly
        // DAYS_30.
        Date now = new Date();
        request.doctorId = AppSession.doctor.doctorId;
        // Start of the window, e.g. now minus 2,592,000,000 ms, formatted with the DATE_TIME
        // pattern the request sends as text.
        request.startTime = DateUtils.format(new Date(now.getTime() - DAYS_30), DateUtils.DATE_TIME);
        request.endTime = DateUtils.format(now, DateUtils.DATE_TIME);
        // The request runs asynchronously; the callbacks fire after onCreate has finished, and the
        // response is parsed into the type given by getResponseClass.
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<ArrayList<FollowupFormChangedBody>>() {
            @Override
            public void onSuccess(ArrayList<FollowupFormChangedBody> result) {
                // Clears first, so a repeated success does not stack duplicate rows; a null result
                // leaves the list empty rather than failing.
                changes.clear();
                if (result != null) {
                    changes.addAll(result);
                }
                adapter.notifyDataSetChanged();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // On failure the list keeps whatever it held before; only the message is shown.
                ToastUtil.show(msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * The only registered clickable is llback, so every other click is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == PatientResources.IdRes2.llback) {
            finish();
        }
    }

    /**
     * Fixes the JSON order of the three fields as doctorId, startTime, endTime, whatever order
     * reflection would give.
     */
    @JsonPropertyOrder({"doctorId", "startTime", "endTime"})
    static class ChangedFormsRequest implements BaseRequest {
        public int doctorId;
        public String startTime;
        public String endTime;

        @Override
        public Type getResponseClass() {
            // An anonymous TypeReference subclass keeps the full
            // ArrayList<FollowupFormChangedBody> type, which a plain Class literal would lose to
            // erasure, so the reply parses into body objects.
            return new TypeReference<ArrayList<FollowupFormChangedBody>>() {
            }.getType();
        }

        @Override
        public String getServiceId() {
            return "pm.abnormalPlanService";
        }

        @Override
        public String getMethod() {
            return "findChangedForms";
        }

        @Override
        public String getUrl() {
            return null;
        }
    }
}
