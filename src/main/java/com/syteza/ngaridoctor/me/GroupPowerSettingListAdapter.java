/*
 * Binds each team member entry to a row showing name, title, avatar, a role tag and a tag marking
 * the signed-in doctor, and opens GroupMemberPermissionActivity when a row is tapped. The
 * signed-in doctor is found by comparing each member's doctorId with AppSession.doctorId parsed as
 * an int, so that session value must be a decimal integer. The viewer's own leader value is passed
 * along so the permission screen can decide which toggles respond.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;

import java.util.ArrayList;

public class GroupPowerSettingListAdapter extends RecyclerView.Adapter<GroupPowerSettingListAdapter.PatientViewHolder> {
    private ArrayList<GetLoginUserInfoResponse.Groups> groups;
    private Context context;
    /**
     * This is the leader value of the row whose doctorId equals AppSession.doctorId. It is 0 until
     * that row has been bound or a row has been tapped.
     */
    private int currentUserLeader ;

    @Override
    @NonNull
    public GroupPowerSettingListAdapter.PatientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with no parent, so this call does not apply the layout parameters declared on
        // the row's XML root.
        View itemView = View.inflate(context, R.layout.item_group_powersettingpatiean,null);
        return new GroupPowerSettingListAdapter.PatientViewHolder(itemView);
    }

    public GroupPowerSettingListAdapter(Context context,ArrayList<GetLoginUserInfoResponse.Groups> groups){
        this.context = context;
        this.groups=groups;
    }

    @Override
    public void onBindViewHolder(@NonNull GroupPowerSettingListAdapter.PatientViewHolder holder, int position) {
        final GetLoginUserInfoResponse.Groups group = groups.get(position);
        // Rows without a member doctor or a doctor group are shown empty and do nothing when
        // tapped.
        if(group.getMemberDoctor()==null||group.getDoctorGroup()==null){
            holder.nameText.setText("");
            holder.titleText.setText("");
            holder.groupTag.setVisibility(View.GONE);
            holder.myTag.setVisibility(View.GONE);
            holder.itemLayout.setOnClickListener(null);
            return;
        }
        holder.nameText.setText(group.getMemberDoctor().name);
        holder.titleText.setText(group.getMemberDoctor().proTitleText);
        // Role tag: leader 0 hides it, 2 shows 管理员, and every other non-zero value shows 团队长.
        if(!(group.getDoctorGroup().getLeader()==0)){
            holder.groupTag.setVisibility(View.VISIBLE);
            if(group.getDoctorGroup().getLeader()==2){
                holder.groupTag.setText("管理员");
            }else{
                holder.groupTag.setText("团队长");
            }

        }    else{
            holder.groupTag.setVisibility(View.GONE);
        }

        // The leader value is recorded here only when the signed-in doctor's own row gets bound,
        // which may not have happened yet in a scrolled or partly shown list.
        if(group.getMemberDoctor().doctorId==Integer.parseInt(AppSession.doctorId)){
            holder.myTag.setVisibility(View.VISIBLE);
            currentUserLeader = group.getDoctorGroup().getLeader();
        }else{
            holder.myTag.setVisibility(View.GONE);
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rescanning the whole list on each tap gives the viewer's leader value even when
                // their row was never bound. The tapped row's doctor-group getDoctorId value goes
                // in the group-id argument, followed by the member's doctorId, name and leader.
                currentUserLeader = findCurrentUserLeader();
                GroupMemberPermissionActivity.start(context,group.getDoctorGroup().getDoctorId(),group.getMemberDoctor().doctorId,group.getMemberDoctor().name,group.getDoctorGroup().getLeader(),currentUserLeader);
            }
        });
        DoctorUiHelper.loadDoctorAvatar(group.getMemberDoctor(), holder.avatar);

    }

    /**
     * Returns the leader value of the first complete entry whose member doctorId equals the
     * session id, or 0 when none matches; entries missing a member doctor or a group are skipped.
     */
    private int findCurrentUserLeader() {
        int myId = Integer.parseInt(AppSession.doctorId);
        for (GetLoginUserInfoResponse.Groups g : groups) {
            if (g.getMemberDoctor() != null && g.getDoctorGroup() != null && g.getMemberDoctor().doctorId == myId) {
                return g.getDoctorGroup().getLeader();
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // Blanked rows are counted too, since nothing is filtered out here.
        return groups.size();
    }

    class PatientViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;
        TextView titleText;
        TextView groupTag;
        ImageView arrow;
        TextView myTag;
        ImageView avatar;
        LinearLayout itemLayout;

        public PatientViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.imgPatient);
            nameText = (TextView)itemView.findViewById(R.id.lblpatientname);
            titleText= (TextView) itemView.findViewById(R.id.lblpatientType);
            groupTag = (TextView)itemView.findViewById(R.id.tag_group);
            arrow = (ImageView)itemView.findViewById(R.id.arrow6);
            myTag = (TextView)itemView.findViewById(R.id.tag_my);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.llitem);

        }
    }
}
