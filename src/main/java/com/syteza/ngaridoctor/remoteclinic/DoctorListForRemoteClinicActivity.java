/*
 * Lists the doctors available for a remote clinic booking. The intent gives a business type and a
 * source type. onCreate builds the list and its adapter, then loadDoctors fetches doctors for the
 * logged-in doctor's organ and refills the shared doctors list. A tap stamps the business type
 * onto the doctor and hands it to the DoctorSelectListener on AppEventBus. The search bar opens
 * the search route and passes 8 instead of the business type when fromType is 1.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.remoteclinic.http.CloudClinicApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;

import java.util.ArrayList;

/**
 * The doctors who take remote clinics; a pick goes to DoctorSelectListener with the business type
 * (KEY_DATA_INTEGER). From the clinic centre (fromType 1) the search looks in the centre's
 * receiving doctors.
 */
@Route(path = "/remoteclinic/doctorlistforremoteclinic")
public class DoctorListForRemoteClinicActivity extends SysFragmentActivity {

    /**
     * Defaults to 4 when the extra is missing. It is copied onto each picked doctor and passed to
     * search.
     */
    private int bussType;
    /**
     * Defaults to 0. The value 1 switches the type sent to search to 8.
     */
    private int fromType;
    /**
     * Backs the adapter and is refilled in place, so the adapter keeps the same list reference.
     */
    private final ArrayList<Doctor> doctors = new ArrayList<>();
    private BaseRecyclerViewAdapter<Doctor> adapter;

    public static void start(Context context, int bussType, int fromType) {
        context.startActivity(new Intent(context, DoctorListForRemoteClinicActivity.class)
                .putExtra("KEY_DATA_INTEGER", bussType).putExtra("fromType", fromType));
    }

    @Override
    public void resloveIntent(Intent intent) {
        bussType = intent.getIntExtra("KEY_DATA_INTEGER", 4);
        fromType = intent.getIntExtra("fromType", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops here when not logged in, because the later steps read AppSession.doctor.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_activity_doctorlist_for_remoteclinic);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_remoteclinic_select_doctor));
        setClickableItems(R.id.ll_search);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerViewAdapter<Doctor>(doctors, R.layout.ngr_remoteclinic_item_select_doctor) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Doctor doctor) {
                // A null title shows as an empty string rather than the text null. For example, a
                // doctor with no title shows the name followed by two spaces.
                holder.setText(R.id.tv_name, doctor.name + "  " + (doctor.proTitleText == null ? "" : doctor.proTitleText));
                holder.setText(R.id.tv_department_hospital, doctor.organProfessionText + "  " + doctor.organText);
                holder.setText(R.id.tv_attending_disease, getString(R.string.ngr_remoteclinic_domain) + doctor.domain);
                // The badge view is hidden on every row.
                holder.setVisibility(R.id.view_bager, View.GONE);
                DoctorUiHelper.loadDoctorAvatar(doctor, (ImageView) holder.getView(R.id.iv_photo));
                return null;
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View view, int position, Doctor doctor) {
                // Changes the Doctor object held in the list, so the business type travels with
                // that object to the listener.
                doctor.bussType = bussType;
                // The pick goes out only through the listener, and this screen stays open.
                AppEventBus.getInstance().get(DoctorSelectListener.class).onDoctorSelected(doctor);
            }
        });
        recyclerView.setAdapter(adapter);
        loadDoctors();
    }

    private void loadDoctors() {
        mHintView.showLoading();
        // Only this single request is made, and no further pages are fetched. bindUntilEvent ends
        // the stream on DESTROY, so a late reply does not touch a destroyed screen.
        HttpClient.getInstance().create(CloudClinicApi.class)
                .searchDoctorsForClinic("", AppSession.doctor.organ.intValue(), AppSession.doctor.doctorId.intValue(), "", 0, 20)
                .compose(RxTransformers.<DoctorListResponse>bindLifecycle(this.<DoctorListResponse>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<DoctorListResponse>() {
                    @Override
                    public void onNext(DoctorListResponse response) {
                        mHintView.hide();
                        // Clears the list before adding, so a reload replaces the rows instead of
                        // appending to them.
                        doctors.clear();
                        doctors.addAll(response);
                        adapter.notifyDataSetChanged();
                        // The empty state is shown after the adapter update, over the now-empty
                        // list.
                        if (doctors.isEmpty()) {
                            mHintView.showEmpty(R.drawable.ngr_remoteclinic_nodoctor, getString(R.string.ngr_remoteclinic_remote_hint_nodoctor), null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors reuse the empty view and show the exception message in place of
                        // the no-doctor hint.
                        mHintView.showEmpty(R.drawable.ngr_remoteclinic_nodoctor, e.getMessage(), null);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_search) {
            // For example, fromType 1 sends type 8 whatever bussType is, while fromType 0 with
            // bussType 4 sends 4. The search screen chooses its search from this type.
            ARouter.getInstance().build("/remoteclinic/search").withString("KEY_DATA_STRING", "searchdoctor")
                    .withInt("KEY_DATA_INTEGER", fromType == 1 ? 8 : bussType).navigation(getActivity());
        }
    }
}
