/*
 * Lists patients for selection into a follow-up. Rows whose patient is null act as section headers
 * (type 0), titled by their status string. Every other row (type 1) shows the patient's avatar,
 * name, type, sex and age, tags and a selection flag. Tapping a patient row toggles its selected
 * flag and mirrors the change into the hosting activity's selectedPatients and unselectedPatients
 * maps before asking it to update its count. The supplied context must therefore be a
 * SelectPatientsForFollowUpActivity. Patients with an unfinished follow-up or with sameLable set
 * cannot be toggled, and no new selection is allowed once 200 are selected.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.MultiTypeAdapter;
import com.android.sys.component.adapter.ViewHolder;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.SelectPatientsForFollowUpActivity;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own reference to the list passed to the superclass so that binding and type lookup
 * read the same objects.
 */
public class SelectPatientsForFollowUpAdapter extends MultiTypeAdapter<SelectPatientsForFollowUpAdapter.AdapterParam> {

    private List<AdapterParam> adapterParams = null;
    private Context context;

    public SelectPatientsForFollowUpAdapter(List<AdapterParam> list, int[] types, Context context) {
        super(list, types);
        this.adapterParams = list;
        this.context = context;
    }

    /**
     * Row model for both headers and patients; its selected flag is changed in place by the click
     * handler, so the flag survives view recycling.
     */
    public static class AdapterParam implements Serializable {
        private static final long serialVersionUID = 3671408728949639321L;
        public Patient patient;
        public String status;
        public boolean selected;
        public boolean canClick;
        public boolean sameLable;

        /**
         * sameLable is not set here and so starts as false.
         */
        public AdapterParam(Patient p, String status, boolean selected, boolean canClick) {
            this.patient = p;
            this.status = status;
            this.canClick = canClick;
            this.selected = selected;
        }
    }

    @Override
    public int getItemViewType(int position) {

        // An empty or null list reports the patient row type.
        if (adapterParams == null || adapterParams.size() == 0) {
            return 1;
        }
        // A null patient marks a section header.
        if (adapterParams.get(position).patient == null) {
            return 0;
        }
        return 1;
    }

    @Override
    public boolean isHeader(int index) {
        // Only the first index counts as a header, whatever its patient field holds.
        return index == 0;
    }

