/*
 * Shows the lab-test count on a StatisticsView after a successful request. It reads the integer
 * under "data" and writes a title and the count, with a "项" suffix, into the view's lis fields.
 */
package com.tortalix.business.patientinfo.widget.overview;

import android.text.TextUtils;

import com.tortalix.common.base.ProgressIndicator;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.lib.common.util.JSON;

import org.json.JSONObject;

final class LisCountHandler extends DResponseHandler {
    final StatisticsView view;

    final boolean today;

    LisCountHandler(StatisticsView view, ProgressIndicator progressIndicator, String tag, boolean today) {
        super(progressIndicator, true, tag);
        this.view = view;
        this.today = today;
    }

    @Override
    protected final void onSuccessContentParse(JSONObject contentJson) {
        int order = JSON.parse(contentJson, "data", int.class);

        // The today flag picks the title text only; the count is rendered the same way in both
        // cases.
        view.lisTitle.setText(today ? "今日检验" : "当日检验");
        view.lisNum.setText(TextUtils.concat(String.valueOf(order), "项"));
    }
}
