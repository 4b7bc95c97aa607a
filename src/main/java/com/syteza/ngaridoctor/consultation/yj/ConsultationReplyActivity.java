/*
 * Shows a form in which a doctor writes a consultation reply, with up to three photos, and then
 * saves it or sends it. Text and photo lists are kept as drafts in preferences, keyed by the
 * result id for the text and by the result id plus "img" for a comma-joined image list. Sending
 * first checks the signature flag that onResume refreshes. It then runs a chain through
 * getPhotoListWithoutAdd, scaleImages and uploadImages, which fills uploadedFileIds and
 * reportImages before checkAndSubmit picks submitReport, submitReply (followed by
 * finishConsultation) or submitModifiedReport. EventBus delivers picked photos, edited photo lists
 * and chosen templates back to the main-thread handlers, and resetUploadState returns the shared
 * upload fields to idle after any failure.
 */
package com.syteza.ngaridoctor.consultation.yj;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.photo.PhotoMultiSelectActivity;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.action.FileUploadTask;
import com.syteza.ngaridoctor.action.SaveMeetReport_SaveMeetReportNewAction;
import com.syteza.ngaridoctor.action.SaveTemplateTask;
import com.syteza.ngaridoctor.action.SendConsultationTask;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.consultation.ConsultationPhotoPageActivity;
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
import com.syteza.ngaridoctor.popup.BasePopWindow;
import com.syteza.ngaridoctor.publicmodule.DoctorTemplateListActivity;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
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

/**
 * 会诊系统 会诊回复单
 */
@Route(path = "/consult/consultationReply_yj")
public class ConsultationReplyActivity extends SysFragmentActivity {
    private TextView summaryTextView;
    private ScrollView summaryScrollView;
    private TextView countTextView;

