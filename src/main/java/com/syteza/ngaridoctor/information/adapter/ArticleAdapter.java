/*
 * Binds each ArticleEntry to one recycler row whose layout holds two alternative blocks. The
 * text-only block is used when the entry has no thumbnail and is not a video, and the picture
 * block is used otherwise. The constructors fix three switches that every bind consults: the
 * collect-time line, the share button and read-state greying. bindDataToView casts the raw item
 * and delegates to bindArticleItem. Read state is looked up on each bind in a comma-joined id
 * string kept in preferences, and the same id list is handed back to the base adapter on every
 * bind.
 */
package com.syteza.ngaridoctor.information.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.BitmapHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.article.R;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends BaseRecyclerViewAdapter {

    /**
     * Defaults to false and is set only by the four-argument constructor. When true, the
     * collect-date line replaces the info row (views, likes, date) in whichever block is shown.
     */
    private boolean showCollectTime=false;
    /**
     * When false, every bind hides view_share. Nothing here sets it visible again, so when true
     * the layout's own visibility applies.
     */
    private boolean showShareButton;
    /**
     * When true, every title and label gets the unread colours, whatever ids are stored.
     */
    private boolean ignoreReadState;

    /**
     * Row id first, share-view id second. This one list instance is built in the constructor and
     * returned from every bind.
     */
    ArrayList<Integer> itemViewIds;

    /**
     * Leaves showCollectTime at its default of false.
     */
    public ArticleAdapter(List<ArticleEntry> data, boolean showShareButton, boolean ignoreReadState) {
        super(data);

        setItemLayouts(R.layout.ngr_article_item_articlelist);
        this.showShareButton = showShareButton;
        this.ignoreReadState = ignoreReadState;

        itemViewIds = new ArrayList<>();
        itemViewIds.add(R.id.list_item);
        itemViewIds.add(R.id.view_share);
    }

    /**
     * Same setup as the three-argument constructor, plus the collect-time switch.
     */
    public ArticleAdapter(List<ArticleEntry> data, boolean showShareButton, boolean ignoreReadState,boolean showCollectTime) {
        super(data);

        setItemLayouts(R.layout.ngr_article_item_articlelist);
        this.showShareButton = showShareButton;
        this.ignoreReadState = ignoreReadState;

        itemViewIds = new ArrayList<>();
        itemViewIds.add(R.id.list_item);
        itemViewIds.add(R.id.view_share);
        this.showCollectTime=showCollectTime;
    }

    @Override
    public ArrayList bindDataToView(VH holder, int position, Object data) {
        // Every item in the data list must be an ArticleEntry, or this cast throws
        // ClassCastException.
        return bindArticleItem(holder, position, (ArticleEntry) data);
    }

    /**
     * The block choice needs both an empty thumb and isvideo != 1. For example, thumb "" with
     * isvideo 0 gives llnopic. Thumb "" with isvideo 1 still gives rlhavepic, with the default
     * image and the video indicator. Both blocks get their visibility set on every bind, so a
     * reused holder never shows the block from an earlier item.
     */
    public ArrayList<Integer> bindArticleItem(VH holder, final int position, final ArticleEntry articleEntry) {
        RelativeLayout rlhavepic = holder.findView(R.id.rlhavepic);
        RelativeLayout llnopic = holder.findView(R.id.llnopic);
        LogUtils.e("catid" + articleEntry.catid);

        if (StringUtils.isEmpty(articleEntry.thumb) && articleEntry.isvideo != 1) {
            TextView lbltitlenopic_time = holder.findView(R.id.tv_collect_time1);
            LinearLayout ll_info1 = holder.findView(R.id.ll_info1);
            // Keeps the first ten characters of collectTime. If it is null or shorter than ten,
            // the exception is caught and the view keeps whatever text an earlier bind left there.
            try {
                lbltitlenopic_time.setText("收藏于 " + articleEntry.collectTime.substring(0, 10));
            } catch (Exception e) {

                e.printStackTrace();
            }
           if(showCollectTime){
                lbltitlenopic_time.setVisibility(View.VISIBLE);
                ll_info1.setVisibility(View.GONE);
            }else{
                lbltitlenopic_time.setVisibility(View.GONE);
                ll_info1.setVisibility(View.VISIBLE);
            }



            llnopic.setVisibility(View.VISIBLE);
            rlhavepic.setVisibility(View.GONE);

            TextView tvaddtime = holder.findView(R.id.tv_time);
            TextView tvgoodpoint = holder.findView(R.id.tv_dianzan);

            TextView lbltitlenopic = holder.findView(R.id.lbltitlenopic);
            TextView lblliulannopic = holder.findView(R.id.lblliulannopic);
            TextView tv_label = holder.findView(R.id.tv_label_no);

            lbltitlenopic.setText(articleEntry.title);
            lblliulannopic.setText(AppUtils.formatCount(articleEntry.click));
            // INVISIBLE rather than GONE keeps the label's space, so the row layout does not shift
            // when there is no tag.
            if (TextUtils.isEmpty(articleEntry.showtag)) {
                tv_label.setVisibility(View.INVISIBLE);
            } else {
                tv_label.setVisibility(View.VISIBLE);
                tv_label.setText(AppUtils.truncate(articleEntry.showtag, 5));
            }
            tvgoodpoint.setText(AppUtils.formatCount(articleEntry.goodpoint));
            tvaddtime.setText(DateUtils.formatDate(articleEntry.addtime));
            // Read state comes from one stored string under "Newsids"/"ids", tested for the whole
            // comma-delimited id. Both colour sets are applied on every bind because
            // holders are reused.
            String strids = PrefsWriter.getString("Newsids", "ids", "");
            // Worked case: stored "12,345," becomes ",12,345,", which contains ",345,", so id 345
            // counts as read. Id 45 looks for ",45,", which is absent, so it is not matched inside
            // 345. An id stored last without a trailing comma never matches.
            if (ignoreReadState || !("," + strids).contains("," + articleEntry.id + ",")) {

                lbltitlenopic.setTextColor(ContextCompat.getColor(lbltitlenopic.getContext(), R.color.ngr_textColorPrimary));
                lbltitlenopic.setTextColor(ContextCompat.getColor(lbltitlenopic.getContext(), R.color.ngr_textColorPrimary));
                // The label text is white in both branches; only the line colour of its background
                // drawable marks read state.
                tv_label.setTextColor(ContextCompat.getColor(lbltitlenopic.getContext(), R.color.white));
                tv_label.setBackgroundResource(R.drawable.ngr_article_tagbackgro_transparent_and_blue_line);
            } else {
                lbltitlenopic.setTextColor(ContextCompat.getColor(lbltitlenopic.getContext(), R.color.gray_btn_bg_pressed_color));
                lbltitlenopic.setTextColor(ContextCompat.getColor(lbltitlenopic.getContext(), R.color.gray_btn_bg_pressed_color));
                tv_label.setTextColor(ContextCompat.getColor(lbltitlenopic.getContext(), R.color.white));
                tv_label.setBackgroundResource(R.drawable.ngr_article_tagbackgro_transparent_and_gray_line);
            }
        } else {
            // Mirrors the text-only block's collect-time handling, using this block's own views.
            TextView lbltitle_time = holder.findView(R.id.tv_collect_time2);
            try {
                lbltitle_time.setText("收藏于 " + articleEntry.collectTime.substring(0, 10));
            } catch (Exception e) {
                e.printStackTrace();
            }
            LinearLayout ll_info2 = holder.findView(R.id.ll_info2);
            if(showCollectTime){
                lbltitle_time.setVisibility(View.VISIBLE);
                ll_info2.setVisibility(View.GONE);
            }else{
                lbltitle_time.setVisibility(View.GONE);
                ll_info2.setVisibility(View.VISIBLE);
            }

            rlhavepic.setVisibility(View.VISIBLE);
            llnopic.setVisibility(View.GONE);

            TextView tv_dianzan = holder.findView(R.id.tv_dianzanhave);

            TextView lbltitle = holder.findView(R.id.lbltitle);
            TextView lblliulan = holder.findView(R.id.lblliulan);
            ImageView imgarticle = holder.findView(R.id.imgarticle);
            TextView tv_addtime = holder.findView(R.id.tv_addtime);
            TextView tv_label = holder.findView(R.id.tv_label);

            lbltitle.setText(articleEntry.title.trim());
            lblliulan.setText(AppUtils.formatCount(articleEntry.click));
            tv_dianzan.setText(AppUtils.formatCount(articleEntry.goodpoint));
            tv_addtime.setText(DateUtils.formatDate(articleEntry.addtime));
            if (TextUtils.isEmpty(articleEntry.showtag)) {
                tv_label.setVisibility(View.INVISIBLE);
            } else {
                tv_label.setVisibility(View.VISIBLE);
                tv_label.setText(AppUtils.truncate(articleEntry.showtag, 5));
            }

            //必须在给配置imageview之前就配置bitmap
            BitmapUtils bitmapUtils = BitmapHelper.getBitmapUtils(tv_label.getContext());
            // The loading and failure placeholders are the same drawable, so a missing or failed
            // thumbnail still fills the image slot.
            bitmapUtils.configDefaultLoadingImage(R.drawable.ngr_article_zixundefault);//设置默认图片
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.ngr_article_zixundefault);
            bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(tv_label.getContext()).scaleDown(3));

            // Loads asynchronously into imgarticle with the defaults configured just above.
            bitmapUtils.display(imgarticle, articleEntry.thumb);
            String strids = PrefsWriter.getString("Newsids", "ids", "");
            // Same read test as the text-only block. Read titles here use the secondary text
            // colour, while the other block uses a gray colour.
            if (ignoreReadState || !("," + strids).contains("," + articleEntry.id + ",")) {
                lbltitle.setTextColor(ContextCompat.getColor(tv_label.getContext(), R.color.ngr_textColorPrimary));
                tv_label.setTextColor(ContextCompat.getColor(tv_label.getContext(), R.color.white));
                tv_label.setBackgroundResource(R.drawable.ngr_article_tagbackgro_transparent_and_blue_line);
            } else {
                lbltitle.setTextColor(ContextCompat.getColor(tv_label.getContext(), R.color.ngr_textColorSecondary));
                tv_label.setTextColor(ContextCompat.getColor(tv_label.getContext(), R.color.white));
                tv_label.setBackgroundResource(R.drawable.ngr_article_tagbackgro_transparent_and_gray_line);
            }
            // Set in both directions because the holder may last have shown a video entry.
            if (articleEntry.isvideo == 1) {
                holder.setVisibility(R.id.iv_video_indicator, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.iv_video_indicator, View.GONE);
            }
        }
        // Only hides the share view, as described at the field.
        if (!showShareButton) {
            holder.setVisibility(R.id.view_share, View.GONE);
        }

        // Returns the shared list instance built in the constructor.
        return itemViewIds;
    }
}
