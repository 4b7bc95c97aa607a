/*
 * Loads each path in the list into the row's photo view through Glide and shows a delete button
 * whose click passes the row position to the listener. The adapter does not remove anything
 * itself, so the listener owns the list change and any refresh.
 */
package com.syteza.ngaridoctor.emr.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.sys.component.adapter.BaseListAdapter;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.patient.PatientResources;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos picked for marking, each with a delete button that asks the listener.
 */
public class PhotoMarkAdapter extends BaseListAdapter<String> {

    public interface PhotoDeleteListener {
        void onDelete(View v, int index);
    }

    private PhotoDeleteListener deleteListener;

    public PhotoMarkAdapter(Context context, List<String> paths, PhotoDeleteListener deleteListener, int count, int currentIndex) {
        super(paths, PatientResources.LayoutRes.ngr_patient_item_feedback_file);
        this.context = context;
        this.deleteListener = deleteListener;
    }

    @Override
    public ArrayList<Integer> getView(final int position, View convertView, ViewGroup parent, int viewType) {
        Glide.with(context).load(getItem(position)).into((ImageView) convertView.findViewById(PatientResources.IdRes2.iv_photo));
        View delete = convertView.findViewById(PatientResources.IdRes2.iv_delete);
        // Set visible on every bind, whatever the row layout's own setting is.
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is bound, so rows must be rebound after a
                // delete before their buttons report the new indices.
                deleteListener.onDelete(v, position);
            }
        });
        return null;
    }
}
