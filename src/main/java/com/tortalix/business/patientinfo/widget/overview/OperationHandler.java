/*
 * Fills the operation row of a StatisticsView from a successful response. The "data" array is
 * parsed into OperationItem objects. An empty list hides the row. Otherwise the row shows the
 * first item's name and becomes a link that opens the operation detail screen for that item's id.
 * The patient id is read from the view's dataShareBus only when the row is clicked.
 */
package com.tortalix.business.patientinfo.widget.overview;

import android.os.Bundle;
import android.view.View;

import com.tortalix.common.base.ProgressIndicator;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.module.ModuleManager;
import com.tortalix.lib.common.util.JSON;

import java.util.List;

import org.json.JSONObject;

final class OperationHandler extends DResponseHandler {
    final StatisticsView view;

    final boolean today;

    OperationHandler(StatisticsView view, ProgressIndicator progressIndicator, String tag, boolean today) {
        super(progressIndicator, true, tag);
        this.view = view;
        this.today = today;
    }

    @Override
    protected final void onSuccessContentParse(JSONObject contentJson) {
        List<StatisticsView.OperationItem> operations = JSON.parseArray(contentJson, "data", StatisticsView.OperationItem.class);

        // An empty array collapses the row with GONE, so no stale name or click target stays from
        // an earlier response.
        if (operations.size() == 0) {
            view.operationLayout.setVisibility(View.GONE);
            return;
        }

        view.operationTitle.setText(today ? "今日手术" : "当日手术");
        view.operationName.setText(operations.get(0).name);
        view.operationLayout.setVisibility(View.VISIBLE);

        // Only the first operation is shown. Its id is copied into a final local so the click
        // listener keeps this response's id, even if the list is parsed again later.
        final int operationId = operations.get(0).id;
        view.operationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The patient is looked up at click time, so setDataShareBus must have been called
                // on the view before the user can tap the row.
                args.putString("patid", view.dataShareBus.getPatientInfo().getPatid());
                args.putInt("id", operationId);

                ModuleManager.get("/mine/MineModule").startActivity(view.getContext(), "/mine/activity/OperationDetailActivity", args);
            }
        });
    }
}
