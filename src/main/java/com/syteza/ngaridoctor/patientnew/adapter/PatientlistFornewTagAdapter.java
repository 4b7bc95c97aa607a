/*
 * Binds Patient entries into list rows for a RecyclerView through BaseRecyclerViewAdapter. When
 * checkMode is on, a checkbox mirroring each patient's checked flag replaces the avatar. The row
 * also shows name, type, signing remaining time, age, sex-and-age text and tags, and the row's
 * item id is returned as its action view.
 */
package com.syteza.ngaridoctor.patientnew.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.patient.PatientResources.Color2;
import com.syteza.ngaridoctor.patient.PatientResources.IdRes2;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PatientlistFornewTagAdapter extends BaseRecyclerViewAdapter {

    private Activity activity;

    private final List<Patient> patients;

    private boolean checkMode;

    /**
     * checkMode is not set here, so it keeps its default false and rows start in avatar mode.
     */
    public PatientlistFornewTagAdapter(Activity activity, List<Patient> patients, int layoutId) {
        super(patients, layoutId);
        this.activity = activity;
        this.patients = patients;
    }

    @Override
    public ArrayList bindDataToView(BaseRecyclerViewAdapter.VH holder, int position, Object o) {
        // The base adapter passes the raw object, so the data list must hold only Patient
        // instances.
        return this.bindPatientItem(holder, position, (Patient) o);
    }

    public ArrayList<Integer> bindPatientItem(BaseRecyclerViewAdapter.VH holder, int position, Patient model) {

        ArrayList<Integer> actions = new ArrayList<>();
        // The single action id returned for the row is list_item_patient, handed back to the base
        // adapter with the bound row.
        actions.add(IdRes2.list_item_patient);

        CheckBox chbox = (CheckBox) holder.getView(IdRes2.chbox);
        LinearLayout llitem = (LinearLayout) holder.getView(IdRes2.llitem);
        ImageView mImgPatient = (ImageView) holder.getView(IdRes2.imgPatient);
        TextView mTvPatientName = (TextView) holder.getView(IdRes2.lblpatientname);
        TextView mTvPatientType = (TextView) holder.getView(IdRes2.lblpatientType);
        TextView mTvSign = (TextView) holder.getView(IdRes2.lblremaintime);
        TextView mTvPatientAge = (TextView) holder.getView(IdRes2.lblage);
        TextView mTvSignIcon = (TextView) holder.getView(IdRes2.lblsign);
        TextView mTvPatientGender = (TextView) holder.getView(IdRes2.lblsexage);
        final TagFlowLayout mTfTag = (TagFlowLayout) holder.getView(IdRes2.lltag);
        String mpi = model.getMpiId();
        String patientName = model.getPatientName();
        String mCurPatientType = model.getPatientType();
        String remainDays = model.getRemainDates();
        String gender = model.getPatientSex();
        boolean hascare = model.getSignFlag();
        String strPatientType = model.getPatientTypeString();
        // Check mode swaps the avatar for the checkbox and copies the patient's checked flag.
        // Outside it the checkbox is hidden but keeps whatever check it last had.
        if (checkMode) {
            chbox.setVisibility(View.VISIBLE);
            mImgPatient.setVisibility(View.GONE);
            if (model.isIschecked()) {
                chbox.setChecked(true);
            } else {
                chbox.setChecked(false);
            }
        } else {
            chbox.setVisibility(View.GONE);
            mImgPatient.setVisibility(View.VISIBLE);
        }

        // Signed patients show the icon and remaining time, in red when the text contains the day
        // character and in the primary colour otherwise. An empty value leaves the previous
        // colour.
        if (hascare) {
            mTvSignIcon.setVisibility(View.VISIBLE);
            mTvSign.setText(model.getRemainDates());
            mTvSign.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(remainDays)) {
                if (remainDays.contains("天")) {
                    mTvSign.setTextColor(activity.getResources().getColor(Color2.red));
                } else {
                    mTvSign.setTextColor(activity.getResources().getColor(Color2.ngr_textColorPrimary));
                }
            }
        } else {
            mTvSignIcon.setVisibility(View.GONE);
            mTvSign.setVisibility(View.GONE);
        }
        // A null or unparsable birthday is logged, and the age view is cleared.
        try {
            mTvPatientAge.setText(DateUtils.calculateAge(new SimpleDateFormat("yyyy-MM-dd").parse(model.getBirthday())));
        } catch (Exception e) {
            e.printStackTrace();
            mTvPatientAge.setText("");
        }
        // Parsed again for the sex-and-age line. If parsing fails, the line shows the sex and the
        // age suffix with no number.
        String birthday = "";
        try {
            birthday = DateUtils.calculateAge(new SimpleDateFormat("yyyy-MM-dd").parse(model.getBirthday()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = model.getPhoto();
        mTvPatientName.setText(patientName);
        mTvPatientType.setText(strPatientType);
        mTvPatientGender.setText(model.patientSexText + " " + birthday + "岁");
        List<String> labelNames = model.getLabelNames();
        List<RelationLabel> mTag = model.getLabels();

        // Label names win over RelationLabel objects; when both are absent the tag layout is
        // cleared, so a reused row shows no old tags.
        if (labelNames != null && labelNames.size() != 0) {
            PublicTagHelper.showStringTags(mTfTag, labelNames);

        } else {
            if (mTag == null || mTag.size() == 0) {
                mTfTag.removeAllViews();
            } else {

                PublicTagHelper.showRelationLabels(mTfTag, mTag);
            }
        }

        // The avatar is loaded even in check mode, while the image view is hidden.
        PatientAvatarLoader.loadPatientAvatar(activity, model, mImgPatient);
        return actions;
    }
}
