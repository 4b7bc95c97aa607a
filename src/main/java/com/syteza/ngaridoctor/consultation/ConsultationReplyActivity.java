/*
 * Provides the screen where a doctor writes a consultation opinion as text plus up to three
 * photos, then saves it as a draft, sends it, or modifies an earlier report. Drafts are cached in
 * preferences under the result id, with a second key ending in "img" that holds comma-joined photo
 * paths or file ids. Sending runs in order: check the signature flag, then getRealPhotoList, then
 * scalePhotos, then uploadPhotos one photo at a time, then submitReply. From there it goes to
 * saveReportAction and CompleteMeetClinicAction, or to saveReportByHttp in modify mode. The shared
 * fields uploadIndex, uploadedFileIds, uploadedImages and submitting carry upload progress between
 * the asynchronous callbacks. EventBus delivers template text, picked photos and edited photo
 * lists back into the screen.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.photo.PhotoMultiSelectActivity;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.action.AddDoctorTemplateAction;
import com.syteza.ngaridoctor.action.CompleteMeetClinicAction;
import com.syteza.ngaridoctor.action.FileUploadTask;
import com.syteza.ngaridoctor.action.SaveMeetReport_SaveMeetReportNewAction;
import com.syteza.ngaridoctor.consultation.data.ConsultAdviceReplyAdapter;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.http.model.SaveMeetReportNewRequestBean;
import com.syteza.ngaridoctor.consultation.orientation.OrientationUtils;
import com.syteza.ngaridoctor.consultation.popup.PhotoPickPopup;
import com.syteza.ngaridoctor.event.InformFinishPageEvent;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.IsDoctorSignRequest;
import com.syteza.ngaridoctor.http.response.IsDoctorSignResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorTemplateListActivity;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.popup.BasePopWindow;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.ImageFactory;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctortemp;
import eh.entity.bus.MeetClinic;
import eh.entity.bus.MeetClinicResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/consult/consultationReply")
public class ConsultationReplyActivity extends SysFragmentActivity{

    private EditText commentContent;
    private TextView textCount;
    private TextView diseaseSummary;
    private TextView clinicPurpose;
    private GridView photoGrid;
    /**
     * Photo entries in grid order; while fewer than three photos exist, an extra trailing entry
     * with isAddFlag set acts as the add button, so the list holds at most three entries.
     */
    private ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> photoList;
    private ConsultAdviceReplyAdapter photoAdapter;
    private MeetClinicResult meetClinicResult;
    private MeetClinic             meetClinic;
    /**
     * Refreshed by checkDoctorSign on every resume; while false, the send button opens the
     * signature prompt instead of sending.
     */
    private boolean doctorSigned = false;
    /**
     * Result id from the intent, used as the draft cache key and request id whenever
     * meetClinicResult was not passed.
     */
    private int meetClinicResultId;
    private BasePopWindow photoPopup;
    /**
     * Draft store: the key is the result id for the text, and the same id with "img" appended for
     * the comma-joined photo list.
     */
    private PrefsWriter              replyCache;
    /**
     * Picker limit; the number of photos still allowed is this value minus the grid size plus one
     * for the add-button entry.
     */
    private int                      maxPhotoCount = 3;
    private static Pattern patternBase = Pattern.compile("[0-9]*");
    /**
     * When 1, a code 609 reply only shows a toast and the finish-page event is not posted after a
     * successful completion.
     */
    private int paymentType;
    /**
     * Set while uploadPhotos is running, so a second tap on send cannot start a parallel upload;
     * every reset and finish path clears it again.
     */
    private boolean submitting;
    /**
     * Value 1 switches sending to the modify flow through showModifyConfirmDialog and
     * saveReportByHttp.
     */
    private int     isModify;
    /**
     * Cached draft text; together with savedPhotoIds it decides whether a modify session starts
     * from the draft or from the server report.
     */
    private String  savedReport;
    private String  savedPhotoIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class inflates the layout with the top bar fragment; the later setup reads
        // meetClinic and meetClinicResult, which resloveIntent fills from the intent.
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_consultation_reply,
                AppResources.id.topbar_fragment,-1);
        // Without a login the screen stops here and none of the views or listeners below are set
        // up.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        replyCache = new PrefsWriter(this, PrefKeys.PREF_NAME);
        commentContent = (EditText) findViewById(AppResources.id.comment_content);
        textCount = (TextView) findViewById(AppResources.id.textcount);
        diseaseSummary = (TextView) findViewById(AppResources.id.tv_disease_summary);
        clinicPurpose = (TextView) findViewById(AppResources.id.tv_clinic_purpose);
        photoGrid = (GridView) findViewById(AppResources.id.gv_consult_reply);
        // Shows the remaining characters against a 5000 limit only near the end of the limit.
        commentContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.toString().length();
                // Remaining count, traced: 4960 typed characters leave 40, shown in grey; 4995
                // leave 5, shown in red; an empty box leaves 5000, so the counter is cleared.
                int length = 5000 - s.toString().length();
                if (length <= 50 && length > 10) {
                    textCount.setText(String.valueOf(length));
                    textCount.setTextColor(0xff636363);
                } else if (length <= 10) {
                    textCount.setText(String.valueOf(length));
                    textCount.setTextColor(0xffff0000);
                } else if (length > 50) {
                    textCount.setText("");
                }
            }
        });
        // The draft key uses the result object's id when present, otherwise the id extra, matching
        // the keys that saveLocalReply and confirmExit write.
        if(meetClinicResult != null){
            savedReport = replyCache.getString(String.valueOf(meetClinicResult.getMeetClinicResultId()), "");
        }else{
            savedReport = replyCache.getString(String.valueOf(meetClinicResultId), "");
        }
        commentContent.setText(savedReport);
        // Builds the grid from the cached photo draft; this must run before loadReportImages,
        // which replaces photoList and notifies photoAdapter.
        initPhotoList();
        if(isModify == 1){
            // In modify mode the server's earlier report is loaded only when there is no draft at
            // all, so a local draft always wins over the stored report.
            if(StringUtils.isEmpty(savedPhotoIds) && StringUtils.isEmpty(savedReport)){
                loadReportImages();
                //会诊报告文字内容
                if(!StringUtils.isEmpty(meetClinicResult.getMeetReport())) {
                    commentContent.setText(meetClinicResult.getMeetReport());
                    // Puts the cursor after the loaded text so that typing continues at the end.
                    commentContent.setSelection(meetClinicResult.getMeetReport().length());
                }
            }
        }
        setClickableItems(new int[] { AppResources.id.choosetemplate, AppResources.id.addtemplate });
        // Registers the onEventMainThread handlers for template, photo-pick and edited-list
        // events; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        // An empty consultation aim falls back to the no-limit text resource.
        if (StringUtils.isEmpty(meetClinic.meetclinicAims)) {
            clinicPurpose.setText(getString(AppResources.string.ngr_consult_consultation_no_limit));
        } else {
            clinicPurpose.setText(meetClinic.meetclinicAims);
        }
        String disease = meetClinic.getPatientCondition();
        diseaseSummary.setText(disease);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume, so returning from the signature page updates doctorSigned
        // before the next send.
        checkDoctorSign();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops the list after unregistering, so no later event handler from this screen can run
        // against it.
        photoList = null;
    }

    @Override
    public void handle(View v, Object tag) {
        if (v == null)
            return;
        int id = v.getId();
        // Left top-bar button and the back key share confirmExit, so both offer to keep the draft.
        if (id == AppResources.id.left) {
            //设置标题栏左边按钮点击事件
            confirmExit();
        } else if (id == AppResources.id.righttext) {
            // An unsigned doctor gets a two-button dialog; the positive button opens the signature
            // page with fromConsulation set, and sending stops here.
            if (!doctorSigned) {
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
                builder.setMessage("\u60a8\u8fd8\u6ca1\u6709\u4e2a\u4eba\u7b7e\u540d\uff0c\n\u6dfb\u52a0\u7b7e\u540d\u540e\u518d\u6765\u56de\u590d\u4f1a\u8bca\u610f\u89c1\u5427~");
                builder.setPositiveButton("\u6dfb\u52a0\u7b7e\u540d", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ARouter.getInstance().build("/settings/mysign").withBoolean("fromConsulation",true).navigation(ConsultationReplyActivity.this);
                    }
                });
                builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                CustomDialog dialog = builder.create();
                dialog.show();
                return;
            }
            //添加点击发送按钮的对话框弹出框
            if(isModify == 1){
                showModifyConfirmDialog();
            }else{
                // The submitting guard ignores taps while an upload chain is running;
                // resetUploadState clears the previous attempt's ids and index before a new chain
                // starts.
                if(!submitting){
                    resetUploadState();
                    uploadPhotos(scalePhotos(getRealPhotoList()));
                }
            }
        }
    }

    /**
     * Adds a confirmation step for the modify flow; only its positive button starts the same
     * upload-and-submit chain that handle starts directly.
     */
    private void showModifyConfirmDialog(){
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
                getActivity());
        builder.setMessage(AppResources.string.ngr_consult_reply_only_once_modify_alert_hint);
        builder.setNegativeButton(AppResources.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(AppResources.string.ngr_consult_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //上传图片，标记为正在向服务端提交
                if(!submitting){
                    resetUploadState();
                    uploadPhotos(scalePhotos(getRealPhotoList()));
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both template buttons are wired through setClickableItems in onCreate; a chosen template
        // comes back as a TemplateEvent.
        if (id == AppResources.id.choosetemplate) {
            //选择模板
            DoctorTemplateListActivity.start(this, "2");
        } else if (id == AppResources.id.addtemplate) {
            //添加为模板
            saveAsTemplate();
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        //根据Intent获取Activity跳转传递的值
        meetClinicResultId = intent.getIntExtra("meetclinicResultId", 0);
        meetClinicResult = (MeetClinicResult) intent.getSerializableExtra("mMeetclinicResult");
        meetClinic = (MeetClinic) intent.getSerializableExtra("mMeetclinic");
        paymentType = intent.getIntExtra("paymentType", 0);
        isModify = intent.getIntExtra("isModify",0);
    }

    @Override
    public Object getInstanceParam(Object tag) {
        // Only the top bar fragment gets parameters; any other tag gets null.
        if (tag.getClass() == TopbarFragment.class) {
            //修改标题栏
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(AppResources.layout.fragment_bar_top_1);
            param.setLeftId(AppResources.drawable.ngr_entrysource_back_white);
            param.setRightText(getText(AppResources.string.ngr_consult_consultation_wancheng).toString());
            param.setText(getText(AppResources.string.ngr_consult_consultation_huizhenyijianbiaoti)
                    .toString());
            // The landscape layout uses a larger title text size.
            if(OrientationUtils.isLandscape(this)){
                param.setTitleTextSize(getResources().getDimensionPixelOffset(AppResources.dimen.textsize_48));

            }
            return param;
        } else {
            return null;
        }
    }

    /**
     * Appends the chosen template's text to the current content instead of replacing it.
     */
    public void onEventMainThread(DoctorTemplateListActivity.TemplateEvent event) {
        Doctortemp doctortemp = event.getTemplate();
        String content = commentContent.getText().toString();
        commentContent.setText(content + (doctortemp.getTempText()));
    }

    private void saveAsTemplate() {
        String content = commentContent.getText().toString();
        // The first grid entry is a photo, not the add button, whenever at least one photo exists;
        // photos with empty text are refused, because only text can become a template.
        if (!photoList.get(0).isAddFlag && TextUtils.isEmpty(content)) {
            ToastUtil.show("\u6682\u4e0d\u652f\u6301\u6dfb\u52a0\u56fe\u7247\u4e3a\u6a21\u677f");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(AppResources.string.ngr_consult_consultation_shurumobanneirong,
                    Toast.LENGTH_SHORT);
        } else {
            // The template category string matches the one passed to
            // DoctorTemplateListActivity.start, so saved templates appear in that list; the doctor
            // id string must parse as an int.
            AddDoctorTemplateAction saveTemplateAction = new AddDoctorTemplateAction(
                    this, Integer.parseInt(AppSession.doctorId), "2", commentContent.getText()
                            .toString());
            saveTemplateAction.setFailCallback(new ActionCallbacks.FailCallback() {
                @Override
                public void processFail(int failedNo, String tips) {
                    ToastUtil.show(AppResources.string.ngr_consult_consultation_baocunshibai,
                            Toast.LENGTH_SHORT);
                }
            });
            saveTemplateAction.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {
                    ToastUtil.show(AppResources.string.ngr_consult_consultation_baocunchenggong,
                            Toast.LENGTH_SHORT);
                }
            });
            saveTemplateAction.execute();
        }
    }

    /**
     * Stores the current text and the uploaded file ids after a successful "save only", so
     * reopening this result restores the draft.
     */
    private void saveLocalReply() {
        if (meetClinicResult != null) {
            replyCache.putString(String.valueOf(meetClinicResult.getMeetClinicResultId()),
                    commentContent.getText().toString());
            replyCache.putString(
                    String.valueOf(meetClinicResult.getMeetClinicResultId() + "img"),
                    StringUtils.isEmpty(uploadedImages) ? "" : uploadedImages);
        } else {
            replyCache.putString(String.valueOf(meetClinicResultId), commentContent.getText()
                    .toString());
            replyCache.putString(String.valueOf(meetClinicResultId) + "img",
                    StringUtils.isEmpty(uploadedImages) ? "" : uploadedImages);
        }
    }

    /**
     * Returns the upload chain to its start and re-enables sending; it is called before each new
     * chain and on every failure path.
     */
    private void resetUploadState(){
        uploadedImages = "";
        uploadedFileIds.clear();
        uploadIndex = 0;
        submitting = false;
    }

    private void checkDoctorSign() {
        IsDoctorSignRequest request = new IsDoctorSignRequest();
        // Asks the server whether the logged-in doctor has a signature; the loading dialog is
        // dismissed on both outcomes, and a failure leaves doctorSigned unchanged.
        request.docId = AppSession.getInstance().getLoginInfo().getBody().getProperties()
                .getDoctor().getDoctorId();
        LoadingDialog.show(this);
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                IsDoctorSignResponse signResponse = (IsDoctorSignResponse) response;
                doctorSigned = signResponse.flag;
                LoadingDialog.dismiss();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errCode, String errMsg) {
                LoadingDialog.dismiss();
            }
        });
    }


    private void initPhotoList() {
        photoList = new ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent>();
        if(meetClinicResult != null){
            // The cached image list is comma-joined, as written by confirmExit or saveLocalReply;
            // entries can be file paths or server file ids.
            savedPhotoIds = replyCache.getString(meetClinicResult.getMeetClinicResultId() + "img", "");
        }else{
            savedPhotoIds = replyCache.getString(meetClinicResultId + "img", "");
        }
        ConsultAdviceReplyAdapter.PhotoReplyEvent photoReplyEvent = null;
        if(StringUtils.isEmpty(savedPhotoIds)){
            photoReplyEvent = new ConsultAdviceReplyAdapter.PhotoReplyEvent(null, true);
            photoList.add(photoReplyEvent);
        }else{
            // Traced: a cache of "a,b" gives [a, b, add]; "a,b,c" gives three photos and no add
            // entry, because the grid is full.
            ArrayList<String> list = new ArrayList<>(Arrays.asList(savedPhotoIds.split(",")));
            for(String realPath : list){
                photoReplyEvent = new ConsultAdviceReplyAdapter.PhotoReplyEvent(realPath, false);
                photoList.add(photoReplyEvent);
            }
            if(photoList.size() < 3){
                photoReplyEvent = new ConsultAdviceReplyAdapter.PhotoReplyEvent(null, true);
                photoList.add(photoReplyEvent);
            }
        }
        photoAdapter = new ConsultAdviceReplyAdapter(photoList, this, new ConsultAdviceReplyAdapter.ReplyClickListener() {
            @Override
            public void onReplyClick(View v, int position, boolean isAddBtn) {
                if(isAddBtn){
                    // The picker popup is created on the first tap and reused afterwards.
                    if (photoPopup == null) {
                        photoPopup = new PhotoPickPopup(ConsultationReplyActivity.this, AppResources.layout.ngr_consult_popwin_advice_reply_img);
                        photoPopup.setClickListener(new InternalClickListener() {
                            @Override
                            public void onClickInternal(View v) {
                                if (v.getId() == AppResources.id.tv_gallery) {
                                    photoPopup.dismiss();
                                    // Picker mode 2 is gallery and 1 is camera; the class name is
                                    // passed so onEventMainThread(PhotoEvent) can tell its own
                                    // results apart. With one photo (size 2) the count is 3 - 2 +
                                    // 1 = 2.
                                    PhotoMultiSelectActivity.start(getActivity(), 2, ConsultationReplyActivity.class.getName(), maxPhotoCount - photoList.size() + 1);
                                } else if (v.getId() == AppResources.id.tv_camera) {
                                    photoPopup.dismiss();
                                    PhotoMultiSelectActivity.start(getActivity(), 1, ConsultationReplyActivity.class.getName(), maxPhotoCount - photoList.size() + 1);
                                } else if (v.getId() == AppResources.id.tv_cancel) {
                                    photoPopup.dismiss();
                                }
                            }
                        });
                    }
                    // The keyboard is hidden so the popup is not covered by it.
                    hideKeyboard();
                    photoPopup.show();
                }else{
                    // A tap on a photo opens the pager with the whole list, including any add
                    // entry, and the tapped position.
                    ConsultationPhotoPageActivity.start(ConsultationReplyActivity.this, photoList, position, true);
                }
            }
        });
        photoGrid.setAdapter(photoAdapter);
    }

    public void onEventMainThread(PhotoEvent event) {
        // Photo results for other screens are ignored, because every registered subscriber
        // receives each PhotoEvent.
        if(!ConsultationReplyActivity.class.getName().equals(event.getClassName())){
            return;
        }
        for(String path : event.getMultiList()){
            ConsultAdviceReplyAdapter.PhotoReplyEvent photoReplyEvent = new ConsultAdviceReplyAdapter.PhotoReplyEvent(path, false);
            // New photos are inserted before the last entry, the add button, so it stays at the
            // end.
            photoList.add(photoList.size() - 1, photoReplyEvent);
        }
        // Four entries means three photos plus the add button; the add entry at index 3 is
        // dropped. Traced: [a, add] plus two picks gives [a, b, c, add], then [a, b, c].
        if(photoList.size() == 4){
            photoList.remove(3);
        }
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Takes an edited photo list from the event bus, replaces the grid contents with it, and adds
     * the add entry back when fewer than three remain.
     */
    public void onEventMainThread(ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> newList){
        photoList.clear();
        photoList.addAll(newList);
        if(photoList.size() < 3){
            ConsultAdviceReplyAdapter.PhotoReplyEvent photoReplyEvent = new ConsultAdviceReplyAdapter.PhotoReplyEvent(null, true);
            photoList.add(photoReplyEvent);
        }
        photoAdapter.notifyDataSetChanged();
    }

    //去掉添加图片按钮项
    private ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> getRealPhotoList(){
        // ArrayList.clone is shallow, so the entries are the same objects as in photoList, and
        // scalePhotos' path changes also show in the grid's list.
        ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> realList = (ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent>) photoList.clone();
        int last = realList.size() - 1;
        // Assumes a non-empty list; photoList always holds at least the add entry or one photo.
        if(realList.get(last).isAddFlag){
            realList.remove(last);
        }
        return realList;
    }

    private ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> scalePhotos(ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> realPhotoList){
        for(ConsultAdviceReplyAdapter.PhotoReplyEvent photoReplyEvent : realPhotoList){
            // A path without "/" is treated as an id that is already on the server and is left
            // unchanged; any other path is replaced with the result of ImageFactory.getScaleImage
            // before upload.
            if(isLocalPhoto(photoReplyEvent.photoPath)){
                continue;
            }else{
                photoReplyEvent.photoPath = ImageFactory.getScaleImage(photoReplyEvent.photoPath);
            }
        }
        return realPhotoList;
    }

    /**
     * Upload progress shared by the recursive uploadPhotos calls and their callbacks: the joined
     * id string, the ids collected so far, and the position of the next photo.
     */
    private String uploadedImages = "";
    private ArrayList<String> uploadedFileIds = new ArrayList<>();
    private int uploadIndex = 0;

    private void uploadPhotos(final ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> photos) {
        // With no photos the chain goes straight to submitReply, which still requires text.
        if (!CollectionUtils.isNotEmpty(photos)) {
            submitReply(photos);
            return;
        }
        this.submitting = true;
        LoadingDialog.showWithMessage(this, "\u6b63\u5728\u4e0a\u4f20\u56fe\u7247", false, false);
        // Entries that are already ids skip the network call and are added to the id list
        // directly, then the method recurses to the next index.
        if(isLocalPhoto(photos.get(uploadIndex).photoPath)){
            uploadedFileIds.add(photos.get(uploadIndex).photoPath);
            if (uploadIndex == (photos.size() - 1)) {
                LoadingDialog.dismiss();
                // ArrayList.toString gives "[a, b]"; stripping the brackets and spaces yields
                // "a,b", the reportImgs format that the request and the draft cache use.
                uploadedImages = uploadedFileIds.toString().substring(1, uploadedFileIds.toString().length() - 1).replace(" ", "");
                submitReply(photos);
                // The index is reset after submitReply because the dialogs it opens run later; by
                // then uploadedImages already holds the final string.
                uploadIndex = 0;
                submitting = false;
            } else {
                uploadIndex += 1;
                uploadPhotos(photos);
            }
        }else{
            // Uploads one file; the next upload starts only from this callback, so the files go
            // strictly one after another in list order.
            FileUploadTask uploadTask = new FileUploadTask(this, "cdr-img", photos.get(uploadIndex).photoPath, AppSession.doctor.doctorId, 31, "photo");
            uploadTask.setShowLoading(false);
            uploadTask.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseInfo.result);
                        // The server's file id is read from record.fileId; a missing field lands
                        // in the catch block and aborts the whole chain.
                        String fileId = jsonObject.getJSONObject("record").getString("fileId");
                        uploadedFileIds.add(fileId);
                        if (uploadIndex == (photos.size() - 1)) {
                            uploadedImages = uploadedFileIds.toString().substring(1, uploadedFileIds.toString().length() - 1).replace(" ", "");
                            LoadingDialog.dismiss();
                            submitReply(photos);
                            uploadIndex = 0;
                            submitting = false;
                        } else {
                            uploadIndex += 1;
                            uploadPhotos(photos);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show("\u4e0a\u4f20\u56fe\u7247\u5931\u8d25");
                        // Any failure discards the ids collected so far; the next send uploads
                        // every photo again.
                        resetUploadState();
                        LoadingDialog.dismiss();
                    }
                }
            });
            uploadTask.setFailCallback(new ActionCallbacks.FailCallback() {
                @Override
                public void processFail(int failedNo, String tips) {
                    ToastUtil.show("\u4e0a\u4f20\u56fe\u7247\u5931\u8d25");
                    resetUploadState();
                    LoadingDialog.dismiss();
                }
            });
            uploadTask.start();
        }
    }

    private void submitReply(final ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> photos) {
        // A reply needs text or at least one photo; otherwise only a toast is shown.
        if (StringUtils.isEmpty(commentContent.getText().toString()) && !CollectionUtils.isNotEmpty(photos)) {
            ToastUtil.show(AppResources.string.ngr_consult_text_is_null);
        } else {
            // Modify mode sends immediately after the earlier confirmation; a new reply asks
            // whether to only save or to submit.
            if(isModify == 1){
                saveReportByHttp();
            }else{
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
                builder.setMessage(AppResources.string.ngr_consult_consultation_huizhenyijianhuifuqueren);
                builder.setNegativeButton(AppResources.string.ngr_consult_consultation_jinbaocun,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //保存到本地
                                SaveMeetReport_SaveMeetReportNewAction.Param1 param1 = new SaveMeetReport_SaveMeetReportNewAction.Param1();
                                param1.meetReport = commentContent.getText().toString();
                                param1.reportImgs = uploadedImages;
                                if (meetClinicResult != null) {
                                    // A null department from the result object leaves exeDepart
                                    // unset rather than overwriting it.
                                    if(meetClinicResult.getExeDepart() != null){
                                        param1.exeDepart = meetClinicResult.getExeDepart();
                                    }
                                    param1.exeDoctor = meetClinicResult.getExeDoctor();
                                    param1.exeOrgan = meetClinicResult.getExeOrgan();
                                    param1.meetClinicResultId = meetClinicResult.getMeetClinicResultId();
                                } else {
                                    // Without a result object the executing doctor, department and
                                    // organisation come from the logged-in session.
                                    param1.exeDepart = AppSession.getInstance().getLoginInfo()
                                            .getBody().getProperties().getEmployment().getDepartment();
                                    param1.exeDoctor = AppSession.doctor.doctorId;
                                    param1.exeOrgan = AppSession.doctor.getOrgan();
                                    param1.meetClinicResultId = meetClinicResultId;
                                }
                                SaveMeetReport_SaveMeetReportNewAction action = new SaveMeetReport_SaveMeetReportNewAction(
                                        ConsultationReplyActivity.this, param1);
                                action.setSuccessListener(localSaveCallback);
                                action.setFailCallback(failCallback);
                                action.execute();
                            }
                        });
                builder.setPositiveButton(AppResources.string.ngr_consult_consultation_huifuyijian,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The submit path saves the report, then completes the
                                // consultation inside submitCallback.
                                saveReportAction();
                            }
                        }).create().show();
            }
        }
    }
    /**
     * Success is detected by searching the raw response text for "code":200 rather than by parsing
     * it; the refresh event is posted on both outcomes.
     */
    private ActionCallbacks.RequestSuccessListener localSaveCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                saveLocalReply();
                finish();
            } else {
                ToastUtil.show(ConsultationReplyActivity.this,
                        AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
                resetUploadState();
            }
            EventBus.getDefault().post(new InformRefreshEvent());
        }
    };

    private void showPhotoGuide() {
        // The guide is shown once; the flag is written right after showing, so later focus changes
        // return here.
        if(PrefsWriter.getBoolean(PrefKeys.PREF_NAME, PrefKeys.ADVICE_PHOTO_GUIDE_SHOWN, false)){
            return;
        }
        View contentView = getLayoutInflater().inflate(AppResources.layout.ngr_consult_layout_acvice_photo_guide, null);
        PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(contentView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        //用区域外部点击事件，控制图片引导框的关闭
        popupWindow.setOutsideTouchable(true);
        int[] photoLocation = new int[2];
        photoGrid.getLocationOnScreen(photoLocation);
        //弹出框大小是我测量到的xml文件中的数值
        int xOffset = photoLocation[0] + DensityUtils.dp2px(80f);
        int yOffset = photoLocation[1] + DensityUtils.dp2px(15f);
        popupWindow.showAtLocation(photoGrid, Gravity.NO_GRAVITY, xOffset, yOffset);
        PrefsWriter.put(PrefKeys.PREF_NAME, PrefKeys.ADVICE_PHOTO_GUIDE_SHOWN, true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change; the preference check in showPhotoGuide keeps it from
        // repeating.
        showPhotoGuide();
    }

    private boolean isLocalPhoto(String photoPath){
        // Empty or null paths count as non-ids, so scalePhotos and uploadPhotos send them down the
        // upload branch.
        if(StringUtils.isEmpty(photoPath)){
            return false;
        }
        return !photoPath.contains("/");
    }

    /**
     * Shared by the save, complete and template flows: shows the server tip and resets the upload
     * state so the user can retry.
     */
    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int failedNo, String tips) {
            ToastUtil.show(ConsultationReplyActivity.this, tips, Config.shortDelay);
            resetUploadState();
        }
    };

    private ActionCallbacks.RequestSuccessListener submitCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // A saved report clears the draft, then completes the consultation with the result
            // object's ids, or with the meetClinic id and the id extra.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                clearLocalReply();
                if (meetClinicResult != null) {
                    CompleteMeetClinicAction queryAction = new CompleteMeetClinicAction(
                            ConsultationReplyActivity.this, meetClinicResult.getMeetClinicId(),
                            meetClinicResult.getMeetClinicResultId());
                    queryAction.setSuccessListener(saveCallback);
                    queryAction.setFailCallback(failCallback);
                    queryAction.execute();
                } else {
                    CompleteMeetClinicAction queryAction = new CompleteMeetClinicAction(
                            ConsultationReplyActivity.this, meetClinic.getMeetClinicId(),
                            meetClinicResultId);
                    queryAction.setSuccessListener(saveCallback);
                    queryAction.setFailCallback(failCallback);
                    queryAction.execute();
                }
            } else if(responseInfo.result.indexOf("\"code\":609") != -1){
                String msg = "";
                try {
                    msg = new JSONObject(responseInfo.result).getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With paymentType 1 only a toast appears and the screen stays open; otherwise a
                // dialog that cannot be cancelled refreshes, closes the related pages and
                // finishes.
                if(paymentType == 1){
                    ToastUtil.show(ConsultationReplyActivity.this, msg, Config.shortDelay);
                } else {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ConsultationReplyActivity.this);
                    builder.setMessage(msg);
                    builder.setCancelable(false).setNegativeButton(
                            AppResources.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    EventBus.getDefault().post(new InformRefreshEvent());
                                    EventBus.getDefault().post(new InformFinishPageEvent());
                                    finish();
                                }
                            }).show();
                }
            } else {
                ToastUtil.show(ConsultationReplyActivity.this, AppResources.string.ngr_consult_consultation_operation_failed , Config.shortDelay);
                resetUploadState();
            }
        }
    };

    /**
     * Final step of the submit chain, after CompleteMeetClinicAction succeeds.
     */
    private ActionCallbacks.RequestSuccessListener saveCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new InformRefreshEvent());
                // The finish-page event is posted only when paymentType is not 1, matching the 609
                // handling above.
                if(paymentType != 1){
                    EventBus.getDefault().post(new InformFinishPageEvent());
                }
                finish();
            } else {
                ToastUtil.show(ConsultationReplyActivity.this, AppResources.string.ngr_consult_consultation_operation_failed , Config.shortDelay);
                resetUploadState();
            }
        }
    };

    private void loadReportImages(){
        // Does nothing when the stored report has no images, so the grid built by initPhotoList
        // stays as it is.
        if (!(StringUtils.isEmpty(meetClinicResult.reportImgs))) {
            ConsultAdviceReplyAdapter.PhotoReplyEvent photoReplyEvent;
            photoList.clear();
            ArrayList<String> list = new ArrayList<>(Arrays.asList(meetClinicResult.reportImgs.split(",")));
            for (String realPath : list) {
                photoReplyEvent = new ConsultAdviceReplyAdapter.PhotoReplyEvent(
                        realPath, false);
                photoList.add(photoReplyEvent);
            }
            if (photoList.size() < 3) {
                photoReplyEvent = new ConsultAdviceReplyAdapter.PhotoReplyEvent(null, true);
                photoList.add(photoReplyEvent);
            }
            // Caps the list at three entries. Traced: ids "a,b" give [a, b, add]; "a,b,c" give
            // three photos and no add entry.
            if (photoList.size() == 4) {
                photoList.remove(3);
            }
            photoAdapter.notifyDataSetChanged();
        }
    }

    private void hideKeyboard(){
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
    }

    private void clearLocalReply(){
        // clear image ids and report cache after saving is success
        if (meetClinicResult != null) {
            replyCache.remove(String.valueOf(meetClinicResult.getMeetClinicResultId()));
            replyCache.remove(String.valueOf(meetClinicResult.getMeetClinicResultId()) + "img");
        } else {
            replyCache.remove(String.valueOf(meetClinicResultId));
            replyCache.remove(String.valueOf(meetClinicResultId) + "img");
        }
    }

    /**
     * Builds the same request as the "save only" path but chains submitCallback, which goes on to
     * complete the consultation.
     */
    private void saveReportAction(){
        SaveMeetReport_SaveMeetReportNewAction.Param1 param1 = new SaveMeetReport_SaveMeetReportNewAction.Param1();
        param1.meetReport = commentContent.getText().toString();
        param1.reportImgs = uploadedImages;
        if (meetClinicResult != null) {
            if(meetClinicResult.getExeDepart() != null){
                param1.exeDepart = meetClinicResult.getExeDepart();
            }
            param1.exeDoctor = meetClinicResult.getExeDoctor();
            param1.exeOrgan = meetClinicResult.getExeOrgan();
            param1.meetClinicResultId = meetClinicResult.getMeetClinicResultId();
        } else {
            param1.exeDepart = AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartment();
            param1.exeDoctor = AppSession.doctor.doctorId;
            param1.exeOrgan = AppSession.doctor.getOrgan();
            param1.meetClinicResultId = meetClinicResultId;
        }
        SaveMeetReport_SaveMeetReportNewAction action = new SaveMeetReport_SaveMeetReportNewAction(
                ConsultationReplyActivity.this, param1);
        action.setSuccessListener(submitCallback);
        action.setFailCallback(failCallback);
        action.execute();
    }

    private void saveReportByHttp(){
        // Modify flow over the Retrofit-style API with the isModify flag; the subscription is
        // bound to the DESTROY event, so its callbacks stop once the activity is destroyed.
        LoadingDialog.show(this);
        SaveMeetReportNewRequestBean param = new SaveMeetReportNewRequestBean();
        param.meetReport = commentContent.getText().toString();
        param.reportImgs = uploadedImages;
        if (meetClinicResult != null) {
            if(meetClinicResult.getExeDepart() != null){
                param.exeDepart = meetClinicResult.getExeDepart();
            }
            param.exeDoctor = meetClinicResult.getExeDoctor();
            param.exeOrgan = meetClinicResult.getExeOrgan();
            param.meetClinicResultId = meetClinicResult.getMeetClinicResultId();
        } else {
            param.exeDepart = AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartment();
            param.exeDoctor = AppSession.doctor.doctorId;
            param.exeOrgan = AppSession.doctor.getOrgan();
            param.meetClinicResultId = meetClinicResultId;
        }
        HttpClient.getInstance().create(ConsultationApi.class).saveReportAndNotify(param, isModify)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>(){
                    // Results need no handling; closing the screen happens in onComplete.
                    public void handleResult(String message) {

                    }

                    @Override
                    public void onNext(String message) {
                        handleResult(message);
                    }

                    @Override
                    public void onComplete() {
                        // Completion means success: the draft is cleared, the list screens are
                        // told to refresh, and this screen closes.
                        LoadingDialog.dismiss();
                        clearLocalReply();
                        EventBus.getDefault().post(new InformRefreshEvent());
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // Server errors carry a code; 609 gets the same toast-or-dialog handling
                        // as in submitCallback, and other codes show the server text or a generic
                        // failure.
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable responeThrowable = (ExceptionHandle.ResponeThrowable)e;
                            String msg = "";
                            if (!StringUtils.isEmpty(responeThrowable.getMessage())) {
                                msg = responeThrowable.getMessage();
                            }
                            if(responeThrowable.code == 609){
                                if(paymentType == 1){
                                    ToastUtil.show(ConsultationReplyActivity.this, msg, Config.shortDelay);
                                } else {
                                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ConsultationReplyActivity.this);
                                    builder.setMessage(msg);
                                    builder.setCancelable(false).setNegativeButton(
                                            AppResources.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    EventBus.getDefault().post(new InformRefreshEvent());
                                                    EventBus.getDefault().post(new InformFinishPageEvent());
                                                    finish();
                                                }
                                            }).show();
                                }
                            } else {
                                if (StringUtils.isEmpty(msg)) {
                                    ToastUtil.show(ConsultationReplyActivity.this, AppResources.string.ngr_consult_consultation_operation_failed , Config.shortDelay);
                                } else {
                                    ToastUtil.show(ConsultationReplyActivity.this, msg, Config.shortDelay);
                                }
                                resetUploadState();
                            }
                        } else {
                            // Errors without a server code, such as network failures, show the
                            // generic failure and re-enable sending.
                            ToastUtil.show(ConsultationReplyActivity.this, AppResources.string.ngr_consult_consultation_operation_failed , Config.shortDelay);
                            resetUploadState();
                        }
                    }
                });
    }


    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit(){
        final String content = commentContent.getText().toString();
        final ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> list = getRealPhotoList();
        // With no text and no photos the screen closes without asking.
        if(StringUtils.isEmpty(content) && !CollectionUtils.isNotEmpty(list)){
            finish();
        }else{
            ArrayList<String> paths = new ArrayList<>();
            for(ConsultAdviceReplyAdapter.PhotoReplyEvent photoReplyEvent : list){
                paths.add(photoReplyEvent.photoPath);
            }
            // Joins the current paths the same way as uploadPhotos ("[a, b]" becomes "a,b");
            // unsent photos are kept as local paths and uploaded on the next send.
            final String imageIds = paths.toString().substring(1, paths.toString().length() - 1).replace(" ", "");
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
            builder.setMessage(AppResources.string.ngr_consult_consultation_huizhenyijiantuichutishi);
            builder.setPositiveButton(AppResources.string.ngr_consult_consultation_baocun,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saving writes both draft keys, and initPhotoList and onCreate
                            // restore them on the next visit to this result.
                            if (meetClinicResult != null) {
                                replyCache.putString(String.valueOf(meetClinicResult.getMeetClinicResultId()), commentContent.getText().toString());
                                replyCache.putString(String.valueOf(meetClinicResult.getMeetClinicResultId()) + "img",
                                        StringUtils.isEmpty(imageIds) ? "" : imageIds);
                            } else {
                                replyCache.putString(String.valueOf(meetClinicResultId), commentContent.getText().toString());
                                replyCache.putString(String.valueOf(meetClinicResultId) + "img",
                                        StringUtils.isEmpty(imageIds) ? "" : imageIds);
                            }
                            finish();
                        }
                    });
            builder.setNegativeButton(AppResources.string.ngr_consult_consultation_bubaocun,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            final CustomDialog dialog = builder.create();
            // The button colours are set in the show listener, because the dialog's buttons exist
            // only once it is shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface shownDialog) {
                    Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    okButton.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(),
                            AppResources.color.ngr_textColorPrimary));
                    Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    cancelButton.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(),
                            AppResources.color.textColorBlue));
                }
            });
            dialog.show();
        }
    }
}
