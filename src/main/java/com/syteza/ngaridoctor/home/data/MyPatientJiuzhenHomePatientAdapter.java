/*
 * Binds visit rows in a recycler list. Each DatePatient shows a left badge whose background cycles
 * through three drawables by position, the patient's name, and a visit time cut from the date
 * text. Any failure while binding is printed, and the views it did not reach keep their earlier
 * contents.
 */
package com.syteza.ngaridoctor.home.data;

import android.content.Context;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.nnzhys.R;

import eh.entity.base.DatePatient;

import java.util.ArrayList;
import java.util.List;

public class MyPatientJiuzhenHomePatientAdapter extends BaseRecyclerViewAdapter {
    private Context context;

    public MyPatientJiuzhenHomePatientAdapter(Context context, List<DatePatient> datePatients, int id) {
        super(datePatients, id);
        this.context = context;
    }

    @Override
    public ArrayList bindDataToView(VH holder, int position, Object item) {
        bindJiuzhenPatient(holder, position, (DatePatient) item);
        return null;
    }

    public ArrayList<Integer> bindJiuzhenPatient(VH holder, final int position, final DatePatient patient) {
        try {
            TextView tvLeftIcon = (TextView) holder.findView(R.id.tv_lefticon);
            // Colors repeat every three rows: position 0 maps to 1 (icon_yellow), 1 to 2
            // (icon_blue), 2 to 0 (icon_pop), and position 3 is yellow again.
            switch ((position + 1) % 3) {
                case 1:
                    tvLeftIcon.setBackgroundResource(net.belrerix.pki.cloudkey.R.drawable.icon_yellow);
                    break;
                case 2:
                    tvLeftIcon.setBackgroundResource(net.belrerix.pki.cloudkey.R.drawable.icon_blue);
                    break;
                case 0:
                    tvLeftIcon.setBackgroundResource(R.drawable.icon_pop);
                    break;
            }

            TextView tvSecond = (TextView) holder.findView(R.id.tv_content);
            TextView tvJiuzhenTime = (TextView) holder.findView(R.id.tv_jieduan);
            tvSecond.setText(patient.name);
            // Keeps the first 16 characters of the date. A null or shorter date throws, and
            // because the name is set first, the row then shows the new name without a new time.
            tvJiuzhenTime.setText("就诊时间: " + patient.date.substring(0, 16));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
