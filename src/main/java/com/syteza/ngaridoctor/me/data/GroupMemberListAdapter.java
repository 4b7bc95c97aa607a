/*
 * Binds GetDoctorGroupAndDoctorByDoctorIdResponse.Body items to member rows. The member doctor's
 * name, title, department, hospital and domain fill text views, and the avatar comes from
 * DoctorUiHelper. A marker image appears only for leader value 2.
 */
package com.syteza.ngaridoctor.me.data;

import android.content.res.Resources;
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

public class GroupMemberListAdapter<T> extends BaseRecyclerViewAdapter<T> {

    /**
     * This field initializer runs when the instance is created, before the constructor body, so
     * the resources are ready for every bind.
     */
    private Resources resources = AppBootstrap.getResources2();

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, final T item) {
        ImageView photo = (ImageView) holder.getView(R.id.photo);
        TextView groupName = (TextView) holder.getView(com.syteza.ngaridoctor.nnzhys.R.id.group_name);
        TextView title = (TextView) holder.getView(com.tortalix.common.R.id.title);
        ImageView isAdministrator = (ImageView) holder.getView(com.syteza.ngaridoctor.nnzhys.R.id.isAdministrator);
        TextView dep = (TextView) holder.getView(com.syteza.ngaridoctor.nnzhys.R.id.dep);
        TextView hospital = (TextView) holder.getView(R.id.hospital);
        TextView des = (TextView) holder.getView(com.syteza.ngaridoctor.nnzhys.R.id.des);
        // The generic item is cast without a check, so the list must hold Body objects.
        GetDoctorGroupAndDoctorByDoctorIdResponse.Body body = (GetDoctorGroupAndDoctorByDoctorIdResponse.Body) item;
        Doctor doctor = body.getMemberDoctor();
        DoctorGroup doctorGroup = body.getDoctorGroup();
        groupName.setText(doctor.getName());
        title.setText(doctor.getProTitleText());
        dep.setText(doctor.organProfessionText);
        hospital.setText(doctor.getOrganText());
        // The domain line joins the localized label, a colon and a space, and the raw domain; a
        // null domain shows as "null".
        des.setText(resources.getString(com.syteza.ngaridoctor.nnzhys.R.string.domain)  + ": " + doctor.getDomain());
        int leader = doctorGroup.getLeader();
        // INVISIBLE keeps the marker's space, so rows without it stay aligned with rows that have
        // it.
        isAdministrator.setVisibility(leader == 2 ? View.VISIBLE : View.INVISIBLE);
        DoctorUiHelper.loadDoctorAvatar(doctor, photo);
        return null;
    }

    /**
     * Protected, so only subclasses or code in this package can create it. It passes null as the
     * data argument.
     */
    protected GroupMemberListAdapter() {
        super(null);
    }
}
