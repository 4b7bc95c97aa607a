/*
 * Shows follow-up templates as list rows. Each row has a title, an optional remark, a cycle
 * summary built from the template's plans, a plan count and a coloured divider. Each row has two
 * tap targets. The detail area opens SelectModelListActivity, and the use area either posts the
 * template's FollowModule on the default EventBus or opens AddFollowUpNewActivity. Both targets
 * pick a mode in the same order: eventBusMode first, then a non-null selectEvent, then the single
 * patient. The setters for these should therefore be called before the user taps.
 */
package com.syteza.ngaridoctor.patient.data;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseListAdapter;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.patient.AddFollowUpNewActivity;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.SelectModelListActivity;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;
import de.greenrobot.event.EventBus;

import eh.entity.mpi.AllSelectBean;
import eh.entity.mpi.FollowModule;
import eh.entity.mpi.FollowModulePlan;
import eh.entity.mpi.ModelMap;
import eh.entity.mpi.Patient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description :随访列表显示适配器
 */

public class FollowModelAdapter extends BaseListAdapter {

    private Activity activity;
    /**
     * Holds the caller's list by reference, not a copy, so changes the caller makes to it show on
     * the next bind.
     */
    private List<ModelMap> models = new ArrayList<ModelMap>();
    private LayoutInflater inflater;
    /**
     * currentModel, plans and followModule are scratch fields that every getView call overwrites
     * with the row being bound; they hold no per-row state between calls.
     */
    private ModelMap currentModel;
    private List<FollowModulePlan> plans = new ArrayList<FollowModulePlan>();
    private FollowModule followModule;
    private Patient patient;
    private SelectPatientsEvent selectEvent;
    /**
     * When true, both tap targets ignore selectEvent and patient and use event-bus behaviour
     * instead.
     */
    private boolean eventBusMode;

    public FollowModelAdapter(Activity activity, List<ModelMap> models) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.models = models;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public void setSelectEvent(SelectPatientsEvent selectEvent) {
        this.selectEvent = selectEvent;
    }

    /**
     * Only swaps the reference; the caller must still trigger a refresh of the list view.
     */
    public void setModels(List<ModelMap> models) {
        this.models = models;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is requested and getView never dereferences it.
        if (models == null){
            return 0;
        }else {
            return models.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelViewHolder holder;
        Log.i("position", "++++++++++" + position);
        // Inflates and looks up the child views only for a new row; recycled rows reuse the holder
        // stored in the view's tag.
        if (convertView == null) {
            holder = new ModelViewHolder();
            convertView = inflater.inflate(R.layout.ngr_patient_item_model, null);
            holder.remarkText = (TextView) convertView.findViewById(R.id.tv_beizhu);
            holder.modelNameText = (TextView) convertView.findViewById(R.id.tv_model_name);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_suifang_count);
            holder.cycleText = (TextView) convertView.findViewById(R.id.tv_suifang_zhouqi);
            holder.suifangLayout = (LinearLayout) convertView.findViewById(R.id.ll_suifang);
            holder.useLayout = (RelativeLayout) convertView.findViewById(R.id.rl_shiyong);
            holder.dividerView = (View) convertView.findViewById(R.id.v_color);
            convertView.setTag(holder);
        } else {
            holder = (ModelViewHolder) convertView.getTag();
        }
        currentModel = models.get(position);
        followModule = currentModel.getFollowModule();
        holder.modelNameText.setText(followModule.getTitle());

        // An empty remark hides the view so a recycled row does not keep a previous template's
        // remark.
        if (StringUtils.isEmpty(followModule.getRemark())) {
            holder.remarkText.setVisibility(View.GONE);
        } else {
            holder.remarkText.setVisibility(View.VISIBLE);
            holder.remarkText.setText(activity.getString(R.string.ngr_patient_suifang_wenxintishi) + followModule.getRemark());
        }

        plans = currentModel.getFollowModulePlanList();

        // Builds one entry per plan as number plus unit, joined with "、". For example, plans (3,
        // unit 1) and (2, unit 2) give "3" + day string + "、" + "2" + week string.
        StringBuffer cycleBuffer = new StringBuffer();
        for (int i = 0; i < plans.size(); i++) {
            FollowModulePlan plan = plans.get(i);
            int intervalNum = plan.getIntervalNum();
            int intervalUnit = plan.getIntervalUnit();
            Log.i("intervalNum", "" + intervalNum);
            // Every plan except the last gets a trailing separator, so the text never ends with
            // "、".
            if (i < plans.size() - 1) {

                // Units 1 to 4 map to day, week, month and year; any other unit appends nothing,
                // not even the number.
                if (intervalUnit == 1) {
                    //天
                    cycleBuffer.append(intervalNum);
                    cycleBuffer.append(activity.getString(R.string.day) + "、");
                } else if (intervalUnit == 2) {
                    //周
                    cycleBuffer.append(intervalNum);
                    cycleBuffer.append(activity.getString(R.string.week) + "、");
                } else if (intervalUnit == 3) {
                    //月
                    cycleBuffer.append(intervalNum);
                    cycleBuffer.append(activity.getString(R.string.month) + "、");
                } else if (intervalUnit == 4) {
                    //年
                    cycleBuffer.append(intervalNum);
                    cycleBuffer.append(activity.getString(R.string.year) + "、");
                }
            } else {

                if (intervalUnit == 1) {
                    //天
                    cycleBuffer.append(intervalNum);
                    cycleBuffer.append(activity.getString(R.string.day));
                } else if (intervalUnit == 2) {
                    //周
                    cycleBuffer.append(intervalNum);
                    cycleBuffer.append(activity.getString(R.string.week));
                } else if (intervalUnit == 3) {
                    //月
                    cycleBuffer.append(intervalNum);
                    cycleBuffer.append(activity.getString(R.string.month));
                } else if (intervalUnit == 4) {
                    //年
                    cycleBuffer.append(intervalNum);
                    cycleBuffer.append(activity.getString(R.string.year));
                }
            }
        }
        Log.i("buffer", cycleBuffer.toString());
        holder.cycleText.setText(activity.getString(R.string.ngr_patient_suifang_zhouqi) + cycleBuffer.toString());
        // The count comes from the template's own planNum, not from the size of the plan list used
        // for the cycle.
        holder.countText.setText(activity.getString(R.string.ngr_patient_suifang_count) + followModule.getPlanNum() + activity.getString(R.string.ngr_patient_ci));

        // Rotates three divider colours by position, so positions 0, 3 and 6 share "#1dc5ae",
        // positions 1 and 4 get "#ffa500", and so on.
        int num = position % 3;
        if (num == 1) {
            //设置颜色
            holder.dividerView.setBackgroundColor(Color.parseColor("#ffa500"));
        } else if (num == 2) {
            holder.dividerView.setBackgroundColor(Color.parseColor("#7b68ee"));
        } else if (num == 0) {
            holder.dividerView.setBackgroundColor(Color.parseColor("#1dc5ae"));
        }

        // A fresh listener is attached on every bind so that a recycled row captures its current
        // position rather than the one it was first built for.
        holder.suifangLayout.setOnClickListener(new ModelClickListener(position));
        holder.useLayout.setOnClickListener(new ModelClickListener(position));
        return convertView;
    }

