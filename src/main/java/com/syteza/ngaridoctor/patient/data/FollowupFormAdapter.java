/*
 * Fills each text row of a follow-up form list from a FollowupFormBody: the assess name on the
 * first line and the type name on the second.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseListAdapter;
import com.syteza.ngaridoctor.patient.PatientResources;
import eh.entity.mpi.FollowupFormBody;
import java.util.ArrayList;
import java.util.List;

/**
 * The follow-up forms that can be sent: name and type.
 */
public class FollowupFormAdapter extends BaseListAdapter<FollowupFormBody> {

    public FollowupFormAdapter(Context context, List<FollowupFormBody> list) {
        // The shared ngr_patient_item_text_row layout gives tv_name and tv_desc, the only two
        // views this adapter fills.
        super(list, PatientResources.LayoutRes.ngr_patient_item_text_row);
        this.context = context;
    }

    @Override
    public ArrayList<Integer> getView(int position, View convertView, ViewGroup parent, int viewType) {
        FollowupFormBody item = getItem(position);
        ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_name)).setText(item.getAssessName());
        ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_desc)).setText(item.typeName);
        return null;
    }
}
