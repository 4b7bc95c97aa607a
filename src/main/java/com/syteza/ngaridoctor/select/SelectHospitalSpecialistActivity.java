/*
 * Lists the specialities the server returns for the session doctor's organ, that doctor and a
 * business type, then posts the tapped one on EventBus as a DicItem and closes. start puts the
 * business type in the intent, resloveIntent reads it back, and the request uses it. Professions
 * and their names are kept in step, so a row position picks the matching Profession.
 */
package com.syteza.ngaridoctor.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.http.model.DicItem;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

import eh.entity.base.Profession;

/**
 * The specialities open for the business type; the pick is posted as a DicItem (code, name).
 */
@Route(path = "/select/profession")
public class SelectHospitalSpecialistActivity extends SysFragmentActivity {

    /**
     * 4 when the extra is absent.
     */
    private int bussType;
    private final ArrayList<Profession> professions = new ArrayList<>();

    /**
     * Puts the business type under KEY_DATA_INTEGER, the same key resloveIntent reads, so callers
     * need not know the key.
     */
    public static void start(Context context, int bussType) {
        context.startActivity(new Intent(context, SelectHospitalSpecialistActivity.class).putExtra("KEY_DATA_INTEGER", bussType));
    }

    @Override
    public void resloveIntent(Intent intent) {
        bussType = intent.getIntExtra("KEY_DATA_INTEGER", 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_simple_list);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_select_profession_transfer));
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.lv_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // EventBus delivers by type, so listeners receive a DicItem carrying the
                // profession code as key and its name as text, not the Profession itself.
                DicItem item = new DicItem();
                item.key = professions.get(position).getProfessionCode();
                item.text = professions.get(position).name;
                EventBus.getDefault().post(item);
                // Closes after posting, so the caller is shown again with the pick already
                // delivered.
                finish();
            }
        });
        // Both organ and doctor come from AppSession; only the business type comes from the
        // intent.
        HttpClient.getInstance().create(DoctorRpcApi.class)
                .findValidOrganProfessionForTransfer(AppSession.doctor.getOrgan(), AppSession.doctor.doctorId, bussType)
                .compose(RxTransformers.bindLifecycle(this.<ArrayList<Profession>>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<Profession>>() {
                    @Override
                    public void onNext(ArrayList<Profession> list) {
                        // Filled together with the adapter, so the row position indexes this list.
                        professions.addAll(list);
                        for (Profession profession : list) {
                            adapter.add(profession.name);
                        }
                    }
                });
    }
}
