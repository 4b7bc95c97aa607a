/*
 * Adapts a list of Otherdoc records into a read-only grid in which each cell shows a thumbnail and
 * a document-type caption, with no delete button. Items with isAddPicFlag render as the add-photo
 * placeholder. Documents whose format is "12" get the PDF icon. All others load a remote image
 * bounded to a quarter of the screen width minus a margin.
 */
package com.syteza.ngaridoctor.consultation.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
import com.lidroid.xutils.BitmapUtils;

import eh.entity.cdr.Otherdoc;

import java.util.List;

public class OtherDocGridAdapter extends BaseListAdapter<Otherdoc> {
    private int imageSize;
    private GridView gridView;

    public OtherDocGridAdapter(List<Otherdoc> otherdocs, GridView gridView) {
        super(gridView.getContext(), otherdocs);
        this.gridView = gridView;
        imageSize = DensityUtils.getScreenWidth()
                - AppBootstrap.getInstance().getAppContext().getResources()
                .getDimensionPixelOffset(AppResources.dimen.space_60);
        // Uses the same quarter-width bound as the editable grid, (screen width - space_60) / 4;
        // for example, (720 - 80) / 4 = 160 px.
        imageSize /= 4;
    }

    class ViewHolder {
        RelativeLayout descriptionLayout;
        ImageView thumbnail;
        TextView description;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(AppResources.layout.ngr_consult_view_emr_doc_grid_item, null);
            // The shared grid item layout includes a delete button, which is hidden once when the
            // cell is inflated, so recycled cells come back with it already hidden.
            convertView.findViewById(AppResources.id.del_pic).setVisibility(View.GONE);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(AppResources.id.thumbnail);
            viewHolder.descriptionLayout = (RelativeLayout) convertView.findViewById(AppResources.id.layout_description);
            viewHolder.description = (TextView) convertView.findViewById(AppResources.id.description);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Otherdoc otherdoc = getItem(position);

        if (otherdoc.isAddPicFlag) {   //添加图片加号处理
            // Both the caption and its container are removed with GONE, so the placeholder cell
            // keeps no caption space.
            viewHolder.descriptionLayout.setVisibility(View.GONE);
            viewHolder.description.setVisibility(View.GONE);
            viewHolder.thumbnail.setImageResource(AppResources.drawable.ngr_consult_addphoto);
        } else {
            viewHolder.descriptionLayout.setVisibility(View.VISIBLE);
            viewHolder.description.setVisibility(View.VISIBLE);
            // getDocFormat must be non-null here, since equals is called on it; for this format
            // the PDF icon replaces any network load.
            if (otherdoc.getDocFormat().equals("12")){
                viewHolder.thumbnail.setImageResource(AppResources.drawable.ngr_entrysource_pdf);
            }else {
                BitmapUtils bitmapUtils = BitmapHelper.getBitmapUtils(AppBootstrap.getInstance().getAppContext());
                bitmapUtils.configDefaultBitmapMaxSize(imageSize, imageSize);
                bitmapUtils.configDefaultAutoRotation(true);
                // The remote URL is pushHost + docContent + the image size suffix + the token
                // parameter built from docContentToken, decoded at most imageSize square with
                // auto-rotation.
                bitmapUtils.display(viewHolder.thumbnail,
                        Config.pushHost + otherdoc.docContent +
                                SysImageSizeConfig.Image +  AppUtils.buildTokenParam(otherdoc.docContentToken));
            }
            viewHolder.description.setText(otherdoc.getDocTypeText());
        }

        return convertView;
    }

}
