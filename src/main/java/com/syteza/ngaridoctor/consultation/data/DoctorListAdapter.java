/*
 * Binds Doctor entities into recycler rows with name, professional title, department, hospital and
 * an avatar loaded through DoctorUiHelper. Each item is cast from T to Doctor, so the list must
 * hold only doctors. The binding matches the join-doctor list apart from the name view id.
 */
package com.syteza.ngaridoctor.consultation.data;

import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生列表
 */
public class DoctorListAdapter<T> extends BaseRecyclerViewAdapter<T> {
    private Resources resources = AppBootstrap.getResources2();

    public DoctorListAdapter(List<T> list, int layout) {
        super(list, layout);
    }

    @Override
    public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH vh, int i, T t) {
        ImageView photo = (ImageView) vh.getView(R.id.photo);
        TextView name = (TextView) vh.getView(R.id.name);
        TextView title = (TextView) vh.getView(R.id.title);
        TextView dep = (TextView) vh.getView(R.id.dep);
        TextView hospital = (TextView) vh.getView(R.id.hospital);

        Doctor bean = (Doctor) t;

        name.setText(bean.getName());
        title.setText(bean.getProTitleText());
        dep.setText(bean.organProfessionText);
        hospital.setText(bean.getOrganText());

        DoctorUiHelper.loadDoctorAvatar(bean, photo);

        // Returns no child view ids for the row.
        return null;
    }
}
