/*
 * Shows a date-picking dialog around a month calendar. Each month shown triggers a
 * CalendarDataRequest whose date strings become marked days drawn by decorators. Picking a marked
 * day swaps the mark decorator for the highlight and selection decorators, and a dot marks today
 * while another day is selected. Confirm hands the selected date under "RecordDate" to a callback
 * taken from the target fragment or the activity.
 */
package com.syteza.ngaridoctor.consultation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.sys.action.ActionCallbacks;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.CalendarDataRequest;
import com.syteza.ngaridoctor.decorator.CalendarEventAdapter;
import com.syteza.ngaridoctor.decorator.DotDecorator;
import com.syteza.ngaridoctor.decorator.EnabledDaysDecorator;
import com.syteza.ngaridoctor.decorator.HighlightDecorator;
import com.syteza.ngaridoctor.http.response_legency.CalendarResponse;
import com.syteza.ngaridoctor.res.AppResources;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 选择日期的弹窗
 */
public class ConsultationCalendarFragment extends DialogFragment implements View.OnClickListener, OnDateSelectedListener, OnMonthChangedListener {
    /**
     * Static, so every instance shares this bundle and each confirm overwrites "RecordDate".
     */
    private static Bundle extras = new Bundle();


    /**
     * Implemented by the target fragment or the hosting activity; both buttons leave dismissal to
     * it.
     */
    public static interface DateDialogCallback {
        public void onCancel(AlertDialog dialog);

        public void onConfirm(AlertDialog dialog, Bundle extras);

    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // The header shows the year and month of the tapped day; the month gets +1 because
        // CalendarDay months count from zero.
        timeText.setText(date.getYear() + getString(AppResources.string.ngr_consult_year) + (date.getMonth() + 1) + getString(AppResources.string.ngr_consult_month));
        selectedDate = date.getDate();
        // Tapping the same day again only updates the header and skips the decorator work.
        if (selectedDate.equals(lastDate)) {
            return;
        }
        // These decorators exist only after a month has loaded with code 200.
        if (markedDates != null && highlightDecorator != null && selectionDecorator != null) {
            // For a marked day, the mark decorator is removed and the highlight and selection
            // decorators point at it. For an unmarked day, the marks are restored and those two
            // are cleared, but only when decoratorsActive says they were in use.
            if (highlightedDays != null && highlightedDays.contains(date)) {
                calendarView.removeDecorator(markedDates);
                highlightDecorator.setDay(date);
                selectionDecorator.setDay(date);
                decoratorsActive = true;
            } else {
                if (decoratorsActive) {
                    highlightDecorator.setDay(null);
                    selectionDecorator.setDay(null);
                    calendarView.addDecorators(markedDates);
                    decoratorsActive = false;
                }
            }
        }
        // The today dot shows while another day is selected and is hidden when today itself is
        // selected.
        if (!date.equals(CalendarDay.today()) && !date.equals(CalendarDay.today())) {
            todayDecorator.setDay(CalendarDay.today());
        } else {
            todayDecorator.setDay(null);
        }

        // Decorator state changed above, so the calendar must redraw.
        calendarView.invalidateDecorators();
        // Kept for the same-day check at the start of the next selection.
        lastDate = date.getDate();
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        timeText.setText(date.getYear() + getString(AppResources.string.ngr_consult_year) + (date.getMonth() + 1) + getString(AppResources.string.ngr_consult_month));
        // Paging to another month reloads the marked days for the month now shown.
        pickedDate = date.getDate();
        loadCalendarDays(pickedDate);
    }

    private View dialogView;
    private TextView timeText;
    private MaterialCalendarView calendarView;
    private TextView cancelButton;
    private TextView confirmButton;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private ConsultationCalendarFragment.DateDialogCallback callback;
    private Date selectedDate;
    private Date lastDate;
    private Date pickedDate;
    private HighlightDecorator highlightDecorator;
    private DotDecorator todayDecorator;
    /**
     * Starts true, so the first tap on an unmarked day adds markedDates back.
     */
    private boolean decoratorsActive = true;
    private CalendarEventAdapter markedDates;
    private EnabledDaysDecorator selectionDecorator;
    private ArrayList<CalendarDay> highlightedDays;

