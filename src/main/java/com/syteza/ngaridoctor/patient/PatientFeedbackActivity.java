/*
 * Collects a doctor's feedback (a chosen problem category, free text and optional pictures picked
 * in the embedded AddDocListFragment) and posts it through PatientHttpApi.saveAdvice. On submit,
 * the click handler checks that a tag was tapped and that there is text or a picture. It then
 * either submits at once with no file ids, or hands the pictures to PublicTagHelper.uploadPictures
 * and waits for an EventBus List<Otherdoc> event whose docContent values become the file ids.
 * adviceType and tagSelected are shared by the tag click handler, the tag renderer and submission.
 * Side actions open the history and introduction screens, a call dialog and a copy-to-clipboard
 * dialog.
 */
package com.syteza.ngaridoctor.patient;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.patient.callback.FeedbackCallback;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.FlowLayout;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.bus.Advice;
import eh.entity.cdr.Otherdoc;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ARouter path under which this screen is reached by route-based navigation.
 */
@Route(path = "/patient/feedback")
public class PatientFeedbackActivity extends SysFragmentActivity implements TextWatcher, View.OnTouchListener, FeedbackCallback {

    private TextView topText;

    /**
     * Picture path read from the "imgpath" intent extra and passed on to the picture list fragment
     * in onCreate.
     */
    private String imagePath;

    private AddDocListFragment docListFragment;

    private SysEditText contentEdit;

    private TextView phoneText;

    private TextView submitText;

    private TextView centerLabel;

    private TextView rightLabel;

    private FlowLayout tagLayout;

    private View topLayout;

    private int adviceType;//反馈类型

    private List<DocTransferBean> docTransferList = new ArrayList<>();

    private List<Map<String, Object>> feedbackItems = new ArrayList<>();

    /**
     * Label order matters: a label's index is the FlowLayout position that setAdviceType maps to a
     * bus type code.
     */
    private List tagLabels = new ArrayList();

