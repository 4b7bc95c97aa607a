/*
 * Fills rows for patients who follow the doctor or who have had business with them, and turns taps
 * into EventBus posts. bindDataToView casts each item to FindConcernPatientItem and hands it to
 * fillPatientItem. That method sets the note, name and avatar, then rebinds both click listeners
 * on every bind so that they capture the row's current item. Tapping the info area posts the
 * patient object itself. Tapping the follow button logs an analytics event and may post a LableTag
 * that wraps the patient.
 */
package com.syteza.ngaridoctor.patientnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.Analytics;
import com.syteza.ngaridoctor.http.model.FindConcernPatientItem;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.lidroid.xutils.util.LogUtils;
import de.greenrobot.event.EventBus;

import eh.entity.base.LableTag;

import java.util.ArrayList;
import java.util.List;

public class MyPatientAddPatientFirstAdapter extends BaseRecyclerViewAdapter {
    private Context context;
    private LayoutInflater inflater;

    public MyPatientAddPatientFirstAdapter(Context context, ArrayList<FindConcernPatientItem> dataList, int layoutId) {
        super(dataList, layoutId);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public void setDataList(List list) {
        super.setDataList(list);
    }

    /**
     * Returns an empty list rather than null, since no view ids are added to it.
     */
    public ArrayList<Integer> fillPatientItem(VH holder, final int position, final FindConcernPatientItem item) {
        ArrayList<Integer> arrayList = new ArrayList<>();

        TextView tv_note = holder.getView(PatientResources.IdRes2.tv_note);
        TextView tv_name = holder.getView(PatientResources.IdRes2.tv_name);
        TextView tv_follow = holder.getView(PatientResources.IdRes2.tv_follow);
        LinearLayout ll_patientinfo = holder.getView(PatientResources.IdRes2.ll_patientinfo);
        ImageView iv_photo = holder.getView(PatientResources.IdRes2.iv_photo);

        // A non-null relationDate selects "ta已关注您" (they follow you). Any other case says the
        // patient has had business with the doctor.
        if (item.patientInfo.relationDate != null)
            tv_note.setText("ta已关注您");
        else
            tv_note.setText("ta与您有业务往来");
        tv_name.setText(item.patientInfo.getPatientName());
        PatientAvatarLoader.loadPatientAvatarCorner(context, item.patientInfo, iv_photo);
        // Listeners are created inside the bind, so each one holds the item of the row being
        // bound. A recycled holder therefore never fires for its previous patient.
        ll_patientinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(item.patientInfo);
            }
        });
        tv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(context, "NRD_Patient_ClickFocusOnKnowPatients");
                // The LableTag is posted only while getRelationFlag() is false. A tap on an
                // already related patient records only the analytics event.
                if (!item.patientInfo.getRelationFlag()) {
                    LogUtils.i("number++++11111");
                    LableTag lableTag = new LableTag();
                    lableTag.patient = item.patientInfo;
                    EventBus.getDefault().post(lableTag);
                }
            }
        });

        return arrayList;
    }


    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, Object item) {
        return fillPatientItem(holder, position, (FindConcernPatientItem) item);
    }
}
