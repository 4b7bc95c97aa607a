/*
 * Binds one group-member record per row. Each item supplies a member doctor and that doctor's
 * group entry. The doctor's name, title, department, hospital and domain fill the row's text
 * views, and the avatar is loaded through DoctorUiHelper. A marker image shows only when the group
 * entry's leader value is 2.
 */
package com.syteza.ngaridoctor.me.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.http.response_legency.GetDoctorGroupAndDoctorByDoctorIdResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.hyphenate.easeui.R;

import eh.entity.base.Doctor;
import eh.entity.base.DoctorGroup;

import java.util.ArrayList;
import java.util.List;

public class FensiByDoctorListAdapter<T> extends BaseRecyclerViewAdapter<T> {

    public FensiByDoctorListAdapter(List<T> data, int layout) {
        super(data, layout);
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, final T item) {
        ImageView photo = (ImageView) holder.getView(R.id.photo);
        TextView groupName = (TextView) holder.getView(com.syteza.ngaridoctor.nnzhys.R.id.group_name);
        TextView title = (TextView) holder.getView(com.tortalix.common.R.id.title);
        ImageView isAdministrator = (ImageView) holder.getView(com.syteza.ngaridoctor.nnzhys.R.id.isAdministrator);
        TextView dep = (TextView) holder.getView(com.syteza.ngaridoctor.nnzhys.R.id.dep);
        TextView hospital = (TextView) holder.getView(R.id.hospital);
        TextView des = (TextView) holder.getView(com.syteza.ngaridoctor.nnzhys.R.id.des);
        // The generic item is cast without a check, so the list must hold Body objects or binding
        // throws ClassCastException.
        GetDoctorGroupAndDoctorByDoctorIdResponse.Body body = (GetDoctorGroupAndDoctorByDoctorIdResponse.Body) item;
        Doctor doctor = body.getMemberDoctor();
        DoctorGroup doctorGroup = body.getDoctorGroup();
        groupName.setText(doctor.getName());
        title.setText(doctor.getProTitleText());
        dep.setText(doctor.organProfessionText);
        hospital.setText(doctor.getOrganText());
        // The domain line is the localized domain label, a colon and a space, then the raw domain
        // value. String concatenation turns a null domain into the text "null".
        des.setText(AppBootstrap.getResources2().getString(com.syteza.ngaridoctor.nnzhys.R.string.domain) + ": " + doctor.getDomain());
        // INVISIBLE rather than GONE keeps the marker's space, so rows stay aligned whether or not
        // it shows.
        isAdministrator.setVisibility(doctorGroup.getLeader() == 2 ? View.VISIBLE : View.INVISIBLE);
        DoctorUiHelper.loadDoctorAvatar(doctor, photo);
        return null;
    }

}
