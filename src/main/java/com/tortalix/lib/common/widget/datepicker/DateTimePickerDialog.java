/*
 * A Dialog that wraps a DateTimePicker with start and end titles and cancel and confirm buttons.
 * Construction inflates either the centred layout or the bottom-sheet layout. init then configures
 * the picker and the titles. A confirm click reads the picker into a PickResult and hands it to
 * the registered OnDatePickListener.
 */
package com.tortalix.lib.common.widget.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tortalix.lib.common.R;

public class DateTimePickerDialog extends Dialog {
    private DateTimePicker dateTimePicker;
    private TextView startTitleView;
    private TextView endTitleView;

    private OnDatePickListener listener;

    /**
     * Both buttons dismiss first. Confirm then reads the picker, which still holds its values
     * after dismissal, and skips the callback when no listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_cancel) {
                dismiss();
            } else if (v.getId() == R.id.tv_sure) {
                dismiss();
                if (listener != null) {
                    listener.datePick(dateTimePicker.getPickResult());
                }
            }
        }
    };

    /**
     * Without a theme argument the Holo light no-action-bar dialog theme is used, the same theme
     * the bottom-sheet constructor picks when its flag is false.
     */
    public DateTimePickerDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        initContent(false);
    }

    public DateTimePickerDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initContent(false);
    }

    public DateTimePickerDialog(@NonNull Context context, boolean bottomSheet) {
        super(context, bottomSheet ? R.style.BottomSheetDialog : android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        initContent(bottomSheet);
    }

    /**
     * Inflating with a null root means the layout root's own layout params are not applied; for
     * the bottom sheet, setupWindow sizes the window instead. Both layouts must provide the
     * tv_start_title, tv_end_title, dtp, tv_cancel and tv_sure ids used below.
     */
    private void initContent(boolean bottomSheed) {
        int layout = bottomSheed ? R.layout.bottom_sheet_dialog_date_time_picker : R.layout.dialog_date_time_picker;
        @SuppressWarnings("all")
        View dialogView = LayoutInflater.from(getContext()).inflate(layout, null);
        setContentView(dialogView);
        if (bottomSheed) {
            setupWindow();
        }

        startTitleView = dialogView.findViewById(R.id.tv_start_title);
        endTitleView = dialogView.findViewById(R.id.tv_end_title);
        dateTimePicker = dialogView.findViewById(R.id.dtp);

        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
        dialogView.findViewById(R.id.tv_sure).setOnClickListener(clickListener);
    }

    /**
     * Pins the window to the bottom edge and stretches it to full width. A dialog with no window
     * is left as it is.
     */
    private void setupWindow() {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(params);
        }
    }

    /**
     * Call after construction and before showing. No titles shows the generic select title alone.
     * One title shows it as the start title and hides the end title. Two or more show start and
     * end and ignore the rest. An empty entry falls back to the matching default string.
     */
    public void init(PickerInfo pickerInfo, String... titles) {
        dateTimePicker.initStyle(pickerInfo);
        String defaultStartTitle = getContext().getResources().getString(R.string.default_start_time_title);
        String defaultEndTitle = getContext().getResources().getString(R.string.default_end_time_title);
        String defaultselectTitle = getContext().getResources().getString(R.string.default_select_time_title);
        String startTitle, endTitle;
        if (titles.length == 0) {
            startTitleView.setText(defaultselectTitle);
            endTitleView.setVisibility(View.GONE);
        } else if (titles.length == 1) {
            startTitle = TextUtils.isEmpty(titles[0]) ? defaultStartTitle : titles[0];
            startTitleView.setText(startTitle);
            endTitleView.setVisibility(View.GONE);
        } else {
            startTitle = TextUtils.isEmpty(titles[0]) ? defaultStartTitle : titles[0];
            startTitleView.setText(startTitle);
            endTitleView.setVisibility(View.VISIBLE);
            endTitle = TextUtils.isEmpty(titles[1]) ? defaultEndTitle : titles[1];
            endTitleView.setText(endTitle);
        }
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        this.listener = listener;
    }
}
