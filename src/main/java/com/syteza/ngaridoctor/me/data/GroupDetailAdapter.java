/*
 * Fills a group-member row from a GetLoginUserInfoResponse.Groups item. The member doctor's name,
 * title, department, hospital and domain go to text views, and a role label is set from the group
 * entry's leader value. The avatar is loaded through DoctorUiHelper.
 */
package com.syteza.ngaridoctor.me.data;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;

import eh.entity.base.Doctor;
import eh.entity.base.DoctorGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailAdapter<T> extends BaseRecyclerViewAdapter<T> {

    private Resources resources;

    public GroupDetailAdapter(List<T> data, int layout) {
        super(data, layout);
        // Resources are fetched once here and reused on every bind to build the domain line.
        resources = AppBootstrap.getResources2();
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, final T item) {
        // The avatar ImageView is looked up by the id named phone.
        ImageView photo = (ImageView) holder.getView(R.id.phone);
        TextView groupName = (TextView) holder.getView(R.id.group_name);
        TextView title = (TextView) holder.getView(com.tortalix.common.R.id.title);
        TextView isAdministrator = (TextView) holder.getView(R.id.isAdministrator);
        TextView dep = (TextView) holder.getView(R.id.dep);
        TextView hospital = (TextView) holder.getView(com.hyphenate.easeui.R.id.hospital);
        TextView des = (TextView) holder.getView(R.id.des);
        GetLoginUserInfoResponse.Groups groups = (GetLoginUserInfoResponse.Groups) item;
        Doctor doctor = groups.getMemberDoctor();
        DoctorGroup doctorGroup = groups.getDoctorGroup();
        groupName.setText(doctor.getName());
        title.setText(doctor.getProTitleText());
        dep.setText(doctor.organProfessionText);
        hospital.setText(doctor.getOrganText());
        // The localized domain label, a colon and a space come before the raw domain; a null
        // domain prints as "null".
        des.setText(resources.getString(R.string.domain) + ": " + doctor.getDomain());
        // The label is made visible first. Leader 1 and leader 2 each set their own fixed text,
        // and leader 0 hides it with INVISIBLE, keeping its space. Any other value leaves it
        // visible with its current text.
        isAdministrator.setVisibility(View.VISIBLE);
        if (doctorGroup.getLeader() == 1)
            isAdministrator.setText("团队长");
        if (doctorGroup.getLeader() == 2)
            isAdministrator.setText("管理员");
        if (doctorGroup.getLeader() == 0)
            isAdministrator.setVisibility(View.INVISIBLE);
        DoctorUiHelper.loadDoctorAvatar(doctor, photo);
        return null;
    }
}
