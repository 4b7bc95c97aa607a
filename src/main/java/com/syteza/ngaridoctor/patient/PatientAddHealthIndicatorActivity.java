/*
 * Records one health-indicator reading for a patient and posts it to the server. A reading is an
 * indicator name and unit, a numeric value, and a measurement date and time. The indicator comes
 * either from the launching intent, which fixes the name row, or from the search screen, whose
 * choice arrives as a PatientIndicator over EventBus. Each value edit and each picker choice
 * reruns updateSubmitState, which turns the "完成添加" label grey or white, and the same check gates
 * the upload. After a successful save, a RefreshEvent is posted on EventBus and the screen closes.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patientnew.PatientInfoNewActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;
import de.greenrobot.event.EventBus;

import eh.entity.mpi.PatientIndicator;
import eh.entity.mpi.PatientIndicatorAdd;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 添加数据Activity
 */
@Route(path = "/patient/addhealthindicator")
public class PatientAddHealthIndicatorActivity extends SysFragmentActivity {
    /**
     * Opens the screen with no preselected indicator, so the name row stays clickable and leads to
     * the indicator search.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, PatientAddHealthIndicatorActivity.class));
    }

    /**
     * The indicator travels as a serializable extra under "patientIndicator", which onCreate reads
     * back; with it set, the name row is fixed and its arrow hidden.
     */
    public static void launchWithIndicator(Context context, PatientIndicator indicator) {
        Intent intent = new Intent(context, PatientAddHealthIndicatorActivity.class);
        intent.putExtra("patientIndicator", indicator);
        context.startActivity(intent);
    }

