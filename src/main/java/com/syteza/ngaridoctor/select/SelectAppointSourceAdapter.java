/*
 * Binds appointment date entries to two kinds of rows: a header with the organisation and
 * profession, and a source row with date, weekday, session, price, remaining count and source
 * level. The row kind comes from getSourceViewType, which checks only whether the entry has a
 * positive doctor ID. Source rows set both states of each styled view, whether full or available
 * and cloud clinic or not, so recycled rows keep no stale look.
 */
package com.syteza.ngaridoctor.select;

import com.syteza.ngaridoctor.nnzhys.R;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SelectAppointSourceAdapter extends BaseRecyclerViewAdapter<AppointSourceDate> {
    /**
     * Formats the current date in the same yyyy-MM-dd form as the start of a work date string, so
     * the two can be compared for the today label.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    protected SelectAppointSourceAdapter() {
        super(null);
    }

    @Override
    public ArrayList bindDataToView(com.android.sys.component.adapter.BaseRecyclerViewAdapter.VH vh, int position, AppointSourceDate appointSourceDate) {
        return this.bindAppointSourceItem(vh, position, appointSourceDate);
    }

    @Override
    public int getMultiDataViewType(int position, AppointSourceDate appointSourceDate) {
        return this.getSourceViewType(position, appointSourceDate);
    }

    /**
     * 按时间找医生，源列表
     */
    public ArrayList<Integer> bindAppointSourceItem(com.android.sys.component.adapter.BaseRecyclerViewAdapter.VH vh, int position, AppointSourceDate appointSourceDate) {
        // Chooses the binding branch from the adapter's view type for this position; any type
        // other than 0 or 1 binds nothing.
        int index = getItemViewType(position);

        switch (index) {
            // Header row: organisation text and profession name separated by two spaces.
            case 0: {
                TextView tvName = (TextView) vh.getView(R.id.tv_name);
                tvName.setText(appointSourceDate.getOragnIDText() + "  " + appointSourceDate.getProfessionName());
                break;
            }
            case 1: {
                TextView tvToday = (TextView) vh.getView(R.id.tv_today);
                TextView tvMonthDay = (TextView) vh.getView(R.id.tv_date);
                TextView tvPrice = (TextView) vh.getView(R.id.tv_price);
                TextView tvNumber = (TextView) vh.getView(R.id.tv_number);
                ImageView ivIndictor = (ImageView) vh.getView(R.id.iv_indicator);

                TextView tvLevel = (TextView) vh.getView(R.id.tv_sourcelevel);

                // Here the month and day are zero padded, unlike the fragment title.
                Date workDate = DateUtils.parse(appointSourceDate.getWorkDate());
                String workDateString = DateUtils.format(workDate, "MM月dd日");
                String workDatWeekDay = DateUtils.getWeekDay(workDate);
                String workTypeText = appointSourceDate.getWorkTypeText();

                tvMonthDay.setText(workDateString);
                vh.setText(R.id.tv_week, workDatWeekDay + "  " + workTypeText);
                tvPrice.setText(NumberUtils.format(appointSourceDate.getPrice()) + "元");

                // The today label appears only for a non-cloud entry whose first ten characters
                // match today's date; a work date shorter than ten characters would make substring
                // throw.
                if (appointSourceDate.getCloudClinic() != 1 && appointSourceDate.getWorkDate().substring(0, "yyyy-MM-dd".length()).equals(dateFormat.format(new Date()))) {
                    tvToday.setVisibility(View.VISIBLE);
                } else {
                    tvToday.setVisibility(View.GONE);
                }
                // A count of zero shows the full mark and greys date, weekday, price and level
                // text.
                if (appointSourceDate.getSourceNum() == 0) {
                    tvNumber.setText("满");
                    ivIndictor.setImageResource(R.drawable.ngr_select_icon_remot_consult_1);
                    final int enabledColor = ContextCompat.getColor(vh.itemView.getContext(), R.color.strokeColor);

                    vh.setTextColor(enabledColor, new int[]{R.id.tv_date, R.id.tv_week, R.id.tv_price, R.id.tv_sourcelevel});


                    ViewUtils.setBackground(tvNumber, ActivityCompat.getDrawable(tvNumber.getContext(), R.drawable.ngr_select_circle_gray_back));
                } else {
                    // An available source uses primary text colours, an orange price, a blue
                    // circle and the remaining count as text.
                    ivIndictor.setImageResource(R.drawable.ngr_select_icon_remot_consult);
                    int dateColor = ContextCompat.getColor(vh.itemView.getContext(), R.color.ngr_textColorPrimary);
                    vh.setTextColor(dateColor, new int[]{R.id.tv_date, R.id.tv_sourcelevel});
                    vh.setTextColor(ContextCompat.getColor(vh.itemView.getContext(), R.color.ngr_textColorPrimary), new int[]{R.id.tv_week});
                    vh.setTextColor(ContextCompat.getColor(vh.itemView.getContext(), R.color.textColorOrange), new int[]{R.id.tv_price});
                    ViewUtils.setBackground(tvNumber, ActivityCompat.getDrawable(tvNumber.getContext(), R.drawable.ngr_select_circle_blue_back));
                    tvNumber.setText("" + appointSourceDate.getSourceNum());
                }
                // Cloud clinic entries (value 1) show the indicator icon and a fixed clinic-price
                // label; others hide the icon and show the source level text followed by a
                // full-width colon.
                if (appointSourceDate.getCloudClinic() == 1) {
                    ivIndictor.setVisibility(View.VISIBLE);
                    tvLevel.setText(tvLevel.getContext().getString(R.string.ngr_select_clinic_price));
                } else {
                    ivIndictor.setVisibility(View.GONE);
                    tvLevel.setText(appointSourceDate.getSourceLevelText() + "：");

                }
                break;
            }

        }
        // Always returns null, whichever row kind was bound.
        return null;
    }

    /**
     * 有医生 ID 的为号源条目（1），否则为标题条目（0）
     */
    public int getSourceViewType(int position, AppointSourceDate appointSourceDate) {
        // Any doctor ID of zero or below, as with a header entry, gives type 0; a positive ID
        // gives type 1, the only type whose click the fragment handles.
        return (appointSourceDate.getDoctorID() > 0) ? 1 : 0;

    }
}
