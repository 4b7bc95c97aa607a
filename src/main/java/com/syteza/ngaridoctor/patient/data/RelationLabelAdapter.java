/*
 * Lists relation labels, each row showing a one-character badge, the label name and the number of
 * people under it as 共N人. Rows reuse a LabelHolder stored as the view tag. getItem and getItemId
 * return fixed values, so a row's label can only be read from the list by position.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.BaseClickAdapter;
import com.syteza.ngaridoctor.patient.R;

import eh.entity.base.RelationLabel;

import java.util.List;

/**
 * 标签列表适配器
 */
public class RelationLabelAdapter extends BaseClickAdapter {
    private final Context context;
    private List<RelationLabel> labels;

    public RelationLabelAdapter(Context context, List<RelationLabel> labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        // No null check, so the list passed to the constructor must not be null.
        return labels.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null, and getItemId always 0; neither identifies the row's label.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LabelHolder holder;
        if (view == null) {
            holder = new LabelHolder();
            // Inflated with a null parent, so the XML root's layout parameters are not applied;
            // later binds reuse the tagged holder instead.
            view = LayoutInflater.from(context).inflate(R.layout.ngr_patient_item_searchlable, null);
            holder.tagFirstView = view.findViewById(R.id.tv_tagfirst);
            holder.numView = view.findViewById(R.id.tv_num);
            holder.tagNameView = view.findViewById(R.id.tv_tagname);
            view.setTag(holder);
        } else {
            holder = (LabelHolder) view.getTag();
        }
        RelationLabel label = labels.get(i);
        holder.numView.setText("共" + label.num + "人");
        holder.tagNameView.setText(label.labelName);
        // Type 2 shows an empty badge with its own background. Other types also put the first character of
        // labelName in the badge, so labelName must hold at least one character there.
        if (label.type == 2) {
            holder.tagFirstView.setText("");
            holder.tagFirstView.setBackgroundResource(R.drawable.ngr_patient_yuanjiao1);
        } else {
            holder.tagFirstView.setText(label.labelName.substring(0, 1));
            holder.tagFirstView.setBackgroundResource(R.drawable.ngr_patient_yuanjiao);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Passes the click on to BaseClickAdapter unchanged.
        super.onClick(v);
    }

    /**
     * Child views of one row, found once when the row is inflated.
     */
    public class LabelHolder {
        public TextView tagFirstView;
        public TextView numView;
        public TextView tagNameView;
    }


}
