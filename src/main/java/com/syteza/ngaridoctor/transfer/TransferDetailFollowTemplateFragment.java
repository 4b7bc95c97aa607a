/*
 * Shows the title of a follow-up template and, when its wrapper row is tapped, opens the template
 * detail page in display-only mode with the stored id and title. The title and id come in through
 * the setters; the title is written to the view only once, in initView, so it must be set before
 * the view is built.
 */
package com.syteza.ngaridoctor.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.appoint.R;

/**
 * 转续方详情 随访模板  fragment
 */
public class TransferDetailFollowTemplateFragment extends SysFragment {

    private String mTemplateTitle;
    private TextView mTextViewFollowTemplate;

    /**
     * Boxed so that null can mean "no id set yet"; onClick returns early in that case.
     */
    private Integer mTemplateId;

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_appoint_fragment_trans_detail_follow_templete;
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup rootContainer, Bundle savedInstanceState) {
        mTextViewFollowTemplate = (TextView) mRootView.findViewById(R.id.tv_follow_template);
        // The text view is filled only here, so a later setTemplateTitle call changes what is sent
        // to the detail page but not what is shown.
        if (!StringUtils.isEmpty(mTemplateTitle)) {
            mTextViewFollowTemplate.setText(mTemplateTitle);
        }
        findViewById(R.id.ll_template_wrap).setOnClickListener(mNoDoubleClickListener);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_template_wrap) {  // 随访模板
            if (mTemplateId == null) return;
            ARouter.getInstance().build("/patient/followtemplatedetail")
                    .withBoolean("isJustForShow", true)
                    .withInt("templateId", mTemplateId)
                    .withString("templateTitle", mTemplateTitle)
                    .navigation(getActivity());
        }
    }

    public void setTemplateTitle(String title){
        mTemplateTitle = title;
    }

    public void setTemplateId(int templateId){
        mTemplateId = templateId;
    }

}
