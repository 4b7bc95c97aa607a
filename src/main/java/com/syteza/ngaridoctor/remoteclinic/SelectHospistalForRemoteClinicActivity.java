/*
 * Shows the hospitals returned by one cloud-clinic query and lets the doctor pick one. The organs
 * list is shared with the adapter and filled in place when the reply arrives. The loading hint is
 * then swapped for the list or an empty state. A tap posts the chosen Organ as a sticky EventBus
 * event and closes the screen, so the caller reads the choice from EventBus rather than from an
 * activity result.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.http.response.QueryOrganByDetailTypeResponse;
import com.syteza.ngaridoctor.remoteclinic.http.CloudClinicApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import de.greenrobot.event.EventBus;

import eh.entity.base.Organ;

import java.util.ArrayList;

/**
 * The hospitals that hold remote clinics; the picked one is posted (sticky) as an Organ for the
 * doctor list that opened this screen.
 */
public class SelectHospistalForRemoteClinicActivity extends SysFragmentActivity {

    /**
     * Handed to the adapter once and never replaced, so filling it in place and notifying is
     * enough to refresh the rows.
     */
    private final ArrayList<Organ> organs = new ArrayList<>();
    private BaseRecyclerViewAdapter<Organ> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_activity_select_appointsource);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_remoteclinic_select_hospital));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each row shows only the organ's name.
        adapter = new BaseRecyclerViewAdapter<Organ>(organs, R.layout.ngr_remoteclinic_item_source_name) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Organ organ) {
                holder.setText(R.id.tv_name, organ.getName());
                return null;
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Organ>() {
            @Override
            public void onItemClick(View view, int position, Organ organ) {
                // postSticky keeps this Organ in EventBus as the latest event of its type, so a
                // subscriber that registers after this screen finishes still receives it.
                EventBus.getDefault().postSticky(organ);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
        // The loading hint stays up until one of the observer callbacks replaces it.
        mHintView.showLoading();
        // The stream is bound to the DESTROY event, so a reply that arrives after the activity is
        // gone is dropped and never touches the views.
        HttpClient.getInstance().create(CloudClinicApi.class).queryOrganByDetailType("", "", 0)
                .compose(RxTransformers.<QueryOrganByDetailTypeResponse>bindLifecycle(this.<QueryOrganByDetailTypeResponse>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<QueryOrganByDetailTypeResponse>() {
                    @Override
                    public void onNext(QueryOrganByDetailTypeResponse response) {
                        organs.addAll(response);
                        adapter.notifyDataSetChanged();
                        // Emptiness is checked after the append, so a successful reply with no
                        // organs shows the no-hospital state instead of a blank list.
                        if (organs.isEmpty()) {
                            mHintView.showEmpty(R.drawable.ngr_remoteclinic_icon_empty_hospital, getString(R.string.ngr_remoteclinic_no_hospital), null);
                        } else {
                            mHintView.hide();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure reuses the empty-state image, but its text is the exception's
                        // message, which may be null.
                        mHintView.showEmpty(R.drawable.ngr_remoteclinic_icon_empty_hospital, e.getMessage(), null);
                    }
                });
    }
}
