/*
 * Shows a consultation opinion row holding the text and an optional grid of image thumbnails.
 * handleData must run before the rest of onSetUpView. It reads the message's ext map and takes the
 * text and comma-separated image paths either from the body plus a "reportImgs" entry, or from a
 * JSON "custom" entry. The custom entry wins when both are present and reportImgs is non-empty.
 * onSetUpView then attaches MyGvAdapter to the grid or hides it, and colours the text in two
 * ranges. Tapping a thumbnail opens PurePhotoPageActivity at that image's position in the full
 * list.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.utils.CollectionUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.model.DocTag;
import com.hyphenate.easeui.ui.PurePhotoPageActivity;

import java.util.ArrayList;

/***
 * 会诊意见
 */
public class EaseConsultReplyChatRow extends EaseChatRow {

    private TextView mTvTimestamp, mTvRepContent;
    private ImageView mIvHead;
    private String mRepContent;
    /**
     * Full image URLs, each being Config.pushHost plus a relative path; the grid and the photo
     * page both read this list.
     */
    private ArrayList<String> mImgUrls;
    private GridView mGvImg;//带图片会诊

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onBubbleClick() {
    }

    protected void onSetUpView() {
        handleData();
        // An empty or null list hides the grid instead of attaching an adapter.
        if (CollectionUtils.isNotEmpty(mImgUrls)) {
            MyGvAdapter gvImgAdapter = new MyGvAdapter();
            mGvImg.setAdapter(gvImgAdapter);
        } else {
            mGvImg.setVisibility(GONE);
        }

        SpannableString spannableString = new SpannableString(mRepContent);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#323232"));
        // The custom path's prefix is five characters, so indices 0 to 3 get the darker colour,
        // the colon at index 4 stays unspanned and the rest gets the lighter colour.
        spannableString.setSpan(foregroundColorSpan, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#818181"));
        // This needs mRepContent to be non-null and at least five characters long, or setSpan
        // throws; the custom path's prefix guarantees that length.
        spannableString.setSpan(foregroundColorSpan, 5, mRepContent.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mTvRepContent.setText(spannableString);


    }

    private void handleData() {
        if (message.ext() != null && message.ext().containsKey("reportImgs")) {
            // The image placeholder marker is stripped from the body text before display.
            mRepContent = ((EMTextMessageBody) message.getBody()).getMessage().replace("[图片]", "");
            mImgUrls = new ArrayList<>();
            // An empty reportImgs value returns from the whole method, so a custom entry in the
            // same message is never read.
            if (TextUtils.isEmpty(message.ext().get("reportImgs").toString())) {
                return;
            }
            String[] imgs = message.ext().get("reportImgs").toString().split(",");
            for (String item : imgs) {
                // For example, "a.jpg,b.jpg" becomes two URLs, each prefixed with the host.
                mImgUrls.add(Config.pushHost + item);
            }
        }
        if (message.ext() != null && message.ext().containsKey("custom")) {

            mImgUrls = new ArrayList<>();
            // Parsed from the JSON string in "custom"; both the text and the list are overwritten,
            // replacing anything set from reportImgs.
            CustomBeanForMeetingOpinion customBean = JsonParse.getInstance().getObjectFromJson(message.ext().get("custom").toString(), CustomBeanForMeetingOpinion.class);
            mRepContent = "会诊意见：" + customBean.text;

            // Without images, the text is still set, but the list stays empty and the grid is
            // hidden.
            if (TextUtils.isEmpty(customBean.images)) {
                return;
            }
            String[] imgs = customBean.images.split(",");
            for (String item : imgs) {
                mImgUrls.add(Config.pushHost + item);
            }
        }
    }

    private ArrayList<DocTag> convertData(){
        ArrayList<DocTag> docTags = new ArrayList<>();
        for (String img:mImgUrls){
            docTags.add(new DocTag(0,img));
        }
        return docTags;
    }

    @Override
    protected void onFindViewById() {
        mIvHead = ((ImageView) findViewById(R.id.iv_userhead));
        mTvTimestamp = ((TextView) findViewById(R.id.timestamp));
        mTvRepContent = ((TextView) findViewById(R.id.tv_content));
        mGvImg = ((GridView) findViewById(R.id.gv_img));
    }

    /**
     * Serves one square thumbnail per URL in mImgUrls; the outer class supplies both the list and
     * the context.
     */
    class MyGvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImgUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // New cells are plain ImageViews sized by the space_112 dimension, and each one
                // stores its holder as its own tag for reuse.
                holder.iv = new ImageView(context);
                holder.iv.setLayoutParams(new AbsListView.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.space_112), context.getResources().getDimensionPixelSize(R.dimen.space_112)));
                holder.iv.setScaleType(ImageView.ScaleType.FIT_XY);
                convertView = holder.iv;
                holder.iv.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Glide.with(context).load(mImgUrls.get(position)).placeholder(R.drawable.loading_wave_1).into(holder.iv);
            // The listener is set on every bind, so a recycled view always opens at its current
            // position.
            holder.iv.setOnClickListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    PurePhotoPageActivity.startActivity(context, mImgUrls, position, true);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView iv;
        }
    }

    public EaseConsultReplyChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_consult_reply : R.layout.ease_row_consult_reply_send, this);
    }

    /**
     * Target of JsonParse for the "custom" entry: images is a comma-separated list of relative
     * paths, text is the opinion body, and msgType is not read in this class.
     */
    static public class CustomBeanForMeetingOpinion {
        public String msgType;
        public String images;
        public String text;
    }

}
