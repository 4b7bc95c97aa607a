/*
 * Form for creating or editing one Plantreatment, a treatment plan with a name, a description of
 * up to 200 characters and a start and end date. onCreate sets the default dates to today and 30
 * days ahead, reads an optional plan from the intent and then calls initView. initView either
 * fills the form from that plan (editing) or creates an empty one, and wires the text watchers and
 * the save handler. The date pickers write into startDate/endDate, which the save handler reads.
 * The back button and the back key both go through confirmExit, which asks before discarding
 * changes.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patientnew.PatientInfoNewActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.mpi.Plantreatment;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@Route(path = "/patient/addtreatment")
public class AddTreatmentProjectActivity extends SysFragmentActivity {
    /**
     * Description field; its own length display is turned off in initView, and numberView shows
     * the count instead.
     */
    private SysEditText contentEdit;
    private EditText nameEdit;
    private TextView saveView;
    private TextView titleView;
    private String title;
    private TextView numberView;

    /**
     * Opens the screen with no plan in the intent, so initView builds a new Plantreatment.
     */
    public static void start(
            Context context, String title
    ) {
        Intent starter = new Intent(context, AddTreatmentProjectActivity.class);
        starter.putExtra("title", title);
        context.startActivity(starter);
    }

    /**
     * Opens the screen on an existing plan; it travels as a Serializable extra, and onCreate reads
     * it back to switch the form into edit mode.
     */
    public static void start(
            Context context, String title, Plantreatment plantreatment
    ) {
        Intent starter = new Intent(context, AddTreatmentProjectActivity.class);
        starter.putExtra("plantreatment", plantreatment);
        starter.putExtra("title", title);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_addtreatmentproject);
        initData();
        // numberView must be found before initView runs, because initView writes the character
        // count into it.
        numberView = findViewById(R.id.tv_number);
        numberView.setText("0/200");
        findViewById(R.id.llback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });
        // 起始时间
        startTimeView = findViewById(R.id.tv_starttime);
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStartDatePicker();
            }
        });
        // 结束时间
        endTimeView = findViewById(R.id.tv_endtime);
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEndDatePicker();
            }
        });
        // 现在的时间
        Calendar calendar = Calendar.getInstance();
        // These defaults are set before initView so that, in edit mode, the plan's own date
        // strings can overwrite them.
        startDate = (String) DateFormat.format("yyyy-MM-dd", calendar);
        // 当前向后30天
        Date date2 = DateUtils.daysFromNow(30);
        endDate = (String) DateFormat.format("yyyy-MM-dd", date2);

        // Read before initView, which decides between edit and create mode from whether this is
        // null.
        treatment = (Plantreatment) getIntent().getSerializableExtra("plantreatment");
        initView();
    }

    /**
     * Only the title extra is read here; the plan extra is read in onCreate.
     */
    public void initData() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
    }

    private void initView() {
        saveView = (TextView) findViewById(R.id.lblright);
        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText(title);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText("保存");

        // Starts gray; the call to updateSaveColor below recolors it once any prefilled text is in
        // place.
        saveView.setTextColor(getResources().getColor(R.color.gray));

        nameEdit = findViewById(R.id.edt_treatmentname);

        contentEdit = findViewById(R.id.edtcontent);
        contentEdit.setMaxLengthShow(false);
        // Edit mode sets flag to 2 and create mode sets it to 1; the flag is sent with the
        // request, and editing also decides what happens after a successful save.
        if (treatment != null) {
            editing = true;
            treatment.flag = 2;
            // 初始化输入框
            startDate = treatment.startDateStr;
            endDate = treatment.endDateStr;
            nameEdit.setText(treatment.methodName);
            contentEdit.setText(treatment.methodDescribe);
        } else {
            treatment = new Plantreatment();
            treatment.flag = 1;
        }
        startTimeView.setText(startDate);
        endTimeView.setText(endDate);
        // Puts the cursor after any prefilled description.
        contentEdit.setSelection(contentEdit.length());
        numberView.setText(contentEdit.getText().toString().length() + "/200");
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int
                    count) {
                // Both watchers recheck the two fields on every keystroke, so the save label turns
                // white only while both are non-empty.
                updateSaveColor(R.color.gray, R.color.white);
                numberView.setText(contentEdit.getText().toString().length() + "/200");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int
                    after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int
                    count) {
                updateSaveColor(R.color.gray, R.color.white);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int
                    after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // In edit mode both fields are already filled, so the label turns white straight away.
        updateSaveColor(R.color.gray, R.color.white);
        findViewById(R.id.llrigtht).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does nothing while either field is empty, which matches the gray label.
                if (StringUtils.isEmpty(nameEdit.getText().toString()) || StringUtils.isEmpty(contentEdit.getText().toString())) {
                    return;
                }
                // The difference in whole days between two midnight timestamps, using integer
                // division. For example, an end date two days after the start gives 172800 / 3600
                // / 24 = 2 and is rejected, while three days gives 3 and passes.
                long diff = parseToSeconds(endDate) - parseToSeconds(startDate);
                if (diff / 3600 / 24 < 3) {
                    ToastUtil.show("治疗方案间隔时间必须大于3天", Toast.LENGTH_SHORT);
                    return;
                }
                // The indicator type, patient id and doctor id come from static fields of other
                // activities at save time, not from this screen's intent.
                treatment.indicatorType = IndicatorsDetailActivity.currentIndicator.indicatorType;
                treatment.mpiId = IndicatorsDetailActivity.mpid;
                treatment.startDate = startDate;
                treatment.endDate = endDate;
                treatment.methodName = nameEdit.getText().toString();
                treatment.methodDescribe = contentEdit.getText().toString();
                treatment.doctorId = PatientInfoNewActivity.currentTeamId;
                // The request is bound to the activity lifecycle until DESTROY, so its callbacks
                // are dropped once the screen is destroyed.
                HttpClient.getInstance().create(PatientHttpApi.class).doctorWriteSaveIndicatorPlan(treatment)
                        .compose(RxTransformers.bindLifecycle(AddTreatmentProjectActivity.this.<String>bindUntilEvent(ActivityEvent.DESTROY)))
                        .subscribe(new ResponseObserver() {

                            @Override
                            public void onNext(Object o) {
                                onSuccess((String) o);
                            }

                            @Override
                            public void onError(Throwable e) {
                                LoadingDialog.dismiss();
                                ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                            }

                            public void onSuccess(String result) {
                                LoadingDialog.dismiss();
                                // After an edit, the detail screen is closed as well, along with
                                // this one.
                                if (editing) {
                                    ActivityNavigator.finishActivity(TreatmentProjectDetailActivity.class);
                                }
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
        });
    }

    /**
     * Tells a new form from an edited one by whether the plan has a start date string. A new form
     * counts as unchanged when it still shows today, 30 days ahead and two empty fields; these
     * dates are recomputed now, not taken from onCreate. An edited form counts as unchanged when
     * all four values equal the plan's original ones. Unchanged forms close at once; otherwise the
     * user is asked.
     */
    private void confirmExit() {
        if (StringUtils.isEmpty(treatment.startDateStr)) {
            //没有改变值
            Calendar calendar = Calendar.getInstance();
            String today = (String) DateFormat.format("yyyy-MM-dd", calendar);
            Date date2 = DateUtils.daysFromNow(30);
            String monthAfter = (String) DateFormat.format("yyyy-MM-dd", date2);
            if (endTimeView.getText().toString().equals(monthAfter) && startTimeView.getText().toString().equals
                    (today) &&
                    contentEdit.getText().toString().equals("") && nameEdit.getText().toString().equals("")) {
                finish();
                return;
            }
        } else {
            if (endTimeView.getText().toString().equals(treatment.endDateStr) && startTimeView.getText().toString()
                    .equals(treatment.startDateStr) &&
                    contentEdit.getText().toString().equals(treatment.methodDescribe) && nameEdit.getText().toString
                    ().equals(treatment.methodName)) {
                finish();
                return;
            }
        }

        // The first listener leaves the form open; the second closes it and discards the edits.
        CustomDialog.showConfirmDialog(
                getActivity(), getString(R
                        .string.ngr_back_shouldback), "取消", "退出", new
                        ConfirmListener() {
                            @Override
                            public void confirminterface() {

                            }
                        }, new
                        ConfirmListener() {
                            @Override
                            public void confirminterface() {
                                finish();
                            }
                        }
        );
    }

    /**
     * Takes color resource ids: the first is used when either field is empty, the second when both
     * have text.
     */
    private void updateSaveColor(int grayColorId, int highlightColorId) {
        if (StringUtils.isEmpty(nameEdit.getText().toString()) || StringUtils.isEmpty(contentEdit.getText().toString())) {
            saveView.setTextColor(getResources().getColor(grayColorId));
        } else {
            saveView.setTextColor(getResources().getColor(highlightColorId));
        }
    }

    /**
     * The plan being edited or created. The save handler writes its fields and sends it in the
     * request.
     */
    private Plantreatment treatment;

    /**
     * Becomes true only when a plan came in through the intent.
     */
    private boolean editing = false;


    //----时间----
    private String startDate;
    private String endDate;
    private TextView startTimeView;
    private TextView endTimeView;

    /**
     * The picker shows only year, month and day, opens on the current startDate, and on confirm
     * updates both the field and its label.
     */
    private void showStartDatePicker() {
        new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                startDate = formatDate(date);
                startTimeView.setText(startDate);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setDate(parseCalendar(startDate))
                .setCancelColor(getResources().getColor(R.color.ngr_textColorSecondary))
                .setTitleText("请选择开始时间")
                .setSubmitText("完成")
                .build()
                .show();
    }

    /**
     * Gives the same yyyy-MM-dd form that parseToSeconds and parseCalendar expect.
     */
    private String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return format.format(date);
    }

    // 解析为秒级时间戳
    private long parseToSeconds(String dateStr) {
        // Stays 0 when parsing fails, so a bad string counts as the epoch in the day difference.
        long seconds = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(dateStr);
            long stamp = date.getTime();
            seconds = stamp / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seconds;
    }

    /**
     * Works like the start picker, but reads and writes endDate.
     */
    private void showEndDatePicker() {
        new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                endDate = formatDate(date);
                endTimeView.setText(endDate);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setDate(parseCalendar(endDate))
                .setCancelColor(getResources().getColor(R.color.ngr_textColorSecondary))
                .setTitleText("请选择结束时间")
                .setSubmitText("完成")
                .build()
                .show();
    }


    /**
     * Expects a yyyy-MM-dd string and gives a Calendar at that day, which the pickers use as their
     * starting date.
     */
    public Calendar parseCalendar(String str) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date date = null;
        try {
            date = f.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    // 返回监听
    @Override
    public boolean onKeyDown(
            int keyCode, KeyEvent event
    ) {
        // The back key is consumed here, so it cannot close the screen without the same check the
        // on-screen back button uses.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
