/*
 * Extends the transfer detail page for a reviewer: once the inherited page has loaded a transfer,
 * it hides the cancel button and asks the server whether this doctor can still receive the
 * transfer, then shows or hides accept and refuse together from that one answer.
 */
package com.syteza.ngaridoctor.audit;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.transfer.TransferDetailActivity;
import com.syteza.ngaridoctor.transfer.TransferDetailModel;
import com.syteza.ngaridoctor.transfer.http.TransferApi;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

/**
 * Review of one transfer: its detail, with accept and refuse while the server says this doctor
 * may still receive it (canReceiveTransfer).
 */
@Route(path = "/audit/auditdetail")
public class AuditDetailActivity extends TransferDetailActivity {

    @Override
    public void onTransferLoaded(TransferDetailModel model) {
        // Cancel is hidden unconditionally, before the server answers.
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        // Bound to the activity lifecycle until DESTROY, so an answer arriving after the page is
        // gone does not touch its views.
        HttpClient.getInstance().create(TransferApi.class).canReceiveTransfer(transferId)
                .compose(RxTransformers.bindLifecycle(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean can) {
                        // Boolean.TRUE.equals treats a null answer as no, so accept and refuse are
                        // shown only on an explicit true.
                        int visibility = Boolean.TRUE.equals(can) ? View.VISIBLE : View.GONE;
                        findViewById(R.id.btn_accept).setVisibility(visibility);
                        findViewById(R.id.btn_refuse).setVisibility(visibility);
                    }
                });
    }
}
