/*
 * Renders an assessment invitation card from the "custom" JSON and opens the assessment in a web
 * page when tapped. onSetUpView parses that JSON into the map field and shows only assessName and
 * the icon, hiding the title, label and divider. onBubbleClick reuses the map, taking beginUrl as
 * the address and assessName as the page title. A tap therefore depends on setup having run first.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.utils.JsonMapUtils;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;

import java.util.Map;

public class EasePreviewTableRow extends EaseChatRow {
    EMTextMessageBody mEMTextMessageBody;
    private ImageView ivPhoto;
    private TextView tvContent;
    private TextView tvLabel;
    private TextView tvTitle;
    private View view;
    /**
     * Holds the parsed "custom" attributes between setup and click. Each value is turned into text
     * with toString, so assessName and beginUrl are both expected to be present.
     */
    private Map<String, Object> map;

    public EasePreviewTableRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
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
        map = JsonMapUtils.toMap((String) message.ext().get("custom"));
        tvTitle.setVisibility(View.GONE);
        tvContent.setText(map.get("assessName").toString());
        ivPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.ngr_ease_ui_yujianbiao));
        tvLabel.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
    }

    @Override
    protected void onBubbleClick() {
        WebViewActivity.start(getContext(), map.get("beginUrl").toString(), map.get("assessName").toString());
    }
}
