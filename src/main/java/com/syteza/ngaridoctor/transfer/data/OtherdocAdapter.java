/*
 * Binds a list of Otherdoc records to list rows, each showing a thumbnail and the document's type
 * text. getView inflates a row layout only when no recycled view is passed in. It caches the row's
 * two child views in a ViewHolder kept as the view's tag, and reads them back from that tag on
 * later reuse. Each row's thumbnail is either a fixed drawable or an image loaded from a URL built
 * out of the record's content path and token.
 */
package com.syteza.ngaridoctor.transfer.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
    private List<Otherdoc> docs;
    private LayoutInflater inflater;

    public OtherdocAdapter(Context context, List<Otherdoc> docs) {
        this.context = context;
        this.docs = docs;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list asks for no views.
        return docs == null ? 0 : docs.size();
    }

    @Override
    public Object getItem(int i) {
        return docs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the row position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Rows are inflated with no parent, and the holder is attached as the tag so recycled rows
        // skip the findViewById lookups.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(AppResources.LayoutRes.ngr_appoint_item_transferelctric, null);
            holder.thumbnail = (ImageView) view.findViewById(AppResources.IdRes2.thumbnail);
            holder.description = (TextView) view.findViewById(AppResources.IdRes2.description);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Otherdoc otherdoc = docs.get(i);
        otherdoc.getDocName();
        // 如果是pdf文件显示pdf图标，其他的都显示带token的图片
        if (otherdoc.getDocFormat().equals("12")) {
            holder.thumbnail.setImageResource(AppResources.DrawableRes2.ngr_entrysource_pdf);
        } else {
            BitmapUtils bitmapUtils = BitmapHelper.getBitmapUtils(context);
            bitmapUtils.configDefaultLoadingImage(AppResources.DrawableRes2.ngr_appoint_zhezhao);
            bitmapUtils.configDefaultLoadFailedImage(AppResources.DrawableRes2.ngr_appoint_zhezhao);
            // Decoded bitmaps are capped at the screen size scaled down by 3, which keeps each
            // thumbnail's memory small.
            bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3));
            // The URL is pushHost + docContent + SysImageSizeConfig.Image + the token parameter.
            // Loading and failure both show the same placeholder drawable.
            bitmapUtils.display(holder.thumbnail, Config.pushHost + otherdoc.docContent + SysImageSizeConfig.Image + AppUtils.buildTokenParam(otherdoc.docContentToken));
        }

        holder.description.setText(otherdoc.getDocTypeText());
        return view;
    }

    /**
     * Holds the two child views of one row so getView can reuse them.
     */
    public class ViewHolder {
        ImageView thumbnail;
        TextView description;
    }
}
