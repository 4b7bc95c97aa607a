/*
 * Lists group members with one action button per row. The button's label and its event depend on
 * removeMode. A tap posts a GroupMannageSettingActivity.GroupSelection on the default EventBus,
 * carrying the row's Groups item and a flag: false in remove mode and true otherwise. Registered
 * subscribers act on it, and the adapter changes no data itself.
 */
package com.syteza.ngaridoctor.me.data;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.me.GroupMannageSettingActivity;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.hyphenate.easeui.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GroupMannagesettingdapter<T> extends BaseRecyclerViewAdapter<T> {

    private Resources resources;
    /**
     * Set once in the constructor with no setter, so switching modes means building a new adapter.
     */
    private boolean removeMode;

    public GroupMannagesettingdapter(List<T> data, int layout, boolean removeMode) {
        super(data, layout);
        resources = AppBootstrap.getResources2();
        this.removeMode = removeMode;
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, final T item) {
        ImageView photo = (ImageView) holder.getView(R.id.photo);
        TextView tv_name = (TextView) holder.getView(com.syteza.ngaridoctor.nnzhys.R.id.tv_name);
        TextView tv_type = (TextView) holder.getView(com.syteza.ngaridoctor.nnzhys.R.id.tv_type);
        final GetLoginUserInfoResponse.Groups groups = (GetLoginUserInfoResponse.Groups) item;
        // The member doctor's name is read directly from its name field.
        tv_name.setText(groups.getMemberDoctor().name);
        // The listener is replaced on every bind, so the posted event always carries the item this
        // row shows.
        if (removeMode) {
            tv_type.setText("移除");
            tv_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The false flag marks this selection as a removal request.
                    EventBus.getDefault().post(new GroupMannageSettingActivity.GroupSelection(groups, false));
                }
            });
        } else {
            tv_type.setText("设为管理员");
            tv_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The true flag marks this selection as a request to set the member as
                    // administrator.
                    EventBus.getDefault().post(new GroupMannageSettingActivity.GroupSelection(groups, true));
                }
            });
        }
        DoctorUiHelper.loadDoctorAvatar(groups.getMemberDoctor(), photo);
        return null;
    }

}
