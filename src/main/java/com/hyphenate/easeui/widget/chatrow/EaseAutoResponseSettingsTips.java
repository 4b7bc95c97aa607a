/*
 * Renders a tip row urging the doctor to turn on auto-replies. The tail of the text is a link that
 * opens the auto-response settings screen through ARouter. onSetUpView uses the views looked up in
 * onFindViewById, so the inflated layout must hold those ids; bubble clicks and updates do
 * nothing.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;

/**
 * ================================================
 * <p>
 * 自动回复语设置提示
 * ================================================
 */

public class EaseAutoResponseSettingsTips extends EaseChatRow {


    private TextView tvMessage;
    private ImageView ivPhoto;
    private LinearLayout linearLayout;
    private ImageView mIvUserhead;

    public EaseAutoResponseSettingsTips(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {

        inflater.inflate(R.layout.ease_row_autoresponsetips, this);

    }

    @Override
    protected void onFindViewById() {

        tvMessage = (TextView) findViewById(R.id.msg);
        mIvUserhead = (ImageView) findViewById(R.id.iv_userhead);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onSetUpView() {
        // The tip is shown without the acknowledgement mark, avatar or nickname that other rows
        // carry.
        ackedView.setVisibility(GONE);

        mIvUserhead.setVisibility(GONE);
        usernickView.setVisibility(GONE);

        SpannableStringBuilder sp = new SpannableStringBuilder();

        // characters 71..78 are the clickable "点此立即设置>" link
        sp.append("建议您开通“自动回复语”，当有患者在聊天会话中给您留言时，将在10分钟后自动为您发送您想说的话，相信这能节省您90%的患者管理时间。只需3秒，点此立即设置>");
        // The click handler covers only the link range. The same start and end are reused for the
        // colour span below, so both spans mark the same characters.
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ARouter.getInstance().build("/patient/autoresponsesettingsactivity").navigation(context);
            }
        }, 71, 78, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvMessage.setText(sp);


        // The colour span is added after the first setText, and the builder is passed to setText
        // again so the shown text carries the colour as well as the click span.
        sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.ngr_colorPrimary)), 71, 78, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan, and
        // the link would not open.
        tvMessage.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        tvMessage.setText(sp);
    }

    @Override
    protected void onBubbleClick() {
    }
}
