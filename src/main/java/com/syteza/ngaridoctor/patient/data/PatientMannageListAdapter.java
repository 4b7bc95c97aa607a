/*
 * RecyclerView adapter over a list of follow-up chat trigger settings, with one row per entry
 * showing its name and a status label; tapping a row opens the settings screen for that entry.
 * onCreateViewHolder inflates a PatientHolder, onBindViewHolder fills it, and getItemCount reports
 * the size of the list. The constructor keeps a reference to the caller's list, so count and
 * contents follow that list.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syteza.ngaridoctor.patient.FollowupSettingActivity;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.http.response.FollowChatTriggerListInfo;

import java.util.List;

public class PatientMannageListAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<FollowChatTriggerListInfo> chatTriggerList;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position){
        // The cast holds because onCreateViewHolder only creates PatientHolder instances.
        bindItemHolder((PatientHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        return inflateItemHolder(parent, viewType);
    }

    public PatientMannageListAdapter(Context context, List<FollowChatTriggerListInfo> chatTriggerList){
        this.context = context;
        this.chatTriggerList = chatTriggerList;
    }

    @NonNull
    public PatientHolder inflateItemHolder(@NonNull ViewGroup parent, int viewType){
        // Inflated with a null parent, so the row root's XML layout params are not resolved
        // against the RecyclerView.
        View view = View.inflate(context, R.layout.ngr_patient_item_patientmannagelist, null);
        return new PatientHolder(view);
    }

    public void bindItemHolder(@NonNull PatientHolder holder, final int position){

        // Only the first row adds the settings suffix to its name.
        if(position ==0){
            holder.nameView.setText(chatTriggerList.get(position).name+"随访设置");
        }else{
            holder.nameView.setText(chatTriggerList.get(position).name);
        }

        // hasEndStatus 2, 1 and 0 pick the short-term, permanent and closed labels; any other
        // value sets no text here.
        if(chatTriggerList.get(position).followChatTrigger.hasEndStatus ==2){
            holder.contentView.setText("短期开启");
        }else if(chatTriggerList.get(position).followChatTrigger.hasEndStatus ==1){
            holder.contentView.setText("永久开启");
        }else if(chatTriggerList.get(position).followChatTrigger.hasEndStatus ==0){
            holder.contentView.setText("关闭随访");
        }

        holder.settingsLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // position is captured at bind time, so the click opens the entry that was at that
                // index when the row was bound.
                FollowupSettingActivity.startWithInfo(context, chatTriggerList.get(position));
            }
        });
    }

    @Override
    public int getItemCount(){
        return chatTriggerList.size();
    }


    /**
     * Inner class that looks up the three row views once per inflated row.
     */
    class PatientHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        TextView contentView;
        RelativeLayout settingsLayout;
        public PatientHolder(@NonNull View view){
            super(view);
            nameView = view.findViewById(R.id.pml_list_groupname);
            contentView = view.findViewById(R.id.pml_list_content);
            settingsLayout = view.findViewById(R.id.list_item_patientmanagelistitem);
        }
    }

}
