/*
 * Shows image files as square cells a quarter of the screen wide, each with a checkbox whose state
 * lives in checkedStates, indexed by position. Checkbox clicks write that array and forward the
 * click to the OnItemCheckListener. markSelected and clearSelection rewrite the array from a list
 * of paths. Tapping a cell opens PhotoGalleryPreviewActivity with a 1-based position, the
 * selection held by the hosting ImgMultiSelectActivity, and maxCount.
 */
package com.android.sys.component.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.android.sys.utils.BitmapLoader;
import com.android.sys.utils.DensityUtils;
import com.syteza.ngaridoctor.res.AppResources;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;
    /**
     * Sized once from items.size(), so positions added to items later have no slot here.
     */
    private boolean[] checkedStates;
    private Bitmap[] bitmaps;
    private FolderScanner imageLoader;
    private LayoutInflater inflater;
    private int itemSize;
    private OnItemCheckListener listener;
    private int maxCount;

    public PhotoGridAdapter(Context context,
                            List<String> items, OnItemCheckListener listener, int maxCount) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        checkedStates = new boolean[items.size()];
        bitmaps = new Bitmap[items.size()];
        imageLoader = new FolderScanner(context);
        inflater = LayoutInflater.from(context);
        int width = DensityUtils.getScreenWidth();
        // Integer division: a screen 1080 pixels wide gives cells of 270 pixels.
        itemSize = width / 4;
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears every mark, then marks each path found in items by equals; paths not in items are
     * skipped, and duplicates mark the same slot.
     */
    public void markSelected(ArrayList<String> selectedList) {
        clearSelection();
        int count = selectedList.size();
        for (int i = 0; i < count; i++) {
            int index = items.indexOf(selectedList.get(i));
            if (index != -1) {
                checkedStates[index] = true;
            }
        }
    }

    public void clearSelection() {
        int count = checkedStates.length;
        for (int i = 0; i < count; i++) {
            checkedStates[i] = false;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        View retView = null;
        if (convertView == null) {
            holder = new GridViewHolder();
            retView = inflater.inflate(AppResources.layout.view_photo_image_item, null);
            holder.image = (ImageView) retView.findViewById(AppResources.id.imageView1);
            holder.checkBox = (CheckBox) retView.findViewById(AppResources.id.checkBox1);
            retView.setTag(holder);
        } else {
            retView = convertView;
            holder = (GridViewHolder) retView.getTag();
        }

        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        holder.image.setLayoutParams(params);

        BitmapLoader.get(context).configDefaultLoadingImage(AppResources.drawable.ic_empty)
                .configDefaultLoadFailedImage(AppResources.drawable.ic_error).configDefaultLoadingImage(AppResources.drawable.loading_01).display(holder.image, "file://" + items.get(position));

        // Restored from the array because a recycled cell still shows the check state of the
        // position it held before.
        holder.checkBox.setChecked(checkedStates[position]);

        // A new listener is made on each bind so it captures this position, not the one the
        // recycled cell first held.
        holder.checkBox.setOnClickListener(new CheckClickListener(position, holder.checkBox));

        retView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PhotoGalleryPreviewActivity.class);
                // Sent 1-based; the preview subtracts one before selecting.
                intent.putExtra("position", position + 1);
                // The adapter's context must be an ImgMultiSelectActivity, or this cast throws
                // when a cell is tapped.
                intent.putExtra("selected", ((ImgMultiSelectActivity)context).selectedPaths);
                intent.putExtra("maxCount", maxCount);
                context.startActivity(intent);
            }
        });
        return retView;
    }

    public interface OnItemCheckListener {
        void onItemCheck(View v, int position, CheckBox checkBox);
    }

    class CheckClickListener implements View.OnClickListener {
        int position;
        CheckBox checkBox;

        public CheckClickListener(int position, CheckBox checkBox) {
            this.position = position;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {
            // By the time onClick runs the checkbox has already toggled itself, so isChecked gives
            // the new state. With no listener set, the state is not recorded at all.
            if (items != null && listener != null) {
                checkedStates[position] = checkBox.isChecked();
                listener.onItemCheck(v, position, checkBox);
            }
        }
    }

    private class GridViewHolder {
        ImageView image;
        CheckBox checkBox;
    }
}
