/*
 * Lists the clinic addresses of a doctor's workplaces in one flat list, then posts the tapped
 * entry on EventBus and closes. The request answer fills two collections in step: addresses holds
 * the entities and the adapter holds their labels, so a clicked row position indexes both.
 */
package com.syteza.ngaridoctor.select;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.FindEmploymentListByOther;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;
import com.syteza.ngaridoctor.nnzhys.R;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * The clinic addresses of a doctor's workplaces (KEY_DATA_INTEGER, the session doctor when absent);
 * the pick is posted as its AddressListEntity, with its workplace set.
 */
@Route(path = "/select/clinicaddress")
public class SelectClinicAddressActivity extends SysFragmentActivity {

    /**
     * Index-aligned with the adapter rows and filled only in the request callback, so any row that
     * can be clicked already has its entity here.
     */
    private final ArrayList<EmploymentAddressList.AddressListEntity> addresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_simple_list);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_select_clinicaddress_transfer));
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.lv_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to the entity because both lists grow in the same
                // loop iteration below.
                EventBus.getDefault().post(addresses.get(position));
                finish();
            }
        });
        FindEmploymentListByOther request = new FindEmploymentListByOther();
        // An absent extra reads as 0, and 0 is treated as "no doctor given", so the session doctor
        // is asked for instead.
        int doctorId = getIntent().getIntExtra("KEY_DATA_INTEGER", 0);
        request.doctorId = doctorId == 0 ? AppSession.doctor.doctorId : doctorId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<ArrayList<EmploymentAddressList>>() {
            @Override
            public void onSuccess(ArrayList<EmploymentAddressList> employments) {
                for (EmploymentAddressList employment : employments) {
                    // Workplaces without an address list add no rows; the inner loop would throw
                    // on null.
                    if (employment.getAddressList() == null) {
                        continue;
                    }
                    for (EmploymentAddressList.AddressListEntity address : employment.getAddressList()) {
                        // Back-reference so whoever receives the posted entity can also read its
                        // workplace.
                        address.employmentAddressList = employment;
                        addresses.add(address);
                        // Label is the organ text, a space, then the room address; it is added in
                        // the same iteration as addresses.add, keeping positions aligned.
                        adapter.add(employment.getOrganText() + " " + address.getClinicRoomAddr());
                    }
                }
            }
        }, null);
    }
}
