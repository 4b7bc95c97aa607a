/*
 * Lists the doctors returned by FindDocByRequestDocId for the logged-in doctor and lets one be
 * picked. bussType comes from the "KEY_DATA_INTEGER" extra, defaulting to 4, and is sent with the
 * request. It is also stamped on the picked doctor before that doctor goes to the
 * DoctorSelectListener held by AppEventBus. load() and showDoctors() are protected, so a subclass
 * can change how doctors are fetched and keep the list and pick rules.
 */
package com.syteza.ngaridoctor.inquire.selectDoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.http.request.FindDocByRequestDocId;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.inquire.R;

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

/**
 * 我关注的医生（选医生的全部列表）：点选的医生带上本流程的 bussType 交给 DoctorSelectListener。
 */
public class DoctorListActivityForInquire extends SysFragmentActivity {
    protected int bussType;
    /**
     * Kept parallel to the adapter's names: index i here is row i on screen, which onItemClick
     * relies on.
     */
    protected final ArrayList<Doctor> doctors = new ArrayList<>();
    protected ListView listView;

    public static void start(Context context) {
        start(context, 4);
    }

    public static void start(Context context, int bussType) {
        context.startActivity(intent(context, DoctorListActivityForInquire.class, bussType));
    }

    /**
     * Shared with the search screen, so both put bussType under the key that resloveIntent reads.
     */
    static Intent intent(Context context, Class<?> cls, int bussType) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("KEY_DATA_INTEGER", bussType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_inquire_activity_doctor_list, -1, -1);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        setClickableItems(new int[]{R.id.left});
        load();
    }

    protected void load() {
        FindDocByRequestDocId request = new FindDocByRequestDocId();
        request.doctorId = AppSession.doctorId;
        // The request always starts at 0, and no further pages are requested anywhere in this
        // class.
        request.start = 0;
        request.bussType = bussType;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<DoctorListResponse>() {
            @Override
            public void onSuccess(DoctorListResponse response) {
                showDoctors(response);
            }
        }, null);
    }

    protected void showDoctors(List<Doctor> list) {
        // Clearing first keeps doctors and names aligned when a new result replaces the old one; a
        // null list produces an empty list.
        doctors.clear();
        ArrayList<String> names = new ArrayList<>();
        if (list != null) {
            for (Doctor d : list) {
                doctors.add(d);
                names.add(d.getName());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void resloveIntent(Intent intent) {
        bussType = intent.getIntExtra("KEY_DATA_INTEGER", 4);
    }

    /**
     * bussType 2 时未开通的医生只提示、不选
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: with bussType 2, a doctor whose isOpen is false gets the not-open dialog and
        // nothing is selected; with bussType 4 the same doctor is selected.
        Doctor doctor = doctors.get(position);
        if (bussType == 2 && !doctor.isOpen) {
            CustomDialog.showConfirm(getActivity(), getString(R.string.ngr_inquire_hint_dialog_doctor_notopen), null);
            return;
        }
        doctor.bussType = bussType;
        // The doctor object is changed in place before it is handed on, and this screen stays open
        // after the pick.
        AppEventBus.getInstance().get(DoctorSelectListener.class).onDoctorSelected(doctor);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
