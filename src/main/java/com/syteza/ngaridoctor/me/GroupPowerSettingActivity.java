/*
 * Lists the members of one doctor team so that tapping a row opens that member's permission
 * screen. The selected group and the full member list arrive as serializable intent extras.
 * onCreate reads them, trims trailing entries when some lack a member doctor, and hands the list
 * to GroupPowerSettingListAdapter.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.nnzhys.R;

import eh.entity.base.Doctor;
import eh.entity.base.DoctorGroup;

import java.util.ArrayList;

public class GroupPowerSettingActivity extends SysFragmentActivity {
    private ImageView backButton;
    private RecyclerView patientList;
    private GetLoginUserInfoResponse.Groups group;
    private ArrayList<GetLoginUserInfoResponse.Groups> bodyGroups;
    private DoctorGroup doctorGroup;
    private Doctor memberDoctor;
    private int missingMemberCount;

    public static void start(Context context, GetLoginUserInfoResponse.Groups group, ArrayList<GetLoginUserInfoResponse.Groups> bodyGroups) {
        Intent intent = new Intent(context, GroupPowerSettingActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("bodyGroups", bodyGroups);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_powersetting_list);
        readIntent();
        setupList();
    }

    private void readIntent() {
        // Both extras must be present: a null group fails at getDoctorGroup, and a null list fails
        // later in setupList.
        group = (GetLoginUserInfoResponse.Groups) getIntent().getSerializableExtra("group");
        bodyGroups = (ArrayList<GetLoginUserInfoResponse.Groups>) getIntent().getSerializableExtra("bodyGroups");
        doctorGroup = group.getDoctorGroup();
        memberDoctor = group.getMemberDoctor();
    }

    private void setupList() {
        // Counts entries with no member doctor anywhere in the list, then drops that many entries
        // from the end, but only for counts of 1 or 2. For example, 6 entries with 2 null members
        // become 4, and with 3 null members nothing is removed. The removed entries are the last
        // ones, which are not necessarily the null ones.
        missingMemberCount = 0;
        for(int i=0;i<bodyGroups.size();i++){
            if(bodyGroups.get(i).getMemberDoctor()==null){
                missingMemberCount++;
            }

        }
        if(missingMemberCount==1){
            bodyGroups.remove(bodyGroups.size()-1);
        }else if(missingMemberCount==2){
            bodyGroups.remove(bodyGroups.size()-1);
            bodyGroups.remove(bodyGroups.size()-1);
        }
        backButton = (ImageView) findViewById(com.tortalix.common.R.id.left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Any rows that still lack a member doctor are blanked by the adapter.
        patientList = (RecyclerView)findViewById(R.id.list_patient);
        patientList.setItemAnimator(new DefaultItemAnimator());
        patientList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        patientList.setAdapter(new GroupPowerSettingListAdapter(this,bodyGroups));
    }

}
