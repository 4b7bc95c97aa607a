/*
 * Lists the bookable slots of one day and shift for a check request, and opens the request screen
 * with the slot that is tapped. start packs the patient, the request and the day into the intent.
 * onCreate reads the request and the day back, makes one server call, and appends each slot both
 * to sources and, as a label, to the adapter. Row i therefore shows sources[i], so a tap's
 * position picks the matching slot. The patient is read from the intent only when a row is tapped.
 */
package com.syteza.ngaridoctor.examine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.http.model.CheckSourcesAndCount;
import com.syteza.ngaridoctor.http.request.ExaminationSourcefindByThree;
import com.syteza.ngaridoctor.http.response.CheckSourceList;
import com.syteza.ngaridoctor.nnzhys.R;

import java.util.ArrayList;

import eh.entity.base.SourceList;
import eh.entity.mpi.Patient;

/**
 * The real-time sources of one shift for the chosen check item; a pick opens the check request
 * with that source.
 */
public class SelectExaminationSource extends SysFragmentActivity {

    /**
     * Kept in step with the adapter rows: both are filled only in onSuccess, in the same order, so
     * a row position indexes this list.
     */
    private final ArrayList<CheckSourcesAndCount> sources = new ArrayList<>();

    public static void start(Context context, Patient patient, CheckRequest checkRequest, SourceList day) {
        context.startActivity(new Intent(context, SelectExaminationSource.class).putExtra("patient", patient)
                .putExtra("checkRequest", checkRequest).putExtra("day", day));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_simple_list);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_examine_source_transfer));
        final CheckRequest checkRequest = (CheckRequest) getIntent().getSerializableExtra("checkRequest");
        SourceList day = (SourceList) getIntent().getSerializableExtra("day");
        // Starts with no rows; rows appear only once the response arrives, so no tap can reach
        // sources before it is filled.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.lv_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExaminationAppoint.startWithSourcesAndCount(getActivity(), checkRequest,
                        (Patient) getIntent().getSerializableExtra("patient"), sources.get(position));
            }
        });
        // The query copies the check item and body fields from the request, and the shift type and
        // work date from the chosen day.
        ExaminationSourcefindByThree request = new ExaminationSourcefindByThree();
        request.organItemId = checkRequest.organItemId;
        request.bodyCode = checkRequest.bodyCode;
        request.bodyName = checkRequest.bodyName;
        request.worktype = day.workType;
        request.workDate = day.workDate;
        request.checkAppointId = checkRequest.getCheckAppointId();
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<CheckSourceList>() {
            @Override
            public void onSuccess(CheckSourceList list) {
                sources.addAll(list);
                for (CheckSourcesAndCount source : list) {
                    // Label is start time, end time and order number, e.g. start 08:00, end 08:30
                    // and number 3 give "08:00 - 08:30  3号".
                    adapter.add(source.getStartTime() + " - " + source.getEndTime() + "  " + source.getOrderNum() + "号");
                }
            }
        }, null);
    }
}
