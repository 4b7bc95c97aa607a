/*
 * Binds follow-up plan records into list rows and opens the plan screen when a row's detail area
 * is tapped. bindDataToView casts each item to FollowPlan, shows or hides the attachment icon,
 * shows the creation day, title and status text, and colours the status by progressStatus.
 * onItemClick sends the tapped plan's id, editability, team plan id, method and status to
 * FollowUpPlanActivity, along with the patient and source type given to the constructor.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.patient.FollowUpPlanActivity;
import com.syteza.ngaridoctor.patient.R;

import eh.entity.mpi.FollowPlan;
import eh.entity.mpi.Patient;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有计划列表
 *
 */
public class AllFollowUpPlanAdapter<T> extends BaseRecyclerViewAdapter<T> implements BaseRecyclerViewAdapter.OnItemClickListener{

    private Context context;
    private Patient patient;

    /**
     * Passed unchanged to FollowUpPlanActivity on every row tap.
     */
    private int sourceType;

    private String currentPlanId;

    public AllFollowUpPlanAdapter(Context context, List<T> dataList, int layoutId, Patient patient,int sourceType) {
        super(dataList, layoutId);
        this.context = context;
        this.patient = patient;
        this.sourceType=sourceType;
        // The adapter is its own click listener, so onItemClick below receives the row taps.
        setOnItemClickListener(this);
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH vh, int position, T data) {
        // The returned list holds R.id.follow_detail_layout, the same id that onItemClick checks
        // before it acts.
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(R.id.follow_detail_layout);
        ImageView ivImage = (ImageView) vh.getView(R.id.iv_fujian);
        TextView setCreateTime = (TextView) vh.getView(R.id.creat_date);
        TextView remind = (TextView) vh.getView(R.id.remind);
        TextView tv_status = (TextView) vh.getView(R.id.tv_status);
        FollowPlan followPlan = (FollowPlan) data;

        if(followPlan.ifHaveEnclosure){
            ivImage.setVisibility(View.VISIBLE);
        }else{
            ivImage.setVisibility(View.GONE);
        }
        currentPlanId = followPlan.getPlanId();
        // Keeps only the year-month-day part of a value stored in the full date-and-time pattern.
        setCreateTime.setText(DateUtils.formatDate(followPlan.getCreateDate(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd"));
        remind.setText(((FollowPlan) data).title);
        tv_status.setText(((FollowPlan) data).statusText);
        // Status 0 is red and 1 is blue; 9 and every other value use the secondary text colour.
        if(followPlan.progressStatus ==0){
            tv_status.setTextColor(context.getResources().getColor(R.color.textColorRed));//设置颜色
        }else if(followPlan.progressStatus ==1){
            tv_status.setTextColor(context.getResources().getColor(R.color.textColorBlue));//设置颜色
        }else if(followPlan.progressStatus ==9){
            tv_status.setTextColor(context.getResources().getColor(R.color.ngr_textColorSecondary));
        }else{
            tv_status.setTextColor(context.getResources().getColor(R.color.ngr_textColorSecondary));
        }

        return ids;
    }

    @Override
    public void onItemClick(View view, int position, Object data) {
        if (view.getId() == R.id.follow_detail_layout) {
            FollowPlan plan =  (FollowPlan) data;
            String planId =plan.getPlanId();
            // Sets the flag on the Patient object passed to the constructor, so it stays set on
            // that object for the caller and for later taps.
            patient.isFromDate = true;
            FollowUpPlanActivity.launchWithMethod(context,patient,planId,plan.planEditable,plan.teamPlanId,plan.followMethod,plan.progressStatus,sourceType);
        }
    }
}
