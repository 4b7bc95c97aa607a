/*
 * Binds a list of group entries to cells that show either a member doctor's avatar and name or,
 * for an entry with no member doctor, an add or reduce icon picked by its mAdd flag. getCount
 * treats a null list as empty. getView reuses inflated cells through a GroupViewHolder stored as
 * the view's tag. Click handling is hooked in through BaseClickableAdapter's onClick.
 */
package com.syteza.ngaridoctor.me.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.BaseClickableAdapter;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;

import java.util.ArrayList;

public class GroupManageAdapter extends BaseClickableAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<GetLoginUserInfoResponse.Groups> groups;

    public GroupManageAdapter(Context context, ArrayList<GetLoginUserInfoResponse.Groups> groups) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;

    }

    @Override
    public int getCount() {
        // A null list is reported as zero items, so the host view shows nothing instead of
        // failing.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;

        try {
            if (convertView == null) {
                holder = new GroupViewHolder();
                // Inflating with a null parent means the root's layout attributes from the XML are
                // not applied against the parent.
                convertView = inflater.inflate(R.layout.item_groupmanagenumber, null);
                holder.photo = (ImageView) convertView.findViewById(com.hyphenate.easeui.R.id.photo);
                holder.doctorName = (TextView) convertView.findViewById(R.id.tv_doctorname);
                // Storing the holder as the tag lets a recycled convertView skip the findViewById
                // lookups in the else branch.
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            GetLoginUserInfoResponse.Groups group = groups.get(position);
            // Visibility is reset on every bind because a recycled cell may still be hidden from
            // an earlier placeholder entry.
            holder.doctorName.setVisibility(View.VISIBLE);
            // An entry without a member doctor shows the add or remove icon instead
            if (group.getMemberDoctor() == null) {
                // INVISIBLE rather than GONE keeps the name's space, so placeholder cells keep the
                // size of member cells.
                holder.doctorName.setVisibility(View.INVISIBLE);

                if (group.mAdd) {
                    holder.photo.setBackgroundResource(R.drawable.add);
                } else {
                    holder.photo.setBackgroundResource(R.drawable.reduce);
                }
            } else {
                DoctorUiHelper.loadDoctorAvatar(group.getMemberDoctor(), holder.photo);
                holder.doctorName.setText(group.getMemberDoctor().name);
            }


        } catch (Exception e) {
            // Any exception during binding is only logged under a fixed tag, and the view is
            // returned as far as it got bound.
            Log.e("TAG", e + "");
        }

        return convertView;
    }


    @Override
    public void onClick(View v) {
        Integer.parseInt(String.valueOf(v.getTag(R.id.tag_position)));
        v.getId();
    }


    /**
     * Caches the avatar and name views of one cell so they are looked up only once per inflated
     * view.
     */
    public class GroupViewHolder {
        public ImageView photo;
        public TextView doctorName;
    }


}
