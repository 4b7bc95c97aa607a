/*
 * Shows a follow-up form or article card whose title is read from JSON in one of two places,
 * chosen by mArticleType. Type 1 reads the "custom" extension; any other type reads the JSON
 * parameter of the message's URI after percent-decoding it. Taps on the bubble do nothing.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.net.Uri;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.utils.JsonMapUtils;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;

import java.io.IOException;
import java.util.Map;

/**
 * ================================================
 * 行：跟踪随访表
 * ================================================
 */

public class EaseChatFollowupForm extends EaseChatRow {


    private TextView mTvTestItemName;
    EMTextMessageBody mEMTextMessageBody;
    /**
     * 0 unless the five-argument constructor sets it; only the value 1 switches to the extension
     * source.
     */
    private int mArticleType = 0;
    private ImageView mImageView;

    public EaseChatFollowupForm(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    public EaseChatFollowupForm(Context context, EMMessage message, int position, BaseAdapter adapter, int type) {
        super(context, message, position, adapter);
        mArticleType = type;
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onBubbleClick() {
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_followupform : R.layout.ease_row_send_followupform, this);
    }

    @Override
    protected void onFindViewById() {
        mTvTestItemName = (TextView) findViewById(R.id.tvTitle);
        mImageView = (ImageView) findViewById(R.id.ivPhoto);

    }

    @Override
    protected void onSetUpView() {
        if (mArticleType == 1) {
            try {
                Map map = JsonMapUtils.toMap((String) message.ext().get("custom"));
                mTvTestItemName.setText(map.get("title").toString());

            } catch (Exception e) {
                // A missing title or any failure converting the extension is logged, leaving the
                // title unset.
                e.printStackTrace();
            }
        } else {
            mEMTextMessageBody = (EMTextMessageBody) message.getBody();
            String info = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
            // The parameter is percent-decoded before it is read as JSON.
            String decode = Uri.decode(info);
            try {
                // get returns null for a missing title, so the asText call then throws a
                // NullPointerException, which the RuntimeException branch catches.
                String title = JsonParse.getInstance().jsonMapper().readTree(decode).get("title").asText();
                mTvTestItemName.setText(title);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }


        // Articles and inquiry articles get the article icon; other rows keep the layout's image.
        if (MessageTxtImageUtils.isArticle(message) || MessageTxtImageUtils.isInquireArticle(message)) {
            mImageView.setImageResource(R.drawable.ease_wz);
        }

    }
}
