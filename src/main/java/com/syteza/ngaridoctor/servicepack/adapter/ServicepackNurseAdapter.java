/*
 * Renders the nursing records of one service content item, one ServicepackNurse per row. Each row
 * has header fields, an action button that depends on status, and two nested form lists: nursing
 * data and supplementary data. bindView fills fixed placeholders for a default record. For any
 * other record it delegates to setStatusText, setTimeRange, bindActionButton, bindForms and
 * updateStatusImage, which branch on a status of -1, 1 or 2. Each nested list gets its own
 * NurseFormAdapter, and its delete and title clicks go to the single NurseActionListener held by
 * the outer adapter. The patientContent given at construction is shared by every row.
 */
package com.syteza.ngaridoctor.servicepack.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysListView;
import com.android.sys.component.adapter.BaseListAdapter;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.servicepack.ServicepackHelper;

import eh.entity.bus.FormTitleUrl;
import eh.entity.bus.ServiceContentPatient;
import eh.entity.bus.ServicepackNurse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ServicepackNurseAdapter extends BaseListAdapter<ServicepackNurse> {

    /**
     * The listener is read when a click happens, not when a row is bound. Setting or replacing it
     * after rows exist therefore still reaches their form clicks.
     */
    public void setListener(NurseActionListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive the clicked view and the form list type (0 for nursing data, 1 for
     * supplementary data). They also receive the form, its nursing record and the form's position
     * in its list as items.
     */
    public interface NurseActionListener {
        void onFormTextClick(View v, int type, FormTitleUrl form, ServicepackNurse servicepackNurse, int items);
        void onFormDeleteClick(View v, int type, FormTitleUrl form, ServicepackNurse servicepackNurse, int items);
    }

    /**
     * Shared by every row. Its alias must be present, because each bind passes it to
     * ServicepackHelper.truncateAlias.
     */
    private ServiceContentPatient patientContent;

    private NurseActionListener listener;

    public ServicepackNurseAdapter(List<ServicepackNurse> datas, ServiceContentPatient patientContent) {
        super(datas, AppResources.LayoutRes.ngr_appoint_item_servicepack_nurse);
        this.patientContent = patientContent;
    }

    @Override
    public ArrayList<Integer> bindView(int pos, View itemView, ViewGroup parent, int itemType) {
        // These three ids, the action button and the two form hint rows, are this method's result
        // for BaseListAdapter. The adapters in ServicepackAdapter return null instead.
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(AppResources.IdRes2.btn_action);
        ids.add(AppResources.IdRes2.ll_nursedata);
        ids.add(AppResources.IdRes2.ll_elsedata);

        ServicepackNurse nurse = this.dataList.get(pos);

        TextView tvName = itemView.findViewById(AppResources.IdRes2.tv_nurse_name);

        TextView tvStatus = itemView.findViewById(AppResources.IdRes2.tv_nurse_status);
        TextView tvServicecode = itemView.findViewById(AppResources.IdRes2.tv_buss_id);
        TextView tvPeriod = itemView.findViewById(AppResources.IdRes2.tv_nurse_time);
        TextView tvAddress = itemView.findViewById(AppResources.IdRes2.tv_nurse_address);

        TextView tvNurseData = itemView.findViewById(AppResources.IdRes2.tv_nursedata_hint);
        LinearLayout nurseData = itemView.findViewById(AppResources.IdRes2.ll_nursedata);
        LinearLayout elseData = itemView.findViewById(AppResources.IdRes2.ll_elsedata);
        ImageView ivNurseData = itemView.findViewById(AppResources.IdRes2.iv_nurse_data);
        TextView tvElseData = itemView.findViewById(AppResources.IdRes2.tv_elsedata_hint);
        ImageView ivElseData = itemView.findViewById(AppResources.IdRes2.iv_nurse_elsedata);

        Button btnAction = itemView.findViewById(AppResources.IdRes2.btn_action);
        ImageView ivEndMark = itemView.findViewById(AppResources.IdRes2.iv_end_mark);

        SysListView lvNurseData = itemView.findViewById(AppResources.IdRes2.lv_form_nurse);
        SysListView lvElseData = itemView.findViewById(AppResources.IdRes2.lv_form_else);


        // Every row gets the same title, built from the shared patientContent rather than from the
        // row's own record.
        tvName.setText("护理详情-" + ServicepackHelper.truncateAlias(patientContent.alias));
        
        // A default record gets fixed placeholders: "-" in each field, a visible "未开始" status and
        // the same blue start button as status -1. Both hint rows show without arrows, while both
        // form lists and the end mark are hidden. bindForms is not called, so no form adapter is
        // set for this row.
        if (nurse.isDefault) { //默认的护理单
            tvAddress.setText("-");
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText("未开始");
            tvServicecode.setText("-");
            tvPeriod.setText("-");
            tvNurseData.setText("-");
            tvElseData.setText("-");
            
            btnAction.setVisibility(View.VISIBLE);
            btnAction.setText("开始护理");
            btnAction.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_corner_bg_blue);
            btnAction.setTextColor(Color.WHITE);

            ivElseData.setVisibility(View.GONE);
            ivNurseData.setVisibility(View.GONE);
            lvNurseData.setVisibility(View.GONE);
            lvElseData.setVisibility(View.GONE);
            ivEndMark.setVisibility(View.GONE);

            elseData.setVisibility(View.VISIBLE);
            nurseData.setVisibility(View.VISIBLE);

        } else {
            // A real record falls back to "-" only when its address is empty. nursingId is shown
            // as it comes.
            tvAddress.setText(StringUtils.isEmpty(nurse.address) ? "-" : nurse.address);
            setStatusText(tvStatus, nurse);
            tvServicecode.setText(nurse.nursingId);
            setTimeRange(tvPeriod, nurse);
            // Statuses -1, 1 and 2 restyle the button. Other statuses hide it.
            bindActionButton(btnAction, nurse);
            bindForms(itemView, nurse);
            updateStatusImage(ivEndMark, nurse);
        }

        return ids;
    }

    private void setStatusText(TextView tvStatus, ServicepackNurse nurse) {
        tvStatus.setText(nurse.statusText);
        // Status 2 hides the status text. updateStatusImage shows the end mark for that same
        // status, so completed rows carry the image in its place.
        if(nurse.status == 2){
            tvStatus.setVisibility(View.GONE);
        }else {
            tvStatus.setVisibility(View.VISIBLE);
        }
    }

    private void updateStatusImage(ImageView image, ServicepackNurse nurse) {
        if (nurse.status == 2) {
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }
    }

    /**
     * Looks the row's views up again by id instead of receiving them from bindView, so it depends
     * only on itemView.
     */
    private void bindForms(View itemView, ServicepackNurse nurse) {
        SysListView lvNurseData = itemView.findViewById(AppResources.IdRes2.lv_form_nurse);
        SysListView lvElseData = itemView.findViewById(AppResources.IdRes2.lv_form_else);

        ArrayList<FormTitleUrl> nurseDatas = nurse.nursingDataList;
        ArrayList<FormTitleUrl> elseDatas = nurse.suppDataList;

        TextView tvNurseData = itemView.findViewById(AppResources.IdRes2.tv_nursedata_hint);
        LinearLayout nurseData = itemView.findViewById(AppResources.IdRes2.ll_nursedata);
        LinearLayout elseData = itemView.findViewById(AppResources.IdRes2.ll_elsedata);
        ImageView ivNurseData = itemView.findViewById(AppResources.IdRes2.iv_nurse_data);
        TextView tvElseData = itemView.findViewById(AppResources.IdRes2.tv_elsedata_hint);
        ImageView ivElseData = itemView.findViewById(AppResources.IdRes2.iv_nurse_elsedata);
        
        lvNurseData.setVisibility(View.VISIBLE);
        lvNurseData.setVisibility(View.VISIBLE);
        
        // Status 1 shows both hint rows with their arrows and the prompt "请选择表单", whether or not
        // any forms exist.
        if (nurse.status == 1) {//进行中的护理单
            
            nurseData.setVisibility(View.VISIBLE);
            elseData.setVisibility(View.VISIBLE);
            ivElseData.setVisibility(View.VISIBLE);
            ivNurseData.setVisibility(View.VISIBLE);
            tvNurseData.setText("请选择表单");
            tvElseData.setText("请选择表单");
            
        } else if (nurse.status == 2) {//已完成的护理单
            // For status 2, a non-empty form list replaces its hint row entirely. An empty list
            // keeps the row but shows "-" with no arrow. For example, two nursing forms and no
            // supplementary forms leave the nursing hint row hidden and its list shown, while the
            // supplementary hint row reads "-".
            if (CollectionUtils.isNotEmpty(nurseDatas)) {
                nurseData.setVisibility(View.GONE);
            } else {
                nurseData.setVisibility(View.VISIBLE);
                ivNurseData.setVisibility(View.GONE);
                tvNurseData.setText("-");
            }

            if (CollectionUtils.isNotEmpty(elseDatas)) {
                elseData.setVisibility(View.GONE);
            } else {
                elseData.setVisibility(View.VISIBLE);
                ivElseData.setVisibility(View.GONE);
                tvElseData.setText("-");
            }

        } else if (nurse.status == -1) {
            
            // Status -1, which the bindActionButton comment calls not started, shows both hint
            // rows as "-" without arrows, like the default record.
            elseData.setVisibility(View.VISIBLE);
            nurseData.setVisibility(View.VISIBLE);
            ivElseData.setVisibility(View.GONE);
            ivNurseData.setVisibility(View.GONE);
            tvNurseData.setText("-");
            tvElseData.setText("-");
        }

        // A null or empty list is replaced by a new empty list, so each NurseFormAdapter gets a
        // non-null list. The record's own fields are left unchanged.
        if (!CollectionUtils.isNotEmpty(nurseDatas)) {
            nurseDatas = new ArrayList<>();
        }
        if (!CollectionUtils.isNotEmpty(elseDatas)) {
            elseDatas = new ArrayList<>();
        }

        // The last argument is the form type that is later handed to the listener: 0 for nursing
        // data, 1 for supplementary data.
        NurseFormAdapter nurseFormAdapter = new NurseFormAdapter(nurseDatas, nurse, 0);
        NurseFormAdapter elseFormAdapter = new NurseFormAdapter(elseDatas, nurse, 1);
        lvNurseData.setAdapter(nurseFormAdapter);
        lvElseData.setAdapter(elseFormAdapter);

        // Each nested list is shown only when it has forms. This check runs after the status
        // branches and applies to every status.
        if (CollectionUtils.isNotEmpty(nurseDatas)) {
            lvNurseData.setVisibility(View.VISIBLE);
        } else {
            lvNurseData.setVisibility(View.GONE);
        }

        if (CollectionUtils.isNotEmpty(elseDatas)) {
            lvElseData.setVisibility(View.VISIBLE);
        } else {
            lvElseData.setVisibility(View.GONE);
        }
    }

    /**
     * Status -1 (not started) offers starting care on blue, as the default record does. Status 1
     * offers ending care on red. Status 2 offers writing the summary on blue while it is empty,
     * and viewing it with a blue outline once it is filled.
     */
    private void bindActionButton(Button btn, ServicepackNurse nurse) {
        btn.setVisibility(nurse.status == -1 || nurse.status == 1 || nurse.status == 2 ? View.VISIBLE : View.GONE);
        if (nurse.status == -1) {
            btn.setText("开始护理");
            btn.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_corner_bg_blue);
            btn.setTextColor(Color.WHITE);
        } else if (nurse.status == 1) {
            btn.setText("结束护理");
            btn.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_corner_bg_red);
            btn.setTextColor(Color.WHITE);
        } else if (nurse.status == 2) {
            if (StringUtils.isEmpty(nurse.summary)) {
                btn.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_corner_bg_blue);
                btn.setTextColor(Color.WHITE);
                btn.setText("填写护理小结");
            } else {
                btn.setText("查看护理小结");
                btn.setTextColor(Color.parseColor("#476df7"));
                btn.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_corner_stroke_blue_5dp);
            }
        }
    }

    /**
     * Shows start and end as MM-dd HH:mm joined by "至". Because the text starts as "-", an end
     * time with no start gives "- 至 " plus the end. With neither time the text is just "-", and
     * with only a start it is the start alone.
     */
    private void setTimeRange(TextView tv, ServicepackNurse nurse) {
        SimpleDateFormat simplef = new SimpleDateFormat("MM-dd HH:mm");
        String text = "-";
        if (nurse.startTime != null) {
            text = simplef.format(nurse.startTime);
        }

        if (nurse.endTime != null) {
            text += " 至 " + simplef.format(nurse.endTime);
        }

        tv.setText(text);
    }

    /**
     * Binds one form title per row with a " >" suffix and a delete icon. Each instance is fixed to
     * one nursing record and one list type.
     */
    public class NurseFormAdapter extends BaseListAdapter<FormTitleUrl> {
        private ServicepackNurse nurse;
        private int formType;

        public NurseFormAdapter(List<FormTitleUrl> datas, ServicepackNurse nurse, int type) {
            super(datas, AppResources.LayoutRes.ngr_appoint_item_item_nurse_form);
            this.nurse = nurse;
            this.formType = type;
        }

        @Override
        public ArrayList<Integer> bindView(int pos, View itemView, ViewGroup parent, int itemType) {
            // Lists the delete icon and title ids as the result, and also sets click handling on
            // both views directly below.
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(AppResources.IdRes2.iv_del);
            ids.add(AppResources.IdRes2.tv_nurse);

            FormTitleUrl form = dataList.get(pos);

            ImageView ivDel = (ImageView) itemView.findViewById(AppResources.IdRes2.iv_del);
            TextView tvForm = (TextView) itemView.findViewById(AppResources.IdRes2.tv_nurse);
            tvForm.setText(form.title + " >");

            // Forms of a completed (status 2) record get no delete icon. The icon shows for every
            // other status.
            if (nurse.status == 2) {
                ivDel.setVisibility(View.GONE);
            } else {
                ivDel.setVisibility(View.VISIBLE);
            }
            
            // New listeners replace any left on a recycled row, so each click reports the form,
            // record and position from the current bind.
            ivDel.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    if(listener != null){
                        listener.onFormDeleteClick(v, formType, form, nurse, pos);
                    }
                }
            });
            
            tvForm.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    if(listener != null){
                        listener.onFormTextClick(v, formType, form, nurse, pos);
                    }
                }
            });

            return null;
        }
    }
}
