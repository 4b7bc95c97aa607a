/*
 * Adapts a list of DocTransferBean records into grid cells that show a thumbnail, a document-type
 * caption and a delete button. An item flagged plusFlag renders as an add-photo tile instead. Each
 * thumbnail is capped at a quarter of the screen width minus a margin, and that size is computed
 * once in the constructor. Taps on a cell's delete button go to the DeleteListener given to
 * setListener, carrying the adapter position.
 */
package com.syteza.ngaridoctor.consultation.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseListAdapter;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.BitmapHelper;
import com.android.sys.utils.DensityUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class DocGridAdapter extends BaseListAdapter<DocTransferBean> {
    /**
     * Callback for the per-cell delete button; position is the adapter index that the cell showed
     * when it was tapped.
     */
    public interface DeleteListener {
        void onDelete(int position);
    }

    private int imageSize;
    private DeleteListener listener;

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    public DocGridAdapter(List<DocTransferBean> docs, Context context) {
        super(context, docs);
        // Thumbnail decode bound is the screen width less the space_60 margin, split over four
        // columns; for example, a 1080 px screen with a 120 px margin gives (1080 - 120) / 4 = 240
        // px.
        imageSize = DensityUtils.getScreenWidth()
                - AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(AppResources.dimen.space_60);
        imageSize /= 4;
    }

    class ViewHolder {
        RelativeLayout layout;
        ImageView image;
        TextView typeTextView;
        View delImageView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(AppResources.layout.ngr_consult_view_emr_doc_grid_item,
                    null);

            vh.image = (ImageView) convertView.findViewById(AppResources.id.thumbnail);
            vh.layout = (RelativeLayout) convertView
                    .findViewById(AppResources.id.layout_description);
            vh.typeTextView = (TextView) convertView.findViewById(AppResources.id.description);
            vh.delImageView = convertView.findViewById(AppResources.id.del_pic);
            convertView.setTag(vh);
        } else
            vh = (ViewHolder) convertView.getTag();

        // The listener is replaced on every bind, not only at inflation, so a recycled cell
        // reports the position it shows now rather than the one it was created for; a null
        // listener makes the tap do nothing.
        vh.delImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View argv0) {
                if (listener != null)
                    listener.onDelete(position);
            }
        });

        DocTransferBean viewItem = getItem(position);

        // The add tile shows only the placeholder drawable, hides the delete button and clears the
        // caption, so a recycled cell keeps no text from an earlier document; the caption layout
        // is made invisible, which still reserves its space.
        if (viewItem.plusFlag) {
            vh.layout.setVisibility(View.INVISIBLE);
            vh.image.setImageResource(AppResources.drawable.ngr_consult_addphoto);
            vh.delImageView.setVisibility(View.GONE);
            vh.typeTextView.setText("");
        } else {
            vh.delImageView.setVisibility(View.VISIBLE);
            vh.layout.setVisibility(View.VISIBLE);
            // Without a local picPath the image is fetched from a server URL built from pushHost,
            // the document content path, the image size suffix and the access token; otherwise the
            // local path is shown. Both branches set the same decode size and auto-rotation before
            // display.
            if (viewItem.picPath == null) {
                BitmapUtils bitmapUtils = BitmapHelper.getBitmapUtils(AppBootstrap.getInstance().getAppContext());
                bitmapUtils.configDefaultAutoRotation(true);
                bitmapUtils.configDefaultBitmapMaxSize(imageSize, imageSize);
                bitmapUtils.display(vh.image, Config.pushHost
                        + viewItem.otherDoc.docContent + SysImageSizeConfig.Image
                        + AppUtils.buildTokenParam(viewItem.otherDoc.docContentToken));
            } else {
                BitmapUtils bitmapUtils = BitmapHelper.getBitmapUtils(AppBootstrap.getInstance().getAppContext());
                bitmapUtils.configDefaultAutoRotation(true);
                bitmapUtils.configDefaultBitmapMaxSize(imageSize, imageSize);
                bitmapUtils.display(vh.image, viewItem.picPath);
            }
            // Non-add items need otherDoc set even when a local picPath is used, because the
            // caption always comes from it.
            vh.typeTextView.setText(viewItem.otherDoc.getDocTypeText());
        }
        return convertView;
    }
}
