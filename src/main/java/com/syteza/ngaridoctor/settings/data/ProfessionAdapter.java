/*
 * Shows Profession entries as single labels and, after a selection, keeps exactly one of them
 * marked as chosen. onClick, given a label, reads the row position stored on it, marks that entry
 * chosen and clears all the others, redraws the list and hands the chosen entry to the callback.
 * getView paints the chosen entry white and every other entry light grey, so the highlight follows
 * the isclick flag on each Profession.
 */
package com.syteza.ngaridoctor.settings.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.ClickableAdapter;
import com.syteza.ngaridoctor.settings.R;

import eh.entity.base.Profession;

import java.util.List;

public class ProfessionAdapter extends ClickableAdapter implements View.OnClickListener {

    private List<Profession> professions;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Receives the chosen Profession after each selection; if it is null, a selection only changes
     * the highlight.
     */
    private  com.syteza.ngaridoctor.settings.callback.Callback<Profession> listener;

    public ProfessionAdapter(Context context, List<Profession> professions, com.syteza.ngaridoctor.settings.callback.Callback<Profession> listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.professions = professions;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (professions == null) {
            return 0;
        }
        return professions.size();
    }

    @Override
    public Object getItem(int position) {
        return professions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ProfessionViewHolder {
        public TextView label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfessionViewHolder holder;
        try {
            if (convertView != null) {
                holder = (ProfessionViewHolder) convertView.getTag();
            } else {
                holder = new ProfessionViewHolder();
                convertView = inflater.inflate(R.layout.ngr_settings_item_profession, null);
                holder.label = (TextView) convertView.findViewById(R.id.lblprofession);
                convertView.setTag(holder);
            }
            Profession dept = professions.get(position);
            dept.getProfessionCode();
            String lbl = dept.name;
            // Both branches set a background, so a recycled label never keeps the colour of the
            // row it showed before.
            if (dept.isIsclick()) {
                holder.label.setBackgroundResource(R.color.white);
            } else {
                holder.label.setBackgroundColor(0xffebebeb);
            }
            holder.label.setText(lbl);
           holder.label.setOnClickListener(clickListener);
            // Stores the row position on the label; onClick parses it back, so every label must
            // carry it before it can be clicked.
            holder.label.setTag(R.id.tag_position,position);
        } catch (Exception e) {
            Log.e("TAG", "" + e);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int pos=Integer.parseInt(String.valueOf(v.getTag(R.id.tag_position)));
        if (v.getId() == R.id.lblprofession) {
            selectPosition(pos);
        }

    }

    /**
     * Example: with three entries and position 1, entries 0 and 2 get isclick false and entry 1
     * gets true, then the list redraws and the listener receives entry 1. position must be a valid
     * index, or the final get throws.
     */
    private void selectPosition(int position) {
        for (int i = 0; i < professions.size(); i++) {
            Profession user = professions.get(i);
            if (i == position) {
                user.setIsclick(true);

            } else {
                user.setIsclick(false);
            }
        }
        this.notifyDataSetChanged();
        if (listener != null) {
            listener.accept(professions.get(position));
        }
    }


}
