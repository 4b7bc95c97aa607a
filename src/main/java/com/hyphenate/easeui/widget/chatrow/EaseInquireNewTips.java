/*
 * Shows a plain text tip row: one layout regardless of direction, the user head avatar hidden, and
 * the message body's text as the tip.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;

public class EaseInquireNewTips extends EaseChatRow {
    private TextView tvMessage;
    private ImageView iv_userhead;
    private ImageView ivPhoto;
    private LinearLayout linearLayout;

    public EaseInquireNewTips(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        // Unlike the other rows, there is no receive/send layout switch; every tip uses
        // ease_row_inquire_tips.
        inflater.inflate(R.layout.ease_row_inquire_tips, this);
    }

    @Override
    protected void onFindViewById() {
        tvMessage= (TextView) findViewById(R.id.msg);
        iv_userhead= (ImageView) findViewById(R.id.iv_userhead);
        ivPhoto= (ImageView) findViewById(R.id.ivPhoto);
        linearLayout= (LinearLayout) findViewById(R.id.linearLayout);

    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onSetUpView() {
        // Hiding the head leaves only the text in the row.
        iv_userhead.setVisibility(View.GONE);
        // The message must carry an EMTextMessageBody, otherwise this cast throws.
        EMTextMessageBody emTextMessageBody= (EMTextMessageBody) message.getBody();
        tvMessage.setText(emTextMessageBody.getMessage());
    }

    @Override
    protected void onBubbleClick() {

    }
}
