/*
 * Binds each label entry to a row that shows the label name, its first character as a badge, and
 * the member count. Items are cast to LabelGroup.LableInfo, so the list must hold only that type.
 */
package com.syteza.ngaridoctor.patientnew.adapter;

import android.content.Context;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.patient.PatientResources;

import eh.entity.mpi.LabelGroup;

import java.util.ArrayList;
import java.util.List;

public class AllLableAdapter<T> extends BaseRecyclerViewAdapter<T> {

    private Context context;

    public AllLableAdapter(Context context, List<T> dataList, int layoutId) {
        super(dataList, layoutId);
        this.context = context;
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, final int position, T item) {
        LabelGroup.LableInfo model = (LabelGroup.LableInfo) item;

        TextView tv_tagname = holder.getView(PatientResources.IdRes2.tv_tagname);
        TextView tv_tagfirst = holder.getView(PatientResources.IdRes2.tv_tagfirst);
        TextView tv_num = holder.getView(PatientResources.IdRes2.tv_num);

        // Shows the count as "共N人" (N people in total), so a num of 5 reads 共5人.
        tv_num.setText("共" + model.num + "人");
        tv_tagname.setText(model.labelName);
        // labelName must be non-null and at least one character long, because substring(0, 1)
        // needs one character.
        tv_tagfirst.setText(model.labelName.substring(0, 1));

        return null;
    }
}
