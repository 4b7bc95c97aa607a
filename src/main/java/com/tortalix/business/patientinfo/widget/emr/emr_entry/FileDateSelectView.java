/*
 * Row that shows a chosen date and time and opens a picker dialog when tapped. Each tap builds a
 * new picker with time selection turned on, bounded by and starting at the current moment. The
 * start time string from the pick is written into the row's text view, which is also what
 * getSelectTime returns. setSelectTime writes that text directly, without the dialog.
 */
package com.tortalix.business.patientinfo.widget.emr.emr_entry;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortalix.business.patientinfo.R;
import com.tortalix.lib.common.widget.datepicker.DateFormatHolder;
import com.tortalix.lib.common.widget.datepicker.DateTimePickerDialog;
import com.tortalix.lib.common.widget.datepicker.OnDatePickListener;
import com.tortalix.lib.common.widget.datepicker.PickResult;
import com.tortalix.lib.common.widget.datepicker.PickerInfo;

import java.util.Date;

/**
 * 病程记录里面的 日期选择 一行
 */
public class FileDateSelectView extends RelativeLayout {

    AppCompatTextView timeText;

    public FileDateSelectView(Context context) {
        super(context);
        initView(context);
    }

    public FileDateSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FileDateSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_notes_time_select, this);
        timeText = findViewById(R.id.tv_file_time);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DateFormatHolder.reset();
                // Taken at tap time and passed as both the minimum date and the begin time, so
                // each dialog is bounded by the moment it was opened, not the moment the view was
                // created.
                Date date = new Date();
                PickerInfo pickerInfo = new PickerInfo.Builder()
                        .setTimeSelect(true)
                        .setMinDate(date.getTime())
                        .setBeginTime(date.getTime())
                        .create();
                DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(getContext());
                dateTimePickerDialog.init(pickerInfo, "请选择");
                dateTimePickerDialog.setOnDatePickListener(new OnDatePickListener() {
                    @Override
                    public void datePick(PickResult result) {
                        // Replaces any earlier text, including text written by setSelectTime.
                        timeText.setText(result.startTimeStr);
                    }
                });
                dateTimePickerDialog.show();
            }
        });
    }

    /**
     * Returns the displayed text as it stands, so its format is whatever the picker or the last
     * setSelectTime call wrote. If neither has run, it returns the layout's initial text.
     */
    public String getSelectTime(){
        return timeText.getText().toString();
    }

    public void setSelectTime(String time) {
        timeText.setText(time);
    }
}
