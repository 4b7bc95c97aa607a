/*
 * Shows a tip line for the perfect-info notice, using the tips layout with the avatar hidden. The
 * text comes from the "custom" extension string when that string holds something other than an
 * empty value or an empty JSON object. Otherwise it comes from the text message body. Taps do
 * nothing.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.utils.StringUtils;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;

public class EasePerfectInfoTips extends EaseChatRow {
    EMTextMessageBody mEMTextMessageBody;
    private ImageView ivPhoto;
    private LinearLayout linearLayout;
    private TextView tvMessage;
    private ImageView mIvUserhead;

    public EasePerfectInfoTips(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(
                R.layout.ease_row_tips, this);
    }

    @Override
    protected void onFindViewById() {
        tvMessage = ((TextView) findViewById(R.id.msg));
        mIvUserhead = ((ImageView) findViewById(R.id.iv_userhead));
        ivPhoto = ((ImageView) findViewById(R.id.ivPhoto));
        linearLayout = ((LinearLayout) findViewById(R.id.linearLayout));
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onSetUpView() {
        mEMTextMessageBody = (EMTextMessageBody) message.getBody();
        mIvUserhead.setVisibility(View.GONE);
        // Example: a custom value of {} shows the body text. Any other non-empty value, even raw
        // JSON such as {"a":1}, is shown verbatim.
        String custom = message.ext().get("custom").toString();
        if (StringUtils.isEmpty(custom) || custom.equals("{}")) {
            tvMessage.setText(mEMTextMessageBody.getMessage());
        } else {
            tvMessage.setText(custom);
        }
    }

    @Override
    protected void onBubbleClick() {

    }
}
