/*
 * Binds Doctor items into recycler rows with avatar, name, professional title, department,
 * hospital and a domain line, and hides the administrator badge. Long department and hospital
 * texts are trimmed with an ellipsis. Resources come from AppBootstrap once at construction and
 * are used for the domain label.
 */
package com.syteza.ngaridoctor.me.data;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.hyphenate.easeui.R;

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

public class GuanzhuByDoctorAdapter<T> extends BaseRecyclerViewAdapter<T> {
    private Resources resources;

    public GuanzhuByDoctorAdapter(List<T> arrayList, int layoutId) {
        super(arrayList, layoutId);
        resources = AppBootstrap.getResources2();
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH vh, int position, T data) {
        ImageView photo = (ImageView) vh.findView(R.id.photo);
        TextView name = (TextView) vh.findView(com.syteza.ngaridoctor.nnzhys.R.id.group_name);
        TextView title = (TextView) vh.findView(com.tortalix.common.R.id.title);
        ImageView isAdministrator = (ImageView) vh.findView(com.syteza.ngaridoctor.nnzhys.R.id.isAdministrator);
        TextView dep = (TextView) vh.findView(com.syteza.ngaridoctor.nnzhys.R.id.dep);
        TextView hospital = (TextView) vh.findView(R.id.hospital);
        TextView des = (TextView) vh.findView(com.syteza.ngaridoctor.nnzhys.R.id.des);


        // The list elements must be Doctor instances whatever T is; any other type fails this
        // cast.
        Doctor doctor = (Doctor) data;
        name.setText(doctor.getName());
        title.setText(doctor.getProTitleText());
        // Department text longer than six characters is cut to its first six plus "...", so a
        // nine-character text shows six characters and the ellipsis.
        String departmentText = doctor.organProfessionText.length() > 6 ? doctor.organProfessionText.substring(0, 6) + "..." : doctor.organProfessionText;
        dep.setText(departmentText);
        // Hospital text is trimmed the same way at ten characters; a text of exactly ten stays
        // whole because the test is strictly greater.
        String doctorHospitalText = doctor.getOrganText().length() > 10 ? doctor.getOrganText().substring(0, 10) + "..." : doctor.getOrganText();
        hospital.setText(doctorHospitalText);
        des.setText(resources.getString(com.syteza.ngaridoctor.nnzhys.R.string.domain) + ": " + doctor.getDomain());
        // INVISIBLE keeps the badge's space reserved, unlike the GONE used in
        // MyRelationDoctorListAdapter.
        isAdministrator.setVisibility(View.INVISIBLE);
        DoctorUiHelper.loadDoctorAvatar(doctor, photo);

        return null;
    }
}