    private TextView timeView, dateView, unitView, nameView;
    private TextView titleView, rightView;
    private EditText numberEdit;
    /**
     * Holds the last chosen time as an "HH:mm" string, used only as the time picker's starting
     * position; submission reads timeView instead.
     */
    private String selectedTime;
    /**
     * Holds the last chosen date as a "yyyy-MM-dd" string, used only as the date picker's starting
     * position; submission reads dateView instead.
     */
    private String selectedDate;
    private PatientIndicator indicator;
    private PatientIndicatorAdd indicatorAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_addhealth_indicator);
        // Registration must come before a search result can reach onEventMainThread, and onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        indicator = (PatientIndicator) getIntent().getSerializableExtra("patientIndicator");
        // Seeds both picker start values with the current moment; these lines do not write to
        // dateView or timeView.
        selectedDate = (String) DateFormat.format("yyyy-MM-dd", Calendar.getInstance());
        selectedTime = (String) DateFormat.format("HH:mm", Calendar.getInstance());
        initViews();
        findViewById(R.id.llback).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PatientAddHealthIndicatorActivity.this.finish();
            }
        });
        findViewById(R.id.llrigtht).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The gate is recomputed here rather than read from the label colour, so nothing
                // is sent while time, date, value or name text is empty.
                boolean canSubmit = updateSubmitState();
                if (canSubmit) {
                    indicatorAdd = new PatientIndicatorAdd();
                    // The doctor and patient ids come from static fields on other activities
                    // rather than from this screen's intent.
                    indicatorAdd.doctorId = PatientInfoNewActivity.currentTeamId;
                    // Joining the shown date and time with a space gives a "yyyy-MM-dd HH:mm"
                    // string.
                    indicatorAdd.takeTime = dateView.getText().toString() + " " + timeView.getText().toString();
                    indicatorAdd.mpiId = PatientHealthIndicatorActivity.mpiId;
                    indicatorAdd.indicatorValue = numberEdit.getText().toString();
                    indicatorAdd.organId = AppSession.doctor.organ;
                    // Dereferences indicator, which is set either from the intent extra or by
                    // onEventMainThread.
                    indicatorAdd.indicatorType = indicator.indicatorType;
                    indicatorAdd.unit = indicator.unit;

                    // Binding to the DESTROY event keeps a late response from reaching a destroyed
                    // screen.
                    HttpClient.getInstance().create(PatientHttpApi.class)
                            .doctorWriteSaveIndicator(indicatorAdd)
                            .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                            .subscribe(new ResponseObserver() {
                                @Override
                                public void onNext(Object o) {
                                    // The response is cast to String, but its content is never
                                    // inspected, so any onNext counts as a successful save.
                                    handleResult((String) o);
                                }

                                @Override
                                public void onError(Throwable ex) {
                                    // On failure the screen stays open with its entries intact, so
                                    // the user can tap submit again.
                                    LoadingDialog.dismiss();
                                    Toast.makeText(PatientAddHealthIndicatorActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
                                }

                                public void handleResult(String inDate) {
                                    LoadingDialog.dismiss();
                                    // Posts the RefreshEvent type declared in
                                    // PatientHealthIndicatorActivity, then closes this screen.
                                    EventBus.getDefault().post(new PatientHealthIndicatorActivity.RefreshEvent());
                                    finish();
                                }

                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public void onSubscribe(@NonNull Disposable d) {

                                }
                            });

                }

            }
        });

    }

    private void initViews() {

        unitView = (TextView) findViewById(R.id.tv_unit);

        numberEdit = (EditText) findViewById(R.id.edt_number);
        numberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the value is non-empty and an indicator is known, the unit label appears
                // and the field's right margin drops to 0. Clearing the value hides the unit and
                // restores a 30dp right margin. If a value is typed with no indicator yet, nothing
                // changes until onEventMainThread applies the same layout.
                if (!numberEdit.getText().toString().equals("")) {
                    if (indicator != null) {
                        unitView.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numberEdit.getLayoutParams();
                        params.setMargins(0, 0, 0, 0);
                        numberEdit.setLayoutParams(params);
                    }

                } else {
                    unitView.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numberEdit.getLayoutParams();
                    params.setMargins(0, 0, DensityUtils.dp2px(30.0F), 0);
                    numberEdit.setLayoutParams(params);
                }
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nameView = (TextView) findViewById(R.id.tv_name);
        // With an intent indicator the name reads as type text plus unit, for example
        // "typeText(unit)".
        if (indicator != null) {
            findViewById(R.id.arrow4).setVisibility(View.GONE);
            String name = indicator.indicatorTypeText + "(" + indicator.unit + ")";
            nameView.setText(name);
            unitView.setText(indicator.unit);
        } else {
            // Only without an intent indicator does tapping the name hide the keyboard and open
            // SearchIndicatorActivity; the choice returns through onEventMainThread.
            findViewById(R.id.rl_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard(numberEdit);
                    SearchIndicatorActivity.launch(PatientAddHealthIndicatorActivity.this);
                }
            });
        }

        dateView = (TextView) findViewById(R.id.tv_date);
        findViewById(R.id.rl_date).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker();

            }
        });
        timeView = (TextView) findViewById(R.id.tv_time);
        findViewById(R.id.rl_time).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });
        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText("添加数据");
        rightView = (TextView) findViewById(R.id.lblright);
        rightView.setText("完成添加");
        rightView.setVisibility(View.VISIBLE);
        // Starts grey to match the disabled state until updateSubmitState first runs.
        rightView.setTextColor(getResources().getColor(R.color.gray));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the indicator chosen on the search screen. The name shows obj.name alone, without
     * the unit in brackets. The unit is shown only if a value is already typed, mirroring the text
     * watcher. type and name are then copied into indicatorType and indicatorTypeText, the fields
     * submission and display rely on.
     */
    public void onEventMainThread(PatientIndicator obj) {
        indicator = obj;
        nameView.setText(obj.name);
        unitView.setText(obj.unit);
        if (!StringUtils.isEmpty(numberEdit.getText().toString())) {
            unitView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numberEdit.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            numberEdit.setLayoutParams(params);
        }
        indicator.indicatorType = obj.type;
        indicator.indicatorTypeText = obj.name;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reacts only to llback, which onCreate also wires to a listener that finishes directly.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llback) {
            goBack();
        }
    }

    /**
     * 返回
     */
    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes the screen and still passes the key on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showDatePicker() {
        hideKeyboard(numberEdit);
        // The boolean array shows only the year, month and day columns, and the picker starts at
        // selectedDate.
        new com.bigkoo.pickerview.TimePickerView.Builder(this.getActivity(), new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                selectedDate = formatDate(date, "yyyy-MM-dd");
                dateView.setText(selectedDate);
                updateSubmitState();
            }
        }).setType(new boolean[] { true, true, true, false, false, false }).setDate(parseDate(selectedDate, "yyyy-MM-dd")).setCancelColor(getResources().getColor(R.color.ngr_textColorSecondary))
                .setTitleText("请选择测量日期").setSubmitText("完成").build().show();
    }

    private void showTimePicker() {
        hideKeyboard(numberEdit);
        // Shows only the hour and minute columns, starting at selectedTime.
        new com.bigkoo.pickerview.TimePickerView.Builder(this.getActivity(), new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                selectedTime = formatDate(date, "HH:mm");
                timeView.setText(selectedTime);
                updateSubmitState();
            }
        }).setType(new boolean[] { false, false, false, true, true, false }).setDate(parseDate(selectedTime, "HH:mm")).setCancelColor(getResources().getColor(R.color.ngr_textColorSecondary))
                .setTitleText("请选择测量时间").setSubmitText("完成").build().show();
    }

    /**
     * Locale.CHINA keeps digit and field formatting independent of the device locale.
     */
    private String formatDate(Date date, String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    /**
     * Returns a Calendar set to the parsed value, or to the current moment if parsing fails.
     * Parsing "HH:mm" leaves the date part at the formatter's epoch default, so only the hour and
     * minute carry meaning for the time picker.
     */
    public Calendar parseDate(String date, String format) {
        Date _date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
        try {
            _date = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        if (_date != null) {
            calendar.setTime(_date);
        }
        return calendar;
    }

    /**
     * Returns true only when the time, date, value and name texts are all non-empty, and sets the
     * label white or grey to match. A value of only spaces still counts as non-empty and passes.
     */
    private boolean updateSubmitState() {
        if (timeView.getText().toString().equals("") || dateView.getText().toString().equals("") || numberEdit.getText().toString().equals("") || nameView.getText().toString().equals("")) {
            rightView.setTextColor(getResources().getColor(R.color.gray));
            return false;
        } else {
            rightView.setTextColor(getResources().getColor(R.color.white));
        }
        return true;
    }

    /**
     * Always clears focus from numberEdit, whatever view is passed, then hides the soft keyboard
     * using the window token of v.
     */
    protected void hideKeyboard(View v) {
        numberEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
