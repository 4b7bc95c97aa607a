/*
 * Shows a follow-up form card whose layout depends on the fromFlag value in the message's JSON
 * text. "1" selects the plain form layout; anything else, including a missing flag or unreadable
 * JSON, selects the not-yet-filled layout that carries a prompt label. onSetUpView then sets the
 * title from the same JSON and picks the icon from the message kind.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.net.Uri;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.databind.JsonNode;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;

import java.io.IOException;

/**
 * ================================================
 * 消息：跟踪随访表
 * ================================================
 */

public class EaseChatFollowupFormFinish extends EaseChatRow {


    private TextView mTvTestItemName;
    private ImageView mImageView;

    /**
     * Found only in onInflatView when the not-filled layout is inflated; it stays null otherwise,
     * which onSetUpView checks.
     */
    protected TextView tvLabel;

    EMTextMessageBody mEMTextMessageBody;

    public EaseChatFollowupFormFinish(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {

        EMTextMessageBody extMessage = (EMTextMessageBody) message.getBody();

        // The whole body text is treated as a URI string and percent-decoded to get the JSON.
        Uri parse = Uri.parse(extMessage.getMessage());
        String decode = Uri.decode(parse.toString());
        JsonNode fromFlagNode = null;

        try {
            fromFlagNode = JsonParse.getInstance().jsonMapper().readTree(decode).get("fromFlag");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // For example, fromFlag "1" gives the form layout, while "0", a missing key or a parse
        // failure gives the not-filled one.
        if (fromFlagNode == null || !"1".equals(fromFlagNode.asText())) {
            inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_notfinishform : R.layout.ease_row_send_followupformnotfinish, this);
            tvLabel = (TextView) findViewById(R.id.tvLabel);
        } else {
            inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_followupform : R.layout.ease_row_send_followupform, this);
        }
    }

    @Override
    protected void onFindViewById() {
        mTvTestItemName = (TextView) findViewById(R.id.tvTitle);
        mImageView = (ImageView) findViewById(R.id.ivPhoto);

    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onSetUpView() {
        mEMTextMessageBody = (EMTextMessageBody) message.getBody();

        try {
            Uri parse = Uri.parse(mEMTextMessageBody.getMessage());
            String decode = Uri.decode(parse.toString());
            // path returns a missing node for an absent title, and its asText is an empty string,
            // so the title is blanked rather than failing.
            String title = JsonParse.getInstance().jsonMapper().readTree(decode).path("title").asText();
            mTvTestItemName.setText(title);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (tvLabel != null) {
            tvLabel.setText("点击填写 >>");
        }
        // Later checks override earlier ones. The form icon is the default, an article switches to
        // the article icon, and a message that is also an assessment or questionnaire goes back to
        // the form icon.
        mImageView.setImageResource(R.drawable.ease_form);
        if (MessageTxtImageUtils.isArticle(message)) {
            mImageView.setImageResource(R.drawable.ease_wz);
        }
        if (MessageTxtImageUtils.isAssess(message)) {
            mImageView.setImageResource(R.drawable.ease_form);
        }
        if (MessageTxtImageUtils.isQuestionaire(message)) {
            mImageView.setImageResource(R.drawable.ease_form);
        }
    }

    @Override
    protected void onBubbleClick() {
    }
}
