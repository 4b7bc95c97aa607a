/*
 * Shows a received pre-check report card whose data is a JSON parameter carried in a URI built
 * from the message. onSetUpView parses it into MessageExamination for the title and item text.
 * onBubbleClick parses it again on its own and routes by report type to one of three report
 * screens, with labReportId as docId.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.model.MessageExamination;
import com.hyphenate.easeui.model.MindGift;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;

/**
 * ================================================
 * 预检表
 * ================================================
 */

public class EaseChatExamination extends EaseChatRow {

    /**
     * Set by onSetUpView; onBubbleClick reads a fresh local copy instead.
     */
    MessageExamination mMessageExamination;
    EMTextMessageBody mEMTextMessageBody;
    private MindGift mindGift;

    private ImageView ivPhoto;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvLabel;
    private View view;

    public EaseChatExamination(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        // The received layout is used for both directions.
        inflater.inflate(R.layout.ease_row_image_and_txt_receive, this);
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
    protected void onUpdateView() {

    }

    @Override
    protected void onSetUpView() {

        mEMTextMessageBody = (EMTextMessageBody) message.getBody();

        Uri uri = MessageTxtImageUtils.getUri(message);
        mMessageExamination = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), MessageExamination.class);
        // When nothing could be parsed, title and content are blanked, and the icon and label are
        // left as the layout has them.
        if (mMessageExamination == null) {
            tvTitle.setText("");
            tvContent.setText("");
            return;
        }
        // An empty or null patient name falls back to "我", so the title reads "我的报告单".
        tvTitle.setText((TextUtils.isEmpty(mMessageExamination.mpiName) ? "我" : mMessageExamination.mpiName) + "的报告单");
        // testItemName is inserted into the format string from chat_examination_name.
        tvContent.setText(String.format(getResources().getString(R.string.chat_examination_name),mMessageExamination.testItemName));
        ivPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.ngr_ease_ui_yujianbiao));
        view.setVisibility(GONE);
        tvLabel.setVisibility(GONE);
    }

    @Override
    protected void onBubbleClick() {

        Uri uri = MessageTxtImageUtils.getUri(message);
        MessageExamination mMessageExamination = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), MessageExamination.class);
        int labReportId = mMessageExamination.labReportId;
        String rePortType = mMessageExamination.rePortType;
        // Report types "1" and "6" share the inspection screen, "2" opens the report detail and
        // "3" the medical examination screen. Any other value leaves the click without effect.
        switch (rePortType) {

            case "1":
            case "6":
                // navigation() is called without a context here, unlike the routes in the other
                // rows.
                ARouter.getInstance().build("/emr/inspection").withInt("docId", labReportId).navigation();
                break;
            case "2":
                ARouter.getInstance().build("/emr/examereportdetail").withInt("docId", labReportId).navigation();
                break;
            case "3":
                ARouter.getInstance().build("/emr/medicalexamination").withInt("docId", labReportId).navigation();
                break;
        }
    }
}
