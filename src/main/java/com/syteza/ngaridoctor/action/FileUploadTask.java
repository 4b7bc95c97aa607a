package com.syteza.ngaridoctor.action;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.sys.component.LoadingDialog;
import com.syteza.ngaridoctor.Config;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Uploads one file to Config.uploadUrl as a multipart form: the file under the part name
 * uploadKey, with catalog, mode and doctorId. The server answers with record.fileId. Images are
 * scaled down to at most 1280 pixels and sent as JPEG unless setCompress(false) was called.
 */
public class FileUploadTask extends RpcAction {

    private static final int MAX_SIDE = 1280;

    private String catalog;
    private String filePath;
    private Integer doctorId;
    private int mode;
    private String uploadKey;
    private boolean showLoading = true;
    private boolean compress = true;

    public FileUploadTask(Activity activity, String filePath, Integer doctorId, int mode, String uploadKey) {
        this(activity, "doctor-img", filePath, doctorId, mode, uploadKey);
    }

    public FileUploadTask(Activity activity, String catalog, String filePath, Integer doctorId, int mode, String uploadKey) {
        super(activity);
        this.catalog = catalog;
        this.filePath = filePath;
        this.doctorId = doctorId;
        this.mode = mode;
        this.uploadKey = uploadKey;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setShowProgress(boolean showProgress) {
        this.showLoading = showProgress;
    }

    public void setShowDialog(boolean showDialog) {
        this.showLoading = showDialog;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    @Override
    public void execute() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("catalog", catalog);
        params.addBodyParameter("mode", String.valueOf(mode));
        params.addBodyParameter("doctorId", String.valueOf(doctorId));
        params.addBodyParameter(uploadKey, compress ? compressed(new File(filePath)) : new File(filePath));
        if (showLoading && activity != null) {
            LoadingDialog.show(activity);
        }
        // Three minutes, as for the other uploads.
        send(new HttpUtils(180000), Config.uploadUrl, params);
    }

    public void start() {
        execute();
    }

    public void upload() {
        execute();
    }

    @Override
    protected void onFinish() {
        if (showLoading && activity != null) {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Returns a scaled JPEG copy of an image, or the file itself when it is no image or cannot be
     * written.
     */
    private File compressed(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return file;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return file;
        }
        File dir = activity != null ? activity.getCacheDir() : file.getParentFile();
        File out = new File(dir, "upload_" + file.getName() + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            return out;
        } catch (IOException e) {
            e.printStackTrace();
            return file;
        } finally {
            bitmap.recycle();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The handle of the running upload: its cancel() drops the answer still to come.
     */
    public FileUploadTask getHandler() {
        return this;
    }

    public void cancel() {
        cancelled = true;
    }
}
