/*
 * Backs a Gallery over the caller's list of DocTransferBean, showing one ImageView per position
 * and reusing a recycled ImageView when one is given. setFullScreen changes only the page
 * background and redraws. Each page loads through Glide, from the local path when it is set,
 * otherwise from the uploaded document's address on Config.pushHost with its token parameter.
 */
package com.syteza.ngaridoctor.emr.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.android.sys.utils.AppUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.DocTransferBean;

import java.util.List;

/**
 * The documents being edited, one picture a page: a local file when it has a path, otherwise the
 * uploaded document. In full screen the page background is black.
 */
public class PhotoGalleryAdapter extends BaseAdapter {
    /**
     * Held by reference, so the caller's edits show after notifyDataSetChanged.
     */
    private List<DocTransferBean> docs;
    private boolean fullScreen;

    public PhotoGalleryAdapter(List<DocTransferBean> docs) {
        this.docs = docs;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        // Redraws so every page picks up the new background colour.
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
        // Params are set on every call, so new and recycled views fill the Gallery cell alike.
        image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setBackgroundColor(fullScreen ? 0xff000000 : 0);
        DocTransferBean doc = docs.get(position);
        // A local path wins even when an uploaded document is also set.
        if (doc.picPath != null) {
            Glide.with(parent.getContext()).load(doc.picPath).into(image);
        } else if (doc.otherDoc != null) {
            // The URL is the host, then the stored content path, then the token query part built
            // by AppUtils.
            Glide.with(parent.getContext()).load(Config.pushHost + doc.otherDoc.docContent + AppUtils.getTokenParam(doc.otherDoc.docContentToken, false)).into(image);
        }
        return image;
    }
}
