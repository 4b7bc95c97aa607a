/*
 * Renders a grid of DocTransferBean cells on recycled views and reports taps on a cell's remove
 * button to the DocRemoveListener by position. Adding documents and acting on a removal are left
 * to the host. A cell is either the plus cell, marked by plusFlag, or a document whose picture
 * comes from a local path or from the server.
 */
package com.syteza.ngaridoctor.transfer.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseListAdapter;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.BitmapHelper;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.nnzhys.R;

import java.util.List;

/**
 * Document grid of a transfer: the plus cell adds a picture, every other cell shows the picture,
 * its type and a remove button.
 */
public class DocTransferAdapter extends BaseListAdapter<DocTransferBean> {
    public interface DocRemoveListener {
        void onDocRemoved(int position);
    }

    /**
     * This may stay null, and remove taps are then ignored.
     */
    private DocRemoveListener docRemoveListener;

    public DocTransferAdapter(List<DocTransferBean> docs, Context context) {
        super(context, docs);
    }

    public void setDocRemoveListener(DocRemoveListener docRemoveListener) {
        this.docRemoveListener = docRemoveListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is inflated only when no recycled one is passed, so the code below must set
            // every view's state anew.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ngr_appoint_item_doc, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.thumbnail);
        TextView typeText = (TextView) convertView.findViewById(R.id.description);
        View del = convertView.findViewById(R.id.del_pic);
        // A new listener is set on each bind so it carries this call's position, not the position
        // the recycled view was first built for.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (docRemoveListener != null) {
                    docRemoveListener.onDocRemoved(position);
                }
            }
        });
        DocTransferBean item = getItem(position);
        // The plus cell hides the remove button and clears any type text left by a recycled
        // document cell.
        if (item.plusFlag) {
            image.setImageResource(R.drawable.ngr_appoint_addphoto);
            del.setVisibility(View.GONE);
            typeText.setText("");
        } else {
            del.setVisibility(View.VISIBLE);
            // A local picPath wins, so a picture picked on this device shows from disk. Otherwise
            // the URL is pushHost, then the document content path, then the image size suffix,
            // then a token parameter built from docContentToken.
            String url = item.picPath != null ? item.picPath : Config.pushHost + item.otherDoc.docContent
                    + SysImageSizeConfig.Image + AppUtils.buildTokenParam(item.otherDoc.docContentToken);
            BitmapHelper.getBitmapUtils(context).display(image, url);
            typeText.setText(item.otherDoc == null ? "" : item.otherDoc.getDocTypeText());
        }
        return convertView;
    }
}
