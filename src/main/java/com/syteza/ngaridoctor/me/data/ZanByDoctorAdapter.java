/*
 * Binds feed items from FindFeedInfoAndPhotoByDoctorIdResponse into recycler rows with a name
 * line, a formatted title, a formatted time and a round avatar. When the item has a photo path,
 * the avatar is fetched through BitmapUtils with the male doctor drawable as loading and failure
 * image, and the callback rounds the loaded bitmap. Without a path, that drawable is set directly.
 * Resources are taken from the app context once at construction.
 */
package com.syteza.ngaridoctor.me.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.AppResources;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DrawableUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response_legency.FindFeedInfoAndPhotoByDoctorIdResponse;
import com.hyphenate.easeui.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

public class ZanByDoctorAdapter<T> extends BaseRecyclerViewAdapter<T>{
    private Resources resources;

    public ZanByDoctorAdapter(List<T> arrayList, int layoutId) {
        super(arrayList, layoutId);
        resources = AppBootstrap.getInstance().getAppContext().getResources();
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH vh, int position, T data) {

        ImageView photo = (ImageView) vh.findView(R.id.photo);
        TextView name = (TextView) vh.findView(com.syteza.ngaridoctor.nnzhys.R.id.name);
        TextView title = (TextView) vh.findView(com.tortalix.common.R.id.title);
        TextView time = (TextView) vh.findView(com.tortalix.common.R.id.time);
        final FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody item=(FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody) data;
        // The name line joins requestName, the de string and serviceTypeText, with no separator
        // other than what de itself contains.
        name.setText(item.requestName + resources.getText(com.syteza.ngaridoctor.nnzhys.R.string.de) + item.serviceTypeText);
        // The dianzan1 format gets three arguments in this order: feedName, swapped for an empty
        // string when StringUtils.isEmpty reports it empty, then requestName and serviceTypeText.
        title.setText(String.format(resources.getString(com.syteza.ngaridoctor.nnzhys.R.string.dianzan1), StringUtils.isEmpty(item.feedName) ? "" : item.feedName, item.requestName, item.serviceTypeText));
        time.setText(DateUtils.formatTime(item.time));
        if (!StringUtils.isEmpty(item.photo)) {
            // This BitmapUtils is configured again on every bind before display, so the defaults
            // below apply to this request.
            BitmapUtils bitmapUtils = AppResources.getBitmapUtils(AppBootstrap.getInstance().getAppContext());
            bitmapUtils.configDefaultLoadingImage(com.syteza.ngaridoctor.nnzhys.R.drawable.doctor_male);
            bitmapUtils.configDefaultLoadFailedImage(com.syteza.ngaridoctor.nnzhys.R.drawable.doctor_male);
            // Decoded bitmaps are capped at the screen size scaled down by three, so a 1080x1920
            // screen gives a 360x640 limit and avatars stay small in memory.
            bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(AppBootstrap.getInstance().getAppContext()).scaleDown(3));
            // The URL is Config.pushHost, then the item's photo path, then the DoctorAvatar size
            // suffix, joined as they are.
            bitmapUtils.display(photo, Config.pushHost + item.photo + SysImageSizeConfig.DoctorAvatar, new BitmapLoadCallBack() {
                @Override
                public void onLoadCompleted(View container, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    // A loaded bitmap is cropped to a round one before it is set on the container.
                    setBitmap(container, DrawableUtils.toRoundBitmap(bitmap));
                }

                @Override
                public void onLoadFailed(View container, String s, Drawable drawable) {
                    // On failure, the drawable handed to the callback is turned into a bitmap and
                    // shown without rounding.
                    setBitmap(container, DrawableUtils.drawableToBitmap(drawable));
                }
            });
        } else {
            // With no photo path, the default drawable is set at once, which also replaces any
            // avatar left in a recycled row.
            photo.setImageBitmap(DrawableUtils.drawableToBitmap(resources.getDrawable(com.syteza.ngaridoctor.nnzhys.R.drawable.doctor_male)));
        }
        return null;
    }
}
