/*
 * Shows a chat bubble for a message whose body carries an encoded Detail record. The layout is
 * picked by message direction, the views are bound, and then onSetUpView decodes the Detail and
 * fills in the avatar, a name/age/sex title, the description and a fixed "tap to view details"
 * label. The decoded Detail is cached in mDetail and reused while its id matches the message's
 * "busId" attribute. If decoding yields null, the raw body is logged and the views keep their
 * layout defaults. Text colours are then chosen from the "busType" extension, and the label
 * wording is mapped to the configured service names.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.hintview.GlideRoundTransform;
import com.android.sys.component.hintview.TextAvatarDrawable;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.TabUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.cdr.Detail;

public class EaseDetailChatRow extends EaseChatRow {
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvLabel;
    private ImageView ivPhoto;
    private LinearLayout bubble;
    EMTextMessageBody mEMTextMessageBody;
    /**
     * Last decoded record, compared with the message's "busId" so the body is only parsed again
     * when the row shows a different record.
     */
    private Detail mDetail;

    public EaseDetailChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        // Both layouts must provide the ids looked up in onFindViewById, because the same fields
        // serve received and sent rows.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_image_and_txt_receive : R.layout.ease_row_image_and_txt_send, this);
    }

    @Override
    protected void onFindViewById() {
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvLabel = (TextView) findViewById(R.id.tvLabel);
        bubble = (LinearLayout) findViewById(R.id.bubble);
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onSetUpView() {
        mEMTextMessageBody = (EMTextMessageBody) message.getBody();

        // A missing "busId" becomes "", and "" + id always yields a string, so the comparison
        // never throws. For example, a cached id 42 with busId "42" compares "42" with "42" and
        // skips re-parsing.
        String id = message.getStringAttribute("busId", "");
        if (mDetail == null || !("" + mDetail.getId()).equals(id)) {
            // MessageTxtImageUtils turns the message into a Uri and pulls out its JSON parameter,
            // which JsonParse maps onto Detail.
            Uri uri = MessageTxtImageUtils.getUri(message);
            String json = MessageTxtImageUtils.getJsonParam(uri);
            mDetail = JsonParse.getInstance().getObjectFromJson(json, Detail.class);
        }

        // Returns before any view is touched, so a row with an unparseable body keeps whatever the
        // layout shows.
        if (mDetail == null) {
            LogUtils.e(mEMTextMessageBody.getMessage());
            return;
        }
        // The row's context must be a SysFragmentActivity; any other context makes this cast
        // throw.
        GlideRoundTransform transfer = ((SysFragmentActivity) context).getGlideRoundTransforms();
        // The placeholder is a round text avatar built from the first character of the name, so
        // the name must be non-empty for substring(0, 1).
        TextAvatarDrawable placeHolder = TextAvatarDrawable.buildRound(mDetail.getName().substring(0, 1));
        // The avatar URL is Config.pushHost + mpiPhoto + the DoctorAvatar size suffix.
        // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk.
        Glide.with(AppBootstrap.getInstance().getAppContext())
                .load(Config.pushHost + mDetail.mpiPhoto + SysImageSizeConfig.DoctorAvatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(transfer)
                .placeholder(placeHolder)
                .into(ivPhoto);
        // With no birthday, the stored age is shown. Otherwise DateUtils computes the age from the
        // birthday with the "岁" suffix. Sex "1" shows 男 and any other value shows 女; for example,
        // name "Li", age 30, sex "1" gives "Li 30岁 男".
        if (StringUtils.isEmpty(mDetail.birthday)) {
            tvTitle.setText(mDetail.getName() + " " + mDetail.getAge() + "岁 " + (mDetail.getSex().equals("1") ? "男" : "女"));
        } else {
            tvTitle.setText(mDetail.getName() + " " + DateUtils.getAge(mDetail.birthday, "岁") + " " + (mDetail.getSex().equals("1") ? "男" : "女"));
        }
        tvContent.setText(mDetail.getDesc());
        tvLabel.setText("点击查看详情 >>");
        // The grey colour scheme is applied only when busType is none of "2", "3" or "7"; for
        // those three values the layout's own colours stay.
        if (!message.ext().get("busType").equals("2")
                && !message.ext().get("busType").equals("3")
                && !message.ext().get("busType").equals("7")) {
            tvTitle.setTextColor(getResources().getColor(R.color.black));
            tvContent.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
            tvLabel.setTextColor(Color.parseColor("#BFBFBF"));
        }

        // Show the configured service names instead of the default ones
        TabUtils.replaceText(tvLabel, new String[]{"图文咨询", "电话咨询", "在线复诊"}, new String[]{Config.busCustomName.onlineConsultName, Config.busCustomName.appointConsultName, Config.busCustomName.recipeConsultName});
    }

    @Override
    protected void onBubbleClick() {
    }

    private void initBackColor() {
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bubble.setBackgroundTintList(getResources().getColorStateList(R.color.ngr_colorPrimary));
            } else {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ease_detail_back_recieve);
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.ngr_colorPrimary));
                bubble.setBackground(drawable);
            }
            tvTitle.setTextColor(getResources().getColor(R.color.white));
            tvContent.setTextColor(getResources().getColor(R.color.white));
            tvLabel.setTextColor(getResources().getColor(R.color.white));
        }
    }
}
