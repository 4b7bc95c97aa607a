/*
 * Renders a chat bubble for a report message whose details arrive as JSON in the message's
 * "custom" extension attribute. The message direction picks the bubble layout, and the views are
 * looked up into fields. onSetUpView fills only the title and icon and hides the content, label
 * and divider views. A tap parses the same JSON again and opens its skipUrl in a web page with an
 * empty title, so no parsed state is kept between setup and click.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;

import eh.entity.bus.MessageBean;

public class EasePASCRow extends EaseChatRow {
    EMTextMessageBody mEMTextMessageBody;
    private ImageView ivPhoto;
    private TextView tvContent;
    private TextView tvLabel;
    private TextView tvTitle;
    private View view;

    public EasePASCRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        // Received messages use the receive layout and all others the send layout. Both layouts
        // must contain every id looked up in onFindViewById.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_image_and_txt_receive : R.layout.ease_row_image_and_txt_send, this);
    }

    @Override
    protected void onFindViewById() {
        ivPhoto = ((ImageView) findViewById(R.id.ivPhoto));
        tvContent = ((TextView) findViewById(R.id.tvContent));
        tvTitle = ((TextView) findViewById(R.id.tvTitle));
        tvLabel = ((TextView) findViewById(R.id.tvLabel));
        view = findViewById(R.id.view);
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onSetUpView() {
        mEMTextMessageBody = (EMTextMessageBody) message.getBody();
        MessageBean.ContentDetails contentDetails = JsonParse.getInstance().getObjectFromJson((String) message.ext().get("custom"), MessageBean.ContentDetails.class);
        // TextUtils.isEmpty treats null and "" alike. A missing or blank mpiName makes the title
        // read 我的报告单; otherwise it is the mpiName value followed by 的报告单.
        tvTitle.setText((TextUtils.isEmpty(contentDetails.mpiName) ? "我" : contentDetails.mpiName) + "的报告单");
        tvContent.setVisibility(View.GONE);
        tvLabel.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        ivPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.ngr_ease_ui_yujianbiao));
    }

    /**
     * 跳转出去
     */
    @Override
    protected void onBubbleClick() {
        MessageBean.ContentDetails contentDetails = JsonParse.getInstance().getObjectFromJson((String) message.ext().get("custom"), MessageBean.ContentDetails.class);
        WebViewActivity.start(getContext(), contentDetails.skipUrl, "");


    }
}
