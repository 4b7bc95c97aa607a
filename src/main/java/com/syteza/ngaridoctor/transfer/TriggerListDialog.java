/*
 * Builds, but does not show, a dialog that lists the given rule strings under a tip line. The
 * caller shows it and gets taps on rules through the item listener it passes in. TriggerTipDialog
 * inherits this build unchanged.
 */
package com.syteza.ngaridoctor.transfer;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.nnzhys.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The target doctor's trigger rules under his tip text; a tap on a rule goes to the listener,
 * which dismisses the dialog.
 */
public class TriggerListDialog {

    public Dialog build(String tipText, Activity activity, List<String> rules,
                        BaseRecyclerViewAdapter.OnItemClickListener<String> listener) {
        Dialog dialog = new Dialog(activity);
        // The layout is inflated with no parent because the dialog becomes the view's container
        // only at setContentView below.
        View view = activity.getLayoutInflater().inflate(R.layout.ngr_appoint_dialog_trigger, null);
        ((TextView) view.findViewById(R.id.tv_tip)).setText(tipText);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recyclerview);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Each rule string fills the tv_rule text of one row, and the rows keep the order of
        // rules.
        BaseRecyclerViewAdapter<String> adapter = new BaseRecyclerViewAdapter<String>(rules, R.layout.ngr_appoint_item_trigger) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, String item) {
                holder.setText(R.id.tv_rule, item);
                return null;
            }
        };
        // Taps reach the listener with the tapped rule; nothing here dismisses the dialog.
        adapter.setOnItemClickListener(listener);
        list.setAdapter(adapter);
        dialog.setContentView(view);
        return dialog;
    }
}
