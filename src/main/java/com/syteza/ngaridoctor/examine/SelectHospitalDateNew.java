/*
 * Lists the days and shifts on which the request's hospital has sources for its check type, with
 * the count left, and opens the slots of a tapped shift. onCreate sends the hospital id, today's
 * date, the check type and the logged-in doctor's id in one call. The response's days are kept in
 * days, in the same order as the adapter's labels, so a tap's position picks the day. Only shifts
 * with sources left lead on to SelectExaminationSource.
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
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.examine.request.ExamService;
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import eh.entity.base.OrganSource;
import eh.entity.base.SourceList;
import eh.entity.mpi.Patient;

/**
 * The days and shifts on which the hospital has sources for the chosen check, with the number
 * left; a pick opens the sources of that shift.
 */
public class SelectHospitalDateNew extends SysFragmentActivity {

    /**
     * Parallel to the adapter rows and filled once from the response.
     */
    private final ArrayList<SourceList> days = new ArrayList<>();

    public static void start(Context context, Patient patient, CheckRequest checkRequest) {
        context.startActivity(new Intent(context, SelectHospitalDateNew.class).putExtra("patient", patient).putExtra("checkRequest", checkRequest));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_simple_list);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_examine_date_transfer));
        final CheckRequest checkRequest = (CheckRequest) getIntent().getSerializableExtra("checkRequest");
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.lv_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SourceList day = days.get(position);
                // Shifts with restNum 0 or less stay listed but do nothing when tapped.
                if (day.restNum > 0) {
                    SelectExaminationSource.start(getActivity(), (Patient) getIntent().getSerializableExtra("patient"), checkRequest, day);
                }
            }
        });
        // Today's date as yyyy-MM-dd, in the device's default time zone and locale.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        HttpClient.getInstance().create(ExamService.class)
                .findSourceList(checkRequest.getOrganId(), today, checkRequest.getCheckType(), AppSession.doctor.doctorId)
                .compose(RxTransformers.bindLifecycle(this.<OrganSource>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<OrganSource>() {
                    @Override
                    public void onNext(OrganSource source) {
                        // A null sourceList is treated as empty, so the screen shows no rows
                        // instead of failing.
                        List<SourceList> list = source.sourceList == null ? new ArrayList<SourceList>() : source.sourceList;
                        days.addAll(list);
                        for (SourceList day : list) {
                            // workType 1 is labelled 上午 and any other value 下午; e.g. workType 2
                            // with restNum 5 ends in "下午  余5".
                            adapter.add(day.workDate + " " + (day.workType == 1 ? "上午" : "下午") + "  余" + day.restNum);
                        }
                    }
                });
    }
}
