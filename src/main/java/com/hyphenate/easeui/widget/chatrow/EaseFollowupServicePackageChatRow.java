/*
 * Shows a follow-up service package bubble. The message body is URL-encoded JSON; onSetUpView
 * decodes it, puts the "servicepackName" value in the title, sets a fixed package icon, hides the
 * content line and sets a "tap to view details" label. Any exception during this, such as invalid
 * JSON or a missing "servicepackName" field, is caught and printed, leaving the remaining views as
 * the layout defines them.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.bus.Servicepack;

/**
 * 随访服务包
 */
public class EaseFollowupServicePackageChatRow extends EaseChatRow{

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvLabel;
    private ImageView ivPhoto;
    private LinearLayout llLabel;
    private Servicepack mServicepack;
    private TextView mTvName;

    public EaseFollowupServicePackageChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        // Received messages use the _receive layout, and sent ones use the other package layout.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                        R.layout.ease_row_followupservice_package_receive : R.layout.ease_row_followup_service_package
                , this);
    }

    @Override
    protected void onFindViewById() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvName = (TextView) findViewById(R.id.tv_name);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvLabel = (TextView) findViewById(R.id.tvLabel);
        llLabel = (LinearLayout) findViewById(R.id.ll_label);
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onSetUpView() {
        try {
            LogUtils.e("EaseFollowupServicePackageChatRow.exttype: " + message.ext().get("msgType"));
            // The body must be a text message body, or the cast throws inside the try and the row
            // keeps its defaults.
            String bodyText = ((EMTextMessageBody) message.getBody()).getMessage();
            Uri uri = Uri.parse(bodyText);
            bodyText = uri.toString();
            // Uri.decode turns %XX escapes back into characters so Jackson receives plain JSON;
            // for example "%7B%22servicepackName%22%3A%22A%22%7D" becomes {"servicepackName":"A"}.
            bodyText = Uri.decode(bodyText);
            // If the field is absent, get returns null and asText throws, which is caught below
            // before the title is set.
            String packageName = JsonParse.getInstance().jsonMapper().readTree(bodyText).get("servicepackName").asText();
            tvTitle.setText(packageName);
            Drawable serviceMsgPackageIcon = context.getResources().getDrawable(R.drawable.ease_row_service_package);
            ivPhoto.setImageDrawable(serviceMsgPackageIcon);
            // The package bubble shows only a title, icon and label, so the content line is
            // removed from layout.
            tvContent.setVisibility(View.GONE);
            tvLabel.setText("点击查看详情 >>");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onBubbleClick() {
    }

}
