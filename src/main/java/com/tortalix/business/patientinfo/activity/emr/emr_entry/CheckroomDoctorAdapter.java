/*
 * Binds a CheckroomDoctor to a row holder and sends taps on the row to a single replaceable
 * listener. It is not a RecyclerView.Adapter, so the host list creates the holder from a layout
 * with ll_item and tv_doc_name, then calls bindItem for each row.
 */
package com.tortalix.business.patientinfo.activity.emr.emr_entry;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.CheckroomDoctor;

final class CheckroomDoctorAdapter {
    /**
     * Read when the row is tapped, not when it is bound, so a listener set or replaced later still
     * gets taps on rows bound earlier. While it is null, taps do nothing.
     */
    CheckroomDoctorItemClickListener listener;

    final void setOnItemClickListener(CheckroomDoctorItemClickListener listener) {
        this.listener = listener;
    }

    final void bindItem(final CheckroomDoctorViewHolder holder,final CheckroomDoctor checkroomDoctor){
       holder.nameText.setText(checkroomDoctor.getName());
       // A new listener is set on each bind, so a recycled holder reports the doctor it now shows,
       // not the one it showed before.
       holder.container.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if (listener != null) {
                   listener.onItemClick(checkroomDoctor);
               }
           }
       });
    }

    interface CheckroomDoctorItemClickListener {
        void onItemClick(CheckroomDoctor checkroomDoctor);
    }

    static final class CheckroomDoctorViewHolder extends RecyclerView.ViewHolder{
        LinearLayoutCompat container;   // 外部容器（点击选择医生）
        TextView nameText;              // 医生姓名

        CheckroomDoctorViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_item);
            nameText = itemView.findViewById(R.id.tv_doc_name);
        }

    }
}
