/*
 * Shows a business-card chat row whose title and subtitle come from a BusInfo object parsed from
 * JSON. The JSON is taken from the message's "custom" extension when present and from the text
 * body otherwise. onSetUpView fills the texts through handleData, and onBubbleClick later reads
 * the same parsed mBusInfo to pick an ARouter destination by its contentType, passing contentId as
 * an integer. Sent and received messages use different layouts that must share the looked-up view
 * ids.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;

import java.io.Serializable;
import java.util.Map;

public class EaseBusDetailChatRow extends EaseChatRow {

    /**
     * Null until handleData parses successfully; onBubbleClick does nothing while it is null.
     */
    private BusInfo mBusInfo;


    public EaseBusDetailChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    private ImageView mIvHead;
    private TextView mTvTitle, mTvSubTitle;
    private ImageView mIvIcon;

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_bus_detail_receive : R.layout.ease_row_bus_detail_send, this);
    }

    @Override
    protected void onFindViewById() {
        mIvHead = (ImageView) findViewById(R.id.iv_userhead);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvIcon = (ImageView) findViewById(R.id.iv_icon);
        mTvSubTitle = (TextView) findViewById(R.id.tv_tips);
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onSetUpView() {
        handleData();
    }

    @Override
    protected void onBubbleClick() {
        if (mBusInfo != null) {
            // Types are matched by substring in this order, so the first branch that matches wins.
            // For example, a contentType containing both "check" and "lab" opens the examination
            // detail, and a type matching none of the four does nothing.
            if (mBusInfo.contentType.contains("doctorappoint")) {
                ARouter.getInstance()
                        .build("/appoint/appointorder")
                        .withInt("KEY_DATA_INTEGER", Integer.parseInt(mBusInfo.contentId))//预约单id
                        .withBoolean("KEY_DATA_BOOLEN", true)//是否从聊天页面跳转
                        .navigation(context);
            } else if (mBusInfo.contentType.contains("outpatienttransfer") || mBusInfo.contentType.contains("inhosptransfer")) {
                ARouter.getInstance().build("/transfer/transferdetail")
                        .withInt("transferid", Integer.parseInt(mBusInfo.contentId))
                        .withBoolean("isAppoitDetail", false)
                        .withSerializable("transferandpatient", (Serializable) null)
                        .withInt("type", 1)
                        .withBoolean("isteams", false)
                        .withInt("transfertype", 1).navigation(context);
            } else if (mBusInfo.contentType.contains("check")) {
                ARouter.getInstance().build("/examine/examedetail")
                        .withInt("checkRequestId", Integer.parseInt(mBusInfo.contentId)).navigation(context);
            } else if (mBusInfo.contentType.contains("lab")) {
                ARouter.getInstance().build("/examine/exametestdetail")
                        .withInt("checkRequestId", Integer.parseInt(mBusInfo.contentId)).navigation(context);
            }
        }
    }

    private void handleData() {
        try {
            EMTextMessageBody mEMTextMessageBody = (EMTextMessageBody) message.getBody();
            Map map = message.ext();

            // The "custom" extension takes priority; the body text is parsed only when that key is
            // absent or mapped to null.
            if (map.get("custom") != null) {
                String custom = map.get("custom").toString();
                mBusInfo = JsonParse.getInstance().getObjectFromJson(custom, BusInfo.class);
            } else {
                String message = mEMTextMessageBody.getMessage();
                mBusInfo = JsonParse.getInstance().getObjectFromJson(message, BusInfo.class);
            }

            // A null parse result makes this line throw. That, a failed cast or a parse error is
            // caught below and leaves both texts unset.
            mTvTitle.setText(mBusInfo.title);
            // A null subtitle is concatenated as the text "null", giving "null >>".
            mTvSubTitle.setText(mBusInfo.subtitle + " >>");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Plain holder filled by field name from the JSON. Only contentId, contentType, title and
     * subtitle are read in this class, and contentId must hold a decimal integer for the
     * bubble-click routes to parse it.
     */
    public static class BusInfo implements Serializable {

        public String contentId;
        public String contentType;
        public String msgKey;
        public String sessionId;
        public Integer sessionType;
        public String text;
        public String busId;
        public String title;
        public String subtitle;
        public Integer status;
        public Integer doctorId;
    }
}
