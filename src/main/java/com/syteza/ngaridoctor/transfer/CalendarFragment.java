/*
 * Month-calendar dialog that marks the days returned by the server and hands the chosen date to
 * its target fragment. onCreateDialog inflates the views with bindViews, then calls setupCalendar,
 * which installs today's dot and requests the marked days for the current month; each month change
 * requests them again. Each successful load replaces three decorators built from markedDays.
 * onDateSelected then toggles those decorators using lastDate and the decorated flag. Confirm
 * passes selectedDate to the DialogActionListener in a Bundle.
 */
package com.syteza.ngaridoctor.transfer;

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
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.action.CalendarDataRequest;
import com.syteza.ngaridoctor.decorator.CalendarEventAdapter;
import com.syteza.ngaridoctor.decorator.DotDecorator;
import com.syteza.ngaridoctor.decorator.EnabledDaysDecorator;
import com.syteza.ngaridoctor.decorator.HighlightDecorator;
import com.syteza.ngaridoctor.http.response_legency.CalendarResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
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

public class CalendarFragment extends DialogFragment implements View.OnClickListener, OnDateSelectedListener, OnMonthChangedListener {

    public interface DialogActionListener {
        public void onCancel(AlertDialog dialog);

        public void onConfirm(AlertDialog dialog, Bundle resultArgs);
    }

