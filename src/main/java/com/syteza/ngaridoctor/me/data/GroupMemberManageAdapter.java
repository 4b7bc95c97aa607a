/*
 * Binds GetDoctorGroupAndDoctorByDoctorIdResponse.Body items to member rows. The member doctor's
 * name, title, department, hospital and domain fill text views, and the avatar loads via
 * DoctorUiHelper. A role image is chosen from the group entry's leader value.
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

public class GroupMemberManageAdapter<T> extends BaseRecyclerViewAdapter<T> {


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
        // The label is fetched through AppBootstrap on every bind. It is followed by a colon, a
        // space and the raw domain, which prints "null" when missing.
        des.setText(AppBootstrap.getResources2().getString(com.syteza.ngaridoctor.nnzhys.R.string.domain) + ": " + doctor.getDomain());
        // Leader 1 shows one drawable and leader 2 another. Visibility is set in both branches, so
        // a row recycled from a hidden state shows its image again.
        if (doctorGroup.getLeader() == 1) {
            isAdministrator.setVisibility(View.VISIBLE);
            isAdministrator.setImageResource(com.syteza.ngaridoctor.nnzhys.R.drawable.yishengguanlishouxi);
        } else if (doctorGroup.getLeader() == 2) {
            isAdministrator.setVisibility(View.VISIBLE);
            isAdministrator.setImageResource(com.syteza.ngaridoctor.nnzhys.R.drawable.yishengguanliyuan);
        } else {
            // Any other leader value uses GONE, which removes the image's space, unlike the
            // INVISIBLE used by the other member adapters.
            isAdministrator.setVisibility(View.GONE);
        }
        DoctorUiHelper.loadDoctorAvatar(doctor, photo);
        return null;
    }

    /**
     * Protected, so only subclasses or code in this package can create it. It passes null as the
     * data argument.
     */
    protected GroupMemberManageAdapter() {
        super(null);
    }
}