    @Override
    public ArrayList<Integer> bindView(final int position, View convertView, ViewGroup parent, int type) {

        final AdapterParam param = adapterParams.get(position);

        switch (type) {

            case 0:
                TextView tv_title = (TextView) ViewHolder.get(convertView, R.id.tv_title);
                // Any status other than "scancode" or "other" leaves the title text unchanged.
                if (param.status.equals("scancode")) {
                    tv_title.setText(context.getResources().getString(R.string.ngr_patient_followup_jinqisaomaguanzhu));
                } else if (param.status.equals("other")) {
                    tv_title.setText(context.getResources().getString(R.string.ngr_patient_followup_qitahuanzhe));
                }
                break;

            case 1:
                final LinearLayout llitem = (LinearLayout) ViewHolder.get(convertView, R.id.llitem);
                final ImageView imgPatient = (ImageView) ViewHolder.get(convertView, R.id.imgPatient);
                final TextView lblpatientname = (TextView) ViewHolder.get(convertView, R.id.lblpatientname);
                final TextView lblpatientType = (TextView) ViewHolder.get(convertView, R.id.lblpatientType);
                final TextView lblage = (TextView) ViewHolder.get(convertView, R.id.lblage);
                final TagFlowLayout lltag = (TagFlowLayout) ViewHolder.get(convertView, R.id.lltag);

                final ImageView select_flag = (ImageView) ViewHolder.get(convertView, R.id.select_flag);
                // Clears tags left over from a recycled row before new ones are added.
                lltag.removeAllViews();

                Patient patient = param.patient;

                TextView tvSelf = (TextView) ViewHolder.get(convertView, R.id.tv_self);

                if (patient.isOwn) {
                    tvSelf.setVisibility(View.VISIBLE);
                } else {
                    tvSelf.setVisibility(View.GONE);
                }


                patient.getMpiId();
                String patientName = patient.getPatientName();
                patient.getPatientType();
                patient.getRemainDates();
                patient.getPatientSex();
                patient.getSignFlag();
                String patientTypeText = patient.getPatientTypeString();
                String patientAgestring = "";
                // A missing or unparseable birthday leaves the age string empty, so only the sex
                // text is shown.
                try {
                    patientAgestring = DateUtils.calculateAge(new SimpleDateFormat(
                            "yyyy-MM-dd").parse(patient.getBirthday()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An age of "0" or an empty age shows only the sex text, with no age suffix.
                if (patientAgestring.equals("0") || patientAgestring.length() == 0) {
                    lblage.setText("" + patient.patientSexText);
                } else {
                    lblage.setText("" + patient.patientSexText + " " + patientAgestring + "岁");
                }


                patient.getPhoto();

                lblpatientname.setText(patientName);
                lblpatientType.setText(patientTypeText);
                List<String> labelNames = patient.getLabelNames();

                List<RelationLabel> labels = patient.getLabels();
                // Plain label names take priority; relation labels are shown only when there are
                // no names.
                if (labelNames != null && labelNames.size() != 0) {
                    PublicTagHelper.showStringTags(lltag, labelNames);

                } else if (labels != null && labels.size() != 0) {
                    PublicTagHelper.showRelationLabels(lltag, labels);
                } else {
                    lltag.removeAllViews();
                }

                llitem.setTag(R.id.tag_position, position);

                //获取头像
                PatientAvatarLoader.loadPatientAvatar(context, patient, imgPatient);
                // A patient with an unfinished follow-up gets a secondary-colour name and a
                // distinct flag icon in place of the selection toggle.
                if (param.patient.haveUnfinishedFollow) {
                    lblpatientname.setTextColor(context.getResources().getColor(R.color.ngr_textColorSecondary));
                    select_flag.setImageResource(R.drawable.ngr_patient_qd);
                } else {
                    lblpatientname.setTextColor(0xff222222);
                    select_flag.setImageResource(param.selected ? R.drawable.ngr_patient_xuanzhong : R.drawable.ngr_patient_weixuan2);
                }

                // sameLable overrides whichever flag icon was chosen above.
                if (param.sameLable) {
                    select_flag.setImageResource(R.drawable.ngr_patient_qdcancel);
                }

                llitem.setOnClickListener(new InternalClickListener() {
                    @Override
                    public void onClickInternal(View v) {

                        // sameLable rows ignore taps completely and skip the icon update at the
                        // end.
                        if (param.sameLable) {
                            return;
                        } else {
                            if (!param.patient.haveUnfinishedFollow) {
                                //未选中状态
                                if (!param.selected) {
                                    //随访最多选择200个
                                    if (((SelectPatientsForFollowUpActivity) context).selectedPatients.size() == 200) {
                                        ToastUtil.show(R.string.ngr_patient_followup_xuanzeshangxian, Config.shortDelay);
                                        return;
                                    }

                                    select_flag.setImageResource(param.selected ? R.drawable.ngr_patient_xuanzhong : R.drawable.ngr_patient_weixuan2);
                                    // Selection maps are keyed by mpiId, so two rows with the same
                                    // id share one entry.
                                    param.selected = !param.selected;
                                    ((SelectPatientsForFollowUpActivity) context).selectedPatients.put(param.patient.getMpiId(), param.patient);
                                    ((SelectPatientsForFollowUpActivity) context).unselectedPatients.remove(param.patient.getMpiId());
                                    ((SelectPatientsForFollowUpActivity) context).updateSelectCount();
                                } else {
                                    //已选中状态,改为未选
                                    param.selected = !param.selected;
                                    ((SelectPatientsForFollowUpActivity) context).selectedPatients.remove(param.patient.getMpiId());
                                    ((SelectPatientsForFollowUpActivity) context).unselectedPatients.put(param.patient.getMpiId(), param.patient);
                                    ((SelectPatientsForFollowUpActivity) context).updateSelectCount();
                                }
                            } else {
                                // Patients already in a follow-up only get a toast; their
                                // selection state is not changed.
                                ToastUtil.show(R.string.ngr_patient_followup_yijingtianjiasuifang, Config.shortDelay);

                            }
                        }

                        // Redraws the flag from the updated selected state. Every branch that does
                        // not return early reaches this line.
                        select_flag.setImageResource(param.selected ? R.drawable.ngr_patient_xuanzhong : R.drawable.ngr_patient_weixuan2);
                    }
                });

                break;
        }
        return null;
    }

}
