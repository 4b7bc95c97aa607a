/*
 * Supplies the member tiles of a group-chat view from a copy of the given doctors followed by
 * sentinel entries: one "add" tile always, plus a "sub" tile when editable is true. getView
 * recycles rows through ViewHolder tags, draws sentinels with a fixed icon and a blank name, and
 * loads each real doctor's avatar with Glide.
 */
package com.syteza.ngaridoctor.consultation.groupchat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.hintview.RoundTransformation;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.res.AppResources;

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {
    /**
     * The constructor copies the caller's doctors in, so later changes to the caller's list are
     * not seen here, though the Doctor objects themselves are shared.
     */
    private List<Doctor> doctors = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private boolean editable;

    public GroupMemberAdapter(Context context, List<Doctor> doctors, boolean editable) {
        this.editable = editable;
        this.context = context;
        this.doctors.addAll(doctors);
        inflater = LayoutInflater.from(context);
        // With three doctors and editable true the count becomes 5: position 3 is the add tile and
        // position 4 the sub tile.
        if (editable) {
            Doctor add = new Doctor();
            add.isAdd = "add";
            Doctor sub = new Doctor();
            sub.isAdd = "sub";
            this.doctors.add(add);
            this.doctors.add(sub);
        } else {
            Doctor add = new Doctor();
            add.isAdd = "add";
            this.doctors.add(add);
        }
    }

    /**
     * Returns the live backing list, sentinels included, so callers wanting only real members must
     * skip the add and sub entries.
     */
    public List<Doctor> getDoctors() {
        return doctors;
    }

    @Override
    public int getCount() {
        return doctors == null ? 0 : doctors.size();
    }

    @Override
    public Object getItem(int position) {
        return doctors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        ImageView avatar;
        TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(AppResources.layout.ngr_consult_item_chat_group_member, null);
            holder.avatar = (ImageView) view.findViewById(AppResources.id.thumbnail);
            holder.name = (TextView) view.findViewById(AppResources.id.name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        Doctor patientSortByNick = doctors.get(position);
        if ("add".equals(patientSortByNick.isAdd)) {
            Glide.with(context)
                    .load(AppResources.drawable.ngr_consult_add_member_groupchat)
                    .into(holder.avatar);
            // Cleared because a recycled view may still show an earlier doctor's name.
            holder.name.setText("");
        } else if ("sub".equals(patientSortByNick.isAdd)) {
            Glide.with(context)
                    .load(AppResources.drawable.ngr_consult_delete_member_groupchat)
                    .into(holder.avatar);
            holder.name.setText("");
        } else {
            // Any gender other than the string "1", null included, gets the female placeholder.
            int alterdoctor = "1".equals(patientSortByNick.gender) ? AppResources.drawable.ngr_consult_doctor_male_rec :
                    AppResources.drawable.ngr_consult_doctor_female_rec;
            // The URL is Config.pushHost, the photo and SysImageSizeConfig.DoctorAvatar joined
            // with nothing between them.
            Glide.with(context)
                    .load(Config.pushHost + patientSortByNick.getPhoto() + SysImageSizeConfig.DoctorAvatar)
                    .transform(new RoundTransformation(context, 3))
                    .placeholder(alterdoctor)
                    .into(holder.avatar);
            holder.name.setText(patientSortByNick.getName());
        }
        return view;
    }

}
