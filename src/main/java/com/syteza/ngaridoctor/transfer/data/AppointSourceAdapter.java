/*
 * Binds a mixed list of appointment sources into two row layouts: rows flagged isHeader use view
 * type 0 and show a profession code and name, and all other rows use type 1 and show one dated
 * source. A type 1 row shows its level, date, weekday and work type, price, availability text, a
 * today tag and an indicator icon. Its styling depends on getSourceNum: zero switches the icon
 * variant and greys the text, and any other count uses the primary and orange colors.
 * buildSourceText supplies the availability label for both cases, and setTextColors applies one
 * color to a list of view IDs.
 */
package com.syteza.ngaridoctor.transfer.data;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.MultiLayoutAdapter;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.PriceUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.http.model.AppointSourceDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppointSourceAdapter extends MultiLayoutAdapter<AppointSourceDate> {

    /**
     * Formats the current day as yyyy-MM-dd so it can be compared with the first ten characters of
     * a work date; one instance is shared by every bind.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public AppointSourceAdapter(List<AppointSourceDate> list, int... itemLayouts) {
        super(list, itemLayouts);
    }

    @Override
    public int getItemViewType(int position) {
        AppointSourceDate data = dataList.get(position);
        // Header rows map to type 0 and all others to type 1; isHeaderViewType and the switch in
        // bindView rely on this same numbering.
        return !data.isHeader ? 1 : 0;
    }

    @Override
    public boolean isHeaderViewType(int itemViewType) {
        return itemViewType == 0;
    }

    /**
     * Always returns null; all work is done by writing into convertView, which must come from the
     * layout for itemViewType because each branch casts views looked up by its own IDs.
     */
    @Override
    public ArrayList<Integer> bindView(int position, View convertView, ViewGroup parent,
                                int itemViewType) {
        AppointSourceDate data = dataList.get(position);
        switch (itemViewType) {
            case 0:
                TextView tv_header = (TextView) convertView
                        .findViewById(AppResources.IdRes2.tv_name);
                String professionCode = data.getProfessionCode();
                String professionName = data.getProfessionName();
                // The code and name are joined by two spaces, so code A01 and name Surgery give
                // "A01  Surgery".
                tv_header.setText(professionCode + "  " + professionName);
                break;
            case 1:
                TextView tv_today = (TextView) convertView.findViewById(AppResources.IdRes2.tv_today);
                TextView tv_date = (TextView) convertView.findViewById(AppResources.IdRes2.tv_date);
                TextView tv_price = (TextView) convertView.findViewById(AppResources.IdRes2.tv_price);
                TextView tv_number = (TextView) convertView.findViewById(AppResources.IdRes2.tv_number);
                ImageView iv_indicator = (ImageView) convertView.findViewById(AppResources.IdRes2.iv_indicator);
                TextView tv_sourceLevel = (TextView) convertView.findViewById(AppResources.IdRes2.tv_sourcelevel);
                tv_sourceLevel.setText(data.getSourceLevelText());
                Date workDate = DateUtils.parse(data.getWorkDate());
                String currentDate = null;
                // Cloud clinic rows (getCloudClinic() == 1) keep currentDate null, so their today
                // tag stays hidden. For other rows, substring(0, 10) requires a work date string
                // of at least ten characters that starts with a yyyy-MM-dd part.
                if (data.getCloudClinic() != 1) {
                    //当日时间
                    currentDate = data.getWorkDate().substring(0, 10);
                }
                //当前时间
                String now = dateFormat.format(new java.util.Date());

                //当日时间等于当前时间，显示今天
                if (currentDate != null && currentDate.equals(now)) {
                    tv_today.setVisibility(View.VISIBLE);
                } else {
                    tv_today.setVisibility(View.GONE);
                }
                String date = DateUtils.format(workDate, "MM月dd日");
                String week = DateUtils.getWeekDay(workDate);
                week = data.getWeek();
                String workTypeText = data.getWorkTypeText();
                tv_date.setText(date);
                TextView tv_week = (TextView) convertView.findViewById(AppResources.IdRes2.tv_week);
                tv_week.setText(week + "  " + workTypeText);
                // The formatted price is followed by the character 元.
                tv_price.setText(PriceUtils.format(data.getPrice()) + "元");
                //拿 sourceNum 的数值决定显示什么
                if (0 == data.getSourceNum()) {
                    //已约满
                    tv_number.setText(buildSourceText(data));
                    // The date, week, price and source level all take the secondary text color
                    // here.
                    iv_indicator.setImageResource(AppResources.DrawableRes2.ngr_appoint_icon_remot_consult_1);
                    setTextColors(convertView, ContextCompat.getColor(convertView.getContext(),
                            AppResources.Colors.ngr_textColorSecondary), AppResources.IdRes2.tv_date, AppResources.IdRes2.tv_week, AppResources.IdRes2.tv_price, AppResources.IdRes2.tv_sourcelevel);
                } else {
                    // Colors are set on every bind because a recycled view may still carry the
                    // grey colors of a fully booked row; the price alone gets orange.
                    iv_indicator.setImageResource(AppResources.DrawableRes2.ngr_appoint_icon_remot_consult);
                    setTextColors(convertView, ContextCompat.getColor(convertView.getContext(),
                            AppResources.Colors.ngr_textColorPrimary), AppResources.IdRes2.tv_date, AppResources.IdRes2.tv_sourcelevel);

                    setTextColors(convertView, ContextCompat.getColor(convertView.getContext(),
                            AppResources.Colors.ngr_textColorPrimary), AppResources.IdRes2.tv_week);
                    setTextColors(convertView, ContextCompat.getColor(convertView.getContext(),
                            AppResources.Colors.textColorOrange), AppResources.IdRes2.tv_price);
                    tv_number.setText(buildSourceText(data));
                }
                // The icon chosen above is kept but only shown for cloud clinic rows.
                if (data.getCloudClinic() == 1) {//云门诊显示图标
                    iv_indicator.setVisibility(View.VISIBLE);
                } else {
                    iv_indicator.setVisibility(View.GONE);
                }
                break;
        }
        return null;
    }

    /**
     * Each ID must resolve to a TextView inside convertView, otherwise the cast or the
     * setTextColor call fails.
     */
    private void setTextColors(View convertView, @ColorInt int color, @IdRes int... viewId) {
        for (int aViewId : viewId) {
            TextView textView = (TextView) convertView.findViewById(aViewId);
            textView.setTextColor(color);
        }
    }

    /**
     * With 5 remaining of 20 the text is "剩5/共20": the first span covers "剩5" (indices 0 to 2) and
     * the second covers "/共20" (indices 2 to 6).
     */
    private CharSequence buildSourceText(AppointSourceDate data) {
        if (0 == data.getSourceNum()) {
            SpannableString ss = new SpannableString("已约满");
            // The span end of 3 equals the length of the three-character label, so the whole text
            // is colored.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#818181")), 0, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return ss;
        } else {
            String remainingText = "剩" + data.getSourceNum();
            String totalText = "/共" + data.totalNum;
            SpannableString ss = new SpannableString(remainingText + totalText);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#476DF7")), 0, remainingText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#818181")), remainingText.length(), (remainingText + totalText).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return ss;
        }


    }

}
