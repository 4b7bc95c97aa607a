/*
 * Bundles a Transfer with its other documents, appointment records and history entries, and posts
 * all four in that order when execute runs. Nothing in the file copies or checks them, so empty or
 * null lists are passed along as given.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.syteza.ngaridoctor.http.response.GetHistoryList;
import eh.entity.bus.AppointRecord;
import eh.entity.bus.Transfer;
import eh.entity.cdr.Otherdoc;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a transfer request with its documents, appointments and forms.
 * Posts ts.transferService.createTransferWithOtherDocs.
 */
public class TransferSubmitRequest extends RpcAction {

    private Transfer transfer;
    private List<Otherdoc> otherDocs;
    private List<AppointRecord> appointRecords;
    /**
     * Typed as ArrayList rather than List, so callers must hand over an ArrayList and not any
     * other List.
     */
    private ArrayList<GetHistoryList> histories;

    public TransferSubmitRequest(Activity activity, Transfer transfer, List<Otherdoc> otherDocs, List<AppointRecord> appointRecords, ArrayList<GetHistoryList> histories) {
        super(activity);
        this.transfer = transfer;
        this.otherDocs = otherDocs;
        this.appointRecords = appointRecords;
        this.histories = histories;
    }

    @Override
    public void execute() {
        post("ts.transferService", "createTransferWithOtherDocs", transfer, otherDocs, appointRecords, histories);
    }
}
