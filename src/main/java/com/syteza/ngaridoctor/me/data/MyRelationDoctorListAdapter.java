/*
 * Binds Doctor items into recycler rows with avatar, name, professional title, department,
 * hospital and a domain line, and removes the administrator badge from the layout. Texts are shown
 * in full, and the domain label is read from the row view's own resources.
 */
package com.syteza.ngaridoctor.me.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.hyphenate.easeui.R;

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

public class MyRelationDoctorListAdapter<T> extends BaseRecyclerViewAdapter<T> {

    public MyRelationDoctorListAdapter(List<T> arrayList, int layoutId) {
        super(arrayList, layoutId);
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

        // Elements must be Doctor instances whatever T is; any other type fails this cast.
        Doctor doctor = (Doctor) data;
        // GONE frees the badge's space, so neighbouring views can take it.
        isAdministrator.setVisibility(View.GONE);
        name.setText(doctor.getName());
        title.setText(doctor.getProTitleText());
        dep.setText(doctor.organProfessionText);
        hospital.setText(doctor.getOrganText());
        // Reading the label through the TextView's resources means the adapter needs no Resources
        // field; the line is the domain label, a colon and a space, then the doctor's domain.
        des.setText(des.getResources().getString(com.syteza.ngaridoctor.nnzhys.R.string.domain) + ": " + doctor.getDomain());
        DoctorUiHelper.loadDoctorAvatar(doctor, photo);
        return null;
    }
}
