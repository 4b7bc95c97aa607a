/*
 * Shows a network-clinic bubble. The "custom" extension holds JSON that JsonMapUtils turns into a
 * map; from it onSetUpView builds a name/age/sex title, an avatar with a first-letter placeholder,
 * a description line and a "网络门诊" label. It then calls initBackColor, which tints the bubble and
 * whitens the text for received messages. The map is kept so that onBubbleClick can route to the
 * clinic detail page using its "id" value.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.hintview.GlideRoundTransform;
import com.android.sys.component.hintview.TextAvatarDrawable;
import com.android.sys.utils.JsonMapUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;

import java.util.Map;

public class EaseNetClinicDetailChatRow extends EaseChatRow {
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvLabel;
    private ImageView ivPhoto;
    private LinearLayout bubble;
    /**
     * Parsed in onSetUpView and read again in onBubbleClick, so the click uses the data from the
     * last setup.
     */
    private Map<String, Object> map;

    public EaseNetClinicDetailChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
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
        map = JsonMapUtils.toMap((String) message.ext().get("custom"));
        // Map values are Objects joined by their string form. Only the String "1" for sex shows 男;
        // any other value, including a non-String 1, shows 女. For example, name "Li", age 30, sex
        // "1" gives "Li 30岁 男".
        tvTitle.setText(map.get("name") + " " + map.get("age") + "岁 " + (map.get("sex").equals("1") ? "男" : "女"));
        GlideRoundTransform transfer = ((SysFragmentActivity) context).getGlideRoundTransforms();
        // Needs a non-empty "name" entry, since its first character becomes the round placeholder
        // avatar.
        TextAvatarDrawable placeHolder = TextAvatarDrawable.buildRound(map.get("name").toString().substring(0, 1));
        // The avatar URL is Config.pushHost + the "mpiPhoto" value + the DoctorAvatar suffix,
        // transformed by the host activity's round transform.
        Glide.with(AppBootstrap.getInstance().getAppContext())
                .load(Config.pushHost + map.get("mpiPhoto") + SysImageSizeConfig.DoctorAvatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(transfer)
                .placeholder(placeHolder)
                .into(ivPhoto);
        tvContent.setText("病情描述：" + map.get("desc"));
        tvLabel.setText("网络门诊");
        tvLabel.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        // Runs after the texts and label colour are set, because for received messages it
        // overrides those colours with white.
        initBackColor();
    }

    @Override
    protected void onBubbleClick() {
        // The "id" value's string form must be an integer, e.g. "12" → 12; otherwise parseInt
        // throws before navigation.
        ARouter.getInstance().build("/inquire/netclinic/detail").withInt("clinicID", Integer.parseInt(map.get("id").toString())).navigation(getContext());
    }

    private void initBackColor() {
        // Only received messages are recoloured; sent bubbles keep the layout's colours.
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // From Lollipop on, the existing background is tinted in place. Older versions load
            // the drawable, mutate it so the tint does not spread to other users of the same
            // resource, wrap it for DrawableCompat and set it as the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bubble.setBackgroundTintList(getResources().getColorStateList(R.color.ngr_colorPrimary));
            } else {
                Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ease_detail_back_recieve).mutate());
                DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.ngr_colorPrimary));
                bubble.setBackground(drawable);
            }
            // All three texts turn white over the primary-coloured bubble.
            tvTitle.setTextColor(getResources().getColor(R.color.white));
            tvContent.setTextColor(getResources().getColor(R.color.white));
            tvLabel.setTextColor(getResources().getColor(R.color.white));
        }
    }
}
