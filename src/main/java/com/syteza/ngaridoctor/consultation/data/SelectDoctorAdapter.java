/*
 * Binds Doctor records into a RecyclerView of selectable doctor rows showing name and title,
 * specialty, department, consultation price, an appointment badge and an avatar. The logged-in
 * session doctor's own row is forced into an already-selected, non-toggleable state by writing
 * unDischeckable on the model. Each bind returns the same list of view ids, for the photo and the
 * whole row, to the base adapter.
 */
package com.syteza.ngaridoctor.consultation.data;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.NumberUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

public class SelectDoctorAdapter extends BaseRecyclerViewAdapter {
    /**
     * Fixed ids handed back from every bind; this one list is shared rather than rebuilt per row.
     */
    final ArrayList<Integer> viewIds = new ArrayList<Integer>();
    boolean showAppointTag;

    public SelectDoctorAdapter(List doctors) {
        super(doctors);
        mLayouts = new ArrayList(1);
        mLayouts.add(AppResources.layout.ngr_consult_item_select_doctor_center);
        this.showAppointTag = true;
        viewIds.add(AppResources.id.iv_photo);
        viewIds.add(AppResources.id.list_item);
    }

    @Override
    public ArrayList bindDataToView(VH vh, int position, Object data) {
        return bindItemView(vh, position, (Doctor) data);
    }

    public ArrayList<Integer> bindItemView(VH vh, final int position, final Doctor doctor) {
        TextView attending = (TextView) vh.getView(AppResources.id.tv_attending_disease);
        TextView department = (TextView) vh.getView(AppResources.id.tv_department_hospital);
        TextView seeDoctors = (TextView) vh.getView(AppResources.id.view_bager);
        TextView tvName = (TextView) vh.getView(AppResources.id.tv_name);
        ImageView ivPhoto = (ImageView) vh.getView(AppResources.id.iv_photo);
        CheckBox checkbox = (CheckBox) vh.getView(AppResources.id.chbox);
        TextView yaoqing = (TextView) vh.getView(AppResources.id.yaoqin);
        TextView tvPrices = (TextView) vh.getView(AppResources.id.tv_doctor_clinic_price);
        // A missing title leaves only the name followed by two spaces.
        String title = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;
        tvName.setText(doctor.name + "  " + title);
        // The badge needs both haveAppoint == 1 and showAppointTag, which the constructor sets
        // true.
        if (doctor.haveAppoint == 1 && showAppointTag)
            seeDoctors.setVisibility(View.VISIBLE);
        else
            seeDoctors.setVisibility(View.GONE);
        attending.setText("擅长:" + doctor.domain);
        department.setText(doctor.organProfessionText);
        // A null price hides the price view; otherwise the price is shown formatted after a yuan
        // sign. Visibility is set in both branches because rows are recycled.
        if (doctor.meetClinicPrice == null) {
            tvPrices.setVisibility(View.GONE);
        } else {
            tvPrices.setVisibility(View.VISIBLE);
            tvPrices.setText("¥" + NumberUtils.format(doctor.meetClinicPrice.doubleValue()));
        }
        // This sets the flag on the Doctor object itself, so it stays true after the row scrolls
        // away and for every later bind of that doctor.
        if (doctor.getDoctorId().equals(AppSession.doctor.getDoctorId())) {
            doctor.unDischeckable = true;
        }
        // Locked rows swap the checkbox drawable for the already-selected icon and show the yaoqin
        // label. Other rows set checked explicitly both ways, so a recycled view does not carry
        // over an earlier doctor's tick.
        if (doctor.unDischeckable) {
            checkbox.setButtonDrawable(AppResources.drawable.already_select);
            yaoqing.setVisibility(View.VISIBLE);
        } else {
            yaoqing.setVisibility(View.GONE);
            checkbox.setButtonDrawable(AppResources.drawable.checkbox);
            if (doctor.isIschecked())
                checkbox.setChecked(true);
            else
                checkbox.setChecked(false);
        }
        DoctorUiHelper.loadDoctorAvatar(doctor, ivPhoto);
        return viewIds;
    }

}
