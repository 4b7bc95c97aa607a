/*
 * Shows a fixed prompt card saying that the patient must complete identity information before a
 * prescription can be issued. Every text and the icon are constants set in onSetUpView. The
 * message supplies only its direction, which picks the layout, and its body, which must be a text
 * body or the cast fails. Taps do nothing.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;

public class EasePerfectInfoRow extends EaseChatRow {
    EMTextMessageBody mEMTextMessageBody;
    private ImageView mIvPhoto;
    private TextView mTvContent;
    private TextView mTvLable;
    private TextView mTvTitle;
    private View view;

    public EasePerfectInfoRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_image_and_txt_receive : R.layout.ease_row_image_and_txt_send, this);
    }

    @Override
    protected void onFindViewById() {
        mIvPhoto = ((ImageView) findViewById(R.id.ivPhoto));
        mTvContent = ((TextView) findViewById(R.id.tvContent));
        mTvTitle = ((TextView) findViewById(R.id.tvTitle));
        mTvLable = ((TextView) findViewById(R.id.tvLabel));
        view = findViewById(R.id.view);
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onSetUpView() {
        mEMTextMessageBody = (EMTextMessageBody) message.getBody();
        mTvTitle.setText("信息未完善");
        mTvContent.setText("开具处方需要患者完善身份信息。");
        mTvLable.setText("完善信息");
        // Unlike the report rows, this row keeps the label visible and tints it with the secondary
        // text colour resource.
        mTvLable.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        mIvPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.ngr_ease_ui_wws));
    }

    @Override
    protected void onBubbleClick() {

    }
}
