/*
 * Shows selectable doctors in one fixed layout with name and title, expertise, department and
 * hospital, an optional appointment badge and an optional consultation price. bindDataToView
 * delegates to bindDoctorView, which fills the row and returns the same two child view ids (photo
 * and row) on every call.
 */
package com.syteza.ngaridoctor.consultation.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.PriceUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

public class DoctorAdapter extends BaseRecyclerViewAdapter<Doctor> {

    /**
     * Built once in the constructor and returned from every bind, so callers must not change it.
     */
    final ArrayList<Integer> childViewIds = new ArrayList<>();
    /**
     * Set by the constructor; the badge needs both this flag and haveAppoint == 1.
     */
    boolean showAppointBadge;

    @Override
    public ArrayList bindDataToView(VH vh, int position, Doctor item) {
        return bindDoctorView(vh, position, item);
    }

    public DoctorAdapter(List<Doctor> list, boolean pShowAppointBadge) {
        super(list);
        // Replaces the layout list with a single entry, so every row uses
        // ngr_consult_item_select_doctor.
        this.mLayouts = new ArrayList<>(1);
        this.mLayouts.add(R.layout.ngr_consult_item_select_doctor);
        showAppointBadge = pShowAppointBadge;
        childViewIds.add(R.id.iv_photo);
        childViewIds.add(R.id.list_item);
    }

    /**
     * 绑定医生列表数据
     */
    public ArrayList<Integer> bindDoctorView(VH v, int position, Doctor doctor) {
        TextView diseaseTv = (TextView) v.getView(R.id.tv_attending_disease);
        TextView departmentHospitalTv = (TextView) v.getView(R.id.tv_department_hospital);
        TextView badge = (TextView) v.getView(R.id.view_bager);
        TextView tv_name = (TextView) v.getView(R.id.tv_name);
        ImageView iv_photo = (ImageView) v.getView(R.id.iv_photo);
        TextView tv_doctor_clinic_price = (TextView) v.getView(R.id.tv_doctor_clinic_price);
        // A missing title becomes "", so the name is still followed by two spaces.
        String pro_title = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;
        tv_name.setText(doctor.name + "  " + pro_title);

        if (doctor.haveAppoint == 1 && showAppointBadge)
            badge.setVisibility(View.VISIBLE);
        else
            badge.setVisibility(View.GONE);

        diseaseTv.setText("擅长:" + doctor.domain);
        departmentHospitalTv.setText(doctor.organProfessionText + "  " + doctor.organText);

        // A null price hides the view; otherwise it shows "¥" plus the PriceUtils format.
        if (doctor.meetClinicPrice == null) {
            tv_doctor_clinic_price.setVisibility(View.GONE);
        } else {
            tv_doctor_clinic_price.setVisibility(View.VISIBLE);
            tv_doctor_clinic_price.setText("¥" + PriceUtils.format(doctor.meetClinicPrice));
        }

        DoctorUiHelper.loadDoctorAvatar(doctor, iv_photo);
        return childViewIds;
    }
}
