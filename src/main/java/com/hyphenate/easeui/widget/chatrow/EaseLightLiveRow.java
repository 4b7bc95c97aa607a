/*
 * Shows a live-course share bubble. onSetUpView reads a CourseBean from the JSON string in the
 * message's "custom" extension and fills the title and introduction, with a fixed "名医直播" label and
 * a fixed image. Tapping the bubble routes through ARouter to the course detail page, using the
 * courseId from that parsed bean. onBubbleClick therefore depends on onSetUpView having stored a
 * non-null courseBean.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.lightlive.bean.CourseBean;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;

public class EaseLightLiveRow extends EaseChatRow {
    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvLabel;
    private ImageView mIvPhoto;
    private View view;
    EMTextMessageBody mEMTextMessageBody;
    /**
     * Filled by onSetUpView and read by onBubbleClick to build the route.
     */
    private CourseBean courseBean;
    public EaseLightLiveRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_image_and_txt_receive : R.layout.ease_row_image_and_txt_send, this);
    }

    @Override
    protected void onFindViewById() {
        mIvPhoto = (ImageView) findViewById(R.id.ivPhoto);
        mTvContent = (TextView) findViewById(R.id.tvContent);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvLabel = (TextView) findViewById(R.id.tvLabel);
        view = findViewById(R.id.view);
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onSetUpView() {
        mEMTextMessageBody = (EMTextMessageBody) message.getBody();
        // The "custom" extension is cast to String before parsing. When it yields no bean, the
        // title and content are set to empty text rather than returning early.
        courseBean = JsonParse.getInstance().getObjectFromJson((String) message.ext().get("custom"), CourseBean.class);
        mTvTitle.setText(courseBean != null ? courseBean.courseName : "");
        mTvContent.setText(courseBean != null ? courseBean.courseIntroduce : "");
        mTvLabel.setText("名医直播");
        mTvLabel.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        // The picture is always the fixed share placeholder, whatever course the message holds.
        mIvPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.ngr_easeui_share_empty));
    }

    @Override
    protected void onBubbleClick() {
       // Opens "/lightlive/coursedetail" with the course id, type 0 and needNext true. This
       // requires courseBean to be non-null from the last setup.
       ARouter.getInstance().build("/lightlive/coursedetail").withInt("courseId",courseBean.courseId).withInt("type",0).withBoolean("needNext",true).navigation(context);
    }
}
