/*
 * Hosts the target doctor's acceptance of a transfer passed in as a TransferDetailModel. onCreate
 * takes the target organ and starts an asynchronous read of that organ's maxAppointDays setting.
 * It then shows the clinic page, or the in-patient page when the transfer type is 2. Both listener
 * getters return the same listener. Its two type callbacks swap the page by replacing the fragment
 * in fragment_container.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.transfer.listener.DocListChangedListener;
import com.welveno.http.HttpClient;

/**
 * The target doctor accepts a transfer: as a clinic visit (type 1) or an in-patient admission
 * (type 2), each on its own page; the pages switch the type through the listeners.
 */
public class ConfirmTransferActivity extends SysFragmentActivity {

    /**
     * Set by resloveIntent from the "transferDetailModel" extra; onCreate dereferences its
     * transfer, so the activity must be opened through start or with that extra.
     */
    public TransferDetailModel detailModel;
    /**
     * The organ whose appointment limit applies.
     */
    public int organId;
    /**
     * How many days ahead the visit may be set.
     */
    public int maxAppointDays = 40;

    /**
     * Type changes and selections both rebuild the page; list changes are ignored here.
     */
    private final DocListChangedListener typeListener = new DocListChangedListener() {
        @Override
        public void onDocListChanged(Object o) {
        }

        @Override
        public void onTransferTypeChanged(int type) {
            showType(type);
        }

        @Override
        public void onTransferTypeSelected(int type) {
            showType(type);
        }
    };

    public static void start(Context context, TransferDetailModel detailModel) {
        // The extra key has to match the one resloveIntent reads.
        context.startActivity(new Intent(context, ConfirmTransferActivity.class).putExtra("transferDetailModel", detailModel));
    }

    @Override
    public void resloveIntent(Intent intent) {
        detailModel = (TransferDetailModel) intent.getSerializableExtra("transferDetailModel");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_confirmtransfer);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_appoint_confirmtransfer_transfer));
        // A null target organ becomes 0, and refreshOrgan then asks for organ 0's setting.
        Integer organ = detailModel.transfer.getTargetOrgan();
        organId = organ == null ? 0 : organ;
        refreshOrgan();
        Integer type = detailModel.transfer.getTransferType();
        // Type 2 opens the in-patient page; null or any other value, for example 1 or 3, opens the
        // clinic page.
        showType(type != null && type == 2 ? 2 : 1);
    }

    /**
     * Returns the same instance as getTransferListener, so either can be handed to a page with the
     * same effect.
     */
    public DocListChangedListener getTransferTypeListener() {
        return typeListener;
    }

    public DocListChangedListener getTransferListener() {
        return typeListener;
    }

    /**
     * Reads the organ's appointment limit (configuration "maxAppointDays"); without one the
     * current limit stays.
     */
    public void refreshOrgan() {
        // The answer arrives later on the schedulers applied here, so until then maxAppointDays
        // holds 40 or its previous value.
        HttpClient.getInstance().create(ConsultRpcApi.class).getConfiguration(organId, "maxAppointDays")
                .compose(RxTransformers.<String>applySchedulers())
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String days) {
                        try {
                            // Surrounding blanks are trimmed first, so " 30 " gives 30; text that
                            // is not an integer throws and is caught, leaving the old limit.
                            maxAppointDays = Integer.parseInt(days.trim());
                        } catch (NumberFormatException e) {
                            // not set for this organ
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // the current limit stays
                    }
                });
    }

    private void showType(int type) {
        Fragment page = type == 2 ? new ConfirmInhospitalTransferFragment() : new ConfirmClinicTransferFragment();
        // Replace removes the previous page, so only one is shown, and a new fragment is built on
        // each switch, so input on the old page is not carried over. commitAllowingStateLoss lets
        // the switch run even after state was saved, without throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, page).commitAllowingStateLoss();
    }
}
