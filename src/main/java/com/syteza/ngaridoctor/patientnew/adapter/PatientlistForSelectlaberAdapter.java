/*
 * Binds Patient entries into list rows for a RecyclerView through BaseRecyclerViewAdapter. The
 * row's checkbox mirrors each patient's checked flag, beside the truncated name and type, signing
 * remaining time, age, sex, tags and avatar.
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
import com.android.sys.utils.AppUtils;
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

public class PatientlistForSelectlaberAdapter extends BaseRecyclerViewAdapter {

    private Activity activity;

    private final List<Patient> patients;

    private boolean selectable;

    /**
     * items goes to the base adapter and is kept as patients; activity supplies colours and the
     * avatar loader's context.
     */
    public PatientlistForSelectlaberAdapter(Activity activity, List<Patient> items, int layout, boolean selectable) {
        super(items, layout);
        this.activity = activity;
        this.patients = items;
        this.selectable = selectable;
    }

    @Override
    public ArrayList bindDataToView(BaseRecyclerViewAdapter.VH holder, int position, Object o) {
        return this.bindPatientItem(holder, position, (Patient) o);
    }

    /**
     * Fills every view of the row from model. Returns null, so no action view ids are handed back.
     */
    public ArrayList<Integer> bindPatientItem(BaseRecyclerViewAdapter.VH holder, int position, Patient model) {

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
        // Name and type text are both cut by AppUtils.truncate with a limit of 4.
        String patientName = AppUtils.truncate(model.getPatientName(), 4);
        String mCurPatientType = model.getPatientType();
        String remainDays = model.getRemainDates();
        String gender = model.getPatientSex();
        boolean hascare = model.getSignFlag();
        String strPatientType = AppUtils.truncate(model.getPatientTypeString(), 4);
        mTvPatientType.setText(strPatientType);
        // The checkbox is set both ways on every bind, so a recycled row never shows the previous
        // patient's check.
        if (model.isIschecked()) {
            chbox.setChecked(true);
        } else {
            chbox.setChecked(false);
        }

        // Signed patients show the icon and remaining time. The text turns red when it contains
        // the day character and uses the primary colour otherwise; an empty value keeps the
        // recycled view's previous colour.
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
        // A null or non yyyy-MM-dd birthday throws here and is logged, and the age view is
        // cleared.
        try {
            mTvPatientAge.setText(DateUtils.calculateAge(new SimpleDateFormat("yyyy-MM-dd").parse(model.getBirthday())));
        } catch (Exception e) {
            e.printStackTrace();
            mTvPatientAge.setText("");
        }
        // The same age is parsed again for the sex-and-age line; on failure that line shows the
        // sex followed by the age suffix with no number.
        String birthday = "";
        try {
            birthday = DateUtils.calculateAge(new SimpleDateFormat("yyyy-MM-dd").parse(model.getBirthday()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = model.getPhoto();
        mTvPatientName.setText(patientName);
        mTvPatientGender.setText(model.patientSexText + " " + birthday + "岁");
        List<String> labelNames = model.getLabelNames();
        List<RelationLabel> mTag = model.getLabels();

        // Plain label names take priority over RelationLabel objects; with neither, the tag layout
        // is emptied so recycled tags don't linger.
        if (labelNames != null && labelNames.size() != 0) {
            PublicTagHelper.showStringTags(mTfTag, labelNames);

        } else {
            if (mTag == null || mTag.size() == 0) {
                mTfTag.removeAllViews();
            } else {

                PublicTagHelper.showRelationLabels(mTfTag, mTag);
            }
        }

        PatientAvatarLoader.loadPatientAvatar(activity, model, mImgPatient);
        return null;
    }

}
