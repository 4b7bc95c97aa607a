/*
 * Binds a list of follow-up plan steps to list rows, one row per FollowModulePlan. getView reuses
 * a FollowPlanHolder kept as the row tag, then fills in several parts of the row: the interval
 * text, a visit count derived from the interval, the step heading and the divider. It also fills
 * one or two recipient sections, each with its content and a link to extra material. The link
 * views get new click listeners on every bind; these copy the plan's needImage flag into its extra
 * maps and hand off to FollowupNavigator. The plan list is held by reference and can be swapped
 * with setPlans.
 */
package com.syteza.ngaridoctor.patient.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.BaseClickAdapter;
import com.syteza.ngaridoctor.patient.FollowupNavigator;
import com.syteza.ngaridoctor.patient.R;

import eh.entity.mpi.FollowModulePlan;

import java.util.List;

/**
 * 随访选择模版-列表
 */
public class FollowPlanAdapter extends BaseClickAdapter {
    /**
     * Held by reference, not copied; tapping a link writes needImage into the extraMap and
     * doctorExtraMap of the plans in this list.
     */
    private List<FollowModulePlan> plans;
    private Activity activity;
    private LayoutInflater inflater;

    private int index = 0;

    /**
     * Caches one row's child views so a recycled row skips findViewById; created once per inflated
     * row and stored as its tag. twoLayout is shown only when a plan reminds the patient together
     * with a doctor, and doctorMoreLayout and doctorMoreText serve that second section.
     */
    public class FollowPlanHolder {
        private View dividerView;
        private RelativeLayout moreLayout;
        private RelativeLayout doctorMoreLayout;
        private TextView moreText;
        private TextView doctorMoreText;
        private TextView countView;
        private TextView weekView;
        private TextView planView;
        private TextView contentView;
        private TextView doctorContentView;
        private TextView remindView;
        private View remindLayout;
        private LinearLayout twoLayout;
        private TextView objectView1;//对象说明1
        private TextView objectView2;//对象说明2
    }


