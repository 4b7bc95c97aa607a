/*
 * Shows a grid of photos to upload, backed by a list of DocTransferBean. Entries with plusFlag set
 * show the add-photo drawable and no delete mark. Every other entry loads the image file at
 * picPath through Glide and shows a delete mark. Tapping that mark reports the entry's position to
 * the registered OnDeleteListener. The constructor stores the caller's list as given, so changes
 * the owner makes show once it notifies the adapter.
 */
package com.syteza.ngaridoctor.settings.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.settings.R;

import java.io.File;
import java.util.List;

/**
 * The photo grid of documents to upload: each photo with a delete mark, and the "add" tile.
 */
public class DocTransferAdapter extends BaseAdapter {

    /**
     * Receives the position of the photo whose delete mark was tapped; the adapter removes nothing
     * itself, so the owner must update the list and refresh.
     */
    public interface OnDeleteListener {
        void onDelete(int position);
    }

    private final List<DocTransferBean> docs;
    private final Context context;
    /**
     * Optional: while it is null, taps on a delete mark do nothing.
     */
    private OnDeleteListener onDeleteListener;

    public DocTransferAdapter(List<DocTransferBean> docs, Context context) {
        this.docs = docs;
        this.context = context;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    @Override
    public int getCount() {
        return docs.size();
    }

    @Override
    public Object getItem(int position) {
        return docs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell still holds the previous entry's picture and mark visibility, so both
        // branches below set the image and the delete mark's visibility on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ngr_settings_item_doc_transfer, parent, false);
        }
        DocTransferBean doc = docs.get(position);
        ImageView picView = (ImageView) convertView.findViewById(R.id.iv_pic);
        View deleteView = convertView.findViewById(R.id.iv_delete);
        if (doc.plusFlag) {
            picView.setImageResource(R.drawable.ngr_settings_add_photo);
            deleteView.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(new File(doc.picPath)).into(picView);
            deleteView.setVisibility(View.VISIBLE);
            // A new listener is set on each bind and captures this call's position, so a recycled
            // cell reports the entry it shows now, not the one it showed before.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at tap time, so a listener set after the cell was bound
                    // still receives the tap.
                    if (onDeleteListener != null) {
                        onDeleteListener.onDelete(position);
                    }
                }
            });
        }
        return convertView;
    }
}