    public void setEventBusMode(boolean on) {
        eventBusMode = on;
    }

    /**
     * Dispatches on the clicked view's id, because the same listener class is attached to both tap
     * targets of a row.
     */
    public class ModelClickListener implements View.OnClickListener {

        private int position;

        public ModelClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_suifang) {

                if (eventBusMode) {
                    SelectModelListActivity.startWithEventMode(activity, models.get(position), true);
                } else {
                    if (selectEvent != null) {
                        SelectModelListActivity.startWithSelection(activity, models.get(position), selectEvent);
                    } else {
                        SelectModelListActivity.startWithPatient(activity, models.get(position), patient);
                    }
                }
            } else if (id == R.id.rl_shiyong) {
                // The analytics event is recorded before the branch, so it fires in every mode.
                Analytics.onEvent(activity, "NRD_FollowUp_ClickSelectTemplate4");
                if (eventBusMode) {
                    // In event-bus mode the template's FollowModule is posted to the default
                    // EventBus, and this adapter starts no screen.
                    EventBus.getDefault().post(models.get(position).getFollowModule());
                } else {

                    if (selectEvent != null) {
                        // Packs the multi-selection into a single-entry map keyed by the label
                        // name.
                        HashMap<String, AllSelectBean> selectBeans = new HashMap<String, AllSelectBean>();
                        AllSelectBean bean = new AllSelectBean();
                        bean.isAll = selectEvent.isAllFlag();
                        bean.labelName = selectEvent.getLabelName();
                        bean.type = selectEvent.getType();
                        bean.num = selectEvent.getTotalnum();
                        bean.selectedList = selectEvent.getmSelectedPatients();
                        bean.unselectedList = selectEvent.getUnSelectedPatients();
                        selectBeans.clear();
                        selectBeans.put(selectEvent.getLabelName(), bean);

                        // Works out how many patients are chosen. In select-all mode it is the
                        // total minus those explicitly unselected, so a total of 50 with 5
                        // unselected gives 45. Otherwise it is the size of the selected list.
                        int totalNum = selectEvent.isAllFlag() ? selectEvent.getTotalnum() - selectEvent.getUnSelectedPatients().size()
                                : selectEvent.getmSelectedPatients().size();

                        AddFollowUpNewActivity.startWithSelection(activity, models.get(position), selectBeans, totalNum);
                    } else {
                        // Reached only when selectEvent is null, so the follow-up is created for
                        // the single patient given through setPatient.
                        AddFollowUpNewActivity.startWithPatient(activity, models.get(position), patient);
                    }
                }
            }

        }
    }


    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so ids are not stable across changes to the list.
        return position;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    public class ModelViewHolder {
        private TextView remarkText;
        private View dividerView;
        private TextView modelNameText;
        private TextView countText;
        private TextView cycleText;
        private LinearLayout suifangLayout;
        private RelativeLayout useLayout;
    }
}
