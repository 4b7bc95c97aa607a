/*
 * Drives the progress bar from the page's load progress and answers the page's file inputs through
 * a SelectFileDialog. Newer WebViews call onShowFileChooser with an array callback, while older
 * ones call one of the openFileChooser overloads with a single-Uri callback. Each entry point
 * stores its callback and shows the dialog. selected() then delivers the chosen path to the stored
 * callback and clears it so it is answered once.
 */
package net.belrerix.pki.cloudkey.ui.elesignsys;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.io.File;

import net.belrerix.pki.cloudkey.ui.sealmgr.FileSelectListener;
import net.belrerix.pki.cloudkey.ui.sealmgr.SelectFileDialog;

public class ProgressWebChromeClient extends WebChromeClient implements FileSelectListener {
    private final ProgressBar mProgressBar;
    private final Activity mActivity;

    /**
     * Pending single-Uri callback from an openFileChooser call; null once answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending array callback from onShowFileChooser; null once answered.
     */
    private ValueCallback<Uri[]> mUploadMessageAboveL;

    public ProgressWebChromeClient(Activity activity, ProgressBar progress) {
        mProgressBar = progress;
        mActivity = activity;
    }

    private void showSelectFileDislog() {
        SelectFileDialog selectDialog = new SelectFileDialog(mActivity);
        selectDialog.mListener = this;
        selectDialog.show();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // With no progress bar, progress is ignored.
        if (mProgressBar != null) {
            // 100 hides the bar; e.g. 40 shows it and sets its progress to 40.
            if (newProgress == 100)
                mProgressBar.setVisibility(View.GONE);
            else {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        mUploadMessageAboveL = filePathCallback;
        showSelectFileDislog();
        // Returning true tells the WebView that this client will deliver the result through
        // filePathCallback.
        return true;
    }

    /**
     * Not part of the public WebChromeClient API; older WebView versions call these overloads by
     * signature for file inputs.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        mUploadMessage = valueCallback;
        showSelectFileDislog();
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        mUploadMessage = valueCallback;
        showSelectFileDislog();

    }

    public void openFileChooser(ValueCallback<Uri> valueCallback,
                                String acceptType, String capture) {
        mUploadMessage = valueCallback;
        showSelectFileDislog();
    }

    @Override
    public void selected(String filePath) {
        if (mUploadMessageAboveL != null) {
            Uri[] uris = {Uri.fromFile(new File(filePath))};
            mUploadMessageAboveL.onReceiveValue(uris);
            mUploadMessageAboveL = null;
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(Uri.fromFile(new File(filePath)));
            mUploadMessage = null;
        }
    }
}
