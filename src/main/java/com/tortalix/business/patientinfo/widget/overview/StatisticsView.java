/*
 * A compound layout that inflates the overview statistics panel and keeps references to its text
 * fields. The count handlers and OperationHandler write into those fields directly, because they
 * share this package. Tapping the order, lab or examination block opens the matching list screen
 * for the current patient and date. This only works once dataShareBus is set, the patient is
 * usable and date is non-empty. setDataShareBus supplies the patient source that both the click
 * handling here and OperationHandler read.
 */
package com.tortalix.business.patientinfo.widget.overview;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortalix.business.patientinfo.PatientInfoProvider;
import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.activity.lis.DateLISListActivity;
import com.tortalix.business.patientinfo.activity.order.OrderListActivity;
import com.tortalix.business.patientinfo.activity.ris.DateRISListActivity;

public class StatisticsView extends LinearLayoutCompat {
    /**
     * Stays null until setDataShareBus is called; the click listener returns early while it is
     * null.
     */
    PatientInfoProvider dataShareBus;

    /**
     * The day the statistics refer to; it is passed to the list screens as the "date" extra.
     */
    String date;

    TextView orderTitle;

    TextView orderNum;

    TextView lisTitle;

    TextView lisNum;

    TextView risTitle;

    TextView risNum;

    LinearLayoutCompat operationLayout;

    TextView operationTitle;

    TextView operationName;

    /**
     * One listener serves all three blocks and tells them apart by view id. Any guard that fails
     * makes the tap do nothing.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dataShareBus == null) {
                return;
            }
            if (dataShareBus.getPatientInfo().unable()) {
                return;
            }
            if (TextUtils.isEmpty(date)) {
                return;
            }

            // Stays null for any view id other than the three blocks, and the null check below
            // then ends the click.
            Intent intent = null;
            if (v.getId() == R.id.ll_overview_order) {
                intent = new Intent(getContext(), OrderListActivity.class);
                // Only the order list receives the "brzt" extra; all three screens get "patid" and
                // "date" below.
                intent.putExtra("brzt", dataShareBus.getPatientInfo().getBrzt());
            } else if (v.getId() == R.id.ll_overview_lis) {
                intent = new Intent(getContext(), DateLISListActivity.class);
            } else if (v.getId() == R.id.ll_overview_ris) {
                intent = new Intent(getContext(), DateRISListActivity.class);
            }

            if (intent == null) {
                return;
            }
            intent.putExtra("patid", dataShareBus.getPatientInfo().getPatid());
            intent.putExtra("date", date);
            getContext().startActivity(intent);
        }
    };

    public StatisticsView(Context context) {
        super(context);
        initViews(context);
    }

    public StatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public StatisticsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls below search that inflated tree.
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_overview_statistics, this);

        orderTitle = findViewById(R.id.tv_overview_order_title);
        orderNum = findViewById(R.id.tv_overview_order_num);

        lisTitle = findViewById(R.id.tv_overview_lis_title);
        lisNum = findViewById(R.id.tv_overview_lis_num);

        risTitle = findViewById(R.id.tv_overview_ris_title);
        risNum = findViewById(R.id.tv_overview_ris_num);

        operationLayout = findViewById(R.id.ll_today_operation);
        operationTitle = findViewById(R.id.tv_today_operation_title);
        operationName = findViewById(R.id.tv_today_operation);

        // The three blocks are wired in every constructor, through initViews, so taps are handled
        // however the view is created.
        findViewById(R.id.ll_overview_order).setOnClickListener(clickListener);
        findViewById(R.id.ll_overview_lis).setOnClickListener(clickListener);
        findViewById(R.id.ll_overview_ris).setOnClickListener(clickListener);
    }

    void setDataShareBus(PatientInfoProvider dataShareBus) {
        this.dataShareBus = dataShareBus;
    }

    /**
     * One entry of the operation array that OperationHandler parses from "data"; only id and name
     * are read.
     */
    static class OperationItem {
        int id;

        String name;

        private OperationItem() {}
    }
}
