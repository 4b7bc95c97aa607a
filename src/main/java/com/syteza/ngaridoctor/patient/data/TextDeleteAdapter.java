/*
 * Shows a list of strings in rows, each with a delete icon that removes its string and redraws the
 * list. The adapter holds the caller's own ArrayList, so every deletion also changes that list for
 * the caller.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.BaseClickAdapter;
import com.syteza.ngaridoctor.patient.R;

import java.util.ArrayList;

public class TextDeleteAdapter extends BaseClickAdapter {
    private final Context context;
    private final ArrayList<String> items;

    public TextDeleteAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated against the parent with attachToRoot false, so the root's layout parameters
            // apply without adding the row to the parent. No holder is kept, so children are
            // looked up again on every bind.
            view = LayoutInflater.from(context).inflate(R.layout.ngr_patient_item_text_with_delete, viewGroup, false);
        }
        TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
        ImageView iv_del = (ImageView) view.findViewById(R.id.iv_del);
        tv_text.setText(items.get(position));
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes by the position captured when the row was bound, then redraws. For
                // example, with [a, b, c], tapping the icon on row 1 leaves [a, c] and getCount
                // becomes 2.
                items.remove(position);
                notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
