/*
 * Fills a list with a doctor's account detail records, one row per DoctorAccountDetail showing pay
 * status, amount, creation date and pay mode. getView inflates a row only when no recycled view is
 * offered, and keeps that row's four text views in a holder stored as the view's tag, so recycled
 * rows skip the lookups. Any failure while binding a row is logged, and the row view is returned
 * as it stands.
 */
package com.syteza.ngaridoctor.settings.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syteza.ngaridoctor.settings.R;

import eh.entity.base.DoctorAccountDetail;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class AccountDetailAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * May be null, in which case getCount reports zero rows. The list is held as passed, so later
     * changes to it show once the adapter is told to refresh.
     */
    private List<DoctorAccountDetail> details;
    private LayoutInflater inflater;
    private Context context;

    public AccountDetailAdapter(Context context, List<DoctorAccountDetail> details) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.details = details;
    }

    @Override
    public int getCount() {
        if (details == null) {
            return 0;
        }
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the four text views of one row, so a recycled row is rebound without searching its
     * layout again.
     */
    public class AccountDetailViewHolder {
        public TextView statusText;
        public TextView moneyText;
        public TextView dateText;
        public TextView modeText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountDetailViewHolder holder;
        try {
            if (convertView != null) {
                // A recycled view always carries the holder that was set below when it was first
                // inflated.
                holder = (AccountDetailViewHolder) convertView.getTag();
            } else {
                holder = new AccountDetailViewHolder();
                // No parent is passed, so the row is not attached here; the list view adds the
                // returned view itself.
                convertView = inflater.inflate(R.layout.ngr_settings_item_tixianrecord, null);
                holder.statusText = (TextView) convertView.findViewById(R.id.lblpayStatusText);
                holder.moneyText = (TextView) convertView.findViewById(R.id.lblmoney);
                holder.dateText = (TextView) convertView.findViewById(R.id.lblcreateDate);
                holder.modeText = (TextView) convertView.findViewById(R.id.lblpayModeText);

                convertView.setTag(holder);
            }
            // position indexes straight into the list, so it must be below getCount().
            DoctorAccountDetail dept = details.get(position);
            String status = dept.getPayStatusText();
            new DecimalFormat("######0.00");
            // The amount always shows two decimals, so 12.5 becomes "12.50". A null amount shows
            // as an empty amount text.
            String money = dept.getMoney() == null ? ""
                    : String.format("%.2f", Float.valueOf(dept.getMoney().floatValue()));
            String mode = dept.getPayModeText();

            holder.moneyText.setText(money);
            holder.modeText.setText(mode);
            holder.statusText.setText(status);
            // The date has its own try, so a bad date leaves only the date text blank. Amount,
            // mode and status are already filled in by this point.
            try {
                // The pattern gives year, month and day joined by dashes, with no time part; a
                // null date throws here and lands in the catch below.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String dateStr = sdf.format(dept.getCreateDate());
                holder.dateText.setText(dateStr);
            } catch (Exception e){
                holder.dateText.setText("");
                e.printStackTrace();
            }

        } catch (Exception e) {
            // Catches anything thrown while inflating or binding, so one failing row does not stop
            // the list from drawing.
            Log.e("TAG", "" + e);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
    }
}
