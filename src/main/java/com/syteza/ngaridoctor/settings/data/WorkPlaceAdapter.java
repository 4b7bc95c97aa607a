/*
 * Lists each EmploymentModel as one row of clinic room addresses joined by newlines. A work place
 * with no addresses shows the "not set" string instead. The Activity is used for its layout
 * inflater, and the Context only for that string.
 */
package com.syteza.ngaridoctor.settings.data;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syteza.ngaridoctor.http.model.EmploymentModel;
import com.syteza.ngaridoctor.settings.R;

import java.util.ArrayList;

/**
 * One work place (employment) per row, with its clinic room addresses one per line.
 */
public class WorkPlaceAdapter extends BaseAdapter {

    private final Context context;
    private final Activity activity;
    private final ArrayList<EmploymentModel> workPlaces;

    public WorkPlaceAdapter(Context context, Activity activity, ArrayList<EmploymentModel> workPlaces) {
        this.context = context;
        this.activity = activity;
        this.workPlaces = workPlaces;
    }

    @Override
    public int getCount() {
        return workPlaces.size();
    }

    @Override
    public Object getItem(int position) {
        return workPlaces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated with the activity's inflater, and a recycled row is reused as it is,
        // since the address text is rewritten below.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.ngr_settings_item_workplace, parent, false);
        }
        // Joins the addresses in list order; for two addresses "A" and "B" the text becomes
        // "A\nB". The address list must not be null, since the loop iterates it directly.
        StringBuilder addresses = new StringBuilder();
        for (EmploymentModel.AddressList address : workPlaces.get(position).getAddressList()) {
            // The separator depends on the text built so far, not on the index, so an empty first
            // address adds no line break before the next one.
            if (addresses.length() > 0) {
                addresses.append('\n');
            }
            addresses.append(address.getClinicRoomAddr());
        }
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(addresses.length() == 0
                ? context.getString(R.string.ngr_settings_not_set) : addresses);
        return convertView;
    }
}
