/*
 * Binds the user's groups to rows showing the member doctor's name, department, hospital and
 * avatar. Each row has two click targets. The code image starts QRCodeSingleTeamActivity for that
 * group. The detail text calls openGroupDetail on the hosting GroupListActivity.
 */
package com.syteza.ngaridoctor.me.data;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.circleImageView.CircleImageView;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.me.GroupListActivity;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.qrcode.QRCodeSingleTeamActivity;
import com.hyphenate.easeui.R;

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter<T> extends BaseRecyclerViewAdapter<T> {
    /**
     * The host activity is used to start the QR screen and is cast to GroupListActivity for detail
     * taps, so it must be that type.
     */
    private Activity activity;

    public GroupListAdapter(List<T> data, int layout, Activity a) {
        super(data, layout);
        this.activity = a;
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, final T item) {
        CircleImageView photo = (CircleImageView) holder.getView(R.id.photo);
        TextView groupName = (TextView) holder.getView(com.syteza.ngaridoctor.nnzhys.R.id.group_name);
        TextView dep = (TextView) holder.getView(com.syteza.ngaridoctor.nnzhys.R.id.dep);
        TextView detail = (TextView) holder.getView(com.syteza.ngaridoctor.nnzhys.R.id.tv_detail);
        ImageView emrCode = (ImageView) holder.getView(com.syteza.ngaridoctor.nnzhys.R.id.img_emrcode);
        final GetLoginUserInfoResponse.Groups groups = (GetLoginUserInfoResponse.Groups) item;
        // Listeners are replaced on every bind, so a recycled row always acts on the item it
        // currently shows.
        emrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QR screen opens only when the group and its member doctor's id are present;
                // otherwise the tap does nothing.
                if (groups != null && groups.getMemberDoctor().getDoctorId() != null) {
                    QRCodeSingleTeamActivity.start(GroupListAdapter.this.activity, groups);
                }
            }
        });
        Doctor doctor = groups.getMemberDoctor();
        groups.getDoctorGroup();
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GroupListActivity) activity).openGroupDetail(groups);
            }
        });
        // The name is shortened by AppUtils.truncate with a limit of 6.
        groupName.setText(AppUtils.truncate(doctor.getName(), 6));
        // Department and hospital share one view, separated by two spaces.
        dep.setText(doctor.organProfessionText + "  " + doctor.getOrganText());
        // An empty domain, or the literal string "null", is replaced with an empty string on the
        // doctor object itself. The change persists in the shared data item even though this row
        // shows no domain.
        if (StringUtils.isEmpty(doctor.getDomain()) || doctor.getDomain().equals("null")) {
            doctor.setDomain("");
        }
        DoctorUiHelper.loadDoctorAvatar(doctor, photo);
        return null;
    }
}
