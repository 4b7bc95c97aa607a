/*
 * Binds appointment-source rows for a RecyclerView. resolveViewType, reached through
 * getMultiDataViewType, marks items with a positive doctor ID as source rows and all others as
 * header rows naming the organ and profession. bindItem fills a source row with its date, weekday,
 * work type, price and remaining count, and greys the row when no sources remain. It also switches
 * between cloud-clinic and level-specific labelling.
 */
package com.syteza.ngaridoctor.remoteclinic.data;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.NumberUtils;
import com.android.sys.utils.ViewUtils;
import com.syteza.ngaridoctor.http.model.AppointSourceDate;
import com.syteza.ngaridoctor.remoteclinic.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectAppointSourceAdapter extends BaseRecyclerViewAdapter<AppointSourceDate> {
    /**
     * Formats today's date in the same yyyy-MM-dd shape as the first ten characters of a work
     * date, so the two strings can be compared for the today badge.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public SelectAppointSourceAdapter(List mDataList, ArrayList<Integer> mContentTypes) {
        super(mDataList, mContentTypes);
    }

    @Override
    public ArrayList bindDataToView(VH holder, final int position, AppointSourceDate item) {
        return bindItem(holder, position, item);
    }

    @Override
    public int getMultiDataViewType(int position, AppointSourceDate item) {
        return resolveViewType(position, item);
    }

    public ArrayList<Integer> bindItem(VH holder, int position, AppointSourceDate item) {
        // Case 0 shows the organ text and profession name joined by two spaces, and case 1 fills a
        // full source row.
        switch (getItemViewType(position))   {
            case 0:
                ((TextView) holder.getView(R.id.tv_name)).setText(item.getOragnIDText() + "  " + item.getProfessionName());
                break;
            case 1:
                TextView tv_today = (TextView) holder.getView(R.id.tv_today);
                TextView tv_date = (TextView) holder.getView(R.id.tv_date);
                TextView tv_price = (TextView) holder.getView(R.id.tv_price);
                TextView tv_number = (TextView) holder.getView(R.id.tv_number);
                ImageView iv_indicator = (ImageView) holder.getView(R.id.iv_indicator);
                TextView tv_sourcelevel = (TextView) holder.getView(R.id.tv_sourcelevel);
                // The work date string is parsed once and then shown as a month/day text, with the
                // weekday and work type joined by two spaces in tv_week.
                Date date = DateUtils.parse(item.getWorkDate());
                String text = DateUtils.format(date, "MM月dd日");
                String text1 = DateUtils.getWeekDay(date);
                String workTypeText = item.getWorkTypeText();
                tv_date.setText(text);
                holder.setText(R.id.tv_week, text1  + "  " + workTypeText);
                tv_price.setText(NumberUtils.format(item.getPrice()) + "元");
                // The today badge appears only for sources that are not cloud clinic
                // (getCloudClinic() != 1) and whose work date string starts with today's
                // yyyy-MM-dd; the work date must be at least ten characters long.
                if (item.getCloudClinic() != 1 && item.getWorkDate().substring(0, 10).equals(dateFormat.format(new Date())))
                    tv_today.setVisibility(View.VISIBLE);
                else
                    tv_today.setVisibility(View.GONE);
                // A count of zero shows the full label, the grey circle and grey date, week, price
                // and level text. Any other count shows the number in a blue circle,
                // primary-coloured text and an orange price.
                if (item.getSourceNum() == 0) {
                    tv_number.setText("满");
                    iv_indicator.setImageResource(R.drawable.ngr_remoteclinic_icon_remot_consult_1);
                    holder.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.strokeColor), new int[]{R.id.tv_date, R.id.tv_week, R.id.tv_price, R.id.tv_sourcelevel});
                    ViewUtils.setBackground(tv_number, ActivityCompat.getDrawable(tv_number.getContext(), R.drawable.ngr_remoteclinic_circle_gray_back));
                } else {
                    iv_indicator.setImageResource(R.drawable.ngr_remoteclinic_icon_remot_consult);
                    holder.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.ngr_textColorPrimary), new int[]{R.id.tv_date, R.id.tv_sourcelevel});
                    holder.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.ngr_textColorPrimary), new int[]{R.id.tv_week});
                    holder.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.textColorOrange), new int[]{R.id.tv_price});
                    ViewUtils.setBackground(tv_number, ActivityCompat.getDrawable(tv_number.getContext(), R.drawable.ngr_remoteclinic_circle_blue_back));
                    tv_number.setText(item.getSourceNum() + "");

                }

                // Cloud-clinic sources show the indicator image set above together with the
                // clinic-price label; others hide it and show the source level text followed by a
                // full-width colon.
                if (item.getCloudClinic() == 1){
                    iv_indicator.setVisibility(View.VISIBLE);
                    tv_sourcelevel.setText(tv_sourcelevel.getContext().getString(R.string.ngr_remoteclinic_clinic_price));
                }else{
                    iv_indicator.setVisibility(View.GONE);
                    tv_sourcelevel.setText(item.getSourceLevelText() + "：");
                }
                break;
            default:
        }
        // Returns null instead of a list of clickable view ids.
        return null;
    }

    /**
     * A doctor ID above zero makes the item a source row (1); zero or a negative ID makes it a
     * header (0).
     */
    public int resolveViewType(int position, AppointSourceDate item) {
        if (item.getDoctorID() > 0)
            return 1;
        else
            return 0;
    }
}
