/*
 * Captures a WebView's full content into a bitmap, scales it to fit the screen minus margins, and
 * saves it as a JPEG file. Scale and content height are read in the constructor, so they reflect
 * the WebView at the moment the task is created. run then draws, scales and writes, and each
 * outcome is reported back through webView.post on the view's thread.
 */
package com.tortalix.business.patientinfo.activity.emr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.lib.common.util.BitmapUtil;
import com.tortalix.lib.common.util.FileUtil;

import java.util.Date;
import java.util.UUID;

final class ScreenshotTask implements Runnable {

    interface Callback {
        void onSuccess(String filePath);
        void onFailure();
    }

    private Activity activity;
    private WebView webView;
    float scale;
    int contentHeight;
    Callback listener;

    ScreenshotTask(Activity activity, WebView webView, Callback listener) {
        this.activity = activity;
        this.webView = webView;
        this.scale = webView.getScale();
        this.contentHeight = webView.getContentHeight();
        this.listener = listener;
    }

    private void notifyFailure() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onFailure();
            }
        });
    }

    @Override
    public void run() {
        // The height covers the whole scaled page, not just the visible part. For example, content
        // height 1000 at scale 2.0 gives a bitmap 2000 pixels tall.
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), (int) (contentHeight * scale), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        if (bitmap == null) {
            notifyFailure();
            return;
        }
        // 缩放的目标宽高
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int inWidth = displayMetrics.widthPixels - activity.getResources().getDimensionPixelSize(R.dimen.dp_56);
        int inHeight = displayMetrics.heightPixels - activity.getResources().getDimensionPixelSize(R.dimen.dp_112);
        // 缩放
        Bitmap scale = (inWidth < 0 || inHeight < 0) ? null : Bitmap.createScaledBitmap(bitmap, inWidth, inHeight, true);
        bitmap.recycle();
        if (scale == null) {
            notifyFailure();
            return;
        }
        // 保存文件
        final String fileName = UUID.randomUUID().toString().replace("-", "_") + "_" + new Date().getTime() + ".jpg";
        BitmapUtil.saveBitmap(scale, FileUtil.getDir(activity, "/edit_case/"), fileName);
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSuccess(fileName);
            }
        });
    }
}
