/*
 * Binds per-doctor progress records (FindProgressListResponse.Param1) into recycler rows, showing
 * the invited doctor's name, a coloured status and a round avatar. Each item is cast from T to
 * Param1, so the list must hold only that type. The status branch compares the server's status
 * text with localized resource strings, and the avatar goes through xUtils BitmapUtils with a
 * rounding callback.
 */
package com.syteza.ngaridoctor.consultation.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.DrawableUtils;
import com.android.sys.utils.ImageLoaderUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.http.response_legency.FindProgressListResponse;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

public class ConsultationEndAdapter<T> extends BaseRecyclerViewAdapter<T> {
    /**
     * Taken once when the adapter is built and used for the status strings and colours compared
     * below.
     */
    private Resources resources = AppBootstrap.getResources2();

    public ConsultationEndAdapter(List<T> list, int layout) {
        super(list, layout);
    }

    @Override
    public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH vh, int i, T t) {
        ImageView photo = (ImageView) vh.getView(R.id.photo);
        TextView name = (TextView) vh.getView(R.id.name);
        TextView status = (TextView) vh.getView(R.id.status);

        FindProgressListResponse.Param1 item = (FindProgressListResponse.Param1) t;

        name.setText(item.targetDoctorName);
        // Branch order matters: the not-started text is checked before exeStatus, so a record with
        // that text and exeStatus 1 still shows the not-started text in its fixed ARGB colour.
        if (item.exeStatusText.equals(resources.getString(R.string.ngr_consult_consultation_weijinxing))) {
            status.setTextColor(-4540492);
            status.setText(item.exeStatusText);   //未进行

        } else if (item.exeStatus == 1) {
            status.setTextColor(resources.getColor(R.color.textColorBlue));
            status.setText(item.meetClinicReportText);
        } else if (item.exeStatusText.equals(resources.getString(R.string.ngr_consult_consultation_yijujue))) {
            status.setTextColor(-1551533);
            status.setText(item.exeStatusText);        //已拒绝
        } else {
            status.setTextColor(Color.BLACK);
            status.setText(item.exeStatusText);
        }

        BitmapUtils bitmapUtils = ImageLoaderUtils.getBitmapUtils(AppBootstrap.getInstance().getAppContext());
        bitmapUtils.configDefaultLoadingImage(R.drawable.ngr_consult_doctor_male);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.ngr_consult_doctor_male);
        // URL is pushHost, the photo path and the doctor-avatar size suffix joined together; both
        // loaded and fallback images are rounded before display.
        bitmapUtils.display(photo, Config.pushHost + item.photo + SysImageSizeConfig.DoctorAvatar,
                new BitmapLoadCallBack<ImageView>() {

                    @Override
                    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                        Bitmap round_bitmap = DrawableUtils.toRoundBitmap(bitmap);
                        this.setBitmap(container, round_bitmap);
                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                        Bitmap round_bitmap = DrawableUtils.toRoundBitmap(drawable);
                        this.setBitmap(container, round_bitmap);
                    }
                });

        // Returns no child view ids for the row.
        return null;
    }
}
