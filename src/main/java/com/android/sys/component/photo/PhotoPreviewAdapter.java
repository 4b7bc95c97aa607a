/*
 * Supplies the preview gallery with one ImageView per path, each as wide as the screen and
 * fit-centred. Each image is loaded through the shared BitmapLoader with loading and failure
 * placeholders. A null path list counts as empty.
 */
package com.android.sys.component.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.android.sys.utils.BitmapLoader;
import com.android.sys.utils.DensityUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 预览图片适配器
 */
public class PhotoPreviewAdapter extends BaseAdapter {

    private ArrayList<String> paths;
    private LayoutInflater inflater;
    private int initIndex;
    private int screenWidth;
    private int screenHeight;
    private Context context;

    public PhotoPreviewAdapter(Context context, ArrayList<String> pathList, int startIndex) {
        this.paths = pathList;
        this.inflater = LayoutInflater.from(context);
        this.initIndex = startIndex;
        screenWidth = DensityUtils.getScreenWidth();
        screenHeight = DensityUtils.getScreenHeight();
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero items, so the gallery shows nothing instead of failing.
        return paths != null ? paths.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return paths != null ? paths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class PreviewViewHolder { }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PreviewViewHolder holder;
        View retView = null;
        if (convertView == null) {
            holder = new PreviewViewHolder();
            // Built in code rather than inflated; the empty holder only fills the tag so recycling
            // can read it back.
            retView = new ImageView(context);
            ((ImageView) retView).setScaleType(ImageView.ScaleType.FIT_CENTER);
            retView.setTag(holder);

            // Each page is screen wide and as tall as the screen minus the top bar
            // height in pixels.
            retView.setLayoutParams(new Gallery.LayoutParams(screenWidth, (screenHeight -
                    context.getResources().getDimensionPixelOffset(
                            AppResources.dimen.top_bar_height))));

        } else {
            // A recycled view keeps the size and scale type it was given when created, so only the
            // image is rebound.
            retView = convertView;
            holder = (PreviewViewHolder) retView.getTag();
        }

        String path = (String) getItem(position);
        // The loader comes from the application context, and both placeholders are set again
        // before each display call.
        BitmapUtils bitmapUtils = BitmapLoader.get(context.getApplicationContext());
        bitmapUtils.configDefaultLoadingImage(AppResources.drawable.loading_pic);
        bitmapUtils.configDefaultLoadFailedImage(AppResources.drawable.loading_pic_fail);
        bitmapUtils.display((ImageView) retView, path);
        return retView;
    }
}
