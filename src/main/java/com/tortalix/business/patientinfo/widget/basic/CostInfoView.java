/*
 * Shows six labelled money amounts for a patient. The inflated layout holds six row containers,
 * each with its own title and content text view. setData writes a fixed label and a normalised
 * amount string into each row. Amounts arrive as strings and are passed through BigDecimal before
 * display.
 */
package com.tortalix.business.patientinfo.widget.basic;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.PatientCost;

import java.math.BigDecimal;

public class CostInfoView extends android.support.v7.widget.LinearLayoutCompat {

    /**
     * Every row container holds children with the same ids, tv_title and tv_content, so setData
     * looks them up through the row's own findViewById rather than this view's.
     */
    private FrameLayout totalLayout;
    private FrameLayout deductibleLayout;
    private FrameLayout selfPaidLayout;
    private FrameLayout balanceLayout;
    private FrameLayout guaranteeLayout;
    private FrameLayout prepaymentLayout;


    public CostInfoView(Context context) {
        super(context);
        initView(context);
    }

    public CostInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CostInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_cost_info, this);

        totalLayout = (FrameLayout)findViewById(R.id.fl_total);
        deductibleLayout = (FrameLayout)findViewById(R.id.fl_deductible);
        selfPaidLayout = (FrameLayout)findViewById(R.id.fl_self_paid);
        balanceLayout = (FrameLayout)findViewById(R.id.fl_balance);
        guaranteeLayout = (FrameLayout)findViewById(R.id.fl_guarantee);
        prepaymentLayout = (FrameLayout)findViewById(R.id.fl_prepayment);
    }

    /**
     * patientCost must not be null. Each amount string must parse as a BigDecimal, or formatAmount
     * throws. The labels are written again on every call, so they are not needed in the layout
     * XML.
     */
    public void setData(PatientCost patientCost) {
        ((TextView)totalLayout.findViewById(R.id.tv_title)).setText("总金额：");
        ((TextView)totalLayout.findViewById(R.id.tv_content)).setText(formatAmount(patientCost.getTotal()));

        ((TextView)deductibleLayout.findViewById(R.id.tv_title)).setText("自费金额：");
        ((TextView)deductibleLayout.findViewById(R.id.tv_content)).setText(formatAmount(patientCost.getSelfPaid()));

        ((TextView)selfPaidLayout.findViewById(R.id.tv_title)).setText("自付金额：");
        ((TextView)selfPaidLayout.findViewById(R.id.tv_content)).setText(formatAmount(patientCost.getDeductible()));

        ((TextView)balanceLayout.findViewById(R.id.tv_title)).setText("剩余金额：");
        ((TextView)balanceLayout.findViewById(R.id.tv_content)).setText(formatAmount(patientCost.getBalance()));

        ((TextView)guaranteeLayout.findViewById(R.id.tv_title)).setText("担保金额：");
        ((TextView)guaranteeLayout.findViewById(R.id.tv_content)).setText(formatAmount(patientCost.getGuarantee()));

        ((TextView)prepaymentLayout.findViewById(R.id.tv_title)).setText("预交金额：");
        ((TextView)prepaymentLayout.findViewById(R.id.tv_content)).setText(formatAmount(patientCost.getPrepayment()));
    }


    /**
     * Parses and prints the amount back out. The scale is kept: "0012.50" becomes "12.50" and "+5"
     * becomes "5". A null amount throws NullPointerException, and text that is not a number throws
     * NumberFormatException.
     */
    private static String formatAmount(String amount) {
        BigDecimal bdAmount = new BigDecimal(amount);
        return bdAmount.toString();
    }

}
