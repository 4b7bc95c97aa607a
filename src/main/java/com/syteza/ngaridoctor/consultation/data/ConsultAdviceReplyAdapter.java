/*
 * Backs a list of square image cells for the photos in a consultation advice reply. Each cell is a
 * bare ImageView sized space_135 on both sides, reused through a ViewHolder kept in its tag. An
 * entry flagged isAddFlag shows the add-photo drawable. Other entries load through Glide from
 * their path, which is prefixed with Config.pushHost when it contains no slash. Clicks go to the
 * optional ReplyClickListener with the row position and that flag.
 */
package com.syteza.ngaridoctor.consultation.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.res.AppResources;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会诊建议回复的图片列表
 */

public class ConsultAdviceReplyAdapter extends BaseAdapter {
    private Context context;

    /**
     * The adapter keeps the caller's list reference. Its size is the row count, and it is read by
     * position on every bind.
     */
    private ArrayList<PhotoReplyEvent> photos;
    /**
     * May be null, in which case cell clicks do nothing.
     */
    private ReplyClickListener replyClickListener;

    public ConsultAdviceReplyAdapter(ArrayList<PhotoReplyEvent> photos, Context context, ReplyClickListener replyClickListener) {
        this.photos = photos;
        this.context = context;
        this.replyClickListener = replyClickListener;
    }

    public int getCount() {
        return photos.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Data for one cell: a photo path, an optional token, and whether the cell is the add-photo
     * button rather than a photo.
     */
    public static class PhotoReplyEvent implements Serializable {
        public String photoPath;
        public String photoToken;
        public boolean isAddFlag; //是否添加图标

        public PhotoReplyEvent(String photoPath, boolean isAddFlag) {
            this.photoPath = photoPath;
            this.isAddFlag = isAddFlag;
        }

        public PhotoReplyEvent(String photoPath, String photoToken, boolean isAddFlag) {
            this.photoPath = photoPath;
            this.photoToken = photoToken;
            this.isAddFlag = isAddFlag;
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final PhotoReplyEvent photo = photos.get(position);
        final ViewHolder holder;
        // A new cell stores its holder in the ImageView's own tag. Because that ImageView is the
        // view returned, a recycled view's tag gives back the same holder.
        if (view == null) {
            holder = new ViewHolder();
            holder.image = new ImageView(context);
            holder.image.setLayoutParams(new AbsListView.LayoutParams(context.getResources().getDimensionPixelSize(AppResources.dimen.space_135), context.getResources().getDimensionPixelSize(AppResources.dimen.space_135)));
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.image.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The add cell ignores photoPath and always shows the add-photo drawable.
        if (photo.isAddFlag) {
            Glide.with(context).load(AppResources.drawable.ngr_consult_addphoto).into(holder.image);
        } else {
            // For example, "a.jpg" has no slash, so it loads from Config.pushHost + "a.jpg" with a
            // loading placeholder. A path that contains a slash is passed to Glide unchanged.
            if (isLocalPhoto(photo.photoPath)) {
                Glide.with(context).load(Config.pushHost + photo.photoPath).placeholder(AppResources.drawable.loading_wave_1).into(holder.image);
            } else {
                Glide.with(context).load(photo.photoPath).into(holder.image);
            }
        }
        // The listener is set again on every bind, so its closure holds this row's position and
        // photo, not those of the row the view was recycled from.
        holder.image.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View view) {
                if (replyClickListener != null)
                    replyClickListener.onReplyClick(view, position, photo.isAddFlag);
            }
        });
        return holder.image;
    }

    /**
     * Returns true only for a non-empty path with no slash. A null or empty path gives false, and
     * so does any path that contains a slash.
     */
    private boolean isLocalPhoto(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }

        if (path.contains("/")) {
            return false;
        }

        return true;
    }


    class ViewHolder {
        ImageView image;
    }

    public interface ReplyClickListener {
        void onReplyClick(View v, int position, boolean isAddFlag);
    }
}