    /**
     * Each string in the server's day list must match this pattern, or parsing stops with a
     * ParseException.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private DialogActionListener dialogListener;
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    private static Bundle resultArgs;
    private View dialogView;
    private MaterialCalendarView calendarView;
    private CalendarEventAdapter disabledDecorator;
    private HighlightDecorator markedDecorator;
    private EnabledDaysDecorator enabledDecorator;
    private DotDecorator selectedDecorator;
    private TextView titleView;
    private TextView cancelView;
    private TextView confirmView;
    private Date currentDate;
    private Date lastDate;
    private Date selectedDate;
    /**
     * Starts true, so the first selection of an unmarked day resets the decorators once.
     */
    private boolean decorated = true;



    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogBuilder = new AlertDialog.Builder(getActivity());
        // Cancel and confirm are reported only when the target fragment implements the listener.
        // Without one, the click handlers do nothing.
        if (getTargetFragment() instanceof DialogActionListener) {
            dialogListener = (DialogActionListener) getTargetFragment();
        }
        // bindViews must run before setupCalendar, which uses the calendar and the two buttons.
        bindViews();
        setupCalendar();
        dialog = dialogBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The content view is set once the window exists, at 80% of the screen width. For
                // example, 1080 px gives 864 px.
                Window w = dialog.getWindow();
                w.setContentView(dialogView);
                WindowManager.LayoutParams layoutParams = w.getAttributes();
                double width = getResources().getDisplayMetrics().widthPixels * 0.80;
                layoutParams.width = (int) width;
                w.setAttributes(layoutParams);
            }
        });
        return dialog;
    }

    private void setupCalendar() {
        // The selected date defaults to today, so confirming without touching the calendar returns
        // today.
        selectedDate = CalendarDay.today().getDate();
        selectedDecorator = new DotDecorator(getActivity());
        calendarView.addDecorators(selectedDecorator);
        calendarView.invalidateDecorators();

        //初始化日历，加载时间段内的数据
        currentDate = CalendarDay.today().getDate();
        loadCalendarDays(currentDate);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        calendarView.setTopbarVisible(false);
        calendarView.setSelectionColor(ContextCompat.getColor(AppBootstrap.getInstance().getAppContext(), AppResources.Colors.textColorBlue));
        calendarView.setOnDateChangedListener(this);

        calendarView.setOnMonthChangedListener(this);
    }

    private void loadCalendarDays(Date date) {
        CalendarDataRequest calendarRequest = new CalendarDataRequest(getActivity(), date);
        calendarRequest.setSuccessListener(loadSuccessListener);
        calendarRequest.setFailCallback(loadFailListener);
        calendarRequest.execute();
    }

    private void bindViews() {
        dialogView = View.inflate(getActivity(), AppResources.LayoutRes.ngr_appoint_fragment_calendar, null);
        titleView = (TextView) dialogView.findViewById(AppResources.IdRes2.tv_calendartime);
        // getMonth is zero-based here, hence the +1. For example, month index 2 shows as 3.
        titleView.setText(CalendarDay.today().getYear() + getString(AppResources.Strings.year) + (CalendarDay.today().getMonth() + 1) + getString(AppResources.Strings.month));
        calendarView = (MaterialCalendarView) dialogView.findViewById(AppResources.IdRes2.calendarView);
        cancelView = (TextView) dialogView.findViewById(AppResources.IdRes2.tv_cancel);
        confirmView = (TextView) dialogView.findViewById(AppResources.IdRes2.tv_confirm);
    }


    private ActionCallbacks.FailCallback loadFailListener = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int code, String msg) {
            // A failed load is only logged; the previous decorators stay on the calendar.
            LogUtils.e(msg + "msg");

        }
    };

    private ArrayList<CalendarDay> markedDays;

    private ActionCallbacks.RequestSuccessListener loadSuccessListener = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
            LogUtils.e(responseInfo.result + "result");
            ObjectMapper jsonMapper = Config.jsonMapper;

            if (responseInfo.result.contains("\"code\":200")) {
                // markedDays is replaced before parsing. If parsing throws partway through, it
                // keeps the days read so far while the old decorators remain.
                markedDays = new ArrayList<>();
                try {
                    CalendarResponse response = jsonMapper.readValue(
                            responseInfo.result, CalendarResponse.class);
                    List<String> calendarList = response.getBody();
                    CalendarDay calendarDay;
                    for (int i = 0; i < calendarList.size(); i++) {
                        calendarDay = CalendarDay.from(dateFormat.parse(calendarList.get(i)));
                        markedDays.add(calendarDay);
                    }
                    // The previous month's decorators are removed first so that they don't pile up
                    // across loads.
                    if (disabledDecorator != null) {
                        calendarView.removeDecorator(disabledDecorator);
                    }
                    if (markedDecorator != null) {
                        calendarView.removeDecorator(markedDecorator);
                    }
                    if (enabledDecorator != null) {
                        calendarView.removeDecorator(enabledDecorator);
                    }
                    disabledDecorator = new CalendarEventAdapter(AppBootstrap.getInstance().getAppContext(), markedDays);
                    markedDecorator = new HighlightDecorator(markedDays, null);
                    enabledDecorator = new EnabledDaysDecorator(AppBootstrap.getInstance().getAppContext(), markedDays, null);
                    calendarView.addDecorators(disabledDecorator, markedDecorator, enabledDecorator);
                    calendarView.invalidateDecorators();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date,
                  boolean selected) {
        titleView.setText(date.getYear() + getString(AppResources.Strings.year) + (date.getMonth() + 1) + getString(AppResources.Strings.month));
        selectedDate = date.getDate();
        // Selecting the same day again skips all decorator work; lastDate is still updated below.
        if (!selectedDate.equals(lastDate)) {
            // All three decorators exist only after a successful load, so selections made before
            // then change only the today dot.
            if (disabledDecorator != null && markedDecorator != null && enabledDecorator != null) {
                // A marked day drops the disabled decorator and highlights that day. An unmarked
                // day clears the highlights and re-adds the disabled decorator only while
                // decorated is true, so it is never added twice in a row.
                if (markedDays != null && markedDays.contains(date)) {
                    calendarView.removeDecorator(disabledDecorator);
                    markedDecorator.setDay(date);
                    enabledDecorator.setDay(date);
                    decorated = true;
                } else {
                    //标记置为空，再置当天
                    if (decorated) {
                        markedDecorator.setDay((CalendarDay) null);
                        enabledDecorator.setDay((CalendarDay) null);
                        calendarView.addDecorators(disabledDecorator);
                        decorated = false;
                    }
                }
            }
            if (!date.equals(CalendarDay.today())
                    && !date.equals(CalendarDay.today())) {
                // Today keeps its dot while another day is selected; the dot is cleared when today
                // itself is selected.
                selectedDecorator.setDay(CalendarDay.today());
            } else {
                selectedDecorator.setDay((CalendarDay) null);
            }
            calendarView.invalidateDecorators();
        }
        lastDate = date.getDate();
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        titleView.setText(date.getYear() + getString(AppResources.Strings.year) + (date.getMonth() + 1) + getString(AppResources.Strings.month));
        // Stores the first day of the newly shown month and reloads the marked days for it.
        currentDate = date.getDate();
        loadCalendarDays(currentDate);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes2.tv_cancel) {
            if (dialogListener != null) {
                dialogListener.onCancel(dialog);
            }
        } else if (id == AppResources.IdRes2.tv_confirm) {
            if (dialogListener != null) {
                // A fresh Bundle is built on every confirm, holding selectedDate under
                // "RecordDate".
                resultArgs = new Bundle();
                resultArgs.putSerializable("RecordDate", selectedDate);
                dialogListener.onConfirm(dialog, resultArgs);
            }
        }
    }

}