    /**
     * Stays false until the user taps a tag; it blocks submission and suppresses highlighting, so
     * the first showTags(0) draws every tag unselected although adviceType already holds position
     * 0's code.
     */
    private boolean tagSelected = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_feedback);
        imagePath = getIntent().getStringExtra("imgpath");
        // The fragment is declared in the layout, so it only exists after setContentView; the
        // callback and path are set on it right away.
        docListFragment = (AddDocListFragment) getSupportFragmentManager().findFragmentById(R.id.doc_fragment);
        docListFragment.setCallback(this);
        docListFragment.setImagePath(imagePath);
        // Registration lets onEventMainThread receive upload results; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        String consultName = Config.busCustomName.consultName;
        // The first label falls back to a built-in name when the configured consult name is empty.
        tagLabels.add(TextUtils.isEmpty(consultName) ? "咨询" : consultName);
        tagLabels.add("预约转诊");
        tagLabels.add("会诊云门诊");
        tagLabels.add("电子处方");
        tagLabels.add("患者管理");
        tagLabels.add("个人信息");
        tagLabels.add("功能相关");
        tagLabels.add("其他");
        // Matches the code setAdviceType gives position 0, so an unchanged default equals the
        // first tag.
        adviceType = 5;//默认5
        initViews();
        // Must follow initViews, because tagLayout is only assigned there.
        showTags(0);
    }


    private void initViews() {
        contentEdit = (SysEditText) findViewById(R.id.edtcontent);
        contentEdit.addTextChangedListener(this);
        centerLabel = (TextView) findViewById(R.id.lblcenter);
        rightLabel = (TextView) findViewById(R.id.lblright);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        submitText = (TextView) findViewById(R.id.tv_submit);
        topText = (TextView) findViewById(R.id.tv_toptext);
        tagLayout = (FlowLayout) findViewById(R.id.flowlayout);
        topLayout = findView(R.id.ll_top);
        // In the variant where AppKey.isZlys() is true, the top area, the phone line and the title
        // icon are all hidden.
        if (AppKey.isZlys()){
            topLayout.setVisibility(View.GONE);
        }
        tagLayout.setOnItemClickListener(new FlowLayout.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Set before showTags so the tapped tag is drawn highlighted and submission is
                // unlocked.
                tagSelected = true;
                LogUtils.e(position + "");
                setAdviceType(position);
                showTags(position);
            }
        });
        centerLabel.setText(getString(R.string.feedback));
        rightLabel.setVisibility(View.VISIBLE);
        rightLabel.setText(getString(R.string.history_feedback));
        if (AppKey.isZlys()) {
            phoneText.setVisibility(View.GONE);
            findView(R.id.iv_tittle).setVisibility(View.GONE);
        }
        // Html.fromHtml turns the font tag into a coloured span after the localized prefix.
        String phoneHint = getString(R.string.feedback_phone) + "<font color='#476df7'>  " + "400 000 0000" + "</font>";
        phoneText.setText(Html.fromHtml(phoneHint));
        // These are the ids onClick dispatches on.
        setClickableItems(R.id.llback, R.id.iv_tittle, R.id.tv_phone, R.id.tv_submit, R.id.lblcenter, R.id.lblright, R.id.tv_toptext);
        // Lets the multi-line edit scroll its own text instead of the parent taking the gesture
        // (see onTouch).
        contentEdit.setOnTouchListener(this);
        Bitmap bitmap = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.copy_wechat);
        ImageSpan imageSpan = new ImageSpan(getApplicationContext(), bitmap);
        String string = getResources().getString(R.string.feedback_weixintishi) + Config.reportToken + getString(R.string.ngr_patient_feedback_solove);
        // A one-character placeholder is appended so the ImageSpan can replace it; for a string of
        // length n the span covers [n-1, n), showing the copy icon at the end of the hint.
        string += "1";
        SpannableString spanStr = new SpannableString(string);
        spanStr.setSpan(imageSpan, string.length() - 1, string.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        topText.setText(spanStr);

    }

    /**
     * Positions 0 to 6 map to codes 5 to 11 (position + 5), and position 7 maps to 4; any other
     * position leaves adviceType unchanged.
     */
    private void setAdviceType(int position) {
        switch (position) {
            case 0:
                adviceType = 5;
                break;
            case 1:
                adviceType = 6;
                break;
            case 2:
                adviceType = 7;
                break;
            case 3:
                adviceType = 8;
                break;
            case 4:
                adviceType = 9;
                break;
            case 5:
                adviceType = 10;
                break;
            case 6:
                adviceType = 11;
                break;
            case 7:
                adviceType = 4;//其他
                break;
        }
    }

    /**
     * Rebuilds every tag view on each call; a tag is highlighted only when its index equals
     * position and tagSelected is true.
     */
    private void showTags(int position) {//展示反馈类型
        if (tagLabels != null && tagLabels.size() > 0) {
            tagLayout.removeAllViews();
            for (int i = 0; i < tagLabels.size(); i++) {
                View tagLabel = LayoutInflater.from(this).inflate(R.layout.ngr_patient_item_feedbacktag, null);
                TextView textView = (TextView) tagLabel.findViewById(R.id.lbltag);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_30));
                textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                String string = String.valueOf(tagLabels.get(i));
                // Labels of seven or more characters are cut to six plus an ellipsis, for example
                // a seven-character label becomes its first six characters followed by "...",
                // which is nine characters and fits the 10-character filter.
                if (string.length() >= 7) {
                    string = string.substring(0, 6) + "...";
                }
                textView.setText(string);
                textView.setTextColor(getActivity().getResources().getColor(R.color.ngr_textColorSecondary));
                textView.setBackground(getResources().getDrawable(R.drawable.ngr_patient_feedbacktag));
                if (i == position && tagSelected) {
                    textView.setTextColor(getActivity().getResources().getColor(R.color.white));
                    textView.setBackgroundResource(R.drawable.corner_gradient_light_graywithpadding);
                }
                tagLayout.addView(tagLabel);
            }
        }
    }

    @Override
    public void onDocSelected(Object doc) {
    }

    /**
     * Answers only when the caller's runtime class is exactly AddDocListFragment (a subclass does
     * not match), returning a param with the transfer list layout and no doctor; any other caller
     * gets null.
     */
    @Override
    public Object getInstanceParam(Object Object) {
        AddDocListFragment.TransferDocListParam param = null;
        if (Object.getClass() == AddDocListFragment.class) {
            param = new AddDocListFragment.TransferDocListParam();
            param.setLayoutId(R.layout.ngr_patient_fragment_transfer_doc_list);
            param.setDoctor(null);
        }
        return param;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    /**
     * The token is copied to the clipboard before the dialog appears, so the dialog reports a copy
     * that has already happened and shows the same token as its message; the positive button then
     * launches the external app.
     */
    private void showCopyWechatDialog() {
        copyToClipboard(Config.reportToken);
        String cancel = getString(R.string.cancel);
        String gotoWechat = getString(R.string.patient_goto_wechat);
        String copySuccess = Config.reportToken;
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(copySuccess);
        builder.setTitle(getString(R.string.patient_copy_success));
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(gotoWechat, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openWechat();
                dialog.dismiss();
            }
        });
        final CustomDialog dialog = builder.create();
        // Button colours are applied in the show listener, once the dialog has built its buttons.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorBlue));
            }
        });
        dialog.show();
    }

    /**
     * The message shows a fixed number, but the call button dials Config.servicePhone; the two
     * values are kept separately.
     */
    private void showCallDialog() {
        String cancel = getString(R.string.cancel);
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage("400 000 0000");
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // AppUtils.callPhone receives the activity as context together with the configured
                // number.
                AppUtils.callPhone(PatientFeedbackActivity.this, Config.servicePhone);
                dialog.dismiss();
            }
        });
        final CustomDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(PatientFeedbackActivity.this, R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(PatientFeedbackActivity.this, R.color.textColorBlue));
            }
        });
        dialog.show();
    }

    /**
     * Cancel does nothing and leaves the user on the screen; Exit finishes the activity,
     * discarding the entered text and pictures.
     */
    private void showExitDialog() {

        CustomDialog.showConfirmDialog(getActivity(), getString(R.string.ngr_back_shouldback), "取消", "退出", new ConfirmListener() {
            @Override
            public void confirminterface() {
            }
        }, new ConfirmListener() {
            @Override
            public void confirminterface() {
                PatientFeedbackActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Plain string events announce to other EventBus subscribers whether this screen is in the
        // foreground; onPause posts the counterpart.
        EventBus.getDefault().post("isPatientFeedbackActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().post("isNotPatientFeedbackActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Independent if blocks rather than else-if; since each id appears in only one branch, at most
     * one action runs per click.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llback) {
            handleBack();
        }
        if (id == R.id.iv_tittle || id == R.id.lblcenter) {
            PatientFeedbackIntroduceActivity.start(this);
        }
        if (id == R.id.tv_phone) {
            showCallDialog();
        }
        if (id == R.id.tv_toptext) {
            showCopyWechatDialog();
        }
        if (id == R.id.lblright) {
            PatientFeedbackHistoryActivity.start(this);
        }
        if (id == R.id.tv_submit) {
            // Validation runs in order: a tag must be chosen, then text or at least one picture is
            // required.
            String content = contentEdit.getText().toString();
            if (!tagSelected) {
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
                builder.setMessage("请选择反馈的问题类型");
                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                return;
            }

            // A selected-docs count of one or less is treated as no pictures, so empty text with a
            // count of 1 is rejected.
            if (StringUtils.isEmpty(content) && docListFragment.getSelectedDocs().size() <= 1)

            {
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
                builder.setMessage("请输入问题描述或上传相关问题图片");
                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

                return;
            }
            // With no pictures the advice is sent immediately with an empty id array; otherwise
            // the upload is started and submission continues in onEventMainThread.
            if (docListFragment.getSelectedDocs().size() <= 1) {
                submitAdvice(new String[0]);
                return;
            }
            // The uploader needs the logged-in doctor's id, read from the session's login info.
            int doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().doctorId;
            PublicTagHelper.uploadPictures(docListFragment.getSelectedDocs(), this, doctorId);
        }
    }


    //打开微信
    private void openWechat() {

        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // An explicit component with the launcher action and category starts the external
            // app's main screen; NEW_TASK puts it in its own task, and ActivityNotFoundException
            // (app not installed) is caught and reported with a toast.
            ComponentName cmp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();

        }
        
    }

    /**
     * Reads the text at submission time, shows the loading dialog, and binds the request to the
     * activity lifecycle so it is disposed on DESTROY. Success dismisses the loading dialog and
     * shows the success dialog; an error only dismisses it, leaving the input in place for another
     * try.
     */
    private void submitAdvice(String[] fileIds) {
        String content = contentEdit.getText().toString();

        LoadingDialog.show(PatientFeedbackActivity.this);
        Advice advice = new Advice();
        advice.setAdviceType("doctor");
        advice.setUserId(AppSession.getInstance().getLoginInfo().getBody().getUserId());
        advice.setAdviceContent(content);
        advice.setAdviceBussType(adviceType);
        advice.setFileIdList(fileIds);
        HttpClient.getInstance().create(PatientHttpApi.class).saveAdvice(advice).compose(RxTransformers.<String>bindLifecycle(this.<String>bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<String>() {
            @Override
            public void onNext(@NonNull String s) {
                LoadingDialog.dismiss();
                showSubmitSuccess();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                LoadingDialog.dismiss();
            }
        });


    }

    /**
     * Main-thread EventBus handler for upload results. A null or empty list is ignored and nothing
     * is submitted; otherwise each Otherdoc's docContent becomes one file id, kept in list order.
     */
    public void onEventMainThread(List<Otherdoc> event) {
        if (event == null || (event != null && event.size() == 0)) {
            return;
        }
        String fileIds[] = new String[event.size()];
        for (int i = 0; i < event.size(); i++) {
            fileIds[i] = event.get(i).docContent;
        }
        submitAdvice(fileIds);

    }

    /**
     * Leaves without asking when there is no text and the picture count is one or less, using the
     * same thresholds as submit; otherwise it asks for confirmation.
     */
    private void handleBack() {
        if (StringUtils.isEmpty(contentEdit.getText().toString()) && docListFragment.getSelectedDocs().size() <= 1) {
            finish();
        } else {
            showExitDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish never runs and handleBack
        // decides.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On ACTION_DOWN inside the content edit the parent is told not to intercept, so vertical
     * drags scroll the text; ACTION_UP restores interception. Returning false leaves the edit's
     * normal touch handling intact.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == R.id.edtcontent) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return false;
    }


    /**
     * Success dialog built from a custom layout; its only button dismisses and finishes the
     * activity.
     */
    private void showSubmitSuccess() {

        View view = View.inflate(this, R.layout.ngr_patient_view_submit_success, null);
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setView(view);
        builder.setPositiveButton("好", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PatientFeedbackActivity.this.finish();
            }
        }).create().show();


    }


    private void copyToClipboard(String result) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries a null label and the given text as plain text.
        ClipData clip = ClipData.newPlainText(null, result);
        clipboard.setPrimaryClip(clip);
    }


}
