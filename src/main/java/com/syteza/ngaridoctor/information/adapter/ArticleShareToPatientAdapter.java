/*
 * Lists patients an article can be shared with, mixing section header rows with patient rows. A
 * param with no patient is a header titled by its status; any other param is a patient row.
 * Tapping a patient row flips the patient's isSelectedByUser flag and moves the patient between
 * the hosting activity's selectedPatients and unselectedPatients maps, keyed by mpiId. It then
 * asks the activity to refreshSelection. The Context passed in must be an
 * ArticleShareToPatientActivity, because the click handler casts to it.
 */
package com.syteza.ngaridoctor.information.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseListAdapter;
import com.android.sys.component.adapter.ViewHolder;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.article.R;
import com.syteza.ngaridoctor.information.ArticleShareToPatientActivity;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArticleShareToPatientAdapter extends BaseListAdapter<ArticleShareToPatientAdapter.AdapterParam> {

    /**
     * Holds the same list object given to the base adapter, so positions used here index the rows
     * the base adapter shows.
     */
    private List<AdapterParam> params = null;
    private Context context;

    /**
     * getItemViewType only ever returns 0 (header) or 1 (patient), and those are the types
     * bindItemView switches on.
     */
    public ArticleShareToPatientAdapter(ArrayList<AdapterParam> params, int[] layoutRes, Context context) {
        super(params, layoutRes);
        this.params = params;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty list reports type 1 before any get(position) call.
        if (params == null || params.size() == 0)
            return 1;
        // A null patient is the only marker of a header row.
        if (params.get(position).patient == null) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public ArrayList<Integer> bindItemView(int position, View itemView, ViewGroup parent, int type) {
        // The patient is read before the switch. It is null for header rows and is dereferenced
        // only in case 1.
        final Patient patient = params.get(position).patient;
        switch (type) {
            case 0:
                TextView tv_title = ViewHolder.get(itemView, R.id.tv_title);
                // Header params need a non-null status. Any status other than "scancode" or
                // "other" leaves the title unchanged, which may be text from a reused view.
                if (params.get(position).status.equals("scancode")) {
                    tv_title.setText(context.getResources().getString(R.string.ngr_article_followup_jinqisaomaguanzhu));
                } else if (params.get(position).status.equals("other")) {
                    tv_title.setText(context.getResources().getString(R.string.ngr_article_followup_qitahuanzhe));
                }
                break;

            case 1:
                LinearLayout llitem = ViewHolder.get(itemView, R.id.llitem);
                ImageView imgPatient = ViewHolder.get(itemView, R.id.imgPatient);
                TextView lblpatientname = ViewHolder.get(itemView, R.id.lblpatientname);
                TextView lblpatientType = ViewHolder.get(itemView, R.id.lblpatientType);
                TextView lblage = ViewHolder.get(itemView, R.id.lblage);
                TagFlowLayout lltag = ViewHolder.get(itemView, R.id.lltag);
                final ImageView selectFlag = ViewHolder.get(itemView, R.id.select_flag);
                TextView tv_self = ViewHolder.get(itemView, R.id.tv_self);
                if (patient.isOwn) {
                    tv_self.setVisibility(View.VISIBLE);
                } else {
                    tv_self.setVisibility(View.GONE);
                }
                patient.getMpiId();
                String patientName = patient.getPatientName();
                patient.getPatientType();
                patient.getRemainDates();
                patient.getPatientSex();
                patient.getSignFlag();
                String patientTypeString = patient.getPatientTypeString();


                //显示年龄
                String age = "";
                // The birthday is parsed as yyyy-MM-dd. A null or unparsable value is caught, and
                // age stays "".
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date bDate = sdf.parse(patient.getBirthday());
                    age = DateUtils.calculateAge(bDate);
                    lblage.setText(age);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An age of "" or "0" shows only the sex text. For example, age "34" gives the sex
                // text + " 34岁".
                if (age.length() == 0 || age.equals("0")) {
                    lblage.setText("" + patient.patientSexText);
                } else {
                    lblage.setText(patient.patientSexText + " " + age + "岁");

                }

                //更新患者信息
                patient.getPhoto();
                lblpatientname.setText(patientName);
                lblpatientType.setText(patientTypeString);
                List<String> names = patient.getLabelNames();
                List<RelationLabel> labels = patient.getLabels();
                // Label names take priority over the RelationLabel list. Clearing the flow layout
                // removes tags left behind by a reused row.
                if (names != null && names.size() != 0) {
                    PublicTagHelper.showStringTags(lltag, names);
                } else if (labels != null && labels.size() != 0) {
                    PublicTagHelper.showRelationLabels(lltag, labels);
                } else {
                    lltag.removeAllViews();
                }

                llitem.setTag(R.id.ngr_article_tag_position, position);
                PatientAvatarLoader.loadPatientAvatar(context, patient, imgPatient);
                lblpatientname.setTextColor(lblpatientname.getResources().getColor(R.color.ngr_textColorPrimary));
                // The icon is set from the model flag on every bind, so a recycled view shows this
                // patient's own selection.
                selectFlag.setImageResource(patient.isSelectedByUser ? R.drawable.ngr_article_xuanzhong : R.drawable.ngr_article_weixuan2);
                // A new listener is attached on every bind. It captures this row's patient and
                // icon, replacing any listener from a previous patient.
                llitem.setOnClickListener(new InternalClickListener() {
                    @Override
                    public void onClickInternal(View v) {
                        // The flag lives on the Patient, so the selection survives rebinding.
                        // Keying both maps by mpiId keeps at most one entry per patient in each
                        // map.
                        patient.isSelectedByUser = !patient.isSelectedByUser;
                        if (patient.isSelectedByUser) {
                            ((ArticleShareToPatientActivity) context).selectedPatients.put(patient.getMpiId(), patient);
                            ((ArticleShareToPatientActivity) context).unselectedPatients.remove(patient.getMpiId());
                            Log.i("mSelectedPatients2", "" + ((ArticleShareToPatientActivity) context).selectedPatients.size());
                        } else {
                            ((ArticleShareToPatientActivity) context).selectedPatients.remove(patient.getMpiId());
                            ((ArticleShareToPatientActivity) context).unselectedPatients.put(patient.getMpiId(), patient);
                        }
                        // Updates only this row's icon directly, without rebinding the list.
                        selectFlag.setImageResource(patient.isSelectedByUser ? R.drawable.ngr_article_xuanzhong : R.drawable.ngr_article_weixuan2);
                        ((ArticleShareToPatientActivity) context).refreshSelection();
                    }
                });

                break;
        }
        return null;
    }

    @Override
    public boolean isItemEnabled(int position) {
        // Reports true for position 0 only.
        if (position == 0) {
            return true;
        }
        return false;
    }

    /**
     * Carries one row's data and is Serializable with a fixed serialVersionUID.
     */
    public static class AdapterParam implements Serializable {
        private static final long serialVersionUID = 3671408728949639321L;

        public AdapterParam(Patient patient, String status, boolean selected, boolean canClick) {
            this.patient = patient;
            this.status = status;
            this.selected = selected;
            this.canClick = canClick;
        }


        /**
         * Null for header rows and set for patient rows; getItemViewType relies on this.
         */
        public Patient patient;
        /**
         * 状态：scancode(近期扫码关注)、other（其他患者）
         */
        public String status;
        public boolean selected;
        public boolean canClick;

    }
}
