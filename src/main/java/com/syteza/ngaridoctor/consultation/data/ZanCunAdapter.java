/*
 * Binds Doctor records into a RecyclerView of avatar items and sets only each doctor's photo per
 * row. The constructor registers a single item layout and three view ids, for photo, row and
 * delete-select icon, which every bind returns to the base adapter. It also stores the selectable
 * flag and a reference to the doctor list.
 */
package com.syteza.ngaridoctor.consultation.data;

import android.widget.ImageView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

public class ZanCunAdapter extends BaseRecyclerViewAdapter {
    final ArrayList<Integer> viewIds = new ArrayList<Integer>();
    boolean selectable;
    private int counter = 0;
    private List<Doctor> doctors;

    public ZanCunAdapter(List<Doctor> zancuns, boolean selectable) {
        super(zancuns);
        mLayouts = new ArrayList(1);
        mLayouts.add(AppResources.layout.ngr_consult_item_zancun_doctors);
        this.selectable = selectable;
        viewIds.add(AppResources.id.iv_photo);
        viewIds.add(AppResources.id.list_item);
        // The delete-select icon id is returned alongside the photo and row ids.
        viewIds.add(AppResources.id.iv_delete_select);
        doctors=zancuns;
    }

    @Override
    public ArrayList bindDataToView(VH vh, int position, Object data) {
        return bindItemView(vh, position, (Doctor) data);
    }

    /**
     * Only the avatar is set per bind, and the returned ids list is the same shared instance each
     * time.
     */
    public ArrayList<Integer> bindItemView(VH vh, final int position, final Doctor doctor) {
        ImageView ivPhoto = (ImageView) vh.getView(AppResources.id.iv_photo);
        DoctorUiHelper.loadDoctorAvatar(doctor, ivPhoto);
        return viewIds;
    }

}
