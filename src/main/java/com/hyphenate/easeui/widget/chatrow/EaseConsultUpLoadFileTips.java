/*
 * Shows a short tip saying that someone uploaded a file, reusing the tips layout: the avatar is
 * hidden, a file icon is shown, and the text is the message's name attribute followed by a fixed
 * notice. onFindViewById must run before onSetUpView so that the views are available.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;

public class EaseConsultUpLoadFileTips extends EaseChatRow {

    private TextView tvMessage;
    private ImageView ivUserHead;
    private ImageView ivPhoto;
    private ImageView ivIcon;
    private LinearLayout linearLayout;

    public EaseConsultUpLoadFileTips(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {

        inflater.inflate(R.layout.ease_row_tips, this);

    }

    @Override
    protected void onFindViewById() {

        tvMessage = (TextView) findViewById(R.id.msg);
        ivUserHead = (ImageView) findViewById(R.id.iv_userhead);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onBubbleClick() {

    }

    @Override
    protected void onSetUpView() {

        ivUserHead.setVisibility(GONE);
        ivIcon.setVisibility(VISIBLE);
        // The icon is set as the view's background, not its image source.
        ivIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ease_file));
        // A missing name attribute defaults to "", which leaves the fixed notice on its own.
        String stringAttribute = message.getStringAttribute("name", "");
        tvMessage.setText(stringAttribute.concat("上传了文件，请在云杉工作台PC端下载"));
    }
}
