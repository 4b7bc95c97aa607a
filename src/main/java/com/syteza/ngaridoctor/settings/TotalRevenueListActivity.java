/*
 * Shows revenue figures handed over in the intent and makes no request of its own. start packs the
 * account and two lists of {label, value} rows. onCreate shows the account income as the total and
 * builds one text list: the monthly rows in reverse order first, then the type rows in the order
 * given.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.NumberUtils;

import eh.entity.base.DoctorAccount;

import java.util.ArrayList;

/**
 * Total revenue: the account's whole income, then the income of each month (newest first) and
 * the totals by type.
 */
public class TotalRevenueListActivity extends SysFragmentActivity {

    /**
     * Both lists travel as Serializable extras, so every element of each Object[] row must be
     * serializable.
     */
    public static void start(Context context, DoctorAccount account, ArrayList<Object[]> monthlyIncome, ArrayList<Object[]> byType) {
        Intent intent = new Intent(context, TotalRevenueListActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("monthly", monthlyIncome);
        intent.putExtra("bytype", byType);
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_settings_activity_total_revenue);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_settings_total_revenue));
        // A missing account or a null income shows "0.00"; otherwise NumberUtils.format formats
        // the double value of the income.
        DoctorAccount account = (DoctorAccount) getIntent().getSerializableExtra("account");
        ((TextView) findViewById(R.id.tv_total)).setText(account == null || account.getInCome() == null
                ? "0.00" : NumberUtils.format(account.getInCome().doubleValue()));
        ArrayList<String> rows = new ArrayList<>();
        ArrayList<Object[]> monthly = (ArrayList<Object[]>) getIntent().getSerializableExtra("monthly");
        if (monthly != null) {
            // Walked from the end, so rows {Jan, 10} then {Feb, 20} are listed as "Feb    20" and
            // then "Jan    10".
            for (int i = monthly.size() - 1; i >= 0; i--) {
                rows.add(monthly.get(i)[0] + "    " + monthly.get(i)[1]);
            }
        }
        ArrayList<Object[]> byType = (ArrayList<Object[]>) getIntent().getSerializableExtra("bytype");
        if (byType != null) {
            for (Object[] row : byType) {
                rows.add(row[0] + "    " + row[1]);
            }
        }
        ((ListView) findViewById(R.id.lv_revenue)).setAdapter(new ArrayAdapter<>(this, R.layout.ngr_settings_item_revenue, R.id.tv_row, rows));
    }
}
