/*
 * Builds one ViewPager page per medical-record entry: a header with the document's type, title,
 * creation time and a doctor, organisation and department line, then a body chosen by
 * docIndex.urlType. Type 1 shows a zoomable image with a download button, and tapping it toggles
 * the header bars. Type 2 loads a web page. Type 3 shows a PDF from a cache file under the export
 * directory's pdf folder, or downloads it through PdfDownloadCallBack. createPage adds each page
 * to the container itself, and destroyItem removes that same view, so the page view doubles as the
 * pager's key object. Image pages need the constructor's Context to be an EMRDetailActivity,
 * because their tap handler casts it.
 */
package com.syteza.ngaridoctor.emr.data;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.webview.SysWebView;
import com.android.sys.utils.AppResources;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.emr.EMRDetailActivity;
import com.syteza.ngaridoctor.emr.EMRFragment;
import com.syteza.ngaridoctor.patient.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.download.DownLoadTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import eh.entity.cdr.DocIndex;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

/**
 * 电子病历查看的viewpager对应的adapter，目前支持ImageView，PDFView，WebView加载数据
 */
public class EMRDetailAdapter extends PagerAdapter {
    /**
     * Entries shown by the pager, kept by reference and indexed by page position. A null list
     * gives zero pages.
     */
    private ArrayList<EMRFragment.Content> contents;

    private LayoutInflater inflater;

    private int heightOffset;
    /**
     * Also supplies the package name in the PDF tip and the screen size that caps decoded images.
     */
    private Context context;


    /**
     * The list is not copied, so the caller keeps owning it.
     */
    public EMRDetailAdapter(Context context, ArrayList<EMRFragment.Content> contents, int heightOffset) {

        this.contents = contents;


        this.inflater = LayoutInflater.from(context);
        this.heightOffset = heightOffset;
        this.context = context;

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager never calls createPage.
        return contents != null ? contents.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity comparison matches a key to
        // its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // createPage has already added the page to the container, so it is only returned here.
        return createPage(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // No page is cached. Returning to a position inflates it again, and a PDF page checks its
        // cache file again.
        container.removeView((View) object);
    }

    public View createPage(ViewGroup container, int position) {


        // Inflated with a null parent. container.addView later attaches it with the container's
        // default layout params.
        View layout = inflater.inflate(R.layout.ngr_patient_view_emr_detail, null);

        final TextView tips = (TextView) layout.findViewById(R.id.tv_tips);
        // Hidden by default. Only the PDF branch shows the tip.
        tips.setVisibility(View.GONE);
        TextView doc_type = (TextView) layout.findViewById(R.id.doctype);
        TextView title = (TextView) layout.findViewById(R.id.doctitle);
        TextView docCreateTime = (TextView) layout.findViewById(R.id.doccreatetime);
        TextView doctorname = (TextView) layout.findViewById(R.id.doctorname);
        final PhotoView docimage = (PhotoView) layout.findViewById(R.id.docimage);
        final RelativeLayout l_0 = (RelativeLayout) layout.findViewById(R.id.l_0);
        final RelativeLayout l_1 = (RelativeLayout) layout.findViewById(R.id.l_1);
        SysWebView webView = (SysWebView) layout.findViewById(R.id.webview);
        PDFView pdfView = (PDFView) layout.findViewById(R.id.pdfviewer);
        ImageView btn_download = (ImageView) layout.findViewById(R.id.btn_download);
        // Only the image branch sets this to true, so only image pages get the download button.
        boolean isShowDown = false;
        final DocIndex docIndex = contents.get(position).docIndex;
        //总共三种类型。1：JPG，2：HTML，3：PDF
        doc_type.setText(docIndex.docTypeText);
        title.setText(docIndex.getDocTitle());

        docCreateTime.setText(DateUtils.format(docIndex.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
        Spannable sp;
        // Joins the doctor name, two spaces, the organisation (createOrganText if non-empty, else
        // the user-entered organ name), two spaces and the department. The doctor name must be
        // non-null, because its length sets the span bounds below.
        sp = new SpannableString(docIndex.getDoctorName() + "  " + (!StringUtils.isEmpty(docIndex.getCreateOrganText()) ? docIndex.getCreateOrganText() : docIndex.getOrganNameByUser()) + "  " + docIndex.getDepartName());
        // With a doctor name "AB", indexes 0–1 are drawn at 18dp and the two spaces at 2–3 stay
        // unstyled.
        sp.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(18)), 0, docIndex.getDoctorName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置字体大小
        // The 16dp span starts after the name plus its two spaces (index 4 in the "AB" example)
        // and runs to the end of the text.
        sp.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(16)), docIndex.getDoctorName().length() + 2, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置字体大小
        doctorname.setText(sp);


        // urlType 1: an image document.
        if (docIndex.urlType == 1) {
            webView.setVisibility(View.GONE);
            docimage.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);
            docimage.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // l_1's visibility serves as the toggle state. When hidden, both bars and the
                    // activity bar are shown, and the image shrinks to the space_1040 height below
                    // l_0. Otherwise everything is hidden and the image fills the parent.
                    if (l_1.getVisibility() == View.GONE) {
                        l_1.setVisibility(View.VISIBLE);
                        l_0.setVisibility(View.VISIBLE);
                        ((EMRDetailActivity) context).setBarVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(R.dimen.space_1040));
                        layoutp.addRule(RelativeLayout.BELOW, R.id.l_0);
                        docimage.setLayoutParams(layoutp);


                    } else {
                        l_1.setVisibility(View.GONE);
                        l_0.setVisibility(View.GONE);
                        ((EMRDetailActivity) context).setBarVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutp.addRule(RelativeLayout.BELOW, R.id.l_0);
                        docimage.setLayoutParams(layoutp);

                    }
                }

