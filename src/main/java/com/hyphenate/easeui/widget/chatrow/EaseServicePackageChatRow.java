/*
 * Renders a service-package card whose data is the "custom" extension parsed into a Servicepack.
 * The message direction picks the receive or send layout. Only received messages get the sender's
 * "name" attribute written to the name view. The card shows the package name as its title, a fixed
 * icon and a 点击查看详情 >> label, and hides the content text. Taps do nothing.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.utils.JsonUtils;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;

import eh.entity.bus.Servicepack;

/**
 * 服务包
 */
public class EaseServicePackageChatRow extends EaseChatRow {
    private ImageView ivPhoto;
    private View mLayoutBubble;
    private TextView mTvName;
    private TextView tvContent;
    private TextView tvLabel;
    private TextView tvTitle;

    public EaseServicePackageChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_service_package_receive : R.layout.ease_row_service_package, this);
    }

    @Override
    protected void onFindViewById() {
        tvTitle = ((TextView) findViewById(R.id.tvTitle));
        mLayoutBubble = findViewById(R.id.bubble);
        mTvName = ((TextView) findViewById(R.id.tv_name));
        ivPhoto = ((ImageView) findViewById(R.id.ivPhoto));
        tvContent = ((TextView) findViewById(R.id.tvContent));
        tvLabel = ((TextView) findViewById(R.id.tvLabel));
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onSetUpView() {
        // The extension value is converted with toString before parsing, and this row reads only
        // servicePackName from the resulting Servicepack.
        Servicepack servicepack = JsonUtils.fromJson(message.ext().get("custom").toString(), Servicepack.class);
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // This runs only in the receive branch, so for sent messages the name view keeps
            // whatever the send layout defines.
            mTvName.setText(message.ext().get("name").toString());
        }
        tvTitle.setText(servicepack.servicePackName);
        ivPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.ease_row_service_package));
        tvContent.setVisibility(View.GONE);
        tvLabel.setText("点击查看详情 >>");

    }

    @Override
    protected void onBubbleClick() {
    }
}