    private EditText commentEditText;
    private static Pattern digitPattern = Pattern.compile("[0-9]*");
    /**
     * Starts false and is overwritten by checkDoctorSign on every resume; while false, the send
     * button only offers the signature dialog.
     */
    private boolean doctorSigned = false;
    /**
     * Used as the draft key and request id only when meetClinicResult is absent; defaults to 0
     * when the intent lacks the extra.
     */
    private int meetClinicResultId;
    /**
     * When non-null, its ids take precedence over meetClinicResultId and meetClinic everywhere in
     * this class.
     */
    private MeetClinicResult meetClinicResult;
    private MeetClinic meetClinic;
    /**
     * Grid capacity in photos; several size checks below use the literal 3 for the same limit.
     */
    private int maxPhotoCount = 3;
    /**
     * Holds drafts under two keys per reply: the id string for the text and the id followed by
     * "img" for the comma-joined image list.
     */
    private PrefsWriter draftStore;
    private GridView replyGridView;
    private ConsultAdviceReplyAdapter replyAdapter;
    /**
     * Items backing the grid; when fewer than three photos are present, the last item is an add
     * placeholder with isAddFlag set and a null path.
     */
    private ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> photoEvents;
    private BasePopWindow photoPopup;
    /**
     * Draft text read in onCreate; together with draftImages it decides whether modify mode
     * prefills from the server result.
     */
    private String draftText;
    private String draftImages;
    /**
     * A value of 1 keeps the finish-page event from being posted and turns 609 responses into
     * toasts instead of blocking dialogs.
     */
    private int paymentType;  //会诊付费方式
    /**
     * A value of 1 selects the modify flow: prefill from the server, an extra confirmation, and
     * submitModifiedReport instead of the save-or-reply dialog.
     */
    private int modifyFlag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_consultation_reply_yj, AppResources.id.topbar_fragment, -1);
        // Returns before any view, draft or EventBus setup when the session check fails.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        draftStore = new PrefsWriter(this, PrefKeys.prefsName);
        commentEditText = (EditText) findViewById(AppResources.id.comment_content);
        countTextView = (TextView) findViewById(AppResources.id.textcount);
        summaryTextView = (TextView) findViewById(AppResources.id.bingqingzhaiyao);
        // Prefixes the patient condition from meetClinic with the summary label; meetClinic comes
        // from the intent extras read in resloveIntent.
        summaryTextView.setText(getText(AppResources.string.ngr_consult_consultation_bingqingzhaiyao) + meetClinic.getPatientCondition());
        summaryScrollView = (ScrollView) findViewById(AppResources.id.layout_bingqingzhaiyao);
        replyGridView = (GridView) findViewById(AppResources.id.gv_consult_reply);

        //计算输入字数
        commentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Shows how many of the 5000 characters remain only near the limit: 4960 characters
            // give 40 in grey, 4995 give 5 in red, and 100 give an empty label; counts past the
            // limit give negative numbers, also in red.
            @Override
            public void afterTextChanged(Editable s) {
                int length = s.toString().length();
                int i = 5000 - s.toString().length();
                if (i <= 50 && i > 10) {
                    countTextView.setText(String.valueOf(i));
                    countTextView.setTextColor(0xFF636363);
                } else if (i <= 10) {
                    countTextView.setText(String.valueOf(i));
                    countTextView.setTextColor(Color.RED);
                } else if (i > 50) {
                    countTextView.setText("");
                }
            }
        });
        // Reads the draft text under the same key that saveDraft, confirmExit and clearDraft use,
        // so a reopened reply resumes where it stopped.
        if (meetClinicResult != null) {
            draftText = draftStore.getString(String.valueOf(meetClinicResult.getMeetClinicResultId()), "");
        } else {
            draftText = draftStore.getString(String.valueOf(meetClinicResultId), "");
        }
        commentEditText.setText(draftText);
        // Must run before the modify check below, because it fills draftImages and creates
        // replyAdapter, which loadReportImages needs.
        initPhotoGrid();
        // Prefills from the server result only in modify mode and only when no local draft exists,
        // so unsent local edits win over the stored report; this branch dereferences
        // meetClinicResult.
        if (modifyFlag == 1 && StringUtils.isEmpty(draftImages) && StringUtils.isEmpty(draftText)) {
            loadReportImages();
            if (!StringUtils.isEmpty(meetClinicResult.getMeetReport())) {
                commentEditText.setText(meetClinicResult.getMeetReport());
                commentEditText.setSelection(meetClinicResult.getMeetReport().length());
            }
        }
        // Registers the template buttons so their clicks reach onClick.
        setClickableItems(new int[]{AppResources.id.choosetemplate, AppResources.id.addtemplate});
        // Enables the onEventMainThread handlers for templates, picked photos and edited photo
        // lists.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries the signature on every resume, so returning from the signature screen updates
        // doctorSigned without reopening this page.
        checkDoctorSign();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        photoEvents = null;
    }

    @Override
    public void handle(View view, Object object) {
        if (view != null) {
            int i = view.getId();
            if (i == AppResources.id.left) {
                confirmExit();

            } else if (i == AppResources.id.righttext) {//右上角发送按钮点击事件
                //判断是否签名
                if (!doctorSigned) {
                    // Sending is blocked without a signature; the positive button opens the
                    // signature page with fromConsulation set, and onResume then refreshes the
                    // flag.
                    new CustomDialog.AlertDialogBuilder(this)
                            .setMessage("您还没有个人签名，\n添加签名后再来回复会诊意见吧~")
                            .setPositiveButton("添加签名", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ARouter.getInstance().build("/settings/mysign").withBoolean("fromConsulation", true).navigation(ConsultationReplyActivity.this);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                    return;
                }
                // Modify mode asks for an extra confirmation first; both paths then run the same
                // upload chain.
                if (modifyFlag == 1) {
                    showModifyAlert();
                } else {
                    // The submitting guard stops a second tap from starting a parallel upload
                    // chain, and resetUploadState clears ids left by an earlier attempt.
                    if (!submitting) {
                        resetUploadState();
                        // clone copies only the list, so scaleImages rewrites photoPath on the
                        // same item objects the grid shows.
                        uploadImages(scaleImages(getPhotoListWithoutAdd()));
                    }
                }
            }
        }
    }

    /**
     * Confirmation shown only in modify mode; its send button starts the same guarded upload chain
     * as the non-modify path in handle.
     */
    private void showModifyAlert() {
        CustomDialog.AlertDialogBuilder alertDialogBuilder = new CustomDialog.AlertDialogBuilder(this.getActivity());
        alertDialogBuilder.setMessage(AppResources.string.ngr_consult_reply_only_once_modify_alert_hint);
        alertDialogBuilder.setNegativeButton(AppResources.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(AppResources.string.ngr_consult_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!submitting) {
                    resetUploadState();
                    uploadImages(scaleImages(getPhotoListWithoutAdd()));
                }
            }
        });
        alertDialogBuilder.create().show();
    }


    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == AppResources.id.choosetemplate) {
            DoctorTemplateListActivity.start(this, "2");
        } else if (vid == AppResources.id.addtemplate) {
            saveAsTemplate();
        }
    }


    @Override
    public void resloveIntent(Intent intent) {
        meetClinicResultId = intent.getIntExtra("meetclinicResultId", 0);
        meetClinicResult = (MeetClinicResult) intent.getSerializableExtra("mMeetclinicResult");
        meetClinic = (MeetClinic) intent.getSerializableExtra("mMeetclinic");
        paymentType = intent.getIntExtra("paymentType", 0);
        modifyFlag = intent.getIntExtra("isModify", 0);
    }

    @Override
    public Object getInstanceParam(Object object) {
        TopbarFragment.TopbarParam topbarParam;
        if (object.getClass() == TopbarFragment.class) {
            topbarParam = new TopbarFragment.TopbarParam();
            topbarParam.setLayoutId(AppResources.layout.fragment_bar_top_1);
            topbarParam.setLeftId(AppResources.drawable.ngr_entrysource_back_white);
            topbarParam.setRightText(ConsultationReplyActivity.this.getText(AppResources.string.ngr_consult_consultation_wancheng).toString());
            topbarParam.setText(ConsultationReplyActivity.this.getText(AppResources.string.ngr_consult_consultation_huizhenyijianbiaoti).toString());
            if (OrientationUtils.isLandscape(this)) {
                topbarParam.setTitleTextSize(getResources().getDimensionPixelOffset(AppResources.dimen.textsize_48));
            }
            return topbarParam;
        }
        return null;
    }

    /**
     * Appends the template text to whatever is already typed instead of replacing it.
     */
    public void onEventMainThread(DoctorTemplateListActivity.TemplateEvent event) {
        Doctortemp doctortemp = event.getTemplate();
        String content = commentEditText.getText().toString();
        commentEditText.setText(content + doctortemp.getTempText());
    }


    /**
     * Saves only the typed text as a doctor template of type "2"; photos are never saved.
     */
    private void saveAsTemplate() {
        String content = commentEditText.getText().toString();
        // When the first grid item is not the add placeholder, at least one photo exists, so a
        // photo-only reply gets a dedicated message instead of the empty-text one.
        if (!photoEvents.get(0).isAddFlag && TextUtils.isEmpty(content)) {
            ToastUtil.show("暂不支持添加图片为模板");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(AppResources.string.ngr_consult_consultation_shurumobanneirong, Toast.LENGTH_SHORT);
            return;
        }
        SaveTemplateTask task = new SaveTemplateTask(this, Integer.parseInt(AppSession.doctorId), "2", commentEditText.getText().toString());
        task.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String msg) {
                ToastUtil.show(AppResources.string.ngr_consult_consultation_baocunshibai, Toast.LENGTH_SHORT);
            }
        });
        task.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> bean) {
                ToastUtil.show(AppResources.string.ngr_consult_consultation_baocunchenggong, Toast.LENGTH_SHORT);
            }
        });
        task.execute();
    }

    /**
     * Success handler for SendConsultationTask: any response containing the substring "code":200
     * posts a refresh, posts a finish-page event unless paymentType is 1, and closes; anything
     * else shows a failure toast and resets upload state.
     */
    private ActionCallbacks.RequestSuccessListener saveRefreshCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> bean) {
            if (bean.result.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new InformRefreshEvent());
                if (paymentType != 1) {
                    EventBus.getDefault().post(new InformFinishPageEvent());
                }
                finish();
            } else {
                ToastUtil.show(ConsultationReplyActivity.this, AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
                resetUploadState();
            }
        }
    };

    /**
     * On a "code":200 response this keeps the current text and uploaded ids as a draft and closes;
     * the refresh event is posted whether or not the call succeeded.
     */
    private ActionCallbacks.RequestSuccessListener saveAndFinishCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> bean) {
            if (bean.result.indexOf("\"code\":200") != -1) {
                saveDraft();
                finish();
            } else {
                ToastUtil.show(ConsultationReplyActivity.this, AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
                resetUploadState();
            }
            EventBus.getDefault().post(new InformRefreshEvent());

        }
    };


    /**
     * Stores the text and the uploaded id list under the same keys initPhotoGrid and onCreate
     * read, writing an empty string when no images were uploaded.
     */
    private void saveDraft() {
        if (meetClinicResult != null) {
            draftStore.putString(String.valueOf(meetClinicResult.getMeetClinicResultId()), commentEditText.getText().toString());
            draftStore.putString(String.valueOf(meetClinicResult.getMeetClinicResultId() + "img"), StringUtils.isEmpty(reportImages) ? "" : reportImages);
        } else {
            draftStore.putString(String.valueOf(meetClinicResultId), commentEditText.getText().toString());
            draftStore.putString(String.valueOf(meetClinicResultId) + "img", StringUtils.isEmpty(reportImages) ? "" : reportImages);
        }
    }

    /**
     * Checks the response by substring: "code":200 clears the draft and sends the consultation
     * with the ids from meetClinicResult or the fallback fields, "code":609 shows the server
     * message, and any other code shows a failure toast and resets.
     */
    private ActionCallbacks.RequestSuccessListener sendCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> bean) {

            if (bean.result.indexOf("\"code\":200") != -1) {
                clearDraft();

                if (meetClinicResult != null) {
                    SendConsultationTask task = new SendConsultationTask(ConsultationReplyActivity.this, meetClinicResult.getMeetClinicId(), meetClinicResult.getMeetClinicResultId());
                    task.setSuccessListener(saveRefreshCallback);
                    task.setFailCallback(sendFailCallback);
                    task.execute();
                } else {
                    SendConsultationTask task = new SendConsultationTask(ConsultationReplyActivity.this, meetClinic.getMeetClinicId(),
                            meetClinicResultId);
                    task.setSuccessListener(saveRefreshCallback);
                    task.setFailCallback(sendFailCallback);
                    task.execute();
                }
            } else if (bean.result.indexOf("\"code\":609") != -1) {
                // If the body cannot be parsed, msg stays empty and the toast or dialog below
                // shows an empty message.
                JSONObject jsonObject = null;
                String msg = "";
                try {
                    jsonObject = new JSONObject(bean.result);
                    msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (paymentType == 1) {
                    ToastUtil.show(ConsultationReplyActivity.this, msg, Config.shortDelay);
                } else {
                    // The dialog cannot be cancelled, so the only way out is OK, which posts
                    // refresh and finish-page events and closes this page.
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ConsultationReplyActivity.this);
                    builder.setMessage(msg);
                    builder.setCancelable(false).setNegativeButton(AppResources.string.ngr_consult_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    EventBus.getDefault().post(new InformRefreshEvent());
                                    EventBus.getDefault().post(new InformFinishPageEvent());
                                    finish();
                                }
                            }).show();
                }
            } else {
                ToastUtil.show(ConsultationReplyActivity.this, AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
                resetUploadState();
            }
        }
    };

    /**
     * Shared failure handler for SendConsultationTask: shows the generic failure toast and resets
     * upload state so the user can send again.
     */
    private ActionCallbacks.FailCallback sendFailCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int errorCode, String msg) {
            ToastUtil.show(ConsultationReplyActivity.this, AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
            resetUploadState();
        }
    };

    /**
     * Shows a loading dialog while asking whether the logged-in doctor has a signature; on failure
     * doctorSigned keeps its previous value, which is false on first load.
     */
    private void checkDoctorSign() {
        IsDoctorSignRequest request = new IsDoctorSignRequest();
        request.docId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId();
        LoadingDialog.show(this);
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                IsDoctorSignResponse response = (IsDoctorSignResponse) serializable;
                doctorSigned = response.flag;
                LoadingDialog.dismiss();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String errorMsg) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Builds the grid list from the image draft split on commas: an empty draft gives [+], "a,b"
     * gives [a,b,+] and "a,b,c" gives [a,b,c] with no placeholder.
     */
    private void initPhotoGrid() {
        photoEvents = new ArrayList<>();
        if (meetClinicResult != null) {
            draftImages = draftStore.getString(meetClinicResult.getMeetClinicResultId() + "img", "");
        } else {
            draftImages = draftStore.getString(meetClinicResultId + "img", "");
        }
        if (StringUtils.isEmpty(draftImages)) {
            photoEvents.add(new ConsultAdviceReplyAdapter.PhotoReplyEvent(null, true));
        } else {
            ArrayList<String> images = new ArrayList<>(Arrays.asList(draftImages.split(",")));
            for (String image : images) {
                photoEvents.add(new ConsultAdviceReplyAdapter.PhotoReplyEvent(image, false));
            }
            if (photoEvents.size() < 3) {
                photoEvents.add(new ConsultAdviceReplyAdapter.PhotoReplyEvent(null, true));
            }
        }

        replyAdapter = new ConsultAdviceReplyAdapter(photoEvents, this, new
                ConsultAdviceReplyAdapter.ReplyClickListener() {
                    @Override
                    public void onReplyClick(View view, final int index, boolean add) {
                        // A tap on the placeholder opens the picker popup, which is created once
                        // and reused; a tap on a photo opens the photo page with the whole list
                        // and its index.
                        if (add) {
                            if (photoPopup == null) {
                                photoPopup = new PhotoPickPopup(ConsultationReplyActivity.this,
                                        AppResources.layout.ngr_consult_popwin_advice_reply_img);
                                photoPopup.setClickListener(new InternalClickListener() {
                                    @Override
                                    public void onClickInternal(View v) {
                                        // The picker limit counts the placeholder as part of the
                                        // list: with one photo, the list [a,+] has size 2, so 3 -
                                        // 2 + 1 allows 2 more picks. Mode 2 is gallery and mode 1
                                        // is camera, as the button ids show.
                                        if (v.getId() == AppResources.id.tv_gallery) {
                                            photoPopup.dismiss();
                                            // 列表中包含“+”占位项
                                            PhotoMultiSelectActivity.start(getActivity(), 2, ConsultationReplyActivity.class.getName(), maxPhotoCount - photoEvents.size() + 1);
                                        } else if (v.getId() == AppResources.id.tv_camera) {
                                            photoPopup.dismiss();
                                            PhotoMultiSelectActivity.start(getActivity(), 1, ConsultationReplyActivity.class.getName(), maxPhotoCount - photoEvents.size() + 1);
                                        } else if (v.getId() == AppResources.id.tv_cancel) {
                                            photoPopup.dismiss();
                                        }
                                    }
                                });
                            }
                            // Hides the keyboard so it does not cover the popup.
                            hideKeyboard();
                            photoPopup.show();
                        } else {
                            ConsultationPhotoPageActivity.start(ConsultationReplyActivity.this, photoEvents, index, true);
                        }
                    }
                });
        replyGridView.setAdapter(replyAdapter);
    }

    /**
     * Ignores picker results meant for other screens, matching on the class name passed to
     * PhotoMultiSelectActivity.
     */
    public void onEventMainThread(PhotoEvent event) {
        if (!ConsultationReplyActivity.class.getName().equals(event.getClassName())) {
            return;
        }
        // Inserts each pick before the last item, which keeps the placeholder at the end; for
        // example, [a,+] plus b and c becomes [a,b,c,+].
        for (String photo : event.getMultiList())
            photoEvents.add(photoEvents.size() - 1,
                    new ConsultAdviceReplyAdapter.PhotoReplyEvent(photo, false));
        // Once the list reaches four items, index 3 is the placeholder, and it is dropped because
        // the grid is full.
        if (photoEvents.size() == maxPhotoCount + 1) {
            photoEvents.remove(maxPhotoCount);
        }
        replyAdapter.notifyDataSetChanged();
    }


    /**
     * Receives the list edited on ConsultationPhotoPageActivity, replaces the grid contents with
     * it and re-adds the placeholder when fewer than three photos remain.
     */
    public void onEventMainThread(ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent>
                                          event) {
        photoEvents.clear();
        photoEvents.addAll(event);
        if (photoEvents.size() < 3) {
            photoEvents.add(new ConsultAdviceReplyAdapter.PhotoReplyEvent(null, true));
        }
        replyAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a copy without a trailing add placeholder, giving only real photos; it reads the
     * last item, so the list must not be empty.
     */
    private ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> getPhotoListWithoutAdd() {
        ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> uploadPhotes = (ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent>) photoEvents.clone();
        if (uploadPhotes.get(uploadPhotes.size() - 1).isAddFlag)
            uploadPhotes.remove(uploadPhotes.size() - 1);
        return uploadPhotes;
    }

    /**
     * Leaves entries whose path has no "/" untouched, because they are already uploaded file ids;
     * any other path is replaced in place with the path ImageFactory returns for a scaled copy.
     */
    private ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> scaleImages(ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> events) {
        for (ConsultAdviceReplyAdapter.PhotoReplyEvent event : events) {
            if (isLocalImagePath(event.photoPath)) {
                continue;
            }
            event.photoPath = ImageFactory.getScaleImage(event.photoPath);
        }
        return events;
    }

    /**
     * Position of the item being processed in the current upload chain; it returns to 0 when the
     * chain ends or fails.
     */
    private int uploadIndex = 0;

    /**
     * Comma-joined file ids with no spaces, sent as reportImgs by every submit method and kept by
     * saveDraft.
     */
    private String reportImages = "";
    /**
     * File ids collected in upload order, one per photo, from which reportImages is built after
     * the last photo.
     */
    private ArrayList<String> uploadedFileIds = new ArrayList<>();
    /**
     * True from the first uploaded photo until the chain ends or is reset; handle and
     * showModifyAlert check it before starting.
     */
    private boolean submitting;

    /**
     * Processes one photo per call and calls itself for the next, so uploads run one after
     * another; an empty list goes straight to checkAndSubmit with reportImages still empty from
     * resetUploadState.
     */
    private void uploadImages(final ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> uploadPhotes) {
        if (!CollectionUtils.isNotEmpty(uploadPhotes)) {//没有选择图片直接发送
            checkAndSubmit(uploadPhotes);
            return;

        }
        submitting = true;
        LoadingDialog.showWithMessage(this, "正在上传图片", false, false);
        // An entry with no "/" is already a file id, so it is recorded and the chain moves on in
        // the same call without a network request.
        if (isLocalImagePath(uploadPhotes.get(uploadIndex).photoPath)) {
            uploadedFileIds.add(uploadPhotes.get(uploadIndex).photoPath);
            if (uploadIndex == uploadPhotes.size() - 1) {
                LoadingDialog.dismiss();
                // Turns the list text into the id string: "[id1, id2]" loses its brackets to give
                // "id1, id2", and removing spaces gives "id1,id2".
                reportImages = uploadedFileIds.toString().substring(1, uploadedFileIds.toString().length() - 1).replace(" ", "");
                checkAndSubmit(uploadPhotes);

                uploadIndex = 0;
                submitting = false;
            } else {
                uploadIndex++;
                uploadImages(uploadPhotes);
            }
        } else {
            // Compression is turned off because scaleImages has already produced a scaled copy of
            // this file.
            FileUploadTask fileUploadTask = new FileUploadTask(this, "cdr-img", uploadPhotes.get(uploadIndex).photoPath, AppSession.doctor.doctorId, 31, "photo");
            fileUploadTask.setCompress(false);
            fileUploadTask.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> bean) {
                    // Reads record.fileId from the upload response, and only when an id is present
                    // does the chain move to the next photo.
                    try {
                        JSONObject result = new JSONObject(bean.result);
                        JSONObject body = result.getJSONObject("record");
                        String fileId = body.getString("fileId");
                        uploadedFileIds.add(fileId);
                        if (uploadIndex == uploadPhotes.size() - 1) {
                            reportImages = uploadedFileIds.toString().substring(1, uploadedFileIds.toString().length() - 1).replace(" ", "");
                            checkAndSubmit(uploadPhotes);
                            LoadingDialog.dismiss();
                            uploadIndex = 0;
                            submitting = false;
                        } else {
                            uploadIndex++;
                            uploadImages(uploadPhotes);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show("上传图片失败");
                        resetUploadState();
                        LoadingDialog.dismiss();
                    }
                }
            });
            fileUploadTask.setFailCallback(new ActionCallbacks.FailCallback() {
                @Override
                public void processFail(int errorCode, String msg) {
                    ToastUtil.show("上传图片失败");
                    resetUploadState();
                    LoadingDialog.dismiss();
                }
            });
            fileUploadTask.upload();
        }
    }

    /**
     * Returns the chain to idle so the next send starts at index 0, with no leftover ids and the
     * guard released.
     */
    private void resetUploadState() {
        reportImages = "";
        uploadedFileIds.clear();
        uploadIndex = 0;
        submitting = false;
    }

    /**
     * Rejects a reply with neither text nor photos; otherwise modify mode submits at once, since
     * showModifyAlert already confirmed, and the normal mode asks whether to only save or to
     * reply.
     */
    private void checkAndSubmit(ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> uploadPhotoEvents) {
        String meetReport = commentEditText.getText().toString();
        if (StringUtils.isEmpty(meetReport) && !CollectionUtils.isNotEmpty(uploadPhotoEvents)) {
            ToastUtil.show(AppResources.string.ngr_consult_text_is_null);
            return;
        }
        if (modifyFlag == 1) {
            submitModifiedReport();
            return;
        }
        //弹出提示框： 会诊意见回复确认，是否发送回复
        CustomDialog.AlertDialogBuilder exitAlertDialogBuilder = new CustomDialog.AlertDialogBuilder(this);
        exitAlertDialogBuilder.setMessage(AppResources.string.ngr_consult_consultation_huizhenyijianhuifuqueren);

        exitAlertDialogBuilder.setNegativeButton(AppResources.string.ngr_consult_consultation_jinbaocun, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                submitReport();
            }
        });

        exitAlertDialogBuilder.setPositiveButton(AppResources.string.ngr_consult_consultation_huifuyijian, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitReply();
            }
        });
        exitAlertDialogBuilder.create().show();
    }

    /**
     * Saves the report without ending the consultation; on success it keeps the text and the
     * uploaded ids as a local draft before closing.
     */
    private void submitReport() {
        LoadingDialog.show(getActivity());
        SaveMeetReport_SaveMeetReportNewAction.Param1 param = new SaveMeetReport_SaveMeetReportNewAction.Param1();
        param.meetReport = commentEditText.getText().toString();
        param.reportImgs = reportImages;
        // Uses the existing result's executing doctor, organ and department when present, and
        // otherwise the logged-in doctor's data and the id from the intent; the same choice
        // appears in submitReply and submitModifiedReport.
        if (meetClinicResult != null) {
            if (meetClinicResult.getExeDepart() != null) {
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
        HttpClient.getInstance().create(ConsultationApi.class)
                .saveMeetReport(param)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String response) {
                        LoadingDialog.dismiss();
                        saveDraft();
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable responeThrowable = (ExceptionHandle.ResponeThrowable) e;
                            // A 609 error shows only the server message and returns before
                            // resetUploadState.
                            if (responeThrowable.code == 609) {
                                ToastUtil.show(responeThrowable.getMessage());
                                return;
                            }
                        }
                        ToastUtil.show(ConsultationReplyActivity.this, AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
                        resetUploadState();
                    }
                });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }

    /**
     * Replaces the grid with the comma-separated images stored on the server result and adds a
     * placeholder when fewer than three exist.
     */
    private void loadReportImages() {
        if (!StringUtils.isEmpty(meetClinicResult.reportImgs)) {

            photoEvents.clear();
            String[] photos = meetClinicResult.reportImgs.split(",");
            for (String s : photos) {
                ConsultAdviceReplyAdapter.PhotoReplyEvent event = new ConsultAdviceReplyAdapter.PhotoReplyEvent(s, false);

                photoEvents.add(event);

            }
            if (photoEvents.size() < 3) {
                photoEvents.add(new ConsultAdviceReplyAdapter.PhotoReplyEvent(null, true));
            }
            // Runs when the split yields exactly four entries: no placeholder was added, so the
            // fourth photo itself is removed to keep three.
            if (photoEvents.size() == maxPhotoCount + 1) {
                photoEvents.remove(maxPhotoCount);
            }
            replyAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Saves the report and, on success, clears the draft and calls finishConsultation to end the
     * consultation; a save error never reaches that step.
     */
    private void submitReply() {
        SaveMeetReport_SaveMeetReportNewAction.Param1 param = new SaveMeetReport_SaveMeetReportNewAction.Param1();
        param.meetReport = commentEditText.getText().toString();
        param.reportImgs = reportImages;
        if (meetClinicResult != null) {
            if (meetClinicResult.getExeDepart() != null) {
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

        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(ConsultationApi.class)
                .saveMeetReport(param)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String response) {
                        LoadingDialog.dismiss();
                        clearDraft();
                        finishConsultation();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable responeThrowable = (ExceptionHandle.ResponeThrowable) e;
                            String message = StringUtils.isEmpty(responeThrowable.getMessage()) ? "" : responeThrowable.getMessage();
                            // A 609 error shows the message in a dialog that cannot be cancelled,
                            // and its OK button closes the page along with the pages listening for
                            // the finish event.
                            if (responeThrowable.code == 609) {
                                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                                builder.setMessage(message);
                                builder.setCancelable(false).setNegativeButton(AppResources.string.ngr_consult_ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                EventBus.getDefault().post(new InformRefreshEvent());
                                                EventBus.getDefault().post(new InformFinishPageEvent());
                                                finish();
                                            }
                                        }).show();
                                return;
                            }
                        }
                        ToastUtil.show(ConsultationReplyActivity.this, AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
                        resetUploadState();
                    }

                });
    }

    /**
     * Sends the edited report through saveReportAndNotify with modifyFlag; success is handled in
     * onComplete, and under the RxJava contract onComplete does not run after onError.
     */
    private void submitModifiedReport() {
        LoadingDialog.show(this);
        SaveMeetReportNewRequestBean bean = new SaveMeetReportNewRequestBean();
        bean.meetReport = commentEditText.getText().toString();
        bean.reportImgs = reportImages;
        if (meetClinicResult != null) {
            if (meetClinicResult.getExeDepart() != null) {
                bean.exeDepart = meetClinicResult.getExeDepart();
            }
            bean.exeDoctor = meetClinicResult.getExeDoctor();
            bean.exeOrgan = meetClinicResult.getExeOrgan();
            bean.meetClinicResultId = meetClinicResult.getMeetClinicResultId();
        } else {
            bean.exeDepart = AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartment();
            bean.exeDoctor = AppSession.doctor.doctorId;
            bean.exeOrgan = AppSession.doctor.getOrgan();
            bean.meetClinicResultId = meetClinicResultId;
        }
        HttpClient.getInstance().create(ConsultationApi.class)
                .saveReportAndNotify(bean, modifyFlag)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String response) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable responeThrowable = (ExceptionHandle.ResponeThrowable) e;
                            String message = StringUtils.isEmpty(responeThrowable.getMessage()) ? "" : responeThrowable.getMessage();
                            // A 609 error is shown as a toast when paymentType is 1 and otherwise
                            // as a blocking dialog; any other error shows the generic failure
                            // toast and resets upload state.
                            if (responeThrowable.code == 609) {
                                if (paymentType == 1) {
                                    ToastUtil.show(ConsultationReplyActivity.this, message, Config.shortDelay);
                                } else {
                                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ConsultationReplyActivity.this);
                                    builder.setMessage(message);
                                    builder.setCancelable(false).setNegativeButton(AppResources.string.ngr_consult_ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    EventBus.getDefault().post(new InformRefreshEvent());
                                                    EventBus.getDefault().post(new InformFinishPageEvent());
                                                    finish();
                                                }
                                            }).show();
                                }
                            } else {
                                ToastUtil.show(ConsultationReplyActivity.this, AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
                                resetUploadState();
                            }
                        } else {
                            ToastUtil.show(ConsultationReplyActivity.this, AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
                            resetUploadState();
                        }
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                        clearDraft();
                        EventBus.getDefault().post(new InformRefreshEvent());
                        finish();
                    }
                });
    }

    /**
     * Removes both draft keys for the reply id chosen the same way as in saveDraft, so the next
     * open starts with an empty form.
     */
    private void clearDraft() {
        if (meetClinicResult != null) {
            draftStore.remove(String.valueOf(meetClinicResult.getMeetClinicResultId()));
            draftStore.remove(String.valueOf(meetClinicResult.getMeetClinicResultId()) + "img");
        } else {
            draftStore.remove(String.valueOf(meetClinicResultId));
            draftStore.remove(String.valueOf(meetClinicResultId) + "img");
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Closes at once when there is no text and no photo; otherwise it asks whether to keep a draft
     * before leaving.
     */
    private void confirmExit() {
        final String text = commentEditText.getText().toString();
        ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> uploadPhotos = getPhotoListWithoutAdd();
        if (StringUtils.isEmpty(text) && !CollectionUtils.isNotEmpty(uploadPhotos)) {
            finish();
            return;
        }

        ArrayList<String> photoPathList = new ArrayList<String>();
        for (ConsultAdviceReplyAdapter.PhotoReplyEvent event : uploadPhotos) {
            photoPathList.add(event.photoPath);
        }
        // Joins the current photo paths the same way uploadImages joins ids, so the draft can mix
        // local paths that contain "/" with already uploaded ids, and a later send uploads only
        // the paths.
        final String imageIdsText = photoPathList.toString().substring(1, photoPathList.toString().length() - 1).replace(" ", "");


        CustomDialog.AlertDialogBuilder exitAlertDialogBuilder = new CustomDialog.AlertDialogBuilder(this);
        exitAlertDialogBuilder.setMessage(AppResources.string.ngr_consult_consultation_huizhenyijiantuichutishi);

        // The save button writes the text and path list under the draft keys before closing; the
        // other button closes without writing.
        exitAlertDialogBuilder.setPositiveButton(AppResources.string.ngr_consult_consultation_baocun, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                {
                    if (meetClinicResult != null) {
                        draftStore.putString(String.valueOf(meetClinicResult.getMeetClinicResultId()), commentEditText.getText().toString());
                        draftStore.putString(meetClinicResult.getMeetClinicResultId() + "img", StringUtils.isEmpty(imageIdsText) ? "" : imageIdsText);
                    } else {
                        draftStore.putString(String.valueOf(meetClinicResultId), commentEditText.getText().toString());
                        draftStore.putString(String.valueOf(meetClinicResultId) + "img", StringUtils.isEmpty(imageIdsText) ? "" : imageIdsText);
                    }
                    finish();
                }
            }
        });
        exitAlertDialogBuilder.setNegativeButton(AppResources.string.ngr_consult_consultation_bubaocun, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });

        final CustomDialog dialog = exitAlertDialogBuilder.create();
        // Button colors are set from the show listener, once the dialog is showing.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        ContextCompat.getColor(getActivity(), AppResources.color.ngr_textColorPrimary));
                // 修改按钮字体颜色
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                        ContextCompat.getColor(getActivity(), AppResources.color.textColorBlue));
            }
        });
        dialog.show();
    }

    /**
     * Ends the consultation using the result's ids when present, otherwise meetClinicResultId and
     * meetClinic; on success it posts a refresh and, unless paymentType is 1, a finish-page event.
     */
    private void finishConsultation() {
        LoadingDialog.show(getActivity());
        int resultId = meetClinicResult != null ? meetClinicResult.getMeetClinicResultId() : meetClinicResultId;
        int meetClinicId = meetClinicResult != null ? meetClinicResult.getMeetClinicId() : meetClinic.getMeetClinicId();
        HttpClient.getInstance().create(ConsultationApi.class)
                .endConsultation(meetClinicId, resultId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean response) {
                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new InformRefreshEvent());
                        if (paymentType != 1) {
                            EventBus.getDefault().post(new InformFinishPageEvent());
                        }
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable responeThrowable = (ExceptionHandle.ResponeThrowable) e;
                            // A 609 error shows only the server message and returns without
                            // resetting upload state.
                            if (responeThrowable.code == 609) {
                                ToastUtil.show(responeThrowable.getMessage());
                                return;
                            }
                        }
                        ToastUtil.show(ConsultationReplyActivity.this, AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
                        resetUploadState();
                    }

                });
    }

    /**
     * Shows a one-time hint anchored 80dp to the right of and 15dp below the grid's screen
     * position; the preference flag written after showing prevents it from appearing again.
     */
    private void showPhotoGuide() {
        if (PrefsWriter.getBoolean(PrefKeys.prefsName,
                PrefKeys.photoGuideShown, false))
            return;
        View guideView = getLayoutInflater().inflate(AppResources.layout.ngr_consult_layout_acvice_photo_guide, null);
        PopupWindow guidePopupWindow = new PopupWindow(this);
        guidePopupWindow.setContentView(guideView);
        guidePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        guidePopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        guidePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        guidePopupWindow.setOutsideTouchable(true);
        int[] locArray = new int[2];
        replyGridView.getLocationOnScreen(locArray);
        guidePopupWindow.showAtLocation(replyGridView, Gravity.NO_GRAVITY, locArray[0] + DensityUtils.dp2px(80.0F), locArray[1] + DensityUtils.dp2px(15.0F));
        PrefsWriter.put(PrefKeys.prefsName,
                PrefKeys.photoGuideShown, true);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        showPhotoGuide();
    }

    /**
     * Returns false for null, empty or any string containing "/"; for example, "/sdcard/a.jpg"
     * gives false and "abc123" gives true, which is how this activity tells uploaded file ids
     * apart from file paths.
     */
    private boolean isLocalImagePath(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("/")) {
            return false;
        } else {
            return true;
        }
    }
}
