/*
 * Binds each item of a RecyclerView list into a medical-record row. The row shows an icon picked
 * from the numeric document type, a rounded network thumbnail for image documents, or a PDF icon
 * for type-3 URLs. It also shows the title, an optional month-day and year, the type name, an
 * organisation and department line, and the doctor. Items are cast to EMRFragment.Content whatever
 * T is. Each text field falls back to an empty string when its source is empty.
 */
package com.syteza.ngaridoctor.emr.data;

import android.content.Context;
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
import com.syteza.ngaridoctor.emr.EMRFragment;
import com.syteza.ngaridoctor.patient.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 病历图文列表的adapter
 */
public class EMRGeneralListAdapter<T> extends BaseRecyclerViewAdapter<T> {

    /**
     * The list and row layout go to the base adapter, which supplies the VH holder.
     */
    public EMRGeneralListAdapter(List<T> list, int layoutResId) {
        super(list, layoutResId);
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int datapos, T data) {
        ImageView image = (ImageView) holder.getView(R.id.image);
        TextView name = (TextView) holder.getView(R.id.name);
        TextView date = (TextView) holder.getView(R.id.date);
        TextView year = (TextView) holder.getView(R.id.year);
        TextView doctype = (TextView) holder.getView(R.id.doctype);
        TextView doctorhostipal = (TextView) holder.getView(R.id.doctorhospital);
        TextView doctorname = (TextView) holder.getView(R.id.doctorname);
        Context context = holder.itemView.getContext();
        // The cast requires every list item to be an EMRFragment.Content.
        EMRFragment.Content content = (EMRFragment.Content) data;
        //参数表示类型，根据类型确定图片
        String doc_type = content.docIndex.getDocType();
        String url = content.docIndex.url;
        int urltype = content.docIndex.urlType;
        // Parsed outside the try, so getDocClass must hold an integer string or binding throws.
        final int type = Integer.valueOf(content.docIndex.getDocClass());
        int tempPic = 0;
        try {
            switch (Integer.parseInt(doc_type)) {
                case 0:
                    tempPic = R.drawable.ngr_patient_menzhenbingli;
                    break;
                case 1:
                    tempPic = R.drawable.ngr_patient_jianyanbaogao;
                    break;
                case 2:
                    tempPic = R.drawable.ngr_patient_jianchabaogao;
                    break;
                case 3:
                    tempPic = R.drawable.ngr_patient_chufang1;
                    break;
                case 4:
                    tempPic = R.drawable.ngr_patient_zhiliaojilu;
                    break;
                case 5:
                    tempPic = R.drawable.ngr_patient_zhuyuanbingli;
                    break;
                case 6:
                    tempPic = R.drawable.ngr_patient_yizhu;
                    break;
                case 7:
                    tempPic = R.drawable.ngr_patient_yixueyingxiang;
                    break;
                case 8:
                    tempPic = R.drawable.ngr_patient_bingrenbuwei;
                    break;
                case 9:
                    tempPic = R.drawable.ngr_patient_qita;
                    break;
                default:
                    //默认门诊病例
                    tempPic = R.drawable.ngr_patient_menzhenbingli;
                    break;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // With no URL, the row shows only the type icon.
        if (url != null) {
            if (urltype == 1) {
                BitmapUtils bitmapUtils = AppResources.getBitmapUtils(context);
                // Copied into a final local so the failure callback can still reach this row's
                // icon.
                final int failedPic = tempPic;
                //设置图片在获取前的默认图片
                bitmapUtils.configDefaultLoadingImage(tempPic);
                //设置图片加载失败后的默认图片
                bitmapUtils.configDefaultLoadFailedImage(tempPic);
                //显示原图
                bitmapUtils.display(image, url + SysImageSizeConfig.Image,new BitmapLoadCallBack() {
                    @Override
                    public void onLoadCompleted(View container, String url,Bitmap bitmap, BitmapDisplayConfig config,
                                                BitmapLoadFrom from) {
                        // Successful loads are shown cropped to a round bitmap rather than as
                        // delivered.
                        setBitmap(container,DrawableUtils.toRoundBitmap(bitmap));
                    }

                    @Override
                    public void onLoadFailed(View container, String url, final Drawable drawable) {
                        // the shared utils' failure image may be another row's by now: this row's own icon
                        setBitmap(container, DrawableUtils.drawableToBitmap(failedPic == 0 ? null : container.getResources().getDrawable(failedPic)));

                    }
                });

            } else if (urltype == 3) {
                // urlType 3 always shows the PDF icon. Other URL types show the doc-type icon.
                image.setImageResource(R.drawable.ngr_patient_pdf);
            } else {
                image.setImageResource(tempPic);
            }
        } else {
            image.setImageResource(tempPic);
        }
        if (StringUtils.isEmpty(content.docIndex.getDocTitle())) {
            name.setText("");
        } else {
            name.setText(content.docIndex.getDocTitle());
        }
        if (content.showDate) {
            date.setVisibility(View.VISIBLE);
            year.setVisibility(View.VISIBLE);
            // content.createDate is parsed once and shown as "MM-dd" in date and "yyyy" in year.
            Date createDate = DateUtils.parse(content.createDate);
            date.setText(new SimpleDateFormat("MM-dd").format(createDate));
            year.setText(new SimpleDateFormat("yyyy").format(createDate));

        } else {
            // INVISIBLE rather than GONE keeps the date column's space, so rows line up whether or
            // not they show a date.
            date.setVisibility(View.INVISIBLE);
            year.setVisibility(View.INVISIBLE);
        }
        if (StringUtils.isEmpty(content.docIndex.getDoctypeName())) {
            doctype.setText("");
        } else {
            doctype.setText(content.docIndex.getDoctypeName());
        }
        // Blank only when organisation text, user organ name and department are all empty.
        // Otherwise createOrganText is preferred over organNameByUser and joined to the department
        // with two spaces.
        if (StringUtils.isEmpty(content.docIndex.getCreateOrganText()) && StringUtils.isEmpty(content.docIndex.organNameByUser) && StringUtils.isEmpty(content.docIndex.getDepartName())) {
            doctorhostipal.setText("");
        } else {
            doctorhostipal.setText((!StringUtils.isEmpty(content.docIndex.getCreateOrganText()) ? content.docIndex.getCreateOrganText() : content.docIndex.organNameByUser) + "  " + content.docIndex.getDepartName());
        }

        if (StringUtils.isEmpty(content.docIndex.getDoctorName())) {
            doctorname.setText("");
        } else {
            doctorname.setText(content.docIndex.getDoctorName());
        }
        // Nothing is passed back to the base class from this binding.
        return null;
    }


}
