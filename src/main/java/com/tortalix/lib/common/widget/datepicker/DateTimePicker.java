/*
 * A compound view holding start and end DatePicker/TimePicker pairs, inflated from one layout and
 * restyled by PickerStyler at construction. initStyle chooses which pickers show from the
 * PickerInfo flags, limits both date pickers to its range and loads the begin and end times.
 * getPickResult reads all four pickers back into a PickResult and takes the range and time flags
 * from which pickers are visible, so the result reports the layout that initStyle set.
 */
package com.tortalix.lib.common.widget.datepicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import com.tortalix.lib.common.R;
import com.tortalix.lib.common.util.ViewUtil;

import java.lang.reflect.Field;
import java.util.Calendar;

public class DateTimePicker extends FrameLayout {
  private DatePicker startDatePicker;
  private DatePicker endDatePicker;
  private TimePicker startTimePicker;
  private TimePicker endTimePicker;
  private View splitView;

  public DateTimePicker(@NonNull final Context context) {
    super(context);
    initView(context);
  }

  public DateTimePicker(@NonNull final Context context, @Nullable final AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public DateTimePicker(@NonNull final Context context, @Nullable final AttributeSet attrs,
                        @AttrRes final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  /**
   * Every constructor ends here. Sizes are given in dp and turned into pixels before PickerStyler
   * gets them. The layout must contain the dp_start, dp_end, tp_start, tp_end and v_split ids,
   * because the styling calls below dereference each view found.
   */
  private void initView(final Context context) {
    int spinnerMargin = ViewUtil.dp2px(context, 8.0F);
    int spinnerWidth = ViewUtil.dp2px(context, 48.0F);
    int spliterWidth = ViewUtil.dp2px(context, 8.0F);
    int normalColor = Color.parseColor("#de000000");

    PickerStyler pickerStyler =
        new PickerStyler(spinnerMargin, spinnerWidth, spliterWidth, normalColor);

    // Passing this as the root attaches the inflated children directly to this FrameLayout.
    LayoutInflater.from(context).inflate(R.layout.layout_date_picker, this);
    startDatePicker = findViewById(R.id.dp_start);
    endDatePicker = findViewById(R.id.dp_end);
    pickerStyler.styleDatePicker(startDatePicker);
    pickerStyler.styleDatePicker(endDatePicker);

    startTimePicker = findViewById(R.id.tp_start);
    endTimePicker = findViewById(R.id.tp_end);
    pickerStyler.styleTimePicker(startTimePicker);
    pickerStyler.styleTimePicker(endTimePicker);

    splitView = findViewById(R.id.v_split);
  }

  /**
   * A null PickerInfo leaves the view untouched. The four branches map the two flags to
   * visibility: range and time show all five views; range alone shows both date pickers and the
   * split; time alone shows the start date and start time; neither shows only the start date
   * picker.
   */
  @SuppressWarnings("deprecation")
  public void initStyle(final PickerInfo pickerInfo) {
    if (pickerInfo == null) {
      return;
    }

    if (pickerInfo.isRangeSelect && pickerInfo.isTimeSelect) {
      startDatePicker.setVisibility(VISIBLE);
      endDatePicker.setVisibility(VISIBLE);
      startTimePicker.setVisibility(VISIBLE);
      endTimePicker.setVisibility(VISIBLE);
      splitView.setVisibility(VISIBLE);
    } else if (pickerInfo.isRangeSelect) {
      startDatePicker.setVisibility(VISIBLE);
      endDatePicker.setVisibility(VISIBLE);
      startTimePicker.setVisibility(GONE);
      endTimePicker.setVisibility(GONE);
      splitView.setVisibility(VISIBLE);
    } else if (pickerInfo.isTimeSelect) {
      startDatePicker.setVisibility(VISIBLE);
      endDatePicker.setVisibility(GONE);
      startTimePicker.setVisibility(VISIBLE);
      endTimePicker.setVisibility(GONE);
      splitView.setVisibility(GONE);
    } else {
      startDatePicker.setVisibility(VISIBLE);
      endDatePicker.setVisibility(GONE);
      startTimePicker.setVisibility(GONE);
      endTimePicker.setVisibility(GONE);
      splitView.setVisibility(GONE);
    }

    // Both date pickers get the same bounds even when the end one is hidden.
    startDatePicker.setMinDate(pickerInfo.minDate);
    startDatePicker.setMaxDate(pickerInfo.maxDate);
    endDatePicker.setMinDate(pickerInfo.minDate);
    endDatePicker.setMaxDate(pickerInfo.maxDate);

    // Calendar.getInstance uses the default time zone, so the millis are split into local-time
    // fields.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(pickerInfo.beginTime);
    startDatePicker.updateDate(
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH));
    // setHour and setMinute exist from API 23 (M); older releases only offer the deprecated
    // setCurrentHour and setCurrentMinute.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      //noinspection deprecation
      startTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
      startTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    } else {
      startTimePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
      startTimePicker.setMinute(calendar.get(Calendar.MINUTE));
    }

    calendar.setTimeInMillis(pickerInfo.endTime);
    endDatePicker.updateDate(
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH));
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      //noinspection deprecation
      endTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
      endTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    } else {
      endTimePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
      endTimePicker.setMinute(calendar.get(Calendar.MINUTE));
    }

    // Runs after the dates are set, so only the day column is hidden; the day value stays in each
    // picker and is still read by getPickResult.
    if (pickerInfo.hideDay) {
      hideDaySpinner(startDatePicker);
      hideDaySpinner(endDatePicker);
    }
  }

  /**
   * On API 21 and up the day NumberPicker is found through the framework resource id named "day";
   * getIdentifier returns 0 when no such id exists, and then nothing is hidden. Older releases
   * read the day field declared on the picker's runtime class. Exceptions are printed and
   * swallowed.
   */
  private static void hideDaySpinner(DatePicker datePicker) {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        Resources system = Resources.getSystem();
        int dayId = system.getIdentifier("day", "id", "android");
        if (dayId != 0) {
          View dayPicker = datePicker.findViewById(dayId);
          if (dayPicker != null) {
            dayPicker.setVisibility(GONE);
          }
        }
      } else {
        Field[] datePickerfFields = datePicker.getClass().getDeclaredFields();
        for (Field datePickerField : datePickerfFields) {
          if ("mDaySpinner".equals(datePickerField.getName())
              || "mDayPicker".equals(datePickerField.getName())) {
            datePickerField.setAccessible(true);
            Object dayPicker = new Object();
            try {
              dayPicker = datePickerField.get(datePicker);
            } catch (IllegalAccessException e) {
              e.printStackTrace();
            } catch (IllegalArgumentException e) {
              e.printStackTrace();
            }
            ((View) dayPicker).setVisibility(GONE);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * All four pickers are read whether they are shown or not. Example: with neither flag set only
   * the start date picker is visible, so the result has isRangeSelect and isTimeSelect both false
   * and PickResult formats it with the date-only pattern.
   */
  public PickResult getPickResult() {
    PickResult result;
    result = new PickResult(
        startDatePicker.getYear(),
        startDatePicker.getMonth(),
        startDatePicker.getDayOfMonth(),
        startTimePicker.getCurrentHour(),
        startTimePicker.getCurrentMinute(),

        endDatePicker.getYear(),
        endDatePicker.getMonth(),
        endDatePicker.getDayOfMonth(),
        endTimePicker.getCurrentHour(),
        endTimePicker.getCurrentMinute(),

        endDatePicker.getVisibility() == VISIBLE,
        startTimePicker.getVisibility() == VISIBLE
    );
    return result;
  }
}
