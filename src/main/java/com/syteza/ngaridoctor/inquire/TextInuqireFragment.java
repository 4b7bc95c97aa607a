/*
 * Shows the outcome of a finished text consultation: start and end dates, the doctor's reply, and
 * an icon that appears when the consult has feedback. onCreateView takes the ConsultModel from the
 * host activity, binds the views and fills them once.
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.utils.DateUtils;

import eh.entity.bus.ConsultModel;

public class TextInuqireFragment extends SysFragment {

    private TextView    startDateView, endDateView;
    private TextView    replyView;
    private ConsultModel consultModel;
    private TextView     replyHintView;
    private ImageView   zanIcon;

    @Override
    protected void init(Object loadedData) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_inquire_fragment_text_finish, null);
        // The host must be an InquireDetailActivity, or this cast throws ClassCastException.
        consultModel = ((InquireDetailActivity) getActivity()).getConsultModel();
        // Views must be bound before bindData, which writes to them.
        bindViews(view);
        bindData();
        return view;
    }

    private void bindData() {
        if (consultModel != null) {
            // Each date is set only when present, so a null date leaves the layout's default text;
            // the start date goes through DateUtils.format and the end date through
            // DateUtils.formatDate, so the two may show different formats.
            if(consultModel.getConsult().getStartDate() != null) {
                String startDate = DateUtils.format(consultModel.getConsult().getStartDate());
                startDateView.setText(startDate);
            }
            if(consultModel.getConsult().getEndDate()!=null) {
                String endDate = DateUtils.formatDate(consultModel.getConsult().getEndDate());
                endDateView.setText(endDate);
            }
            String replyOpinion = consultModel.getConsult().getReplyOpinion();
            if(!TextUtils.isEmpty(replyOpinion)){
                replyView.setText(replyOpinion);
            }else{
                replyView.setVisibility(View.GONE);
                replyHintView.setVisibility(View.INVISIBLE);
            }
            // The icon is only ever made visible here; when feedback is false it keeps its layout
            // visibility.
            if (consultModel.getConsult().getFeedBack()){
                zanIcon.setVisibility(View.VISIBLE);
            }

        }
    }

    private void bindViews(View view) {
        startDateView = (TextView) view.findViewById(R.id.tv_startDate);
        endDateView = (TextView) view.findViewById(R.id.tv_endDate);
        zanIcon = (ImageView) view.findViewById(R.id.is_zan);
        replyView = (TextView) view.findViewById(R.id.tv_huifu);
        replyHintView = (TextView)view.findViewById(R.id.tvYSHF);
    }
}