    /**
     * Server date strings must match this pattern, time part included, or parsing fails.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogBuilder = new AlertDialog.Builder(getActivity());
        // The target fragment wins over the activity; if neither implements the callback, both
        // buttons do nothing.
        if (getTargetFragment() instanceof DateDialogCallback) {
            callback = (DateDialogCallback) getTargetFragment();
        } else if (getActivity() instanceof DateDialogCallback) {
            callback = (DateDialogCallback) getActivity();
        }
        bindViews();
        setupCalendar();
        dialog = dialogBuilder.create();
        // The content view and width are set once the window is shown: 80% of the screen width, so
        // 1080 px gives 864.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Window window = ConsultationCalendarFragment.this.dialog.getWindow();
                window.setContentView(dialogView);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
                window.setAttributes(layoutParams);
            }
        });
        return dialog;
    }

    private void setupCalendar() {
        // Defaults the selection to today, so confirming without a tap returns today's date.
        selectedDate = CalendarDay.today().getDate();
        todayDecorator = new DotDecorator(getActivity());
        calendarView.addDecorators(todayDecorator);
        calendarView.invalidateDecorators();
        pickedDate = CalendarDay.today().getDate();
        loadCalendarDays(pickedDate);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        calendarView.setTopbarVisible(false);
        calendarView.setSelectionColor(ContextCompat.getColor(AppBootstrap.getInstance()
                .getAppContext(), AppResources.color.textColorBlue));
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);
    }

    /**
     * Runs asynchronously; the marks change only when successListener gets a code 200 response.
     */
    private void loadCalendarDays(Date month) {
        CalendarDataRequest request = new CalendarDataRequest(getActivity(), month);
        request.setSuccessListener(successListener);
        request.setFailCallback(failListener);
        request.execute();
    }

    private ActionCallbacks.FailCallback failListener = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int what, String msg) {
            // Failures are only logged, so the calendar keeps its previous marks.
            LogUtils.e(msg + "msg");
        }
    };
    private ActionCallbacks.RequestSuccessListener successListener = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> result) {
            LogUtils.e(result.result + "result");
            List<String> dates = null;
            ObjectMapper mapper = Config.jsonMapper;

            if (result.result.contains("\"code\":200")) {
                // Replaced before parsing, so onDateSelected compares against whatever this
                // response managed to parse.
                highlightedDays = new ArrayList<>();
                try {
                    CalendarResponse response = mapper.readValue(result.result, CalendarResponse.class);
                    dates = response.getBody();
                    for (int i = 0; i < dates.size(); i++) {
                        // A string that does not match the pattern ends up in the ParseException
                        // handler before the decorators are rebuilt.
                        CalendarDay day = CalendarDay.from(dateFormat.parse(dates.get(i)));
                        highlightedDays.add(day);
                    }
                    // Removing the previous month's three decorators stops marks from piling up
                    // across months.
                    if (markedDates != null) {
                        calendarView.removeDecorator(markedDates);
                        calendarView.removeDecorator(highlightDecorator);
                        calendarView.removeDecorator(selectionDecorator);
                    }
                    // The highlight and selection decorators start with no day set, so only the
                    // marks show until a marked day is tapped.
                    markedDates = new CalendarEventAdapter(AppBootstrap.getInstance().getAppContext(), highlightedDays);
                    highlightDecorator = new HighlightDecorator(highlightedDays, null);
                    selectionDecorator = new EnabledDaysDecorator(AppBootstrap.getInstance()
                            .getAppContext(), highlightedDays, null);
                    calendarView.addDecorators(markedDates, highlightDecorator, selectionDecorator);
                    calendarView.invalidateDecorators();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void bindViews() {
        dialogView = View.inflate(getActivity(), AppResources.layout.ngr_consult_fragment_consultation_calendar, null);
        timeText = (TextView) dialogView.findViewById(AppResources.id.tv_calendartime);
        timeText.setText(CalendarDay.today().getYear() + getString(AppResources.string.ngr_consult_year) + (CalendarDay.today().getMonth() + 1) + getString(AppResources.string.ngr_consult_month));
        calendarView = (MaterialCalendarView) dialogView.findViewById(AppResources.id.calendarView);
        cancelButton = (TextView) dialogView.findViewById(AppResources.id.tv_cancel);
        confirmButton = (TextView) dialogView.findViewById(AppResources.id.tv_confirm);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The callback gets the dialog, since nothing here closes it.
        if (id == AppResources.id.tv_cancel) {
            if (callback != null) {
                callback.onCancel(dialog);
            }
        } else if (id == AppResources.id.tv_confirm) {
            if (callback != null) {
                // Stores today or the last tapped day in the shared static bundle before notifying
                // the callback.
                extras.putSerializable("RecordDate", selectedDate);
                callback.onConfirm(dialog, extras);
            }
        }
    }
}
