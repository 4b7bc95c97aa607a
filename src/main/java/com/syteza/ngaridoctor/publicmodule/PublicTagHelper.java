/*
 * Renders label lists as tag chips in a TagFlowLayout, uploads a batch of pictures under one
 * shared progress dialog, and asks a server to bridge a phone call between the logged-in doctor
 * and another number. Each tag method clears the layout, adds one styled TextView per label and
 * ends with a "..." view. Uploads run through static state shared by every caller. uploadPictures
 * resets the counters and starts one FileUploadTask per new picture; each success callback stores
 * its Otherdoc and advances the counter; the last one calls finishUpload, which posts the
 * collected list on the default EventBus. Tasks still registered from an earlier batch are
 * cancelled when a new batch starts.
 */
package com.syteza.ngaridoctor.publicmodule;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.FileUploadTask;
import com.syteza.ngaridoctor.action.SdkCallbackRequest;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import de.greenrobot.event.EventBus;

import eh.entity.base.RelationLabel;
import eh.entity.cdr.Otherdoc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicTagHelper {
    /**
     * 1-based position shown in the progress text. Each completion compares it with uploadTotal to
     * decide whether the batch is done, so it must be reset before a batch starts.
     */
    private static int uploadIndex = 1;
    /**
     * Number of entries in the current batch, minus the first entry flagged as the plus tile.
     */
    private static int uploadTotal;
    /**
     * Docs finished in the current batch. uploadPictures reads it to reuse a doc whose picPath
     * matches, and finishUpload posts it as the event. It is public and static, so every caller
     * sees and can change the same list.
     */
    public static List<Otherdoc> uploadedDocs = new ArrayList<Otherdoc>();
    /**
     * Tasks started by uploadPicture, kept so cancelUploads can cancel them; finishUpload empties
     * it once a batch completes.
     */
    private static List<FileUploadTask> uploadCalls = new ArrayList<FileUploadTask>();

    /**
     * Replaces the layout's children with one chip per label name, in white text on the tagbackgro
     * drawable. A null layout does nothing. A null list leaves the layout empty with no trailing
     * indicator, while an empty list still gets the "..." view.
     */
    public static void showRelationLabels(TagFlowLayout flowLayout, List<RelationLabel> labels) {
        if (flowLayout == null) {
            return;
        }
        flowLayout.removeAllViews();
        Context context = flowLayout.getContext();
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                String labelName = labels.get(i).getLabelName();
                TextView textView = new TextView(context);
                textView.setBackgroundResource(AppResources.drawable.tagbackgro);
                textView.setText(labelName);
                textView.setTextColor(context.getResources().getColor(AppResources.ThemeResources.white));
                MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Only chips after the first get a 5dp left gap, so the row starts flush with the
                // layout edge.
                if (i != 0) {
                    params.leftMargin = DensityUtils.dp2px(5.0F);
                }
                textView.setLayoutParams(params);
                textView.setPadding(DensityUtils.dp2px(5.0F), 0, DensityUtils.dp2px(5.0F), 0);
                // The size is passed as pixels because getDimensionPixelSize has already converted
                // the dimension.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(AppResources.dimen.textsize_24));
                textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                flowLayout.addView(textView);
            }
            addMoreIndicator(flowLayout, context);
        }
    }

    /**
     * Same chip layout as showRelationLabels but for plain strings, with blue text on the
     * tag_blueline drawable and the same grey trailing indicator.
     */
    public static void showStringTags(TagFlowLayout flowLayout, List<String> labels) {
        if (flowLayout == null) {
            return;
        }
        flowLayout.removeAllViews();
        Context context = flowLayout.getContext();
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                String labelName = labels.get(i);
                TextView textView = new TextView(context);
                textView.setBackgroundResource(AppResources.drawable.tag_blueline);
                textView.setText(labelName);
                textView.setTextColor(context.getResources().getColor(AppResources.ThemeResources.textColorBlue_for_tag));
                MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    params.leftMargin = DensityUtils.dp2px(5.0F);
                }
                textView.setLayoutParams(params);

                textView.setPadding(DensityUtils.dp2px(5.0F), 0, DensityUtils.dp2px(5.0F), 0);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(AppResources.dimen.textsize_24));
                textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                flowLayout.addView(textView);

            }
            addMoreIndicator(flowLayout, context);
        }
    }


    /**
     * Plain-string variant on the tag_bluelinenew drawable with white text. It builds its own
     * trailing "..." view in white instead of calling addMoreIndicator, and adds it even for an
     * empty list.
     */
    public static void showStringTagsNew(TagFlowLayout flowLayout, List<String> labels) {
        if (flowLayout == null) {
            return;
        }
        flowLayout.removeAllViews();
        Context context = flowLayout.getContext();
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                String labelName = labels.get(i);
                TextView textView = new TextView(context);
                textView.setBackgroundResource(AppResources.drawable.tag_bluelinenew);
                textView.setText(labelName);
                textView.setTextColor(context.getResources().getColor(AppResources.ThemeResources.white));
                MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    params.leftMargin = DensityUtils.dp2px(5.0F);
                }
                textView.setLayoutParams(params);

                textView.setPadding(DensityUtils.dp2px(5.0F), 0, DensityUtils.dp2px(5.0F), 0);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(AppResources.dimen.textsize_24));
                textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                flowLayout.addView(textView);

            }
            //加...
            TextView textView = new TextView(context);
            textView.setBackgroundColor(context.getResources().getColor(AppResources.ThemeResources.transparent));
            textView.setText("...");
            textView.setPadding(DensityUtils.dp2px(3.0F), 0, 0, 0);
            textView.setTextColor(context.getResources().getColor(AppResources.ThemeResources.white));
            textView.setLayoutParams(new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            flowLayout.addView(textView);
        }
    }

    /**
     * Chat variant: white text on tag_blueforchatnew, ending with the shared
     * ngr_textColorSecondary indicator.
     */
    public static void showChatTags(TagFlowLayout flowLayout, List<String> labels) {
        if (flowLayout == null) {
            return;
        }
        flowLayout.removeAllViews();
        Context context = flowLayout.getContext();
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                String labelName = labels.get(i);
                TextView textView = new TextView(context);
                textView.setBackgroundResource(AppResources.drawable.tag_blueforchatnew);
                textView.setText(labelName);
                textView.setTextColor(context.getResources().getColor(AppResources.ThemeResources.white));
                MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    params.leftMargin = DensityUtils.dp2px(5.0F);
                }
                textView.setLayoutParams(params);
                textView.setPadding(DensityUtils.dp2px(5.0F), 0, DensityUtils.dp2px(5.0F), 0);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(AppResources.dimen.textsize_24));
                textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                flowLayout.addView(textView);
            }
            addMoreIndicator(flowLayout, context);
        }
    }

    /**
     * Appends a transparent "..." view with 3dp left padding, so it always sits after every chip
     * the caller added.
     */
    private static void addMoreIndicator(TagFlowLayout flowLayout, Context context) {
        TextView textView = new TextView(context);
        textView.setBackgroundColor(context.getResources().getColor(AppResources.ThemeResources.transparent));
        textView.setText("...");
        textView.setPadding(DensityUtils.dp2px(3.0F), 0, 0, 0);
        textView.setTextColor(context.getResources().getColor(AppResources.ThemeResources.ngr_textColorSecondary));
        textView.setLayoutParams(new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        flowLayout.addView(textView);
    }

    /**
     * Starts the upload of every picture in beanList and reports the collected Otherdoc list
     * through finishUpload. Entries with plusFlag set are never uploaded, and each other entry
     * must carry a non-null otherDoc. Every picPath is first replaced by the result of
     * ImageUtils.processPicture, so the matching and uploads below use the processed path.
     */
    public static void uploadPictures(
            final List<DocTransferBean> beanList, final Activity activity, final int filetype) {
        for (int i = 0; i < beanList.size(); i++) {
            beanList.get(i).picPath = ImageUtils.processPicture(beanList.get(i).picPath);
        }
        // A new batch cancels whatever tasks are still registered. cancelUploads also empties
        // uploadedDocs, so in that case the reuse pass below finds nothing to match.
        if (CollectionUtils.isNotEmpty(uploadCalls)) {
            cancelUploads();
        }
        // Reuse pass: a non-plus entry whose path equals an already uploaded doc's path takes that
        // doc and drops its own path. The start loop further down then counts it as done instead
        // of uploading it again. The inner loop stops at the first match, or at once for a plus
        // entry.
        if (CollectionUtils.isNotEmpty(uploadedDocs)) {
            for (int i = 0; i < beanList.size(); i++) {
                for (int j = 0; j < uploadedDocs.size(); j++) {
                    if (!beanList.get(i).plusFlag) {
                        if (beanList.get(i).picPath != null
                                && uploadedDocs.get(j).picPath != null
                                && beanList.get(i).picPath.equals(uploadedDocs.get(j).picPath)) {
                            beanList.get(i).otherDoc = uploadedDocs.get(j);
                            beanList.get(i).picPath = null;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        //先回退到1开始，不然连续上传完成之后第二次上传会判断不了结束
        uploadIndex = 1;
        uploadTotal = beanList.size();
        // Only the first plus entry is subtracted. Example: four entries, one of them the plus
        // tile, give uploadTotal 3 and a dialog reading (1/3).
        for (int i = 0; i < beanList.size(); i++) {
            if (beanList.get(i).plusFlag) {
                uploadTotal--;
                break;
            }
        }

        // Cleared before the start loop so the posted list holds only this batch's docs, both the
        // reused and the newly uploaded ones.
        uploadedDocs.clear();
        //先显示profress
        LoadingDialog.showWithMessage(activity,
                uploadProgressText(uploadTotal, uploadIndex), true, false);
        for (int i = 0; i < beanList.size(); i++) {
            if (!beanList.get(i).plusFlag) {

                // An entry is uploaded when it still has a path or its doc has no fileId yet.
                // Entries with an empty path are skipped without touching the counter.
                if (beanList.get(i).picPath != null || beanList.get(i).otherDoc.docContent == null) {
                    if (StringUtils.isEmpty(beanList.get(i).picPath)) {
                        continue;
                    }
                    final Otherdoc doc = beanList.get(i).otherDoc;
                    // The path is stored on the doc so a later batch can match it in the reuse
                    // pass.
                    doc.picPath = beanList.get(i).picPath;
                    uploadPicture(activity, beanList.get(i).picPath, filetype, doc, i);
                } else {
                    // The entry already has a fileId from the reuse pass, so it counts as finished
                    // at once and advances the same counter the upload success callback uses.
                    uploadedDocs.add(beanList.get(i).otherDoc);
                    if (uploadIndex == uploadTotal) {
                        finishUpload();
                    } else {
                        //任意一张图片上传成功都回进度+1
                        uploadIndex++;
                        //还要更新进度文案
                        LoadingDialog.setMessage(uploadProgressText(uploadTotal, uploadIndex));
                    }
                }
            } else {
                if (uploadIndex == uploadTotal && i == beanList.size()) {
                    finishUpload();
                }
            }
        }
    }

    /**
     * 取消所有已经启动的请求
     */
    public static void cancelUploads() {
        // Cancelled tasks are removed from uploadCalls.
        if (uploadCalls != null) {
            // Each registered task is cancelled through its handler; null entries are skipped.
            for (FileUploadTask fileUploadTask : uploadCalls) {
                if (fileUploadTask != null) {
                    fileUploadTask.getHandler().cancel();
                }
            }
            uploadCalls.clear();
            // Collected docs are dropped as well, so the next batch starts from an empty list.
            uploadedDocs.clear();
        }
    }

    /**
     * 上传图片
     */
    public static void uploadPicture(final Activity activity, String filePath, int fileType, final Otherdoc otherdoc, final int currentIndex) {
        // Shows the plain loading dialog only when none is up, so the progress dialog opened by
        // uploadPictures is kept.
        if (!LoadingDialog.isShowing())
            LoadingDialog.show(activity);

        FileUploadTask task = new FileUploadTask(activity, "cdr-img", filePath, fileType, 31, "photo");
        // On failure a toast appears and the dialog closes. uploadIndex does not move and
        // finishUpload is not called, so the batch posts no event.
        task.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String msg) {
                ToastUtil.show(activity.getString(AppResources.string.publictagview_uploadphoto_fail), Toast.LENGTH_SHORT);
                LoadingDialog.dismiss();
            }
        });
        // The task's own loading UI is turned off, leaving the shared progress dialog as the only
        // indicator.
        task.setShowLoading(false);
        task.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> info) {
                try {
                    Log.e("PublicTagView", "第" + uploadIndex + "张图片上传成功");
                    // The response must hold record.fileId. That id becomes the doc's docContent,
                    // which the start loop in uploadPictures reads to treat the doc as already
                    // uploaded.
                    JSONObject object = new JSONObject(info.result);
                    otherdoc.docContent = object.getJSONObject("record").getString("fileId");
                    uploadedDocs.add(otherdoc);
                    // Progress example with uploadTotal 3: the first two successes move the text
                    // to (2/3) and (3/3), and the third finds uploadIndex equal to uploadTotal and
                    // finishes. Successes are counted, not matched to pictures, so the order in
                    // which they arrive does not matter.
                    if (uploadIndex == uploadTotal) {
                        finishUpload();
                    } else {
                        //任意一张图片上传成功都回进度+1
                        uploadIndex++;
                        //还要更新进度文案
                        LoadingDialog.setMessage(uploadProgressText(uploadTotal, uploadIndex));
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged: the doc is not added and the counter
                    // does not move.
                    e.printStackTrace();
                }
            }
        });
        task.execute();
        // Registered after execute so cancelUploads can reach the task until finishUpload clears
        // the list.
        uploadCalls.add(task);
    }

    /**
     * Closes the dialog and forgets the finished tasks, so the next uploadPictures call does not
     * cancel them or clear uploadedDocs. It then posts uploadedDocs itself as the event, so
     * subscribers receive the static list object, which the next batch clears.
     */
    private static void finishUpload() {
        LogUtils.e("" + LoadingDialog.isShowing());
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        uploadCalls.clear();
        EventBus.getDefault().post(uploadedDocs);
    }

    //格式化进度文案
    private static String uploadProgressText(int total, int currentIndex) {
        // Example: total 3 and currentIndex 2 give 正在上传中(2/3).
        return "正在上传中" + "(" + currentIndex + "/" + total + ")";
    }


    /**
     * 拨号
     */
    public static void callDoctor(final Activity activity, String mobile) {
        // The own number comes from the session's login info. Calling oneself is refused with a
        // toast before any dialog or request.
        final String myMobile = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().mobile;
        if (myMobile.equals(mobile)) {
            ToastUtil.show(activity.getString(AppResources.string.zhuanzhen_canotcallsamepeople), Toast.LENGTH_SHORT);
            return;
        }
        LoadingDialog.showWithMessage(activity, activity.getString(AppResources.string.zhuanzhen_callwaitplease), true, false);
        // The request list holds the caller's own number first, then the target.
        List<String> mobiles = new ArrayList<String>();
        mobiles.add(myMobile);
        mobiles.add(mobile);
        SdkCallbackRequest sdkCallbackRequest = new SdkCallbackRequest(activity, mobiles);
        sdkCallbackRequest.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String msg) {
                // Failure only closes the dialog and shows no message.
                LoadingDialog.dismiss();
            }
        });

        sdkCallbackRequest.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> info) {
                LoadingDialog.dismiss();
                // Success is detected by the raw substring "code":200 in the response text,
                // without parsing. Any other response is parsed, and its body field becomes the
                // toast text.
                if (info.result.indexOf("\"code\":200") != -1) {
                    ToastUtil.show(activity.getString(AppResources.string.zhuanzhen_calledpleaseaccept), Toast.LENGTH_SHORT);
                } else {
                    try {
                        JSONObject object = new JSONObject(info.result);
                        ToastUtil.show(object.getString("body"), Toast.LENGTH_SHORT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        sdkCallbackRequest.send();
    }
}
