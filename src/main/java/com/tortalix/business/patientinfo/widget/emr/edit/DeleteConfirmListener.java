/*
 * Runs when the user confirms deleting a saved history record. It looks up the record at the
 * position captured when the dialog was built, posts that record's patient id and record id to the
 * server's del-mark endpoint, and hands the reply to DeleteResponseHandler, which changes the list
 * only on success.
 */
package com.tortalix.business.patientinfo.widget.emr.edit;

import android.content.DialogInterface;

import com.tortalix.business.patientinfo.model.EditEMR;
import com.tortalix.common.base.ProgressIndicator;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.http.RequestParams;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final HistoryBar bar;
    final int position;

    DeleteConfirmListener(HistoryBar dBar, int adapterPosition) {
        bar = dBar;
        position = adapterPosition;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        StringBuilder sb = new StringBuilder();
        sb.append(GlobalCache.getHost(bar.getContext())).append("/api/data/emr/del-mark?");
        String url = sb.toString();
        EditEMR record = bar.history.get(position);
        RequestParams params = new RequestParams();
        params.put("patid", record.getPatid());
        params.put("id", record.getId());
        // The bar's context must implement ProgressIndicator, otherwise this cast throws
        // ClassCastException.
        ProgressIndicator pi = (ProgressIndicator) bar.getContext();
        HttpRequestManager.post(bar.getContext(), url, params, new DeleteResponseHandler(bar, pi, "正在删除", record));
    }

}
