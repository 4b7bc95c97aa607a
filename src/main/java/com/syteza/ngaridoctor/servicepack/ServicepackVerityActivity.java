/*
 * Shows one write-off request fetched by its id and lets the doctor accept it or chat with the
 * patient. load runs in onCreate and again on each ServicepackAuditListRefresh event, so the
 * status and the accept button follow changes made on the accept screen. EventBus registration in
 * onCreate is paired with unregistration in onDestroy. The fetched detail is kept in auditDetail,
 * and both buttons act on it; until the first answer arrives, clicks do nothing.
 */
package com.syteza.ngaridoctor.servicepack;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.http.response.ServicepackAuditDetail;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.servicepack.event.ServicepackAuditListRefresh;
import com.welveno.http.HttpClient;

import de.greenrobot.event.EventBus;

/**
 * One write-off (service use) request of a patient: what is asked for and when. A pending
 * request (status 0) can be accepted, which opens the appointment form; the patient can be
 * contacted by chat. The extra "servicepackAuditId" is the write-off list id.
 */
@Route(path = "/servicepack/verity")
public class ServicepackVerityActivity extends SysFragmentActivity {

    /**
     * Held as text whatever type the extra was put with.
     */
    private String writeOffListId;
    /**
     * Null until the first load answers; replaced on each reload.
     */
    private ServicepackAuditDetail auditDetail;

    public static void start(Context context, String writeOffListId) {
        Intent intent = new Intent(context, ServicepackVerityActivity.class);
        intent.putExtra("servicepackAuditId", writeOffListId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_servicepack_activity_verity);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_servicepack_verity));
        // String.valueOf takes the raw extra, so either a String or a number works, e.g. 12
        // becomes "12".
        writeOffListId = String.valueOf(getIntent().getExtras().get("servicepackAuditId"));
        setClickableItems(new int[]{R.id.tv_accept, R.id.tv_contact_patient});
        // Registered before the first load so a refresh posted while this screen is open is
        // caught.
        EventBus.getDefault().register(this);
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without unregistering, the bus would keep this activity and call load on it after
        // destruction.
        EventBus.getDefault().unregister(this);
    }

    /** Accepting elsewhere changes the status shown here. */
    public void onEventMainThread(ServicepackAuditListRefresh event) {
        // Reloads the whole detail, not just the status.
        load();
    }

    private void load() {
        HttpClient.getInstance().create(DoctorRpcApi.class).getWriteOffListByWriteOffListId(writeOffListId)
                .compose(RxTransformers.<ServicepackAuditDetail>applySchedulers())
                .subscribe(new ResponseObserver<ServicepackAuditDetail>() {
                    @Override
                    public void onNext(ServicepackAuditDetail detail) {
                        // Stored before the views are filled so the buttons always act on the
                        // latest answer.
                        auditDetail = detail;
                        ((TextView) findViewById(R.id.tv_patient)).setText(detail.patient.getPatientName());
                        ((TextView) findViewById(R.id.tv_servicepack_name)).setText(detail.writeOffList.servicepackName);
                        ((TextView) findViewById(R.id.tv_servicepack_note)).setText(ServicepackHelper.truncateAlias(detail.writeOffList.alias));
                        ((TextView) findViewById(R.id.tv_expected_time)).setText(detail.writeOffList.expectedTime == null
                                ? "" : DateUtils.format(detail.writeOffList.expectedTime, "yyyy-MM-dd HH:mm"));
                        ((TextView) findViewById(R.id.tv_notes)).setText(detail.writeOffList.applicationNotes);
                        ((TextView) findViewById(R.id.tv_status)).setText(detail.writeOffList.writeOffListStatusText);
                        // Only status 0 shows the accept button; once a refresh brings another
                        // status, it is hidden.
                        findViewById(R.id.tv_accept).setVisibility(detail.writeOffList.writeOffListStatus == 0 ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Guards both buttons until the first answer has arrived.
        if (auditDetail == null) {
            return;
        }
        if (v.getId() == R.id.tv_accept) {
            ServicepackVerityAcceptActivity.launch(this, auditDetail);
        } else if (v.getId() == R.id.tv_contact_patient) {
            // The chat is joined for the pack's doctor, not the logged-in one.
            ServicepackHelper.startFollowupChat(auditDetail.patient, this, auditDetail.writeOffList.servicepackDoctorId);
        }
    }
}
