/*
 * Feeds a list widget with one row per Otherdoc record, each showing a remotely loaded thumbnail
 * and the record's type text. getView inflates a row only when no recycled view is passed in,
 * keeps its two child views in a holder stored as the row's tag, and then fills them from the
 * record at that position.
 */
package com.syteza.ngaridoctor.inquire;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.utils.AppResources;
import com.android.sys.utils.AppUtils;
import com.syteza.ngaridoctor.Config;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import eh.entity.cdr.Otherdoc;

import java.util.List;

public class OtherDocAdapter extends BaseAdapter {

    private List<Otherdoc> otherDocs;
    private LayoutInflater inflater;
    private Context context;

    public OtherDocAdapter(Context context, List<Otherdoc> otherDocs) {
        this.context = context;
        this.otherDocs = otherDocs;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget shows no rows instead of failing on size().
        if (otherDocs == null)
            return 0;
        return otherDocs.size();
    }

    @Override
    public Object getItem(int position) {
        return otherDocs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OtherDocViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new OtherDocViewHolder();
            convertView = inflater.inflate(R.layout.ngr_inquire_item_transferelctric, null);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            viewHolder.description = (TextView) convertView.findViewById(R.id.description);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row carries the holder set when it was first inflated, so the
            // findViewById lookups are not repeated.
            viewHolder = (OtherDocViewHolder) convertView.getTag();
        }
        Otherdoc otherdoc=otherDocs.get(position);
        String docType = otherdoc.getDocName();
        // The shared loader is reconfigured on every bind. One drawable serves as both the loading
        // and the failure placeholder, and decoded bitmaps are capped at the screen size scaled
        // down by three.
        BitmapUtils bitmapUtils = AppResources.getBitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.ngr_inquire_zhezhao);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.ngr_inquire_zhezhao);
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3));

        // The image URL joins, in this order, the push host, the record's content path, the image
        // size suffix and a token parameter.
        bitmapUtils.display(viewHolder.thumbnail, Config.pushHost + otherdoc.docContent +
                SysImageSizeConfig.Image + AppUtils.buildTokenParam(otherdoc.docContentToken));
        viewHolder.description.setText(otherdoc.getDocTypeText());
        return convertView;

    }

    public class OtherDocViewHolder {
        ImageView thumbnail;
        TextView description;
    }
}