    /**
     * 构造函数
     * @param activity
     * @param plans
     */
    public FollowPlanAdapter(Activity activity, List<FollowModulePlan> plans) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        this.plans = plans;
    }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged for the list to
     * redraw with the new plans.
     */
    public void setPlans(List<FollowModulePlan> plans) {
        this.plans = plans;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView have no such check and rely on being
        // called only for positions below this count.
        return plans == null ? 0 : plans.size();
    }

    @Override
    public Object getItem(int pos) {
        return plans.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View reView, ViewGroup parent) {
        // 定义一个模版
        View rowView = reView;
        // Children are inflated and looked up only for a new row; a recycled row already carries
        // its holder as the tag.
        FollowPlanHolder holder;
        if (rowView == null) {
            // 显示我们定义好的布局inflate填充，convertView为负责转换、转化的指定容器
            holder = new FollowPlanHolder();
            // Inflated with a null parent, so the layout parameters on the XML root are not
            // applied.
            rowView = inflater.inflate(R.layout.ngr_patient_item_select_model_list, null);
            holder.dividerView = rowView.findViewById(R.id.divider);
            holder.moreLayout = rowView.findViewById(R.id.rl_find_more);
            holder.doctorMoreLayout = rowView.findViewById(R.id.rl_find_more2);
            holder.moreText = rowView.findViewById(R.id.findmore);
            holder.doctorMoreText = rowView.findViewById(R.id.findmore2);
            holder.countView = rowView.findViewById(R.id.tv_num);
            holder.weekView = rowView.findViewById(R.id.tv_week);
            holder.planView = rowView.findViewById(R.id.tv_follow_plan);
            holder.contentView = rowView.findViewById(R.id.tv_remaid_info);
            holder.doctorContentView = rowView.findViewById(R.id.tv_remaid_info2);
            holder.remindView = rowView.findViewById(R.id.mTvRemaind);
            holder.remindLayout = rowView.findViewById(R.id.layoutRemind);
            holder.twoLayout = rowView.findViewById(R.id.ll_two);
            holder.objectView1 = rowView.findViewById(R.id.tv_object1);
            holder.objectView2 = rowView.findViewById(R.id.tv_object2);
            rowView.setTag(holder);
        } else {
            holder = (FollowPlanHolder) rowView.getTag();
        }

        // Final because the click listeners set at the end of this method capture it.
        final FollowModulePlan plan = plans.get(position);

        holder.contentView.getViewTreeObserver();

        String formId = plan.formId;
        String articleId = plan.articleId;
        int intervalUnit = plan.getIntervalUnit();
        int intervalNum = plan.getIntervalNum();
        int intervalDayUnit = plan.getIntervalDayUnit();
        int intervalDay = plan.getIntervalDay();

        for (int i = 0; i <= position; i++) {
            FollowModulePlan plan2 = plans.get(i);
            plan2.getIntervalDay();
        }
        // sendNow == 1 shows the single remind view in place of the remind layout; any other value
        // shows the layout instead.
        if (plan.sendNow == 1) {
            holder.remindView.setVisibility(View.VISIBLE);
            holder.remindLayout.setVisibility(View.GONE);
        } else {
            holder.remindView.setVisibility(View.GONE);
            holder.remindLayout.setVisibility(View.VISIBLE);
        }

        // calcInter converts the interval to days, using 7 per week, 30 per month and 365 per
        // year, and treats unit 0 like unit 1. For an intervalDayUnit outside 0 to 4 it stays 0
        // and weekView is not set.
        int calcInter = 0;
        if (intervalDayUnit == 1 || intervalDayUnit == 0) {
            calcInter = intervalDay;
            holder.weekView.setText(intervalDay + activity.getString(R.string.day));
        } else if (intervalDayUnit == 2) {
            calcInter = intervalDay * 7;
            holder.weekView.setText(intervalDay + activity.getString(R.string.week));
        } else if (intervalDayUnit == 3) {
            calcInter = intervalDay * 30;
            holder.weekView.setText(intervalDay + activity.getString(R.string.month));
        } else if (intervalDayUnit == 4) {
            calcInter = intervalDay * 365;
            holder.weekView.setText(intervalDay + activity.getString(R.string.year));
        }

        // The count is how many intervals of intervalNum units fit into calcInter, by integer
        // division. intervalNum 0 is caught first and shows 0, so none of the divisions below can
        // divide by zero. Example: intervalDayUnit 2 with intervalDay 4 gives calcInter 28.
        // intervalUnit 2 with intervalNum 2 then gives 28 / 14 = 2, shown as 2次. intervalUnit 1
        // with intervalNum 3 gives 28 / 3 = 9.
        if (intervalNum == 0) {
            holder.countView.setText(0 + "次");
        } else {
            if (intervalUnit == 1) {
                int count = calcInter / intervalNum; //间隔n天几次
                holder.countView.setText(count + "次");
            } else if (intervalUnit == 2) { //间隔周
                int count = calcInter / (intervalNum * 7);
                holder.countView.setText(count + "次");
            } else if (intervalUnit == 3) { //间隔月
                int count = calcInter / (intervalNum * 30);
                holder.countView.setText(count + "次");
            } else if (intervalUnit == 4) {
                int count = calcInter / (intervalNum * 360);
                holder.countView.setText(count + "次");
            }
        }
        // Patient content is set here for every plan; the single-section branch below overwrites
        // it with the doctor content when the patient is not reminded.
        holder.contentView.setText(plan.getContent());
        // Only the first row gets the first-follow-up heading; every later row gets the
        // next-follow-up heading.
        if (position == 0) {
            holder.planView.setText(activity.getResources().getText(R.string.ngr_patient_first_follow_plan));
        } else {
            holder.planView.setText(activity.getResources().getText(R.string.ngr_patient_next_follow_plan));
        }
        // INVISIBLE rather than GONE hides the last row's divider but keeps its space.
        if (position == plans.size() - 1) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        // Two sections are shown when the patient is reminded together with the doctor or the
        // signed doctor. The first section carries the patient content and extraMap, and the
        // second carries doctorContent and doctorExtraMap.
        if (plan.remindPatient && (plan.remindSelf || plan.getRemindSign())) {
            holder.twoLayout.setVisibility(View.VISIBLE);
            holder.objectView1.setText("患者");
            holder.contentView.setText(plan.getContent());
            holder.doctorContentView.setText(plan.doctorContent);
            // In this branch remindSelf or the sign flag is true. With remindSelf false the label
            // is therefore the signed doctor; otherwise the sign flag chooses between doctor alone
            // and both.
            if (!plan.remindSelf) {
                holder.objectView2.setText("签约医生");
            } else {
                if (!plan.getRemindSign()) {
                    holder.objectView2.setText("医生");
                } else {
                    holder.objectView2.setText("医生、签约医生");
                }
            }

            // The link is hidden when FollowupNavigator finds no extra content. Otherwise the
            // map's flags pick the text: nothing or a mix shows view-more with a trailing arrow,
            // and onlyImage shows the upload-image reminder with an image icon. onlyArticle or
            // onlyForm shows the title of the first entry, so that list must be non-empty whenever
            // its flag is set.
            if (!FollowupNavigator.hasModulePlanContent(plan, plan.doctorExtraMap)) {
                holder.doctorMoreLayout.setVisibility(View.GONE);
            } else {
                holder.doctorMoreLayout.setVisibility(View.VISIBLE);
                if (plan.doctorExtraMap.nothing) {
                    holder.doctorMoreText.setText("查看更多");
                    holder.doctorMoreText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ngr_patient_followup_findmore, 0);
                } else {
                    if (plan.doctorExtraMap.onlyImage) {
                        holder.doctorMoreText.setText("提醒患者上传图片");
                        holder.doctorMoreText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_patient_ic_extra_image, 0, 0, 0);
                    } else if (plan.doctorExtraMap.onlyArticle) {
                        holder.doctorMoreText.setText(plan.doctorExtraMap.articleList.get(0).title);
                        holder.doctorMoreText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_patient_articele, 0, 0, 0);
                    } else if (plan.doctorExtraMap.onlyForm) {
                        holder.doctorMoreText.setText(plan.doctorExtraMap.formList.get(0).title);
                        holder.doctorMoreText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_patient_form, 0, 0, 0);
                    } else {
                        holder.doctorMoreText.setText("查看更多");
                        holder.doctorMoreText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ngr_patient_followup_findmore, 0);
                    }
                }
            }

            // Same selection as above, applied to the patient's extraMap and the first section's
            // link.
            if (!FollowupNavigator.hasModulePlanContent(plan, plan.extraMap)) {
                holder.moreLayout.setVisibility(View.GONE);
            } else {
                holder.moreLayout.setVisibility(View.VISIBLE);
                if (plan.extraMap.nothing) {
                    holder.moreText.setText("查看更多");
                    holder.moreText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ngr_patient_followup_findmore, 0);
                } else {
                    if (plan.extraMap.onlyImage) {
                        holder.moreText.setText("提醒患者上传图片");
                        holder.moreText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_patient_ic_extra_image, 0, 0, 0);
                    } else if (plan.extraMap.onlyArticle) {
                        holder.moreText.setText(plan.extraMap.articleList.get(0).title);
                        holder.moreText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_patient_articele, 0, 0, 0);
                    } else if (plan.extraMap.onlyForm) {
                        holder.moreText.setText(plan.extraMap.formList.get(0).title);
                        holder.moreText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_patient_form, 0, 0, 0);
                    } else {
                        holder.moreText.setText("查看更多");
                        holder.moreText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ngr_patient_followup_findmore, 0);
                    }
                }
            }

        } else {
            // One section only. It shows the patient content when the patient is reminded;
            // otherwise it shows doctorContent, labelled from remindSelf and the sign flag. With
            // remindSelf false the label is the signed doctor, whatever the sign flag holds.
            holder.twoLayout.setVisibility(View.GONE);
            if (plan.remindPatient) { //是否提醒患者
                holder.objectView1.setText("患者");
                holder.contentView.setText(plan.getContent());
            } else {
                holder.contentView.setText(plan.doctorContent);
                if (!plan.remindSelf) {
                    holder.objectView1.setText("签约医生");
                } else { //如果有医生
                    if (!plan.getRemindSign()) {//如果无签约医生
                        holder.objectView1.setText("医生");
                    } else { //有签约医生
                        holder.objectView1.setText("医生、签约医生");
                    }
                }
            }
            // The single link follows the same recipient choice as the content above: extraMap for
            // the patient, doctorExtraMap otherwise.
            if (!FollowupNavigator.hasModulePlanContent(plan, plan.remindPatient ? plan.extraMap : plan.doctorExtraMap)) {
                holder.moreLayout.setVisibility(View.GONE);
            } else {
                FollowModulePlan.ExtraMap extraMap;
                if (plan.remindPatient) {
                    extraMap = plan.extraMap;
                } else {
                    extraMap = plan.doctorExtraMap;
                }
                holder.moreLayout.setVisibility(View.VISIBLE);
                if (extraMap.nothing) {
                    holder.moreText.setText("查看更多");
                    holder.moreText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ngr_patient_followup_findmore, 0);
                } else {
                    if (extraMap.onlyImage) {
                        holder.moreText.setText("提醒患者上传图片");
                        holder.moreText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_patient_ic_extra_image, 0, 0, 0);
                    } else if (extraMap.onlyArticle) {
                        holder.moreText.setText(extraMap.articleList.get(0).title);
                        holder.moreText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_patient_articele, 0, 0, 0);
                    } else if (extraMap.onlyForm) {
                        holder.moreText.setText(extraMap.formList.get(0).title);
                        holder.moreText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_patient_form, 0, 0, 0);
                    } else {
                        holder.moreText.setText("查看更多");
                        holder.moreText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ngr_patient_followup_findmore, 0);
                    }
                }
            }
        }

        // Listeners are replaced on every bind, so a recycled row opens the plan it now shows.
        // needImage is copied into both maps before navigating. In the two-section layout
        // remindPatient is true, so this link opens the patient's extraMap.
        holder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plan.extraMap.needImage = plan.needImage;
                plan.doctorExtraMap.needImage = plan.needImage;
                if (plan.remindPatient) {
                    FollowupNavigator.openFollowupTarget(activity, plan.extraMap, plan.formId, plan.articleId, "", true);
                } else {
                    FollowupNavigator.openFollowupTarget(activity, plan.doctorExtraMap, plan.formId, plan.articleId, "", true);
                }
            }
        });

        // This link can be visible only in the two-section layout, and it always opens
        // doctorExtraMap after copying needImage into it.
        holder.doctorMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plan.doctorExtraMap.needImage = plan.needImage;
                FollowupNavigator.openFollowupTarget(activity, plan.doctorExtraMap, plan.formId, plan.articleId, "", true);
            }
        });
        return rowView;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            default:
                break;
        }
    }
}
