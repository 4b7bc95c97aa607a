/*
 * Pages through a list of Otherdoc entries, building each page in code. Entries with docFormat
 * "12" become PDF views, and any other entry becomes a zoomable photo. Both load from
 * Config.pushHost plus docContent plus a token parameter. Every page is sized to the screen,
 * either full height or minus the top bar and 160dp, depending on fullScreen at the moment the
 * page is created. PDFs are cached under the export directory's pdf folder: a download goes to a
 * .tmp file that PdfDownloadCallBack renames on success and deletes on failure. Taps on photo
 * pages are forwarded to the OnTapListener, which must be set before a photo is tapped.
 */
package com.syteza.ngaridoctor.emr.data;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.utils.AppResources;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.DensityUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.patient.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import eh.entity.cdr.Otherdoc;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 电子病历查看大图的viewpager对应的adapter，目前支持ImageView，PDFView加载数据
 */
public class EMRViewBigPicAdapter extends PagerAdapter {

    /**
     * Receives taps on photo pages only. PDF pages do not report taps.
     */
    public interface OnTapListener {
        public void onTap();
    }

    private ArrayList<Otherdoc> docs;

    /**
     * Screen size is read once in the constructor and reused for every page.
     */
    private int screenWidth;

    private int screenHeight;

    /**
     * Read only inside createPage. Changing it affects the size of pages built afterwards.
     */
    private boolean fullScreen;

    /**
     * Called without a null check, so it must be set before any photo page is tapped.
     */
    private OnTapListener tapListener;

    public EMRViewBigPicAdapter(ArrayList<Otherdoc> docs) {
        this.docs = docs;
        this.screenWidth = DensityUtils.getScreenWidth();
        this.screenHeight = DensityUtils.getScreenHeight();

    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return docs != null ? docs.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // createPage returns the view it added, so identity comparison identifies the page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view createPage added. Nothing is cached between visits.
        container.removeView((View) object);
    }

    public View createPage(ViewGroup container, int position) {
        Context context = container.getContext();
        Otherdoc otherdoc = (Otherdoc) getItem(position);
        // docFormat must be non-null. The value "12" selects the PDF page, and any other value
        // selects a photo.
        if (otherdoc.getDocFormat().equals("12")) {
            PDFView pdfView = new PDFView(context, null);
            final TextView progressView = new TextView(
                    context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressView.setLayoutParams(params);
            progressView.setTextColor(Color.BLACK);
            // A centred label inside the PDFView that PdfDownloadCallBack updates with the
            // download percentage.
            pdfView.addView(progressView);
            if (fullScreen) {
                ViewGroup.LayoutParams pdfParams = new ViewGroup.LayoutParams(
                        screenWidth, screenHeight);
                pdfView.setLayoutParams(pdfParams);
            } else {
                ViewGroup.LayoutParams pdfParams = new ViewGroup.LayoutParams(
                        screenWidth, screenHeight - (context.getResources().getDimensionPixelOffset(R.dimen.top_bar_height) + DensityUtils.dp2px(160)));
                pdfView.setLayoutParams(pdfParams);
            }
            // The pdf folder must exist before a .tmp file is written into it.
            File pdfDir = new File(AppBootstrap.getInstance().getExportDir(), "pdf");
            if (!pdfDir.exists()) {
                pdfDir.mkdirs();
            }
            // The same URL form is used for photos. The cache file is named after docContent, so
            // "x" becomes export/pdf/x.pdf.
            final String finalLink = Config.pushHost + otherdoc.docContent + AppUtils.getTokenParam(otherdoc.docContentToken, false);
            String path =
                    AppBootstrap.getInstance().getExportDir() + "/pdf/" + otherdoc.docContent + ".pdf";
            File originalFile = new File(path);
            // An existing file counts as a finished download, because downloads go to a temporary
            // file that is renamed only on success.
            if (originalFile.exists()) {
                try {
                    pdfView.fromFile(originalFile).enableSwipe(true).load();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                HttpUtils http = new HttpUtils();
                // A new HttpUtils per page downloads to path + ".tmp". The callback decides
                // whether it becomes the cached file.
                http.download(finalLink, path + ".tmp", true, true, new PdfDownloadCallBack(path, pdfView, progressView));
            }
            // The page is attached here, which is why instantiateItem only returns it.
            container.addView(pdfView);
            return pdfView;
        } else {
            PhotoView imageView = new PhotoView(context);
            imageView.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {


                @Override
                public void onPhotoTap(View view, float x, float y) {
                    tapListener.onTap();
                }

                public void onOutsidePhotoTap() {

                }
            });

            // FIT_CENTER keeps the whole image visible inside the screen-sized bounds.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (fullScreen) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        screenWidth, screenHeight);
                imageView.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        screenWidth, screenHeight - (context.getResources().getDimensionPixelOffset(R.dimen.top_bar_height) + DensityUtils.dp2px(160)));
                imageView.setLayoutParams(params);
            }

            BitmapUtils bitmapUtils = AppResources.getBitmapUtils(AppBootstrap.getInstance().getAppContext());
            //设置图片在获取前的默认图片
            bitmapUtils.configDefaultLoadingImage(R.drawable.loading_pic);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.loading_pic_fail);
            bitmapUtils.configDefaultAutoRotation(true);
            // The loading and failure placeholders, EXIF auto-rotation and a decode cap of the
            // screen size passed through scaleDown(1) are set before display.
            bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(AppBootstrap.getInstance().getAppContext()).scaleDown(1));
            bitmapUtils.display(imageView, Config.pushHost + otherdoc.docContent + AppUtils.getTokenParam(otherdoc.docContentToken, false));
            container.addView(imageView);
            return imageView;
        }
    }

    /**
     * Returns null only when the list is null. getCount is then 0, so the pager never asks for a
     * position.
     */
    public Object getItem(int position) {
        if (docs != null) {
            return docs.get(position);
        } else {
            return null;
        }
    }

    /**
     * Stores the flag and notifies the pager. The flag only affects how createPage sizes pages.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        this.notifyDataSetChanged();
    }

    public void setOnTapListener(OnTapListener listener) {
        this.tapListener = listener;
    }

    /**
     * Tied to one page's cache path, PDFView and progress label.
     */
    public class PdfDownloadCallBack extends RequestCallBack<File> {

        private String path;
        private PDFView pdfView;
        private TextView progressView;

        private PdfDownloadCallBack(String path, PDFView pdfView, TextView progressView) {
            this.path = path;
            this.pdfView = pdfView;
            this.progressView = progressView;

        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Truncated percentage of current/total. For example, 300 of 1200 bytes shows 25. A
            // total of 0 yields NaN (cast to 0) or infinity (cast to Integer.MAX_VALUE).
            progressView.setText("PDF文件正在加载:" + (int) ((current * 1.0 / total) * 100) + "%");
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // The label is hidden before the PDF renders over it.
            progressView.setVisibility(View.GONE);
            try {
                File pdfFile = new File(path);
                // On a failed rename the PDF is shown from the .tmp file, and no cache file
                // appears at path, so the next visit downloads again.
                if (!responseInfo.result.renameTo(pdfFile)) {
                    pdfFile = responseInfo.result;
                }
                pdfView.fromFile(pdfFile).enableSwipe(true).load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Deleting the partial file makes the next attempt start from the beginning.
            AppUtils.deleteFile(path + ".tmp");

        }

    }
}
