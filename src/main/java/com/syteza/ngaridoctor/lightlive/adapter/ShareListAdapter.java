/*
 * Feeds a list view with ShareBean rows, each showing a patient avatar and one line of name, sex
 * and age in two text colours. getView reuses recycled row views through a ViewHolder kept in the
 * view's tag, and bindItem fills that holder from the bean at the position. The constructor keeps
 * the caller's list reference itself, so getCount and getShare read whatever that list holds at
 * the time they are called.
 */
package com.syteza.ngaridoctor.lightlive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.hintview.AvatarTransformation;
import com.android.sys.component.hintview.LetterDrawable;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.lightlive.R;
import com.syteza.ngaridoctor.lightlive.bean.ShareBean;

import java.util.ArrayList;
import java.util.List;

public class ShareListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The empty list is replaced by the constructor argument, so a null argument makes getCount
     * throw.
     */
    private List<ShareBean> shares = new ArrayList<>();

    public ShareListAdapter(Context context, List<ShareBean> shares) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.shares = shares;
    }

    @Override
    public int getCount() {
        return shares.size();
    }

    @Override
    public Object getItem(int position) {
        return getShare(position);
    }

    public ShareBean getShare(int position) {
        return shares.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only freshly inflated rows get a new holder; a recycled convertView already carries one
        // in its tag, which is why the tag is read back below unconditionally.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ngr_lightlive_view_sharelist, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        ShareBean bean = getShare(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        bindItem(bean, holder);
        return convertView;
    }

    /**
     * 绑定数据
     */
    private void bindItem(ShareBean bean, ViewHolder holder) {
        // Sex code "1" shows as male and any other value, including null, shows as female;
        // patientName must be non-null because its length is taken below.
        SpannableString range = new SpannableString(bean.patientName + "  " + ("1".equals(bean.patientSex) ? "男" : "女") + "  " + bean.patientAge + "岁");
        // The name, from index 0 to its length, is drawn dark; with the name 张三丰 the dark span
        // covers indices 0 to 3.
        range.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, bean.patientName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The grey span starts after the name and the two spaces that follow it. For "张三丰  男  40岁" it begins right after the two
        // spaces.
        range.setSpan(new ForegroundColorSpan(Color.parseColor("#818181")), bean.patientName.length() + 2, range.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder.contentView.setText(range);
        // The letter placeholder uses the name's first character, so an empty name makes substring
        // throw before any image is requested.
        LetterDrawable drawable = LetterDrawable.create(bean.patientName.substring(0, 1));
        // The photo URL is the push host, the photo id and the avatar size suffix joined with no
        // separator in between.
        String url = Config.pushHost + bean.patientPhoto + SysImageSizeConfig.PatientAvatar;
        Glide.with(context)
                .load(url)
                .transform(new AvatarTransformation(context))
                .placeholder(drawable)
                .into(holder.photoView);
    }

    protected class ViewHolder {
        private ImageView photoView;
        private TextView contentView;

        public ViewHolder(View view) {
            contentView = (TextView) view.findViewById(R.id.tv_Content);
            photoView = (ImageView) view.findViewById(R.id.iv_Photo);
        }
    }

}
