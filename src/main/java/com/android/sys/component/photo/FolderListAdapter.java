/*
 * Lists image folders, one row per map in the given list, showing the folder's name, its file
 * count and a cover picture. Each row's child views are cached in a holder kept in the view's tag,
 * so recycled rows skip the lookups. The cover is requested from a FolderScanner by folder path,
 * with a callback that puts the returned bitmap on the image view it is given.
 */
package com.android.sys.component.photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syteza.ngaridoctor.res.AppResources;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class FolderListAdapter extends BaseAdapter {

    private List<HashMap<String, String>> folders;
    private FolderScanner imageLoader;
    private LayoutInflater inflater;
    public FolderListAdapter(Activity activity, List<HashMap<String, String>> folders) {
        WeakReference<Activity> weakReference = new WeakReference<Activity>(activity);
        this.folders = folders;
        imageLoader = new FolderScanner((Context) weakReference.get());
        inflater = (LayoutInflater) LayoutInflater.from((Context) weakReference.get());
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        View retView = null;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // three child views are cached; otherwise the row and its holder are taken back from the
        // tag.
        if (convertView == null) {
            holder = new FolderViewHolder();
            retView = inflater.inflate(AppResources.layout.view_img_folder_item, null);
            holder.cover = (ImageView) retView.findViewById(AppResources.id.filephoto_imgview);
            holder.fileCount = (TextView) retView.findViewById(AppResources.id.filecount_textview);
            holder.folderName = (TextView) retView.findViewById(AppResources.id.filename_textview);
            retView.setTag(holder);

        } else {
            retView = convertView;
            holder = (FolderViewHolder) retView.getTag();
        }

        // Each map must hold the keys folder_name, folder_file_count and folder_path; a missing
        // key gives null text or a null path.
        holder.folderName.setText(folders.get(position).get("folder_name"));
        holder.fileCount.setText(folders.get(position).get("folder_file_count"));
        imageLoader.loadImage(holder.cover, new ImageLoadCallback() {
            @Override
            public void onImageLoaded(ImageView imageView, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, folders.get(position).get("folder_path"));
        return retView;
    }

    /**
     * Holds a row's child views so getView looks them up only once per inflated row.
     */
    class FolderViewHolder {
        public TextView fileCount;
        public TextView folderName;
        public ImageView cover;
    }
}
