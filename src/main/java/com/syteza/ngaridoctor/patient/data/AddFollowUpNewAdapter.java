/*
 * Binds follow-up plan rows in a RecyclerView and handles clicks on each row's start-date and
 * "find more" areas. Each row pairs a FollowPlan item with the FollowModulePlan at position minus
 * one. The module plan's patient, self and signed-doctor flags decide whether the row shows one
 * reminder box or two, and text typed into a box is written back to the FollowPlan when the box
 * loses focus. The row's end date, next follow-up date and visit count come from the plan's
 * intervals, and the dates are stored back on the item. The view ids that bindDataToView returns
 * are the ones whose clicks reach onItemClick; that handler casts the context to
 * AddFollowUpNewActivity, so the adapter only works inside that activity.
 */
package com.syteza.ngaridoctor.patient.data;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.SysDatePickerDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DrawableUtils;
import com.syteza.ngaridoctor.patient.AddFollowUpNewActivity;
import com.syteza.ngaridoctor.patient.FollowupNavigator;
import com.syteza.ngaridoctor.patient.PatientResources;
import de.greenrobot.event.EventBus;

import eh.entity.mpi.FollowModulePlan;
import eh.entity.mpi.FollowPlan;
import eh.entity.mpi.TeamIdForForm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddFollowUpNewAdapter<T> extends BaseRecyclerViewAdapter<T> implements BaseRecyclerViewAdapter.OnItemClickListener {
    private Context context;
    /**
     * Scratch value shared by every row: each bind overwrites it with that row's normalized start
     * date, and a start-date click overwrites it again, so it never holds per-row state.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Parallel to the adapter items but offset by one: the row at position p reads plans.get(p -
     * 1).
     */
    private List<FollowModulePlan> plans = new ArrayList<>();
    private List items;
    private String formId;
    private String articleId;

    public AddFollowUpNewAdapter(Context context, List<T> items, List<FollowModulePlan> plans, int layoutid) {
        super(items, layoutid);
        // The adapter is its own click listener, so clicks on the ids returned from bindDataToView
        // arrive at onItemClick below.
        setOnItemClickListener(this);
        this.items = items;
        this.plans = plans;
        this.context = context;
    }


    /**
     * Fills one row and returns the ids of the views that should be clickable. The work goes in
     * this order: reminder layout, find-more labels, first/last row differences, then date and
     * count arithmetic whose results are written back into the FollowPlan.
     */
    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, T item) {
        final FollowPlan followPlan = (FollowPlan) item;
        // Positions count from 1 here: position 1 reads plans.get(0). A position of 0 or above
        // plans.size() makes this get throw.
        final FollowModulePlan plan = plans.get(position - 1);

        ArrayList<Integer> ids = new ArrayList<>();
        final RelativeLayout rl_find_more = (RelativeLayout) holder.getView(PatientResources.IdRes2.rl_find_more);
        final View divider = (View) holder.getView(PatientResources.IdRes2.divider);
        final TextView tv_first_date_hint = (TextView) holder.getView(PatientResources.IdRes2.tv_first_date_hint);
        final TextView jiezhiriqi = (TextView) holder.getView(PatientResources.IdRes2.jiezhiriqi);
        final RelativeLayout rl_start_date = (RelativeLayout) holder.getView(PatientResources.IdRes2.rl_start_date);//只有第一条记录显示开始日期
        final RelativeLayout rl_bg = (RelativeLayout) holder.getView(PatientResources.IdRes2.rl_bg);
        final LinearLayout ll_next_date = (LinearLayout) holder.getView(PatientResources.IdRes2.ll_next_date);
        final LinearLayout twoLayout = (LinearLayout) holder.getView(PatientResources.IdRes2.ll_two);//两个提醒输入框所在的布局
        final SysEditText remindPatientView = (SysEditText) holder.getView(PatientResources.IdRes2.fuzhentixingkuang);
        final TextView weekText = (TextView) holder.getView(PatientResources.IdRes2.tv_week);//计划周期的天/周/月/年
        final TextView unitText = (TextView) holder.getView(PatientResources.IdRes2.unit);//第一部分的天后
        final TextView timeText = (TextView) holder.getView(PatientResources.IdRes2.time);//第一部分的时间
        final TextView numText = (TextView) holder.getView(PatientResources.IdRes2.tv_num);//第一部分的?次
        final TextView findMore = (TextView) holder.getView(PatientResources.IdRes2.mTvFindMore);

        final TextView tv_remind = (TextView) holder.getView(PatientResources.IdRes2.tv_remind1);
        final SysEditText remindDoctorView = (SysEditText) holder.getView(PatientResources.IdRes2.fuzhentixingkuang2);
        final RelativeLayout rl_find_more2 = (RelativeLayout) holder.getView(PatientResources.IdRes2.rl_find_more2);
        final TextView findMore2 = (TextView) holder.getView(PatientResources.IdRes2.mTvFindMore2);//医生上的查看更多那里
        final TextView tv_remind2 = (TextView) holder.getView(PatientResources.IdRes2.tv_remind2);//第二个提醒输入框左边的提醒对象：医生、签约医生

        remindPatientView.getViewTreeObserver();
        // A plan sent immediately shows the send-now views and hides the reminder layout and the
        // first-date block. Any other sendNow value shows the reverse set.
        if (followPlan.sendNow == 1) {
            holder.setVisibility(PatientResources.IdRes2.mTvRemaind, View.VISIBLE);
            holder.setVisibility(PatientResources.IdRes2.layoutRemind, View.GONE);
            holder.setVisibility(PatientResources.IdRes2.ll_firstdate, View.GONE);
            holder.setVisibility(PatientResources.IdRes2.tv_send_now, View.VISIBLE);

        } else {
            holder.setVisibility(PatientResources.IdRes2.mTvRemaind, View.GONE);
            holder.setVisibility(PatientResources.IdRes2.layoutRemind, View.VISIBLE);
            holder.setVisibility(PatientResources.IdRes2.tv_send_now, View.GONE);
            holder.setVisibility(PatientResources.IdRes2.ll_firstdate, View.VISIBLE);
        }

        // The listener is replaced on every bind and captures this row's followPlan. The same box
        // holds doctor text in single-box doctor mode, so the label decides the target: "患者" saves
        // to remindContent, and any other label saves to doctorRemindContent.
        remindPatientView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    SysEditText editText = (SysEditText) v;
                    if (tv_remind.getText().toString().equals("患者"))
                        followPlan.setRemindContent(editText.getText().toString());
                    else
                        followPlan.doctorRemindContent = editText.getText().toString();
                }
            }
        });
        // The second box only appears in two-box mode and always holds doctor text.
        remindDoctorView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    SysEditText editText = (SysEditText) v;
                    followPlan.doctorRemindContent = editText.getText().toString();
                }
            }
        });


        // Two boxes appear only when the patient is reminded together with at least one doctor
        // target. For example, remindPatient true, remindSelf false and remindSign true gives two
        // boxes, and the second is labelled as the signed doctor.
        if (plan.remindPatient && (plan.remindSelf || plan.getRemindSign())) {
            //患者和医生两个提醒输入框
            twoLayout.setVisibility(View.VISIBLE);
            tv_remind.setText("患者");
            remindPatientView.setText(followPlan.getRemindContent());//提醒给患者的内容
            remindDoctorView.setText(followPlan.doctorRemindContent);
            // The label ladder names the doctor targets: without remindSelf only the signed doctor
            // is left, without remindSign only the doctor, and with both flags set both are named.
            if (!plan.remindSelf)
                tv_remind2.setText("签约医生");
            else if (!plan.getRemindSign())
                tv_remind2.setText("医生");
            else
                tv_remind2.setText("医生、签约医生");
            // The doctor's find-more row is hidden unless hasPlanContent reports content for this
            // item against the module plan's doctor map.
            if ((!FollowupNavigator.hasPlanContent(followPlan, plan.doctorExtraMap))) {
                rl_find_more2.setVisibility(View.GONE);
            } else {
                rl_find_more2.setVisibility(View.VISIBLE);
                // Flags are tested in a fixed order. nothing and the mixed case get a generic
                // label with a trailing arrow; a single kind gets a leading icon. onlyArticle and
                // onlyForm show the first entry's title, so they require a non-empty list.
                if (plan.doctorExtraMap.nothing) {
                    findMore2.setText("查看更多");
                    findMore2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, PatientResources.DrawableRes2.ngr_patient_followup_findmore, 0);
                } else if (plan.doctorExtraMap.onlyImage) {
                    findMore2.setText("提醒患者上传图片");
                    findMore2.setCompoundDrawablesRelativeWithIntrinsicBounds(PatientResources.DrawableRes2.ngr_patient_ic_extra_image, 0, 0, 0);
                } else if (plan.doctorExtraMap.onlyArticle) {
                    findMore2.setText(plan.doctorExtraMap.articleList.get(0).title);
                    findMore2.setCompoundDrawablesRelativeWithIntrinsicBounds(PatientResources.DrawableRes2.ngr_patient_articele, 0, 0, 0);
                } else if (plan.doctorExtraMap.onlyForm) {
                    findMore2.setText(plan.doctorExtraMap.formList.get(0).title);
                    findMore2.setCompoundDrawablesRelativeWithIntrinsicBounds(PatientResources.DrawableRes2.ngr_patient_form, 0, 0, 0);
                } else {
                    findMore2.setText("查看更多");
                    findMore2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, PatientResources.DrawableRes2.ngr_patient_followup_findmore, 0);
                }
            }
            // The same visibility and label rules applied to the patient's map and the first
            // find-more row.
            if ((!FollowupNavigator.hasPlanContent(followPlan, plan.extraMap))) {
                rl_find_more.setVisibility(View.GONE);
            } else {
                rl_find_more.setVisibility(View.VISIBLE);
                if (plan.extraMap.nothing) {
                    findMore.setText("查看更多");
                    findMore.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, PatientResources.DrawableRes2.ngr_patient_followup_findmore, 0);
                } else if (plan.extraMap.onlyImage) {
                    findMore.setText("提醒患者上传图片");
                    findMore.setCompoundDrawablesRelativeWithIntrinsicBounds(PatientResources.DrawableRes2.ngr_patient_ic_extra_image, 0, 0, 0);
                } else if (plan.extraMap.onlyArticle) {
                    findMore.setText(plan.extraMap.articleList.get(0).title);
                    findMore.setCompoundDrawablesRelativeWithIntrinsicBounds(PatientResources.DrawableRes2.ngr_patient_articele, 0, 0, 0);
                } else if (plan.extraMap.onlyForm) {
                    findMore.setText(plan.extraMap.formList.get(0).title);
                    findMore.setCompoundDrawablesRelativeWithIntrinsicBounds(PatientResources.DrawableRes2.ngr_patient_form, 0, 0, 0);
                } else {
                    findMore.setText("查看更多");
                    findMore.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, PatientResources.DrawableRes2.ngr_patient_followup_findmore, 0);
                }
            }
        } else {
            //只有一个提醒输入框
            twoLayout.setVisibility(View.GONE);
            //提醒对象
            if (plan.remindPatient) {
                tv_remind.setText("患者");
                remindPatientView.setText(followPlan.getRemindContent());
            } else {
                // Single-box doctor mode: the label set below is never "患者", so the focus listener
                // above saves edits from this box into doctorRemindContent.
                remindPatientView.setText(followPlan.doctorRemindContent);
                //提醒对象
                if (!plan.remindSelf)
                    tv_remind.setText("签约医生");
                else if (!plan.getRemindSign())
                    tv_remind.setText("医生");
                else
                    tv_remind.setText("医生、签约医生");
            }
            //患者、医生上面
            if ((!FollowupNavigator.hasPlanContent(followPlan, plan.remindPatient ? plan.extraMap : plan.doctorExtraMap))) {
                rl_find_more.setVisibility(View.GONE);
            } else {
                // The same map choice as in the hasPlanContent check above: the patient map when
                // the patient is reminded, otherwise the doctor map.
                FollowModulePlan.ExtraMap extraMap = plan.remindPatient ? plan.extraMap : plan.doctorExtraMap;
                rl_find_more.setVisibility(View.VISIBLE);
                if (extraMap.nothing) {
                    findMore.setText("查看更多");
                    findMore.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, PatientResources.DrawableRes2.ngr_patient_followup_findmore, 0);
                } else if (extraMap.onlyImage) {
                    findMore.setText("提醒患者上传图片");
                    findMore.setCompoundDrawablesRelativeWithIntrinsicBounds(PatientResources.DrawableRes2.ngr_patient_ic_extra_image, 0, 0, 0);
                } else if (extraMap.onlyArticle) {
                    findMore.setText(extraMap.articleList.get(0).title);
                    findMore.setCompoundDrawablesRelativeWithIntrinsicBounds(PatientResources.DrawableRes2.ngr_patient_articele, 0, 0, 0);
                } else if (extraMap.onlyForm) {
                    findMore.setText(extraMap.formList.get(0).title);
                    findMore.setCompoundDrawablesRelativeWithIntrinsicBounds(PatientResources.DrawableRes2.ngr_patient_form, 0, 0, 0);
                } else {
                    findMore.setText("查看更多");
                    findMore.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, PatientResources.DrawableRes2.ngr_patient_followup_findmore, 0);
                }
            }
        }

        // Both find-more ids are returned for every row, even when the view is hidden or, in
        // single-box mode, its parent layout is gone.
        ids.add(PatientResources.IdRes2.rl_find_more);
        ids.add(PatientResources.IdRes2.rl_find_more2);
        //设置可点击的控件
        if (position == 1)
            ids.add(PatientResources.IdRes2.rl_start_date);
        // Only the first row keeps the start-date picker and its background. Later rows switch the
        // hint to the next-stop text, and the start-date id was added as clickable only for
        // position 1.
        if (position >= 2) {
            tv_first_date_hint.setText(context.getString(PatientResources.StringRes2.ngr_patient_followup_next_stop));
            rl_start_date.setVisibility(View.GONE);//第二条记录不再有“始于date”
            rl_bg.setVisibility(View.GONE);
        } else {
            rl_start_date.setVisibility(View.VISIBLE);
            rl_bg.setVisibility(View.VISIBLE);
        }

        // The last row hides the next-date block and the divider. Every other row shows them
        // again.
        if (position == plans.size()) {//最后一条记录不显示“下次随访”
            ll_next_date.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            ll_next_date.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }

        //(1)"始于date"
        String ngrDate = DateUtils.format(followPlan.getStartDate(), "yyyy-MM-dd HH:mm");
        // Formatting and parsing back normalizes the item's start date before it is used for
        // arithmetic and stored back at the end of this method.
        startDate = DateUtils.parse(ngrDate);
        final int intervalDay = followPlan.getIntervalDay();
        int days = 0;
        int unit = plan.getIntervalDayUnit();
        // The plan's period is converted to days with fixed lengths: units 0 and 1 are days, 2 is
        // weeks of 7, 3 is months of 30, and 4 is years of 365. For example, intervalDay 3 with
        // unit 3 gives 90 days. Any other unit leaves days at 0, so the end date equals the start
        // date.
        if (unit == 1 || unit == 0) {
            days = intervalDay;
            weekText.setText(intervalDay + context.getString(PatientResources.StringRes2.day));
        }
        else if (unit == 2) {
            days = intervalDay * 7;
            weekText.setText(intervalDay + context.getString(PatientResources.StringRes2.week));
        }
        else if (unit == 3) {
            days = intervalDay * 30;
            weekText.setText(intervalDay + context.getString(PatientResources.StringRes2.month));
        }
        else if (unit == 4) {
            days = intervalDay * 365;
            weekText.setText(intervalDay + context.getString(PatientResources.StringRes2.year));
        }
        // The period end is the normalized start plus the derived day count, and it is shown only
        // as yyyy-MM-dd.
        endDate = DateUtils.addDays(startDate, days);
        final String endDateStr = DateUtils.format(endDate, "yyyy-MM-dd");
        //时间
        if (plan.remindHour < 10)
            timeText.setText("0" + plan.remindHour + ":00");
        else
            timeText.setText(plan.remindHour + ":00");
        //显示第一部分
        jiezhiriqi.setText("(" + endDateStr.substring(0, 10) + ")");
        // The computed end date and the module plan's reminder hour are copied onto the item, so
        // binding also changes the data the activity later reads.
        followPlan.setEndDate(endDate);
        followPlan.remindHour = plan.remindHour;
        //? 天后
        int intervalNum = followPlan.getIntervalNum();
        // The item's own interval unit uses the same day lengths as above, but here unit 0 is not
        // handled, so it leaves intervalUnit at 0.
        int intervalDayUnit = followPlan.getIntervalUnit();
        int intervalUnit = 0;
        if (intervalDayUnit == 1) {
            intervalUnit = intervalNum;
            unitText.setText(intervalNum + "天后");
        } else if (intervalDayUnit == 2) {
            intervalUnit = intervalNum * 7;
            unitText.setText(intervalNum + "周后");
        } else if (intervalDayUnit == 3) {
            intervalUnit = intervalNum * 30;
            unitText.setText(intervalNum + "月后");
        } else if (intervalDayUnit == 4) {
            intervalUnit = intervalNum * 365;
            unitText.setText(intervalNum + "年后");
        }
        // Integer division counts the whole visits that fit in the period, and it is guarded
        // against division by zero. For example, a 90-day period with a 2-week interval gives 90 /
        // 14 = 6 visits.
        int countNum = (days == 0 || intervalUnit == 0) ? 0 : days / intervalUnit;
        numText.setText(String.valueOf(countNum) + context.getString(PatientResources.StringRes2.ngr_patient_followup_ci));
        //预览效果
        LinearLayout follow_detail_layout = (LinearLayout) holder.getView(PatientResources.IdRes2.follow_detail_layout);
        // The preview background drawable is created anew on every bind.
        follow_detail_layout.setBackground(DrawableUtils.createStrokeDrawable(Color.WHITE, 0xffe3e3e3, 2, 20f));
        TextView datetext = ((TextView) holder.getView(PatientResources.IdRes2.datetext));
        // The preview sentence shows the period end date between the from and to strings.
        datetext.setText(context.getString(PatientResources.StringRes2.ngr_patient_followup_from) + endDateStr + context.getString(PatientResources.StringRes2.ngr_patient_followup_to));

        TextView kaishiriqi = ((TextView) holder.getView(PatientResources.IdRes2.kaishiriqi));
        // The first ten characters of the yyyy-MM-dd HH:mm string are the date part alone.
        kaishiriqi.setText(ngrDate.substring(0, 10));
        // The normalized start date replaces the item's stored start date.
        followPlan.setStartDate(startDate);
        // The next follow-up date is the start plus one interval: a start of 2020-01-01 plus 14
        // days shows as 2020-01-15. This is the text the label keeps after binding.
        String dateStr = DateUtils.format(DateUtils.addDays(startDate, intervalUnit), "yyyy-MM-dd");
        jiezhiriqi.setText("(" + dateStr.substring(0, 10) + ")");
        return ids;
    }


    /**
     * Handles clicks for the ids returned by bindDataToView. Three ids lead to actions: the
     * start-date picker, the single or patient find-more row, and the doctor find-more row.
     */
    @Override
    public void onItemClick(View v, int position, Object data) {
        final FollowPlan followPlan = (FollowPlan) data;
        formId = followPlan.formId;
        articleId = followPlan.articleId;
        int id = v.getId();
        if (id == PatientResources.IdRes2.rl_start_date) {
            //始于date
            startDate = followPlan.getStartDate();
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTime(startDate);
            int currentYear = currentCalendar.get(Calendar.YEAR);
            int currentMonth = currentCalendar.get(Calendar.MONTH);
            int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
            // Calendar months are 0-based, which is why the listener adds one to month before
            // formatting.
            SysDatePickerDialog dialog = new SysDatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    String ngrDateStr = DateUtils.formatDate(year, month + 1, dayOfMonth);
                    try {
                        followPlan.setStartDate(DateUtils.parse(ngrDateStr));
                        // The order matters: the item is updated first, all rows are rebound so
                        // the new dates show, and then the activity recalculates from the same
                        // date. An exception is only printed, and steps already done stay applied.
                        notifyDataSetChanged();
                        AddFollowUpNewActivity activity = (AddFollowUpNewActivity) context;
                        activity.recalculateDates(DateUtils.parse(ngrDateStr));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, currentYear, currentMonth, currentDay);
            // The selectable range is built from the seeded date's year, running from the year
            // before it to the year after it.
            dialog.getDatePicker().setMinDate(DateUtils.toMillis(currentYear - 1, 0, 1));
            dialog.getDatePicker().setMaxDate(DateUtils.toMillis(currentYear + 1, 11, 31));
            dialog.show();
        }
        else if(id == PatientResources.IdRes2.rl_find_more){
            //查看更多
            EventBus.getDefault().postSticky(new TeamIdForForm(((AddFollowUpNewActivity)context).getDoctorId()));
            // needImage is copied into both of the item's maps before one of them is opened, so
            // the opened map carries the item's current flag. The team-id event above is posted
            // sticky, so a subscriber that registers afterwards still receives it.
            followPlan.extraMap.needImage = followPlan.needImage;
            followPlan.doctorExtraMap.needImage = followPlan.needImage;
            // The routing matches single-box binding: when the patient is reminded this row holds
            // the patient's content, otherwise the doctor's.
            if (followPlan.getRemindPatient() == 1)
                FollowupNavigator.openFollowupTarget(context, followPlan.extraMap, followPlan.formId, followPlan.articleId, "", true);
            else
                FollowupNavigator.openFollowupTarget(context,followPlan.doctorExtraMap, followPlan.formId, followPlan.articleId, "", true);
        }
        else if(id == PatientResources.IdRes2.rl_find_more2){
            //查看更多
            EventBus.getDefault().postSticky(new TeamIdForForm(((AddFollowUpNewActivity)context).getDoctorId()));
            // The second find-more row exists only in two-box mode and always opens the doctor's
            // map.
            followPlan.doctorExtraMap.needImage = followPlan.needImage;
            FollowupNavigator.openFollowupTarget(context, followPlan.doctorExtraMap, followPlan.formId, followPlan.articleId, "", true);
        }
    }


}
