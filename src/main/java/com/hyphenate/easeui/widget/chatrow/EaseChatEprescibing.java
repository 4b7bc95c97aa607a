/*
 * Displays an electronic-prescription card in chat. onSetUpView parses the "custom" extension into
 * a RecipeTagMsg, shows its title and first drug name, and keeps the result in mDetail so a bubble
 * tap can open the recipe detail screen by its recipe id.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.model.RecipeTagMsg;
import com.lidroid.xutils.util.LogUtils;

import java.util.Map;

public class EaseChatEprescibing extends EaseChatRow {


    private TextView tvLabel;
    private ImageView ivPhoto;
    private View view;
    private TextView tvTitle;
    private TextView tvContent;


    public EaseChatEprescibing(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    /**
     * Parsed recipe data shared between onSetUpView and onBubbleClick.
     */
    private RecipeTagMsg mDetail;

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onBubbleClick() {
        // mDetail is set in onSetUpView and stays null when the JSON could not be parsed.
        if (mDetail == null) {
            return;
        }
        // NEW_TASK lets navigation start the activity from a non-activity context. CLEAR_TOP
        // reuses an existing recipe detail instance in the task by closing the activities above
        // it.
        ARouter.getInstance().build("/recipe/detail")
                .withInt("id", mDetail.getRecipeId())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation(context);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_image_and_txt_receive : R.layout.ease_row_image_and_txt_send, this);
    }

    @Override
    protected void onFindViewById() {
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvLabel = (TextView) findViewById(R.id.tvLabel);
        view = findViewById(R.id.view);
    }

    @Override
    protected void onSetUpView() {
        EMTextMessageBody mEMTextMessageBody = (EMTextMessageBody) message.getBody();
        Map map = message.ext();
        // The extension value is cast straight to String, so the "custom" key must hold the JSON
        // text.
        mDetail = JsonParse.getInstance().getObjectFromJson((String) map.get("custom"), RecipeTagMsg.class);
        if (mDetail == null) {
            // When parsing fails, the raw body text is logged and the row keeps the layout's own
            // contents.
            LogUtils.e(mEMTextMessageBody.getMessage());
            return;
        }
        // A missing or empty title falls back to the fixed prescription label.
        tvTitle.setText(StringUtils.isEmpty(mDetail.title) ? "电子处方单" : mDetail.title);

        ivPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.ngr_ease_ui_dzcfd));
        // Only the first drug name is shown, even when the list has several.
        tvContent.setText(mDetail.getDrugNames().get(0));
        view.setVisibility(GONE);
        tvLabel.setVisibility(GONE);

    }


}
