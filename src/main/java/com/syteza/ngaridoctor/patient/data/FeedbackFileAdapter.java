package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.sys.component.adapter.BaseListAdapter;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.Config;
import com.android.sys.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a feedback, loaded by file id with the token that goes with it.
 */
public class FeedbackFileAdapter extends BaseListAdapter<String> {
    private List<String> tokens;

    public FeedbackFileAdapter(List<String> fileIds, Context context, List<String> tokens) {
        super(fileIds, PatientResources.LayoutRes.ngr_patient_item_feedback_file);
        this.context = context;
        this.tokens = tokens;
    }

    @Override
    public ArrayList<Integer> getView(int position, View convertView, ViewGroup parent, int viewType) {
        ImageView image = (ImageView) convertView.findViewById(PatientResources.IdRes2.iv_photo);
        String token = tokens != null && position < tokens.size() ? tokens.get(position) : null;
        // The link is the push host, the file id and its token parameter.
        Glide.with(context).load(Config.pushHost + getItem(position) + AppUtils.getTokenParam(token, false)).into(image);
        return null;
    }
}
