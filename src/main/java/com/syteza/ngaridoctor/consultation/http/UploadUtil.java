/*
 * Uploads a list of UploadableFile items one at a time and reports progress through
 * UploadCallback. uploadNext handles the item at uploadIndex, then advances the index and calls
 * itself again. For items whose path is a bare name it recurses directly; for others it recurses
 * from the upload task's success listener, so items finish strictly in list order. Each item is
 * given a file id, and uploaded items also get the parsed UploadResponse. After the last item the
 * index resets to 0, while any failure empties the list, so later calls on this instance do
 * nothing.
 */
package com.syteza.ngaridoctor.consultation.http;

import android.app.Activity;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.FileUploadTask;
import com.syteza.ngaridoctor.consultation.http.model.UploadableFile;
import com.syteza.ngaridoctor.consultation.http.response.UploadResponse;
import com.google.gson.Gson;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtil {
    private ArrayList<UploadableFile> items = new ArrayList<>();
    /**
     * Index of the item being processed. The listeners read it when they fire, not when they are
     * created, so uploadNext must not be called again while an upload is in flight.
     */
    private int uploadIndex;
    private UploadCallback callback;
    private Activity activity;

    public UploadUtil(ArrayList<UploadableFile> data, Activity activity) {
        // ArrayList.clone is a shallow copy: clearing this list leaves the caller's list intact,
        // but setFileId and setUploadResponse change the caller's own item objects.
        this.items = (ArrayList<UploadableFile>) data.clone();
        this.activity = activity;
    }

    /**
     * Call setCallback first; with no callback the run still happens but no one is told the
     * results. An empty list only logs and returns, which is also what happens after clear().
     */
    public void uploadNext() {
        if (!CollectionUtils.isNotEmpty(items)) {
            LogUtils.e("UploadUtil: the upload data must not be null!!");
            return;
        }


        LoadingDialog.showWithMessage(activity, "正在上传图片", false, false);

        // Paths without a slash skip the network: the name itself becomes the file id and the
        // response passed on is null. Example: ["a.jpg", "/sdcard/b.jpg"] reports
        // onItemUploaded(0, a, null), recurses to index 1, then uploads b.
        if (isFileName(items.get(uploadIndex).getFilePath())) {
            UploadableFile item = items.get(uploadIndex);
            item.setFileId(item.getFilePath());

            if (uploadIndex == items.size() - 1) {
                LoadingDialog.dismiss();
                if (callback != null) {
                    callback.onAllUploaded(items);
                }
                uploadIndex = 0;
            } else {
                if (callback != null) {
                    callback.onItemUploaded(this.uploadIndex, item, null);
                }
                uploadIndex++;
                uploadNext();
            }
            return;
        }

        // Uploads the real path, tagged with the current doctor's id from AppSession; the task's
        // own loading view is turned off because the dialog shown above covers the whole run.
        FileUploadTask uploadTask = new FileUploadTask(activity, "cdr-img",
                items.get(uploadIndex).getFilePath(), AppSession.doctor.doctorId, 31, "photo");
        uploadTask.setShowLoading(false);
        uploadTask.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {


            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                String fileId = null;
                try {
                    // Both the file id and the full UploadResponse come from the "record" object
                    // of the JSON reply; a missing key raises JSONException and ends the run as a
                    // failure.
                    fileId = new JSONObject(responseInfo.result).getJSONObject("record").getString("fileId");
                    Gson gson = new Gson();
                    UploadResponse response = gson.fromJson(new JSONObject(responseInfo.result).getJSONObject("record").toString(), UploadResponse.class);
                    UploadableFile item = items.get(uploadIndex);
                    item.setUploadResponse(response);
                    item.setFileId(fileId);
                    // Last item: report the whole list, then reset the index so the same instance
                    // can upload the list again.
                    if (uploadIndex == items.size() - 1) {
                        if (callback != null) {
                            callback.onAllUploaded(items);
                        }
                        LoadingDialog.dismiss();
                        uploadIndex = 0;
                    } else {
                        if (callback != null) {
                            callback.onItemUploaded(uploadIndex, item, response);
                        }
                        uploadIndex++;
                        uploadNext();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onUploadFailed();
                    // Emptying the items here means any later uploadNext on this instance only
                    // logs and returns.
                    clear();
                    LoadingDialog.dismiss();
                }


            }
        });
        uploadTask.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int i, String s) {
                if (callback != null)
                    callback.onUploadFailed();
                ToastUtil.show("上传图片失败");
                clear();
                LoadingDialog.dismiss();
            }
        });
        uploadTask.execute();
    }

    public void clear() {
        items.clear();
        uploadIndex = 0;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * 文件路径如果不包含"/",认为名称，不进行上传，例如image1.jpg
     */
    private boolean isFileName(String filePath) {
        if (StringUtils.isEmpty(filePath))
            return false;
        if (!filePath.contains("/")) {
            return true;
        }
        return false;
    }

    public interface UploadCallback {
        void onAllUploaded(ArrayList<UploadableFile> items);

        void onItemUploaded(int index, UploadableFile item, UploadResponse response);

        void onUploadFailed();
    }
}
