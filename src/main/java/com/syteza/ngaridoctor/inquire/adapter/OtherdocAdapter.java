/*
 * Shows attachment rows, each with a remote thumbnail and a text for the document type. A reused
 * row gets its OtherdocHolder back from the view tag. For every bound row, getView takes the
 * BitmapUtils instance from AppResources and sets one placeholder image for both loading and
 * failure. It caps decoded bitmaps at the screen size scaled down by 3, then starts loading the
 * image into the row's thumbnail. The image URL joins Config.pushHost, the document path, the
 * image size suffix and a token parameter.
 */
package com.syteza.ngaridoctor.inquire.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.AppResources;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.inquire.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import eh.entity.cdr.Otherdoc;

import java.util.List;

/**
 * 附件适配器类。
 */
public class OtherdocAdapter extends BaseAdapter {
    private Context context;
    private List<Otherdoc> otherdocs;
    private LayoutInflater inflater;

    public OtherdocAdapter(Context context, List<Otherdoc> otherdocs) {
        super();
        this.context = context;
        this.otherdocs = otherdocs;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows; getItem and getView still expect a non-null list.
        return otherdocs == null ? 0 : otherdocs.size();
    }

    @Override
    public Object getItem(int position) {
        return otherdocs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        OtherdocHolder holder;
        if (convertView == null) {
            holder = new OtherdocHolder();
            rootView = inflater.inflate(R.layout.ngr_inquire_netclicnic_item_transferelctric, null);
            holder.thumbnail = (ImageView) rootView.findViewById(R.id.thumbnail);
            holder.description = (TextView) rootView.findViewById(R.id.description);
            rootView.setTag(holder);
        } else {
            holder = (OtherdocHolder) convertView.getTag();
            rootView = convertView;
        }
        Otherdoc od = otherdocs.get(position);
        od.getDocName();
        // The loader's defaults are set again on each bind, just before display, so every
        // thumbnail uses these settings.
        BitmapUtils bu = AppResources.getBitmapUtils(context);
        bu.configDefaultLoadingImage(R.drawable.ngr_inquire_netclicnic_zhezhao);
        bu.configDefaultLoadFailedImage(R.drawable.ngr_inquire_netclicnic_zhezhao);
        bu.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3));
        // Parts are joined by plain concatenation with no separator added, so docContent has to
        // fit directly after pushHost.
        bu.display(holder.thumbnail, Config.pushHost + od.docContent
                + SysImageSizeConfig.Image
                + AppUtils.buildTokenParam(od.docContentToken));
        holder.description.setText(od.getDocTypeText());
        return rootView;
    }

    /**
     * As a non-static inner class, each holder keeps a reference to its adapter.
     */
    public class OtherdocHolder {
        ImageView thumbnail;
        TextView description;
    }
}
