/*
 * Lists follow-up templates and opens one of two screens when a row's action views are tapped. The
 * constructor registers the adapter as its own item click listener. fillModelItem sets the title
 * and optional remark, and returns the ids of the use-template button and the info area.
 * handleModelClick branches on exactly those two ids. Both targets receive the tapped ModelMap
 * plus a SelectPatientsEvent labelled "全部患者" (all patients).
 */
package com.syteza.ngaridoctor.patientnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.patient.AddFollowUpNewActivity;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.patient.SelectModelListActivity;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;

import eh.entity.mpi.ModelMap;

import java.util.ArrayList;
import java.util.List;

public class MyPatientModleNewAdapter extends BaseRecyclerViewAdapter implements BaseRecyclerViewAdapter.OnItemClickListener {
    private Context context;
    private LayoutInflater inflater;

    public MyPatientModleNewAdapter(Context context, List<ModelMap> dataList, int layoutId) {
        super(dataList, layoutId);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // Because the adapter registers itself here, callers need no click setup. onItemClick
        // casts the data object to ModelMap before delegating to handleModelClick.
        this.setOnItemClickListener(this);
    }

    public ArrayList<Integer> fillModelItem(VH holder, final int position, final ModelMap item) {
        ArrayList<Integer> arrayList = new ArrayList<>();

        // These are the only two ids that handleModelClick tests. A tap reported with any other
        // view id falls through both branches and does nothing.
        arrayList.add(PatientResources.IdRes2.tv_uesmodle);
        arrayList.add(PatientResources.IdRes2.ll_find_info);

        TextView tv_beizhu = holder.getView(PatientResources.IdRes2.tv_beizhu);
        LinearLayout ll_modle_bg = holder.getView(PatientResources.IdRes2.ll_modle_bg);
        LinearLayout ll_tishi = holder.getView(PatientResources.IdRes2.ll_tishi);
        TextView tv_hint = holder.getView(PatientResources.IdRes2.tv_hint);
        TextView tv_use_model = holder.getView(PatientResources.IdRes2.tv_uesmodle);
        TextView tv_model_name = holder.getView(PatientResources.IdRes2.tv_model_name);

        // getFollowModule() must be non-null for every item, since both the remark and the title
        // are read from it.
        String remark = item.getFollowModule().getRemark();
        String title = item.getFollowModule().getTitle();

        // An empty remark hides the whole tip row instead of leaving a blank one. Otherwise the
        // remark fills tv_beizhu.
        if (StringUtils.isEmpty(remark)) {
            ll_tishi.setVisibility(View.GONE);
        } else {
            ll_tishi.setVisibility(View.VISIBLE);
            tv_beizhu.setText(remark);
        }
        tv_model_name.setText(title);

        return arrayList;
    }


    /**
     * The info area logs a view-templates event and opens SelectModelListActivity. The use button
     * logs a select-template event and opens AddFollowUpNewActivity. The position argument is not
     * used.
     */
    public void handleModelClick(View view, int position, ModelMap item) {
        int id = view.getId();
        if (id == PatientResources.IdRes2.ll_find_info) {
            Analytics.onEvent(context, "NRD_FollowUp_PageViewTemplates");
            SelectModelListActivity.start(context, item, new SelectPatientsEvent(null, null, 0, "全部患者", false, 0));
        } else if (id == PatientResources.IdRes2.tv_uesmodle) {
            Analytics.onEvent(context, "NRD_FollowUp_ClickSelectTemplate1");
            AddFollowUpNewActivity.startWithSelectEvent(context, item, new SelectPatientsEvent(null, null, 0, "全部患者", false, 0));
        }
    }


    @Override
    public ArrayList bindDataToView(VH holder, int position, Object item) {
        return fillModelItem(holder, position, (ModelMap) item);
    }

    @Override
    public void onItemClick(View view, int position, Object dataObj) {
        handleModelClick(view, position, (ModelMap) dataObj);
    }
}
