/*
 * Loads one service pack for a doctor and shows its name, price, introduction and one row per
 * service with its count. onCreate reads the two extras and sends a single request, and show fills
 * the views from the answer.
 */
package com.syteza.ngaridoctor.servicepack;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syteza.ngaridoctor.AppSession;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.welveno.http.HttpClient;

import eh.entity.bus.ServiceContentPatient;
import eh.entity.bus.Servicepack;

import java.util.ArrayList;

/**
 * A service pack as the doctor offers it: name, price, introduction and its services with their
 * counts. The extra "servicepackId" comes as a string, an int or a Serializable; "doctorId" is the
 * doctor whose pack it is (the logged-in doctor when absent).
 */
@Route(path = "/servicepack/detail")
public class ServicepcakDetailActivity extends SysFragmentActivity {

    /**
     * Puts the id as a String; onCreate also accepts other types under this key.
     */
    public static void start(Context context, String servicepackId) {
        Intent intent = new Intent(context, ServicepcakDetailActivity.class);
        intent.putExtra("servicepackId", servicepackId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_servicepack_activity_detail);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_servicepack_detail));
        // String.valueOf takes the extra whatever type it was put with, e.g. an int 305 becomes
        // "305".
        String servicepackId = String.valueOf(getIntent().getExtras().get("servicepackId"));
        // Java evaluates the default first, so AppSession.doctorId is parsed even when the
        // "doctorId" extra is present.
        int doctorId = getIntent().getIntExtra("doctorId", Integer.parseInt(AppSession.doctorId));
        HttpClient.getInstance().create(DoctorRpcApi.class).doctorServicePackDetail(servicepackId, doctorId)
                .compose(RxTransformers.<Servicepack>applySchedulers())
                .subscribe(new ResponseObserver<Servicepack>() {
                    @Override
                    public void onNext(Servicepack pack) {
                        show(pack);
                    }
                });
    }

    /**
     * A null price shows empty; otherwise two decimals after the yuan sign, e.g. 99.5 gives
     * "¥99.50".
     */
    private void show(Servicepack pack) {
        ((TextView) findViewById(R.id.tv_servicepack_name)).setText(pack.servicepackName);
        ((TextView) findViewById(R.id.tv_price)).setText(pack.servicepackPrice == null ? "" : String.format("¥%.2f", pack.servicepackPrice));
        ((TextView) findViewById(R.id.tv_introduce)).setText(pack.serviceIntroduce);
        ArrayList<String> rows = new ArrayList<>();
        // A pack with no service list gets an empty list view.
        if (pack.serviceContentDoctorDTOs != null) {
            for (ServiceContentPatient content : pack.serviceContentDoctorDTOs) {
                // A count of -1 shows the "unlimited" string; equals on a boxed -1 compares
                // without unboxing. For example alias "Visit" with count 3 gives "Visit * 3", and
                // an alias longer than ten characters is cut to ten plus "...".
                rows.add(ServicepackHelper.truncateAlias(content.alias) + " * "
                        + (Integer.valueOf(-1).equals(content.serviceNumber) ? getString(R.string.ngr_servicepack_unlimited) : content.serviceNumber + ""));
            }
        }
        ((ListView) findViewById(R.id.lv_contents)).setAdapter(new ArrayAdapter<>(this, R.layout.ngr_settings_item_revenue, R.id.tv_row, rows));
    }
}
