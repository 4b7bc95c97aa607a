/*
 * Shows a "mind gift" chat bubble. onSetUpView decodes a MindGift from the JSON in the message
 * body, writes the title and a description that depend on whether a gift name is present, and
 * loads the gift icon. The label and the view with id "view" are then hidden, so only title,
 * description and image remain. A null parse logs the raw body and returns before any view is
 * changed.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.model.MindGift;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.lidroid.xutils.util.LogUtils;

public class EaseMindGiftChatRow extends EaseChatRow {
    private TextView tvTitle;
    private TextView tvDescription;
    private TextView tvLabel;
    private ImageView ivPhoto;
    private View view;
    EMTextMessageBody mEMTextMessageBody;
    private MindGift mindGift;

    public EaseMindGiftChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        // Shares the generic image-and-text layouts with the other card rows, choosing receive or
        // send by direction.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_image_and_txt_receive : R.layout.ease_row_image_and_txt_send, this);
    }

    @Override
    protected void onFindViewById() {
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDescription = (TextView) findViewById(R.id.tvContent);
        tvLabel = (TextView) findViewById(R.id.tvLabel);
        view = findViewById(R.id.view);
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onSetUpView() {
        mEMTextMessageBody = (EMTextMessageBody) message.getBody();
        Uri uri = MessageTxtImageUtils.getUri(message);
        String json = MessageTxtImageUtils.getJsonParam(uri);
        // The JSON comes from the Uri that MessageTxtImageUtils derives from the message, mapped
        // onto MindGift.
        mindGift = JsonParse.getInstance().getObjectFromJson(json, MindGift.class);
        if (mindGift == null) {
            LogUtils.e(mEMTextMessageBody.getMessage());
            return;
        }
        // With a gift name, the description joins the "name" extension, the fixed phrase and the
        // bracketed gift name; for example name "Wang" and gift "A" give "Wang给您送心意[A]". Without
        // one, both texts fall back to fixed wording.
        if(!StringUtils.isEmpty(mindGift.giftName)){
            tvTitle.setText(mindGift.giftName);
            tvDescription.setText(message.ext().get("name")+"给您送心意["+mindGift.giftName+"]");
        }else {
            tvTitle.setText("心意");
            tvDescription.setText("您给医生送心意");
        }
        // The icon URL is Config.pushHost + giftIcon + the RawImage suffix. The image is
        // center-cropped and requested at 160×160 pixels, with the pennant icon shown while
        // loading.
        Glide.with(AppBootstrap.getInstance().getAppContext())
                .load(Config.pushHost + mindGift.giftIcon + SysImageSizeConfig.RawImage.toString())
                .placeholder(R.drawable.ngr_ease_ui_pennants_icon)
                .centerCrop()
                .override(160,160)
                .into(ivPhoto);
        // Both are hidden on every successful setup; this row never shows a label.
        tvLabel.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
    }

    @Override
    protected void onBubbleClick() {
    }

}
