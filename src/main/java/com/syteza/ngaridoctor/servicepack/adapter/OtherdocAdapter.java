/*
 * Backs a list of electronic documents with one row per Otherdoc, each row showing a thumbnail and
 * the document's type text. getView inflates a row only when no recycled view is passed in. It
 * caches the row's child views in an OtherdocViewHolder stored as the view's tag, so recycled rows
 * skip the lookups. The thumbnail is either a fixed drawable or a remote image fetched through
 * xUtils BitmapUtils.
 */
package com.syteza.ngaridoctor.servicepack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.BitmapHelper;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.res.AppResources;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import eh.entity.cdr.Otherdoc;

import java.util.List;

public class OtherdocAdapter extends BaseAdapter {
    private Context context;
    private List<Otherdoc> otherdocs;
    private LayoutInflater inflater;


    public OtherdocAdapter(Context context, List<Otherdoc> otherdocs) {
        this.context = context;
        this.otherdocs = otherdocs;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never asks getItem or getView for a row in
        // that case.
        return otherdocs == null ? 0 : otherdocs.size();
    }

    @Override
    public Object getItem(int position) {
        return otherdocs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so nothing here ties an id to a particular document.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OtherdocViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new OtherdocViewHolder();
            convertView = inflater.inflate(AppResources.LayoutRes.ngr_appoint_item_transferelctric, null);
            viewHolder.thumbnail = (ImageView)convertView.findViewById(AppResources.IdRes2.thumbnail);
            viewHolder.description = (TextView)convertView.findViewById(AppResources.IdRes2.description);
            viewHolder.descriptionLayout = (RelativeLayout)convertView.findViewById(AppResources.IdRes2.layout_description);
            // The description container is hidden once, at inflation, and this class never shows
            // it again. Recycled rows keep that state.
            viewHolder.descriptionLayout.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OtherdocViewHolder)convertView.getTag();
        }
        Otherdoc otherDoc =  otherdocs.get(position);
        otherDoc.getDocName();
        //      只显示 pdf和图片两种类型之一样，所以 这里只考虑 这两种类型的电子档案区分
        if (otherDoc.getDocFormat().equals("12")) {
            viewHolder.thumbnail.setImageResource(AppResources.DrawableRes2.ngr_entrysource_pdf);
        } else {
            BitmapUtils bitmapUtils = BitmapHelper.getBitmapUtils(context);
            bitmapUtils.configDefaultLoadingImage(AppResources.DrawableRes2.ngr_appoint_zhezhao);//设置默认图片
            bitmapUtils.configDefaultLoadFailedImage(AppResources.DrawableRes2.ngr_appoint_zhezhao);//加载失败图片
            // Loading and failure both show the same placeholder drawable. Decoded bitmaps are
            // capped at the screen size with each side divided by 3.
            bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3));//缩放
            // The image URL joins Config.chatHost, the document's docContent path, the
            // SysImageSizeConfig.Image suffix and the token parameter built from docContentToken,
            // in that order.
            bitmapUtils.display(viewHolder.thumbnail, Config.chatHost + otherDoc.docContent + SysImageSizeConfig.Image + AppUtils.buildTokenParam(otherDoc.docContentToken));
        }
        viewHolder.description.setText(otherDoc.getDocTypeText());
        return convertView;
    }
    public class OtherdocViewHolder {
        ImageView thumbnail;
        TextView description;
        RelativeLayout descriptionLayout;
    }
}
