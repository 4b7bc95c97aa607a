/*
 * Hosts a TransferDetailFragment for the "transferid" extra and shows the action buttons that fit
 * the loaded transfer. When a transfer is pending (status 0), its target doctor sees accept and
 * refuse, and its requesting doctor sees cancel. Each button opens the matching screen with the
 * fragment's model. A TransferdetaiParam event on the default EventBus makes the fragment load the
 * same id again.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.nnzhys.R;

import de.greenrobot.event.EventBus;

import eh.entity.bus.Transfer;
import eh.entity.mpi.TransferPatient;

/**
 * Detail of one transfer. A pending transfer may be accepted (its time confirmed) or refused by
 * its target doctor, and cancelled by its requesting doctor. A TransferdetaiParam event reloads it.
 */
@Route(path = "/transfer/transferdetail")
public class TransferDetailActivity extends SysFragmentActivity implements TransferDetailFragment.OnLoadedListener {

    /**
     * Posted when a transfer changed, so that an open detail page reloads it.
     */
    public static class TransferdetaiParam {
    }

    /**
     * Read from "transferid" and 0 when that extra is missing; the same id is used for the first
     * load and every reload.
     */
    protected int transferId;
    protected TransferDetailFragment detailFragment;

    /**
     * Only "transferid" is read by this activity; the other extras go into the intent unchanged.
     */
    public static void launchTransferDetail(Context context, int transferId, boolean isAppoitDetail, String requestMpi,
                                            TransferPatient transferPatient, int type, boolean isteams, int transferType) {
        context.startActivity(intent(context, transferId, isAppoitDetail, requestMpi, transferPatient, type, isteams, transferType));
    }

    /**
     * Same intent as launchTransferDetail, with "isFromPatientInfo" added.
     */
    public static void launchTransferDetailFromPatientInfo(Context context, int transferId, boolean isAppoitDetail, String requestMpi,
                                                           TransferPatient transferPatient, int type, boolean isteams, int transferType,
                                                           boolean isFromPatientInfo) {
        context.startActivity(intent(context, transferId, isAppoitDetail, requestMpi, transferPatient, type, isteams, transferType)
                .putExtra("isFromPatientInfo", isFromPatientInfo));
    }

    private static Intent intent(Context context, int transferId, boolean isAppoitDetail, String requestMpi,
                                 TransferPatient transferPatient, int type, boolean isteams, int transferType) {
        return new Intent(context, TransferDetailActivity.class).putExtra("transferid", transferId)
                .putExtra("isAppoitDetail", isAppoitDetail).putExtra("requestMpi", requestMpi)
                .putExtra("transferandpatient", transferPatient).putExtra("type", type)
                .putExtra("isteams", isteams).putExtra("transfertype", transferType);
    }

    @Override
    public void resloveIntent(Intent intent) {
        transferId = intent.getIntExtra("transferid", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_transferdetail);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_appoint_transferdetail_transfer));
        // The listener is set before the first load, so the first answer already updates the
        // buttons.
        detailFragment = new TransferDetailFragment();
        detailFragment.setOnLoadedListener(this);
        // The fragment's view may not exist yet when loadTransfer runs below; the fragment shows
        // the model in onCreateView if the answer arrived first.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, detailFragment).commit();
        setClickableItems(R.id.btn_accept, R.id.btn_refuse, R.id.btn_cancel);
        // Registered before loading, so a change event posted from now on triggers a reload.
        EventBus.getDefault().register(this);
        detailFragment.loadTransfer(transferId);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reloads the same transfer; the buttons are updated again through onTransferLoaded.
     */
    public void onEventMainThread(TransferdetaiParam param) {
        detailFragment.loadTransfer(transferId);
    }

    @Override
    public void onTransferLoaded(TransferDetailModel model) {
        Transfer transfer = model.transfer;
        Integer status = transfer.getTransferStatus();
        // Only status 0 counts as pending; a null status hides all three buttons.
        boolean pending = status != null && status == 0;
        Integer self = AppSession.doctor.doctorId;
        // Calling equals on the session id lets a null target doctor simply count as not the
        // target.
        boolean target = self.equals(transfer.getTargetDoctor());
        // If the session doctor is both target and requester of a pending transfer, all three
        // buttons show.
        findViewById(R.id.btn_accept).setVisibility(pending && target ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_refuse).setVisibility(pending && target ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_cancel).setVisibility(pending && self.equals(transfer.getRequestDoctor()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The model is null until the first successful load, so taps before then are ignored.
        TransferDetailModel model = detailFragment.getModel();
        if (model == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_accept) {
            ConfirmTransferActivity.start(this, model);
        } else if (id == R.id.btn_refuse) {
            RefuseTransferActivity.start(this, model);
        } else if (id == R.id.btn_cancel) {
            CancelZhuanzhenActivity.start(this, model);
        }
    }
}
