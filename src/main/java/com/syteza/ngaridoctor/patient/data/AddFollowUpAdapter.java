/*
 * Drives an editable list of follow-up plans, one row per FollowPlan. Each row shows the plan's
 * end date, reminder hour and interval, and lets the user pick who is reminded (patient, doctor,
 * or one reminder for each), type reminder text and open attachments. bindFollowPlan wires each
 * row and returns the ids whose clicks reach handleItemAction, which opens the interval/time
 * picker, asks the host to add a plan or removes the last one. A confirmed pick sets the plan's
 * end date, copies it into the next plan's start date and re-derives that plan's interval, keeping
 * consecutive plans chained. The code treats adapter position p as followPlans index p - 1, and
 * the host must be an AddFollowUpActivity.
 */
package com.syteza.ngaridoctor.patient.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.DatePickerView;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.DrawableUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.decorator.DotDecorator;
import com.syteza.ngaridoctor.patient.AddFollowUpActivity;
import com.syteza.ngaridoctor.patient.FindMoreAddFujianActivity;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.widget.CreateModelDialog2;
import com.lidroid.xutils.util.LogUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import de.greenrobot.event.EventBus;

import eh.entity.mpi.FollowPlan;
import eh.entity.mpi.TeamIdForForm;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;


public class AddFollowUpAdapter extends BaseRecyclerViewAdapter implements View.OnTouchListener, BaseRecyclerViewAdapter.OnItemClickListener,
        com.prolificinteractive.materialcalendarview.OnDateSelectedListener, com.prolificinteractive.materialcalendarview.OnMonthChangedListener {
    /**
     * These calendar views are inflated again on every bind, so they hold whatever the most recent
     * bindFollowPlan call created; the date and month listeners write into calendarTimeText.
     */
    private MaterialCalendarView calendarView;
    private TextView calendarTimeText;
    private View calendarLayout;
    /**
     * Set by onDateSelected to the Date of the day picked in the calendar.
     */
    private Date selectedDate;
    private DotDecorator calendarAdapter;
    /**
     * Host screen; the click handlers cast it to AddFollowUpActivity, so any other Activity would
     * throw ClassCastException there.
     */
    private Activity activity;
    /**
     * The same list reference is also handed to the base adapter; plans are read and changed in
     * place through it by index, and validation looks at neighbouring entries.
     */
    private List<FollowPlan> followPlans;
    private InputMethodManager inputMethodManager;
    private int type;
    /**
     * Reminder boxes of the row bound last; each bind overwrites them, while the focus and layout
     * listeners act on their own row's box through the View argument they receive.
     */
    private SysEditText remindEdit, remindEdit2;
    /**
     * Wheel contents for the picker dialog, refilled on every bind: the numbers 1 to 30, four unit
     * labels and 24 whole hours; the confirm handler compares the chosen strings against these
     * same labels.
     */
    private ArrayList<String> intervalNumbers = new ArrayList<>();
    private ArrayList<String> intervalUnits = new ArrayList<>();
    private ArrayList<String> timeOptions = new ArrayList<>();
    /**
     * Current wheel choices. handleItemAction seeds them when the picker opens, each wheel's
     * onSelect replaces its own value, and the confirm button reads all three.
     */
    private String selectedInterval = "1";
    private String selectedIntervalUnit = "天后";//传的value
    private String selectedTime = "08:00";
    /**
     * Kept as a field so the click listener handed to the dialog's constructor can dismiss that
     * same dialog later.
     */
    CreateModelDialog2 modelDialog;

    public AddFollowUpAdapter(Activity activity, List<FollowPlan> followPlans, int itemLayoutRes, int type) {
        super(followPlans, itemLayoutRes);
        this.activity = activity;
        // Clicks on the ids returned by bindDataToView are routed back to this adapter's
        // onItemClick.
        setOnItemClickListener(this);
        this.type = type;
        this.followPlans = followPlans;
        // Read by hideKeyboard, which skips the call when this lookup returns null.
        inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Resets a boolean preference, keyed by this class's full name, to false whenever an
        // adapter is created.
        PrefsWriter.put(getClass().getName(), "commend", false);
    }

    /**
     * 绑定数据，子类实现
     *
     * @param vh       view holder
     * @param position 下标
     * @param object   绑定的对象
     * @return :会绑定点击事件的控件id
     */
    @Override
    public ArrayList bindDataToView(VH vh, int position, Object object) {
        // The cast means every item in the list must be a FollowPlan; the returned ids are the
        // views the base adapter attaches click handling to.
        return bindFollowPlan(vh, position, (FollowPlan) object);
    }

    /**
     * @param v        view
     * @param position 下标
     * @param entities 绑定的对象
     */
    @Override
    public void onItemClick(View v, int position, Object entities) {
        // Every registered id lands here; handleItemAction tells them apart by view id.
        handleItemAction(v, position, (FollowPlan) entities);
    }

    ViewGroup.LayoutParams layoutParams = null;

    /**
     * Shared by both reminder boxes of every row: true while one of them has focus, and read by
     * onTouch to decide whether the scrolling parent may take the touch.
     */
    private boolean editFocused = false;


    public ArrayList<Integer> bindFollowPlan(VH vh, final int position, final FollowPlan plan) {

        // Click ids for the base adapter: the end-date row, both add-plan views and the row's
        // action icon.
        final ArrayList<Integer> list = new ArrayList<>();
        list.add(R.id.rl_firt_date);
        list.add(R.id.ll_addfollow);
        list.add(R.id.item_action);
        list.add(R.id.addfollow_layout);
        // The month shown is getMonth() + 1, so a value of 0 from CalendarDay prints as month 1;
        // the header starts at today and the listeners below keep it current.
        calendarLayout = View.inflate(activity, R.layout.ngr_patient_fragment_follow_calendar, null);
        calendarTimeText = (TextView) calendarLayout.findViewById(R.id.tv_calendartime);
        calendarTimeText.setText(CalendarDay.today().getYear() + activity.getString(R.string.year) + (CalendarDay.today().getMonth() + 1) + activity.getString(R.string.month));
        calendarView = (MaterialCalendarView) calendarLayout.findViewById(R.id.calendarView);
        calendarView.setTopbarVisible(false);
        calendarAdapter = new DotDecorator(activity);
        //设置点期间的圆点
        calendarView.addDecorator(calendarAdapter);
        calendarView.invalidateDecorators();

        calendarView.setTopbarVisible(false);
        calendarView.setSelectionColor(ContextCompat.getColor(AppBootstrap.getInstance().getAppContext(), R.color.textColorBlue));
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);


        LinearLayout rl_datebg = (LinearLayout) vh.findViewById(R.id.follow_detail_layout);
        rl_datebg.setBackground(DrawableUtils.createStrokeDrawable(Color.WHITE, 0xffe3e3e3, 2, 20));
        remindEdit = (SysEditText) vh.findViewById(R.id.fuzhentixingkuang);
        final View dividerLine = vh.findViewById(R.id.divider);
        final View dividerLine2 = vh.findViewById(R.id.divider2);
        final TextView firstDateHint = (TextView) vh.findViewById(R.id.tv_first_date_hint);
        final TextView lastDateText = (TextView) vh.findViewById(R.id.datetext);
        final TextView dayOfWeek = (TextView) vh.findViewById(R.id.tv_week);
        final TextView lastDate = (TextView) vh.findViewById(R.id.jiezhiriqi);
        final TextView lastDateBottom = (TextView) vh.findViewById(R.id.fuzhenzhouqi);
        // Uses the same id as lastDateText, so both names refer to one TextView, which receives
        // the from/to text.
        final TextView dateStartEnd = (TextView) vh.findViewById(R.id.datetext);
        final View lineNew = vh.findViewById(R.id.linenew);
        final TextView newremind = (TextView) vh.findViewById(R.id.tv_newremind);
        final ImageView addPic = (ImageView) vh.findViewById(R.id.iv_add_fujian);
        final TextView findMore = (TextView) vh.findViewById(R.id.mTvFindMore);
        final TextView addFile = (TextView) vh.findViewById(R.id.tv_add_fujian);
        final TextView tvRemind1 = (TextView) vh.findViewById(R.id.tv_remind1);
        final CheckBox cb1One = (CheckBox) vh.findViewById(R.id.cb_onepatient);
        final CheckBox cb1Two = (CheckBox) vh.findViewById(R.id.cb_onedoctor);
        final LinearLayout twoRemindLayout = (LinearLayout) vh.findViewById(R.id.ll_two);
        final TextView delete = (TextView) vh.findViewById(R.id.tv_delete);
        final CheckBox cb2One = (CheckBox) vh.findViewById(R.id.cb_twopatient);
        final CheckBox cb2Two = (CheckBox) vh.findViewById(R.id.cb_twodoctor);
        final TextView tvRemind2 = (TextView) vh.findViewById(R.id.tv_remind2);
        final TextView addFile2 = (TextView) vh.findViewById(R.id.tv_add_fujian2);
        final TextView findMore2 = (TextView) vh.findViewById(R.id.mTvFindMore2);
        final ImageView addPic2 = (ImageView) vh.findViewById(R.id.iv_add_fujian2);
        remindEdit2 = (SysEditText) vh.findViewById(R.id.fuzhentixingkuang2);
        final LinearLayout llNextRemindDate = (LinearLayout) vh.findViewById(R.id.ll_next_date);
        // With an end date the row shows that date, the reminder hour and the interval label;
        // without one the interval reads "请选择" and the date and hour stay blank.
        if (plan.getEndDate() != null) {
            String startDate = DateUtils.format(plan.getEndDate(), "yyyy-MM-dd");
            Date endDate = plan.getEndDate();
            // The "from" text carries this plan's end date formatted as yyyy-MM-dd.
            final String dateStartToEnd = activity.getString(R.string.ngr_patient_followup_from) + startDate + activity.getString(R.string.ngr_patient_followup_to);
            // intervalUnit is stored 1-based (1 day, 2 week, 3 month, 4 year), so it indexes
            // followIntervalUnit at unit - 1; num 2 with unit 2 prints "2", then the array's
            // second label, then the cycle suffix.
            final String dateStartToEndBottom = plan.getIntervalNum() + activity.getResources().getStringArray(R.array.followIntervalUnit)[plan.getIntervalUnit() - 1] + activity.getString(R.string.ngr_patient_followup_zhouqi);
            lastDate.setTextColor(activity.getResources().getColor(R.color.ngr_textColorPrimary));
            lastDate.setText(DateUtils.format(endDate));
            // Hours under 10 get a leading zero so the text equals a picker entry, e.g. 8 shows
            // "08:00" and 14 shows "14:00"; handleItemAction later looks this exact text up in
            // timeOptions.
            if (plan.remindHour < 10) {
                dayOfWeek.setText("0" + plan.remindHour + ":00");
            } else {
                dayOfWeek.setText(plan.remindHour + ":00");
            }

            lastDateBottom.setText(dateStartToEndBottom);
            dateStartEnd.setText(dateStartToEnd);
        } else {
            lastDate.setTextColor(activity.getResources().getColor(R.color.ngr_textColorPrimary));
            lastDateBottom.setText("请选择");
            dayOfWeek.setText("");
            lastDate.setText("");
        }

        // The labels are read before this bind sets them, so they hold what the recycled row last
        // showed. "患者" loads the patient text and extraEntity, "医生" loads the doctor text and
        // extraEntity2, and any other text leaves the box and icons as they were.
        String tvRemind1str = tvRemind1.getText().toString();
        String tvRemind2str = tvRemind2.getText().toString();
        if (!StringUtils.isEmpty(tvRemind1str) && tvRemind1str.equals("患者")) {

            remindEdit.setText(plan.getRemindContent());

            // With attachments, the add icon and text give way to the find-more link; with a null
            // or empty list the reverse.
            if (plan.extraEntity != null && plan.extraEntity.size() > 0) {
                addPic.setVisibility(View.GONE);
                addFile.setVisibility(View.GONE);
                findMore.setVisibility(View.VISIBLE);
            } else {
                addPic.setVisibility(View.VISIBLE);
                addFile.setVisibility(View.VISIBLE);
                findMore.setVisibility(View.GONE);
            }

        } else if (!StringUtils.isEmpty(tvRemind1str) && tvRemind1str.equals("医生")) {
            remindEdit.setText(plan.doctorRemindContent);
            if (plan.extraEntity2 != null && plan.extraEntity2.size() > 0) {
                addPic.setVisibility(View.GONE);
                addFile.setVisibility(View.GONE);
                findMore.setVisibility(View.VISIBLE);
            } else {
                addPic.setVisibility(View.VISIBLE);
                addFile.setVisibility(View.VISIBLE);
                findMore.setVisibility(View.GONE);
            }
        }
        // The second reminder row follows the same rules, keyed on its own label.
        if (!StringUtils.isEmpty(tvRemind2str) && tvRemind2str.equals("患者")) {
            if (plan.extraEntity != null && plan.extraEntity.size() > 0) {
                addPic2.setVisibility(View.GONE);
                addFile2.setVisibility(View.GONE);
                findMore2.setVisibility(View.VISIBLE);
            } else {
                addPic2.setVisibility(View.VISIBLE);
                addFile2.setVisibility(View.VISIBLE);
                findMore2.setVisibility(View.GONE);
            }

            remindEdit2.setText(plan.getRemindContent());

        } else if (!StringUtils.isEmpty(tvRemind2str) && tvRemind2str.equals("医生")) {
            if (plan.extraEntity2 != null && plan.extraEntity2.size() > 0) {
                addPic2.setVisibility(View.GONE);
                addFile2.setVisibility(View.GONE);
                findMore2.setVisibility(View.VISIBLE);
            } else {
                addPic2.setVisibility(View.VISIBLE);
                addFile2.setVisibility(View.VISIBLE);
                findMore2.setVisibility(View.GONE);
            }
            remindEdit2.setText(plan.doctorRemindContent);
        }
        cb1Two.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // no-op: selection is handled by the click listeners below
            }
        });

        // Text goes back into the plan only when focus leaves the box, into the field chosen by
        // the first label at that moment; gaining focus only raises editFocused.
        remindEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    editFocused = false;
                    SysEditText editText = (SysEditText) v;
                    String tvRemind = tvRemind1.getText().toString();
                    if (tvRemind.equals("患者")) {
                        plan.setRemindContent(editText.getText().toString());
                    } else if (tvRemind.equals("医生")) {
                        plan.doctorRemindContent = editText.getText().toString();
                    }
                } else {
                    editFocused = true;
                }
            }
        });
        // Same as the first box, but the target field is chosen by the second label.
        remindEdit2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    editFocused = false;
                    SysEditText editText = (SysEditText) v;
                    String tvRemind = tvRemind2.getText().toString();
                    if (tvRemind.equals("患者")) {
                        plan.setRemindContent(editText.getText().toString());
                    } else if (tvRemind.equals("医生")) {
                        plan.doctorRemindContent = editText.getText().toString();
                    }
                } else {
                    editFocused = true;
                }
            }
        });
        // Both boxes share onTouch, which recognises them by id.
        remindEdit.setOnTouchListener(this);
        remindEdit2.setOnTouchListener(this);

        final LinearLayout lladdfollow = (LinearLayout) vh.findViewById(R.id.addfollow_layout);
        final LinearLayout tvaddfollow = (LinearLayout) vh.findViewById(R.id.ll_addfollow);
        final ImageView ivItemAction = (ImageView) vh.findViewById(R.id.item_action);
        // Rows at position 2 and later replace the layout's hint with the "next date" text.
        if (position >= 2)
            firstDateHint.setText(activity.getString(R.string.ngr_patient_followup_next_date));
        // The next-date block is hidden on the last row, where position equals the list size, and
        // on any plan without an end date; INVISIBLE keeps its space in the layout.
        if (position == followPlans.size() || plan.getEndDate() == null) {
            llNextRemindDate.setVisibility(View.INVISIBLE);
        } else {
            llNextRemindDate.setVisibility(View.VISIBLE);
        }
        // Only the last row at position 2 or later gets the red icon, matching the one case where
        // tapping item_action offers to delete in handleItemAction.
        if (position < 2 || getItemCount() != position + 1) {
            ivItemAction.setImageResource(R.drawable.ngr_patient_yuan_big);
        } else {
            ivItemAction.setImageResource(R.drawable.ngr_patient_follow_red);

        }
        // The add-plan views appear only on the last row, and only while the item count is 20 or
        // fewer.
        if (getItemCount() > 20 || getItemCount() != position + 1) {
            lladdfollow.setVisibility(View.GONE);
            tvaddfollow.setVisibility(View.GONE);
        } else {
            lladdfollow.setVisibility(View.VISIBLE);
            tvaddfollow.setVisibility(View.VISIBLE);
        }
        //选择提醒
        remindEdit.setEnabled(true);

        // A patient checkbox that is already checked at bind time forces the patient flag and
        // label.
        if (cb1One.isChecked()) {
            plan.setRemindPatient(1);
            tvRemind1.setText("患者");
        }

        // The two first-row checkboxes behave as a radio pair: each click checks one, unchecks the
        // other and sets remindPatient/remindSelf to 1/0 or 0/1.
        cb1One.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb1One.setChecked(true);
                cb1Two.setChecked(false);
                plan.setRemindPatient(1);
                plan.setRemindSelf(0);
                tvRemind1.setText("患者");
            }
        });

        cb1Two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb1Two.setChecked(true);
                cb1One.setChecked(false);
                plan.setRemindPatient(0);
                plan.setRemindSelf(1);
                tvRemind1.setText("医生");
            }
        });

        // Hides the keyboard, then opens the chooser that sets the first reminder's target.
        vh.findViewById(R.id.rl_select1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                showSelectObjectDialog(vh, plan);
            }
        });
        // Adding a second reminder gives it the target the first one lacks and sets that flag to 1
        // without clearing the first, e.g. first "患者" makes the second "医生" with remindSelf = 1.
        // All four checkboxes are then disabled, so both targets stay fixed while two reminders
        // exist.
        vh.findViewById(R.id.tv_newremind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                twoRemindLayout.setVisibility(View.VISIBLE);
                lineNew.setVisibility(View.GONE);
                newremind.setVisibility(View.GONE);
                String str = tvRemind1.getText().toString();
                if (str.equals("患者")) {
                    tvRemind2.setText("医生");
                    plan.setRemindSelf(1);
                    cb2Two.setChecked(true);
                    cb2One.setChecked(false);
                } else {
                    tvRemind2.setText("患者");
                    plan.setRemindPatient(1);
                    cb2Two.setChecked(false);
                    cb2One.setChecked(true);
                }
                cb2Two.setEnabled(false);
                cb2One.setEnabled(false);
                cb1One.setEnabled(false);
                cb1Two.setEnabled(false);
                dividerLine2.setVisibility(View.VISIBLE);
            }
        });
        // Removing the second reminder resets its views, then clears the flag, text and
        // attachments of the target named by the second label. It re-enables the first row's
        // checkboxes and blanks the label; a label other than the two values clears nothing in the
        // plan.
        vh.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                twoRemindLayout.setVisibility(View.GONE);
                lineNew.setVisibility(View.VISIBLE);
                newremind.setVisibility(View.VISIBLE);
                addPic2.setVisibility(View.VISIBLE);
                addFile2.setVisibility(View.VISIBLE);
                findMore2.setVisibility(View.GONE);
                ((SysEditText) vh.findViewById(R.id.fuzhentixingkuang2)).setText("");
                if (tvRemind2.getText().toString().equals("患者")) {
                    plan.setRemindPatient(0);
                    plan.setRemindContent("");
                    cb2One.setChecked(false);
                    if (plan.extraEntity != null) {
                        plan.extraEntity.clear();
                    }
                } else if (tvRemind2.getText().toString().equals("医生")) {
                    plan.setRemindSelf(0);
                    plan.doctorRemindContent = "";
                    cb2Two.setChecked(false);
                    if (plan.extraEntity2 != null) {
                        plan.extraEntity2.clear();
                    }
                }
                cb1Two.setEnabled(true);
                cb1One.setEnabled(true);
                tvRemind2.setText("");
                dividerLine2.setVisibility(View.GONE);
            }
        });

        // Tells the host which plan (position - 1) and which attachment list (1 patient, 2 doctor)
        // the next screen works on. It then opens the existing list, or the chooser dialog when
        // that list is empty; an unmatched label only sets planIndex.
        vh.findViewById(R.id.rl_find_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position >= 1) {
                    ((AddFollowUpActivity) activity).planIndex = position - 1;
                }
                String tvRemind = tvRemind1.getText().toString();
                if (tvRemind.equals("患者")) {
                    ((AddFollowUpActivity) activity).extraListType = 1;
                    if (plan.extraEntity != null && plan.extraEntity.size() > 0) {
                        FindMoreAddFujianActivity.startWithList(activity, plan.extraEntity);
                    } else {
                        showFindMoreDialog();
                    }
                } else if (tvRemind.equals("医生")) {
                    ((AddFollowUpActivity) activity).extraListType = 2;
                    if (plan.extraEntity2 != null && plan.extraEntity2.size() > 0) {
                        FindMoreAddFujianActivity.startWithList(activity, plan.extraEntity2);
                    } else {
                        showFindMoreDialog();
                    }
                }
            }
        });
        // Same as the first find-more link, keyed on the second label.
        vh.findViewById(R.id.rl_find_more2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position >= 1) {
                    ((AddFollowUpActivity) activity).planIndex = position - 1;
                }

                String tvRemind = tvRemind2.getText().toString();
                if (tvRemind.equals("患者")) {
                    ((AddFollowUpActivity) activity).extraListType = 1;
                    if (plan.extraEntity != null && plan.extraEntity.size() > 0) {
                        FindMoreAddFujianActivity.startWithList(activity, plan.extraEntity);
                    } else {
                        showFindMoreDialog();
                    }
                } else if (tvRemind.equals("医生")) {
                    ((AddFollowUpActivity) activity).extraListType = 2;
                    if (plan.extraEntity2 != null && plan.extraEntity2.size() > 0) {
                        FindMoreAddFujianActivity.startWithList(activity, plan.extraEntity2);
                    } else {
                        showFindMoreDialog();
                    }
                }

            }
        });
        remindEdit.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change in height matters here. The divider is stretched to space_500 plus
                // the edit box's current height, once the layout pass has measured it; the listener
                // then removes itself, as a resize asks for another layout.
                if (bottom != oldBottom) {
                    v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(1), AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(R.dimen.space_500) + v.getHeight());
                            newParams.setMargins(AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(R.dimen.space_26), AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(R.dimen.space_n_30), 0, 0);
                            newParams.addRule(RelativeLayout.BELOW, R.id.item_action);
                            dividerLine.setLayoutParams(newParams);
                            dividerLine.setTag(true);
                            v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
            }
        });

        // Same stretching as for the first box, but driven by the second box's height; both
        // listeners resize the one divider, so whichever runs last sets its height.
        remindEdit2.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom != oldBottom) {
                    v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            RelativeLayout.LayoutParams newParams2 = new RelativeLayout.LayoutParams(DensityUtils.dp2px(1), AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(R.dimen.space_500) + v.getHeight());
                            newParams2.setMargins(AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(R.dimen.space_26), AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(R.dimen.space_n_30), 0, 0);
                            newParams2.addRule(RelativeLayout.BELOW, R.id.item_action);
                            dividerLine.setLayoutParams(newParams2);
                            dividerLine.setTag(true);
                            v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
            }
        });
        // Wheel data is rebuilt on every bind; clearing first stops repeated binds from appending
        // duplicates, and the picker's preselected indexes point into these lists.
        intervalNumbers.clear();
        for (int i = 1; i <= 30; i++) {
            intervalNumbers.add(String.valueOf(i));
        }
        intervalUnits.clear();
        intervalUnits.add("天后");
        intervalUnits.add("周后");
        intervalUnits.add("月后");
        intervalUnits.add("年后");
        String[] timeArray = {"00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00",
                "07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00",
                "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"};
        timeOptions.clear();
        timeOptions.addAll(Arrays.asList(timeArray));
        return list;
    }

    /**
     * Dispatches by view id: the end-date row opens the interval/time picker, either add view asks
     * the host for a new plan, and the action icon on the last row at position 2 or later removes
     * the last plan after confirmation.
     */
    public void handleItemAction(View v, final int position, final FollowPlan plan) {
        int id = v.getId();
        // The hour text is looked up inside the clicked end-date row and is used to preselect the
        // time wheel.
        final TextView timeText = (TextView) v.findViewById(R.id.tv_week);
        if (id == R.id.rl_firt_date) {

            LogUtils.e("position:" + position);
            // The picker opens only when the previous plan has an end date; position 1 always
            // passes, otherwise a toast asks for the earlier date first.
            if (hasPreviousEndDate(position)) {
                // Preselects the plan's interval number among 1..30; when nothing matches, e.g. 0
                // or 31, the index stays 0, which is "1".
                int numberIndex = 0;
                for (int i = 0; i < intervalNumbers.size(); i++) {
                    if (intervalNumbers.get(i).equals(String.valueOf(plan.getIntervalNum()))) {
                        numberIndex = i;
                    }
                }
                // Maps the stored 1-based unit to its label, falling back to "天后" for any other
                // value; num 2 and unit 2 put the wheels at "2" and "周后".
                String intervalUnit = "天后";
                if (plan.getIntervalUnit() == 1) {
                    intervalUnit = "天后";
                } else if (plan.getIntervalUnit() == 2) {
                    intervalUnit = "周后";
                } else if (plan.getIntervalUnit() == 3) {
                    intervalUnit = "月后";
                } else if (plan.getIntervalUnit() == 4) {
                    intervalUnit = "年后";
                }
                int sureId = 0;
                for (int i = 0; i < intervalUnits.size(); i++) {
                    if (intervalUnits.get(i).equals(intervalUnit)) {
                        sureId = i;
                    }
                }
                // The time wheel defaults to index 8, "08:00", when the row shows no hour or an
                // hour not in the list; "14:00" selects index 14.
                int timeId = 8;

                if (!StringUtils.isEmpty(timeText.getText().toString())) {
                    for (int i = 0; i < timeOptions.size(); i++) {
                        if (timeOptions.get(i).equals(timeText.getText().toString())) {
                            timeId = i;
                        }
                    }
                } else {
                    timeId = 8;
                }

                final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                View inflate = LayoutInflater.from(activity).inflate(R.layout.ngr_patient_dialog_select_time, null);
                alertDialog.setView(inflate);


                DatePickerView number = (DatePickerView) inflate.findViewById(R.id.pv_number);
                DatePickerView unit = (DatePickerView) inflate.findViewById(R.id.pv_unit);
                DatePickerView time = (DatePickerView) inflate.findViewById(R.id.pv_time);
                number.setRange(60, 30, true);
                unit.setRange(60, 30, true);
                time.setRange(60, 30, true);
                number.setIsLoop(false);
                unit.setIsLoop(false);
                time.setIsLoop(false);
                number.setData(intervalNumbers);
                unit.setData(intervalUnits);
                time.setData(timeOptions);
                number.setSelected(numberIndex);
                unit.setSelected(sureId);
                time.setSelected(timeId);
                // Seeding from the preselected indexes means confirming without moving a wheel
                // uses exactly what is shown.
                selectedInterval = intervalNumbers.get(numberIndex);
                selectedIntervalUnit = intervalUnits.get(sureId);
                selectedTime = timeOptions.get(timeId);

                TextView cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
                TextView sure = (TextView) inflate.findViewById(R.id.tv_sure);

                Window window = alertDialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.height = alertDialog.getWindow().getAttributes().height;
                layoutParams.width = alertDialog.getWindow().getAttributes().width;

                // Pinned to the bottom of the screen with a transparent window background.
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);//显示在底部
                window.setAttributes(layoutParams);
                window.setBackgroundDrawableResource(R.color.transparent);

                alertDialog.show();

                //*****************************监听区域******************************************
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Converts the choice to days using fixed lengths of 1, 7, 30 and 365; "3"
                        // with "月后" gives 90 days and a stored unit of 3 (the 0-based 2 plus 1).
                        int intervalNum = Integer.parseInt(selectedInterval);
                        int intervalUnit = 0;
                        int intervalDays = 0;
                        if (selectedIntervalUnit.equals("天后")) {
                            intervalDays = intervalNum;
                            intervalUnit = 0;
                        }
                        if (selectedIntervalUnit.equals("周后")) {
                            intervalDays = intervalNum * 7;
                            intervalUnit = 1;
                        }
                        if (selectedIntervalUnit.equals("月后")) {
                            intervalDays = intervalNum * 30;
                            intervalUnit = 2;
                        }
                        if (selectedIntervalUnit.equals("年后")) {
                            intervalDays = intervalNum * 365;
                            intervalUnit = 3;
                        }
                        // The start keeps its calendar day but takes the picked hour, so day D
                        // with "09:00" becomes D at 09:00; remindHour is the first two characters
                        // as a number, here 9.
                        String timeSecond = DateUtils.format(plan.getStartDate(), "yyyy-MM-dd") + " " + selectedTime;
                        plan.setStartDate(DateUtils.parse(timeSecond, "yyyy-MM-dd HH:mm"));
                        String time = selectedTime.substring(0, 2);
                        plan.remindHour = Integer.parseInt(time);
                        // End date = the rebuilt start + intervalDays.
                        Date endDate = DateUtils.addDays(plan.getStartDate(), intervalDays);
                        // checkDateValid returns true when it rejects the date; it has already
                        // shown a toast, and the dialog stays open for another choice.
                        if (checkDateValid(position, endDate)) {
                            return;
                        }
                        // On success, this end date becomes the start of the entry at list index
                        // position, which is the following plan; updatePlanInterval then
                        // re-derives that plan's interval so its stored number matches its new
                        // dates.
                        setPlanStartDate(position, endDate);
                        plan.setIntervalNum(intervalNum);
                        plan.setIntervalUnit(intervalUnit + 1);
                        plan.setEndDate(endDate);
                        updatePlanInterval(position, endDate);
                        notifyDataSetChanged();
                        alertDialog.dismiss();
                    }
                });

                number.setOnSelectListener(new DatePickerView.OnSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        selectedInterval = text;
                    }
                });
                unit.setOnSelectListener(new DatePickerView.OnSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        selectedIntervalUnit = text;
                    }
                });
                time.setOnSelectListener(new DatePickerView.OnSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        selectedTime = text;
                    }
                });
                // Any dismissal, cancel included, refreshes every row so the views match the plans
                // again.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        notifyDataSetChanged();
                    }
                });

            } else {
                ToastUtil.show(activity.getString(R.string.ngr_patient_followup_selectlastdate), Config.shortDelay);
            }
        } else if (id == R.id.ll_addfollow || id == R.id.addfollow_layout) {
            ((AddFollowUpActivity) activity).addNewPlan();
            // After the host adds a plan, logs each plan's start date.
            for (int i = 0; i < followPlans.size(); i++) {
                LogUtils.i(followPlans.get(i).getStartDate() + "startDate");
            }

        } else {
            // Only the last row at position 2 or later can be removed; the host performs the
            // removal after the user confirms.
            if (id == R.id.item_action && position >= 2 && getItemCount() == position + 1) {
                CustomDialog.showConfirm(activity, activity.getString(R.string.ngr_patient_followup_shanchujihua), new ConfirmListener() {
                    @Override
                    public void confirminterface() {
                        ((AddFollowUpActivity) activity).removeLastPlan();
                    }
                });
            }
        }

    }


    // Date selected in the calendar.
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // The header shows the picked day's year and month + 1, and the Date is kept in
        // selectedDate.
        calendarTimeText.setText(date.getYear() + activity.getString(R.string.year) + (date.getMonth() + 1) + activity.getString(R.string.month));
        selectedDate = date.getDate();
    }

    // Month changed in the calendar.
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // Keeps the header's year and month in step as the calendar pages.
        calendarTimeText.setText(date.getYear() + activity.getString(R.string.year) + (date.getMonth() + 1) + activity.getString(R.string.month));
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On a press inside a focused reminder box, the parent is told not to intercept, so drags
        // scroll the box's text instead of the list; any other press, and every release, hands
        // interception back. Returning false leaves normal touch handling to the box.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if ((v.getId() == R.id.fuzhentixingkuang || v.getId() == R.id.fuzhentixingkuang2) && editFocused) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }

                break;
            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);

                break;
        }

        return false;
    }

    /**
     * Bottom sheet shown when the attachment list is empty. tv_select posts a sticky TeamIdForForm
     * holding the host's doctor id and opens the attachment screen with type 1; tv_create opens it
     * with type 2; tv_cancel only closes.
     */
    private void showFindMoreDialog() {
        modelDialog = new CreateModelDialog2(activity, R.style.create_model_dialog, new CreateModelDialog2.FollowUpDialogClickListener() {
            @Override
            public void onClick(View view) {
                int clickedId = view.getId();
                if (clickedId == R.id.tv_select) {
                    modelDialog.dismiss();
                    // Posted sticky before the screen is launched, so a subscriber that registers
                    // afterwards still receives the latest event.
                    EventBus.getDefault().postSticky(new TeamIdForForm(((AddFollowUpActivity) activity).getDoctorId()));
                    FindMoreAddFujianActivity.startWithListAndType(activity, null, 1);

                } else if (clickedId == R.id.tv_create) {

                    FindMoreAddFujianActivity.startWithListAndType(activity, null, 2);
                    modelDialog.dismiss();
                } else if (clickedId == R.id.tv_cancel) {
                    modelDialog.dismiss();
                }

            }
        });
        // Window attributes are applied after show(), with the width set to the full display width
        // and the dialog placed at the bottom.
        modelDialog.show();
        Window window = modelDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = activity.getWindowManager().getDefaultDisplay().getWidth();
        layoutParams.height = modelDialog.getWindow().getAttributes().height;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);//显示在底部
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.color.transparent);
        // Button labels are set last, once the dialog is showing.
        modelDialog.setTexts("随访表", "患教文章");

    }

    /**
     * Chooser for the first reminder's target: an option already taken by the first or second
     * label is disabled and greyed, and the others show in blue. Picking one dismisses the dialog,
     * sets the matching flags and rewrites only the first label. The box text stays until the next
     * bind; with an empty or other label, both options keep the layout's state.
     */
    private void showSelectObjectDialog(final VH vh, final FollowPlan plan) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        View inflate = LayoutInflater.from(activity).inflate(R.layout.ngr_patient_view_select_object_dialog, null);
        alertDialog.setView(inflate);
        TextView cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        TextView patient = (TextView) inflate.findViewById(R.id.tv_patient);
        TextView doctor = (TextView) inflate.findViewById(R.id.tv_doctor);
        final TextView tvRemind1 = (TextView) vh.findViewById(R.id.tv_remind1);
        final TextView tvRemind2 = (TextView) vh.findViewById(R.id.tv_remind2);
        String type1 = tvRemind1.getText().toString();
        String type2 = tvRemind2.getText().toString();
        if (!StringUtils.isEmpty(type1) && type1.equals("患者")) {
            patient.setEnabled(false);
            patient.setTextColor(activity.getResources().getColor(R.color.ngr_textColorSecondary));
            if (type2.equals("医生")) {
                doctor.setEnabled(false);
                doctor.setTextColor(activity.getResources().getColor(R.color.ngr_textColorSecondary));
            } else {
                doctor.setEnabled(true);
                doctor.setTextColor(activity.getResources().getColor(R.color.textColorBlue));
            }
        } else if (!StringUtils.isEmpty(type1) && type1.equals("医生")) {
            doctor.setEnabled(false);
            doctor.setTextColor(activity.getResources().getColor(R.color.ngr_textColorSecondary));
            patient.setTextColor(activity.getResources().getColor(R.color.textColorBlue));
            if (type2.equals("患者")) {
                patient.setEnabled(false);
                patient.setTextColor(activity.getResources().getColor(R.color.ngr_textColorSecondary));
            } else {
                patient.setEnabled(true);
                patient.setTextColor(activity.getResources().getColor(R.color.textColorBlue));
            }
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        patient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                plan.setRemindPatient(1);
                plan.setRemindSelf(0);
                tvRemind1.setText("患者");
            }
        });
        doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                plan.setRemindPatient(0);
                plan.setRemindSelf(1);
                tvRemind1.setText("医生");
            }
        });

        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = activity.getWindowManager().getDefaultDisplay().getWidth();
        layoutParams.height = alertDialog.getWindow().getAttributes().height;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);//显示在底部
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.color.transparent);
        alertDialog.show();
    }

    /**
     * Hides the soft keyboard using the decor view's window token, so no particular input field
     * needs to be known.
     */
    private void hideKeyboard() {
        if (null != inputMethodManager) {
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Sets the start date of the plan at this list index, ignoring indexes outside the list.
     * Called with an adapter position, it updates the plan after the edited one and does nothing
     * for the last row.
     */
    private void setPlanStartDate(int position, Date startDate) {
        if (position >= 0 && position < followPlans.size())
            followPlans.get(position).setStartDate(startDate);

    }

    /**
     * When the plan at this index has an end date, compares its stored interval (num × 1, 7, 30 or
     * 365 by unit) with the real days from the new start to that end. On a mismatch the plan is
     * rewritten in days, e.g. 1 month (30) over 20 real days becomes num 20, unit 1. Returns early
     * past the last plan.
     */
    private void updatePlanInterval(int position, Date startDate) {
        if (followPlans.size() == position || followPlans.get(position).getEndDate() == null) {
            return;
        }
        int num = followPlans.get(position).getIntervalNum();
        int unit = followPlans.get(position).getIntervalUnit();
        int intervalDays = 0;
        if (unit == 1) {
            intervalDays = num;
        }
        if (unit == 2) {
            intervalDays = num * 7;
        }
        if (unit == 3) {
            intervalDays = num * 30;
        }
        if (unit == 4) {
            intervalDays = num * 365;
        }
        int realInterval = 0;
        try {
            // If daysBetween throws, realInterval stays 0, so a plan with a nonzero stored
            // interval is rewritten as 0 days.
            realInterval = DateUtils.daysBetween(startDate, followPlans.get(position).getEndDate());
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (intervalDays != realInterval) {
            followPlans.get(position).setIntervalNum(realInterval);
            followPlans.get(position).setIntervalUnit(1);
        }
    }

    /**
     * Position 1 needs nothing before it; later positions need the previous plan, at index
     * position - 2, to have an end date. Position 0 or below returns false.
     */
    private boolean hasPreviousEndDate(int position) {
        if (position == 1) {
            return true;
        }
        return position > 1 && followPlans.get(position - 2).getEndDate() != null;
    }

    /**
     * Returns true, after a toast, when endDate breaks the chain. At position 1 it may not fall
     * before the first plan's start day (the same day passes); later positions need it at least
     * one day after the previous plan's end. If the following plan has an end date, endDate must
     * be at least one day before it. Exceptions from daysBetween are printed and the date is
     * accepted.
     */
    public boolean checkDateValid(int position, Date endDate) {
        if (position == 1) {
            try {
                if (DateUtils.daysBetween(followPlans.get(0).getStartDate(), endDate) < 0) {
                    ToastUtil.show(R.string.ngr_patient_followup_jiezhiriqixiaoyudangtian, Config.shortDelay);
                    return true;
                }
                if (followPlans.size() != position) {

                    if (followPlans.get(position).getEndDate() != null && DateUtils.daysBetween(endDate, followPlans.get(position).getEndDate()) <= 0) {
                        ToastUtil.show(R.string.ngr_patient_followup_xiaoyuxiageriqi, Config.shortDelay);
                        return true;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (position > 1) {
            if (followPlans.size() != position) {
                try {
                    if (followPlans.get(position).getEndDate() != null && DateUtils.daysBetween(endDate, followPlans.get(position).getEndDate()) <= 0) {
                        ToastUtil.show(R.string.ngr_patient_followup_xiaoyuxiageriqi, Config.shortDelay);
                        return true;
                    }
                    // With the previous end on day D, an endDate also on D gives 0 days and is
                    // rejected, while D + 1 passes.
                    if (DateUtils.daysBetween(followPlans.get(position - 2).getEndDate(), endDate) <= 0) {
                        ToastUtil.show(activity.getString(R.string.ngr_patient_followup_dayushanggeriqi), Config.shortDelay);
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (DateUtils.daysBetween(followPlans.get(position - 2).getEndDate(), endDate) <= 0) {
                        ToastUtil.show(activity.getString(R.string.ngr_patient_followup_dayushanggeriqi), Config.shortDelay);
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
