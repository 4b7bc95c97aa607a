/*
 * Binds Patient records into rows showing an avatar, a truncated name and type, sex with the
 * computed age, tags, and a checked or unchecked marker. Each bind reads only the patient object,
 * so a row changes appearance only when it is rebound after its data changes. The adapter
 * registers no click handling of its own.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SelectInnerRecycleViewAdapter extends BaseRecyclerViewAdapter {
    private Context context;


    @Override
    public ArrayList bindDataToView(VH vh, int position, Object data) {
        return bindPatientItem(vh, position, ((Patient) data));
    }

    public SelectInnerRecycleViewAdapter(Context context, List<Patient> dataList, int layoutId) {
        super(dataList, layoutId);
        this.context = context;

    }


    @Override
    public void setDataList(List dataList) {
        super.setDataList(dataList);
    }

    public ArrayList<Integer> bindPatientItem(VH vh, int position, Patient p) {

        ImageView imgPatient = (ImageView) vh.getView(R.id.imgPatient);
        ImageView xuanzhong = (ImageView) vh.getView(R.id.select_flag);
        LinearLayout llitem = (LinearLayout) vh.getView(R.id.llitem);
        TextView lblpatientname = (TextView) vh.getView(R.id.lblpatientname);
        TextView lblpatientType = (TextView) vh.getView(R.id.lblpatientType);
        TextView lblsexage = (TextView) vh.getView(R.id.lblsexage);
        TagFlowLayout lltag = (TagFlowLayout) vh.getView(R.id.lltag);

        // AppUtils.truncate is called on both name and type with a limit of 4.
        lblpatientname.setText(AppUtils.truncate(p.getPatientName(),4));
        lblpatientType.setText(AppUtils.truncate(p.getPatientTypeString(),4));
        // Age stays "0" when parsing the birthday with yyyy-MM-dd throws, and the exception is
        // only printed.
        String age = "0";
        try {
            age = DateUtils.calculateAge(new SimpleDateFormat(
                    "yyyy-MM-dd").parse(p.getBirthday()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the age is "0", whether by default or as computed, only the sex text is shown;
        // otherwise the sex text is followed by a space, the age and the age suffix.
        if (age.equals("0")) {
            lblsexage.setText("" + p.patientSexText);
        } else {
            lblsexage.setText(p.patientSexText + " " + age + "岁");
        }
        List<String> tagNames = p.getLabelNames();
        List<RelationLabel> labels = p.getLabels();
        // String label names take priority over RelationLabel objects. With neither, the tag
        // layout is cleared so a recycled row shows no old tags.
        if (tagNames==null||tagNames.size()==0) {
            if(labels ==null||labels.size()==0) {
                lltag.removeAllViews();
            }else{
                PublicTagHelper.showRelationLabels(lltag, labels);
            }
        } else {
            PublicTagHelper.showStringTags(lltag, tagNames);
        }
        // The marker image is set from isCheck on every bind.
        xuanzhong.setImageResource(p.isCheck() ? R.drawable.ngr_patient_xuanzhong : R.drawable.ngr_patient_weixuan2);
        PatientAvatarLoader.loadPatientAvatar(context,p,imgPatient);
        return null;
    }
}
