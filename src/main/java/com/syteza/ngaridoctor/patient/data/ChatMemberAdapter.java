/*
 * Lists a chat's members with three view types. getItemViewType picks 0 for beans with a section
 * title, 1 for a patient or family member and 2 for the rest, and getView fills the row for that
 * type. Only title rows are pinned. Both methods must decide the type the same way, since getView
 * finds its text view by it.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseListAdapter;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.patient.http.model.ChatMemberBean;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The follow-up chat's members: section titles (pinned), then patients and family, then doctors
 * and nurses; layouts are {title, patient, doctor}.
 */
public class ChatMemberAdapter extends BaseListAdapter<ChatMemberBean> {

    public ChatMemberAdapter(Context context, List<ChatMemberBean> members, int[] layouts) {
        super(members, layouts);
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        ChatMemberBean bean = getItem(position);
        if (bean.sectionTitle != null) {
            return 0;
        }
        // A section title wins over any person set on the same bean, and a bean with none of the
        // three falls to type 2.
        return bean.patient != null || bean.familyMember != null ? 1 : 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 0;
    }

    @Override
    public ArrayList<Integer> getView(int position, View convertView, ViewGroup parent, int viewType) {
        ChatMemberBean bean = getItem(position);
        // Title rows use tv_title and all other rows tv_name.
        TextView name = (TextView) convertView.findViewById(viewType == 0 ? PatientResources.IdRes2.tv_title : PatientResources.IdRes2.tv_name);
        if (viewType == 0) {
            name.setText(bean.sectionTitle);
            return null;
        }
        ImageView avatar = (ImageView) convertView.findViewById(PatientResources.IdRes2.iv_photo);
        if (viewType == 1) {
            // When both are set, the patient is shown rather than the family member; only these
            // rows load an avatar.
            name.setText((bean.patient != null ? bean.patient : bean.familyMember).getPatientName());
            PatientAvatarLoader.loadPatientAvatar(context, bean.patient != null ? bean.patient : bean.familyMember, avatar);
        } else {
            // Doctor rows prefer the doctor over the nurse, so one of the two must be set.
            name.setText((bean.doctor != null ? bean.doctor : bean.nurse).name);
        }
        return null;
    }
}