                public void onOutsidePhotoTap() {

                }

            });
            // Bars start visible, so the first tap takes the hide branch.
            l_0.setVisibility(View.VISIBLE);
            l_1.setVisibility(View.VISIBLE);
            isShowDown = true;
            BitmapUtils bitmapUtils = AppResources.getBitmapUtils(AppBootstrap.getInstance().getAppContext());
            //设置图片在获取前的默认图片
            bitmapUtils.configDefaultLoadingImage(R.drawable.loading_pic);
            // The placeholders and a screen-size cap are set on the BitmapUtils instance before
            // display. This keeps the decoded bitmap no larger than the screen.
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.loading_pic_fail);
            //默认显示大小
            bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));

            bitmapUtils.display(docimage, docIndex.url);

        } else if (docIndex.urlType == 2) {
            // urlType 2: an HTML page. l_1 is hidden, l_0 stays, and no tap toggle is set.
            webView.setVisibility(View.VISIBLE);
            docimage.setVisibility(View.GONE);
            pdfView.setVisibility(View.GONE);

            l_1.setVisibility(View.GONE);
            l_0.setVisibility(View.VISIBLE);
            // Zoom and a wide viewport are enabled, and scripts are allowed in the loaded page.
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setUseWideViewPort(true);
            webView.loadUrl(docIndex.url);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    String referer = view.getUrl();
                    if (!"4.4.3".equals(Build.VERSION.RELEASE) && !"4.4.4".equals(Build.VERSION.RELEASE)) {
                        extraHeaders.put("Referer", referer);
                    } else {
                        extraHeaders.put("Referer ", referer);
                    }
                    view.loadUrl(url, extraHeaders);
                    return true;
                }
            });

            isShowDown = false;
        } else if (docIndex.urlType == 3) {
            webView.setVisibility(View.GONE);
            docimage.setVisibility(View.GONE);
            l_1.setVisibility(View.GONE);

            pdfView.setVisibility(View.VISIBLE);
            tips.setVisibility(View.VISIBLE);

            // A centred label inside the PDFView that PdfDownloadCallBack fills with the download
            // percentage.
            final TextView progressView = new TextView(
                    context);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressView.setLayoutParams(params);
            progressView.setTextColor(Color.BLACK);
            pdfView.addView(progressView);
            // The pdf folder must exist before the download writes its .tmp file into it.
            File pdfDir = new File(AppBootstrap.getInstance().getExportDir(), "pdf");
            if (!pdfDir.exists()) {
                pdfDir.mkdirs();
            }
            String url = docIndex.url;
            // Cache path is the export dir, then "/pdf/", the last URL segment and ".pdf". For
            // example, ".../files/abc" gives ".../pdf/abc.pdf". A URL without "/" uses the whole
            // URL, since lastIndexOf returns -1.
            String path =
                    AppBootstrap.getInstance().getExportDir() + "/pdf/" + url.substring(url.lastIndexOf("/") + 1, url.length()) + ".pdf";
            File originalFile = new File(path);

            // The tip repeats the cache file name under "SdCard/<package>/pdf/".
            String dlgMsg = "注：如果浏览器解析不了，会出现乱码，请到系统文件夹“" + "SdCard/" + context.getPackageName() + "/pdf/" + url.substring(url.lastIndexOf("/") + 1, url.length()) + ".pdf" + "”用其他软件打开";
            tips.setText(dlgMsg);
            // An existing file is treated as a complete cached copy. This holds because the
            // download is written to a temporary file that is renamed to this path only on success.
            if (originalFile.exists()) {
                try {
                    // A load failure is only printed, so the page stays blank.
                    pdfView.fromFile(originalFile).enableSwipe(true).load();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                HttpUtils http = new HttpUtils();
                // The download targets path + ".tmp". onSuccess renames it to path, and onFailure
                // deletes it.
                http.download(url, path + ".tmp", true, true, new PdfDownloadCallBack(path, pdfView, progressView));
            }

            isShowDown = false;
        }

        if (isShowDown) {
            btn_download.setVisibility(View.VISIBLE);
            btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty URL makes the button do nothing.
                    if (StringUtils.isEmpty(docIndex.url))
                        return;
                    // The name passed keeps the leading slash. For example, ".../a/b.jpg" gives
                    // "/b.jpg".
                    DownLoadTool.getInstance().downLoadImg(docIndex.url, docIndex.url.substring(docIndex.url.lastIndexOf("/"), docIndex.url.length()));
                }
            });
        } else {
            btn_download.setVisibility(View.GONE);
        }


        // The page is attached here, which is why instantiateItem only returns it.
        container.addView(layout);

        return layout;
    }

    /**
     * Bound to one page's cache path, PDFView and progress label, so each download updates only
     * its own page.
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
            // The percentage is current/total × 100, truncated. For example, 512 of 2048 bytes
            // shows 25. With total 0, the double division gives NaN (cast to 0) or infinity (cast
            // to Integer.MAX_VALUE).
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
            // The label is hidden before loading so it does not cover the rendered PDF.
            progressView.setVisibility(View.GONE);
            try {
                File file = responseInfo.result;
                File cached = new File(path);
                // If the rename fails, the PDF is still shown from the .tmp file. No cache file
                // then exists at path, so the next visit downloads again.
                if (file.renameTo(cached)) {
                    file = cached;
                }
                pdfView.fromFile(file).enableSwipe(true).load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Only the partial file is removed. The label keeps its last percentage.
            AppUtils.deleteFile(path + ".tmp");

        }

    }

}
