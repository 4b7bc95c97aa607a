/*
 * Inflates the received or sent layout by direction and fills either its text view or its image
 * view, hiding the other. Text messages go through MessageTxtImageUtils to tell plain text from
 * image text. For an image, the local file is used when it exists, else the full server url. The
 * chosen url is kept so a bubble tap can open it full-screen.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;

import java.io.File;

/**
 * Plain text, and the "img:" texts that carry a picture (a local file in "localUrl" while it is
 * only on this device, else the server path after the prefix). Other kinds show their label.
 */
public class EaseChatRowText extends EaseChatRow {
    private TextView contentView;
    private ImageView imageView;
    private String imageUrl;

    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_message : R.layout.ease_row_sent_message, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
        imageView = (ImageView) findViewById(R.id.iv_chatimage);
    }

    @Override
    protected void onSetUpView() {
        // Cleared on every bind, since the row may be reused for a non-image message after showing
        // an image.
        imageUrl = null;
        if (message.getType() != EMMessage.Type.TXT) {
            // Any type other than text and video shows the card label.
            showText(context.getString(message.getType() == EMMessage.Type.VIDEO ? R.string.video : R.string.ease_notify_card));
            return;
        }
        EMTextMessageBody body = (EMTextMessageBody) message.getBody();
        if (!MessageTxtImageUtils.isImage(body)) {
            showText(body.getMessage());
            return;
        }
        String localPath = MessageTxtImageUtils.getImagePath(message);
        // An empty path, or a local file that no longer exists, falls back to the server url.
        imageUrl = !StringUtils.isEmpty(localPath) && new File(localPath).exists() ? localPath : MessageTxtImageUtils.getFullImageUrl(body);
        contentView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        Glide.with(context).load(imageUrl).placeholder(R.drawable.ease_default_image).into(imageView);
    }

    private void showText(String text) {
        imageView.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
        contentView.setText(text);
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onBubbleClick() {
        // Taps on plain-text or label rows do nothing here.
        if (imageUrl != null) {
            // The cast requires the row to have been built with an Activity context.
            EaseShowBigImageActivity.startActivity(imageView, (android.app.Activity) context, imageUrl);
        }
    }
}
