/*
 * Displays follow-up template cards, cycling through three backgrounds by position and showing
 * each template's title and remark. bindModelItem returns two child view ids per card, and
 * handleModelClick tells them apart. The info area opens the template's list screen, and the use
 * button opens the new follow-up screen with the template. Both screens get a SelectPatientsEvent
 * built from the same fixed arguments.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.patient.AddFollowUpNewActivity;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.SelectModelListActivity;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;

import eh.entity.mpi.ModelMap;

import java.util.ArrayList;
import java.util.List;

public class MyPatientModleAdapter extends BaseRecyclerViewAdapter implements BaseRecyclerViewAdapter.OnItemClickListener {
    private Context   context;
    private LayoutInflater inflater;

    @Override
    public ArrayList bindDataToView(VH vh, int position, Object data) {
        return bindModelItem(vh, position, ((ModelMap) data));
    }

    @Override
    public void onItemClick(View view, int position, Object data) {
        handleModelClick(view, position, ((ModelMap) data));
    }

    public MyPatientModleAdapter(Context context, List<ModelMap> dataList, int layoutId) {
        super(dataList, layoutId);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        setOnItemClickListener(this);
    }

    public ArrayList<Integer> bindModelItem(VH vh, int position, ModelMap follow) {
        ArrayList<Integer> ids = new ArrayList<>();
        // These are the two ids that handleModelClick distinguishes.
        ids.add(R.id.tv_uesmodle);
        ids.add(R.id.ll_find_info);

        TextView tvbeizhu = (TextView) vh.getView(R.id.tv_beizhu);
        LinearLayout llbg = (LinearLayout) vh.getView(R.id.ll_modle_bg);
        TextView tv_hint = (TextView) vh.getView(R.id.tv_hint);
        TextView tv_uesmodle = (TextView) vh.getView(R.id.tv_uesmodle);
        TextView tv_model_name = (TextView) vh.getView(R.id.tv_model_name);

        // Positions 0, 3, 6 get modle3; positions 1, 4, 7 get modle2; the rest get modle1. For
        // example, position 4 gives 4 % 3 = 1, which is modle2.
        if (position % 3 == 0) {
            llbg.setBackground(context.getResources().getDrawable(R.drawable.ngr_patient_mypatient_followup_modle3));
        } else if (position % 3 == 1) {
            llbg.setBackground(context.getResources().getDrawable(R.drawable.ngr_patient_mypatient_followup_modle2));
        } else {
            llbg.setBackground(context.getResources().getDrawable(R.drawable.ngr_patient_mypatient_followup_modle1));
        }
        String remark = follow.getFollowModule().getRemark();
        String title = follow.getFollowModule().getTitle();

        // On the first bind, the hint text from the layout is saved as a tag before anything
        // overwrites it. This lets a recycled card restore that text later when it has a remark.
        if (tv_hint.getTag(R.id.tv_hint) == null) {
            tv_hint.setTag(R.id.tv_hint, tv_hint.getText());
        }
        // An empty remark swaps in the fixed no-remark hint; any other remark puts the saved
        // original hint back.
        if (StringUtils.isEmpty(remark)) {
            tv_hint.setText("温馨提示：无");
        } else {
            tv_hint.setText((CharSequence) tv_hint.getTag(R.id.tv_hint));
        }
        tvbeizhu.setText(remark);
        tv_model_name.setText(title);
        return ids;
    }

    public void handleModelClick(View view, int position, ModelMap modleMap) {
        int id = view.getId();
        if (id == R.id.ll_find_info) {
            // Built with null, null, 0, the all-patients label, false and 0, the same arguments as
            // the event in the other branch.
            SelectPatientsEvent event = new SelectPatientsEvent(null, null, 0, "全部患者", false,0);

            SelectModelListActivity.start(context, modleMap, event);
        } else if (id == R.id.tv_uesmodle) {
            // Records an analytics event before it opens the follow-up screen.
            Analytics.onEvent(context, "NRD_FollowUp_ClickSelectTemplate3");
            SelectPatientsEvent event2 = new SelectPatientsEvent(null, null, 0, "全部患者", false,0);
            AddFollowUpNewActivity.startWithSelectEvent(context, modleMap, event2);
        }
    }
}
