/*
 * Fills a follow-up card from JSON carried in the text body of the message rather than in an
 * extension attribute. onSetUpView parses the body with the Jackson mapper from JsonParse and
 * writes familyName and title into the name and business-type views. If parsing fails, the stack
 * trace is printed and the views keep what the layout defines. Taps do nothing.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.databind.JsonNode;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;

import java.io.IOException;

public class EaseSbysFollowTips extends EaseChatRow {
    private TextView mTvName;
    private View mView;
    private TextView tvMessage;
    private ImageView mIvUserhead;
    private ImageView ivPhoto;
    private TextView mTvBussType;
    private LinearLayout linearLayout;
    private Context mContext;

    public EaseSbysFollowTips(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        mContext = context;
    }

    @Override
    protected void onInflatView() {
        mView = inflater.inflate(
                R.layout.ease_row_sbysfollowup, this);
    }

    @Override
    protected void onFindViewById() {
        mTvName = ((TextView) findViewById(R.id.tv_name));
        mTvBussType = ((TextView) findViewById(R.id.tv_busstype));
        tvMessage = ((TextView) findViewById(R.id.msg));
        mIvUserhead = ((ImageView) findViewById(R.id.iv_userhead));
        ivPhoto = ((ImageView) findViewById(R.id.ivPhoto));
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onSetUpView() {
        String custom = ((EMTextMessageBody) message.getBody()).getMessage();
        try {
            // readTree throws IOException for malformed JSON, which the catch below handles.
            // node.get returns null for an absent key, so familyName, title and url are all
            // expected in the body.
            JsonNode node = JsonParse.getInstance().jsonMapper().readTree(custom);
            String familyName = node.get("familyName").asText();
            String templateName = node.get("title").asText();
            String previewUrl = node.get("url").asText();
            mTvName.setText(familyName);
            // The JSON "title" field goes into the business-type view, not into a title view.
            mTvBussType.setText(templateName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBubbleClick() {

    }
}
