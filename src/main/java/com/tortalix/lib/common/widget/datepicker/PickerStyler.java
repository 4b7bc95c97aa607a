/*
 * Restyles platform DatePicker and TimePicker widgets by reaching into their private fields
 * through reflection. Each entry point blocks focus on child views and then finds the NumberPicker
 * spinners. Before API 21 they are read directly from the widget; from API 21 they are read from
 * its mDelegate object, whose class name depends on whether the release is before N. Each spinner
 * goes to styleNumberPicker for width, left margin, divider and text colour. Missing fields or
 * classes are caught and ignored, and the widget then keeps its stock look.
 */
package com.tortalix.lib.common.widget.datepicker;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class PickerStyler {
    /**
     * Left margin in pixels given to the spinners that are not chosen to sit flush.
     */
    private int spinnerMargin;
    private int spinnerWidth;
    /**
     * Width in pixels of each ":" separator in a time picker.
     */
    private int separatorWidth;
    int textColor;
    /**
     * Nothing in this class changes this field, so the divider check in styleNumberPicker always
     * passes.
     */
    private int dividerColor = Color.WHITE;

    PickerStyler(int spinnerMargin, int spinnerWidth, int separatorWidth, int textColor) {
        this.spinnerMargin = spinnerMargin;
        this.spinnerWidth = spinnerWidth;
        this.separatorWidth = separatorWidth;
        this.textColor = textColor;
    }

    /**
     * Blocking descendant focus keeps the spinners' text fields from taking focus.
     */
    final void styleDatePicker(DatePicker datePicker) {
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            hideDatePickerExtras(datePicker);
            styleSpinnerFields(datePicker, DatePicker.class);
        } else {
            styleDatePickerDelegate(datePicker);
        }
    }

    /**
     * 去掉内边距，并隐藏除数字选择器以外的子视图
     *
     * @param datePicker 日期选择器
     */
    private static void hideDatePickerExtras(DatePicker datePicker) {
        // Expects a LinearLayout as the first child and another LinearLayout as that child's first
        // child; if either is some other type, nothing is changed. Inside, every child that is not
        // a NumberPicker is hidden, leaving only the spinners.
        View currentView = datePicker.getChildAt(0);
        if (currentView instanceof LinearLayout) {
            currentView.setPadding(0, 0, 0, 0);
            View spinnerView = ((LinearLayout) currentView).getChildAt(0);
            if (spinnerView instanceof LinearLayout) {
                spinnerView.setPadding(0, 0, 0, 0);
                LinearLayout currentParent = (LinearLayout) spinnerView;
                int childCount = currentParent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = currentParent.getChildAt(i);
                    if (!(view instanceof NumberPicker)) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 24-hour mode is set before the spinners are styled. Separators are restyled on every API
     * level, unlike the date-picker extras.
     */
    final void styleTimePicker(TimePicker timePicker) {
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setIs24HourView(Boolean.TRUE);
        styleTimeSeparators(timePicker);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            styleSpinnerFields(timePicker, TimePicker.class);
        } else {
            styleTimePickerDelegate(timePicker);
        }
    }

    /**
     * Looks one level into the first child for nested LinearLayouts. NumberPicker is itself a
     * LinearLayout, so the second test keeps spinners out. Each TextView found becomes a ":" that
     * is separatorWidth pixels wide and centred vertically.
     */
    private void styleTimeSeparators(TimePicker timePicker) {
        View currentView = timePicker.getChildAt(0);
        if (currentView instanceof LinearLayout) {
            currentView.setPadding(0, 0, 0, 0);
            LinearLayout currentRoot = (LinearLayout) currentView;
            int count = currentRoot.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = currentRoot.getChildAt(i);
                if (child instanceof LinearLayout && !(child instanceof NumberPicker)) {
                    child.setPadding(0, 0, 0, 0);
                    LinearLayout parent = (LinearLayout) child;
                    int childCount = parent.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        View view = parent.getChildAt(j);
                        if (view instanceof TextView) {
                            ((TextView) view).setText(":");
                            LinearLayout.LayoutParams layoutParams =
                                    new LinearLayout.LayoutParams(separatorWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.gravity = Gravity.CENTER_VERTICAL;
                            view.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        }
    }

    private void styleSpinnerFields(Object datePicker, Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.getName().equals("mYearSpinner") || field.getName().equals("mMonthSpinner") || field
                    .getName().equals("mDaySpinner") || field.getName().equals("mHourSpinner") || field
                    .getName().equals("mMinuteSpinner")) {
                field.setAccessible(true);
                try {
                    // The non-short-circuit | evaluates both tests. Year and minute spinners get
                    // no margin; month, day and hour get spinnerMargin, which is 8 dp in pixels as
                    // DateTimePicker sets it up.
                    boolean isFirst = field.getName().equals("mYearSpinner") | field.getName().equals("mMinuteSpinner");
                    styleNumberPicker(field.get(datePicker), isFirst ? 0 : spinnerMargin);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void styleDatePickerDelegate(DatePicker datePicker) {
        for (Field dpField : DatePicker.class.getDeclaredFields()) {
            if (dpField.getName().equals("mDelegate")) {
                dpField.setAccessible(true);
                try {
                    // Below API 24 (N) the spinner delegate is a nested class of DatePicker; from
                    // N it is a top-level class.
                    Class<?> clazz = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Class.forName("android.widget" +
                            ".DatePicker$DatePickerSpinnerDelegate") : Class.forName("android.widget" +
                            ".DatePickerSpinnerDelegate");
                    styleDelegateSpinners(dpField.get(datePicker), clazz);
                } catch (IllegalAccessException | ClassNotFoundException ignored) {
                }
            }
        }
    }

    /**
     * A null delegate or class returns at once. The year spinner gets margin 0, and month and day
     * get spinnerMargin.
     */
    private void styleDelegateSpinners(Object delegate, Class<?> clazz) {
        if (delegate == null || clazz == null) {
            return;
        }
        for (Field dField : clazz.getDeclaredFields()) {
            if (dField.getName().equals("mYearSpinner") || dField.getName().equals("mMonthSpinner") || dField.getName
                    ().equals("mDaySpinner")) {
                dField.setAccessible(true);
                try {
                    styleNumberPicker(dField.get(delegate),
                            dField.getName().equals("mYearSpinner") ? 0 : spinnerMargin);
                } catch (IllegalAccessException ignored) {
                }
            }
        }
    }

    private void styleTimePickerDelegate(TimePicker timePicker) {
        try {
            Field field = TimePicker.class.getDeclaredField("mDelegate");
            field.setAccessible(true);
            // Below N the clock delegate class is searched, and from N the spinner delegate; only
            // fields named mHourSpinner and mMinuteSpinner are styled.
            Class<?> claz = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                    ? Class.forName("android.widget.TimePickerClockDelegate")
                    : Class.forName("android.widget.TimePickerSpinnerDelegate");
            styleClockSpinners(field.get(timePicker), claz);
        } catch (NoSuchFieldException | IllegalAccessException | ClassNotFoundException ignored) {
        }
    }

    private void styleClockSpinners(Object delegate, Class<?> clazz) {
        if (delegate == null || clazz == null) {
            return;
        }
        for (Field dField : clazz.getDeclaredFields()) {
            if (dField.getName().equals("mHourSpinner") || dField.getName().equals("mMinuteSpinner")) {
                dField.setAccessible(true);
                try {
                    // Here the hour spinner takes spinnerMargin and the minute spinner none, the
                    // reverse of what styleSpinnerFields assigns on the pre-Lollipop path.
                    styleNumberPicker(dField.get(delegate),
                            dField.getName().equals("mHourSpinner") ? spinnerMargin : 0);
                } catch (IllegalAccessException ignored) {
                }
            }
        }
    }

    /**
     * A null spinner is skipped. The steps run in order: divider drawable, then layout params of
     * spinnerWidth by wrap-content with the given left margin, then a delayed recolour. The first
     * missing field or method ends the try block, so the steps after it are not done.
     */
    private void styleNumberPicker(final Object numberPicker, int leftMargin) {
        if (numberPicker == null) {
            return;
        }
        try {
            if (dividerColor != 0) {
                Field selectionDivider = NumberPicker.class.getDeclaredField("mSelectionDivider");
                selectionDivider.setAccessible(true);
                selectionDivider.set(numberPicker, new ColorDrawable(dividerColor));
            }

            // setLayoutParams is looked up on View and invoked on the Object reference, so no cast
            // is needed for this step.
            Method setLayoutParams = View.class.getDeclaredMethod("setLayoutParams",
                ViewGroup.LayoutParams.class);
            setLayoutParams.setAccessible(true);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(spinnerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(leftMargin, 0, 0, 0);
            setLayoutParams.invoke(numberPicker, layoutParams);

            ((NumberPicker) numberPicker).postDelayed(new Runnable() {
                // Runs 1000 ms after posting, on the spinner's message queue. It recolours the
                // editable centre text and the Paint that draws the surrounding wheel values with
                // textColor.
                @Override
                public void run() {
                    try {
                        Field inputText = NumberPicker.class.getDeclaredField("mInputText");
                        inputText.setAccessible(true);
                        ((EditText) inputText.get(numberPicker)).setTextColor(textColor);

                        // Looked up on the spinner's runtime class, whereas mInputText above is
                        // looked up on NumberPicker itself.
                        Field setSelectorWheelPaint =
                            numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                        setSelectorWheelPaint.setAccessible(true);
                        ((Paint) setSelectorWheelPaint.get(numberPicker)).setColor(textColor);
                    } catch (NoSuchFieldException | IllegalAccessException ignored) {
                    }
                }
            }, 1000);

        } catch (NoSuchFieldException | IllegalAccessException | NoSuchMethodException | InvocationTargetException ignored) {
        }
    }
}
