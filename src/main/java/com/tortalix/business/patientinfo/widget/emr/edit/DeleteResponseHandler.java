/*
 * Handles the server reply to a history deletion. On success it shows a toast, removes the record
 * from the bar's list by object rather than by index, and refreshes the adapter so the number
 * labels and the new slot shift down.
 */
package com.tortalix.business.patientinfo.widget.emr.edit;

import com.tortalix.business.patientinfo.model.EditEMR;
import com.tortalix.common.base.ProgressIndicator;
import com.tortalix.common.doctor.http.DResponseHandler;

import org.json.JSONObject;

final class DeleteResponseHandler extends DResponseHandler {
    final HistoryBar bar;
    final EditEMR emr;

    DeleteResponseHandler(HistoryBar dBar, ProgressIndicator pi, String indicatorMessage, EditEMR record) {
        super(pi, true, indicatorMessage);
        bar = dBar;
        emr = record;
    }

    @Override
    protected final void onSuccessContentParse(JSONObject content) {
        indicator.showShortToast("删除成功");
        bar.history.remove(emr);
        bar.adapter.notifyDataSetChanged();
    }

}
