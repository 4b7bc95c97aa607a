/*
 * Shows an unfinished follow-up form card. onInflatView reads the url field from the JSON
 * parameter of the message URI. For received messages it picks the not-filled layout only when
 * that url contains "fillType=2"; sent messages get the same layout either way. onSetUpView takes
 * the title from the same JSON, falling back to the whole body text when no URI can be built, and
 * chooses the icon by message kind.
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
 * 行：未完成的跟踪随访表
 * ================================================
 */

public class EaseChatFollowupFormNotFinish extends EaseChatRow {


    private TextView mTvTestItemName;
    private ImageView mImageView;

    /**
     * Looked up in onFindViewById and checked for null before use, since it may be absent from the
     * inflated layout.
     */
    protected TextView tvLabel;
    EMTextMessageBody mEMTextMessageBody;

    public EaseChatFollowupFormNotFinish(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onBubbleClick() {
    }

    @Override
    protected void onInflatView() {

        // Unlike in onSetUpView, this JSON is read without percent-decoding first.
        String info = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
        try {
            JsonNode url = JsonParse.getInstance().jsonMapper().readTree(info).path("url");
            // A missing url node gives an empty text, which never contains the marker, so the
            // received form layout is used.
            if (url.asText().contains("fillType=2")) {
                inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_notfinishform : R.layout.ease_row_send_followupformnotfinish, this);
            } else {
                inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_followupform : R.layout.ease_row_send_followupformnotfinish, this);
            }
        } catch (IOException e) {
            // On IOException the layout for a url without "fillType=2" is inflated.
            e.printStackTrace();
            inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_followupform : R.layout.ease_row_send_followupformnotfinish, this);
        }

    }

    @Override
    protected void onFindViewById() {
        mTvTestItemName = (TextView) findViewById(R.id.tvTitle);
        mImageView = (ImageView) findViewById(R.id.ivPhoto);
        tvLabel = (TextView) findViewById(R.id.tvLabel);

    }

    @Override
    protected void onSetUpView() {
        mEMTextMessageBody = (EMTextMessageBody) message.getBody();
        String info = null;

        // Without a URI, the body text itself is percent-decoded as the JSON; otherwise the URI's
        // JSON parameter is decoded.
        Uri parse = MessageTxtImageUtils.getUri(message);
        if (parse == null) {
            parse = Uri.parse(mEMTextMessageBody.getMessage());
            info = Uri.decode(parse.toString());
        } else {
            info = MessageTxtImageUtils.getJsonParam(parse);
            info = Uri.decode(info);
        }
        try {
            String title = JsonParse.getInstance().jsonMapper().readTree(info).path("title").asText();
            mTvTestItemName.setText(title);

            // The prompt is set only after the title parsed, so a parse failure leaves the label
            // as the layout has it.
            if (tvLabel != null) {
                tvLabel.setText("点击填写 >>");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The form icon is the default. An article switches it, and an assessment or questionnaire
        // sets it back, with later checks winning.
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
}
